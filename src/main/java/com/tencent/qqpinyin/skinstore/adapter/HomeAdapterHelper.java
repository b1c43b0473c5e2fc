/*
 * A view holder for list rows. Each holder inflates a row layout once, stores itself as the row
 * view's tag, and caches child views by id so that later lookups skip findViewById. The adapter's
 * getView calls get with the recycled view; a tagged view gives back its existing holder with the
 * new position. The chainable setters then bind an image request, click listeners and keyed tags
 * onto child views.
 */
package com.tencent.qqpinyin.skinstore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

public class HomeAdapterHelper {

    private boolean nightMode = false;
    /**
     * A cache of child views keyed by view id, filled lazily by findView.
     */
    private final SparseArray<View> views;
    private final Context context;
    private View convertView;
    /**
     * Rewritten by get each time a recycled row is bound to another item.
     */
    public int position;
    private ViewGroup parent;

    private HomeAdapterHelper(Context context, ViewGroup parent, int layoutResId, int position) {
        this.context = context;
        this.position = position;
        this.parent = parent;
        this.views = new SparseArray<View>();
        this.convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        // Tagging the row with its holder is how get recognises a recycled view later.
        this.convertView.setTag(this);
    }

    private HomeAdapterHelper(Context context, ViewGroup parent, int layoutResId, int position, boolean nightMode) {
        this.nightMode = nightMode;
        this.context = context;
        this.position = position;
        this.parent = parent;
        this.views = new SparseArray<View>();
        this.convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * This method is the only entry point to get a HomeAdapterHelper.
     * Reuses the helper stored as tag of the convert view, if any.
     *
     * @return HomeAdapterHelper
     */
    public static HomeAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A missing view or a view without a tag means a new row is inflated from layoutId.
        if (convertView == null || convertView.getTag() == null) {
            return new HomeAdapterHelper(context, parent, layoutId, position);
        }
        // The cast assumes every tagged view came from this class; a view tagged with anything
        // else throws ClassCastException.
        HomeAdapterHelper existingHelper = (HomeAdapterHelper) convertView.getTag();
        existingHelper.position = position;
        return existingHelper;
    }

    /**
     * nightMode only matters when a new holder is created; a reused holder keeps the value it was
     * built with.
     */
    public static HomeAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position, boolean nightMode) {
        if (convertView == null || convertView.getTag() == null) {
            return new HomeAdapterHelper(context, parent, layoutId, position, nightMode);
        }
        HomeAdapterHelper existingHelper = (HomeAdapterHelper) convertView.getTag();
        existingHelper.position = position;
        return existingHelper;
    }

    /**
     * The request's target becomes the ImageView, so the result is loaded straight into the cached
     * child.
     */
    public HomeAdapterHelper loadImage(int viewId, RequestBuilder<Drawable> request) {
        ImageView view = findView(viewId);
        request.into(view);
        return this;
    }

    public HomeAdapterHelper setOnClickListener(int viewId, View.OnClickListener clickListener) {
        findView(viewId).setOnClickListener(clickListener);
        return this;
    }

    /**
     * A keyed tag leaves the plain tag alone; on the row view itself, that plain tag holds this
     * holder.
     */
    public HomeAdapterHelper setTag(int viewId, int key, Object tag) {
        findView(viewId).setTag(key, tag);
        return this;
    }

    /**
     * Retrieve the inflated item view.
     *
     * @return The item view.
     */
    public View getConvertView() {
        return convertView;
    }

    /**
     * Find the view with the given id in the item view and cache it.
     *
     * @param viewId The view id.
     * @return The view, or null if it is not found.
     */
    private <T extends View> T findView(int viewId) {
        // A null entry, whether never looked up or not found before, triggers a new findViewById,
        // so a missing id is searched again on every call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
