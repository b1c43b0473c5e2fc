/*
 * Carries an int code fixed at construction and read back by getCode.
 */
package com.tencent.qqpinyin.event;

public class StatusEvent {

	private int code = -1;

	public StatusEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
