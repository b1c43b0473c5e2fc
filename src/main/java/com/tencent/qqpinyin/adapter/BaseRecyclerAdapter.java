/*
 * Supplies a RecyclerView adapter base that keeps its rows in an internal list and leaves
 * subclasses only the layout choice and the binding step. RecyclerView calls onCreateViewHolder,
 * which inflates getLayoutId(viewType) into a CommonViewHolder. It then calls onBindViewHolder,
 * which looks up the row at that position and hands the holder, row and position to convert.
 * CommonViewHolder caches child views by id, so convert can set text, images, visibility, tags and
 * listeners without repeated lookups. Each of its setters does nothing when the id is not found.
 */
package com.tencent.qqpinyin.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带CommonViewHolder的BaseAdapter
 */

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    /**
     * Item view of the most recently created holder; each createHolder call overwrites it, so it
     * does not follow the holder being bound.
     */
    protected View currentView;
    /**
     * setData copies into this list rather than keeping the caller's list, but getData returns
     * this same list, so edits made through it send no notification.
     */
    protected List<T> dataList = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns what createHolder gives, and that
        // is typed as CommonViewHolder.
        bindHolder((CommonViewHolder) holder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseRecyclerAdapter() {
        // init runs from the base constructor, before a subclass's field initializers and
        // constructor body, so an override must not rely on subclass fields being set.
        init();
    }

    protected void init() {
    }

    /**
     * 创建View holder
     * 子类可以复写次方法决定是否使用更加特殊的holder
     *
     * @param parent   ViewGroup
     * @param viewType view type
     * @return ViewHolder
     */
    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        CommonViewHolder commonViewHolder = CommonViewHolder.createHolder(parent, getLayoutId(viewType));
        currentView = commonViewHolder.getItemView();
        return commonViewHolder;
    }

    /**
     * 对view进行绑定
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    public void bindHolder(CommonViewHolder holder, int position) {
        convert(holder, dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(dataList);
    }

    public List<T> getData() {
        return dataList;
    }

    public T getItem(int position) {
        // Negative positions, or positions at or past the count, yield null instead of throwing.
        return (position < 0 || position >= getItemCount()) ? null : dataList.get(position);
    }

    public void setItem(int position, T data) {
        // Unlike getItem there is no range check here, so a bad position throws from the list.
        dataList.set(position, data);
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        // The list is cleared first, so an argument that fails isNotEmpty leaves the adapter empty
        // rather than keeping the old rows.
        dataList.clear();
        if (CollectionUtils.isNotEmpty(data)) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        dataList.remove(position);
        notifyDataSetChanged();
    }


    public abstract int getLayoutId(int viewType);

    public abstract void convert(CommonViewHolder holder, T data, int position);

    public static class CommonViewHolder extends RecyclerView.ViewHolder {

        /**
         * Child views keyed by view id and filled lazily by findView; the cache lives with the
         * holder, which RecyclerView reuses across rows.
         */
        private SparseArray<View> viewCache;
        protected View itemView;

        private CommonViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            viewCache = new SparseArray<>();
        }

        public static CommonViewHolder createHolder(ViewGroup parent, int layoutId) {
            // Inflates against parent to get its layout params, but with attach set to false
            // because RecyclerView attaches the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new CommonViewHolder(itemView);
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Wraps an existing view without inflating; HeaderFooterAdapter uses this for its fixed
         * header and footer views.
         */
        public static CommonViewHolder createHolder(View view) {
            return new CommonViewHolder(view);
        }

        /**
         * 根据viewId查询View
         *
         * @param viewId viewId
         * @param <T>    View以及View的子类
         * @return View或View的子类
         */
        public <T extends View> T findView(int viewId) {
            View v = viewCache.get(viewId);
            if (v == null) {
                // Only views that are found get cached, so a missing id is searched again on every
                // call. The generic cast is unchecked, so asking for the wrong view type fails
                // with ClassCastException at the caller's assignment.
                v = itemView.findViewById(viewId);
                if (v != null) {
                    viewCache.put(viewId, v);
                }
            }
            return (T) v;
        }

        public void setText(int viewId, String text) {
            TextView tv = findView(viewId);
            if (tv == null) {
                return;
            }
            tv.setText(text);
        }

        public void setImageRes(int viewId, int resourceId) {
            ImageView iv = findView(viewId);
            if (iv == null) {
                return;
            }
            iv.setImageResource(resourceId);
        }

        public void setVisible(int viewId, boolean visible) {
            View view = findView(viewId);
            if (view == null) {
                return;
            }
            // GONE removes the view from layout, whereas setInvisible below keeps its space by
            // using INVISIBLE.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setInvisible(int viewId, boolean visible) {
            View view = findView(viewId);
            if (view == null) {
                return;
            }
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setTag(int viewId, Object tag) {
            View view = findView(viewId);
            if (view == null) {
                return;
            }
            view.setTag(tag);
        }

        public void setTagWithKey(int viewId, int key, Object tag) {
            View view = findView(viewId);
            if (view == null) {
                return;
            }
            view.setTag(key, tag);
        }

        public void setOnClickListener(int viewId, View.OnClickListener listener) {
            View view = findView(viewId);
            if (view == null) {
                return;
            }
            view.setOnClickListener(listener);
        }

        public void setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
            View view = findView(viewId);
            if (view == null) {
                return;
            }
            view.setOnLongClickListener(listener);
        }
    }
}
