/*
 * Android view that paints a KSBalloonHint and feeds it touch input. Drawing and height come from
 * the hint, and the width is the hint class's fixed default. Touch actions become the hint's up,
 * down, move, outside and hide calls.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class KSBalloonHintView extends View {

	/**
	 * Starts null, so setBalloonHint must run before the view is measured, drawn or touched.
	 */
	private KSBalloonHint mKSBalloonHint = null;

	public KSBalloonHintView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		mKSBalloonHint.draw(canvas);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(KSBalloonHint.SCREEN_WIDTH_DEFAULT, mKSBalloonHint.getViewHeight());
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_UP:
			mKSBalloonHint.up();
			break;
		case MotionEvent.ACTION_DOWN:
			mKSBalloonHint.down(new Point((int)event.getX(),(int)event.getY()));
			break;
		case MotionEvent.ACTION_MOVE:
			mKSBalloonHint.move(new Point((int)event.getX(),(int)event.getY()),1);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			mKSBalloonHint.outSide();
			break;
		// Any action not listed above, such as a cancel, hides the hint window.
		default:
			mKSBalloonHint.hideKSBalloonHintWin();
			break;
		}
		// Returning true for every action keeps the whole gesture in this view.
		return true;
	}
	
	public void setBalloonHint(KSBalloonHint kSballoonHint) {
		mKSBalloonHint = kSballoonHint;
		// Requests a redraw so the newly set hint gets painted.
		invalidate();
	}
}
