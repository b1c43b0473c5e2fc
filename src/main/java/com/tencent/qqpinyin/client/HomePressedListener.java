/*
 * Hides the key easter popup through the view manager on both a short and a long press of the Home
 * key.
 */
package com.tencent.qqpinyin.client;

import com.tencent.qqpinyin.activity.HomeKeyWatcher;

class HomePressedListener implements HomeKeyWatcher.HomeKeyListener {
    final ViewManager viewManager;

    HomePressedListener(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    public void onHomeLongPressed() {
        this.viewManager.hideKeyEasterPopupWin();
    }

    public void onHomePressed() {
        this.viewManager.hideKeyEasterPopupWin();
    }
}
