/*
 * Handles the symbol popup closing: it notifies the symbol view, speaks a string resource when
 * accessibility is available, restores the layout for method id 34, and restarts the one-hand
 * animation timer when one-hand mode is open. Last, it opens or updates the abnormity window.
 */
package com.tencent.qqpinyin.client;

import android.widget.PopupWindow;

class SymbolAbnormityDismissListener implements PopupWindow.OnDismissListener {
    final ViewManager viewManager;
    
    SymbolAbnormityDismissListener(final ViewManager viewManager) {
        this.viewManager = viewManager;
    }
    
    public void onDismiss() {
        this.viewManager.mSymbolView.onSymbolViewHiden();
        if (this.viewManager.mParams.getAccessibilityProviderManager() != null) {
            // Speaking happens only when an accessibility provider manager is present.
            this.viewManager.mParams.getAccessibilityProviderManager().speak(this.viewManager.mViewContext.getString(2131165371));
        }
        if (this.viewManager.mCurKeyboard.getMethodId() == 34) {
            this.viewManager.recoverKeyboardViewLayout(null);
        }
        if (OneHandManager.getIsOpen()) {
            this.viewManager.mParams.getOneHandManager().startTransAnimationTimerTask();
        }
        // The abnormity window is refreshed after every earlier step has run.
        this.viewManager.mParams.getAbnormityManager().openOrUpdateWin();
    }
}
