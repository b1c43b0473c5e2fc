/*
 * Text-measuring registry: height, width and ascent come back as ints for a FontSource, styles are
 * read by index and typefaces are loaded by name, plus a clip rect and cache clearing.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.graphics.Typeface;

public interface SkinRegistry {
    void clearTextCache();
    void setClipRect(float left, float top, float right, float bottom);
    int getTextHeight(FontSource style);
    FontSource getStyleAt(int index);
    int getTextWidth(FontSource style);
    int getTextAscent(FontSource style);
    Typeface loadTypeface(String name);
}
