/*
 * Binds list rows through HomeAdapterHelper. It gives CommonAdapter a helper factory that inflates
 * a new row or reuses the helper tagged on a recycled row, and subclasses supply the binding.
 */
package com.tencent.qqpinyin.skinstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qqpinyin.skinstore.adapter.MultiItemSupport;

import java.util.List;

public abstract class QuickAdapterHome<T> extends CommonAdapter<T, HomeAdapterHelper> {

    public QuickAdapterHome(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public QuickAdapterHome(Context context, int layoutResId, boolean nightMode) {
        super(context, layoutResId, nightMode);
    }

    public QuickAdapterHome(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public QuickAdapterHome(Context context, int layoutResId, List<T> data, boolean nightMode) {
        super(context, layoutResId, data, nightMode);
    }

    public QuickAdapterHome(Context context, MultiItemSupport<T> multiItemSupport) {
        super(context, multiItemSupport);
    }

    public QuickAdapterHome(Context context, MultiItemSupport<T> multiItemSupport, List<T> data) {
        super(context, multiItemSupport, data);
    }

    public QuickAdapterHome(Context context, MultiItemSupport<T> multiItemSupport, List<T> data, boolean nightMode) {
        super(context, multiItemSupport, data, nightMode);
    }

    /**
     * Ignores night mode and builds helpers with the default false value.
     */
    protected HomeAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent, int layoutResId) {
        return HomeAdapterHelper.get(context, convertView, parent, layoutResId, position);
    }

    @Override
    protected HomeAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent, int layoutResId, boolean nightMode) {
        // The nightMode argument is used only when a new row is inflated; a recycled row keeps its
        // helper's original setting.
        return HomeAdapterHelper.get(context, convertView, parent, layoutResId, position, nightMode);
    }
}
