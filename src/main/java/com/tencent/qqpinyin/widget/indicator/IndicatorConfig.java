/*
 * Holds indicator settings; without attributes the defaults mean horizontal, centred, bubble
 * drawable, no animators, sizes replaced by 2dp, and an unselected drawable equal to the selected
 * one.
 */
package com.tencent.qqpinyin.widget.indicator;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.qqpinyin.R;

/**
 * 气泡指示器属性配置类
 **/
public class IndicatorConfig {
    int itemWidth = -1;
    int itemHeight = -1;
    int itemMargin = -1;

    int selectedAnimatorId = 0;
    int unselectedAnimatorId = 0;
    int selectedDrawableRes = R.drawable.bubble_indicator;
    int unselectedDrawableRes;

    int orientation = LinearLayout.HORIZONTAL;
    int gravity = Gravity.CENTER;

    IndicatorConfig() {}
}
