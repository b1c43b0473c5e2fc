/*
 * Holds a button's text, a description and a state that starts at -1.
 */
package com.tencent.qqpinyin.client;

class ToolbarButtonData {

	public String mText;
	public int mState;
	public String dis;

	ToolbarButtonData(String text, String dis) {
		mText = text;
		mState = -1;
		this.dis = dis;
	}
}
