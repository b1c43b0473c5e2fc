/*
 * Carries a single url string from JSON; unlike LinkInfo and WebLink, it does not extend
 * BaseModel, so it has no token.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class UrlInfo {
    @SerializedName("url")
    private String url;

    public String getUrl()
    {
        return url;
    }

    public static UrlInfo fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, UrlInfo.class);
    }

}
