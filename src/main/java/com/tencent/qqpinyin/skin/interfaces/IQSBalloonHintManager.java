/*
 * Declares a balloon hint manager driven by touch events. down, move and up carry a QSPoint and,
 * where given, the control touched. The other methods hide, restyle, resize or query the hint and
 * report on long presses.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.client.balloon.BalloonHint.PressListener;
import com.tencent.qqpinyin.client.balloon.BalloonHintStyle;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;

/**
 * 
 * 气泡提示框管理类
 * 
 */
public interface IQSBalloonHintManager {

	public abstract void down(QSPoint pt, IQSCtrl pCtrl, boolean update, boolean bForceHide);

	/**
	 * Overload without a control or an update flag.
	 */
	public abstract void down(QSPoint pt, boolean bForceHide);

	public abstract void move(QSPoint pt);

	public abstract void up(QSPoint pt, IQSCtrl pCtrl);

	public abstract boolean isBalloonHintShow();

	public abstract void hideBalloonHint();

	public int getBalloonBgColor();

	public abstract BalloonHintStyle getBalloonHintStyle();

	public abstract void setOnBalloonHintDismissListener(PressListener l);

	public abstract void updateBalloonHintWin();

	public abstract void updateBalloonHintWinWidth();

	public abstract void resize(float fScaleX, float fScaleY);

	public abstract void updateSetting();
	
	public abstract void cancelLongPress();
	
	public abstract boolean isLongPress();
	
	public abstract boolean isBalloonUp();
	
	/**
	 * Takes raw x and y ints rather than a QSPoint, plus the control and a flag named
	 * hideForMulti.
	 */
	public abstract void prepareData(int x, int y, IQSCtrl pCtrl, boolean hideForMulti);
}
