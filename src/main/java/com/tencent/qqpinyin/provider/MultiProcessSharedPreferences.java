package com.tencent.qqpinyin.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared by the app's processes (the keyboard and the settings screens). Every read
 * and every edit reopens the file in multi-process mode, so a value committed by one process is
 * seen by the others on their next read.
 */
public class MultiProcessSharedPreferences {

    private final Context context;
    private final String name;

    public MultiProcessSharedPreferences(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public SharedPreferences.Editor edit() {
        return prefs().edit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }
}
