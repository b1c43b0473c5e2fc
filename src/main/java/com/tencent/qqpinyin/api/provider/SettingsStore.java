/*
 * Defines the typed key-value operations that AppApiContentProvider reads and writes through.
 * SettingsStoreFactory hands out one shared SettingsStoreImpl per process, created lazily.
 */
package com.tencent.qqpinyin.api.provider;

import android.content.Context;

import java.util.Set;

/**
 * Key-value settings store used by AppApiContentProvider.
 */
public interface SettingsStore {
    void putInt(String key, int value);

    void putString(String key, String value);

    void putFloat(String key, float value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void init(Context context);

    int remove(String key);

    int count();

    Set<String> getKeys();

    boolean hasKey(String key);

    boolean getBoolean(String key);

    int getInt(String key);

    float getFloat(String key);

    long getLong(String key);

    String getString(String key);

    class SettingsStoreFactory {
        private static SettingsStore instance;

        /**
         * Double-checked locking creates and inits the instance once. Only the first caller's
         * context reaches init, and later contexts are ignored.
         */
        public static SettingsStore getInstance(Context context) {
            if (instance == null) {
                synchronized (SettingsStoreFactory.class) {
                    if (instance == null) {
                        instance = new SettingsStoreImpl();
                        instance.init(context);
                    }
                }
            }

            return instance;
        }
    }
}
