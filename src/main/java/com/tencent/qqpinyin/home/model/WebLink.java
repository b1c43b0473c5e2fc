/*
 * Stores a url and the inherited token; the static fromJson hands parsing to JsonUtils.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class WebLink extends BaseModel {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public static WebLink fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, WebLink.class);
    }

}
