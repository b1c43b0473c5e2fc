/*
 * Non-focusable popup that closes itself in two ways: a touch on its content view dismisses it,
 * and each showAtLocation call queues a delayed message whose handler dismisses the popup if it is
 * still up.
 */
package com.tencent.qqpinyin.tips;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 自动会消失的气泡
 * 
 */
public final class AutoDismissPopup extends PopupWindow implements
		android.view.View.OnTouchListener {
	/**
	 * 是否需要在点击后消失
	 */
	private boolean dismissOnTouch = true;
	/**
	 * 延时消失
	 */
	private int delayMillis = 3000;

	/**
	 * Any message dismisses the popup; the isShowing check turns a message arriving after a touch
	 * dismissal into a no-op.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (isShowing()) {
				dismiss();
			}
			super.handleMessage(msg);
		}
	};

	public AutoDismissPopup(final View contentView, final int width,
			final int height) {
		super(contentView, width, height, false);
		contentView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		boolean touched = false;
		if (dismissOnTouch) {
			dismiss();
			touched = true;
		}

		return touched;
	}

	@Override
	public void showAtLocation(final View parent, final int gravity,
			final int x, final int y) {
		// Queued before the window is shown, with the 3000 ms delay.
		handler.sendEmptyMessageDelayed(0, delayMillis);
		super.showAtLocation(parent, gravity, x, y);
	}
}
