/*
 * Exposes an image spec as a key border: its image path, drawable, nine-patch stretch rectangle
 * and padding. Every getter except getAlpha reads the spec given at construction.
 */
package com.tencent.qqpinyin.skin.style2;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.data.api.KeyBorder;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.style2.SkinIniParser.ImageSpec;

public class ImageStyle implements KeyBorder {

    private ImageSpec style;

    public ImageStyle(ImageSpec style) {
        this.style = style;

    }

    public ImageStyle(){

    }

    @Override
    public String getName() {
        return style.imagePath;
    }

    /**
     * Falls back to an all-zero FloatRect when the spec has no drawable, so this getter does not
     * return null.
     */
    @Override
    public FloatRect getIcon() {
        return style.drawable == null ? new FloatRect(0f, 0f, 0f, 0f) : style.drawable;
    }

    /**
     * params holds the stretch edges in one of two layouts. With four values {a, b, c, d} the rect
     * is left a, top c, right b, bottom d, so {10, 20, 5, 15} gives (10, 5, 20, 15); with six
     * values entries 1, 4, 2 and 5 become left, top, right and bottom. Any other length returns an
     * empty Rect, while a missing array returns null.
     */
    @Override
    public Rect getBounds() {
        if (style.params == null)
            return null;

        // 对nineRect的解析（分两种情况）
        Rect nineRect = new Rect();
        if (style.params.length == 4) {
            nineRect = new Rect(style.params[0], style.params[2], style.params[1], style.params[3]);
        } else if (style.params.length == 6) {
            nineRect = new Rect(style.params[1], style.params[4], style.params[2], style.params[5]);
        }

        return nineRect;
    }

    /**
     * Derived from the params count: 4 values give 5, 6 values give 7, no params give 0.
     */
    @Override
    public int getLegacyPadding() {
        return style.params == null ? 0 : (style.params.length + 1);
    }

    /**
     * Returns a new Rect copied from the spec's padding, so callers can change it without touching
     * the spec; with no padding, an empty Rect.
     */
    @Override
    public Rect getPaddingRect() {
        if (style.padding == null) {
            return new Rect();
        }
        return new Rect(style.padding);
    }

    @Override
    public int getAlpha() {
        return -1;
    }
}
