package com.evrovan.passportsdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a stored log, one JSON object per line, into the array that is uploaded.
 */
public class LogUtil {

    /**
     * Lines are separated by "\r\n"; a line that is no JSON object is kept as {"msg": line}, and
     * empty lines are dropped.
     */
    public static JSONArray parseLog(String log) {
        JSONArray array = new JSONArray();
        if (log == null) {
            return array;
        }
        for (String line : log.split("\r\n")) {
            if (line.isEmpty()) {
                continue;
            }
            try {
                array.put(new JSONObject(line));
            } catch (JSONException e) {
                try {
                    array.put(new JSONObject().put("msg", line));
                } catch (JSONException ignored) {
                }
            }
        }
        return array;
    }
}
