package com.tencent.qqpinyin.skinstore.widge.indicator.slidebar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;

import com.tencent.qqpinyin.home.widge.indicator.slidebar.ScrollBar;

/**
 * A solid, optionally rounded bar that an indicator slides under its selected tab. Without a bar
 * width it is as wide as the tab; a bottom margin lifts it off the indicator's edge.
 */
public class SlideScrollBar implements ScrollBar {

    private final View slideView;
    private final GradientDrawable shape;
    private final Gravity gravity;
    private final int height;
    private int barWidth;
    private int bottomMargin;

    public SlideScrollBar(Context context, int color, int height) {
        this(context, color, height, Gravity.BOTTOM, 0f);
    }

    public SlideScrollBar(Context context, int color, int height, Gravity gravity, float radius) {
        this.height = height;
        this.gravity = gravity;
        shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        slideView = new View(context);
        slideView.setBackgroundDrawable(shape);
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
        slideView.setBackgroundDrawable(bottomMargin > 0 ? new InsetDrawable(shape, 0, 0, 0, bottomMargin) : shape);
    }

    @Override
    public Gravity getGravity() {
        return gravity;
    }

    /** The bar's width, or 0 when it takes the tab's width. */
    @Override
    public int getItemWidth(int position) {
        return barWidth;
    }

    @Override
    public int getItemHeight(int position) {
        return height + bottomMargin;
    }

    @Override
    public View getSlideView() {
        return slideView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A solid bar looks the same at every offset: the indicator moves it.
    }
}
