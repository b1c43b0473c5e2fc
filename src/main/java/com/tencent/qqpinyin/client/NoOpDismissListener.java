/*
 * Popup dismiss callback that stores the view manager and performs no action when the popup
 * closes.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

class NoOpDismissListener implements PopupWindow.OnDismissListener {
    final ViewManager viewManager;

    NoOpDismissListener(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    public void onDismiss() {
    }
}
