/*
 * Backs a ListView-style BaseAdapter with its own copy of a list and lets subclasses draw each
 * row. getView looks up the item and picks a layout id: the single layoutResId, or one from
 * mMultiItemSupport when that was given. It then asks the subclass for a helper through
 * getAdapterHelper, has convert fill it, and returns the helper's view. The add, set, remove,
 * move, clear, unionAll and replace methods edit the list in place, and each calls
 * notifyDataSetChanged so the attached view redraws. The nightMode flag is only handed on to
 * getAdapterHelper.
 */
package com.tencent.qqpinyin.skinstore.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qqpinyin.skinstore.adapter.MultiItemSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class CommonAdapter<T, H extends HomeAdapterHelper> extends BaseAdapter {

    protected static final String TAG = "d";

    protected static final int TYPE_DEFAULT = -1;

    /**
     * Passed unchanged to getAdapterHelper for every row. Only the constructors with an
     * isNightMoed argument set it, and they do so after init() has run, so init() always sees
     * false.
     */
    private boolean nightMode = false;


    protected final List<T> data;
    protected final Context context;
    protected MultiItemSupport<T> mMultiItemSupport;
    protected int layoutResId;

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter, and a
     * null list gives an empty one. mMultiItemSupport stays null, so every row uses layoutResId.
     */
    public CommonAdapter(Context context, int layoutResId, List<T> data) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.context = context;
        this.layoutResId = layoutResId;
        init();
    }

    /**
     * layoutResId stays 0 here; getConvertViewResouceId ignores it whenever multiItemSupport is
     * not null.
     */
    public CommonAdapter(Context context, MultiItemSupport<T> multiItemSupport, List<T> data) {
        this.mMultiItemSupport = multiItemSupport;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
        this.context = context;
        init();
    }

    public CommonAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public CommonAdapter(Context context, int layoutResId, boolean isNightMoed) {
        this(context, layoutResId, null);
        this.nightMode = isNightMoed;
    }

    public CommonAdapter(Context context, int layoutResId, List<T> data, boolean isNightMoed) {
        this(context, layoutResId, data);
        this.nightMode = isNightMoed;
    }

    public CommonAdapter(Context context, MultiItemSupport<T> multiItemSupport) {
        this(context, multiItemSupport, null);
    }

    public CommonAdapter(Context context, MultiItemSupport<T> multiItemSupport, List<T> data, boolean isNightMoed) {
        this(context, multiItemSupport, data);
        this.nightMode = isNightMoed;
    }

    protected abstract void convert(H helper, T item, int viewType);

    protected abstract H getAdapterHelper(int position, View convertView, ViewGroup parent, int layoutId, boolean isNightMoed);

    /**
     * Hook called at the end of the two main constructors that all others chain to; empty by
     * default.
     */
    protected void init() {
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, including negative ones, give null instead of throwing, and
        // getItemViewType checks for that null.
        if (position < data.size() && position >= 0) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // With no mMultiItemSupport there is one view type, matching the 0 that getItemViewType
        // then returns; BaseAdapter expects every returned type to be below this count.
        int viewTypeCount=1;
        if (mMultiItemSupport != null) {
            viewTypeCount = mMultiItemSupport.getItemTypeCount();
        }

        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        if (mMultiItemSupport != null && item != null) {
            int itemViewType = mMultiItemSupport.getItemViewType(item);
            return itemViewType;
        }
        return 0;
    }

    private int getConvertViewResouceId(int position, T item) {
        int resourceId = layoutResId;
        // With multi-item support the layout is chosen from the item itself, which is null when
        // getItem found no item at the position.
        if (mMultiItemSupport != null) {
            resourceId = mMultiItemSupport.getLayoutId(item);
        }
        return resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);

        int resourcesId = getConvertViewResouceId(position, item);
        int itemViewType = getItemViewType(position);
        // convertView is handed over so the subclass can reuse a recycled row instead of inflating
        // a new one; whatever the helper wraps is the view getView returns.
        H helper = getAdapterHelper(position, convertView, parent, resourcesId, nightMode);
        convert(helper, item, itemViewType);
        return helper.getConvertView();
    }

    @Override
    public boolean isEnabled(int position) {
        return position < data.size();
    }

    public void add(T datum) {
        data.add(datum);
        notifyDataSetChanged();
    }

    public void addFirst(T datum) {
        data.add(0, datum);
        notifyDataSetChanged();
    }

    public void add(int index, T datum) {
        data.add(index, datum);
        notifyDataSetChanged();
    }

    public void addAll(List<T> datum) {
        data.addAll(datum);
        notifyDataSetChanged();
    }

    /**
     * Replaces the first element equal to old; if old is absent, indexOf gives -1 and List.set
     * throws IndexOutOfBoundsException.
     */
    public void set(T old, T datum) {
        set(data.indexOf(old), datum);
    }

    public void set(int index, T datum) {
        data.set(index, datum);
        notifyDataSetChanged();
    }

    /**
     * Each key is used as a list index, so every key must already be in range or List.set throws;
     * a null or empty array returns early without a notify.
     */
    public void setSparseArray(SparseArray<T> sparseArray) {
        if (sparseArray == null || sparseArray.size() <= 0) {
            return;
        }
        int size = sparseArray.size();
        for (int i = 0; i < size; i++) {
            data.set(sparseArray.keyAt(i), sparseArray.valueAt(i));
        }
        notifyDataSetChanged();
    }

    public void remove(T datum) {
        data.remove(datum);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }

    /**
     * removeAll drops every element equal to any argument, so all duplicates of a value go.
     */
    public void removeMore(T... data) {
        this.data.removeAll(Arrays.asList(data));
        notifyDataSetChanged();
    }

    /**
     * Items are collected first and then removed by value, so all indexes refer to the list as it
     * was before any removal: [A,B,C] with indexes 0 and 1 leaves [C]. Equal copies elsewhere in
     * the list are removed too.
     */
    public void removeMore(int... indexs) {
        List<T> removeList = new ArrayList<>();
        for (int index : indexs) {
            removeList.add(getItem(index));
        }
        this.data.removeAll(removeList);
        notifyDataSetChanged();
    }

    /**
     * 用新的列表完全覆盖本地列表
     */
    public void replaceAll(List<T> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * toPosition is an index into the list after the removal: [A,B,C] with move(0,2) becomes [B,C]
     * and then [B,C,A].
     */
    public void move(int fromPosition, int toPosition) {
        T model = getItem(fromPosition);
        getData().remove(fromPosition);
        getData().add(toPosition, model);
        notifyDataSetChanged();
    }

    public boolean contains(T datum) {
        return this.data.contains(datum);
    }

    public void clear() {
        this.data.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes from the caller's own list every element the adapter already holds, then appends the
     * rest, so the argument is modified. Holding [A,B] and given [B,C], the adapter ends with
     * [A,B,C] and the argument is left as [C]. The notify happens even when nothing was added.
     */
    public void unionAll(List<T> datas) {
        if (datas != null && datas.isEmpty() == false) {
            datas.removeAll(data);
            this.data.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so edits made through it skip notifyDataSetChanged.
     */
    public List<T> getData() {
        return data;
    }
}
