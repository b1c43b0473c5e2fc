package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qqpinyin.R;

/**
 * Answer of a skin import: 15 while it is unpacked, then 1 once the imported skin is applied;
 * the failures are shown by SkinManager's own dialog.
 */
final class ImportSkinCallback extends Handler {
    private final SkinSettingActivity activity;

    ImportSkinCallback(SkinSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && !activity.isFinishing()) {
            String name = msg.getData().getString("SkinName");
            Toast.makeText(activity, name != null ? name : activity.getString(R.string.skin_used),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
