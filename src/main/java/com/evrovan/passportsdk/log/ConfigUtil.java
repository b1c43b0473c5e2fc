package com.evrovan.passportsdk.log;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one field of a JSON config that is stored as a string under a preferences key.
 */
public class ConfigUtil {

    static JSONObject read(SharedPreferences prefs, String configName) {
        String stored = prefs.getString(configName, null);
        if (stored != null) {
            try {
                return new JSONObject(stored);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /** false when the config or the field is missing. */
    public static boolean getBoolean(SharedPreferences prefs, String configName, String field) {
        return read(prefs, configName).optBoolean(field, false);
    }

    public static String getString(SharedPreferences prefs, String configName, String field, String defaultValue) {
        return read(prefs, configName).optString(field, defaultValue);
    }
}
