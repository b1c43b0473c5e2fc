/*
 * Keeps a row of dots in step with a ViewPager. setViewPager moves the page listener and the
 * adapter observer from the old pager to the new one and builds the dots. Page selections then
 * move the selected dot, and adapter changes rebuild the dots only when the page count no longer
 * equals the number of child views.
 */
package com.tencent.qqpinyin.widget.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * One dot per page of a ViewPager, the current page's dot selected; the dots follow page changes
 * and are rebuilt when the adapter's page count changes.
 */
public class CircleIndicator extends BaseCircleIndicator {

    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Skips empty adapters and repeats of the current position, so selectItem runs once
            // per actual change.
            if (viewPager == null || viewPager.getAdapter() == null
                    || viewPager.getAdapter().getCount() <= 0 || position == currentPosition) {
                return;
            }
            selectItem(position);
            currentPosition = position;
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (viewPager == null) {
                return;
            }
            PagerAdapter adapter = viewPager.getAdapter();
            int count = adapter != null ? adapter.getCount() : 0;
            if (count == getChildCount()) {
                return;
            }
            // A position still below the new count follows the pager's current item; otherwise it
            // becomes -1. Example: on position 4 with the count shrinking to 3, 4 < 3 fails,
            // giving -1.
            currentPosition = currentPosition < count ? viewPager.getCurrentItem() : -1;
            createIndicators();
        }
    };

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
            if (viewPager.getAdapter() != null) {
                viewPager.getAdapter().unregisterDataSetObserver(dataSetObserver);
            }
        }
        viewPager = pager;
        if (pager != null && pager.getAdapter() != null) {
            // Reset so the onPageSelected call below is not skipped as a repeat and always selects
            // the current page.
            currentPosition = -1;
            createIndicators();
            // Removed first so the pager never holds this listener twice.
            pager.removeOnPageChangeListener(pageChangeListener);
            pager.addOnPageChangeListener(pageChangeListener);
            pager.getAdapter().registerDataSetObserver(dataSetObserver);
            pageChangeListener.onPageSelected(pager.getCurrentItem());
        }
    }

    private void createIndicators() {
        // The old dots go first, so an empty or missing adapter leaves no dots.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        if (count <= 0) {
            return;
        }
        createItems(count, viewPager.getCurrentItem());
    }
}
