/*
 * Holds a reply's numeric type, url, description, pid and cid read from JSON. It has no token or
 * callback, so it only carries data parsed by fromJson.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class ReplyInfo
{
    @SerializedName("replyType")
    private int replyType;
    @SerializedName("url")
    private String url;
    /**
     * Filled from the short key des; renaming the Java field keeps the mapping, but changing the
     * key string breaks it.
     */
    @SerializedName("des")
    private String description;
    @SerializedName("pid")
    private String pid;
    @SerializedName("cid")
    private String cid;

    public String getCid() {
        return cid;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public int getReplyType() {
        return replyType;
    }

    public String getPid() {
        return pid;
    }

    public static ReplyInfo fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, ReplyInfo.class);
    }
}
