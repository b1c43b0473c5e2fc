/*
 * Holds a topic's tid and tname plus the inherited token, parsed by a static fromJson that
 * delegates to JsonUtils.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class TopicInfo extends BaseModel {
    @SerializedName("tid")
    private String tid;
    @SerializedName("tname")
    private String tname;

    public String getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }

    public static final TopicInfo fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, TopicInfo.class);
    }

}
