/*
 * Paints an anti-aliased, filled rounded rectangle over the host view's current size in a
 * night-mode-adjusted red, leaving a small scaled gap at the top.
 */
package com.tencent.qqpinyin.toolboard;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;

final class RoundRectDrawable extends Drawable {

	private View hostView;
	private Paint paint;

	public RoundRectDrawable(final View hostView) {
		this.paint = new Paint();
		this.hostView = hostView;
	}

	@Override
	public final void draw(final Canvas canvas) {
		// The smaller skin scale factor sets the top inset; the left, right and bottom insets are
		// zero, so the shape touches those edges.
		float scale = Math.min(ImeSkinController.scaleWidth, ImeSkinController.scaleHeight);
		float padding = 0.0f * scale;
		float topPadding = scale * 1.0f;
		// The horizontal radius is half the full height and the vertical one is half the height
		// below the inset; e.g. height 40 and scale 2 give a top inset of 2 and radii 20 and 19, a
		// pill spanning y 2 to 40.
		float radius = (this.hostView.getHeight() - padding - padding) / 2.0f;
		float roundRatio = (this.hostView.getHeight() - topPadding - padding) / 2.0f;
		int color = NightMode.applyToColor(0xffff3838);
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(color);
		RectF rect = new RectF(padding, topPadding, this.hostView.getWidth() - padding,
				this.hostView.getHeight() - padding);
		canvas.drawRoundRect(rect, radius, roundRatio, this.paint);
	}

	@Override
	public final void setAlpha(final int alpha) {
	}

	@Override
	public final void setColorFilter(final ColorFilter cf) {
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.UNKNOWN;
	}
}
