package com.tencent.qqpinyin.skinstore.widge.scrollableLayout;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Tells ScrollableLayout whether the scrolling view of its current page is at its top, and
 * passes a fling on to that view once the header is fully scrolled away.
 */
public class ScrollHelper {

    /** A page whose scrolling view ScrollableLayout scrolls together with its header. */
    public interface ScrollableChild {
        View getScrollableView();
    }

    private ScrollableChild scrollableChild;

    public void setScrollableChild(ScrollableChild child) {
        this.scrollableChild = child;
    }

    private View getScrollableView() {
        return scrollableChild == null ? null : scrollableChild.getScrollableView();
    }

    /** True when there is no scrolling view or it cannot scroll further up. */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    /** Continues a fling of the layout in the page's scrolling view. */
    public void smoothScrollBy(int velocityY, int distance, int duration) {
        View view = getScrollableView();
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (Build.VERSION.SDK_INT >= 21) {
                list.fling(velocityY);
            } else {
                list.smoothScrollBy(distance, duration);
            }
        } else if (view instanceof ScrollView) {
            ((ScrollView) view).fling(velocityY);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).fling(0, velocityY);
        }
    }
}
