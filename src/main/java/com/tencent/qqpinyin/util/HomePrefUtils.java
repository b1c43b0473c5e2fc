/*
 * Reads and writes boolean flags in the "home" SharedPreferences file, so every method here shares
 * one store keyed by the caller's string. Missing keys read as false, or as the supplied default.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class HomePrefUtils{

    public static Boolean getHomeBoolean(Context context, String str)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("home", 0);
        return sharedPreferences.getBoolean(str, false);
    }

    public static Boolean getHomeBooleanOrDefault(Context context, String str, Boolean bool)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences("home", 0);
        return sharedPreferences.getBoolean(str, bool);
    }

    public static void setHomeBoolean(Context context,String str, Boolean z) {
        SharedPreferences.Editor edit = context.getSharedPreferences("home", 0).edit();
        edit.putBoolean(str, z);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        edit.commit();
    }
}
