package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

/**
 * Appends a loaded page of skins; the footer goes back to "more", or away once all skins of
 * the category are listed.
 */
final class SkinMoreHandler extends Handler {
    private final SkinDownloadActivity activity;

    SkinMoreHandler(SkinDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.adapter == null) {
            return;
        }
        activity.skinList.addAll((List) msg.obj);
        activity.loadingLayout.setVisibility(View.INVISIBLE);
        activity.moreLayout.setVisibility(View.VISIBLE);
        if (activity.loadedCount >= activity.totalNum) {
            activity.listView.removeFooterView(activity.moreFooter);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
