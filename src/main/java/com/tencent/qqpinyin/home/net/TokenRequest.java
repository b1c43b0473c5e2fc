/*
 * Serializes a token into a one-field JSON object under the key token, using JsonUtils.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class TokenRequest {
    @SerializedName("token")
    private String token = null;

    public TokenRequest(String token) {
        this.token = token;
    }

    /**
     * Wraps the token in a new instance and returns its JSON text.
     */
    public static String tokenToJson(String token) {
        TokenRequest req = new TokenRequest(token);
        return JsonUtils.toJson(req);
    }
}
