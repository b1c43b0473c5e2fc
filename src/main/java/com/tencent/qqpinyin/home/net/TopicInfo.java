/*
 * Gson model for a topic: its id tid, its name tname, and the boolean flags skin and voice. The
 * flags stay false when their keys are absent.
 */
package com.tencent.qqpinyin.home.net;

import com.google.gson.annotations.SerializedName;

public class TopicInfo {

    @SerializedName("skin")
    private boolean skin;
    @SerializedName("voice")
    private boolean voice;

    @SerializedName("tid")
    private String tid;
    @SerializedName("tname")
    private String tname;

    public boolean isSkin() {
        return skin;
    }

    public boolean isVoice() {
        return voice;
    }

    public String getTid() {
        return tid;
    }

    public String getTname() {
        return tname;
    }
}
