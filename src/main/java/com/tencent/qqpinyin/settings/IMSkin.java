package com.tencent.qqpinyin.settings;

/**
 * One skin row of the older skin table that QDataBase reads and writes (getValues maps each field
 * to its column). mCompatible, mWidth and mHeight are not stored: installSkin sets them from the
 * skin package, to tell whether it fits this screen.
 */
public class IMSkin {
    public long mId;
    public String mSkinName;
    public boolean mChecked;
    public String mDataPath;
    public String mPreviewPath;
    public String mQisPath;
    public int mStoreType;
    public boolean mPortNeedBg;
    public boolean mLandNeedBg;
    public String mDefPortBgPath;
    public String mDefLandBgPath;
    public String mPortBgPath;
    public String mLandBgPath;
    public boolean mPortHaveCusBg;
    public boolean mLandHaveCusBg;
    public boolean mDefSkin;
    public int mSkinType;
    public int mSkinButtonAlpha;
    public int mSkinButtonColor;
    public int mSkinTextAlpha;
    public int mSkinTextColor;
    public String mSkinCandFont;
    public String mSkinKBFont;
    public int mSkinAlpha;

    public boolean mCompatible = true;
    public int mWidth;
    public int mHeight;
}
