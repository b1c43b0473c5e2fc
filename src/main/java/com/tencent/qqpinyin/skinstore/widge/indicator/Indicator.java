package com.tencent.qqpinyin.skinstore.widge.indicator;

import android.view.View;

import com.tencent.qqpinyin.home.widge.indicator.slidebar.ScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;

/**
 * A row of tabs built from an IndicatorPagerHelper.IndicatorPagerAdapter, with one selected tab,
 * an optional scroll bar under it and a transition that restyles tabs while the pager scrolls.
 */
public interface Indicator {

    void setAdapter(IndicatorPagerHelper.IndicatorPagerAdapter adapter);

    /** Rebuilds the tab views from the adapter. */
    void notifyDataSetChanged();

    void setCurrentItem(int item, boolean anim);

    int getCurrentItem();

    int getPreSelectItem();

    View getItemView(int position);

    void setScrollBar(ScrollBar scrollBar);

    void setOnTransitionListener(IndicatorColorBuilder transition);

    void setOnItemSelectListener(IndicatorItemSelectListener listener);

    /** Called when a tab is tapped; without a listener the tab is selected directly. */
    void setOnIndicatorItemClickListener(IndicatorPagerHelper.OnIndicatorItemClickListener listener);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);

    interface IndicatorItemSelectListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }
}
