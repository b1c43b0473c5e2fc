/*
 * Holds one TagAdapter and rebuilds its children from it. setAdapter attaches this layout so the
 * adapter's notifyDataChanged calls rebuild, which drops every child and adds one new view per
 * item, with no reuse.
 */
package com.tencent.qqpinyin.skinstore.widge.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout whose children are the views of a TagAdapter.
 */
public class TagFlowLayout extends FlowLayout {

    private TagAdapter<?> adapter;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        // The adapter must be non-null; it is attached before the first rebuild.
        adapter.attach(this);
        rebuild();
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    void rebuild() {
        removeAllViews();
        if (adapter != null) {
            addTagViews(adapter);
        }
    }

    /**
     * Generic so that each item keeps the adapter's type T when it is passed to getView.
     */
    private <T> void addTagViews(TagAdapter<T> tags) {
        for (int i = 0; i < tags.getCount(); i++) {
            View tagView = tags.getView(this, i, tags.getItem(i));
            tagView.setSelected(tags.isSelected(i, tags.getItem(i)));
            addView(tagView);
        }
    }
}
