package com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout;

/**
 * A footer that starts loading the next page when it is pulled up far enough.
 */
public interface LoadMoreTrigger {
    void onLoadMore();
}
