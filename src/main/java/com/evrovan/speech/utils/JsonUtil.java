package com.evrovan.speech.utils;

import com.evrovan.speech.entity.CorrectResponse;
import com.evrovan.speech.entity.ShortAsrResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the recognition server's replies: {"status", "message", "amount", "content"} where content
 * holds either plain strings or objects with a "res" array of candidates; correction replies add
 * "text", "num", "pos" and "nmod".
 */
public final class JsonUtil {
    private static final String TAG = "JsonUtil";

    private JsonUtil() {
    }

    /**
     * Returns null when the reply is not valid JSON.
     */
    public static ShortAsrResponse getShortAsrResponse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            return new ShortAsrResponse(root.optInt("status"), root.optString("message"),
                    readContent(root));
        } catch (JSONException e) {
            com.evrovan.speech.util.LogUtil.loge(TAG, "getShortAsrResponse:" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null when the reply is not valid JSON. A reply without "num" gives num -1.
     */
    public static CorrectResponse getCorrectResponse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            int num = root.optInt("num", -1);
            List<Integer> pos = new ArrayList<Integer>();
            List<Integer> nmod = new ArrayList<Integer>();
            JSONArray posArray = root.optJSONArray("pos");
            JSONArray nmodArray = root.optJSONArray("nmod");
            for (int i = 0; i < num; i++) {
                pos.add(posArray == null ? 0 : posArray.optInt(i));
                nmod.add(nmodArray == null ? 0 : nmodArray.optInt(i));
            }
            return new CorrectResponse(root.optInt("status"), root.optString("message"),
                    readContent(root), root.optString("text"), num, pos, nmod);
        } catch (JSONException e) {
            com.evrovan.speech.util.LogUtil.loge(TAG, "getCorrectResponse:" + e.getMessage());
            return null;
        }
    }

    /**
     * The candidates of "content", best first: for objects, the first "res" entry of each.
     */
    private static List<String> readContent(JSONObject root) {
        List<String> content = new ArrayList<String>();
        JSONArray array = root.optJSONArray("content");
        if (array == null) {
            return content;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                JSONArray res = item.optJSONArray("res");
                if (res != null && res.length() > 0) {
                    content.add(res.optString(0));
                }
            } else {
                content.add(array.optString(i));
            }
        }
        return content;
    }
}
