/*
 * A generic list adapter base that keeps its own copy of the items and builds rows through a
 * helper type H. getView picks the layout id, which comes either from the fixed layout or from
 * MultiItemTypeSupport. It then gets a possibly recycled helper from the subclass's
 * getAdapterHelper and passes the helper, item and view type to convert. Every mutating method
 * changes the list and then calls notifyDataSetChanged so the list view redraws.
 */
package com.tencent.qqpinyin.skinstore.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

abstract class QuickAdapterBase<T, H extends AdapterHelper> extends BaseAdapter {
    protected static final String TAG = "c";
    protected final static int TYPE_DEFAULT = -1;
    private boolean nightMode = false;
    protected final List<T> data;
    protected int layoutResId;
    protected final Context context;
    protected MultiItemTypeSupport<T> mMultiItemSupport;

    public QuickAdapterBase(Context context, int layoutResId, List<T> data) {
        // Copies the given list, so later changes the caller makes to it do not reach the adapter;
        // null becomes an empty list.
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
        this.context = context;
        this.layoutResId = layoutResId;
        init();
    }

    /**
     * layoutResId stays 0 here, because getConvertViewResouceId takes the layout from
     * multiItemSupport instead.
     */
    public QuickAdapterBase(Context context, MultiItemTypeSupport<T> multiItemSupport, List<T> data) {
        mMultiItemSupport = multiItemSupport;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        this.context = context;
        init();
    }

    public QuickAdapterBase(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    /**
     * nightMode is assigned after the delegated constructor returns, so init() still sees false.
     */
    public QuickAdapterBase(Context context, int layoutResId, boolean nightMode) {
        this(context, layoutResId, null);
        this.nightMode = nightMode;
    }

    public QuickAdapterBase(Context context, int layoutResId, List<T> data, boolean nightMode) {
        this(context, layoutResId, data);
        this.nightMode = nightMode;
    }

    public QuickAdapterBase(Context context, MultiItemTypeSupport<T> multiItemSupport) {
        this(context, multiItemSupport, null);
    }

    public QuickAdapterBase(Context context, MultiItemTypeSupport<T> multiItemSupport, List<T> data, boolean nightMode) {
        this(context, multiItemSupport, data);
        this.nightMode = nightMode;
    }

    protected void init() {

    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing, so getView and convert may
        // get a null item.
        return (position >= data.size() || position < 0) ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        if (mMultiItemSupport != null) {
            return mMultiItemSupport.getViewTypeCount();
        }
        return 1;
    }

    /**
     * Returns 0 when there is no multi-type support or when the item is null, and never calls the
     * support with null.
     */
    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        if (mMultiItemSupport == null || item == null)
            return 0;
        return mMultiItemSupport.getItemViewType(position, item);
    }


    private int getConvertViewResouceId(int position, T item) {
        int resId = layoutResId;
        if (mMultiItemSupport != null) {
            resId = mMultiItemSupport.getLayoutId(position, item);
        }
        return resId;
    }

    /**
     * ListView hands back only a convertView of the same view type, so getViewTypeCount must cover
     * every type returned here, or get may reuse a row built from another layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        int resId = getConvertViewResouceId(position, item);
        int itemViewType = getItemViewType(position);
        H helper = getAdapterHelper(position, convertView, parent, resId, nightMode);
        convert(helper, item, itemViewType);
        return helper.getConvertView();
    }

    abstract protected void convert(H helper, T item, int itemViewType);

    @Override
    public boolean isEnabled(int position) {
        // Positions at or past the end of the data are reported as not enabled.
        return position < data.size();
    }

    protected abstract H getAdapterHelper(int position, View convertView, ViewGroup parent,
                                          int layoutResId, boolean nightMode);

    public void add(T elem) {
        data.add(elem);
        notifyDataSetChanged();
    }

    public void addFirst(T elem) {
        data.add(0, elem);
        notifyDataSetChanged();
    }

    public void add(int pos, T elem) {
        data.add(pos, elem);
        notifyDataSetChanged();
    }

    public void addAll(List<T> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * If oldElem is absent, indexOf gives -1 and data.set throws IndexOutOfBoundsException.
     */
    public void set(T oldElem, T newElem) {
        set(data.indexOf(oldElem), newElem);
    }

    public void set(int index, T elem) {
        data.set(index, elem);
        notifyDataSetChanged();
    }

    /**
     * Each key is used as an index into data and must already exist; an index at or past the size
     * throws. Null or empty input does nothing and does not notify.
     */
    public void setSparseArray(SparseArray<T> elem) {
        if (null != elem && elem.size() > 0) {
            int size = elem.size();
            for (int i = 0; i < size; i++) {
                data.set(elem.keyAt(i), elem.valueAt(i));
            }
            notifyDataSetChanged();
        }
    }

    public void remove(T elem) {
        data.remove(elem);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        data.remove(index);
        notifyDataSetChanged();
    }

    public void removeMore(T... elems) {
        data.removeAll(Arrays.asList(elems));
        notifyDataSetChanged();
    }

    /**
     * Positions are first turned into elements, so removing them does not shift later indices.
     * removeAll then drops every equal element: [a,b,a] with removeMore(0) leaves [b]. An
     * out-of-range position adds null and removes any null items.
     */
    public void removeMore(int... poses) {
        List<T> elems = new ArrayList<>();
        for (int i : poses) {
            elems.add(getItem(i));
        }
        data.removeAll(elems);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> elem) {
        data.clear();
        data.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * The target index counts after the removal: [a,b,c] with move(0,2) becomes [b,c,a].
     */
    public void move(int from, int to) {
        T tmp = getItem(from);
        getData().remove(from);
        getData().add(to, tmp);
        notifyDataSetChanged();
    }

    public boolean contains(T elem) {
        return data.contains(elem);
    }

    /**
     * Clear data list
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Add the elements of the given list that are not yet in the data.
     * The given list is modified.
     */
    public void unionAll(List<T> elem) {
        // Only elements equal to ones already in data are removed from the argument; duplicates
        // within the argument itself are all added.
        if (null != elem && !elem.isEmpty()) {
            elem.removeAll(data);// drop elements already present
            data.addAll(elem);
        }
        // Notifies even when nothing was added.
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; a caller that changes it directly must call notifyDataSetChanged
     * itself.
     */
    public List<T> getData() {
        return data;
    }

}
