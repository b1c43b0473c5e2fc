/*
 * Wraps one RecyclerView item view and gives it id-based, chainable setters for its child views.
 * Every setter goes through getView, which finds a child once with findViewById and keeps it in a
 * per-holder SparseArray. Repeated binds of a recycled holder therefore skip the tree search.
 * Holders come from either factory: one wraps a view that already exists, the other inflates a
 * layout into the parent. Each setter returns this, so several calls can be chained in one bind.
 */
package com.tencent.qqpinyin.skinstore.adapter.recycler.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.tencent.qqpinyin.common.view.ViewUtils;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    /**
     * Cache from view id to child view. It lives as long as the holder, so entries stay valid
     * across rebinds of the same item view.
     */
    private SparseArray<View> views;
    private Context context;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        views = new SparseArray<View>();
    }

    public static CommonViewHolder create(Context context, View itemView) {
        return new CommonViewHolder(context, itemView);
    }

    public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself. The
        // parent is passed only so the layout's params are resolved against it.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, itemView);
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // A lookup that finds nothing stores null, and a null hit counts as a miss, so a
            // missing id is searched again on every call.
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast whose type comes from the caller's variable. Asking for the wrong widget
        // type fails with ClassCastException at the caller's assignment, not here.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
        return this;
    }

    public CommonViewHolder setBackground(int viewId, Drawable drawable) {
        View view = getView(viewId);
        ViewUtils.setBackground(view, drawable);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // GONE removes the view from layout, while setInvisible below uses INVISIBLE and keeps its
        // space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setInvisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public CommonViewHolder setTag(int viewId, Object tag) {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }

    public CommonViewHolder setTag(int viewId, int key, Object tag) {
        View view = getView(viewId);
        view.setTag(key, tag);
        return this;
    }

    public CommonViewHolder loadImage(int viewId, RequestBuilder<Drawable> glideRequest) {

        ImageView intoView = getView(viewId);
        glideRequest.into(intoView);
        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId,View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
