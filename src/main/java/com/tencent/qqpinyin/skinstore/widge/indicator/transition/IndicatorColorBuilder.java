package com.tencent.qqpinyin.skinstore.widge.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Restyles a tab's text as it is selected: the colour and the text size move from the unselected
 * value to the selected one with the selected share (0 to 1) that the indicator reports while the
 * pager scrolls. Only what was set is changed, so a tab keeps its own colour list when no colours
 * are given. Subclasses may override onTransition to style tabs themselves.
 */
public class IndicatorColorBuilder {

    private boolean hasColor;
    private int selectColor;
    private int unSelectColor;

    private boolean hasSize;
    private float selectSize;
    private float unSelectSize;
    private int sizeUnit = TypedValue.COMPLEX_UNIT_SP;

    public IndicatorColorBuilder setColor(int selectColor, int unSelectColor) {
        this.hasColor = true;
        this.selectColor = selectColor;
        this.unSelectColor = unSelectColor;
        return this;
    }

    /**
     * Sets the text sizes of a selected and an unselected tab, in pixels when inPixels is true,
     * else in sp.
     */
    public IndicatorColorBuilder build(int selectSize, int unSelectSize, boolean inPixels) {
        this.hasSize = true;
        this.selectSize = selectSize;
        this.unSelectSize = unSelectSize;
        this.sizeUnit = inPixels ? TypedValue.COMPLEX_UNIT_PX : TypedValue.COMPLEX_UNIT_SP;
        return this;
    }

    public void onTransition(View view, int position, float selectPercent) {
        TextView textView = getTextView(view);
        if (textView == null) {
            return;
        }
        if (hasColor) {
            textView.setTextColor(blend(unSelectColor, selectColor, selectPercent));
        }
        if (hasSize) {
            textView.setTextSize(sizeUnit, unSelectSize + (selectSize - unSelectSize) * selectPercent);
        }
    }

    protected TextView getTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = getTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int blend(int from, int to, float percent) {
        int a = channel(from >>> 24, to >>> 24, percent);
        int r = channel((from >> 16) & 0xFF, (to >> 16) & 0xFF, percent);
        int g = channel((from >> 8) & 0xFF, (to >> 8) & 0xFF, percent);
        int b = channel(from & 0xFF, to & 0xFF, percent);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int from, int to, float percent) {
        return Math.round(from + (to - from) * percent);
    }
}
