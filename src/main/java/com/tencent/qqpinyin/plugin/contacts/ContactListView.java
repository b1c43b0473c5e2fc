/*
 * Keeps a ListView from limiting its own height, so that it sizes itself to fit all of its rows.
 */
package com.tencent.qqpinyin.plugin.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ContactListView extends ListView{

    public ContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContactListView(Context context) {
        super(context);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE shifted right by 2 is
     * the largest size that still fits. AT_MOST then lets the list grow to the full height of its
     * content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest possible height so the list shows all items
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST)
        );
    }

}
