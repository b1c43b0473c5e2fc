/*
 * Carries an enabled flag set by the constructor and read back by isEnabled.
 */
package com.tencent.qqpinyin.event;

public class EnabledEvent {

	private boolean enabled = true;

	public EnabledEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
