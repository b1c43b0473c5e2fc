/*
 * Holds one keyboard state's text styles, labels, bounds and an optional key image, and builds
 * per-index text styles on demand. getStyle wraps each TextStyle in a fresh IndicatorItem whose
 * colour depends on this panel's name, and getPortraitKey prefers an explicit KeyInfo over one
 * built from the ImageSpec. Each constructor starts with an empty label list and a default
 * SkinConfig, so the layout getters return defaults until setLayoutInfo is called.
 */
package com.tencent.qqpinyin.skin.style2;

import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.data.api.Label;
import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * StateLayout backed by a list of TextStyle entries and one SkinConfig. The getters below map StateLayout
 * names onto SkinConfig fields with unrelated names, so that mapping, not the names, is what
 * callers depend on.
 */
public class KeyboardPanel implements StateLayout {
    private Rect bounds;
    private KeyInfo style;
    private List<SkinIniParser.TextStyle> keys;
    /**
     * -1, or any value of 0 or below, makes getStyleCount report the size of keys instead.
     */
    private int keyCount = -1;

    private List<Label> buttons;
    private SkinIniParser.SkinConfig layoutInfo;
    private String name;
    private SkinIniParser.ImageSpec layoutSource;

    public KeyboardPanel() {
        keys = new ArrayList<>();
        buttons = new ArrayList<>();
        layoutInfo = new SkinIniParser.SkinConfig();
    }

    public KeyboardPanel(SkinIniParser.TextStyle host) {
        this.keys = new ArrayList<>();
        this.keys.add(host);
        buttons = new ArrayList<>();
        layoutInfo = new SkinIniParser.SkinConfig();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public KeyInfo getPortraitKey() {
        if (this.style != null) {
            return this.style;
        }

        if (this.layoutSource == null) {
            return null;
        } else {
            // Without an explicit style, a new KeyStyle is built on every call, so two calls
            // return different objects over the same ImageSpec.
            return new KeyStyle(layoutSource);
        }
    }

    public void setStyle(KeyInfo style) {
        this.style = style;
    }

    public KeyboardPanel(List<SkinIniParser.TextStyle> keys, SkinIniParser.ImageSpec layoutSource) {
        if (keys != null) {
            // A non-null list is kept by reference, so later changes by the caller show through
            // getStyle and getStyleCount.
            this.keys = keys;
        } else {
            this.keys = new ArrayList<>();
        }

        this.buttons = new ArrayList<>();
        layoutInfo = new SkinIniParser.SkinConfig();
        this.layoutSource = layoutSource;
    }

    @Override
    public KeyInfo getLandscapeKey() {
        return null;
    }

    public void setKeys(List<SkinIniParser.TextStyle> keys) {
        this.keys = keys;
    }

    @Override
    public Label getLabel(int index) {
        // An index past the end gives null rather than throwing.
        if (index >= buttons.size()) return null;

        return buttons.get(index);
    }

    @Override
    public TextStyleInfo getStyle(int index) {
        if (index >= this.keys.size()) return null;

        SkinIniParser.TextStyle source = this.keys.get(index);
        IndicatorItem result = new IndicatorItem(source);

        // Only the name "down" picks focusColor; "up", "disable", null and any other name use
        // normalColor. For example, name "down" with index 0 gives an IndicatorItem carrying the
        // first TextStyle's focusColor and fontSize.
        if ("up".equals(name)) {
            result.setHeight(source.normalColor);
        } else if ("down".equals(name)) {
            result.setHeight(source.focusColor);
        } else if ("disable".equals(name)) {
            result.setHeight(source.normalColor);
        } else {
            result.setHeight(source.normalColor);
        }
        result.setWidth(source.fontSize);
        return result;
    }

    @Override
    public int getStyleCount() {
        // An explicit count may differ from keys.size(), and getStyle still returns null for
        // indexes at or past the list size.
        if (keyCount <= 0) {
            return this.keys.size();
        } else {
            return keyCount;
        }
    }

    public void setKeyCount(int count) {
        this.keyCount = count;
    }

    @Override
    public Rect getBounds() {
        // Returns a copy, or an empty Rect when unset, so callers cannot change the stored bounds
        // through the result.
        if (bounds == null) {
            return new Rect();
        } else {
            return new Rect(bounds);
        }
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public void setButtons(List<Label> buttons) {
        this.buttons = buttons;
    }

    public void addButton(Label button) {
        this.buttons.add(button);
    }

    @Override
    public String getFirstLabelText() {
        if (buttons.isEmpty()) {
            return null;
        } else {
            return buttons.get(0).getText();
        }
    }

    public void setLayoutInfo(SkinIniParser.SkinConfig layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    @Override
    public int getMarginLeft() {
        return layoutInfo.iconSize;
    }

    @Override
    public int getMarginTop() {
        return layoutInfo.fontSize;
    }

    @Override
    public boolean isVisible() {
        return layoutInfo.labelVisible;
    }

    @Override
    public RectF getClipBounds() {
        return layoutInfo.labelRect;
    }

    @Override
    public int getPaddingLeft() {
        return layoutInfo.labelColor;
    }

    @Override
    public int getPaddingTop() {
        return layoutInfo.minorLabelColor;
    }

    @Override
    public boolean isEnabled() {
        return layoutInfo.minorLabelVisible;
    }

    @Override
    public RectF getPressBounds() {
        return layoutInfo.minorLabelRect;
    }

    @Override
    public RectF getFirstLabelBounds() {
        return layoutInfo.iconRect;
    }

    @Override
    public boolean isScrollable() {
        return layoutInfo.hasBorder;
    }
}
