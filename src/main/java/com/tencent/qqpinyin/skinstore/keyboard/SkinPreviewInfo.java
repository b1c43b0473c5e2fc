package com.tencent.qqpinyin.skinstore.keyboard;

/**
 * The key animation chosen in the DIY editor: its group, its image and the zip it came from.
 */
public class SkinPreviewInfo {

    public final int groupLetter;
    public final String imagePath;
    public final String zipPath;

    public SkinPreviewInfo(int groupLetter, String imagePath, String zipPath) {
        this.groupLetter = groupLetter;
        this.imagePath = imagePath;
        this.zipPath = zipPath;
    }
}
