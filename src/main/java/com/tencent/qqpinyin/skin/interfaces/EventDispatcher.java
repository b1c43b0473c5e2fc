/*
 * Looks up a ControlSlots.Slot handler by int event id, reports how many events there are and
 * whether an id exists, and dispatches events with a boolean result.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.keyboard.ControlSlots;

public interface EventDispatcher {
	public int getEventCount();
	
	public ControlSlots.Slot getEventHandler(int eventId);
	
	public boolean dispatchEvent(int type, int keyCode, IQSCtrl ctrl, Object data);
	
	public void clearListeners();
	
	public boolean hasEvent(int eventId);
	
	/**
	 * Touch, long press and release share one signature: two ints, a parent IQSCtrl and an untyped
	 * payload.
	 */
	public boolean dispatchTouch(int actionId, int actionType, IQSCtrl parent, Object data);
	
	public boolean dispatchLongPress(int actionId, int actionType, IQSCtrl parent, Object data);
	
	public boolean dispatchRelease(int actionId, int actionType, IQSCtrl parent, Object data) ;
	
}
