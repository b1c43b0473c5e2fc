/*
 * One magic voice entry, filled from a JSON object by parseFromJson and duplicated field by field
 * by copy and clone. Identity is the numeric id alone: equals and hashCode ignore every other
 * field. Two entries with the same id but different names are therefore equal and collide as set
 * members or map keys.
 */
package com.tencent.qqpinyin.voice.api.model;

import org.json.JSONObject;

public class MagicVoice implements Cloneable {



    public String name;
    public int id;
    public String mark;
    public int isNew;
    public String minVersion;

    public int state;
    public boolean selected;

    public String picUrl;
    public String picMd5;

    public String iconPath;

    public String url;
    public String md5;

    public String audioPath;

    /**
     * Missing keys give "" for strings and 0 for ints. state, selected, iconPath and audioPath are left
     * unchanged.
     */
    public void parseFromJson(JSONObject json) {
        name = json.optString("voice_name");
        id = json.optInt("voice_id");
        mark = json.optString("voice_mark");
        isNew = json.optInt("is_new");
        picUrl = json.optString("voice_pic");
        picMd5 = json.optString("voice_pic_md5");
        url = json.optString("voice_url");
        md5 = json.optString("voice_md5");
        minVersion = json.optString("min_version");
    }

    /**
     * A shallow copy: string fields are shared, and selected keeps its default false.
     */
    public MagicVoice copy() {
        MagicVoice ment = new MagicVoice();
        MagicVoice.copyFields(this, ment);
        return ment;
    }

    // selection state is not copied
    private static void copyFields(MagicVoice from, MagicVoice to) {
        to.name = from.name;
        to.id = from.id;
        to.mark = from.mark;
        to.isNew = from.isNew;
        to.minVersion = from.minVersion;

        to.state = from.state;
        to.picUrl = from.picUrl;
        to.picMd5 = from.picMd5;
        to.iconPath = from.iconPath;
        to.url = from.url;
        to.md5 = from.md5;
        to.audioPath = from.audioPath;

    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also compares only id.
        return this.id;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        // Comparing getClass means an instance of a subclass never equals a plain MagicVoice, even
        // with the same id.
        if (getClass() != object.getClass())
            return false;
        return id == ((MagicVoice) object).id;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
