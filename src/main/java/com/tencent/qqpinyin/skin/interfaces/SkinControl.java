/*
 * Abstract skin control built on AbstractCtrl. Subclasses must supply state setting and refresh, a
 * skin name, readiness, update, activity, disposal, event recording with two long values, and
 * attaching to SkinComponents with an IQSCtrl.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.AbstractCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

public abstract class SkinControl extends AbstractCtrl {
	public abstract void setStateValue(int state);
	
	public abstract void refreshState();
	
	public abstract String getSkinName();
	
	public abstract boolean isReady();
	
	public abstract void update();
	
	public abstract boolean isActive();
	
	public abstract void dispose();

	public abstract void recordEvent(String event, long t1, long t2);

	public abstract void attach(SkinComponents skin, IQSCtrl ctrl);
	
	/**
	 * Callback told a control's new FloatRect, with the control passed alongside it.
	 */
	public static abstract interface ControlListener {
		public abstract void onRectChanged(SkinControl control, FloatRect r);
	}
}
