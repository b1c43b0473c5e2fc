package com.tencent.qqpinyin.voicerecoapi;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Byte counts of the voice recognition traffic: the last session's, the part sent over Wi-Fi and
 * the running total, each split into sent and received bytes. They are kept in the
 * "voice_traffic" preferences, so they outlive the process until clear() resets them.
 */
public class VoiceTrafficRecorder {

    private static final String PREFS_NAME = "voice_traffic";
    private static final String LAST_SENT = "last_sent";
    private static final String LAST_RECEIVED = "last_received";
    private static final String WIFI_SENT = "wifi_sent";
    private static final String WIFI_RECEIVED = "wifi_received";
    private static final String TOTAL_SENT = "total_sent";
    private static final String TOTAL_RECEIVED = "total_received";

    private final SharedPreferences prefs;

    public VoiceTrafficRecorder(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public long getLastSentBytes() {
        return prefs.getLong(LAST_SENT, 0);
    }

    public long getLastReceivedBytes() {
        return prefs.getLong(LAST_RECEIVED, 0);
    }

    public long getWifiSentBytes() {
        return prefs.getLong(WIFI_SENT, 0);
    }

    public long getWifiReceivedBytes() {
        return prefs.getLong(WIFI_RECEIVED, 0);
    }

    public long getTotalSentBytes() {
        return prefs.getLong(TOTAL_SENT, 0);
    }

    public long getTotalReceivedBytes() {
        return prefs.getLong(TOTAL_RECEIVED, 0);
    }

    /** Resets every count to zero. */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
