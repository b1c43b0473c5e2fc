/*
 * Lays out all items in one pass. Each item is measured with its margins and placed at the running
 * x; when it would pass the right padding it goes to a new line below the tallest item so far. The
 * returned value is the height of all lines.
 */
package com.tencent.qqpinyin.skinstore.widge.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places items left to right at their own size and starts a new line when the next item does
 * not fit; the lines scroll vertically.
 */
public class FlowLayoutManager extends TwoWayLayoutManager {

    public FlowLayoutManager() {
        super(Orientation.VERTICAL);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    protected int layoutAllItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int right = getWidth() - getPaddingRight();
        int x = getPaddingLeft();
        int lineTop = 0;
        int lineHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            // Example: with right 300 and x 250, an item 80 wide wraps. An item wider than the row
            // still goes on an empty line, so no empty lines are created.
            if (x + w > right && x > getPaddingLeft()) {
                x = getPaddingLeft();
                lineTop += lineHeight;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = getPaddingTop() + lineTop + lp.topMargin;
            layoutDecorated(view, left, top, left + getDecoratedMeasuredWidth(view), top + getDecoratedMeasuredHeight(view));
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // The height excludes padding, and it is 0 when there are no items.
        return lineTop + lineHeight;
    }
}
