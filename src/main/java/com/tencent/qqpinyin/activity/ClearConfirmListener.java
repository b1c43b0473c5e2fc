package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;

/**
 * Confirms clearing the recorded voice traffic. With "don't ask again" ticked, later clears run
 * at once and the choice is saved.
 */
final class ClearConfirmListener implements DialogInterface.OnClickListener {
    private final VoiceTrafficSettingActivity activity;

    ClearConfirmListener(VoiceTrafficSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.clearCheckBox != null && activity.clearCheckBox.isChecked()) {
            VoiceTrafficSettingActivity.access$400(activity);
            activity.config.setClearTrafficWithoutConfirm(true);
            activity.config.writeBack();
        }
        if (activity.trafficStats != null) {
            activity.trafficStats.clear();
            activity.refreshSummaries();
        }
    }
}
