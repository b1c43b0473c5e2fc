package com.evrovan.plus.util;

import android.util.Log;

/**
 * Log output of the plus library. Only messages at or above the level are written: setLevel(0)
 * writes all, a level above Log.ASSERT (such as 10) writes none.
 */
public class LogUtils {

    private static int level = Log.INFO;

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
    }
}
