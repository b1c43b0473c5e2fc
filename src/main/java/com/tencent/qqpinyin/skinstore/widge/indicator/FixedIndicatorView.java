/*
 * Shows one tab view per adapter item in a horizontal row and tracks two states. One is the
 * selected tab (currentItem, with preSelectItem as the one before); the other is the pager's
 * scroll state (scrollPosition, scrollOffset). setAdapter or notifyDataSetChanged rebuilds the
 * tabs and clamps the selection, and onPageScrolled moves the scroll bar and blends colours
 * between two tabs. A click or setCurrentItem sets the selection, and onPageScrollStateChanged at
 * idle snaps the bar and colours back to it; this view draws the scroll bar's slide view behind or
 * over the tabs depending on its gravity.
 */
package com.tencent.qqpinyin.skinstore.widge.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.home.widge.indicator.slidebar.ScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs laid out side by side in one row. The split method decides the widths: equal shares,
 * weighted by content, or each tab at its own width.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    /**
     * Tab width modes used by tabParams; any value other than the first two behaves like
     * SPLIT_WRAP.
     */
    public static final int SPLIT_EQUAL = 0;
    public static final int SPLIT_WEIGHT = 1;
    public static final int SPLIT_WRAP = 2;

    private IndicatorPagerHelper.IndicatorPagerAdapter adapter;
    private final List<View> tabViews = new ArrayList<>();
    private int splitMethod = SPLIT_EQUAL;
    /**
     * -1 means no tab is selected, as when there are no tabs.
     */
    private int currentItem = -1;
    private int preSelectItem = -1;
    private int scrollPosition;
    private float scrollOffset;

    private ScrollBar scrollBar;
    private IndicatorColorBuilder transition;
    private IndicatorItemSelectListener selectListener;
    private IndicatorPagerHelper.OnIndicatorItemClickListener clickListener;

    /**
     * When a click listener is set, a tab click goes to it and it decides the selection; otherwise
     * the tab is selected at once.
     */
    private final OnClickListener tabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = tabViews.indexOf(v);
            if (position < 0) {
                return;
            }
            if (clickListener != null) {
                clickListener.onItemClick(v, position);
            } else {
                setCurrentItem(position, true);
            }
        }
    };

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
    }

    @Override
    public void setAdapter(IndicatorPagerHelper.IndicatorPagerAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Tab views from the last build are offered back to the adapter as convert views at
            // the same index.
            View convertView = i < tabViews.size() ? tabViews.get(i) : null;
            View tab = adapter.getTabView(i, convertView, this);
            // A view can be added only when it has no parent, so a view still attached elsewhere
            // is detached first.
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            if (i < tabViews.size()) {
                tabViews.set(i, tab);
            } else {
                tabViews.add(tab);
            }
            tab.setOnClickListener(tabClick);
            addView(tab, tabParams(tab));
        }
        // Views beyond the new count are dropped.
        while (tabViews.size() > count) {
            tabViews.remove(tabViews.size() - 1);
        }
        // The selection is kept in range. With 5 tabs before and 3 now, item 4 becomes 2; with 0
        // tabs it becomes -1; a list that had nothing selected gets tab 0.
        if (currentItem >= count) {
            currentItem = count - 1;
        } else if (currentItem < 0 && count > 0) {
            currentItem = 0;
        }
        scrollPosition = Math.max(currentItem, 0);
        scrollOffset = 0;
        applySelection();
    }

    private LayoutParams tabParams(View tab) {
        ViewGroup.LayoutParams given = tab.getLayoutParams();
        // Given LinearLayout params are copied, which keeps margins and height; only width and
        // weight are then set.
        LayoutParams params = given instanceof LayoutParams ? new LayoutParams((LayoutParams) given)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        switch (splitMethod) {
            case SPLIT_EQUAL:
                // Width 0 with weight 1 gives every tab an equal share of the row.
                params.width = 0;
                params.weight = 1;
                break;
            case SPLIT_WEIGHT:
                // Content width plus weight 1 gives each tab its own width plus an equal part of
                // the space left over.
                params.width = LayoutParams.WRAP_CONTENT;
                params.weight = 1;
                break;
            default:
                params.width = LayoutParams.WRAP_CONTENT;
                params.weight = 0;
                break;
        }
        return params;
    }

    public void setSplitMethod(int splitMethod) {
        this.splitMethod = splitMethod;
        // Existing tabs get the new params at once; tabs from later builds get them in
        // notifyDataSetChanged.
        for (View tab : tabViews) {
            tab.setLayoutParams(tabParams(tab));
        }
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item, boolean anim) {
        // Out-of-range items are ignored, so nothing can be selected before the tabs exist.
        if (item < 0 || item >= tabViews.size()) {
            return;
        }
        int pre = currentItem;
        // preSelectItem changes only on a real change, so selecting the current tab again keeps
        // the earlier one.
        if (pre != item) {
            preSelectItem = pre;
        }
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        applySelection();
        if (pre != item && selectListener != null) {
            // The listener hears only changes; pre is -1 on the first selection.
            selectListener.onItemSelected(getItemView(item), item, pre);
        }
    }

    private void applySelection() {
        for (int i = 0; i < tabViews.size(); i++) {
            View tab = tabViews.get(i);
            tab.setSelected(i == currentItem);
            if (transition != null) {
                // Gives full colour to the selected tab and none to the others, which clears any
                // blend left by onPageScrolled.
                transition.onTransition(tab, i, i == currentItem ? 1f : 0f);
            }
        }
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public int getPreSelectItem() {
        return preSelectItem;
    }

    @Override
    public View getItemView(int position) {
        return position >= 0 && position < tabViews.size() ? tabViews.get(position) : null;
    }

    @Override
    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    @Override
    public void setOnTransitionListener(IndicatorColorBuilder transition) {
        this.transition = transition;
        applySelection();
    }

    @Override
    public void setOnItemSelectListener(IndicatorItemSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void setOnIndicatorItemClickListener(IndicatorPagerHelper.OnIndicatorItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left, and positionOffset runs from 0 to 1 towards position +
        // 1.
        scrollPosition = position;
        scrollOffset = positionOffset;
        if (transition != null && positionOffset > 0) {
            View from = getItemView(position);
            View to = getItemView(position + 1);
            if (from != null) {
                // Example at offset 0.25: the left tab gets 0.75 of the selected colour and the
                // right tab gets 0.25.
                transition.onTransition(from, position, 1f - positionOffset);
            }
            if (to != null) {
                transition.onTransition(to, position + 1, positionOffset);
            }
        }
        if (scrollBar != null) {
            scrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // When the pager settles, the bar and colours snap to currentItem, so the selection
            // must already match the settled page or the bar goes back to the old tab.
            scrollPosition = Math.max(currentItem, 0);
            scrollOffset = 0;
            applySelection();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A CENTENT_BACKGROUND bar is drawn before the tabs so it sits behind them; every other
        // gravity draws it on top.
        boolean behind = scrollBar != null && scrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (behind) {
            drawScrollBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (scrollBar != null && !behind) {
            drawScrollBar(canvas);
        }
    }

    private void drawScrollBar(Canvas canvas) {
        View current = getItemView(scrollPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float width = current.getWidth();
        View next = getItemView(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            // The bar's left edge and width move linearly from the current tab to the next.
            // Example: tabs at 0 with width 100 and at 100 with width 140, at offset 0.5, give
            // left 50 and width 120.
            left += (next.getLeft() - left) * scrollOffset;
            width += (next.getWidth() - width) * scrollOffset;
        }
        // A size of 0 or below from the scroll bar means the bar follows the tab width or the full
        // view height.
        int barWidth = scrollBar.getItemWidth(scrollPosition);
        if (barWidth <= 0) {
            barWidth = (int) width;
        }
        int barHeight = scrollBar.getItemHeight(scrollPosition);
        if (barHeight <= 0) {
            barHeight = getHeight();
        }
        float top;
        // TOP and TOP_FLOAT put the bar at the top, the centred gravities put it in the middle,
        // and any other gravity puts it at the bottom.
        switch (scrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                top = 0;
                break;
            case CENTENT:
            case CENTENT_BACKGROUND:
                top = (getHeight() - barHeight) / 2f;
                break;
            default:
                top = getHeight() - barHeight;
                break;
        }
        View slide = scrollBar.getSlideView();
        // The slide view is not a child, so it is measured and laid out at the bar size on each
        // draw.
        slide.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        slide.layout(0, 0, barWidth, barHeight);
        int save = canvas.save();
        // Centres the bar on the interpolated tab; the save and restore keep the translation from
        // reaching later drawing.
        canvas.translate(left + (width - barWidth) / 2f, top);
        slide.draw(canvas);
        canvas.restoreToCount(save);
    }
}
