package com.tencent.qqpinyin.skin.style2;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.Gradient;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;

/**
 * TextStyleInfo over an optional TextStyle. Width and height are whatever the caller sets and stay
 * 0 otherwise; KeyboardPanel.getStyle fills both.
 */
public class IndicatorItem implements TextStyleInfo {
    private SkinIniParser.TextStyle source;
    private int width;
    private int height;

    public IndicatorItem() {

    }

    public IndicatorItem(SkinIniParser.TextStyle host) {
        source = host;
    }

    @Override
    public String getText() {
        // Falls back to "QSIndicator" when there is no source or its fontName is empty.
        if (source != null && !TextUtils.isEmpty(source.fontName)) {
            return source.fontName;
        } else {
            return "QSIndicator";
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getIconId() {
        // 0 when built without a source.
        if (source == null) {
            return 0;
        } else {
            return source.weight;
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public Gradient getGradient() {
        return null;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
