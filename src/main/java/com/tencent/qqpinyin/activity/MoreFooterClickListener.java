package com.tencent.qqpinyin.activity;

import android.view.View;

/**
 * Loads the next page of skins off the main thread; the footer shows its loading state until
 * SkinMoreHandler gets the page.
 */
final class MoreFooterClickListener implements View.OnClickListener {
    private final SkinDownloadActivity activity;

    MoreFooterClickListener(SkinDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.moreLayout.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.moreHandler.obtainMessage(0, activity.loadSkins(activity.loadedCount))
                        .sendToTarget();
            }
        }).start();
    }
}
