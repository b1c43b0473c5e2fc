/*
 * Pager adapter over a list of RecyclerView pages. instantiateItem adds the page at a position to
 * the ViewPager and returns that view as its key, so isViewFromObject is an identity check and
 * destroyItem removes that same view. A null list yields zero pages. The list is held by
 * reference, so later changes to it show through getCount.
 */
package com.tencent.qqpinyin.chat_bubble.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ChatBubblePagerAdapter extends PagerAdapter {
    private List<RecyclerView> pages;

    public ChatBubblePagerAdapter(List<RecyclerView> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
