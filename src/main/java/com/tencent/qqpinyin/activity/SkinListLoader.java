package com.tencent.qqpinyin.activity;

/**
 * Loads the first page of skins off the main thread and hands it to the load handler.
 */
final class SkinListLoader implements Runnable {
    private final SkinDownloadActivity activity;

    SkinListLoader(SkinDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadHandler.obtainMessage(0, activity.loadSkins(0)).sendToTarget();
    }
}
