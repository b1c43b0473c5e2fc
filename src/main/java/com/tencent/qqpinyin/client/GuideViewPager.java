/*
 * A Gallery whose fling moves exactly one item instead of scrolling with momentum. A fling whose
 * end lies right of its start sends a left D-pad key, any other fling a right key, and the fling
 * always counts as handled.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class GuideViewPager extends Gallery {

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (isScrollingLeft(e1,e2)){
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,null);
        }
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the finger ended to the right of where it started; equal positions count as
        // false and move right.
        return e2.getX() > e1.getX();
    }

}
