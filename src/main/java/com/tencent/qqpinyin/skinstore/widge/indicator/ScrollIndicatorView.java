/*
 * Puts a FixedIndicatorView in wrap mode inside the scroll view and passes every Indicator call to
 * it. Only selection and page scrolling also move the scroll position: scrollToTab computes the x
 * of the selected tab's centre, or a point between it and the next tab while the pager is
 * mid-swipe, and scrolls so that point sits in the middle of the view.
 */
package com.tencent.qqpinyin.skinstore.widge.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.tencent.qqpinyin.home.widge.indicator.slidebar.ScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;

/**
 * Tabs at their own widths in a horizontally scrolling row, kept scrolled so that the selected
 * tab stays in the middle.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {

    private final FixedIndicatorView tabs;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // When the tabs are narrower than the view, the row is stretched to fill it.
        setFillViewport(true);
        tabs = new FixedIndicatorView(context);
        tabs.setSplitMethod(FixedIndicatorView.SPLIT_WRAP);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorPagerHelper.IndicatorPagerAdapter adapter) {
        tabs.setAdapter(adapter);
    }

    @Override
    public void notifyDataSetChanged() {
        tabs.notifyDataSetChanged();
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        tabs.setCurrentItem(item, anim);
        // An offset of 0 centres exactly on the tab; the scroll is animated only when anim is set.
        scrollToTab(item, 0, anim);
    }

    @Override
    public int getCurrentItem() {
        return tabs.getCurrentItem();
    }

    @Override
    public int getPreSelectItem() {
        return tabs.getPreSelectItem();
    }

    @Override
    public View getItemView(int position) {
        return tabs.getItemView(position);
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        tabs.setScrollBar(scrollBar);
    }

    @Override
    public void setOnTransitionListener(IndicatorColorBuilder transition) {
        tabs.setOnTransitionListener(transition);
    }

    @Override
    public void setOnItemSelectListener(IndicatorItemSelectListener listener) {
        tabs.setOnItemSelectListener(listener);
    }

    @Override
    public void setOnIndicatorItemClickListener(IndicatorPagerHelper.OnIndicatorItemClickListener listener) {
        tabs.setOnIndicatorItemClickListener(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Mid-swipe the row follows the pager frame by frame, so no animation is used.
        scrollToTab(position, positionOffset, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }

    private void scrollToTab(int position, float offset, boolean smooth) {
        View tab = tabs.getItemView(position);
        // With no tab view at the position, nothing scrolls.
        if (tab == null) {
            return;
        }
        float center = tab.getLeft() + tab.getWidth() / 2f;
        View next = tabs.getItemView(position + 1);
        if (next != null && offset > 0) {
            // Example: a tab at left 100 and width 80 has centre 140; the next tab at left 180 and
            // width 120 has centre 240; at offset 0.5 the centre is 190.
            center += (next.getLeft() + next.getWidth() / 2f - center) * offset;
        }
        // With a view width of 300 the example gives x = 40; HorizontalScrollView clamps x to the
        // scrollable range, so tabs near either end cannot be centred fully.
        int x = (int) (center - getWidth() / 2f);
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }
}
