/*
 * One collected voice entry, as listed by VoiceCollectionInterface.getVoiceDataList. Gson fills
 * the private fields from the named keys. Only createTime has a setter.
 */
package com.tencent.qqpinyin.voice.api.model;

import com.google.gson.annotations.SerializedName;

public class VoiceCollectionItem {

    @SerializedName("voiceContent")
    private String voiceContent;

    @SerializedName("fileId")
    private String fileId;

    @SerializedName("fileUrl")
    private String fileUrl;

    @SerializedName("createTime")
    private long createTime;

    public String getFileId() {
        return fileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getVoiceContent() {
        return voiceContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
