/*
 * Font description: name, settable size, style, bold flag, ascent, descent, a parent FontSource
 * and a reset.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface FontSource {
    String getName();
    void setSize(float size);
    float getSize();
    int getStyle();
    boolean isBold();
    FontSource getParentStyle();
    float getAscent();
    float getDescent();
    void reset();
}
