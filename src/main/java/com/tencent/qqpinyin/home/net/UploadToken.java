/*
 * Gson model for an upload grant: the uploadUrl and token strings, each null when its key is
 * missing.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

public class UploadToken {
    @SerializedName("uploadUrl")
    private String uploadUrl;
    @SerializedName("token")
    private String token;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getToken() {
        return token;
    }
}
