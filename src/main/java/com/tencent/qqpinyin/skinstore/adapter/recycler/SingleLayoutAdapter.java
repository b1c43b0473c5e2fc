/*
 * Serves adapters in which every item uses one layout. It registers a single delegate that claims
 * all items and forwards binding to the subclass's convert.
 */
package com.tencent.qqpinyin.skinstore.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;

import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.CommonViewHolder;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一布局的Adapter
 */
public abstract class SingleLayoutAdapter<T> extends BaseRecyclerAdapter<T> {

    protected LayoutInflater inflater;
    protected int layoutResId;

    public SingleLayoutAdapter(Context context, int layoutResId, List<T> data) {
        super(context, data);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        //将布局交给Delegate管理
        addItemDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutResId;
            }

            @Override
            public void convert(CommonViewHolder holder, T t, int position) {
                SingleLayoutAdapter.this.convert(holder, t, position);
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }
        });
    }

    protected abstract void convert(CommonViewHolder holder, T t, int position);

}
