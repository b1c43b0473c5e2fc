package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

/**
 * Dismiss listener whose onDismiss has no body.
 */
class NoOpDismissListener2 implements PopupWindow.OnDismissListener {
    final ViewManager viewManager;

    NoOpDismissListener2(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    public void onDismiss() {
    }
}
