/*
 * Event object that holds one alpha value, which callers set after construction.
 */
package com.tencent.qqpinyin.home.event;

public class ThemeAlpha {
    private int alpha;

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
