/*
 * Parses a clipboard sync response from a JSON string into a status code and a list of ClipItem
 * objects. All parsing happens in the constructor, so getStatus and getItems only read stored
 * results. A nonzero server status is mapped to a local code. Status 0 leads to the data field
 * being parsed as a JSON array of clips. For the "download" type that array sits under clipContent
 * in a nested object, and the clipVersion it carries is stored in SettingsManager.
 */
package com.tencent.qqpinyin.clipboard;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.qqpinyin.settings.SettingsManager;

public class ClipResponseParser {

    private String type;
    private String json;
    private int status; // response status
    private List<ClipItem> items;

    public ClipResponseParser(String json, String type) {
        this.json = json;
        this.type = type;
        this.items = new ArrayList<ClipItem>();
        this.status = parseStatus(this.json);
    }

    /**
     * Returns 1 for null input, unparsable JSON, a missing status or an unmapped nonzero status.
     * Returns 2 when status is 0 but data cannot be read. For example {"status":200} yields 12,
     * and {"status":0,"data":""} yields 0 with no items.
     */
    private int parseStatus(String json) {
        if (json == null) {
            return 1;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            int retCode = jsonObject.getInt("status");
            if (retCode != 0) {
                if (retCode == 100) {
                    return 11;
                }
                if (retCode == 200) {
                    return 12;
                }
                if (retCode == 300) {
                    return 13;
                }
                if (retCode == 400) {
                    return 14;
                }
                if (retCode == 500) {
                    return 16;
                }
                if (retCode == 700) {
                    return 15;
                }
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
        try {
            String data = jsonObject.getString("data");
            if (data != null && !"".equals(data)) {
                if ("download".equals(type)) {
                    JSONObject data_object = new JSONObject(data);
                    String clipString = data_object.getString("clipContent");
                    int clipVersion = data_object.getInt("clipVersion");
                    // The version is saved before the clips are parsed, so it is stored even when
                    // clipContent holds no usable items.
                    SettingsManager.getInstance().setClipVersion(clipVersion);
                    parseItems(clipString);
                } else {
                    parseItems(data);
                }
            }
            // 0 is returned even if parseItems stopped early on a bad element, because parseItems
            // catches its own JSONException.
            return 0;
        } catch (JSONException e) {
            return 2;
        }
    }

    private String formatTime(int timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // Seconds are multiplied by the long 1000L so the product is computed as a long; with an
        // int 1000 it would overflow for any timestamp above about 2.1 million seconds. The text
        // uses the default time zone.
        Date date = new Date(timestamp * 1000L);
        String str = format.format(date);
        return str;
    }

    private void parseItems(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(data);
            if (array.length() == 0) {
                return;
            }

            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject json = (JSONObject) array.get(i);
                ClipItem item = new ClipItem();

                item.serverId = json.optString("guid");
                item.content = json.optString("cliptext");
                int uploadtime = json.optInt("uploadtime");
                if (uploadtime != 0) {
                    // The 14-digit yyyyMMddHHmmss text is stored as a number, so later times still
                    // compare as larger values.
                    item.time = Long.valueOf(formatTime(uploadtime));
                }
                // Items without a guid or text are dropped, even though their time was already
                // parsed.
                if (TextUtils.isEmpty(item.serverId) || TextUtils.isEmpty(item.content)) {
                    continue;
                }
                items.add(item);
            }
        } catch (JSONException e) {
            // Items added before a failing element stay in the list.
            e.printStackTrace();
        }
    }

    public int getStatus() {
        return this.status;
    }

    public List<ClipItem> getItems() {
        // Callers get null rather than an empty list when nothing was parsed.
        if (items.isEmpty()) {
            return null;
        }
        return items;
    }

}
