/*
 * Sets a ListView's height to the sum of all its rows plus the dividers between them, so the view
 * is as tall as its full content.
 */
package com.tencent.qqpinyin.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
    public static void changeListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listViewItem = adapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height;
                // every getView call builds a fresh row.
                listViewItem.measure(0, 0);
                totalHeight += listViewItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(-1, -1);
            }
            // n rows have n - 1 dividers: 3 rows of 40 with a divider of 2 give 120 + 4 = 124.
            params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }
}
