package com.tencent.qqpinyin.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the recommended emoticon index: status ("0" on success), msg, the index version and
 * the index itself, an XML text of SubCate elements.
 */
public class RecYanData {

    private String status;
    private String msg;
    private String ver;
    private String data;

    /**
     * Fields missing from the reply, or the whole reply when it is not JSON, stay empty.
     */
    public RecYanData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            status = object.optString("status");
            msg = object.optString("msg");
            ver = object.optString("ver");
            data = object.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getVer() {
        return ver;
    }

    public String getData() {
        return data;
    }
}
