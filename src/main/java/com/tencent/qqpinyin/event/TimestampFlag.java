/*
 * Pairs a timestamp that is fixed at construction with a boolean flag that can be changed later.
 */
package com.tencent.qqpinyin.event;

public final class TimestampFlag {
	
	/**
	 * Stays -1 when the no-argument constructor is used.
	 */
	private long timestamp = -1L;
	private boolean flag = false;

	public TimestampFlag() {}
	
	public TimestampFlag(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
