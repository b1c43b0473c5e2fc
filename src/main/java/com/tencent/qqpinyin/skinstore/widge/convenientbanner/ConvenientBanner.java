/*
 * Lays a ViewPager fed by a CBPageAdapter under a row of dot indicators. setPages builds the
 * adapter, applies the loop setting, jumps to the first page and rebuilds the dots. A page-change
 * listener recolours the dots whenever a page is selected. Automatic turning is a
 * self-rescheduling task posted on this view, started and stopped by startTurning and stopTurning.
 */
package com.tencent.qqpinyin.skinstore.widge.convenientbanner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of pages built by holders, with an optional row of dot indicators and automatic
 * turning to the next page.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorContainer;
    private final List<ImageView> indicators = new ArrayList<ImageView>();
    private CBPageAdapter<T> adapter;
    private int[] indicatorIds;
    private boolean canLoop = true;
    private boolean turning;
    private long turningTime;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // The task stops rescheduling once turning is cleared or there are fewer than two
            // pages.
            if (turning && adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last pager position back to position 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
                // Posts itself again, so turning continues until stopTurning removes it.
                postDelayed(this, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        // 10dp margin around the dot row, converted to pixels.
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        lp.setMargins(margin, margin, margin, margin);
        addView(indicatorContainer, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    public ConvenientBanner<T> setPages(CBPageAdapter.HolderCreator holderCreator, List<T> data) {
        adapter = new CBPageAdapter<T>(holderCreator, data);
        // The loop setting must reach the adapter before setAdapter so the pager reads the right
        // count.
        adapter.setCanLoop(canLoop);
        viewPager.setAdapter(adapter);
        moveToFirstPage();
        if (indicatorIds != null) {
            // Dots are rebuilt because their count follows the new data size.
            setPageIndicator(indicatorIds);
        }
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (adapter != null) {
            adapter.setCanLoop(canLoop);
            moveToFirstPage();
        }
    }

    private void moveToFirstPage() {
        int realCount = adapter.getRealCount();
        // When looping, start in the middle copy so the pager can be swiped back from page 0.
        int start = adapter.getCount() > realCount ? realCount * (CBPageAdapter.LOOP_COPIES / 2) : 0;
        // Jumps without animation. Example: 4 items start at 4 × 150 = 600, which maps to real
        // page 0.
        viewPager.setCurrentItem(start, false);
    }

    /**
     * ids[0] is the drawable of the other pages' dots, ids[1] the current page's.
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        // Kept so a later setPages can rebuild the dots for new data.
        indicatorIds = ids;
        indicatorContainer.removeAllViews();
        indicators.clear();
        // With no adapter yet, no dots are made, and setPages adds them later.
        int count = adapter == null ? 0 : adapter.getRealCount();
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            indicatorContainer.addView(dot, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            indicators.add(dot);
        }
        updateIndicators();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorContainer.getLayoutParams();
        // A rule value of 0 removes that rule, so only the chosen alignment stays active,
        // including the centring set in the constructor.
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicatorContainer.setLayoutParams(lp);
        return this;
    }

    private void updateIndicators() {
        if (indicatorIds == null || adapter == null || indicators.isEmpty()) {
            return;
        }
        // Maps the pager position to a list index. Example: 603 with 4 items gives 3.
        int current = adapter.toRealPosition(viewPager.getCurrentItem());
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    public void startTurning(long time) {
        // Clears any pending task first, so calling startTurning twice never runs two turning
        // loops.
        stopTurning();
        turning = true;
        turningTime = time;
        // The first turn happens only after one full interval.
        postDelayed(turnTask, time);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }
}
