/*
 * A scaled relative layout that acts as one button: it takes every touch for itself and copies its
 * enabled, selected and pressed state to its direct children whenever enabled changes.
 */
package com.tencent.qqpinyin.screenstyle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class QQRelativeButtonLayout extends QQRelativeLayout {
    private Context context9;
    public QQRelativeButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context9 = context;
    }

    public QQRelativeButtonLayout(Context context) {
        super(context);
        this.context9 = context;
    }

    /**
     * Always true, so touches go to this layout's own onTouchEvent and never reach the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        super.onInterceptTouchEvent(event);
        return true;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        syncChildState();
    }

    /**
     * Called only from setEnabled, so setPressed or setSelected on their own are not pushed to
     * children.
     */
    @SuppressLint("NewApi")
    private void syncChildState() {
        int size = getChildCount();
        View child;

        for (int i = size - 1; i >= 0; i--) {
            child = getChildAt(i);
            if (child != null) {
                child.setEnabled(isEnabled());
                child.setSelected(isSelected());
                child.setPressed(isPressed());
            }
        }
    }
}
