/*
 * Reads aid and token keys from JSON and replies through a callback keyed by that token. Unlike
 * the BaseModel subclasses, it declares its own token field. sendResponse reads that field via
 * getToken, wraps the int payload in a ValueWrapper inside a DataEnvelope, and hands the
 * envelope's JSON to the callback.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.base.web.callback.SoundConfig;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class AidTokenRequest {
    @SerializedName("aid")
    private String aid;
    @SerializedName("token")
    private String token;

    /**
     * Transient, so Gson never reads it from or writes it to JSON; setCallback must run before
     * sendResponse.
     */
    private transient SoundConfig callback;

    public void setCallback(SoundConfig callback) {
        this.callback = callback;
    }

    public String getToken() {
        return token;
    }

    public String getAid() {
        return aid;
    }


    public static AidTokenRequest fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, AidTokenRequest.class);
    }

    /**
     * Throws NullPointerException if no callback was set.
     */
    public void sendResponse(int payload){
        ValueWrapper pload = new ValueWrapper(payload);
        DataEnvelope<ValueWrapper> envelope = new DataEnvelope<>(pload);
        envelope.setToken(getToken());
        callback.respond(envelope.toJson());
    }

}
