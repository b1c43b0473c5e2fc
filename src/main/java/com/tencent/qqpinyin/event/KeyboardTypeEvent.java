package com.tencent.qqpinyin.event;

/**
 * Posted when the keyboard switches to another keyboard type; carries the switch type.
 */
public final class KeyboardTypeEvent {
	private final int switchType;

	public KeyboardTypeEvent(int switchType) {
		this.switchType = switchType;
	}

	public int getSwitchType() {
		return switchType;
	}
}
