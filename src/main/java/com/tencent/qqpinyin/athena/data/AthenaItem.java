/*
 * Holds one config entry (name, version, data) filled by Gson, which matches JSON keys to these
 * field names. readFromJson takes the string under "data" and passes it to readFromData.
 * readFromData parses that string into a temporary instance and copies its three fields. If the
 * parse yields null, the current values are kept.
 */
package com.tencent.qqpinyin.athena.data;

import com.google.gson.Gson;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class AthenaItem implements IEntity {
    private static final String TAG = "athena.AthenaItem";

    private String name;
    private int version;
    // data字段经过了base64编码，需要进行base64解码
    private String data;

    @Override
    public void readFromJson(JSONObject jsonObject) throws AppException {
        try {
            String dataStr = jsonObject.getString("data");
            readFromData(dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void readFromData(String dataStr) {
        Gson gson = new Gson();
        AthenaItem item = gson.fromJson(dataStr, getClass());
        if (item != null) {
            name = item.name;
            version = item.version;
            data = item.data;
        }
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }
}
