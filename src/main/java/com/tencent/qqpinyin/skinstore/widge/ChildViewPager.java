/*
 * A ViewPager that settles, per gesture, whether its parent may take over the touch stream.
 * Horizontal drags inside the pager stay with it. Vertical drags go to the parent. At the first or
 * last page, an outward swipe also goes to the parent unless it began on a child view tagged
 * "view_flow_1" or "view_flow_3". Exceptions thrown by ViewPager's own touch handling are printed
 * and treated as unhandled, so they do not crash.
 */
package com.tencent.qqpinyin.skinstore.widge;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChildViewPager extends ViewPager {

    /**
     * The down position; it is not updated during moves, so each move's direction is measured from
     * where the gesture began.
     */
    private int lastX;
    private int lastY;
    /**
     * Set once on each ACTION_DOWN and read on each move to choose whether an edge swipe stays in
     * this pager.
     */
    boolean touchOnFlow = false;

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在第一个或最后一个item向外滑动时，若按下点不在 view_flow 视图内，
     * 则允许父布局拦截该手势，否则由当前ViewPager处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Blocks the parent at first, so a gesture stays here until a move shows that the
                // parent should get it.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                // Reset on every down so a previous gesture's result never carries over.
                touchOnFlow = false;
                if (getCurrentItem() == 0) {
                    View view=findViewWithTag("view_flow_1");
                    if(view!=null){
                        touchOnFlow = isTouchInView(view, ev);
                    }
                } else if(getCurrentItem() == getAdapter().getCount() - 1) {
                    View view=findViewWithTag("view_flow_3");
                    if(view!=null){
                        touchOnFlow = isTouchInView(view, ev);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int xMove = (int) ev.getX();
                int yMove = (int) ev.getY();
                // dx is the down x minus the current x. A finger moving from 100 to 130 gives dx =
                // -30, a rightward swipe.
                int dx = lastX - xMove;
                int dy = lastY - yMove;
                if (Math.abs(dx) >= Math.abs(dy)) {// 向左或向右滑动
                    // 向右滑动
                    if (getCurrentItem() == 0 && dx <= 0) {
                        // Passing touchOnFlow lets the parent intercept an outward swipe at the
                        // first page, unless it started on the tagged view.
                        getParent().requestDisallowInterceptTouchEvent(touchOnFlow);
                        // 向左滑动
                    } else if (getCurrentItem() == getAdapter().getCount()  - 1
                            && dx >= 0) {
                        getParent().requestDisallowInterceptTouchEvent(touchOnFlow);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {// 竖直滑动交给父布局处理
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        // Exceptions from the ViewPager's dispatch are printed and the event is reported as not
        // handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tests the raw screen point against the view's on-screen bounds, edges included; a point
     * exactly on the right or bottom edge counts as inside.
     */
    public boolean isTouchInView(View view, MotionEvent ev) {
        if(view == null){
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
                || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * An IllegalArgumentException from the ViewPager is printed and the event is reported as not
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex){
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
