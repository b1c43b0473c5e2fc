package com.tencent.qqpinyin.widget.swipemenuview;

/**
 * Adds the items of the swipe menu for one row view type.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
