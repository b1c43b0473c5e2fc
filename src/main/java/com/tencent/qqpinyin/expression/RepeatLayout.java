/*
 * Turns a long press into a stream of repeat callbacks. performLongClick records when the press
 * started and posts a runnable that calls the listener and reposts itself while the view stays
 * pressed. Releasing by touch, or by the center or enter key, removes the runnable and sends one
 * final call. pressStartTime is 0 whenever no repeat is running, which stops the final call from
 * firing twice.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.widget.RepeatButton;

public final class RepeatLayout extends LinearLayout {
	private long pressStartTime;
	private int repeatCount = 0;
	/**
	 * Stays 0 until setRepeatListener sets it to 50 ms.
	 */
	private long repeatInterval = 0;
	private RepeatButton.RepeatListener repeatListener;
	private Runnable repeatRunnable = new Runnable() {
		public final void run() {
			RepeatLayout.this.fireRepeat(false);
			if (RepeatLayout.this.isPressed()) {
				RepeatLayout.this.postDelayed(this, repeatInterval);
			}
		}
	};

	public RepeatLayout(Context context) {
		super(context);
		setFocusable(true);
		setLongClickable(true);
	}

	/**
	 * Passes the milliseconds since the long press began; repeatCount runs 0, 1, 2 and advances
	 * only when a listener is set.
	 */
	private void fireRepeat(boolean isLongpressUp) {
		long now = SystemClock.elapsedRealtime();
		if (repeatListener != null) {
			// -1 marks the final call when the press is released
			this.repeatListener.onRepeat(this, (now - pressStartTime),
					isLongpressUp ? -1 : repeatCount++);
		}
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Center and enter are reported as handled even when super does not handle them.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			super.onKeyDown(keyCode, event);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			removeCallbacks(repeatRunnable);
			if (pressStartTime != 0) {
				fireRepeat(true);
				pressStartTime = 0;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(repeatRunnable);
			if (pressStartTime != 0) {
				fireRepeat(true);
				pressStartTime = 0;
			}
		}
		return super.onTouchEvent(event);
	}

	public final boolean performLongClick() {
		pressStartTime = SystemClock.elapsedRealtime();
		repeatCount = 0;
		post(repeatRunnable);
		return true;
	}

	public final void setRepeatListener(
			RepeatButton.RepeatListener paramRepeatListener) {
		this.repeatListener = paramRepeatListener;
		repeatInterval = 50;
	}
}
