/*
 * Declares setters for the text tied to a press and to a long press.
 */
package com.tencent.qqpinyin.accessibility;

public interface IAccessibilityFeedback {
    public void setLongPressAction(String text);

    public void setPressAction(String text);
}
