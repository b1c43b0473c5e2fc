/*
 * A ScrollView that stops intercepting a gesture once its accumulated horizontal movement exceeds
 * its vertical movement, leaving such drags to children such as a horizontal pager.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExtend extends ScrollView {

    private float totalDx;
    private float totalDy;
    private float lastX;
    private float lastY;

    public ScrollViewExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ScrollViewExtend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewExtend(Context context) {
        super(context);
    }

    //在此还需要区分是否横向滑动了pager，如果横向滑动pager，则不进行拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Totals restart on each new press, so the decision covers only the current
                // gesture.
                totalDx = 0;
                totalDy = 0;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Absolute steps are summed, e.g. moves of (+10, +3) then (-8, +2) give totalDx 18
                // and totalDy 5, so the gesture is left to the child.
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                if (totalDx > totalDy) {
                    //横向移动viewpage,不作拦截，以便触发viewpager的onInterceptTouchEvent
                    super.onInterceptTouchEvent(event);
                    // The call above still feeds the event to ScrollView so its own tracking stays
                    // current; its result is ignored.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
