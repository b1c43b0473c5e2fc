/*
 * Wraps a multi-process preferences file named VoiceSharedPref in a lazily created singleton.
 * Typed getters and setters cover tip flags, blacklist state, tab and play position, red-dot
 * versions, and the voice service token, expiry, version, app id and key. Every setter calls
 * commit rather than apply. The getters supply the defaults: false for flags, -1 for version and
 * expiry, "" for most strings, "0" for red-dot versions and 2 for the float play index.
 */
package com.tencent.qqpinyin.voice.api;

import android.content.Context;

import com.tencent.qqpinyin.provider.MultiProcessSharedPreferences;

public class VoiceSharedPrefs {
    MultiProcessSharedPreferences prefs;

    /**
     * volatile makes the double-checked locking below publish a fully constructed instance to
     * other threads.
     */
    private static volatile VoiceSharedPrefs instance;

    /**
     * Only the first call's context is used; every later call returns the same instance.
     */
    public static VoiceSharedPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (VoiceSharedPrefs.class) {
                if (instance == null) {
                    instance = new VoiceSharedPrefs(context);
                }
            }
        }
        return instance;
    }

    private VoiceSharedPrefs(Context context) {
        // The application context keeps this singleton from holding an Activity. All instances
        // share the file name "VoiceSharedPref".
        prefs = new MultiProcessSharedPreferences(context.getApplicationContext(),
                "VoiceSharedPref");
    }

    public boolean isMagicPackageMoreTipShown() {
        // The key strings are the stored format and need not match the method names (here
        // "Showed"). Renaming a key orphans values saved under the old one.
        return prefs.getBoolean("isMagicPackageMoreTipShowed", false);
    }

    public void setMagicPackageMoreTipShown(boolean isShown) {
        prefs.edit().putBoolean("isMagicPackageMoreTipShowed", isShown).commit();

    }

    public void setMagicVoiceExp(long exp) {
        prefs.edit().putLong("magic_voice_exp", exp).commit();
    }

    public long getMagicVoiceExp() {
        return prefs.getLong("magic_voice_exp", -1);
    }

    public void setMagicVoiceToken(String token) {
        prefs.edit().putString("magic_voice_token", token).commit();
    }

    public String getMagicVoiceToken() {
        return prefs.getString("magic_voice_token", "");
    }

    public void setMagicVoiceVersion(int version) {
        prefs.edit().putInt("magic_voice_version", version).commit();
    }

    public int getMagicVoiceVersion() {
        return prefs.getInt("magic_voice_version", -1);
    }

    public void setMagicVoiceAppId(String appId) {
        prefs.edit().putString("magic_voice_app_id", appId).commit();
    }

    public String getMagicVoiceAppId() {
        return prefs.getString("magic_voice_app_id", "");
    }

    public void setMagicVoiceAppKey(String key) {
        prefs.edit().putString("magic_voice_app_key", key).commit();
    }

    public String getMagicVoiceAppKey() {
        return prefs.getString("magic_voice_app_key", "");
    }

    /**
     * True once a voice list has been stored together with the service's app id and key.
     */
    public boolean isMagicVoiceReady() {
        // All three conditions must hold. For example, the default version -1 gives false even
        // when the app id and key are set, while version 0 with a non-empty id and key gives true.
        return getMagicVoiceVersion() > -1 && getMagicVoiceAppId().length() > 0
                && getMagicVoiceAppKey().length() > 0;
    }

    public void setMagicVoiceInBlackList(boolean isInBlack) {
        prefs.edit().putBoolean("isMagicVoiceInBlackList", isInBlack).commit();

    }

    public boolean isMagicVoiceInBlackList() {
        return prefs.getBoolean("isMagicVoiceInBlackList", false);
    }

    public void setMagicVoiceInBlackListShown(boolean isShown) {
        prefs.edit().putBoolean("isMagicVoiceInBlackListShowed", isShown).commit();
    }

    public boolean isMagicVoiceInBlackListShown() {
        return prefs.getBoolean("isMagicVoiceInBlackListShowed", false);
    }

    public boolean isMagicPackageMyVoiceTipShow() {
        return prefs.getBoolean("isMagicPackageMyVoiceTipShow", false);
    }

    public void setMagicPackageMyVoiceTipShow(boolean flag) {
        prefs.edit().putBoolean("isMagicPackageMyVoiceTipShow", flag).commit();
    }

    public String getMagicPackageCurrentTabId() {
        return prefs.getString("MagicPackageCurrentTabId", "");
    }

    public void setMagicPackageCurrentTabId(String id) {
        prefs.edit().putString("MagicPackageCurrentTabId", id).commit();

    }

    public int getMagicFloatPackagePlayIndex() {
        return prefs.getInt("MagicFloatPackagePlayIndex", 2);
    }

    public void setMagicFloatPackagePlayIndex(int index) {
        prefs.edit().putInt("MagicFloatPackagePlayIndex", index).commit();
    }

    public String getMagicPackageMoreBtnRedDotVersion() {
        return prefs.getString("MagicPackageMoreBtnRedDotVersion", "0");
    }

    public void setMagicPackageMoreBtnRedDotVersion(String redDotVersion) {
        prefs.edit().putString("MagicPackageMoreBtnRedDotVersion", redDotVersion).commit();
    }

    public boolean isMagicPackageMoreBtnRed() {
        return prefs.getBoolean("isMagicPackageMoreBtnRed", false);
    }

    public void setMagicPackageMoreBtnRed(boolean isRed) {
        prefs.edit().putBoolean("isMagicPackageMoreBtnRed", isRed).commit();
    }

    public String getMagicPackageMoreBtnRedForCate(String id) {
        // Builds one key per category, e.g. id "12" gives "isMagicPackageMoreBtnRed_12" and a null
        // id gives "isMagicPackageMoreBtnRed_null". The key shares its prefix with the boolean key
        // above but stays distinct because of the underscore suffix.
        return prefs.getString("isMagicPackageMoreBtnRed_" + id, "0");
    }

    public void setMagicPackageMoreBtnRedForCate(String id, String redDotVersion) {
        prefs.edit().putString("isMagicPackageMoreBtnRed_" + id, redDotVersion).commit();
    }
}
