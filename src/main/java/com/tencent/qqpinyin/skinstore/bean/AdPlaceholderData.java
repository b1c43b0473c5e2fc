package com.tencent.qqpinyin.skinstore.bean;

/**
 * Values put into an ad's tracking urls in place of their placeholders: the size of the view the
 * ad is shown in, the size of the ad image, and where a tap went down and up, all as text.
 */
public class AdPlaceholderData {
    public String viewWidth;
    public String viewHeight;
    public String imageWidth;
    public String imageHeight;
    public String downX;
    public String downY;
    public String upX;
    public String upY;
}
