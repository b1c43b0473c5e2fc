/*
 * One recorded voice item's file locations, content, timing and state flags. Equality and hashing
 * use only the long id.
 */
package com.tencent.qqpinyin.voice.api.model;

public class MyVoiceItem {

    public MyVoiceItem(long id) {
        this.id = id;
    }

    public String md5;
    public String fileUrl;
    public String remoteUrl;
    public long createTime;
    public long duration;
    public String voiceContent;
    public String localPath;

    public int status = 0;
    public long id;

    public String fileId;
    public boolean favorite = false;
    public boolean hidden;
    public boolean uploaded;
    public boolean shared;
    public boolean dirty;

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits. For example, ids 1 and 4294967297 share hash 1, but
        // equals still tells them apart.
        return (int) this.id;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        return id == ((MyVoiceItem) object).id;
    }
}
