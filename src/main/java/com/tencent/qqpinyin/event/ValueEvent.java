/*
 * Carries one int that is fixed at construction; the constructor always replaces the -1 default.
 */
package com.tencent.qqpinyin.event;

public final class ValueEvent {
	private int value = -1;

	public int getValue() {
		return value;
	}
	
	public ValueEvent(int value) {
		this.value = value;
	}
}
