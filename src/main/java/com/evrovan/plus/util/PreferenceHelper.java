/*
 * Wraps one private SharedPreferences file for the library with single-value reads, an IMEI slot,
 * and a batch write that picks the typed put from each value's runtime type. Every write goes
 * through apply, so memory is updated at once and the disk asynchronously.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The plus library's own preferences file.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "sogou_plus";
    private static final String KEY_IMEI = "imei";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getImei(Context context) {
        // An IMEI that was never stored reads back as the empty string, not null.
        return getString(context, KEY_IMEI, "");
    }

    public static void setImei(Context context, String imei) {
        prefs(context).edit().putString(KEY_IMEI, imei).apply();
    }

    /** Writes all entries in one edit; a null value removes its key. */
    public static void putMap(Context context, Map<String, Object> values) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                editor.remove(entry.getKey());
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else {
                // Any other type falls through to its toString text: a Double 1.5 is stored as
                // "1.5" and must be read back with getString, not as a number.
                editor.putString(entry.getKey(), value.toString());
            }
        }
        // A single apply commits every put and remove from the map together; an empty map commits
        // an empty edit.
        editor.apply();
    }
}
