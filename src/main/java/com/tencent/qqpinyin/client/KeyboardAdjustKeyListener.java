/*
 * Closes the keyboard adjust view on any key event it receives from the view it is attached to.
 */
package com.tencent.qqpinyin.client;

import android.view.KeyEvent;
import android.view.View;

class KeyboardAdjustKeyListener implements View.OnKeyListener {
    final ViewManager viewManager;

    KeyboardAdjustKeyListener(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    public boolean onKey(View view, int keyCode, KeyEvent event) {
        this.viewManager.hideKeyboardAdjustView();
        // Returning true consumes every key, including both the down and the up events.
        return true;
    }
}
