/*
 * A main-thread handler that only tells the download activity's list adapter to redraw, and drops
 * the message while that adapter is still null.
 */
package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Redraws the skin list.
 */
final class SkinRefreshHandler extends Handler {
    private final SkinDownloadActivity activity;

    SkinRefreshHandler(SkinDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
