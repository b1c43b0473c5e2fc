/*
 * Mutable int holder whose mode is 2 until setMode changes it.
 */
package com.tencent.qqpinyin.event;

public class ModeHolder {
	private int mode = 2;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return this.mode;
	}
}
