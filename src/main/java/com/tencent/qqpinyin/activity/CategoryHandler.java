/*
 * Runs once the categories are loaded: it hides the loading view and puts a new adapter over
 * typeList on the list. Each message replaces the previous adapter.
 */
package com.tencent.qqpinyin.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.h.CategoryAdapter;

/**
 * Shows the loaded skin categories.
 */
final class CategoryHandler extends Handler {
    private final SkinDownloadCategoryActivity activity;

    CategoryHandler(SkinDownloadCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // When listView is null it returns before touching any view, which leaves the loading view
        // as it was.
        if (activity.listView == null) {
            return;
        }
        activity.loadingView.setVisibility(View.GONE);
        activity.adapter = new CategoryAdapter(activity, activity.typeList);
        activity.listView.setAdapter(activity.adapter);
    }
}
