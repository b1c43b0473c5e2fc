/*
 * Watches touches on their way to the children to drive a balloon renderer. Moves are forwarded
 * with the touch point, and lift-up detaches the balloon. Interception itself is left to the
 * superclass decision.
 */
package com.tencent.qqpinyin.screenstyle;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.qqpinyin.client.balloon.BalloonRenderer;

public class QQEmojiRelativeLayout extends QQRelativeLayout {
	private BalloonRenderer balloonHint;
	private Point touchPoint = new Point();
	public QQEmojiRelativeLayout(Context context) {
		super(context);
	}
	

	public QQEmojiRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setBalloonHint(BalloonRenderer balloonHint){
		this.balloonHint = balloonHint;
	}
	
	/*
     * (non-Javadoc)
     * 
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// The action is compared without masking, so multi-touch pointer actions match none of
		// these cases.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if(balloonHint!=null){
				balloonHint.onDetach();
			}
			break;
		// A cancel leaves the balloon as it is.
		case MotionEvent.ACTION_CANCEL:
		
			break;
		case MotionEvent.ACTION_MOVE:
			if(balloonHint!=null){
				
				// One Point is reused for every move. Coordinates are truncated to int and are
				// relative to this layout.
				touchPoint.set( (int)ev.getX(), (int)ev.getY());
				balloonHint.onTouchMove(touchPoint, MotionEvent.ACTION_MOVE);
			}
			break;

		}
		return super.onInterceptTouchEvent(ev);
	}

}
