/*
 * Gson model of the "data" payload holding the catalog version, the category list and a red-point
 * flag. hasRedPoint is true only for the exact string "1", so a missing or different flag means
 * false.
 */
package com.tencent.qqpinyin.chat_bubble.module;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 主容器
 */
public class BubbleContainer {
    @SerializedName("ver")
    private long version;
    @SerializedName("bubble_list")
    private ArrayList<BubbleCategory> bubbles;
    @SerializedName("red_point_flag")
    private String redPointFlag;

    public long getVersion() {
        return version;
    }

    public ArrayList<BubbleCategory> getBubbles() {
        return bubbles;
    }

    public boolean hasRedPoint() {
        return "1".equals(redPointFlag);
    }
}
