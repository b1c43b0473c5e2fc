package com.evrovan.passportsdk.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.passportsdk.util.SDKTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One kind of SDK log, kept in preferences as JSON objects, one per line, separated by "\r\n".
 */
public abstract class LogStore {

    public final Store sharedPreferenceStore;

    protected LogStore(Context context, String key) {
        sharedPreferenceStore = new Store(context.getApplicationContext()
                .getSharedPreferences("passport_log_store", Context.MODE_PRIVATE), key);
    }

    /** Replaces the whole stored log; "" empties it. */
    public void setSharedPreferenceStore(String value) {
        sharedPreferenceStore.setValue(value);
    }

    public static class Store {
        private final SharedPreferences prefs;
        private final String key;

        Store(SharedPreferences prefs, String key) {
            this.prefs = prefs;
            this.key = key;
        }

        /** The stored log; null when nothing was ever stored. */
        public String getValue() {
            return prefs.getString(key, null);
        }

        void setValue(String value) {
            prefs.edit().putString(key, value).apply();
        }

        /** Appends the entry, stamped with the current time unless it has one. */
        public synchronized void add(JSONObject entry) {
            try {
                if (!entry.has("time")) {
                    entry.put("time", SDKTimeUtil.getCurrentTime());
                }
            } catch (JSONException ignored) {
            }
            String stored = getValue();
            setValue(stored == null || stored.isEmpty() ? entry.toString() : stored + "\r\n" + entry);
        }
    }
}
