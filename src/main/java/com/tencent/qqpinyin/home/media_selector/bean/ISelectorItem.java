/*
 * Adds to the media item contract a selected flag and a timestamp that selector items keep and
 * parcel.
 */
package com.tencent.qqpinyin.home.media_selector.bean;

import com.tencent.qqpinyin.home.bean.IMediaItem;

public interface ISelectorItem extends IMediaItem {

    boolean isSelected();

    void setSelected(boolean selected);

    void setTimestamp(long timestamp);

    long getTimestamp();
}
