/*
 * Gives each grid cell left and right offsets from its span index and the span count, so the gap
 * between each pair of neighbouring columns adds up to the full spacing. A GridLayoutManager
 * supplies the span index through its SpanSizeLookup, and a StaggeredGridLayoutManager through the
 * child's layout params. Any other layout manager is handled as a single column. The spacing
 * values are fixed when build() runs.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Even gaps between the cells of a grid list: horizontal between columns, vertical between rows,
 * and with includeEdge also around the outside. Built with builder().
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final boolean includeEdge;

    /**
     * Values are copied, so changing the Builder after build() does not affect a decoration that
     * already exists.
     */
    private GridSpacingDecoration(Builder builder) {
        this.horizontalSpacing = builder.horizontalSpacing;
        this.verticalSpacing = builder.verticalSpacing;
        this.includeEdge = builder.includeEdge;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int horizontalSpacing;
        private int verticalSpacing;
        private boolean includeEdge;

        public Builder setHorizontalSpacing(int spacing) {
            horizontalSpacing = spacing;
            return this;
        }

        public Builder setVerticalSpacing(int spacing) {
            verticalSpacing = spacing;
            return this;
        }

        /**
         * The same gap between columns and between rows.
         */
        public Builder setSpacing(int spacing) {
            horizontalSpacing = spacing;
            verticalSpacing = spacing;
            return this;
        }

        public Builder setIncludeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(this);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // With any other layout manager this stays at one span in column 0, so the horizontal
        // spacing falls wholly on the left (with includeEdge) or wholly on the right (without it).
        int spanCount = 1;
        int column = position;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            spanCount = grid.getSpanCount();
            // The span index is the cell's starting column, which accounts for items that span
            // more than one column.
            column = grid.getSpanSizeLookup().getSpanIndex(position, spanCount);
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else {
            column = 0;
        }
        // Each cell takes a share of the gaps so that all cells keep the same width.
        if (includeEdge) {
            // With spacing 10 and 3 columns, column 0 gets left 10 and right 3, column 1 gets 7
            // and 6, and column 2 gets 4 and 10 (integer division). Each pair of neighbouring
            // sides adds up to 10.
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount;
            outRect.right = (column + 1) * horizontalSpacing / spanCount;
            // Only positions below spanCount get the top edge gap. Every cell gets a bottom gap,
            // which makes both the gap between rows and the gap under the last row.
            outRect.top = position < spanCount ? verticalSpacing : 0;
            outRect.bottom = verticalSpacing;
        } else {
            // With the same spacing of 10 and 3 columns, columns 0, 1 and 2 get left and right
            // offsets of 0 and 7, 3 and 4, and 6 and 0. The neighbouring sides again add up to 10,
            // and the outer edges get nothing.
            outRect.left = column * horizontalSpacing / spanCount;
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
            // A gap is placed above each row after the first, and no gap is placed below the last
            // row.
            outRect.top = position >= spanCount ? verticalSpacing : 0;
            outRect.bottom = 0;
        }
    }
}
