/*
 * A single no-argument refresh call.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface Refreshable {
	public void refresh();
}
