package com.tencent.qqpinyin.sync;

import android.content.Context;

/**
 * The process-wide cloud sync manager of the personal center; it keeps the application context
 * the syncs run with.
 */
public class CloudSyncManager {

    private static CloudSyncManager instance;

    private final Context context;

    private CloudSyncManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CloudSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudSyncManager(context);
        }
        return instance;
    }
}
