/*
 * A StateLayout bean that stores a name, portrait and landscape KeyInfo, and lists of text styles
 * and labels. Style and label lookups return null for an index at or past the list size. The
 * first-label methods read index 0 of the label list. All other StateLayout methods return fixed
 * values that no setter can change.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.data.api.Label;
import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple "Bean" repesenting a skin layout.
 */
public class SkinLayout implements StateLayout {

    private String name;
    private KeyInfo portraitKey;
    private KeyInfo landscapeKey;
    /**
     * Starts as an empty list, so addStyle works before setStyles is ever called.
     */
    private List<TextStyleInfo> styles = new ArrayList<TextStyleInfo>();
    /**
     * Empty until setLabels runs; no method adds a single label, so labels only arrive as a whole
     * list.
     */
    private List<Label> labels = new ArrayList<Label>();

    public SkinLayout() {
    }

    public SkinLayout(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints the name, the portrait key and the styles list on separate lines; the landscape
        // key and the labels are not printed.
        return new StringBuffer()
                .append('\n')
                .append(this.name)
                .append('\n')
                .append(this.portraitKey)
                .append('\n')
                .append(this.styles)
                .toString();
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String n) {
        this.name = n;
    }

    @Override
    public KeyInfo getPortraitKey() {
        return this.portraitKey;
    }

    public void setPortraitKey(KeyInfo pk) {
        this.portraitKey = pk;
    }

    @Override
    public KeyInfo getLandscapeKey() {
        return this.landscapeKey;
    }

    public void setLandscapeKey(KeyInfo k) {
        this.landscapeKey = k;
    }

    /**
     * Only the upper bound is checked: with 2 styles, getStyle(1) gives the second style and
     * getStyle(2) gives null, while a negative n reaches List.get and throws
     * IndexOutOfBoundsException.
     */
    @Override
    public TextStyleInfo getStyle(int n) {
        if (n >= getStyleCount()) {
            return null;
        }
        return this.styles.get(n);
    }

    /**
     * Stores the caller's list object itself, so later addStyle calls append to that list, and
     * passing null makes getStyleCount and addStyle throw NullPointerException.
     */
    public void setStyles(List<TextStyleInfo> ss) {
        this.styles = ss;
    }

    public void addStyle(TextStyleInfo s) {
        this.styles.add(s);
    }

    @Override
    public int getStyleCount() {
        return this.styles.size();
    }

    /**
     * Same bounds rule as getStyle: with 3 labels, getLabel(3) gives null.
     */
    @Override
    public Label getLabel(int n) {
        if (n >= getLabelCount()) {
            return null;
        }
        return this.labels.get(n);
    }

    /**
     * Stores the caller's list object itself; passing null makes getLabelCount and the first-label
     * methods throw NullPointerException.
     */
    public void setLabels(List<Label> ls) {
        this.labels = ls;
    }

    public int getLabelCount() {
        return this.labels.size();
    }

    /**
     * Returns a new all-zero Rect on each call, so callers may change it without affecting later
     * calls.
     */
    @Override
    public Rect getBounds() {
        return new Rect();
    }

    @Override
    public String getFirstLabelText() {
        // An empty label list gives null instead of an exception.
        if (this.labels.isEmpty()) {
            return null;
        }
        return this.labels.get(0).getText();
    }

    @Override
    public RectF getFirstLabelBounds() {
        if (this.labels.isEmpty()) {
            return null;
        }
        Label label0 = this.labels.get(0);
        // The bounds sit at the origin, so a label 40 wide and 20 high gives RectF(0, 0, 40, 20).
        return new RectF(0, 0, label0.getWidth(), label0.getHeight());
    }

    /**
     * From here on the values are fixed: zero margins and padding, null clip and press rects,
     * always visible and enabled, never scrollable.
     */
    @Override
    public int getMarginLeft() {
        return 0;
    }

    @Override
    public int getMarginTop() {
        return 0;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public RectF getClipBounds() {
        return null;
    }

    @Override
    public int getPaddingLeft() {
        return 0;
    }

    @Override
    public int getPaddingTop() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public RectF getPressBounds() {
        return null;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

}
