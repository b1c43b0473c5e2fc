/*
 * Maps a JSON object with action, pid and content keys, plus an inherited token, and answers back
 * through a callback. fromJson builds the instance. setCallback must run before sendResponse,
 * which wraps an int in a ValueWrapper, nests it in a DataEnvelope tagged with this object's
 * token, and passes the JSON to the callback.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.base.web.callback.SoundConfig;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class ActionInfo extends BaseModel {
    @SerializedName("action")
    private int action;
    @SerializedName("pid")
    private String pid;
    @SerializedName("content")
    private String content;
    /**
     * Transient, so Gson skips it; it stays null until setCallback runs.
     */
    private transient SoundConfig callback;

    public void setCallback(SoundConfig callback)
    {
        this.callback = callback;
    }

    /**
     * For payload 1 and token t, the callback gets JSON with data.value 1 and token t; a null
     * token is left out, since Gson skips null fields by default.
     */
    public void sendResponse(int payload){
        ValueWrapper pload = new ValueWrapper(payload);
        DataEnvelope<ValueWrapper> envelope = new DataEnvelope<>(pload);
        envelope.setToken(getToken());
        callback.respond(envelope.toJson());
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public String getPid() {
        return pid;
    }

    public String getContent() {
        return content;
    }

    public static ActionInfo fromJson( String json)
    {
        return JsonUtils.fromJsonOrNew(json, ActionInfo.class);
    }

}
