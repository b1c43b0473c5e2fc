/*
 * A ViewPager whose swiping can be switched off and which contains touch exceptions. Setting
 * slideable to false stops both interception and the pager's own touch handling. Setting
 * scrollable to false stops only interception, which leaves gestures to the children.
 * onInterceptTouchEvent claims a gesture once horizontal movement passes the touch slop.
 * requestDisallowInterceptTouchEvent records a child's request so that multi-finger events can
 * still reach the pager.
 */
package com.tencent.qqpinyin.thirdexp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ExpViewPager extends ViewPager {

    private boolean slideable = true;   //是否可滑动
    private boolean scrollable = true;  //是否可滚动
    private int lastTouchX;
    private int lastTouchY;
    private int touchSlop;
    private boolean disallowIntercept = false;

    public ExpViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // An IllegalArgumentException or ArrayIndexOutOfBoundsException from dispatch is
            // swallowed and the event is reported as unhandled, so a bad pointer index doesn't
            // crash the app.
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException arrayEx) {
            // 忽略触摸分发时抛出的异常
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (slideable) {
            try {
                return super.onTouchEvent(event);
            } catch (Exception e) {
                // 忽略触摸处理时抛出的异常
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slideable) {
            return false;
        }

        if (scrollable) {
            // With several pointers down while a child blocks interception, the block is lifted,
            // the event is dispatched through ViewPager, and then the block is restored so the
            // child's request survives.
            if (event.getPointerCount() > 1 && disallowIntercept) {
                // 多指触摸 操作情况
                requestDisallowInterceptTouchEvent(false);
                boolean handled = super.dispatchTouchEvent(event);
                requestDisallowInterceptTouchEvent(true);
                return handled;
            } else {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates keep the distance unaffected by the pager's own
                        // scrolling.
                        lastTouchX = (int) event.getRawX();
                        lastTouchY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 横向移动超过slop时拦截
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        int disX = Math.abs(x - lastTouchX);
                        int disY = Math.abs(y - lastTouchY);
                        // Intercepts when horizontal movement dominates and exceeds the slop. For
                        // example, with a slop of 16, moving 20px across and 5px down intercepts,
                        // while 10px across does not.
                        if (disY < disX && disX > touchSlop) {
                            return true;
                        }
                }
                // ACTION_MOVE has no break, so movements below the threshold also reach
                // ViewPager's own check.
                try {
                    return super.onInterceptTouchEvent(event);
                } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException arrayEx) {
                    // 忽略拦截判断时抛出的异常
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Stored so that onInterceptTouchEvent knows when a child has blocked interception.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
