/*
 * Every call goes through prefs(), so all values share the application's default SharedPreferences
 * file; writes use apply(), which updates memory at once and saves to disk in the background, so a
 * read right after a put sees the new value.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default preferences.
 */
public final class PrefUtils {

    /**
     * Download ids are stored under this prefix followed by the package name, so each package has
     * its own key.
     */
    private static final String DOWNLOAD_ID_PREFIX = "download_id_";

    private PrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Resolving through getApplicationContext gives the same default file whichever
        // component's context is passed.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as 0 here; getDownloadId passes -1 instead so that an absent id
        // differs from a stored 0.
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        // Unlike getString and getLong, there is no overload with a default: a missing key reads
        // as 0, just as getBoolean reads false.
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** The download manager's id of the package's last download, -1 when there is none. */
    public static long getDownloadId(Context context, String packageName) {
        return getLong(context, DOWNLOAD_ID_PREFIX + packageName, -1L);
    }

    public static void saveDownloadId(Context context, String packageName, long downloadId) {
        putLong(context, DOWNLOAD_ID_PREFIX + packageName, downloadId);
    }
}
