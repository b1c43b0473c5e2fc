package com.tencent.qqpinyin.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * After the one-time download tip, "OK" opens the skin categories to download from (request
 * 1003, as from the download entry).
 */
final class FirstDownloadOkListener implements DialogInterface.OnClickListener {
    private final SkinSettingActivity activity;

    FirstDownloadOkListener(SkinSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivityForResult(new Intent(activity, SkinDownloadCategoryActivity.class),
                1003);
    }
}
