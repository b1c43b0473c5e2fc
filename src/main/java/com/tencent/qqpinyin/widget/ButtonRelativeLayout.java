/*
 * Makes a relative layout act as one button. It takes every touch event away from its children,
 * and whenever its enabled state is set it copies its enabled, selected and pressed states onto
 * each direct child.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ButtonRelativeLayout extends RelativeLayout {

    public ButtonRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true intercepts every gesture, so children never receive touches and the
        // layout's own touch handling gets them.
        super.onInterceptTouchEvent(ev);
        return true;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setState();
    }

    private void setState() {
        // Runs only from setEnabled, so a change to selected or pressed alone is not pushed by
        // this loop.
        for(int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if(child != null) {
                child.setEnabled(isEnabled());
                child.setSelected(isSelected());
                child.setPressed(isPressed());
            }
        }
    }
}
