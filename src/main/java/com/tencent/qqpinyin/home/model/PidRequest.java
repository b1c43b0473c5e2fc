/*
 * Reads a pid from JSON and passes raw string messages back through a callback.
 */
package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.base.web.callback.SoundConfig;
import com.tencent.qqpinyin.common.view.JsonUtils;

public class PidRequest {
    @SerializedName("pid")
    private String pid;

    private transient SoundConfig callback;

    public String getPid() {
        return pid;
    }

    public void setCallback(SoundConfig callback) {
        this.callback = callback;
    }

    /**
     * Sends msg as given, with no envelope or token; setCallback must run first or this throws
     * NullPointerException.
     */
    public void sendMessage(String msg)
    {
        callback.respond(msg);
    }

    public static PidRequest fromJson( String json)
    {
        return JsonUtils.fromJsonOrNew(json, PidRequest.class);
    }

}
