package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.client.balloon.BalloonHint;
import com.tencent.qqpinyin.client.balloon.BalloonStyle;
import com.tencent.qqpinyin.skin.geometry.Point2;

/**
 * Shows and queries the hint balloon at a point, optionally tied to a control.
 */
public interface BalloonHost {
	
	/**
	 * Takes raw int coordinates, while the overloads below take a Point2.
	 */
	public void showBalloon(int x, int y, IQSCtrl ctrl, boolean flag);
	public void showBalloonAt(Point2 point);
	public void showBalloonFor(Point2 point, IQSCtrl ctrl);
	public void showBalloonWithOptions(Point2 point, IQSCtrl ctrl, boolean result, boolean inverse);
	
	public boolean isBalloonShowing();
	public boolean isBalloonEnabled();
	public void hideBalloon();
	public BalloonStyle getBalloon();
	public void updateBalloon();
	public boolean isBalloonFixed();
	public void clearBalloon();
	public int getBalloonOffset();
	public BalloonHint.PointDirection getPointDirection();	
}
