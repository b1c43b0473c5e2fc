/*
 * Extends the base control with three ordered lists (text rectangles, plain rectangles and named
 * states) plus an optional default text rectangle, and maps them onto ControlElement. Loaders
 * append items with the add methods, and readers fetch them by position. An index past the end
 * yields null or an empty fallback rather than an exception. getWidth and getHeight report the
 * state and text-rectangle counts, and getText and getStyleShadow read the default item.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.data.api.ControlElement;
import com.tencent.qqpinyin.skin.loader.KeyboardUtils;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

import java.util.ArrayList;
import java.util.List;

public abstract class ControlItemData extends BaseControlData implements ControlElement {

    private List<TextRectItem> textRectItems = new ArrayList<>();
    private List<RectItem> rectItems = new ArrayList<>();
    private List<StateItem> stateItems = new ArrayList<>();

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (TextRectItem textRect : textRectItems) {
            sb.append("text >> " + textRect.text + " ######### rect >> " + textRect.bounds);
            sb.append("\n");
        }
        for (StateItem stateItem : stateItems) {
            sb.append("text >> " + stateItem.text + " ######### state >> " + stateItem.stateName);
            sb.append("\n");
        }
        return sb.toString() + super.toString();
    }

    /**
     * Every text rect is passed to KeyboardUtils.toPoints before it is stored, so items read back
     * through getTextRectItem have already gone through that call.
     */
    public void addTextRect(TextRectItem textRectItem) {
        KeyboardUtils.toPoints(textRectItem);
        textRectItems.add(textRectItem);
    }

    public void addRectItem(RectItem rectItem) {
        rectItems.add(rectItem);
    }

    public RectItem getRectItem(int index) {
        return index < rectItems.size() ? rectItems.get(index) : null;
    }

    public void addStateItem(StateItem stateItem) {
        stateItems.add(stateItem);
    }

    private TextRectItem defaultItem = null;

    public void setDefaultItem(TextRectItem rect) {
        this.defaultItem = rect;
    }


    /**
     * Only the upper bound is checked: an index equal to or past the size gives null, while a
     * negative index reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public TextRectItem getTextRectItem(int index) {
        return index < textRectItems.size() ? textRectItems.get(index) : null;
    }

    @Override
    public List<StateItem> getItems() {
        return stateItems;
    }

    /**
     * Returns the pressable flag, which starts false and is not changed by any method here; the
     * visible flag of BaseControlData is read through isNodeVisible.
     */
    @Override
    public boolean isVisible() {
        return pressable;
    }

    @Override
    public int getWidth() {
        return stateItems.size();
    }

    @Override
    public int getHeight() {
        return textRectItems.size();
    }

    protected String getText(int index) {
        if (getTextRectItem(index) != null) {
            return getTextRectItem(index).text;
        }
        return "";
    }

    /**
     * With no text rect at the index the result is an all-zero FloatRect rather than null, so
     * callers can use it without a null check.
     */
    protected FloatRect getRect(int index) {
        if (getTextRectItem(index) != null) {
            return new FloatRect(getTextRectItem(index).bounds);
        } else {
            return new FloatRect(0.0F, 0.0F, 0.0F, 0.0F);
        }
    }

    public static class TextRectItem {
        public String text;
        public FloatRect bounds;

        public void setBounds(String s1, String s2, String s3, String s4) {
            bounds = new FloatRect(Float.parseFloat(s1),
                    Float.parseFloat(s2),
                    Float.parseFloat(s3),
                    Float.parseFloat(s4));
        }
    }

    public static class RectItem {
        public String text;
        public FloatRect bounds;

        public void setBounds(String s1, String s2, String s3, String s4) {
            bounds = new FloatRect(Float.parseFloat(s1),
                    Float.parseFloat(s2),
                    Float.parseFloat(s3),
                    Float.parseFloat(s4));
        }
    }

    public static class StateItem {
        public String text;
        public String stateName;
    }

    /**
     * Both getText and getStyleShadow return null until setDefaultItem has been given a non-null
     * item.
     */
    @Override
    public String getText() {
        return defaultItem == null ? null : defaultItem.text;
    }

    @Override
    public FloatRect getStyleShadow() {
        return defaultItem == null ? null : new FloatRect(defaultItem.bounds);
    }

    private boolean pressable = false;

    @Override
    public boolean isClickable() {
        return enabled;
    }

    private boolean enabled = true;
    public void setEnabled(boolean b) {
        enabled = b;
    }
}
