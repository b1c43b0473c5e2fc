/*
 * Adds a load-more step to SwipeRefreshLayout's pull-down refresh, with both actions going to one
 * RefreshDelegate. A pull-down calls onRefresh. The end of each touch gesture checks whether the
 * last visible content child can no longer scroll down, and if so calls onLoadMore. The
 * loadingMore flag blocks further load-more calls until endLoadingMore or init clears it, and no
 * load-more starts while a refresh is showing.
 */
package com.tencent.qqpinyin.skinstore.widge.refreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pull-to-refresh container that also asks for more data: when a drag ends with the list at its
 * bottom, the delegate's onLoadMore runs until endLoadingMore is called.
 */
public class BGARefreshLayout extends SwipeRefreshLayout {

    public interface RefreshDelegate {
        void onRefresh(BGARefreshLayout refreshLayout);

        /** Returns false when there is nothing more to load. */
        boolean onLoadMore(BGARefreshLayout refreshLayout);
    }

    private RefreshDelegate delegate;
    private boolean loadMoreEnable;
    private boolean loadingMore;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a delegate the spinner is stopped at once, so a pull never leaves it spinning.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (delegate != null) {
                    delegate.onRefresh(BGARefreshLayout.this);
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    /**
     * Puts the layout back in its idle state: no refresh and no load-more running.
     */
    public void init() {
        loadingMore = false;
        setRefreshing(false);
    }

    public void setDelegate(RefreshDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(RefreshViewHolder holder) {
        loadMoreEnable = holder.isLoadingMoreEnabled();
    }

    public void setPullDownRefreshEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void endRefreshing() {
        setRefreshing(false);
    }

    public void endLoadingMore() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && shouldLoadMore()) {
            // A true result marks loading as running until endLoadingMore is called. A false
            // result leaves the flag clear, so the next gesture that ends at the bottom asks
            // again.
            loadingMore = delegate.onLoadMore(this);
        }
        return handled;
    }

    private boolean shouldLoadMore() {
        if (!loadMoreEnable || loadingMore || isRefreshing() || delegate == null || getChildCount() == 0) {
            return false;
        }
        View target = null;
        // Walks all children and keeps the last visible one whose class is not exactly ImageView;
        // subclasses of ImageView still count.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && child.getClass() != android.widget.ImageView.class) {
                target = child;
            }
        }
        // canScrollVertically(1) is false when the content is at its bottom or too short to scroll
        // at all.
        return target != null && !target.canScrollVertically(1);
    }
}
