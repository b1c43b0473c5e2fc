/*
 * Helpers that make some RecyclerView items span a full row. applySpanSize swaps a
 * GridLayoutManager's span lookup for one that asks a callback. setFullSpan marks a holder
 * full-width under a StaggeredGridLayoutManager.
 */
package com.tencent.qqpinyin.skinstore.adapter.recycler.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class GridSpanUtils {

    public interface SpanSizeCallback {
        /**
         * 计算指定位置的span大小
         *
         * @param layoutManager GridLayoutManager
         * @param defSpanLookup GridLayoutManager 原有的SpanSizeLookup
         * @param position position
         * @return span大小
         */
        int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup defSpanLookup, int position);
    }

    /**
     * 为RecyclerView的GridLayoutManager设置SpanSizeLookup
     *
     * @param adapter RecyclerView.Adapter
     * @param recyclerView 使用GridLayoutManager的RecyclerView
     * @param callback SpanSizeCallback
     */
    public static void applySpanSize(RecyclerView.Adapter adapter, RecyclerView recyclerView, SpanSizeCallback callback) {

        // The adapter runs its own attach step first, so any lookup it installs is the one
        // captured below as the default.
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Any other layout manager leaves the RecyclerView unchanged, apart from the adapter
        // attach call above.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Captured once, so the callback can fall back to the earlier per-position sizes for
            // ordinary items.
            final GridLayoutManager.SpanSizeLookup defSpanLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.getSpanSize(gridLayoutManager, defSpanLookup, position);
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public static void setFullSpan(RecyclerView.ViewHolder holder) {

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Only staggered-grid params have a full-span flag; with any other layout manager this
        // does nothing.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams)lp).setFullSpan(true);
        }
    }
}
