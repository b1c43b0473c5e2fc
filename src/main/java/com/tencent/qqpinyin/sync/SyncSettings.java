package com.tencent.qqpinyin.sync;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the dictionary sync: which sync (PC dictionary download or phone dictionary sync)
 * was started last, kept in preferences.
 */
public class SyncSettings {

    public static final int PC_DICT_SYNC = 1;
    public static final int MOBILE_DICT_SYNC = 2;

    private static final String PREFS_NAME = "sync_settings";
    private static final String KEY_SYNC_TYPE = "sync_type";

    private static SyncSettings instance;

    private final SharedPreferences prefs;

    private SyncSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SyncSettings getInstance(Context context) {
        if (instance == null) {
            instance = new SyncSettings(context);
        }
        return instance;
    }

    public void setSyncType(int syncType) {
        prefs.edit().putInt(KEY_SYNC_TYPE, syncType).apply();
    }
}
