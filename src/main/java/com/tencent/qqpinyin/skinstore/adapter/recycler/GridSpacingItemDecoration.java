/*
 * Spreads fixed horizontal and vertical gaps around the cells of a GridLayoutManager grid. For
 * each child it reads the span count, the child's span size, span index and row. It then splits
 * horizontalSpacing between left and right in proportion to the column, so every cell gives up the
 * same total width. With includeEdge the outer border gets a full gap too; without it gaps appear
 * only between cells. Instances come only from the Builder.
 */
package com.tencent.qqpinyin.skinstore.adapter.recycler;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 计算GridLayout每个Item的偏移量
 */

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private boolean includeEdge;
    private int horizontalSpacing;
    private int verticalSpacing;

    private GridLayoutManager gridLayoutManager;

    private GridSpacingItemDecoration(Builder builder) {
        this.includeEdge = builder.includeEdge;
        // A nonzero spacing overrides both directions; otherwise each direction uses its own
        // builder value, which defaults to 0.
        if (builder.spacing != 0) {
            this.horizontalSpacing = this.verticalSpacing = builder.spacing;
        } else {
            this.horizontalSpacing = builder.horizontalSpacing;
            this.verticalSpacing = builder.verticalSpacing;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Cached on the first call; the cast requires the RecyclerView to use a GridLayoutManager.
        if (gridLayoutManager == null) {
            gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        }
        //一行的item总数量
        int lineItemCount = gridLayoutManager.getSpanCount();

        int position = parent.getChildAdapterPosition(view);

        int spanSize = gridLayoutManager.getSpanSizeLookup().getSpanSize(position);
        int spanIndex = gridLayoutManager.getSpanSizeLookup().getSpanIndex(position, lineItemCount);
        int itemCount = parent.getAdapter().getItemCount();

        // For single-span items the row is last when the first position of the next row (position
        // plus the spans left in this row) is past the last item. With 3 columns and 7 items,
        // position 6 (6+3=9>6) is last and position 3 (3+3=6) is not.
        boolean lastRaw = (spanSize == 1) ? position + (lineItemCount - spanIndex) > itemCount - 1
                : position - spanIndex / spanSize > (itemCount - 1) ? true : false;
        boolean firstRaw = (gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(position, lineItemCount) == 0);
        if (includeEdge) {
            // With 3 columns and 30px spacing the left/right pairs are 30/10, 20/20 and 10/30, so
            // the edges get 30 and each gap between cells is 10+20=30.
            outRect.left = horizontalSpacing - spanIndex * horizontalSpacing / lineItemCount;
            outRect.right = (spanIndex + spanSize) * horizontalSpacing / lineItemCount;
            outRect.top = verticalSpacing;
            outRect.bottom = lastRaw ? verticalSpacing : 0;
        } else {
            // With 3 columns and 30px spacing the pairs are 0/20, 10/10 and 20/0, which leaves no
            // outer edge, inner gaps of 20+10=30, and 20 taken from each cell.
            outRect.left = spanIndex * horizontalSpacing / lineItemCount;
            outRect.right = horizontalSpacing - (spanIndex + spanSize) * horizontalSpacing / lineItemCount;
            // Every row but the first gets a top gap, so rows are separated with no gap above the
            // grid.
            outRect.top = firstRaw ? 0 : verticalSpacing;
        }
    }

    public static final class Builder {

        private boolean includeEdge;
        private int horizontalSpacing;
        private int verticalSpacing;
        private int spacing = 0;

        private Builder() {
        }

        public Builder includeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public Builder horizontalSpacing(int spacing) {
            this.horizontalSpacing = spacing;
            return this;
        }

        public Builder verticalSpacing(int spacing) {
            this.verticalSpacing = spacing;
            return this;
        }

        public GridSpacingItemDecoration build() {
            return new GridSpacingItemDecoration(this);
        }
    }
}
