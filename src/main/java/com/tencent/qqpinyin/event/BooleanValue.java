/*
 * Immutable boolean holder; the constructor fixes what getValue returns.
 */
package com.tencent.qqpinyin.event;

public class BooleanValue {

	private boolean value;

	public BooleanValue(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return this.value;
	}
}
