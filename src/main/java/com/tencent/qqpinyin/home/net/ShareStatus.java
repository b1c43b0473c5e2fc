/*
 * Gson model for the integer under JSON key canShare, which is 0 when the key is missing.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

public class ShareStatus {
    @SerializedName("canShare")
    private int canShare;

    public int getCanShare() {
        return canShare;
    }
}
