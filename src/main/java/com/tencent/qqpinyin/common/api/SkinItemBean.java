/*
 * Describes one skin entry, filled from a JSON object and copied between components as a
 * Parcelable. JSON parsing sets the catalog fields and resets the local state flags, while the
 * parcel also carries selection and update flags that JSON never sets. writeToParcel and the
 * Parcel constructor must keep exactly the same field order, since the parcel holds no field
 * names.
 */
package com.tencent.qqpinyin.common.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.IEntity;

import org.json.JSONObject;

public class SkinItemBean implements Parcelable, IEntity {
    public long skinId;
    public String skinName;
    public String previewUrl;
    public String authorName;
    public long size;
    public boolean isSound;
    public boolean isAnimation;
    public String createTime;
    public String usedCount;
    public boolean is3d;
    public boolean isDiy;
    public boolean isOfficialRecommend;

    // 下载排序序列
    public int sortOrder;

    // checkbox 批量删除 全选
    public boolean isChecked;
    public boolean isUpdatable;

    // 是否完成
    public boolean available;

    // 是否隐藏checkbox
    public boolean isHidden;

    // 皮肤安装状态
    public int installState;

    @Override
    public void readFromJson(JSONObject obj) throws AppException {
        // A null object returns at once, leaving every field at its current value.
        if (obj == null) {
            return;
        }
        // Missing keys give 0 for numbers and an empty string for text rather than throwing.
        skinId = obj.optLong("skin_id");
        skinName = obj.optString("skin_name");
        previewUrl = obj.optString("preview");
        authorName = obj.optString("author_name");
        size = obj.optLong("size");
        // Flags are true only when the value is exactly 1; a missing key or any other number, such
        // as 2, gives false.
        isSound = obj.optInt("is_sound", 0) == 1;
        isAnimation = obj.optInt("is_animation", 0) == 1;
        createTime = obj.optString("create_time");
        usedCount = obj.optString("used_count");
        is3d = obj.optInt("is3d", 0) == 1;
        isDiy = (obj.optInt("is_dey", 0) == 1);
        isOfficialRecommend = (obj.optInt("ofcl_rcmd", 0) == 1);
        // Parsing always marks the entry available, shown and in install state 0, whatever state
        // it held before.
        available = true;
        isHidden = false;
        installState = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.skinId);
        dest.writeString(this.skinName);
        dest.writeString(this.previewUrl);
        dest.writeString(this.authorName);
        dest.writeLong(this.size);
        dest.writeString(this.createTime);
        dest.writeString(this.usedCount);
        // Booleans are packed as single bytes, 1 for true and 0 for false.
        dest.writeByte(this.isSound ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAnimation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is3d ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDiy ? (byte) 1 : (byte) 0);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOfficialRecommend ? (byte) 1 : (byte) 0);
        // installState is written as a full int between the boolean bytes, so its position must
        // match the constructor's read.
        dest.writeInt(installState);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpdatable ? (byte) 1 : (byte) 0);
    }

    public SkinItemBean() {
    }

    protected SkinItemBean(Parcel in) {
        this.skinId = in.readLong();
        this.skinName = in.readString();
        this.previewUrl = in.readString();
        this.authorName = in.readString();
        this.size = in.readLong();
        this.createTime = in.readString();
        this.usedCount = in.readString();
        // Any nonzero byte reads back as true, matching the 1 written by writeToParcel.
        this.isSound = in.readByte() != 0;
        this.isAnimation = in.readByte() != 0;
        this.is3d = in.readByte() != 0;
        this.isDiy = in.readByte() != 0;
        this.available = in.readByte() != 0;
        this.isHidden = in.readByte() != 0;
        this.isOfficialRecommend = in.readByte() != 0;
        this.installState = in.readInt();
        this.isChecked = in.readByte() != 0;
        this.isUpdatable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SkinItemBean> CREATOR = new Parcelable.Creator<SkinItemBean>() {
        @Override
        public SkinItemBean createFromParcel(Parcel source) {
            return new SkinItemBean(source);
        }

        @Override
        public SkinItemBean[] newArray(int size) {
            return new SkinItemBean[size];
        }
    };
}
