/*
 * Moves a tab id and a file path across processes as a Parcelable whose fields are set only by its
 * constructor.
 */
package com.tencent.qqpinyin.thirdparty.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tab of expressions another app hands over: its id and the zip of its pictures.
 */
public final class ThirdTabBean implements Parcelable {

    public static final Parcelable.Creator<ThirdTabBean> CREATOR = new Parcelable.Creator<ThirdTabBean>() {
        @Override
        public ThirdTabBean createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the first string read becomes tabId,
            // matching the order writeToParcel uses.
            return new ThirdTabBean(in.readString(), in.readString());
        }

        @Override
        public ThirdTabBean[] newArray(int size) {
            return new ThirdTabBean[size];
        }
    };

    private final String tabId;
    private final String filePath;

    public ThirdTabBean(String tabId, String filePath) {
        this.tabId = tabId;
        this.filePath = filePath;
    }

    public String getTabId() {
        return tabId;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay tabId then filePath to match createFromParcel.
        dest.writeString(tabId);
        dest.writeString(filePath);
    }
}
