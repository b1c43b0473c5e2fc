package com.tencent.qqpinyin.widget.staggeredview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A vertically scrolling list laid out in a given number of columns; each row is as tall as its
 * tallest cell.
 */
public class MultiColumnListView extends GridView {

    public MultiColumnListView(Context context) {
        super(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColumnNumbers(int columns) {
        setNumColumns(Math.max(1, columns));
    }
}
