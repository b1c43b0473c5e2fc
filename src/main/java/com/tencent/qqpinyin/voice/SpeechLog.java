/*
 * Writes non-empty messages at error level under a fixed tag and prefix, while the static enabled
 * flag is set.
 */
package com.tencent.qqpinyin.voice;

import android.text.TextUtils;
import android.util.Log;

public final class SpeechLog {
    private static boolean enabled = true;
    private static String prefix = "-->";

    public static void log(String message) {
        if (TextUtils.isEmpty(message) || !enabled) {
            return;
        }
        Log.e("Sogou_Speech", prefix + message);
    }
}
