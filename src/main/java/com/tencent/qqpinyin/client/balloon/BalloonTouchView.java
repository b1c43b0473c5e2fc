/*
 * Touch view for a balloon popup that forwards each touch event to a BalloonRenderer and lets the
 * renderer draw. setBalloonHint must be called before the view is measured, touched or drawn,
 * because each of these uses the renderer.
 */
package com.tencent.qqpinyin.client.balloon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class BalloonTouchView extends View {
    private Point touchPoint = new Point();
    private BalloonRenderer renderer;

    public BalloonTouchView(Context context) {
        super(context);
    }

    public void setBalloonHint(BalloonRenderer renderer) {
        this.renderer = renderer;
        // Switches the view to a software layer each time a renderer is set, then invalidates so
        // the new renderer draws.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the shared InputModeBalloon.popupWidth; height is whatever the renderer
        // reports.
        setMeasuredDimension(InputModeBalloon.popupWidth, renderer.getViewHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so pointer actions that carry a pointer index fall to the
        // default branch and cancel, as ACTION_CANCEL does.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchPoint.set((int) event.getX(), (int) event.getY());
            renderer.onTouchDown(touchPoint);
            break;

        case MotionEvent.ACTION_MOVE:
            touchPoint.set((int) event.getX(), (int) event.getY());
            // Moves always pass a scale of 1.
            renderer.onTouchMove(touchPoint, 1);
            break;

        case MotionEvent.ACTION_UP:
            renderer.onTouchUp();
            break;

        case MotionEvent.ACTION_OUTSIDE:
            renderer.onOutside();
            break;

        default:
            renderer.onCancel();
            break;
        }

        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.draw(canvas);
    }
}
