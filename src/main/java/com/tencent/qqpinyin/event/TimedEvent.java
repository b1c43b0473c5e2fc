/*
 * Carries a timestamp, -1 when built with the no-argument constructor, plus a flagged boolean that
 * starts false and can be changed.
 */
package com.tencent.qqpinyin.event;

public class TimedEvent {

	private long timestamp = -1;
	private boolean flagged = false;
	
	public TimedEvent() {
		
	}
	
	public TimedEvent(long ts) {
		timestamp = ts;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public boolean isFlagged() {
		return flagged;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
}
