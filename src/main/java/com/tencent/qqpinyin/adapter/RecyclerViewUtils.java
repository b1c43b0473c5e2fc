/*
 * Helpers that let a wrapping adapter control how many columns each item spans. bindGridSpan first
 * passes the attach on to the wrapped adapter, so any span lookup that adapter installs is already
 * in place. It then replaces the grid's lookup with one that calls the resolver and hands it that
 * earlier lookup to delegate to. setFullSpan covers staggered grids, where the span is set per
 * item through layout params.
 */
package com.tencent.qqpinyin.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class RecyclerViewUtils {
    public interface SpanSizeResolver {
        int getSpanSize(GridLayoutManager manager, GridLayoutManager.SpanSizeLookup originalLookup, int position);
    }

    public static void bindGridSpan(final RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeResolver lookup) {
        adapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return lookup.getSpanSize(gridManager, originalLookup, position);
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Layout params from other managers are left alone, so this does nothing outside a
        // staggered grid.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }
}
