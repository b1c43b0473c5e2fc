/*
 * Shared id and name fields for voice categories, mapped by Gson to cateId and cateName.
 */
package com.tencent.qqpinyin.voice.api.model;

import com.google.gson.annotations.SerializedName;

public class VoiceCategoryBase {

    @SerializedName("cateId")
    public String cateId;

    @SerializedName("cateName")
    public String cateName;

}
