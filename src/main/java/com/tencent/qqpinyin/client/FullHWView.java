/*
 * Full-screen handwriting overlay that sits over the keyboard and candidate views. A touch that
 * starts inside either area while getPtCount() is below PTCOUNTOUT is redirected: raw screen
 * coordinates are turned into that view's local coordinates and a copy is dispatched to it. All
 * other touches go to HWView's own handling. draw adds a translucent white wash and a blue border
 * around the visible frame. setParams and setViewXY must run before touches or drawing, since
 * those paths read mParams and the stored sizes. A single tap outside the input area dismisses the
 * window unless isMaxOut() holds.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tencent.qqpinyin.skin.cand.QSCandCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;

public class FullHWView extends HWView {
	Context mContext = null;

	/**
	 * Copy of the latest DOWN, recycled when the next DOWN replaces it. It is the reference point
	 * for tap tests and drift checks.
	 */
	private MotionEvent mDownEvent;
	private MotionEvent mUpEvent;

	/**
	 * Set when a DOWN is redirected. While either flag is set, super.onTouchEvent is skipped, so
	 * the stroke is not handed to the handwriting base.
	 */
	private boolean isKeyboardAcceptUp = false;
	private boolean isCandidateAcceptUp = false;

	private IQSParam mParams;

	private static final short PTCOUNTINMAX = 10;
	/**
	 * Redirection happens only while getPtCount() is below this value.
	 */
	private static final short PTCOUNTOUT = 2;

	/**
	 * Alpha of the wash: 0x33 is 51 of 255, about 20%.
	 */
	int alpha = 0x33;
	/**
	 * Filled by setViewXY and left at 0 until then.
	 */
	int screenWidth;
	int screenHeight;

	int keyboardWidth;
	int keyboardHeight;
	int candidateWidth;
	int candidateHeight;

	public FullHWView(Context context) {
		super(context);
		mContext = context;

	}

	/**
	 * Copies the event and moves it into the candidate view's local space. For example, raw (300,
	 * 1500) with the view at (0, 1400) is dispatched at (300, 100).
	 */
	private void onCandidateTouchEvent(MotionEvent event, int action) {
		MotionEvent motionEvent = MotionEvent.obtain(event);
		motionEvent.setAction(action);
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		int[] location = new int[2];
		mParams.getViewManager().getCandidateView().getLocationOnScreen(location);
		motionEvent.setLocation(x - location[0], y - location[1]);
		mParams.getViewManager().getCandidateView().dispatchTouchEvent(motionEvent);
	}

	private void onKeyboardTouchEvent(MotionEvent event, int action) {
		MotionEvent motionEvent = MotionEvent.obtain(event);
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		int[] location = new int[2];
		mParams.getViewManager().getKeyboardView().getLocationOnScreen(location);
		motionEvent.setLocation(x - location[0], y - location[1]);
		motionEvent.setAction(action);
		mParams.getViewManager().getKeyboardView().dispatchTouchEvent(motionEvent);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		Paint tPaint = new Paint();
		// 0xffffff has a zero alpha byte; setAlpha then makes it white at alpha 0x33.
		tPaint.setColor(0xffffff);
		tPaint.setAlpha(alpha);
		canvas.drawRect(new Rect(0, 0, screenWidth, screenHeight), tPaint);

		tPaint.setStyle(Paint.Style.STROKE);
		tPaint.setAntiAlias(true);
		tPaint.setColor(0xff83bdea);

		// A base width of 6 scaled by the smaller factor; factors of 1.5 and 2 give 9.
		float strokeWidth = 6 * Math.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		tPaint.setStrokeWidth(strokeWidth);

		Rect rect = new Rect();
		mParams.getViewManager().getKeyboardView().getWindowVisibleDisplayFrame(rect);
		// Inset by half the stroke so the whole line stays inside the visible frame; a stroke of 9
		// puts the left edge at (int)4.5 = 4.
		canvas.drawRect(new Rect((int) ((0 + strokeWidth / 2f)), (int) ((0 + strokeWidth / 2f)),
				(int) (rect.width() - strokeWidth / 2f), (int) (rect.height() - strokeWidth / 2f)),
				tPaint);
	}

	public boolean isPointInCandidate(MotionEvent event) {
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		int[] location = new int[2];
		mParams.getViewManager().getCandidateView().getLocationOnScreen(location);
		// Tests only the left edge and a vertical band of candidateHeight below the view's top.
		// Both vertical bounds are strict.
		if (x >= location[0] && y > location[1] && y < (location[1] + candidateHeight)) {
			return true;
		}
		return false;
	}

	public boolean isPointInKeyControl(MotionEvent event) {
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		int[] location = new int[2];
		mParams.getViewManager().getKeyboardView().getLocationOnScreen(location);
		if (x >= location[0] && y > location[1] && y < (location[1] + keyboardHeight)) {
			return true;
		}
		return false;
	}

	public boolean isPointInScreenUp(MotionEvent event) {
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		int[] location = new int[2];
		mParams.getViewManager().getCandidateView().getLocationOnScreen(location);
		// True when the point lies outside a box that starts at the candidate view's top-left, is
		// the keyboard's width wide, and is the keyboard and candidate heights tall. Points on the
		// edge count as outside.
		if (x <= location[0]
				|| x >= (location[0] + mParams.getViewManager().getKeyboardView().getWidth())
				|| y <= location[1]
				|| y >= (location[1]
						+ mParams.getViewManager().getKeyboardView().getHeight() 
						+ mParams.getViewManager().getCandidateView().getHeight())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mDownEvent != null) {
				mDownEvent.recycle();
			}
			mDownEvent = MotionEvent.obtain(event);
			
				// The two area tests are independent, so a point that passes both starts
				// redirection to both views.
				if (getPtCount() < PTCOUNTOUT
						&& isPointInKeyControl(event)) {
					onKeyboardTouchEvent(event, MotionEvent.ACTION_DOWN);
					isKeyboardAcceptUp = true;
				}
				if (getPtCount() < PTCOUNTOUT
						&& isPointInCandidate(event)) {
					onCandidateTouchEvent(event, MotionEvent.ACTION_DOWN);
					isCandidateAcceptUp = true;
				}
			
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves are held back while the pointer is still within tap range of the DOWN, so
			// small jitter is not sent on as a drag.
			if (isCandidateAcceptUp &&
			    !isConsideredSingleTap(mDownEvent, event)) {
				onCandidateTouchEvent(event, MotionEvent.ACTION_MOVE);
				mParams.getViewManager().getToolbarView().dispatchWindowFocusChanged(false);
			}
			if (isKeyboardAcceptUp &&
                !isConsideredSingleTap(mDownEvent, event)) {
				onKeyboardTouchEvent(event, MotionEvent.ACTION_MOVE);
			}
			// Drift of a third of candidateHeight on either axis stops the toolbar timer; with
			// candidateHeight 90, that is 30 pixels. The x test also uses candidateHeight.
			if ((event.getRawY() - mDownEvent.getRawY()) >= candidateHeight / 3
					|| (event.getRawY() - mDownEvent.getRawY()) <= -(candidateHeight / 3)) {
				mParams.getViewManager().getToolbarView().stopTimerTask();
			}
			if ((event.getRawX() - mDownEvent.getRawX()) >= candidateHeight / 3
					|| (event.getRawX() - mDownEvent.getRawX()) <= -(candidateHeight / 3)) {
				mParams.getViewManager().getToolbarView().stopTimerTask();
			}
			break;
		case MotionEvent.ACTION_UP:
			MotionEvent upEvent = MotionEvent.obtain(event);

			if (mUpEvent != null) {
				mUpEvent.recycle();
			}
			mUpEvent = upEvent;
			if (isKeyboardAcceptUp) {
				// A tap inside forwards UP, resets the view and returns early, skipping the
				// candidate branch and super. A drag that ends inside sends a copy at local (0, 0)
				// with the action unchanged. Anything else forwards UP at its real position.
				if (isConsideredSingleTap(mDownEvent, event) &&
				    isPointInKeyControl(event)) {
					onKeyboardTouchEvent(event, MotionEvent.ACTION_UP);
					isKeyboardAcceptUp = false;
					resetView();
					return true;
				} else if (!isConsideredSingleTap(mDownEvent, event) && isPointInKeyControl(event)) {
					MotionEvent event2 = MotionEvent.obtain(event);
					event2.setLocation(0, 0);
					mParams.getViewManager().getKeyboardView().dispatchTouchEvent(event2);
					isKeyboardAcceptUp = false;
				} else {
					onKeyboardTouchEvent(event, MotionEvent.ACTION_UP);
					isKeyboardAcceptUp = false;
				}
			}

			if (isCandidateAcceptUp) {
				if (isConsideredSingleTap(mDownEvent, event)
						&& isPointInCandidate(event)) {
					onCandidateTouchEvent(event, MotionEvent.ACTION_UP);
					isCandidateAcceptUp = false;
					resetView();
					return true;
				} else if (!isConsideredSingleTap(mDownEvent, event) && isPointInCandidate(event)) {
					MotionEvent event2 = MotionEvent.obtain(event);
					event2.setLocation(0, 0);
					mParams.getViewManager().getCandidateView().dispatchTouchEvent(event2);
					isCandidateAcceptUp = false;
				} else {
					onCandidateTouchEvent(event, MotionEvent.ACTION_UP);
					isCandidateAcceptUp = false;
				}

			}

			// A tap outside the input box dismisses the overlay unless isMaxOut() holds.
			if (isConsideredSingleTap(mDownEvent, mUpEvent)) {
				if (isPointInScreenUp(event) && !isMaxOut()) {
					mParams.getViewManager().setFullHWWinDismiss(true);
				}
			}
			break;
		default:
			break;
		}
		// After an UP that does not return early, both flags are false, so that UP also reaches
		// HWView.
		if (!isCandidateAcceptUp && !isKeyboardAcceptUp) {
			super.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public void setHWKeyboard(IQSKeyboard keyboard) {
		// Only stores the keyboard; it does not call the base implementation.
		mKeyboard = keyboard;
	}

	public void setParams(IQSParam params) {
		mParams = params;
	}
	
	/**
	 * Does nothing while mKeyboard is null, so setHWKeyboard must come first. mParams must also be
	 * set.
	 */
	public void setViewXY(QSCandCtrl candCtrl) {
		if (mKeyboard != null) {
			screenWidth = mParams.getPlatform().getRealScreenWidth();
			screenHeight = mParams.getPlatform().getRealScreenHeight();

			keyboardWidth = (int) mKeyboard.getKeyboardWidth();
			keyboardHeight = (int) mKeyboard.getKeyboardHeight();
			candidateWidth = (int) candCtrl.getCandWidth();
			candidateHeight = (int) candCtrl.getCandHeight();
		}

	}
}
