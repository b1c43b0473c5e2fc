package com.tencent.qqpinyin.skinstore.widge.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of equal columns in which each item covers LayoutParams.span columns and goes, in
 * adapter order, to the place where it ends highest, so items of different heights stack like
 * bricks. An item spanning every column starts below all others. Items are laid out in vertical
 * columns whatever the orientation.
 */
public class SpannableStaggeredLayoutManager extends TwoWayLayoutManager {

    public static class LayoutParams extends RecyclerView.LayoutParams {
        /** Number of columns the item covers. */
        public int span = 1;
        /** Number of rows the item stands for; its height is the item's own height. */
        public int column = 1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private final int numColumns;

    /**
     * @param numColumns the number of columns
     * @param numRows    kept for callers; rows follow the items' heights
     */
    public SpannableStaggeredLayoutManager(Orientation orientation, int numColumns, int numRows) {
        super(orientation);
        this.numColumns = Math.max(1, numColumns);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    protected int layoutAllItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int columnWidth = width / numColumns;
        int[] bottoms = new int[numColumns];
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int span = Math.max(1, Math.min(lp.span, numColumns));
            int firstColumn = 0;
            int top = Integer.MAX_VALUE;
            for (int c = 0; c + span <= numColumns; c++) {
                int columnsTop = 0;
                for (int k = c; k < c + span; k++) {
                    columnsTop = Math.max(columnsTop, bottoms[k]);
                }
                if (columnsTop < top) {
                    top = columnsTop;
                    firstColumn = c;
                }
            }
            int itemWidth = span == numColumns ? width : span * columnWidth;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(itemWidth - lp.leftMargin - lp.rightMargin, View.MeasureSpec.EXACTLY);
            int heightSpec = lp.height >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            int left = getPaddingLeft() + firstColumn * columnWidth + lp.leftMargin;
            int itemTop = getPaddingTop() + top + lp.topMargin;
            layoutDecorated(view, left, itemTop, left + view.getMeasuredWidth(), itemTop + view.getMeasuredHeight());
            int bottom = top + lp.topMargin + view.getMeasuredHeight() + lp.bottomMargin;
            for (int k = firstColumn; k < firstColumn + span; k++) {
                bottoms[k] = bottom;
            }
        }
        int extent = 0;
        for (int bottom : bottoms) {
            extent = Math.max(extent, bottom);
        }
        return extent;
    }
}
