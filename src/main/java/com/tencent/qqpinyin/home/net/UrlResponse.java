/*
 * Gson model exposing the string under JSON key url, or null if absent.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

public class UrlResponse {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
