/*
 * Carries one url string and the inherited token, built from JSON by fromJson through JsonUtils.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class LinkInfo extends BaseModel {
    @SerializedName("url")
    private String url;

    public String getUrl()
    {
        return url;
    }

    public static LinkInfo fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, LinkInfo.class);
    }
}
