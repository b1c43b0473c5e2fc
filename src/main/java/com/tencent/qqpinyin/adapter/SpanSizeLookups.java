/*
 * Defines a callback through which callers decide how many grid spans the item at a given position
 * takes up.
 */
package com.tencent.qqpinyin.adapter;

import android.support.v7.widget.GridLayoutManager;

public final class SpanSizeLookups {
    /**
     * 调用者传入的自定义grid layout manager的position type获取方法。
     * 通常情况下可能要对某些类型的view设置一个较大的view，占用多个span才能实现预期的效果
     */
    public interface SpanSizeCallback {
        int getSpanSize(GridLayoutManager manager,
                        GridLayoutManager.SpanSizeLookup lookup,
                        int position);

    }
}
