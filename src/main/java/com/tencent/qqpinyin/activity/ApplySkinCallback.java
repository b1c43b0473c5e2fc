package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * Answer of the skin switch started from the local skin list: 1 means switched, so only the
 * applied entry stays checked; any other answer clears the check that was set in advance.
 */
final class ApplySkinCallback extends Handler {
    private final SkinListActivitiy activity;

    ApplySkinCallback(SkinListActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.skinList == null || activity.adapter == null) {
            return;
        }
        long current = activity.skinManager.getCurrentSkinId();
        for (Object entry : activity.skinList) {
            Map item = (Map) entry;
            item.put("skin_checked", msg.what == 1 && ((Long) item.get("skin_id")) == current);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
