/*
 * Gson model exposing the string under JSON key cid, or null if absent.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

public class CidInfo {
    @SerializedName("cid")
    private String cid;

    public String getCid() {
        return cid;
    }
}
