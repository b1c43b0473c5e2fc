package com.tencent.qqpinyin.skinstore.bean;

import android.text.TextUtils;

/**
 * One entry of the DIY skin tag list. showType says what the entry is: 1 a group header, 2 a
 * preset tag, 3 a tag the user added, 4 the "add" entry, 5 a blank placeholder; -1 and 0 mark the
 * top and the end of a group. Tags of a group carry the group's tagId and its name as parentName.
 */
public class DiyTag {
    public int tagId;
    public String name;
    public int showType;
    public String icon;
    public String color;
    public String parentName;
    public int iconResId;
    public boolean selected;

    public DiyTag() {
    }

    public DiyTag(int showType) {
        this.showType = showType;
    }

    public DiyTag(int tagId, String name, int showType) {
        this.tagId = tagId;
        this.name = name;
        this.showType = showType;
    }

    public DiyTag(int tagId, String name, int showType, String icon, String color) {
        this(tagId, name, showType);
        this.icon = icon;
        this.color = color;
    }

    /**
     * Two entries are the same tag when group, kind, name and group name match; selection and
     * looks don't count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DiyTag)) {
            return false;
        }
        DiyTag other = (DiyTag) o;
        return tagId == other.tagId && showType == other.showType
                && TextUtils.equals(name, other.name) && TextUtils.equals(parentName, other.parentName);
    }

    @Override
    public int hashCode() {
        int result = tagId;
        result = 31 * result + showType;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (parentName != null ? parentName.hashCode() : 0);
        return result;
    }
}
