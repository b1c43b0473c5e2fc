/*
 * ViewPager that shows media items full screen, one routed preview fragment per page. setItems
 * installs a fragment adapter over the list, jumps to the starting index and reports later page
 * changes to a callback. canScroll lets a zoomable ImageViewTouch keep a horizontal drag while it
 * can still pan. Exceptions thrown by ViewPager's own touch handling are caught and logged, so a
 * bad touch sequence doesn't crash the app.
 */
package com.tencent.qqpinyin.home.media_selector.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.modulebus.routerbus.RouterBus;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.tencent.qqpinyin.home.activity.fragment.ImagePreviewFragment;
import com.tencent.qqpinyin.home.bean.IMediaItem;

import java.util.ArrayList;

public class PreviewViewPager<T extends IMediaItem> extends ViewPager {

    /**
     * Builds a fresh fragment for each position on request; FragmentPagerAdapter keeps the
     * fragments it has already created.
     */
    private static class PreviewPagerAdapter<T extends IMediaItem> extends FragmentPagerAdapter {

        private ArrayList<T> items;
        private OnPrimaryItemSetListener primaryListener;
        private OnLongClickListener longClickListener;

        public PreviewPagerAdapter(FragmentManager fm, ArrayList<T> items, OnPrimaryItemSetListener primaryListener, OnLongClickListener longClickListener) {
            super(fm);
            this.items = items;
            this.primaryListener = primaryListener;
            this.longClickListener = longClickListener;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // putParcelable needs the item to be Parcelable; the fragment reads it back under the
            // key "data".
            bundle.putParcelable("data", items.get(position));
            // The fragment is obtained through the router by path rather than constructed here;
            // the null check below allows for the router returning none.
            ImagePreviewFragment fileFragment = (ImagePreviewFragment) RouterBus.getInstance().build("home/ImagePreviewFragment").with(bundle).getFragment();
            if (longClickListener != null && fileFragment != null) {
                fileFragment.setLongClickListener(longClickListener);
            }
            return fileFragment;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, giving zero pages instead of an exception.
            return items == null ? 0 : items.size();
        }
    }

    public interface OnPrimaryItemSetListener {

        void onPrimaryItemSet(int position);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            // A zoomed image that can still pan in direction dx claims the drag, so the pager only
            // turns the page once the image has reached its edge.
            return ((ImageViewTouch) v).canScroll(dx) || super.canScroll(v, checkV, dx, x, y);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }


    public void setItems(ArrayList<T> list, int selectedIndex, FragmentManager fm, final OnPrimaryItemSetListener primaryListener, OnLongClickListener longClickListener) {
        // The adapter must be set first so that setCurrentItem works against the new page count.
        setAdapter(new PreviewPagerAdapter<T>(fm, list, primaryListener, longClickListener));
        setCurrentItem(selectedIndex);
        // The listener is added after setCurrentItem, so the initial jump to selectedIndex does
        // not reach primaryListener; only later page changes do.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (null != primaryListener) {
                    primaryListener.onPrimaryItemSet(position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // If super throws, the exception is logged and the event is reported as not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // If super throws, the event is treated as unhandled.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
