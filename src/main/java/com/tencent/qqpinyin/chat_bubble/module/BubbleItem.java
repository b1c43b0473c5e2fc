/*
 * Gson model of one downloadable bubble plus local UI state. The selected and downloading flags
 * are transient and never serialized, while sortIndex is serialized. sortIndex carries download
 * progress, -1 when idle. isEffectActive combines the special-effect flag with an optional time
 * window in seconds.
 */
package com.tencent.qqpinyin.chat_bubble.module;

import com.google.gson.annotations.SerializedName;

/**
 * 类型具体信息
 */
public class BubbleItem {
    @SerializedName("bubble_id")
    private int bubbleId;
    @SerializedName("bubble_name")
    private String name;
    @SerializedName("bubble_pic")
    private String picPath;
    @SerializedName("bubble_pic2")
    private String secondaryPic;
    @SerializedName("bubble_url")
    private String url;
    @SerializedName("special_effect")
    private int specialEffect;
    @SerializedName("start_time")
    private int startTime;
    @SerializedName("end_time")
    private int endTime;
    @SerializedName("gif_flag")
    private String gifFlag;
    @SerializedName("force_share")
    private int forceShare;

    private transient boolean selected = false;
    private transient boolean downloading = false;
    /**
     * BubbleManager sets this to 5 to 85 while downloading, 90 while unzipping and 100 when
     * finished or failed; reset returns it to -1.
     */
    private int sortIndex = -1; // 下载进度

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * The numeric JSON id is exposed as a string, and all id comparisons elsewhere use this form;
     * a missing id becomes "0".
     */
    public String getId() {
        return String.valueOf(bubbleId);
    }

    public String getName() {
        return name;
    }

    // 水泡图片地址
    public String getPicPath() {
        return picPath;
    }

    // 水泡数据包地址
    public String getUrl() {
        return url;
    }

    public boolean isEffectActive() {
        return specialEffect == 1 && isInTimeRange();
    }

    private boolean isInTimeRange() {
        // Start and end both 0 means no time restriction.
        if(getStartTime() == 0 && getEndTime() == 0){
            return true;
        }

        // Compares against Unix seconds with exclusive bounds; with start 1000 and end 2000, a
        // time of 1500 is inside, while 1000 and 2000 are not.
        long current = System.currentTimeMillis() / 1000;
        return current > getStartTime() && current < getEndTime();
    }

    public boolean isForceShare() {
        return forceShare == 1;
    }

    public void clearForceShare() {
        forceShare = 0;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void clearSpecialEffect() {
        specialEffect = 0;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getSecondaryPic() {
        return secondaryPic;
    }

    public boolean isGif() {
        return "1".equals(gifFlag);
    }

    /**
     * Clears force share, special effect and progress together; BubbleCategory.resetAll applies it
     * before favorites are saved.
     */
    public void reset(){
        clearForceShare();
        clearSpecialEffect();
        sortIndex = -1;
    }
}
