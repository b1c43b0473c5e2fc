package com.evrovan.passportsdk.log;

import android.content.Context;

import com.evrovan.passportsdk.util.SDKTimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exceptions the SDK met; a repeated one is counted in its entry's "times".
 */
public class ExceptionLogStore extends LogStore {

    public ExceptionLogStore(Context context) {
        super(context, "exception_log");
    }

    /** Stores a first occurrence: times "1", seen first and last now. */
    public void add(JSONObject exception) {
        try {
            String now = SDKTimeUtil.getCurrentTime();
            exception.put("times", "1");
            exception.put("first_time", now);
            exception.put("last_time", now);
        } catch (JSONException ignored) {
        }
        sharedPreferenceStore.add(exception);
    }

    /** The count after one more occurrence; a count that is no number starts again at 1. */
    public static long increaseTimes(String times) {
        try {
            return Long.parseLong(times) + 1;
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
