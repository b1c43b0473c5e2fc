package com.tencent.qqpinyin.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system input method settings, where the keyboard is ticked to enable it.
 */
final class SelectClickListener implements View.OnClickListener {
    private final SettingGuideActivity activity;

    SelectClickListener(SettingGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
