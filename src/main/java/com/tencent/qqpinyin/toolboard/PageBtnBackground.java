/*
 * Paints a button background as a rounded rectangle inset from the host view's edges, filled with
 * a top-to-bottom gradient over a soft offset shadow. Every size scales with the smaller of
 * QSInputMgr's X and Y factors. The night skin uses a translucent white shadow and a dark
 * gradient. Other skins use an opaque white shadow, a light gradient and an extra gradient
 * outline.
 */
package com.tencent.qqpinyin.toolboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.skin.platform.QSInputMgr;

class PageBtnBackground extends Drawable {

	private View mView = null;

	private Context mContext = null;

	private Paint mPaint = new Paint();

	public PageBtnBackground(View view, Context context) {
		mView = view;
		mContext = context;
	}

	@Override
	public void draw(Canvas canvas) {
		// Using the smaller factor keeps the corners and insets proportional on both axes.
		// Example: with a factor of 2 the insets are 8 horizontally and 12.6 vertically, and the
		// corner radius is 7.2.
		float factor = Math.min(QSInputMgr.mAbsFactorX,
				QSInputMgr.mAbsFactorY);

		// radio is the corner radius; radius below is the shadow blur, and dy is its downward
		// offset.
		float radio = 3.6f * factor;
		float offsetX = 4.0f * factor;
		float offsetY = 6.3f * factor;

		float left = 0 + offsetX;
		float right = mView.getWidth() - offsetX;
		float top = 0 + offsetY;
		float bottom = mView.getHeight() - offsetY;
		float radius = 2.7f * factor;
		float dy = 0.9f * factor;

		if (ToolboardConst.isNightSkin()) {
			Paint paintShadow = new Paint();
			paintShadow.setStyle(Paint.Style.FILL);

			// The shadow comes from this first fill. The gradient fill drawn next covers the same
			// rectangle, so mainly the blurred edge below it stays visible.
			paintShadow.setShadowLayer(radius, 0, dy, 0x66FFFFFF);

			RectF backRect = new RectF(left, top, right, bottom);

			canvas.drawRoundRect(backRect, radio, radio, paintShadow);

			int colorStart = 0xff676d7a;

			int colorEnd = 0xff494f5b;

			Paint paint = new Paint();
			// Both x coordinates are equal, so the gradient runs vertically from colorStart at the
			// top to colorEnd at the bottom.
			Shader shader = new LinearGradient(left, top, left, bottom,
					colorStart, colorEnd, Shader.TileMode.MIRROR);
			paint.setShader(shader);
			paint.setStyle(Paint.Style.FILL);
			backRect = new RectF(left, top, right, bottom);
			canvas.drawRoundRect(backRect, radio, radio, paint);
		} else {
			Paint paintShadow = new Paint();
			paintShadow.setStyle(Paint.Style.FILL);

			paintShadow.setShadowLayer(radius, 0, dy, 0xffffffff);

			RectF backRect = new RectF(left, top, right, bottom);

			canvas.drawRoundRect(backRect, radio, radio, paintShadow);

			Paint paint = new Paint();
			int colorStart = 0xffefefef;
			int colorEnd = 0xffd3d5d6;
			Shader shader = new LinearGradient(left, top, left, bottom,
					colorStart, colorEnd, Shader.TileMode.MIRROR);
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(shader);
			backRect = new RectF(left, top, right, bottom);
			canvas.drawRoundRect(backRect, radio, radio, paint);

			// border
			Paint paintBorder = new Paint();
			colorStart = 0xffd9d9d9;
			colorEnd = 0xffa7a7a7;
			shader = new LinearGradient(left, top, left, bottom,
					colorStart, colorEnd, Shader.TileMode.MIRROR);
			// The stroke width is left at its default, so the outline is a hairline traced over
			// the fill's edge.
			paintBorder.setStyle(Paint.Style.STROKE);
			paintBorder.setShader(shader);
			backRect = new RectF(left, top, right, bottom);
			canvas.drawRoundRect(backRect, radio, radio, paintBorder);
		}
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int arg0) {
	}

	@Override
	public void setColorFilter(ColorFilter arg0) {
	}

}
