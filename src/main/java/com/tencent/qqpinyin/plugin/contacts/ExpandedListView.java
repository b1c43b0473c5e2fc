/*
 * A ListView that measures itself to the full height of all its rows.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.content.Context;
import android.widget.ListView;

public class ExpandedListView extends ListView {
    public ExpandedListView(Context ctx) {
        super(ctx);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE >> 2 is the
        // largest size that fits. With AT_MOST, ListView measures its rows and takes their total
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
