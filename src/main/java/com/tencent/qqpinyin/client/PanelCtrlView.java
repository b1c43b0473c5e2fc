/*
 * Custom view that draws a single PanelCtrl through a QSCanvas wrapper and forwards touches to it.
 * It dismisses the associated PopupWindow on a down outside the panel, on an outside touch or on
 * Back. Size and hit area come from the bounds rect. When bounds is null the view measures 0 x 0,
 * and when panelCtrl is null touches are ignored but still consumed.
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
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.platform.QSCanvas;

public class PanelCtrlView extends View {
	private FloatRect bounds;
	private String tag = "QQInput:QSPanelCtrlView";
	private PanelCtrl panelCtrl;
	private PopupWindow popup;
	private IQSCanvas canvas = new QSCanvas();

	public PanelCtrlView(Context context) {
		super(context);
	}

	public void clear() {
		canvas.clear();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Rebinds the wrapper to the Canvas of this draw before the panel paints through it.
		this.canvas.bindCanvas(canvas);
		this.canvas.drawView(this);
		if (panelCtrl != null) {
			panelCtrl.drawItem(null, bounds, this.canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (bounds != null) {
			// The size spans from the view origin to the far edge of bounds; for example, x 10 and
			// width 100 measure 110 wide.
			setMeasuredDimension((int) (bounds.width + bounds.x),
					(int) (bounds.height + bounds.y));
		} else {
			setMeasuredDimension(0, 0);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every path returns true, so the view consumes all touches, including those outside the
		// panel.
		boolean handledFlag = true;

		PixelPoint point = new PixelPoint((int) event.getX(), (int) event.getY());
		
		if (panelCtrl != null) { // clicked on panel
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Codes passed to handleEvent are 1 for down, 2 for move and 3 for up; move and up
				// are forwarded even when the down landed outside the panel.
				panelCtrl.handleEvent(0, 2, 0, point);
				break;
			case MotionEvent.ACTION_UP:
				panelCtrl.handleEvent(0, 3, 0, point);
				break;
			case MotionEvent.ACTION_DOWN:
				if (hitTest(point)) {
					panelCtrl.handleEvent(0, 1, 0, point);
				} else {
					if (popup != null) {
						popup.dismiss();
					}
					handledFlag = true;
				}
				break;
			// After dismissing, this case falls through to default with no further effect.
			case MotionEvent.ACTION_OUTSIDE:
				if (popup != null) {
					popup.dismiss();
				}
			default:
				break;
			}
		}

		return handledFlag;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed only when a popup exists; otherwise default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popup != null) {
				popup.dismiss();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}


	private boolean hitTest(PixelPoint point) {
		if (point == null || bounds == null)
			return false;
		// Strict comparisons exclude the edges: with x 10 and width 100, only x values 11 to 109
		// hit.
		return (point.x > bounds.x && point.x < (bounds.x + bounds.width)
				&& point.y > bounds.y && point.y < (bounds.y + bounds.height));
	}
}
