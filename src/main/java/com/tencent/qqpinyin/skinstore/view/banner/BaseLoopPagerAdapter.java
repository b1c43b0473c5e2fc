/*
 * Turns a data source into a looping ViewPager adapter that also advances pages by itself. With
 * more than one entry, notifyDataSetChanged pads the list with a copy of the last entry in front
 * and a copy of the first at the end, so 3 entries give the page order [2, 0, 1, 2, 0].
 * instantiateItem maps each page back to a data index for getPageView, and
 * onPageScrollStateChanged jumps from a copy page to its real twin once scrolling stops. A Handler
 * reposts this adapter as a Runnable to advance pages, and touches pause and resume it. viewPager
 * is dereferenced in notifyDataSetChanged, run and onPageScrollStateChanged, so it must be
 * non-null before they run.
 */
package com.tencent.qqpinyin.skinstore.view.banner;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持循环轮播的可替代{@link android.support.v4.view.PagerAdapter PagerAdapter}
 * <p>
 * 组件默认支持自动轮播，默认支持无限循环，所以获取数据被分为两个部分
 * <ol>
 * <li>获取数据源中Item的数量：如果{@link #getDataCount()}返回0组件将忽略绑定在自己内部的{@link android.support.v4.view.ViewPager ViewPager}</li>
 * <li>获取某一项Item的数据：{@link #getItem(int)}</li>
 * <li>使用{@link #getDataCount()}和{@link #getItem(int)}实现对于数据的修改</li>
 * <li>然后调用{@link #notifyDataSetChanged()}方法即可通知所有改变</li>
 * </ol>
 * </p>
 */
public abstract class BaseLoopPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnTouchListener, Runnable {

    /**
     * Padded copy of the data: one element for a single entry, otherwise dataCount + 2; its size
     * is what getCount reports.
     */
    private List<T> items = new ArrayList<>();

    /**
     * One cached page view per padded position; a null slot means getPageView has not built that
     * page yet.
     */
    private List<View> views = new ArrayList<>();

    /**
     * How many upcoming getItemPosition calls answer POSITION_NONE, which makes the pager drop and
     * re-instantiate its pages after a data change.
     */
    private int pendingRefreshes;

    private Handler handler = new Handler();
    private int intervalMillis;
    private boolean autoScrolling;

    private ViewPager viewPager;

    @Override
    public void notifyDataSetChanged() {
        int dataCount = getDataCount();
        // A zero or negative count leaves the lists, the pager and auto-scroll untouched.
        if (dataCount <= 0)
            return;
        if (dataCount == 1) {
            if (dataCount != items.size()) {
                items.clear();
                items.add(getItem(0));
            }
            if (dataCount != views.size()) {
                views.clear();
                views.add(null);
            }
        }
        else if (dataCount > 1) {
            // Lists are rebuilt only when the size changes; new content at the same count keeps
            // the old items and cached views.
            if (dataCount + 2 != items.size()) {
                items.clear();
                items.add(getItem(dataCount - 1));
                for (int i = 0; i < dataCount; i++)
                    items.add(getItem(i));
                items.add(getItem(0));
            }
            if (dataCount + 2 != views.size()) {
                views.clear();
                for (int i = 0; i < items.size(); i++)
                    views.add(null);
            }
        }
        super.notifyDataSetChanged();
        pendingRefreshes = getCount();
        // Page 0 holds the copy of the last entry, so the pager starts on page 1, the first real
        // entry; with one entry the count is 1 and no jump happens.
        if (viewPager.getCurrentItem() == 0 && pendingRefreshes != 1)
            viewPager.setCurrentItem(1, false);
        // Stop then start so that only one tick is pending and the interval counts from now.
        stopAutoScroll();
        startAutoScroll();
    }

    /**
     * 启动自动滚动
     */
    public void startAutoScroll() {
        if (!autoScrolling) {
            scheduleNext();
            autoScrolling = true;
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        if (autoScrolling) {
            handler.removeCallbacks(this);
            autoScrolling = false;
        }
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A finger down pauses auto-scroll and lifting it restarts with a full interval; returning
        // false lets the pager still receive the touch for swiping.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            stopAutoScroll();
        else if (event.getAction() == MotionEvent.ACTION_UP)
            startAutoScroll();
        return false;
    }

    @Override
    public final void run() {
        int current = viewPager.getCurrentItem();
        // On a copy page, or with a single page at index 0, nothing moves and no further tick is
        // posted.
        if (current <= 0 || current >= items.size() - 1)
            return;
        // With 3 entries (size 5): page 1 goes to 2, page 2 goes to 3, and page 3 would reach copy
        // page 4, so it goes to 1 instead.
        int nextItem = ++current == items.size() - 1 ? 1 : current;
        viewPager.setCurrentItem(nextItem, true);
        scheduleNext();
    }

    private void scheduleNext() {
        handler.postDelayed(this, intervalMillis);
    }

    public abstract int getDataCount();

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // With 3 entries (size 5): page 0 shows data 2, the last page keeps the default 0, and
        // pages 1 to 3 show data 0 to 2; with one entry page 0 shows data 0.
        int dataCount = 0;
        if (position == 0)
            dataCount = getDataCount() - 1;
        else if (position != items.size() - 1) {
            if (position > 0 && position < items.size() - 1)
                dataCount = position - 1;
        }
        // getPageView runs only for an empty slot; otherwise the cached view is added back to the
        // container.
        if (views.get(position) == null)
            views.set(position, getPageView(dataCount, views.get(position), container));
        container.addView(views.get(position));
        return views.get(position);
    }

    /**
     * 根据position获取需要显示的底部项View
     * @param position position
     * @param convertView 已经初始化的View以供使用
     * @param parent ViewPager parent
     * @return 返回需要显示的View
     */
    public abstract View getPageView(int position, View convertView, ViewGroup parent);

    @Override
    public final int getItemPosition(Object object) {
        if (pendingRefreshes > 0) {
            pendingRefreshes--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final void onPageSelected(int position) {
        // Copy pages report nothing, and real pages report their data index, so page 1 reports 0.
        if (position <= 0 || position >= items.size() - 1)
            return;
        onLoopPageSelected(position - 1);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // A size above 3 means at least two entries. With size 5, an idle stop on page 0 jumps
        // without animation to page 3, and on page 4 to page 1, so the swipe can keep going.
        if (state == ViewPager.SCROLL_STATE_IDLE && items.size() > 3) {
            if (viewPager.getCurrentItem() == 0)
                viewPager.setCurrentItem(items.size() - 2, false);
            else if (viewPager.getCurrentItem() == items.size() - 1)
                viewPager.setCurrentItem(1, false);
        }
    }

    public abstract void onLoopPageSelected(int position);

    public abstract T getItem(int position);
}
