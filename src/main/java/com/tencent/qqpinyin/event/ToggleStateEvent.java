/*
 * Carries an enabled boolean fixed by the constructor and read by isEnabled.
 */
package com.tencent.qqpinyin.event;

public class ToggleStateEvent {

	private boolean enabled;

	public ToggleStateEvent(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
