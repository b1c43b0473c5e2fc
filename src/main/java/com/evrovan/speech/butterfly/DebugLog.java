package com.evrovan.speech.butterfly;

import android.util.Log;

/**
 * Debug output of the offline engine and its service, written only while enabled.
 */
public final class DebugLog {
    private static final String TAG = "Butterfly";
    public static boolean enabled = false;

    private DebugLog() {
    }

    public static void log(String msg) {
        if (enabled && msg != null) {
            Log.d(TAG, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled && msg != null) {
            Log.d(tag, msg);
        }
    }
}
