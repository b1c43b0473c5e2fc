/*
 * Holds one shared set of user account strings. getInstance creates it lazily, and callers write
 * its public fields directly. The constructor sets every field to an empty string except the old
 * id, which stays null.
 */
package com.tencent.qqpinyin.data;

public class QQUserInfo {
    public String mSgId = null;
    public String mOldSgId = null;
    public String mOpenId = null;
    public String mName = null;
    public String mFaceImageUrl = null;

    public static QQUserInfo mInstance = null;

    protected QQUserInfo() {
        mSgId = "";
        mOpenId = "";
        mName = "";
        mFaceImageUrl = "";
    }

    public static QQUserInfo getInstance() {
        if (mInstance == null) {
            mInstance = new QQUserInfo();
        }
        return mInstance;
    }
}
