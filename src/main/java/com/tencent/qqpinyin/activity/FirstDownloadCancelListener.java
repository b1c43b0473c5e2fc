package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * After the one-time download tip, "Cancel" goes on to the installed skins (request 1001, as
 * from the select entry).
 */
final class FirstDownloadCancelListener implements DialogInterface.OnClickListener {
    private final SkinSettingActivity activity;

    FirstDownloadCancelListener(SkinSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(new Intent(activity, SkinListActivitiy.class), 1001);
    }
}
