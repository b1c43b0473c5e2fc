/*
 * Gson model for the integer under JSON key status, which is 0 when the key is missing.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
