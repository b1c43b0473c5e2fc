/*
 * An ImageView that, once the system reports a long press, calls its RepeatListener every
 * repeatInterval ms while the view stays pressed. It calls once more with -1 as the count when the
 * touch ends or is cancelled, or when the centre or enter key is released. setRepeatListener must
 * supply an interval above zero for repeating to start; otherwise long presses fall back to the
 * normal ImageView handling. A nonzero pressTime marks an active run and is cleared on release, so
 * the final call fires once.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.qqpinyin.widget.RepeatButton.RepeatListener;

/**
 * 用户长按或按住时，根据repeatInterval重复响应的View
 */
public class RepeatView extends ImageView {
	private RepeatListener listener;
	private long pressTime;
	private int repeatCount = 0;

	private long repeatInterval = 0;

	/**
	 * The first run is posted by performLongClick; it reschedules itself only while the view is
	 * still pressed.
	 */
	private Runnable repeatRunnable = new Runnable() {
		@Override
		public void run() {
			fireRepeat(false);
			if (isPressed()) {
				postDelayed(this, repeatInterval);
			}
		}
	};
	
	public RepeatView(Context context) {
		super(context);
		initView();
	}

	public RepeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RepeatView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView() {
		setScaleType(ScaleType.CENTER);
	}
	
	public void setRepeatListener(RepeatListener l, long interval) {
		listener = l;
		repeatInterval = interval;
		setLongClickable(true);
	}

	@Override
	public boolean performLongClick() { // 此方法在系统要响应长按时触发
		// With interval 0, the default, no repeating starts.
		if (repeatInterval > 0) {
			long now = SystemClock.elapsedRealtime();
			pressTime = now;
			repeatCount = 0;
			post(repeatRunnable);
			return true;
		}
		return super.performLongClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Superclass handling runs first, so the pressed state and long-press detection keep
		// working.
		final boolean handled = super.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (repeatInterval > 0) {
				// The button has been released or the touch was cancelled
				removeCallbacks(repeatRunnable);
				if (pressTime != 0) {
					fireRepeat(true);
					pressTime = 0;
				}
			}
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			super.onKeyDown(keyCode, event);
			// The centre and enter keys are reported as handled whatever the superclass returns.
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (repeatInterval > 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				removeCallbacks(repeatRunnable);
				if (pressTime != 0) {
					fireRepeat(true);
					pressTime = 0;
				}
				break;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	private void fireRepeat(boolean force) {
		// Passes the time since the long press began and a running count 0, 1, 2 and so on: an
		// interval of 100 gives calls near 0, 100 and 200 ms. With force set it passes -1 and
		// leaves the count unchanged.
		long now = SystemClock.elapsedRealtime();
		if (listener != null) {
			listener.onRepeat(this, now - pressTime, force ? -1 : repeatCount++);
		}
	}

}
