package com.tencent.qqpinyin.exp.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One collected expression picture, as the server sends it and as ExpDataStore keeps it (Gson).
 */
public class ExpData {

    @SerializedName("id")
    private String id;
    @SerializedName("path")
    private String path;
    @SerializedName("createTime")
    private long createTime;

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getCreateTime() {
        return createTime;
    }
}
