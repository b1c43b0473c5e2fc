package com.evrovan.passportsdk.util;

import android.util.Log;

import com.evrovan.passportsdk.Configs;

/**
 * Log output of the passport SDK. Only messages at or above the level are written; setLogLevel(0)
 * writes all of them.
 */
public class Logger {

    private static int logLevel = Configs.PASSPORT_LOG_LEVEL;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Exception e) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(e), e);
        }
    }
}
