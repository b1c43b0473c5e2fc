/*
 * Mutable data holder for one skin entry: store metadata, counters, and DIY-only values such as
 * paramMode, soundName and previewPath. Most string fields start as the empty string, so they can
 * be read without a null check. title, md5, soundName and previewPath start as null.
 */
package com.tencent.qqpinyin.skinstore.bean;

public class SkinStoreInfo {
    public int id;
    public String title;
    public String author = "";
    public String packageName = "";
    public String detailUrl = "";
    public String previewUrl = "";
    public String iconUrl = "";
    public String thumbUrl = "";
    public String coverUrl = "";
    public String md5;
    public long fileSize;
    public String intro = "";
    public int reviews;
    public int stars;
    public int width;
    public int height;
    public int likes;
    public int downloads;
    public int downloadCount;
    public int category;
    public int updateFlag;

    public int type;
    public int status;
    public int rank;
    public int price;

    /** DIY values that have no store field: 0 auto-matched, 1 own, 2 special parameters. */
    public int paramMode;
    public String soundName;
    public String previewPath;

}
