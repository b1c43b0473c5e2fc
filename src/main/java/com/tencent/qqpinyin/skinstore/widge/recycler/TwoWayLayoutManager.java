/*
 * Lays out every adapter item in one pass through a subclass's layoutAllItems, at unscrolled
 * positions, then scrolls by shifting all attached children along the orientation. The scroll
 * position lives in scrollOffset and the content length in contentExtent. onLayoutChildren sets
 * both, and scrollBy clamps every later scroll against them. Scrolling only moves children; it
 * never adds or recycles them.
 */
package com.tencent.qqpinyin.skinstore.widge.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the layout managers that lay out every item once and then scroll the whole content
 * along their orientation. Suited to short lists such as tag pages.
 */
public abstract class TwoWayLayoutManager extends RecyclerView.LayoutManager {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private final Orientation orientation;
    /**
     * Distance in pixels the content is scrolled from its start, kept between 0 and maxOffset.
     */
    private int scrollOffset;
    private int contentExtent;

    protected TwoWayLayoutManager(Orientation orientation) {
        this.orientation = orientation;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Adds, measures and places every item as if the content were not scrolled, and returns the
     * content's extent along the orientation.
     */
    protected abstract int layoutAllItems(RecyclerView.Recycler recycler, RecyclerView.State state);

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every child is scrapped first, so layoutAllItems starts from an empty layout and the
        // saved offset is applied again afterwards.
        detachAndScrapAttachedViews(recycler);
        if (state.getItemCount() == 0) {
            contentExtent = 0;
            scrollOffset = 0;
            return;
        }
        contentExtent = layoutAllItems(recycler, state);
        // The content may have shrunk since the last layout, so the kept offset is clamped: an
        // offset of 500 with a new extent of 700 in a 400 pixel view becomes 300.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        offsetChildren(-scrollOffset);
    }

    private int visibleExtent() {
        return orientation == Orientation.VERTICAL
                ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int maxOffset() {
        return Math.max(0, contentExtent - visibleExtent());
    }

    private void offsetChildren(int delta) {
        if (orientation == Orientation.VERTICAL) {
            offsetChildrenVertical(delta);
        } else {
            offsetChildrenHorizontal(delta);
        }
    }

    /**
     * Clamps the requested scroll and returns the part actually used, which tells RecyclerView it
     * reached an edge. With extent 1000 and a visible 400, the maximum is 600; at offset 500 a
     * delta of 200 targets 600, consumes 100 and moves the children by -100.
     */
    private int scrollBy(int delta) {
        int target = Math.max(0, Math.min(scrollOffset + delta, maxOffset()));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        offsetChildren(-consumed);
        return consumed;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == Orientation.VERTICAL;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == Orientation.HORIZONTAL;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx);
    }

    @Override
    public void scrollToPosition(int position) {
        // Looks the position up among the attached children by index and scrolls so that child's
        // leading edge meets the padding edge, as far as clamping allows. Out-of-range positions
        // are ignored.
        if (position >= 0 && position < getChildCount()) {
            android.view.View child = getChildAt(position);
            int start = orientation == Orientation.VERTICAL
                    ? getDecoratedTop(child) - getPaddingTop() : getDecoratedLeft(child) - getPaddingLeft();
            scrollBy(start);
        }
    }
}
