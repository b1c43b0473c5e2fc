/*
 * Carries one dictionary phrase entry across process boundaries as a Parcelable and through Java
 * serialization. writeToParcel and CREATOR must agree on field order, because a Parcel holds
 * values by position only.
 */
package com.tencent.qqpinyin.server;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class IMDictItem implements Parcelable, Serializable {
    /**
     * Fixed so that serialized items stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = 1461092956315881798L;

    public IMDictItem() {
    }

    /**
     * The writes must match createFromParcel's reads exactly: eight ints, then three strings. A
     * new field must go in at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nPhraseId);
        dest.writeInt(wPhraseLen);
        dest.writeInt(wPhonicLen);
        dest.writeInt(wPhraseWeight);

        dest.writeInt(wReserved);
        dest.writeInt(nInputFreq);
        dest.writeInt(nQuanPinFreq);
        dest.writeInt(nJianPinFreq);

        dest.writeString(szPhraseData);
        dest.writeString(szPhraseString);
        dest.writeString(szPhonicString);
    }

    public static final Parcelable.Creator<IMDictItem> CREATOR = new Parcelable.Creator<IMDictItem>() {
        @Override
        public IMDictItem[] newArray(int size) {
            return new IMDictItem[size];
        }

        @Override
        public IMDictItem createFromParcel(Parcel source) {
            IMDictItem item = new IMDictItem();

            item.nPhraseId = source.readInt();
            item.wPhraseLen = source.readInt();
            item.wPhonicLen = source.readInt();

            item.wPhraseWeight = source.readInt();
            item.wReserved = source.readInt();
            item.nInputFreq = source.readInt();
            item.nQuanPinFreq = source.readInt();

            item.nJianPinFreq = source.readInt();
            item.szPhraseData = source.readString();
            item.szPhraseString = source.readString();
            item.szPhonicString = source.readString();

            return item;
        }
    };

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int nPhraseId;
    public int wPhraseWeight; /* phrase weight */
    public int nInputFreq; /* Input Frequency */
    public int nQuanPinFreq; /* Quanpin Input Frequency */
    public int nJianPinFreq; /* Jianpin Input Frequency */
    public int wReserved; /* reserved */
    public String szPhraseData;
    public String szPhraseString;
    public int wPhraseLen; /* phrase length */
    public String szPhonicString;
    public int wPhonicLen; /* phonic length */
}
