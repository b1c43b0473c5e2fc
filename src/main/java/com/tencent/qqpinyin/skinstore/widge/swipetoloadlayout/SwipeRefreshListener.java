package com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Told when the user pulls a SwipeToLoadLayout down to refresh.
 */
public interface SwipeRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    @Override
    void onRefresh();
}
