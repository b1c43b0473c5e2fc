/*
 * A category of voice packages. Gson deserialises it through the SerializedName keys, or the
 * constructor builds it directly. Equality compares cateId strings.
 */
package com.tencent.qqpinyin.voice.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoiceCategory extends VoiceCategoryBase {

    public VoiceCategory(String id, String name, int redPoint, List pkg, int order, long version, String logo) {
        this.cateId = id;
        this.cateName = name;
        this.redPoint = redPoint;
        this.packages = pkg;
        this.order = order;
        this.version = version;
        this.logo = logo;
    }

    @SerializedName("cateRedPoint")
    public int redPoint;

    public int order;

    @SerializedName("cateVer")
    public long version;

    @SerializedName("cateLogo")
    public String logo;

    @SerializedName("pkgList")
    public List<VoicePackageItem> packages;


    @Override
    public int hashCode() {
        // cateId must parse as a long, or this throws NumberFormatException. The reserved ids -1
        // and -2 parse. Ids "01" and "1" hash alike but are not equal, which hashCode permits.
        return hashId(Long.parseLong(cateId));
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        return cateId.equals(((VoiceCategory) object).cateId);

    }

    private int hashId(long id) {
        // Folds the high 32 bits into the low ones, matching Long.hashCode.
        return (int) (id ^ (id >>> 32));
    }
}
