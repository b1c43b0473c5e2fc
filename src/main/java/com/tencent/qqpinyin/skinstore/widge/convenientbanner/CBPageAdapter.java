/*
 * Feeds a ViewPager with pages built by holders from a data list. When looping is on and there is
 * more than one item, the pager sees LOOP_COPIES repeats of the list. toRealPosition maps any
 * pager position back to a list index. Each page's View is also its key object.
 */
package com.tencent.qqpinyin.skinstore.widge.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ConvenientBanner, one holder per page. When looping, the pager sees many copies of
 * the data so that it can be swiped past either end.
 */
public class CBPageAdapter<T> extends PagerAdapter {

    /** Makes the holder that builds and fills one page. */
    public interface HolderCreator {
        Object newHolder();
    }

    public interface Holder<T> {
        View createView(Context context, ViewGroup container);

        void updateView(Context context, int position, T data);
    }

    static final int LOOP_COPIES = 300;

    private final HolderCreator holderCreator;
    private final List<T> data;
    private boolean canLoop;

    public CBPageAdapter(HolderCreator holderCreator, List<T> data) {
        this.holderCreator = holderCreator;
        this.data = data;
    }

    void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        // The page count depends on canLoop, so the pager must be told the data changed.
        notifyDataSetChanged();
    }

    int getRealCount() {
        return data == null ? 0 : data.size();
    }

    int toRealPosition(int position) {
        int realCount = getRealCount();
        // Example: with 4 items, pager position 603 maps to 603 % 4 = 3.
        return realCount == 0 ? 0 : position % realCount;
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        // A single item never loops, so it cannot be swiped to itself. With 5 items and looping,
        // the pager sees 1500 pages.
        return canLoop && realCount > 1 ? realCount * LOOP_COPIES : realCount;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        // A new holder and view are made for every instantiated page; none are reused.
        Holder<T> holder = (Holder<T>) holderCreator.newHolder();
        Context context = container.getContext();
        View view = holder.createView(context, container);
        int realPosition = toRealPosition(position);
        holder.updateView(context, realPosition, data.get(realPosition));
        container.addView(view);
        // Returning the view itself is what lets isViewFromObject compare by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
