/*
 * Describes a request by url, method and data string, plus the inherited token, parsed directly
 * with Gson.
 */
package com.tencent.qqpinyin.home.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class RequestInfo extends BaseModel {
    @SerializedName("url")
    private String url;
    @SerializedName("data")
    private String data;
    @SerializedName("method")
    private String method;


    public String getUrl() {
        return url;
    }


    public String getData() {
        return data;
    }

    public String getMethod()
    {
        return method;
    }

    public static RequestInfo fromJson(String json) {
        // TextUtils.isEmpty is true for both null and "", so both return null; other text goes to
        // Gson, which throws JsonSyntaxException if it is malformed.
        if ( TextUtils.isEmpty(json) ){
            return null;
        }
        Log.i("xxx", "json="+json);
        Gson gson = new Gson();
        return gson.fromJson(json, RequestInfo.class);
    }

}
