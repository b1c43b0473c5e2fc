/*
 * Gson model exposing the string under JSON key pid, or null if absent.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

public class PidInfo {
    @SerializedName("pid")
    private String pid;

    public String getPid() {
        return pid;
    }
}
