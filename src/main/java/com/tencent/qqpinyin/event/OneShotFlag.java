/*
 * Records that fire() was called; nothing here ever resets the flag.
 */
package com.tencent.qqpinyin.event;

public final class OneShotFlag {

	private boolean fired = false;
	
	public void fire() {
		fired = true;
	}
	
	public boolean isFired() {
		return fired;
	}
	
}
