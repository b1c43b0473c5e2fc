/*
 * A single no-argument dispose call for types that release what they hold.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface Disposable {
	public void dispose();
}
