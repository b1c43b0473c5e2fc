/*
 * One int-returning callback taking an action id and two untyped parameters; IQSCtrl extends it.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface ControlCallback {
	public int handleCallback(int actionId, Object param1, Object param2);
}
