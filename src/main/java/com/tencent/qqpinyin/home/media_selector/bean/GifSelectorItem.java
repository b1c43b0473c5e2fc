/*
 * Selectable item with type code 1001 that can be sent in a Bundle or Intent. writeToParcel writes
 * the id, the mime-type string, the selected flag, the timestamp, the selection index and the
 * order. The Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.tencent.qqpinyin.home.media_selector.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GifSelectorItem extends AbstractSelectorItem {

    public static final Parcelable.Creator<GifSelectorItem> CREATOR = new Parcelable.Creator<GifSelectorItem>() {
        @Override
        public GifSelectorItem createFromParcel(Parcel source) {
            return new GifSelectorItem(source);
        }

        @Override
        public GifSelectorItem[] newArray(int size) {
            return new GifSelectorItem[size];
        }
    };

    public GifSelectorItem(String uri, String displayName) {
        super(uri, displayName);
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them; any mismatch would shift
     * every later field.
     */
    public GifSelectorItem(Parcel in) {
        super(in.readString(), in.readString());
        // The flag is stored as 1 or 0, so any other value restores as unselected.
        setSelected(in.readInt() == 1);
        setTimestamp(in.readLong());
        setSelectedIndex(in.readInt());
        setOrder(in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getMimeType());
        // Parcel has no plain boolean writer here, so the flag goes out as an int.
        dest.writeInt(isSelected() ? 1 : 0);
        dest.writeLong(getTimestamp());
        dest.writeInt(getSelectedIndex());
        dest.writeInt(getOrder());
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getType() {
        return 1001;
    }

}
