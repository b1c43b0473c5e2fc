/*
 * Shared fields for activity and search events: the link to open, the share texts and the flags
 * that subclasses fill in.
 */
package com.tencent.qqpinyin.event;

import java.io.Serializable;

public class EventBean implements Serializable {

    private static final long serialVersionUID = 2761659030077458852L;

    public String actUrl = ""; // 活动链接
    // 分享链接
    public String actShareUrl = "";

    public String actSharePic = "";

    public String actShareTitle = "";

    public String actShareSummary = "";

    /**
     * Defaults to true; EventSearchWallpaper turns it off.
     */
    public boolean hasVersionCtrl = true;

    public boolean isSearch = false;

    public boolean isKeyEaster; // 是否是键盘彩蛋
    public String keyEasterTitle; // 键盘彩蛋跳转的title
    public String keyword; // 搜索的关键词
}
