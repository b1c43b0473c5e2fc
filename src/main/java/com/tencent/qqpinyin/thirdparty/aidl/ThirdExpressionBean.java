/*
 * A Parcelable that carries a pack id, an info address, a zip path, a package name and an optional
 * Bundle across the AIDL calls. writeToParcel and readFromParcel must keep the same field order,
 * since the Parcel holds no names.
 */
package com.tencent.qqpinyin.thirdparty.aidl;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ThirdExpressionBean implements Parcelable {

    /**
     * Used by Parcel to rebuild the bean on the receiving side.
     */
    public static final Parcelable.Creator<ThirdExpressionBean> CREATOR
            = new Parcelable.Creator<ThirdExpressionBean>() {
        @Override
        public ThirdExpressionBean createFromParcel(Parcel in) {
            return new ThirdExpressionBean(in);
        }

        @Override
        public ThirdExpressionBean[] newArray(int size) {
            return new ThirdExpressionBean[size];
        }
    };

    public ThirdExpressionBean(String expPkgId, String emojiInfoAddress,
            String initZipFilePath, String apkPackageName) {
        // Leaves extraParam null.
        this(expPkgId, emojiInfoAddress, initZipFilePath, apkPackageName, null);
    }

    public ThirdExpressionBean(String expPkgId, String emojiInfoAddress,
            String initZipFilePath, String apkPackageName, Bundle extraParam) {
        super();
        this.expPkgId = expPkgId;
        this.emojiInfoAddress = emojiInfoAddress;
        this.initZipFilePath = initZipFilePath;
        this.apkPackageName = apkPackageName;
        this.extraParam = extraParam;
    }

    public String getEmojiInfoAddress() {
        return emojiInfoAddress;
    }

    private String expPkgId;//表情包id
    private String emojiInfoAddress;//json信息下载地址
    private String initZipFilePath;//第三方的zip文件地址
    private String apkPackageName;//第三方applicationId

    /**
     * Optional; Parcel.writeBundle and readBundle carry null through as null.
     */
    private Bundle extraParam;

    public Bundle getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(Bundle extraParam) {
        this.extraParam = extraParam;
    }

    public String getExpPkgId() {
        return expPkgId;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public void setExpPkgId(String expPkgId) {
        this.expPkgId = expPkgId;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public void setInitZipFilePath(String initZipFilePath) {
        this.initZipFilePath = initZipFilePath;
    }

    public void setEmojiInfoAddress(String emojiInfoAddress) {
        this.emojiInfoAddress = emojiInfoAddress;
    }

    /**
     * Only CREATOR uses this, filling every field from the Parcel.
     */
    private ThirdExpressionBean(Parcel src) {
        this.readFromParcel(src);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings, then the Bundle; readFromParcel reads them back in this order.
        dest.writeString(expPkgId);
        dest.writeString(emojiInfoAddress);
        dest.writeString(initZipFilePath);
        dest.writeString(apkPackageName);
        dest.writeBundle(extraParam);
    }

    /**
     * Overwrites every field, including extraParam, in the order writeToParcel wrote them.
     */
    public void readFromParcel(Parcel src) {
        expPkgId = src.readString();
        emojiInfoAddress = src.readString();
        initZipFilePath = src.readString();
        apkPackageName = src.readString();
        extraParam = src.readBundle();
    }

    public String getInitZipFilePath() {
        return initZipFilePath;
    }

    @Override
    public String toString() {
        // Includes every field, the Bundle by its own toString.
        return "ThirdExpressionBean [expPkgId=" + expPkgId
                + ", emojiInfoAddress=" + emojiInfoAddress + ", initZipFilePath="
                + initZipFilePath + ", apkPackageName=" + apkPackageName
                + ", extraParam=" + extraParam + "]";
    }
}
