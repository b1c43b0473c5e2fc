/*
 * Holds an openType number and a deep link read from the JSON key dlink, plus the inherited token;
 * fromJson delegates the parsing to JsonUtils.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class DeepLinkInfo extends BaseModel {
    @SerializedName("openType")
    private int openType;
    @SerializedName("dlink")
    private String deepLink;

    public String getDeepLink() {
        return deepLink;
    }

    public int getOpenType() {
        return openType;
    }

    public static DeepLinkInfo fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, DeepLinkInfo.class);
    }

}
