/*
 * Wraps a JSON reply carrying status, msg and data. The constructor parses the string once into
 * the three fields, and the getters read status and data afterwards.
 */
package com.tencent.qqpinyin.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    private int status;

    private String msg;

    /**
     * Stays -1 only when the string fails to parse. A parsed object without a numeric "data" gives
     * 0 through optInt.
     */
    private int data = -1;

    public ApiResponse(String jsonString) {
        parseJson(jsonString);
    }

    private ApiResponse parseJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            setStatus(jsonObject.optInt("status"));
            setMsg(jsonObject.optString("msg"));
            setData(jsonObject.optInt("data"));
            return this;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
