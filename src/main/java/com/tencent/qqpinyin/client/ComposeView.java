/*
 * Hosts a skin control as an Android view: it takes its measured size from the control's bounds
 * and draws the control through a QSCanvas wrapper that is bound to each platform Canvas. Touches
 * are forwarded to the control as numeric event codes with integer pixel points. A non-null
 * control must be attached through setContext before the view is shown or touched. Until then it
 * measures 0x0, draws only the view itself, and consumes touches without forwarding them.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinControl;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.tip.InputController;

public class ComposeView extends View {
    private SkinControl composeContext;
    private int fixedWidth = 0;
    private int fixedHeight = 0;
    private IQSCanvas canvas;

    public ComposeView(Context context) {
        super(context);

        // Forces a software layer, so the Canvas handed to onDraw and wrapped by QSCanvas is not
        // hardware accelerated.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        canvas = new QSCanvas();
    }

    public void setContext(SkinControl pLayoutControl) {
        // Null arguments are ignored, so once a control is set this method cannot detach it.
        if (pLayoutControl != null) {
            composeContext = pLayoutControl;
        }
    }

    public SkinControl getComposeContext() {
        return composeContext;
    }

    public void clearCanvas() {
        canvas.clear();
    }

    public void setHeight(int height) {
        fixedHeight = height;
    }

    public void setWidth(int width) {
        fixedWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (composeContext != null) {
            // The parent's measure specs are ignored and the size comes only from the control's
            // bounds, truncated to int; for example, a bounds width of 320.7 measures as 320.
            setMeasuredDimension((int) composeContext.getBounds().width, (int) composeContext.getBounds().height);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch, whatever its action, first dismisses timed tips through the shared
        // InputController before it is routed.
        InputController.getInstance((SkinComponents) null).dismissTimedTips(false);
        // 事件类型：1 按下，2 移动，3 抬起
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN): {
                // Coordinates are view-local and truncated to int, and the event is addressed by
                // the control's own index.
                if (composeContext != null)
                    composeContext.handleEvent(composeContext.getIndex(), 1, 0,
                            new PixelPoint((int) event.getX(), (int) event.getY()));
            }
            break;
            case (MotionEvent.ACTION_UP): {
                if (composeContext != null)
                    composeContext.handleEvent(composeContext.getIndex(), 3, 0,
                            new PixelPoint((int) event.getX(), (int) event.getY()));
            }
            break;
            case (MotionEvent.ACTION_MOVE): {
                if (composeContext != null)
                    composeContext
                            .handleEvent(composeContext.getIndex(), 2, 0,
                                    new PixelPoint((int) event.getX(), (int) event.getY()));
            }
            break;
            // Other actions, such as cancel or extra pointers, are not forwarded but are still
            // consumed below.
            default: {
            }
            break;
        }
        // Returning true for every action keeps this view as the gesture's target, so move and up
        // events follow a down.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas1) {
        // The wrapper is rebound on every draw pass because each pass may supply a different
        // Canvas.
        canvas.bindCanvas(canvas1);
        canvas.drawView(this);
        if (composeContext != null) {
            composeContext.drawItem(null, composeContext.getBounds(), canvas);
        }
    }

    public void invalidateCompose() {
        if (composeContext != null) {
            composeContext.refreshState();
        }
    }

    /**
     * Returns false when no control is attached, so a missing control reads as not ready.
     */
    public boolean getUpdateFlag() {
        if (composeContext != null) {
            return composeContext.isReady();
        }
        return false;
    }

    public void resetCompose() {
        if (composeContext != null) {
            composeContext.update();
        }
    }

    public int getCompCtrlWidth() {
        // Same truncated bounds width that onMeasure reports.
        return (int) composeContext.getBounds().width;
    }

    public int getCompCtrlHeight() {
        return (int) composeContext.getBounds().height;
    }
}
