/*
 * A RecyclerView with no behaviour of its own: its three constructors pass straight to
 * RecyclerView's, so it can be built in code or inflated from XML.
 */
package com.tencent.qqpinyin.skinstore.widge.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView used with the layout managers of this package.
 */
public class TwoWayView extends RecyclerView {

    public TwoWayView(Context context) {
        super(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
