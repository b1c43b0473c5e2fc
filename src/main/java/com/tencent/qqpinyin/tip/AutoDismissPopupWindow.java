/*
 * Builds a popup window that closes itself a fixed time after it is shown and, by default, on any
 * touch of its content.
 */
package com.tencent.qqpinyin.tip;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.util.WindowUtil;

public class AutoDismissPopupWindow extends PopupWindow implements
		View.OnTouchListener {
	private boolean dismissOnTouch = true;
	private int autoDismissDelay = 3000;
	private boolean autoDismissEnabled = true;
	/**
	 * Message 0 is the only one posted; the isShowing check skips a window already closed by a
	 * touch or by other code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            if (isShowing()) {
				WindowUtil.dismissPopupSafely(AutoDismissPopupWindow.this);
			}
			super.handleMessage(msg);
		};
	};

	public AutoDismissPopupWindow(View view, int width, int height,
			boolean focusable) {
		super(view, width, height, focusable);
		view.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (dismissOnTouch) {
			// Removing the pending message stops the timer from acting after the touch has already
			// closed the window.
			handler.removeMessages(0);
			dismiss();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (autoDismissEnabled) {
			// Queued 3000 ms ahead before the show attempt, so if the show throws the message
			// still arrives and the isShowing check makes it harmless.
			handler.sendEmptyMessageDelayed(0, autoDismissDelay);
		}
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
