package com.tencent.qqpinyin.skinstore.widge.horizontal;

import android.content.Context;
import android.util.AttributeSet;

/**
 * HListView that, unless given an exact width, shrinks to the width of its items, so a short list
 * inside a popup takes only the room it needs.
 */
public class HListViewExtend extends HListView {

    public HListViewExtend(Context context) {
        super(context);
    }

    public HListViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListViewExtend(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            int content = getPaddingLeft() + getPaddingRight() + measureItems(getMeasuredHeight());
            setMeasuredDimension(Math.min(content, getMeasuredWidth()), getMeasuredHeight());
        }
    }
}
