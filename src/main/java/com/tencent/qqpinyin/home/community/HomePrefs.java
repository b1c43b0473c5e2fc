/*
 * Wraps one SharedPreferences file, home_default_sp, behind a process-wide singleton so callers
 * read and write typed values by key. Every setter except putStringNow goes through the single
 * shared editor and then calls apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.tencent.qqpinyin.home.community;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Home 逻辑 SharedPreferences 封装（单例）。
 * 使用 MODE_PRIVATE | MODE_MULTI_PROCESS。
 */
public class HomePrefs {
    private static HomePrefs instance = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor editor = null;

    private HomePrefs(Context ctx) {
        prefs = ctx.getSharedPreferences("home_default_sp", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        editor = prefs.edit();
    }

    /**
     * The first caller's context opens the file, and contexts passed on later calls are ignored.
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static HomePrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (HomePrefs.class) {
                if (instance == null) {
                    instance = new HomePrefs(context);
                }
            }
        }

        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The boxed default is unboxed for the underlying call, so a null default throws
     * NullPointerException; the same holds for getLong.
     */
    public Float getFloat(String key, Float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public void putFloat(String key, Float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    public Long getLong(String key, Long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public Set<String> getAllKeys() {
        return prefs.getAll().keySet();
    }

    public void clearAll() {
        editor.clear();
        editor.apply();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public String getStringOrEmpty(String key) {
        return prefs.getString(key, "");
    }

    /** 使用新建的 Editor 写入字符串 */
    public void putStringNow(String key, String value) {
        // A fresh editor, so this write does not share pending edits with the shared editor used
        // by the other setters.
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        e.apply();
    }
}
