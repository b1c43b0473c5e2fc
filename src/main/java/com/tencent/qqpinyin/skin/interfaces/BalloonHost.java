/*
 * Shows a balloon hint at a point, alone or tied to an IQSCtrl, optionally with two extra flags.
 * The balloon can then be queried, updated, hidden or cleared. The interface also exposes the
 * BalloonStyle, an int offset, and the pointer direction type nested in BalloonHint.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.client.balloon.BalloonHint;
import com.tencent.qqpinyin.client.balloon.BalloonStyle;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;

public interface BalloonHost {
	
	/**
	 * Takes raw int coordinates, while the overloads below take a PixelPoint.
	 */
	public void showBalloon(int x, int y, IQSCtrl ctrl, boolean flag);
	public void showBalloonAt(PixelPoint point);
	public void showBalloonFor(PixelPoint point, IQSCtrl ctrl);
	public void showBalloonWithOptions(PixelPoint point, IQSCtrl ctrl, boolean result, boolean inverse);
	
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
