/*
 * Selectable still-image item, type code 1000, that can be put in a Bundle. It uses the same
 * Parcel layout as the GIF item: id, mime-type string, selected flag as 1 or 0, timestamp,
 * selection index, order. The constructor and writeToParcel must stay in step.
 */
package com.tencent.qqpinyin.home.media_selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageSelectorItem extends AbstractSelectorItem {

    public static final Parcelable.Creator<ImageSelectorItem> CREATOR = new Parcelable.Creator<ImageSelectorItem>() {
        @Override
        public ImageSelectorItem createFromParcel(Parcel source) {
            return new ImageSelectorItem(source);
        }

        @Override
        public ImageSelectorItem[] newArray(int size) {
            return new ImageSelectorItem[size];
        }
    };

    public ImageSelectorItem(String uri, String displayName) {
        super(uri, displayName);
    }

    /**
     * Field order must mirror writeToParcel; strings come first because the superclass constructor
     * needs them.
     */
    public ImageSelectorItem(Parcel in) {
        super(in.readString(), in.readString());
        setSelected(in.readInt() == 1);
        setTimestamp(in.readLong());
        setSelectedIndex(in.readInt());
        setOrder(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getMimeType());
        dest.writeInt(isSelected() ? 1 : 0);
        dest.writeLong(getTimestamp());
        dest.writeInt(getSelectedIndex());
        dest.writeInt(getOrder());
    }

    @Override
    public String getUrl() {
        // Image items carry no url; callers get null.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getType() {
        return 1000;
    }
}
