package com.evrovan.passportsdk.log;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's debug log; every other log also writes a line here.
 */
public class CommonLogStore extends LogStore {

    public CommonLogStore(Context context) {
        super(context, "common_log");
    }

    /**
     * A writer for lines of the given level and log type (1 exception, 2 product, 4 response, 5
     * upload).
     */
    public Writer writer(int level, int type) {
        return new Writer(level, type);
    }

    public class Writer {
        private final int level;
        private final int type;

        Writer(int level, int type) {
            this.level = level;
            this.type = type;
        }

        public void write(String key, String msg) {
            JSONObject line = new JSONObject();
            try {
                line.put("level", level);
                line.put("type", type);
                line.put("key", key);
                line.put("msg", msg);
            } catch (JSONException e) {
                return;
            }
            sharedPreferenceStore.add(line);
        }
    }
}
