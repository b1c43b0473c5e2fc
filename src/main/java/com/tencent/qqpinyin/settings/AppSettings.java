package com.tencent.qqpinyin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Settings of the older skin screens: the current skin (SkinManager's, whose table gets the
 * built-in skin when none is current yet), the size (kept by SettingsManager), the first-download
 * prompt flag, and the versions of the skin pushes already seen. getInstance must be called once,
 * with any context, before the static getters.
 */
public class AppSettings {
    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_FIRST_SKIN_DOWNLOAD = "first_skin_download";

    private static AppSettings instance;
    private static Context appContext;
    private static SharedPreferences prefs;

    private AppSettings() {
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            instance = new AppSettings();
        }
        return instance;
    }

    public static long getCurrentSkinId() {
        return SkinManager.getInstance().getCurrentSkinId();
    }

    public static int getSkinSize() {
        return SettingsManager.getInstance().getSkinSize();
    }

    /** The installed app's version name, which the skin server pages are asked for. */
    public static String getAppVersion() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isFirstSkinDownload() {
        return prefs.getBoolean(KEY_FIRST_SKIN_DOWNLOAD, true);
    }

    public static void setFirstSkinDownload(boolean first) {
        prefs.edit().putBoolean(KEY_FIRST_SKIN_DOWNLOAD, first).commit();
    }

    /** Records the version of a pushed skin config under that push's key. */
    public static void saveAppVersion(String key, String version) {
        prefs.edit().putString(key, version).commit();
    }
}
