/*
 * Draws a QSPanelCtrl inside a PopupWindow and turns touches into the panel's ctrlProc calls. Call
 * updatePanel first: until then the panel and its rect are null, so nothing is drawn, the view
 * measures 0 by 0 and touches are consumed without effect. A press outside the panel's client
 * rect, an outside touch, or the back key dismisses the popup.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.qqpinyin.skin.ctrl.QSPanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

public class QSPanelCtrlView extends View {
    private String TAG = "QQInput:QSPanelCtrlView";
    private IQSCanvas mCanvas = new QSCanvas();
    private QSPanelCtrl mPanel;
    private PopupWindow mPanelWin;
    private FloatRect mPanelRect;

    public QSPanelCtrlView(Context context) {
        super(context);
    }

    /**
     * The bounds are strict, so edge pixels count as outside: with x 10 and width 100, points at x
     * 10 and x 110 both fail.
     */
    private boolean pointIsValid(QSPoint point) {
        return point != null
                && mPanelRect != null
                && point.x > mPanelRect.x
                && point.x < mPanelRect.x + mPanelRect.width
                && point.y > mPanelRect.y
                && point.y < mPanelRect.y + mPanelRect.height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mCanvas.setCanvas(canvas);
        mCanvas.setView(this);
        // Draws with a null first argument, the stored client rect and the reusable canvas
        // wrapper.
        if (mPanel != null)
            mPanel.draw(null, mPanelRect, mCanvas);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && mPanelWin != null) {
            mPanelWin.dismiss();
            result = true;
        }
        else
            result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rect's offset is added to its size so the whole panel fits from the view's origin: x
        // 10 with width 100 measures 110 wide.
        if (mPanelRect != null)
            setMeasuredDimension((int) (mPanelRect.width + mPanelRect.x),
                    (int) (mPanelRect.height + mPanelRect.y));
        else
            setMeasuredDimension(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        QSPoint point = new QSPoint((int) event.getX(), (int) event.getY());
        if (mPanel != null) {
            // The action is not masked, so secondary-finger actions go to the default branch and
            // are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (pointIsValid(point)) {
                        // The second argument of ctrlProc is 1 for down, 2 for move and 3 for up.
                        mPanel.ctrlProc(0, 1, 0, point);
                    } else if (mPanelWin != null)
                        mPanelWin.dismiss();
                    break;
                case MotionEvent.ACTION_UP:
                    // Ups and moves are forwarded wherever they land, even outside the panel rect.
                    mPanel.ctrlProc(0, 3, 0, point);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPanel.ctrlProc(0, 2, 0, point);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    if (mPanelWin != null)
                        mPanelWin.dismiss();
                    break;
                default:
                    break;
            }
        }
        // Every touch is consumed, even when no panel is set.
        return true;
    }

    public void resetQSCanvas() {
        mCanvas.reset();;
    }

    public void updatePanel(QSPanelCtrl panel, PopupWindow popupWindow) {
        // A null panel is ignored, keeping the previous panel and popup.
        if (panel != null) {
            mPanelWin = popupWindow;
            mPanel = panel;
            mPanelRect = mPanel.getClientRect();
            // Only invalidate is called, so a changed rect size takes effect on the next layout
            // pass.
            invalidate();
        }
    }
}
