/*
 * Holds the guide activity only to reach its system services; nothing else of the activity is read
 * or changed.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the system picker to switch the current input method.
 */
final class ChangeClickListener implements View.OnClickListener {
    private final SettingGuideActivity activity;

    ChangeClickListener(SettingGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The picker is a system dialog, and the chosen keyboard is not reported back to this
        // listener.
        imm.showInputMethodPicker();
    }
}
