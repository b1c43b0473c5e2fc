/*
 * When a popup closes, restores the keyboard view layout, but only when a current keyboard exists
 * and its method id is 34.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

class RecoverLayoutDismissListener implements PopupWindow.OnDismissListener {
    final ViewManager viewManager;

    RecoverLayoutDismissListener(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    public void onDismiss() {
        // The null check comes first, so a missing keyboard skips the restore.
        if (this.viewManager.mCurKeyboard != null
                && this.viewManager.mCurKeyboard.getMethodId() == 34) {
            this.viewManager.recoverKeyboardViewLayout(null);
        }
    }
}
