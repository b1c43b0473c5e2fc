/*
 * One voice package within a VoiceCategory's pkgList. Gson reads the annotated keys. name,
 * selected and position carry no annotation, so they map from keys spelled like the field names.
 */
package com.tencent.qqpinyin.voice.api.model;

import com.google.gson.annotations.SerializedName;

public class VoicePackageItem {

    @SerializedName("voicePkgId")
    public String pkgId;

    public String name;

    @SerializedName("voicePkgText")
    public String text;

    @SerializedName("voicePkgUrl")
    public String url;

    @SerializedName("voicePkgMd5")
    public String md5;

    public boolean selected;

    @SerializedName("forceShare")
    public int forceShare;

    public int position;

    /**
     * A no-argument constructor lets Gson create instances before setting the fields.
     */
    public VoicePackageItem() {

    }

    public VoicePackageItem(String pkgId, String name, String text, String url, String md5, int forceShare,
            int position) {
        this.pkgId = pkgId;
        this.name = name;
        this.text = text;
        this.url = url;
        this.md5 = md5;
        this.forceShare = forceShare;
        this.position = position;
    }

}
