package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.h.SkinDownloadAdapter;

import java.util.List;

/**
 * Shows the first page of skins, with the "more" footer while the category has more of them.
 */
final class SkinListLoadHandler extends Handler {
    private final SkinDownloadActivity activity;

    SkinListLoadHandler(SkinDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.loadingView.setVisibility(View.GONE);
        activity.skinList = (List) msg.obj;
        if (activity.loadedCount < activity.totalNum) {
            // A footer must be added before the adapter is set.
            SkinDownloadActivity.addMoreFooter(activity);
        }
        activity.adapter = new SkinDownloadAdapter(activity, activity.skinList);
        activity.listView.setAdapter(activity.adapter);
    }
}
