/*
 * A drawable that fills its view with a rounded rectangle in one fixed opaque color, inset from
 * the top by one scaled pixel.
 */
package com.tencent.qqpinyin.toolboard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.skin.platform.QSInputMgr;

class TipBackground extends Drawable {

	private View mView;

	private Paint mPaint = new Paint();

	public TipBackground(View view) {
		mView = view;
	}

	@Override
	public void draw(Canvas canvas) {
		float factor = Math
				.min(QSInputMgr.mAbsFactorX, QSInputMgr.mAbsFactorY);
		float left = 0.0f * factor;
		float top = 1.0f * factor;
		float outsiderWidth = 0.0f * factor;
		float insiderRound = (mView.getHeight() - left - outsiderWidth) / 2;
		float outsiderRound = (mView.getHeight() - top - left) / 2;

		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		RectF outsiderRect = new RectF(left, top, mView.getWidth()
				- outsiderWidth, mView.getHeight() - outsiderWidth);
		mPaint.setColor(0XFFFF3838);
		canvas.drawRoundRect(outsiderRect, insiderRound, outsiderRound, mPaint);
	}

	/**
	 * Alpha and color filters are ignored, so the fill cannot be tinted or faded.
	 */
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
