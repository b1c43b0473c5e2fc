package com.tencent.qqpinyin.home.widge.indicator;

import android.view.View;
import android.view.ViewGroup;

/**
 * A row of tabs made by an {@link ItemAdapter}, kept in step with a pager by IndicatorViewPager:
 * a tap on a tab goes to the click listener first (true means it was handled and nothing is
 * selected), then selects the tab and tells the select listener.
 */
public interface IndicatorView {

    void setAdapter(ItemAdapter adapter);

    void setCurrentItem(int item, boolean anim);

    int getPreSelectItem();

    void setItemClickable(boolean clickable);

    void setOnItemSelectListener(OnItemSelectListener listener);

    void setOnIndicatorItemClickListener(OnItemClickListener listener);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);

    interface ItemAdapter {

        int getCount();

        View getView(int position, View convertView, ViewGroup parent);
    }

    interface OnItemClickListener {

        /** True when the tap was handled here and the tab is not to be selected. */
        boolean onItemClick(View view, int position);
    }

    interface OnItemSelectListener {

        void onItemSelected(View selectItemView, int select, int preSelect);
    }
}
