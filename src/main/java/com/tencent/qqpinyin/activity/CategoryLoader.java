package com.tencent.qqpinyin.activity;

import android.os.Message;

/**
 * Fetches the skin categories off the main thread, then tells the handler; nothing is sent
 * once the screen is gone.
 */
final class CategoryLoader implements Runnable {
    private final SkinDownloadCategoryActivity activity;

    CategoryLoader(SkinDownloadCategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SkinDownloadCategoryActivity.loadCategories(activity);
        Message msg = activity.obtainHandlerMessage();
        if (msg != null) {
            activity.sendToHandler(msg);
        }
    }
}
