/*
 * Gives each cell of a grid RecyclerView equal gaps by working out its column from its adapter
 * layout position. It splits the spacing between a cell's left and right sides so that
 * neighbouring cells together always leave one full spacing. includeEdge also pads the outer
 * edges.
 */
package com.tencent.qqpinyin.home.media_selector.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;

    private int spacing;

    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        super();
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // Assumes every item takes one span; larger spans would put cells in the wrong column.
        int column = position % spanCount;

        if (includeEdge) {
            // Example, spanCount 3 and spacing 30: columns get left/right 30/10, 20/20, 10/30, so
            // every inner gap is 10+20 or 20+10 = 30 and the outer edges are 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Same example without edges: 0/20, 10/10, 20/0, so inner gaps are still 30 and the
            // outer sides stay flush.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get top spacing, so the grid has no gap above its first
            // row.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
