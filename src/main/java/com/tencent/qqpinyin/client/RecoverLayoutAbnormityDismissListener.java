/*
 * When a popup closes, restores the keyboard view layout if the current keyboard's method id is
 * 34, then opens or updates the abnormity window.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

class RecoverLayoutAbnormityDismissListener implements PopupWindow.OnDismissListener {
    final ViewManager viewManager;

    RecoverLayoutAbnormityDismissListener(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    public void onDismiss() {
        if (this.viewManager.mCurKeyboard != null
                && this.viewManager.mCurKeyboard.getMethodId() == 34) {
            this.viewManager.recoverKeyboardViewLayout(null);
        }
        // This runs on every dismiss, even when no keyboard is set.
        this.viewManager.mParams.getAbnormityManager().openOrUpdateWin();
    }
}
