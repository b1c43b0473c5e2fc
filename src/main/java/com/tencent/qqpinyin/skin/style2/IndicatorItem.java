/*
 * Supplies text style values for an indicator, reading font name and weight from an optional
 * TextStyle and holding size and colour as plain settable ints.
 */
package com.tencent.qqpinyin.skin.style2;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.Gradient;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;

/**
 * TextStyleInfo over an optional TextStyle. The text size (width) and colour (height) are whatever
 * the caller sets and stay 0 otherwise; KeyboardPanel.getStyle fills both.
 */
public class IndicatorItem implements TextStyleInfo {
    /**
     * May be null, in which case the getters below fall back to fixed values.
     */
    private SkinIniParser.TextStyle source;
    private int width;
    private int height;

    public IndicatorItem() {

    }

    public IndicatorItem(SkinIniParser.TextStyle host) {
        source = host;
    }

    @Override
    public String getFontName() {
        // An absent source and an empty font name both give the fixed name "QSIndicator".
        if (source != null && !TextUtils.isEmpty(source.fontName)) {
            return source.fontName;
        } else {
            return "QSIndicator";
        }
    }

    @Override
    public int getTextSize() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getTextWeight() {
        // Weight is 0 when there is no source.
        if (source == null) {
            return 0;
        } else {
            return source.weight;
        }
    }

    @Override
    public int getColor() {
        return height;
    }

    @Override
    public boolean isItalic() {
        // Italic is never reported and no shadow is provided, whatever the source holds.
        return false;
    }

    @Override
    public Gradient getShadow() {
        return null;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
