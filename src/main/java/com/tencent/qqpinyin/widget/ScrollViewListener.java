package com.tencent.qqpinyin.widget;

import android.view.View;

/**
 * Told when an {@link ObservableScrollView} scrolls.
 */
public interface ScrollViewListener {
    void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
