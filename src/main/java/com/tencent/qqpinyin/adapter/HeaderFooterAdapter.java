/*
 * Wraps another RecyclerView adapter and places fixed header views before its rows and footer
 * views after them. Adapter positions run headers first, then the inner rows shifted by the header
 * count, then footers. getItemViewType, onBindViewHolder and the span handling all split positions
 * by this same layout. Each header or footer gets its own view type, and onCreateViewHolder maps
 * that type back to the stored view instead of inflating one. addHeaderView and addFooterView send
 * no change notification.
 */
package com.tencent.qqpinyin.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 包装原adapter
 */
public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    /**
     * Supplies the middle rows; every position it receives is shifted down by the header count.
     */
    private RecyclerView.Adapter innerAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types double as keys into the header and footer maps, so a type found there means a
        // fixed view, which is wrapped as it is.
        if (headerViews.get(viewType) != null) {
            return BaseRecyclerAdapter.CommonViewHolder.createHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return BaseRecyclerAdapter.CommonViewHolder.createHolder(footerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // A header's position equals its index, and keys follow insertion order, so with two
            // headers positions 0 and 1 give types 100000 and 100001.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Example: with 2 headers, 5 inner rows and 1 footer, position 7 gives footer index 7
            // - 2 - 5 = 0, which is type 200000.
            return footerViews.keyAt(position - getHeaderCount() - getInnerItemCount());
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    private int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // header和footer不交给内部的adapter绑定
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        innerAdapter.onBindViewHolder((RecyclerView.ViewHolder) holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerViewUtils.bindGridSpan(innerAdapter, recyclerView, new RecyclerViewUtils.SpanSizeResolver() {
            @Override
            public int getSpanSize(GridLayoutManager manager, GridLayoutManager.SpanSizeLookup originalLookup, int position) {
                int itemViewType = getItemViewType(position);
                if (headerViews.get(itemViewType) != null) {
                    // Headers and footers fill the whole grid row. Inner rows keep the span from
                    // any lookup set before this one, or one column when there is none.
                    return manager.getSpanCount();
                } else if (footerViews.get(itemViewType) != null) {
                    return manager.getSpanCount();
                } else if (originalLookup != null) {
                    return originalLookup.getSpanSize(position);
                } else {
                    return 1;
                }
            }
        });
    }


    /**
     * header和footer在瀑布流布局中占满整行
     *
     * @param holder ViewHolder
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        int position = holder.getPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // A staggered grid does not use the span lookup, so full width is set on the holder's
            // layout params instead.
            RecyclerViewUtils.setFullSpan(holder);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getInnerItemCount();
    }

    public void addHeaderView(View header) {
        // Keys grow from 100000 by the current count, so each new header gets the next type and
        // sorts after earlier headers in keyAt order. Footers start from 200000 the same way.
        headerViews.put(headerViews.size() + 100000, header);
    }

    public void addFooterView(View footer) {
        footerViews.put(footerViews.size() + 200000, footer);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }
}
