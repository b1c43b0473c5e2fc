package com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the store's lists: pulling its content down shows the spinner and
 * calls the SwipeRefreshListener, and setRefreshing(false) hides the spinner once the data is in.
 */
public class SwipeToLoadLayout extends SwipeRefreshLayout {

    public SwipeToLoadLayout(Context context) {
        super(context);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
