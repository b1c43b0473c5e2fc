/*
 * Serves a fixed list of prebuilt views as ViewPager pages: instantiateItem attaches the view at a
 * position and returns that view as the page key, destroyItem detaches it again, and
 * isViewFromObject matches the two by identity.
 */
package com.tencent.qqpinyin.clipboard;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ClipBoardAdapter extends PagerAdapter {
   private List<View> views;

    /**
     * Set once from the list size in the constructor and stays 0 for a null or empty list, so both
     * item callbacks then do nothing.
     */
    private int count;

    public ClipBoardAdapter(List<View> views){

        this.views = views;
        if (views == null || views.isEmpty()){
            return;
        }
        count = views.size();
    }

    @Override
    public int getCount() {
        return count;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (count <= 0 || position >= count)
            return;
        View view = (View) views.get(position);
        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (count <= 0 || position >= count)
            return null;
        View view = (View) views.get(position);
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

}
