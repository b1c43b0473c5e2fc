package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qqpinyin.R;

/**
 * Answer of the skin rebuild after a size change: on failure (anything but 1) the user is told.
 */
final class SkinSizeCallback extends Handler {
    private final SkinSettingActivity activity;

    SkinSizeCallback(SkinSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1 && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.skin_file_damage, Toast.LENGTH_SHORT).show();
        }
    }
}
