package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the screen whose skins or files live on the storage that is being ejected.
 */
final class MediaEjectReceiver extends BroadcastReceiver {
    private final Activity activity;

    MediaEjectReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
