/*
 * Wraps a BaseRecyclerAdapter and shows header views before its items and footer views after them,
 * laid out as headers, then wrapped items, then footers. Every position is first classified as
 * header, footer or normal. Normal positions are shifted down by the header count before they are
 * passed to the wrapped adapter. Header and footer view types are their keys in two
 * SparseArrayCompat maps, so onCreateViewHolder can tell them apart from wrapped types. The
 * item-list methods change the wrapped data and then notify this adapter, since this is the
 * adapter attached to the RecyclerView.
 */
package com.tencent.qqpinyin.skinstore.adapter.recycler.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.skinstore.adapter.recycler.BaseRecyclerAdapter;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.CommonViewHolder;
import com.tencent.qqpinyin.skinstore.adapter.recycler.utils.GridSpanUtils;

import java.util.List;

public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header keys run 100000, 100001 and onward, and footer keys start at 200000. Wrapped view
     * types must stay outside these values, or onCreateViewHolder would return a header or footer
     * view for them.
     */
    private static final int ITEM_TYPE_BASE_HEADER =   100000;
    private static final int ITEM_TYPE_BASE_FOOTER =   200000;

    private SparseArrayCompat<View> headers = new SparseArrayCompat<View>();
    private SparseArrayCompat<View> footers = new SparseArrayCompat<View>();
    private BaseRecyclerAdapter<T> wrappedAdapter;

    public HeaderFooterAdapter(BaseRecyclerAdapter<T> adapter) {
        this.wrappedAdapter = adapter;
    }

    public BaseRecyclerAdapter<T> getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headers.get(viewType) != null) {
            // Header and footer views are wrapped exactly as given; nothing is inflated for them.
            return CommonViewHolder.create(parent.getContext(),headers.get(viewType));
        } else if (footers.get(viewType) != null) {
            return CommonViewHolder.create(parent.getContext(),footers.get(viewType));
        }
        return wrappedAdapter.createViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headers.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Example with 2 headers, 5 items and 1 footer: position 7 gives index 7 - 2 - 5 = 0,
            // which is type 200000. Positions 2 to 6 map to wrapped positions 0 to 4.
            return footers.keyAt((position - getHeaderCount()) - getWrappedItemCount());
        }
        return wrappedAdapter.getItemViewType(position - getHeaderCount());
    }

    private int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            // Header and footer views are not bound here; they show whatever the caller put in the
            // view.
            return;
        } else if (isFooterPosition(position)) {
            return;
        }
        wrappedAdapter.bindViewHolder((CommonViewHolder)holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getWrappedItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Headers and footers take the whole row in a grid. Normal items keep the lookup the
        // wrapped adapter set, or one span if there was none.
        GridSpanUtils.applySpanSize(wrappedAdapter, recyclerView, new GridSpanUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup defSpanLookup, int position) {
                int itemType = getItemViewType(position);
                if (headers.get(itemType) != null) {
                    return layoutManager.getSpanCount();
                } else if (footers.get(itemType) != null){
                    return layoutManager.getSpanCount();
                }
                // 普通item
                if (defSpanLookup != null) {
                    return defSpanLookup.getSpanSize(position);
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow((CommonViewHolder)holder);
        int position = holder.getPosition();
        // Needed for staggered grids, which do not use a span lookup.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            GridSpanUtils.setFullSpan(holder);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        // Every position from headers plus items upward counts as a footer, so a position past
        // getItemCount also lands here.
        return position >= getHeaderCount() + getWrappedItemCount();
    }

    public boolean isNormalPosition(int position) {
        return !isHeaderPosition(position) && !isFooterPosition(position);
    }

    public T getItem(int position) {
        if (isHeaderPosition(position)) {
            // Header and footer positions have no data item, so callers get null.
            return null;
        } else if (isFooterPosition(position)) {
            return null;
        }
        return wrappedAdapter.getItem(position - getHeaderCount());
    }

    public List<T> getItems() {
        return wrappedAdapter.getData();
    }

    public void setItems(List<T> items) {
        if (wrappedAdapter != null) {
            wrappedAdapter.replaceAll(items);
            // A full refresh is used because every wrapped position is offset by the header count
            // in this adapter.
            this.notifyDataSetChanged();
        }
    }

    public void addItems(List<T> items) {
        if (wrappedAdapter != null) {
            wrappedAdapter.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (wrappedAdapter != null) {
            wrappedAdapter.clear();
            this.notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        // No change is notified here, so the RecyclerView picks up the new view only on its next
        // refresh.
        headers.put(headers.size()+ITEM_TYPE_BASE_HEADER,view);
    }

    public void clearHeaders(View view) {
        headers.clear();
    }

    public void addFooterView(View view) {
        footers.put(footers.size()+ITEM_TYPE_BASE_FOOTER,view);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }
}
