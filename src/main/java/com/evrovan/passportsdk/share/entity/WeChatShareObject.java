package com.evrovan.passportsdk.share.entity;

import android.graphics.Bitmap;

/**
 * A share to WeChat or WeWork. scene true shares to moments rather than a chat.
 */
public class WeChatShareObject extends BaseShareObject {
    public boolean scene;
    public String title;
    public String description;
    public byte[] thumbByte;
    public String appName;
    public String text;
    public String webpageUrl;
    public String webThumbUrl;
    public String emojiPath;
    public String imageLocalPath;
    public Bitmap imageBmp;
    public String filePath;
    public byte[] fileData;
    public String fileName;
}
