package com.tencent.qqpinyin.skinstore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;

/**
 * Row holder for list adapters. It owns one inflated item view, is stored on that view as its tag,
 * and caches child views by id. Setters return this for chaining.
 */
public class AdapterHelper {
    private boolean nightMode = false;
    private final SparseArray<View> views;
    private final Context context;
    private View convertView;
    /**
     * Rewritten on every reuse, so it holds the row the view is bound to now.
     */
    public int position;
    private ViewGroup parent;

    private AdapterHelper(Context context, ViewGroup parent, int layoutResId, int position) {
        this.context = context;
        this.position = position;
        this.parent = parent;
        this.views = new SparseArray<View>();
        // attachToRoot is false, so the parent's layout params apply but the list adds the view
        // itself. Adding to an AdapterView directly throws.
        this.convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        // The tag is how get finds this helper again when the list recycles the view.
        this.convertView.setTag(this);
    }

    private AdapterHelper(Context context, ViewGroup parent, int layoutResId, int position, boolean nightMode) {
        this.nightMode = nightMode;
        this.context = context;
        this.position = position;
        this.parent = parent;
        this.views = new SparseArray<View>();
        this.convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        this.convertView.setTag(this);
    }

    /**
     * This method is the only entry point to get an AdapterHelper.
     * Reuses the helper stored as tag of the convert view, if any.
     *
     * @return AdapterHelper
     */
    static AdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A tag that is not an AdapterHelper throws ClassCastException below. On reuse layoutId is
        // ignored, so the recycled view must already have the layout this row needs.
        if (convertView == null || convertView.getTag() == null) {
            return new AdapterHelper(context, parent, layoutId, position);
        }
        AdapterHelper existingHelper = (AdapterHelper) convertView.getTag();
        existingHelper.position = position;
        return existingHelper;
    }

    static AdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position, boolean nightMode) {
        // On reuse the stored helper keeps its own nightMode, and the argument applies only to a
        // new view.
        if (convertView == null || convertView.getTag() == null) {
            return new AdapterHelper(context, parent, layoutId, position, nightMode);
        }
        AdapterHelper existingHelper = (AdapterHelper) convertView.getTag();
        existingHelper.position = position;
        return existingHelper;
    }

    /**
     * Retrieve the view with the given ID, cached after the first lookup.
     *
     * @return The view matching the ID.
     */
    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    /**
     * Will set the text of a TextView.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setText(int viewId, CharSequence value) {
        TextView textView = findView(viewId);
        textView.setText(value);
        return this;
    }

    /**
     * Will set the image of an ImageView.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = findView(viewId);
        // The filter is only ever added, never cleared. A reused helper keeps the same nightMode,
        // so this stays consistent across rows.
        if (nightMode) view.setColorFilter(NightModeFilter.getColorFilter());
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * Set a color as the background of a view.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setBackgroundColor(int viewId, int color) {
        View view = findView(viewId);
        // A fresh drawable per call, so the night filter touches no shared drawable.
        Drawable drawable = new ColorDrawable(color);
        if (nightMode) drawable.setColorFilter(NightModeFilter.getColorFilter());
        DeprecatedViewHelper.setBackground(view, drawable);
        return this;
    }

    /**
     * Set a drawable resource as the background of a view; 0 clears the background.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        View view = findView(viewId);
        Drawable drawable;
        // 0 means no background, and the night filter is skipped for it.
        if (backgroundRes != 0) {
            drawable = ContextCompat.getDrawable(context, backgroundRes);
        } else {
            drawable = null;
        }
        if (nightMode && drawable != null) drawable.setColorFilter(NightModeFilter.getColorFilter());
        DeprecatedViewHelper.setBackground(view, drawable);
        return this;
    }

    /**
     * Unlike setBackgroundColor and setBackgroundRes, no night filter is applied to the given
     * drawable.
     */
    public AdapterHelper setBackground(int viewId, Drawable drawable) {
        View view = findView(viewId);
        DeprecatedViewHelper.setBackground(view, drawable);
        return this;
    }

    /**
     * Set a text color to a TextView.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = findView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public AdapterHelper setTextColor(int viewId, ColorStateList textColorStateList) {
        TextView view = findView(viewId);
        view.setTextColor(textColorStateList);
        return this;
    }

    /**
     * No night filter is applied here.
     */
    public AdapterHelper setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = findView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public AdapterHelper loadImage(int viewId, String url, int width, int height) {
        ImageView view = findView(viewId);
        // The filter stays on the ImageView, so it also tints the image the request sets later.
        if (nightMode) view.setColorFilter(NightModeFilter.getColorFilter());
        Glide.with(context).load(url).placeholder(width).error(height).into(view);
        return this;
    }

    public AdapterHelper loadImage(int viewId, RequestBuilder<Drawable> request) {
        ImageView view = findView(viewId);
        if (nightMode) view.setColorFilter(NightModeFilter.getColorFilter());
        request.into(view);
        return this;
    }

    /**
     * Loads a Picasso request into the ImageView; in night mode the image is tinted like loadImage's.
     */
    public AdapterHelper setImageRequest(int viewId, com.squareup.picasso.RequestCreator request) {
        ImageView view = findView(viewId);
        if (nightMode) view.setColorFilter(NightModeFilter.getColorFilter());
        request.into(view);
        return this;
    }

    public AdapterHelper setTypeface(int viewId, android.graphics.Typeface typeface) {
        TextView view = findView(viewId);
        view.setTypeface(typeface);
        return this;
    }

    /**
     * Set a view visibility to VISIBLE (true) or GONE (false).
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setVisible(int viewId, boolean visible) {
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Set a view visibility to VISIBLE (true) or INVISIBLE (false).
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setInvisible(int viewId, boolean visible) {
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * Set the on click listener of a view.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setOnClickListener(int viewId, View.OnClickListener clickListener) {
        findView(viewId).setOnClickListener(clickListener);
        return this;
    }

    /**
     * Set the on long click listener of a view.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setOnLongClickListener(int viewId, View.OnLongClickListener clickListener) {
        findView(viewId).setOnLongClickListener(clickListener);
        return this;
    }

    /**
     * Set the tag of a view.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setTag(int viewId, Object tag) {
        // findViewById also matches the item view itself. A viewId equal to the root's id would
        // overwrite the helper tag that get relies on.
        findView(viewId).setTag(tag);
        return this;
    }

    /**
     * Set a keyed tag of a view.
     *
     * @return The AdapterHelper for chaining.
     */
    public AdapterHelper setTag(int viewId, int key, Object tag) {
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

    public ViewGroup getParent() {
        return parent;
    }

    public int getPosition() {
        // position is otherwise whatever get assigned last.
        if (position == -1) {
            throw new IllegalStateException("Use BaseAdapterHelper constructor " +
                    "with position if you need to retrieve the position.");
        }
        return position;
    }

    /**
     * Find the view with the given id in the item view and cache it.
     *
     * @param viewId The view id.
     * @return The view, or null if it is not found.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int viewId) {
        // SparseArray.get returns null both for an absent key and a stored null. An id not in the
        // layout is therefore searched again on every call, and the setters throw
        // NullPointerException on it.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
