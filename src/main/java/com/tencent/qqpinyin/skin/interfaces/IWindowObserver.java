/*
 * Receives draw and pointer callbacks from an IQSWindow; each is given the owning window and a
 * clip rectangle or QSPoint, and the down, up and move names match IQSWindow's pointer codes.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

public interface IWindowObserver {

	public boolean onDraw(IQSWindow oOwnerWindow, FloatRect oClipRect);
	
	public boolean onMouseDown(IQSWindow oOwnerWindow, QSPoint oPos);
	
	public boolean onMouseUp(IQSWindow oOwnerWindow, QSPoint oPos);
	
	public boolean onMouseMove(IQSWindow oOwnerWindow, QSPoint oPos);
}
