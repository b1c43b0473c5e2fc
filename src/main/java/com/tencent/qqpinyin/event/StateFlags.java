/*
 * No member sets either flag, so both getters return false.
 */
package com.tencent.qqpinyin.event;

public class StateFlags {
	private boolean enabledFlag;

	private boolean visibleFlag;

	public boolean getEnabledFlag() {
		return enabledFlag;
	}

	public boolean getVisibleFlag() {
		return visibleFlag;
	}
}
