/*
 * Handles the symbol popup closing: it tells the symbol view it was hidden, speaks a string
 * resource when accessibility is available, and restores the keyboard layout when the method id is
 * 34.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

class SymbolDismissListener implements PopupWindow.OnDismissListener {
    final ViewManager viewManager;

    SymbolDismissListener(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    public void onDismiss() {
        this.viewManager.mSymbolView.onSymbolViewHiden();
        if (this.viewManager.mParams.getAccessibilityProviderManager() != null) {
            this.viewManager.mParams.getAccessibilityProviderManager().speak(this.viewManager.mViewContext.getString(2131165371));
        }
        if (this.viewManager.mCurKeyboard.getMethodId() == 34) {
            this.viewManager.recoverKeyboardViewLayout(null);
        }
        // In one-hand mode the transition animation timer task is started again after the popup
        // closes.
        if (OneHandManager.getIsOpen()) {
            this.viewManager.mParams.getOneHandManager().startTransAnimationTimerTask();
        }
    }
}
