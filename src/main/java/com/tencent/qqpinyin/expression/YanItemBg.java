/*
 * Solid background for a view, filling the view's own width and height with one colour chosen by
 * the state and the night skin.
 */
package com.tencent.qqpinyin.expression;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.toolboard.ToolboardConst;

class YanItemBg extends Drawable {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_PRESS = 1;
	private View mView;
	private int nState;

	public YanItemBg(View view, int state) {
		mView = view;
		nState = state;
	}

	@Override
	public void draw(Canvas canvas) {
		int width = mView.getWidth();
		int height = mView.getHeight();
		Rect rect = new Rect(0, 0, width, height);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		int clrNormal = 0;
		int clrPress = 0;
		if (ToolboardConst.isNightSkin()) {
			// The normal colours have no alpha byte, so the normal state paints transparent while
			// the pressed colours are opaque.
			clrNormal = 0x4F5864;
			clrPress = 0xFF4C5360;
		} else {
			clrNormal = 0xeeeeee;
			clrPress = 0xFFC0C0C0;
		}
		if (nState == STATE_NORMAL) {
			paint.setColor(clrNormal);
		} else {
			paint.setColor(clrPress);
		}
		canvas.drawRect(rect, paint);

	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

}
