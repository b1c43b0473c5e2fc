/*
 * Carries three booleans: initial, fixed by the constructor, and pending and handled, which both
 * start false and change only through their setters.
 */
package com.tencent.qqpinyin.event;

public class FlagsEvent {

	private boolean pending = false;
	private boolean handled = false;
	private boolean initial = false;

	public FlagsEvent(boolean initial) {
		this.initial = initial;
	}

	public boolean isInitial() {
		return initial;
	}

	public boolean isHandled() {
		return handled;
	}
	
	public void setHandled(boolean handled) {
		this.handled = handled;
	}

	public boolean isPending() {
		return pending;
	}
	
	public void setPending(boolean pending) {
		this.pending = pending;
	}
	
}
