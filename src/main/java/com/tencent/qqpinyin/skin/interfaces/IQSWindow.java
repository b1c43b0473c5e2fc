/*
 * Minimal window with show, hide, a visibility query and an int id, plus pointer event codes for
 * none, down, up and move.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSWindow {

	public static int EQSPointerEventNone = 0;
	public static int EQSPointerEventDown = 1;
	public static int EQSPointerEventUp   = 2;	
	public static int EQSPointerEventMove = 3;
	
	public void show();
	
	public void hide();
	
	public void setWindowId(int nWinId);
	
	public int getWindowId();
	
	public boolean isVisible();
}
