/*
 * Carries an int value fixed at construction; the no-argument constructor is private.
 */
package com.tencent.qqpinyin.event;

public class CountEvent {

	private int value;

	@SuppressWarnings("unused")
	private CountEvent() {
	}

	public CountEvent(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
