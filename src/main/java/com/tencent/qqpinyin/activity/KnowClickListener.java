/*
 * Holds only the guide activity, so that the tap can finish it.
 */
package com.tencent.qqpinyin.activity;

import android.view.View;

/**
 * "Got it": closes the guide.
 */
final class KnowClickListener implements View.OnClickListener {
    private final SettingGuideActivity activity;

    KnowClickListener(SettingGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
