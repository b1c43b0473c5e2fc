/*
 * Sends a message to the Android error log under a fixed tag, only while enabled is true.
 */
package com.tencent.qqpinyin.skinstore.widge.dimen;

import android.util.Log;

public class AutoLayoutLog {
    public static boolean enabled = false;

    public static void log(String log) {
        if (enabled) {
            Log.e("AUTO_LAYOUT", log);
        }
    }
}
