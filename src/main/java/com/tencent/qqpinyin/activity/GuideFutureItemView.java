/*
 * A LinearLayout page container whose dispatchSetPressed is empty, so a press on the page is not
 * passed on to its children.
 */
package com.tencent.qqpinyin.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 功能使用说明中每一页的容器
 */
public class GuideFutureItemView extends LinearLayout{
    public GuideFutureItemView(Context context) {
		super(context);
	}
	public GuideFutureItemView(Context context, AttributeSet anAttributes) {
		super(context, anAttributes);
	}
	@Override
    protected void dispatchSetPressed(boolean pressed) {
        //do nothing
    }
}
