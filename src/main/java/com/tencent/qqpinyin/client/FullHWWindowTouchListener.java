package com.tencent.qqpinyin.client;

import android.view.MotionEvent;
import android.view.View;

class FullHWWindowTouchListener implements View.OnTouchListener {
    final ViewManager viewManager;

    FullHWWindowTouchListener(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    /**
     * Every touch clears the dismiss flag. Outside touches are consumed and others are passed on.
     */
    public boolean onTouch(View view, MotionEvent event) {
        this.viewManager.setFullHWWinDismiss(false);
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
        }

        return false;
    }
}
