/*
 * Holds one swipe-menu button's settings; SwipeMenuListView reads them when it builds a row's
 * buttons, and adds up the widths to get the menu width.
 */
package com.tencent.qqpinyin.widget.swipemenuview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its width, background and title.
 */
public class SwipeMenuItem {

    private final Context context;
    private String title;
    private int titleSize = 14;
    /**
     * Opaque white in ARGB.
     */
    private int titleColor = 0xFFFFFFFF;
    /**
     * Null until set, which gives a button with no background.
     */
    private Drawable background;
    /**
     * Zero until set; if every item of a menu has zero width, that menu's rows never start a
     * horizontal swipe.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Title text size in sp. */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
