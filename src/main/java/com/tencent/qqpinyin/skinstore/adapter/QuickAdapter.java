/*
 * Binds list rows through AdapterHelper. It connects QuickAdapterBase to AdapterHelper.get, which
 * either inflates a row and tags it with a new helper or reuses the helper on a recycled row.
 * Subclasses supply only convert.
 */
package com.tencent.qqpinyin.skinstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class QuickAdapter<T> extends QuickAdapterBase<T, AdapterHelper> {

    public QuickAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public QuickAdapter(Context context, int layoutResId, boolean nightMode) {
        super(context, layoutResId, nightMode);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data, boolean nightMode) {
        super(context, layoutResId, data, nightMode);
    }

    public QuickAdapter(Context context, MultiItemTypeSupport<T> multiItemSupport) {
        super(context, multiItemSupport);
    }

    public QuickAdapter(Context context, MultiItemTypeSupport<T> multiItemSupport, List<T> data) {
        super(context, multiItemSupport, data);
    }

    public QuickAdapter(Context context, MultiItemTypeSupport<T> multiItemSupport, List<T> data, boolean nightMode) {
        super(context, multiItemSupport, data, nightMode);
    }

    /**
     * QuickAdapterBase.getView calls only the five-argument overload, so this one is reached only
     * through direct calls.
     */
    protected AdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent, int layoutResId) {
        return AdapterHelper.get(context, convertView, parent, layoutResId, position);
    }

    @Override
    protected AdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent, int layoutResId, boolean nightMode) {
        // Called from getView for each row; the nightMode passed in applies only when a new helper
        // is inflated.
        return AdapterHelper.get(context, convertView, parent, layoutResId, position, nightMode);
    }
}
