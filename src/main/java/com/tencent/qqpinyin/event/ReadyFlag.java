/*
 * Holds a ready flag, which the constructor sets to true.
 */
package com.tencent.qqpinyin.event;

public class ReadyFlag {
	private boolean ready = false;
	public ReadyFlag() {
		ready = true;
	}

}
