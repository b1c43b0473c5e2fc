package com.tencent.qqpinyin.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of a page's request to the home screen: which action (1 opens the add dialog, 2
 * shows a page and a topic, others only show the page), the page index and the topic name.
 */
public class JsReplyParam extends BaseModel {

    @SerializedName("actionType")
    private int actionType;

    @SerializedName("pageIndex")
    private int pageIndex;

    @SerializedName("topic")
    private String topic;

    public int getActionType() {
        return actionType;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getTopic() {
        return topic;
    }
}
