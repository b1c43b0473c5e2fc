package com.evrovan.passportsdk.log;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log upload schedule, kept in the "pp_uploadConfig" JSON config: the next upload times of
 * the long (product, netflow, common) and short (exception, response) interval logs, in
 * milliseconds, and the count of deferred short uploads. Before an upload the next times hold
 * the interval to add; the *_enable switches come with the config too and default to off.
 */
public class SharedPrefs {

    private static final String CONFIG = "pp_uploadConfig";

    private static SharedPrefs instance;

    public final SharedPreferences preferences;

    private SharedPrefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("passport_log", Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefs(context);
        }
        return instance;
    }

    private synchronized void put(String field, Object value) {
        JSONObject config = ConfigUtil.read(preferences, CONFIG);
        try {
            config.put(field, value);
        } catch (JSONException e) {
            return;
        }
        preferences.edit().putString(CONFIG, config.toString()).apply();
    }

    public String getNextUploadTimeL() {
        return ConfigUtil.getString(preferences, CONFIG, "nextTime_l", "0");
    }

    public void setNextUploadTimeL(String time) {
        put("nextTime_l", time);
    }

    public String getNextUploadTimeM() {
        return ConfigUtil.getString(preferences, CONFIG, "nextTime_m", "0");
    }

    public void setNextUploadTimeM(String time) {
        put("nextTime_m", time);
    }

    public void setTimeBufferM(String times) {
        put("bufferTimes_m", times);
    }

    public void setHasUploadCommonlog(boolean uploaded) {
        put("has_upload_commonlog", uploaded);
    }
}
