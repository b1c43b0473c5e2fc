/*
 * A ViewPager whose swipe gestures are switched by setScanScroll. The flag starts false, so
 * swiping is ignored until enabled, while setCurrentItem still changes pages. Exceptions from the
 * base touch handling are caught and printed.
 */
package com.tencent.qqpinyin.thirdfont;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FontViewPager extends ViewPager {

    private boolean scanScroll;

    public FontViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * With swiping off, touches are reported as unhandled. With swiping on, a base-class exception
     * also yields false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        /** 是否允许手势滑动 */
        if (this.scanScroll) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * The base intercept runs before the flag is checked, so it sees every event. While swiping is
     * off, false is returned so children receive the touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /** 对拦截默认处理 */
        boolean b = false;
        try {
            b = super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        /** 是否允许手势滑动 */
        if (!scanScroll) {
            return false;
        }
        return b;
    }

    protected FontViewPager() {
        super(null);
    }

}
