package com.tencent.qqpinyin.event;

import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;

import java.util.List;

/**
 * Posted on the event bus when the skin store's hot search tags have been loaded.
 */
public class HotTagEvent {
    private final List<SkinCategoryList.HotTag> hotTags;

    public HotTagEvent(List<SkinCategoryList.HotTag> hotTags) {
        this.hotTags = hotTags;
    }

    public List<SkinCategoryList.HotTag> getHotTags() {
        return hotTags;
    }
}
