package com.tencent.qqpinyin.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.tencent.qqpinyin.home.bean.IMediaItem;

/**
 * One image of a list the page hands over for full-screen preview; its address is also its id,
 * which is what the preview loads.
 */
public class PageItem implements IMediaItem {

    @SerializedName("url")
    private String url;

    @SerializedName("mimeType")
    private String mimeType;

    public PageItem(String url, String mimeType) {
        this.url = url;
        this.mimeType = mimeType;
    }

    @Override
    public String getId() {
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    /** Same type code as PngItem, an image. */
    @Override
    public int getType() {
        return 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(mimeType);
    }

    public static final Parcelable.Creator<PageItem> CREATOR = new Parcelable.Creator<PageItem>() {
        @Override
        public PageItem createFromParcel(Parcel source) {
            return new PageItem(source.readString(), source.readString());
        }

        @Override
        public PageItem[] newArray(int size) {
            return new PageItem[size];
        }
    };
}
