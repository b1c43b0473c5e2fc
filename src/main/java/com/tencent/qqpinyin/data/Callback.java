/*
 * Single-method callback that signals a finished operation, with no result passed back.
 */
package com.tencent.qqpinyin.data;

public interface Callback {
	public void onDone();
}
