/*
 * Dismiss callback for a popup window that keeps the view manager but performs no action when the
 * popup closes.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

class EmptyDismissListener implements PopupWindow.OnDismissListener {
    final ViewManager viewManager;

    EmptyDismissListener(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    public void onDismiss() {
    }
}
