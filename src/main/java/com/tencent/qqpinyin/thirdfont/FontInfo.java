/*
 * Holds one font entry's metadata: display name, file paths, candidate sizes, language flags,
 * price and publishing details, plus suffix constants for related file names. The constructor sets
 * every String field to empty rather than null, and clone makes a separate copy of all fields.
 */
package com.tencent.qqpinyin.thirdfont;

public class FontInfo {
    public String fontName;

    public String fontFileName;
    public String mTtfPath;

    public String mDownloadPicPath;
    public String mSettingPicPath;
    public int size;

    public int candNorsize;
    public int candMinsize;
    public int candMaxsize;
    public String parentName;
    public boolean isContainCh;
    public boolean isContainEn;
    public float price;
    public String twoCode;
    public String author;
    public String uploadTime;
    public String contact;
    public String dis;
    public int downloadNum;
    public int startVersion;
    public int endVersion;
    public int type;
    /**
     * mId is not set in the constructor, so it starts at the int default of 0.
     */
    public int mId;
    /**
     * File name endings for the setting pictures and for plain and zipped TTF files.
     */
    public final static String SettingDefaultSuffix = "setting_default.png";
    public final static String SettingNightSuffix = "setting_night.png";
    public final static String TtfSuffix = ".ttf";
    public final static String TtfZipSuffix = ".zip";

    public FontInfo() {
        fontName = "";
        fontFileName = "";
        mTtfPath = "";
        mDownloadPicPath = "";
        mSettingPicPath = "";
        size = 0;

        candNorsize = 0;
        candMinsize = 0;
        candMaxsize = 0;
        parentName = "";
        isContainCh = true;
        isContainEn = true;
        price = 0;
        twoCode = "";
        author = "";
        uploadTime = "";
        contact = "";
        dis = "";
        downloadNum = 0;
        startVersion = 0;
        // endVersion starts at Integer.MAX_VALUE and startVersion at 0, so a default entry spans
        // the whole non-negative int range.
        endVersion = Integer.MAX_VALUE;
        type = 0;


    }

    /**
     * Copies field by field through new FontInfo() instead of super.clone(), so Cloneable is not
     * needed and CloneNotSupportedException cannot arise. Strings are shared, which is harmless
     * because they are immutable, and the copy can change without affecting this object.
     */
    @Override
    public FontInfo clone() {
        FontInfo mCloneFontInfo = new FontInfo();
        mCloneFontInfo.fontName = this.fontName;
        mCloneFontInfo.fontFileName = this.fontFileName;
        mCloneFontInfo.mTtfPath = this.mTtfPath;
        mCloneFontInfo.mDownloadPicPath = this.mDownloadPicPath;
        mCloneFontInfo.mSettingPicPath = this.mSettingPicPath;
        mCloneFontInfo.size = this.size;

        mCloneFontInfo.candNorsize = this.candNorsize;
        mCloneFontInfo.candMinsize = this.candMinsize;
        mCloneFontInfo.candMaxsize = this.candMaxsize;
        mCloneFontInfo.parentName = this.parentName;
        mCloneFontInfo.isContainCh = this.isContainCh;
        mCloneFontInfo.isContainEn = this.isContainEn;

        mCloneFontInfo.price = this.price;
        mCloneFontInfo.twoCode = this.twoCode;
        mCloneFontInfo.author = this.author;
        mCloneFontInfo.uploadTime = this.uploadTime;
        mCloneFontInfo.contact = this.contact;
        mCloneFontInfo.dis = this.dis;
        mCloneFontInfo.downloadNum = this.downloadNum;
        mCloneFontInfo.startVersion = this.startVersion;
        mCloneFontInfo.endVersion = this.endVersion;
        mCloneFontInfo.type = this.type;
        mCloneFontInfo.mId = this.mId;
        return mCloneFontInfo;
    }
}
