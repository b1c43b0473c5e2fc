/*
 * Holds the font settings used when rendering a skin: size, scale, base size, a registered color
 * id, a typeface index and style flags. Values come from a SkinControlState through load, or are
 * copied from another instance through copy, getParentStyle or clone. The typeface is stored as an
 * index into the host text manager's key table, and its name is looked up only when first
 * requested. Several FontSource getters return fields other than their names suggest, so check the
 * mapping before using them.
 */
package com.tencent.qqpinyin.skin.render;

import com.tencent.qqpinyin.skin.core.SkinPlaceholder;
import com.tencent.qqpinyin.skin.layout.grid.SkinControlState;
import com.tencent.qqpinyin.skin.interfaces.FontSource;
import com.tencent.qqpinyin.skin.interfaces.KeyMapper;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.xml.RenderFactory;

public final class FontStyle extends SkinPlaceholder implements FontSource {

    private int colorId;
    private float scale;
    private boolean bold;
    private float size;
    private int typefaceId;
    protected SkinHost skin;

    /**
     * Delegates to getParentStyle, so this returns a new FontStyle with the style fields copied
     * rather than a field-by-field Object.clone.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return getParentStyle();
    }
    private String name;
    private KeyMapper fontTable;
    private float baseSize;
    private boolean loaded;
    private boolean underline;
    private boolean italic;

    /**
     * Requires a skin whose control manager supplies the text manager that serves as fontTable.
     * The size starts at 16, the scale at 1 and typefaceId at -1 until load or setTypeface runs.
     */
    public FontStyle(SkinHost skin) {
        fontTable = null;
        loaded = false;
        underline = false;
        bold = false;
        italic = false;
        size = 16.0f;
        scale = 1.0f;
        underline = false;
        typefaceId = -1;
        this.skin = skin;
        fontTable = skin.getCtrlManager().getTextManager();
    }

    /**
     * Returns null for a null source; the cached name and loaded are not copied, so the copy looks
     * up its name again and isBold reports false.
     */
    public static FontStyle copy(FontStyle source) {
        if (source != null) {
            FontStyle dest = new FontStyle(source.skin);
            dest.underline = source.underline;
            dest.bold = source.bold;
            dest.italic = source.italic;
            dest.typefaceId = source.typefaceId;
            dest.size = source.size;
            dest.scale = source.scale;
            dest.colorId = source.colorId;
            dest.baseSize = source.baseSize;
            return dest;
        }
        return null;
    }

    public final void setScale(float v) {
        scale = v;
    }

    /**
     * The size comes from the state's x value, the scale from its y value and underline from its
     * visibility. baseSize keeps the loaded size, so a later setSize does not change it.
     */
    public final void load(SkinControlState skincontrolstate) {
        RenderFactory renderfactory = new RenderFactory(skin);
        italic = false;
        colorId = renderfactory.registerColor(skincontrolstate.getSkin());
        size = skincontrolstate.getX();
        scale = skincontrolstate.getY();
        baseSize = size;
        underline = skincontrolstate.isVisible();
        bold = false;
        typefaceId = skin.getCtrlManager().getTextManager().indexOfKey(skincontrolstate.getName());
    }

    @Override
    public final boolean equals(Object obj) {
        // Only identity returns true; any other object, including another FontStyle, gives false.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FontStyle)) {
            return false;
        }

        return false;
    }

    @Override
    public final String getName() {
        if (name == null) {
            name = fontTable.getStringValue(typefaceId);
        }
        return name;
    }

    /**
     * If the text manager cannot load the requested typeface, the index of a fixed fallback name
     * is used instead.
     */
    public final void setTypeface(String name) {
        if (skin.getCtrlManager().getTextManager().loadTypeface(name) != null) {
            typefaceId = fontTable.indexOfKey(name);
        } else {
            typefaceId = fontTable.indexOfKey("微软雅黑");
        }
    }

    @Override
    public final float getSize() {
        return size;
    }

    /**
     * Returns scale.
     */
    @Override
    public final float getAscent() {
        return scale;
    }

    @Override
    public final int getStyle() {
        return colorId;
    }

    @Override
    public final FontSource getParentStyle() {
        FontStyle fontslave = new FontStyle(skin);
        fontslave.underline = underline;
        fontslave.bold = bold;
        fontslave.italic = italic;
        fontslave.typefaceId = typefaceId;
        fontslave.size = size;
        fontslave.scale = scale;
        fontslave.colorId = colorId;
        fontslave.baseSize = baseSize;
        return fontslave;
    }

    @Override
    public final void setSize(float f) {
        size = f;
    }

    public final void setBaseSize(float f) {
        baseSize = f;
    }

    @Override
    public final float getDescent() {
        return baseSize;
    }

    @Override
    public final boolean isBold() {
        return loaded;
    }

    @Override
    public final void reset() {
        loaded = true;
    }
}
