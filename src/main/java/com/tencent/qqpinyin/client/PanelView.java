/*
 * A custom View that hands painting and touch input to a PanelCtrl, limited to a FloatRect called
 * bounds. onDraw wraps the platform Canvas in a QSCanvas before the controller paints. onMeasure
 * sizes the view from the origin out to the far edges of bounds. Touches become dispatchEvent
 * calls with codes 1, 2 and 3. A touch-down outside bounds, an outside-touch action or a Back key
 * release dismisses the popup instead. With ctrl null, nothing is painted or dispatched.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.platform.QSCanvas;

public final class PanelView extends View {
    private FloatRect bounds;
    private IQSCanvas canvas = new QSCanvas();
    private PanelCtrl ctrl;
    private PopupWindow popup;
    private String viewTag = "QQInput:QSPanelCtrlView";

    public PanelView(Context context) {
        super(context);
    }

    public final void reset() {
        this.canvas.reset();
    }

    @Override
    protected final void onDraw(Canvas canvas2) {
        // The wrapper must be attached to this frame's Canvas before drawView and onPaint, because
        // the platform hands over a Canvas per draw pass.
        this.canvas.attachCanvas(canvas2);
        this.canvas.drawView(this);
        if (this.ctrl != null) {
            this.ctrl.onPaint(null, this.bounds, this.canvas);
        }
    }

    @Override
    protected final void onMeasure(int i, int i2) {
        if (this.bounds != null) {
            // Size reaches the far edge of bounds rather than its width alone, e.g. x=10,
            // width=100 gives a measured width of 110.
            setMeasuredDimension((int) (this.bounds.width + this.bounds.x), (int) (this.bounds.height + this.bounds.y));
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean z;
        boolean z2 = false;
        IntPoint intPoint = new IntPoint((int) motionEvent.getX(), (int) motionEvent.getY());
        if (this.ctrl != null) {
            // Action codes are the MotionEvent constants DOWN 0, UP 1, MOVE 2 and OUTSIDE 4; any
            // other action is ignored.
            switch (motionEvent.getAction()) {
                case 0:
                    if (this.bounds != null) {
                        // Strict comparisons exclude the edges, so a touch exactly on x or x+width
                        // counts as outside.
                        if (intPoint.x > this.bounds.x && intPoint.x < this.bounds.x + this.bounds.width && intPoint.y > this.bounds.y && intPoint.y < this.bounds.y + this.bounds.height) {
                            z2 = true;
                        }
                        z = z2;
                    } else {
                        z = false;
                    }
                    if (!z) {
                        if (this.popup != null) {
                            this.popup.dismiss();
                            break;
                        }
                    } else {
                        this.ctrl.dispatchEvent(0, 1, 0, intPoint);
                        break;
                    }
                    break;
                // Up and move are dispatched without re-checking bounds, even when the matching
                // down fell outside.
                case 1:
                    this.ctrl.dispatchEvent(0, 3, 0, intPoint);
                    break;
                case 2:
                    this.ctrl.dispatchEvent(0, 2, 0, intPoint);
                    break;
                case 4:
                    if (this.popup != null) {
                        this.popup.dismiss();
                        break;
                    }
                    break;
            }
        }
        // Returns true for every action, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public final boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK; the release is consumed only when there is a popup to
        // dismiss.
        if (i != 4 || this.popup == null) {
            return super.onKeyUp(i, keyEvent);
        }
        this.popup.dismiss();
        return true;
    }
}
