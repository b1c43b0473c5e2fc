/*
 * Drives a RecyclerView from its own copy of a list and hands layout choice and binding to an
 * ItemViewDelegateManager. getItemViewType asks the manager for a type for each item.
 * onCreateViewHolder turns that type back into a delegate, inflates the delegate's layout into a
 * CommonViewHolder, runs the onViewHolderCreated hook and wires click listeners. onBindViewHolder
 * passes the item to the manager's convert. Holder creation always looks the view type up in the
 * manager, so delegates belong in it through addItemDelegate before the first layout.
 */
package com.tencent.qqpinyin.skinstore.adapter.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.CommonViewHolder;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.ItemViewDelegate;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.ItemViewDelegateManager;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected List<T> data = new ArrayList<>();
    protected Context context;

    /**
     * Read at click time rather than when the listeners are attached, so it can be set or replaced
     * after holders exist.
     */
    protected OnItemClickListener onItemClickListener;
    protected ItemViewDelegateManager<T> delegateManager;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCommonViewHolder only ever returns CommonViewHolder.
        bindViewHolder((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommonViewHolder(parent, viewType);
    }


    public BaseRecyclerAdapter(Context context, List<T> data) {
        this.context = context;
        // Copies the list, so the caller's list and this adapter do not share edits; null gives an
        // empty list.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        delegateManager = new ItemViewDelegateManager<>();
    }

    @Override
    public int getItemViewType(int position) {
        if (!hasDelegates()) {
            return super.getItemViewType(position);
        }
        // data.get throws for positions outside the list, unlike getItem, which returns null.
        return delegateManager.getItemViewType(data.get(position), position);
    }


    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        if (this.data != null && position >= 0 && position < getItemCount()) {
            return this.data.get(position);
        } else {
            return null;
        }
    }

    public BaseRecyclerAdapter<T> addItemDelegate(ItemViewDelegate<T> itemViewDelegate) {
        delegateManager.addDelegate(itemViewDelegate);
        return this;
    }

    protected boolean hasDelegates() {
        return delegateManager.getItemViewDelegateCount() > 0;
    }

    /**
     * Subclasses return false for a view type to leave its holders without click and long-click
     * listeners.
     */
    protected boolean isEnabledPosition(int viewType) {
        return true;
    }


    /**
     * 用新的列表完全覆盖本地列表
     */
    public void replaceAll(List<T> data) {
        this.data.clear();
        // When CollectionUtils.isNotEmpty rejects the list, the adapter is left empty, but
        // observers are still notified.
        if (CollectionUtils.isNotEmpty(data)) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addAll(List<T> data) {
        if (CollectionUtils.isNotEmpty(data)) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * Hook run once per new holder, before setListeners, for per-holder setup; empty by default.
     */
    public void onViewHolderCreated(CommonViewHolder holder, View itemView) {

    }

    protected void setListeners(ViewGroup parent, final CommonViewHolder viewHolder, int viewType) {
        if (!isEnabledPosition(viewType)) {
            return;
        }

        viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at the moment of the click, not captured when the
                    // holder was created.
                    int position = viewHolder.getPosition();
                    onItemClickListener.onItemClick(v, viewHolder, position);
                }
            }
        });

        viewHolder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    int position = viewHolder.getPosition();
                    return onItemClickListener.onItemLongClick(v, viewHolder, position);
                }

                // Without a listener the long click is not consumed, so the view's normal handling
                // continues.
                return false;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public CommonViewHolder createCommonViewHolder(ViewGroup parent, int viewType) {
        // The viewType came from the manager through getItemViewType and is mapped back to a
        // delegate here.
        final ItemViewDelegate viewDelegate = delegateManager.getItemViewDelegate(viewType);
        int layoutId = viewDelegate.getItemViewLayoutId();
        CommonViewHolder holder = CommonViewHolder.create(BaseRecyclerAdapter.this.context, parent, layoutId);
        onViewHolderCreated(holder, holder.getRootView());
        setListeners(parent, holder, viewType);
        return holder;
    }

    public void convert(CommonViewHolder holder, T t) {
        // The position given to the delegate is read from the holder, not the position passed to
        // bindViewHolder.
        delegateManager.convert(holder, t, holder.getPosition());
    }

    public void bindViewHolder(CommonViewHolder holder, int position) {
        // getItem gives null for an out-of-range position, and that null reaches the delegate's
        // convert.
        convert(holder, getItem(position));
    }
}
