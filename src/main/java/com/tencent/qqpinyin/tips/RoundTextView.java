/*
 * Rounded-rectangle overlay that fills a translucent black box, optionally strokes a blue border
 * whose alpha comes from strokeAlpha, and draws two centred lines of text at the text alpha.
 * onDraw reads the paint, both rectangles and both text entries from fields, so they must be
 * assigned before the view is drawn; getStepWidth turns mode and unit into the width that
 * TipManager compares with 1000.
 */
package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/**
 * 圆角矩形文字涂层效果
 * 
 */
public final class RoundTextView extends View {

	/**
	 * 当前的动画模式
	 */
	protected int mode;
	/**
	 * 尺寸单位
	 */
	protected int unit;

	/**
	 * App的CTX
	 */
	private static Context appContext = null;

	/**
	 * 一行展示的文字
	 * 
	 */
	public final class TextEntry {
		/**
		 * 展示的文字
		 */
		String text;
		float textSize;
		Typeface typeface;
		float textY;
		float textX;
	}

	protected TextEntry topEntry;
	protected TextEntry bottomEntry;

	/**
	 * 填充区域
	 */
	protected RectF outerRect;
	/**
	 * 边框区域
	 */
	protected RectF innerRect;
	/**
	 * 文字alpha
	 */
	protected int alpha;
	/**
	 * 边框alpha，影响到边框色
	 */
	protected int strokeAlpha;
	/**
	 * 实际绘制使用的画笔
	 */
	protected Paint paint;
	/**
	 * 圆角半径
	 */
	protected float cornerRadius;
	
	/**
	 * 边框宽度
	 */
	public static int strokeWidth = 0;

	public RoundTextView(Context context) {
		super(context);
	}

	/**
	 * 根据mode返回对应的宽度
	 * 
	 * @return
	 */
	public final int getStepWidth() {
		// Modes 1 to 3 multiply the unit plus 0, 10 or 60 by 50; unit 10 in mode 3 gives (10 + 60)
		// * 50 = 3500, and any other mode gives 0.
		if (this.mode == 1) {
			return this.unit * 50;
		} else if (this.mode == 2) {
			return (this.unit + 10) * 50;
		} else if (this.mode == 3) {
			return (this.unit + 60) * 50;
		}
		return 0;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		paint.reset();
		paint.setAntiAlias(true);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRoundRect(this.outerRect, cornerRadius, cornerRadius, paint);

		if (this.strokeAlpha != 0) {
			// 绘制边框
			paint.setStyle(Paint.Style.STROKE);
			// strokeAlpha fills the top byte of the ARGB colour, so it should lie in 0 to 255;
			// 0x80 gives 0x8067c4fa.
			paint.setColor(this.strokeAlpha << 24 | 0x67c4fa);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawRoundRect(this.innerRect, cornerRadius, cornerRadius
					+ strokeWidth / 2, paint);
		}

		if (this.alpha != 0) {
			// 绘制两行文字
			paint.setColor(0xffffffff);
			// setAlpha replaces the alpha of the opaque white; drawEntry leaves the colour alone,
			// so both lines share it.
			paint.setAlpha(this.alpha);
			// 绘制第一行
			this.drawEntry(canvas, this.topEntry);
			// 绘制第二行
			this.drawEntry(canvas, this.bottomEntry);
		}
	}

	/**
	 * 绘制一行文字
	 * 
	 * @param canvas
	 */
	private void drawEntry(final Canvas canvas, final TextEntry entry) {
		// Uses the view's shared paint, so the settings made here carry into the next call.
		final Paint newPaint = paint;
		newPaint.setTextAlign(Paint.Align.CENTER);
		newPaint.setAntiAlias(true);
		newPaint.setStrokeWidth(0);
		newPaint.setStyle(Paint.Style.STROKE);

		newPaint.setTypeface(entry.typeface);
		newPaint.setTextSize(entry.textSize);

		canvas.drawText(entry.text, entry.textX, entry.textY, newPaint);
	}
}
