/*
 * Describes a slide bar drawn in an indicator: where it is placed, its size per item, the view it
 * draws, and how it follows page scrolling.
 */
package com.tencent.qqpinyin.home.widge.indicator.slidebar;

import android.view.View;

public interface ScrollBar {

    enum Gravity {
        TOP, TOP_FLOAT, BOTTOM, BOTTOM_FLOAT, CENTENT, CENTENT_BACKGROUND
    }

    Gravity getGravity();

    int getItemWidth(int position);

    int getItemHeight(int position);

    View getSlideView();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
