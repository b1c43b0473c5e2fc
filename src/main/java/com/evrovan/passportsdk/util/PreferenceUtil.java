package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The passport SDK's stored sign-in state: the session id (sgid), the signed-in user's JSON, the
 * provider it came from, the third-party open id and the login type.
 */
public class PreferenceUtil {

    private static final String PREFS_NAME = "passport_sdk";
    private static final String KEY_SGID = "sgid";
    private static final String KEY_USERINFO = "userinfo";
    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    private static final String KEY_THIRD_PART_OPEN_ID = "third_part_open_id";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setSgid(Context context, String sgid) {
        prefs(context).edit().putString(KEY_SGID, sgid).apply();
    }

    public static String getSgid(Context context) {
        return prefs(context).getString(KEY_SGID, null);
    }

    public static void removeSgid(Context context) {
        prefs(context).edit().remove(KEY_SGID).apply();
    }

    /**
     * providerType is the name of the provider that signed the user in; getLastLoginType returns
     * it.
     */
    public static void setUserinfo(Context context, String userInfo, String providerType) {
        prefs(context).edit().putString(KEY_USERINFO, userInfo)
                .putString(KEY_LAST_LOGIN_TYPE, providerType).apply();
    }

    public static String getUserinfo(Context context) {
        return prefs(context).getString(KEY_USERINFO, null);
    }

    /**
     * The provider of the last sign-in is kept, so it can still be read after a logout.
     */
    public static void removeUserinfo(Context context) {
        prefs(context).edit().remove(KEY_USERINFO).apply();
    }

    public static String getLastLoginType(Context context) {
        return prefs(context).getString(KEY_LAST_LOGIN_TYPE, null);
    }

    public static void setThirdPartOpenId(Context context, String openId) {
        prefs(context).edit().putString(KEY_THIRD_PART_OPEN_ID, openId).apply();
    }

    public static String getThirdPartOpenId(Context context) {
        return prefs(context).getString(KEY_THIRD_PART_OPEN_ID, null);
    }

    public static void removeThirdPartOpenId(Context context) {
        prefs(context).edit().remove(KEY_THIRD_PART_OPEN_ID).apply();
    }

    public static void setLoginType(Context context, String loginType) {
        prefs(context).edit().putString(KEY_LOGIN_TYPE, loginType).apply();
    }

    public static String getLoginType(Context context) {
        return prefs(context).getString(KEY_LOGIN_TYPE, null);
    }

    public static void removeLoginType(Context context) {
        prefs(context).edit().remove(KEY_LOGIN_TYPE).apply();
    }
}
