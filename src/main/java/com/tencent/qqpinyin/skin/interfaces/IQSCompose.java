/*
 * Abstract control for the compose window. It holds the compose text with caret and cursor
 * positions, tracks an update flag and a changed flag, and reports size changes to the observer
 * passed to setObserver.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * 
 * 组合窗口
 * 
 */
public abstract class IQSCompose extends QSCtrl {

	/**
	 * Direction codes 0 and 1, declared beside moveCaretPos, which takes an int direction.
	 */
	public static final int COMP_MOVE_LEFT = 0;
	public static final int COMP_MOVE_RIGHT = 1;
	

	public abstract void setObserver(IQSComposeObserver ob);

	public abstract void init(IQSParam param, QSCtrl parent);

	public abstract boolean getUpdateFlag();

	public abstract void resetUpdateFlag();

	public abstract String getComposeText();

	public abstract long getCaretPos();

	public abstract long getCursorPos();

	/**
	 * Both positions are longs, matching getCaretPos and getCursorPos.
	 */
	public abstract void setComposeInfo(String compText, long caretPos,long cusPos);

	public abstract boolean isCompInfoChanged();

	public abstract void moveCaretPos(int direction);

	public abstract boolean isEditMode();

	public abstract void setDefaultEditMode();

	public abstract void update();

	public interface IQSComposeObserver {
		/**
		 * Receives the compose that changed and the rectangle to invalidate.
		 */
		public abstract void onComposeSizeChanged(IQSCompose ob, FloatRect rcInvalid);
	}

}
