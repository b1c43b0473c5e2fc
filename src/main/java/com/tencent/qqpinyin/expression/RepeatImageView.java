/*
 * An ImageView that turns a long press into a stream of repeat callbacks once a repeat listener
 * and a positive interval are set. The long press records the start time and posts a runnable. The
 * runnable reports the elapsed time and a rising count, then posts itself again every interval
 * while the view stays pressed. Lifting or cancelling the touch, or releasing Enter or D-pad
 * center, removes the runnable and sends one final callback with count -1.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.qqpinyin.widget.RepeatButton;

public class RepeatImageView extends ImageView {

	/**
	 * Next count to report, reset to 0 when a long press starts.
	 */
	private int repeatCount = 0;
	/**
	 * Elapsed-realtime start of the current repeat, or 0 when none is running.
	 */
	private long downTime;
	/**
	 * Delay between repeats in milliseconds. Zero or less keeps plain ImageView behavior.
	 */
	private long interval = 0;
	private RepeatButton.RepeatListener listener;

	public RepeatImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setScaleType(ImageView.ScaleType.CENTER);
	}

	/**
	 * Also makes the view long-clickable, since repeating starts from performLongClick.
	 */
	public void setRepeatListener(RepeatButton.RepeatListener listener, long interval) {
		this.listener = listener;
		this.interval = interval;
		setLongClickable(true);
	}

	/**
	 * With a positive interval, the long press is consumed and the first repeat (count 0) is
	 * posted at once. The view's own long-click listener is not called.
	 */
	@Override
	public boolean performLongClick() {
		if (interval > 0) {
			downTime = SystemClock.elapsedRealtime();
			repeatCount = 0;
			post(repeatRunnable);
			return true;
		}
		return super.performLongClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && interval > 0) {
			removeCallbacks(repeatRunnable);
			// downTime is nonzero only after a repeat has started, so a plain tap sends no final
			// callback. Resetting it keeps a later up or cancel from sending a second one.
			if (downTime != 0) {
				fireRepeat(true);
				downTime = 0;
			}
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter and D-pad center are reported as handled on key down whatever super returns.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				super.onKeyDown(keyCode, event);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (interval > 0) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					removeCallbacks(repeatRunnable);
					if (downTime != 0) {
						fireRepeat(true);
						downTime = 0;
					}
					break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Stops posting itself once the view is no longer pressed.
	 */
	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			fireRepeat(false);
			if (isPressed()) {
				postDelayed(this, interval);
			}
		}
	};

	private void fireRepeat(boolean last) {
		long now = SystemClock.elapsedRealtime();
		if (listener != null) {
			// Passes the time since the press started and either the next count (0, 1, 2 and so
			// on) or -1 for the final call. With a 100ms interval, count 1 arrives about 100ms in.
			listener.onRepeat(this, now - downTime, last ? -1 : repeatCount++);
		}
	}

}
