package com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of a pull-to-refresh header: it is told when it comes into view, how far it is pulled,
 * when loading starts and ends, and when it goes back to its rest state.
 */
public abstract class SwipeRefreshHeaderLayout extends FrameLayout {

    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void onPrepare();

    /**
     * offsetY is how far the header is pulled down, in pixels.
     */
    public abstract void onMove(int offsetY, boolean hasTargetScrollUp);

    public abstract void startLoading();

    public abstract void onFinish();

    public abstract void showSuccessState();

    public abstract void resetState();
}
