package com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout;

/**
 * The stages a load-more footer shows: pulled into view, moved by y (complete once loading has
 * finished), released, done loading, and reset out of view.
 */
public interface LoadMoreIndicator {
    void onPrepare();

    void onMove(int y, boolean isComplete);

    void onRelease();

    void onComplete();

    void onReset();
}
