/*
 * Parses a token and a register flag from JSON and replies through a callback. sendResponse wraps
 * the int payload as a ValueWrapper in a DataEnvelope stamped with this object's own token field,
 * so the reply echoes the token that came in.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.base.web.callback.SoundConfig;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class RegisterResult {
    @SerializedName("token")
    private String token;

    @SerializedName("register")
    private boolean register;

    public String getToken() {
        return token;
    }

    public boolean isRegister() {
        return register;
    }

    /**
     * Transient, so Gson skips it; it is null until setCallback runs.
     */
    private transient SoundConfig callback;
    public void setCallback(SoundConfig callback)
    {
        this.callback = callback;
    }


    public static RegisterResult fromJson(String json)
    {
        return JsonUtils.fromJsonOrNew(json, RegisterResult.class);
    }

    public void sendResponse(int payload){
        ValueWrapper pload = new ValueWrapper(payload);
        DataEnvelope<ValueWrapper> envelope = new DataEnvelope<>(pload);
        envelope.setToken(getToken());
        callback.respond(envelope.toJson());
    }


}
