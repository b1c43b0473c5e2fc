/*
 * Draws a square preview split into one to four solid color areas, one per array entry, with only
 * the view's outer corners rounded by a 2 dp radius. onMeasure sets the height equal to the
 * measured width. setColors swaps the array and requests a redraw. onDraw picks a layout from the
 * array length: one full rectangle, two or three vertical stripes, or a 2 by 2 grid; arrays of any
 * other length draw nothing.
 */
package com.tencent.qqpinyin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpinyin.skinstore.helper.DensityUtils;

/**
 * 用来展示用户主题的颜色
 */

public class ColorView extends View {
	/** 用来画图 */
	private Paint mPaint;
	private RectF mRect;
	/** 用来记录用户主题颜色数据 */
	private int[] colors;
	/** 圆角 */
	private float radii[];
	/**
	 * Radius in pixels from DensityUtils.dipToPx, used for both the x and y radius of each rounded
	 * corner.
	 */
	private float corner;

	/**
	 * Reused for every segment instead of allocating a new Path on each draw.
	 */
	private Path mPath;

	public ColorView(Context context) {
		super(context);
		// Default colors until setColors replaces them; three entries give the three-stripe
		// layout.
		colors = new int[] { Color.RED, Color.BLUE, Color.GRAY };
		radii = new float[0];
		init(context);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		colors = new int[] { Color.RED, Color.BLUE, Color.GRAY };
		radii = new float[0];
		init(context);
	}

	public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		colors = new int[] { Color.RED, Color.BLUE, Color.GRAY };
		radii = new float[0];
		init(context);
	}

	public ColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		colors = new int[] { Color.RED, Color.BLUE, Color.GRAY };
		radii = new float[0];
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mRect = new RectF();
		// 2dp圆角
		corner = DensityUtils.dipToPx(context, 2.0F);
		mPath = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置长宽都为宽的尺寸(宽度有效)
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	public void setColors(int[] colors) {
		// The array is stored as passed, not copied, so later changes by the caller show on the
		// next redraw.
		this.colors = colors;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		// Lengths other than 1 to 4 match no case and leave the view blank.
		switch (colors.length) {
		case 1:
			// 一种颜色
			mRect.set(0, 0, getWidth(), getHeight());
			mPaint.setColor(colors[0]);
			canvas.drawRoundRect(mRect, corner, corner, mPaint);
			break;
		case 2:
			// 两种颜色
			// 左
			mRect.set(0, 0, (getWidth() / 2), getHeight());
			// Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
			// this rounds only the left stripe's two outer corners.
			radii = new float[] { corner, corner, 0, 0, 0, 0, corner, corner };
			mPath.addRoundRect(mRect, radii, Path.Direction.CW);
			mPaint.setColor(colors[0]);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();

			// 右
			mRect.set((getWidth() / 2), 0, (getWidth()), getHeight());
			radii = new float[] { 0, 0, corner, corner, corner, corner, 0, 0 };
			mPath.addRoundRect(mRect, radii, Path.Direction.CW);
			mPaint.setColor(colors[1]);
			canvas.drawPath(mPath, mPaint);
			break;
		case 3:
			// 三种颜色
			// 左
			mRect.set(0, 0, (getWidth() / 3), getHeight());
			radii = new float[] { corner, corner, 0, 0, 0, 0, corner, corner };
			mPath.addRoundRect(mRect, radii, Path.Direction.CW);
			mPaint.setColor(colors[0]);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();

			// 中
			mRect.set((getWidth() / 3), 0, (getWidth() * 2 / 3), getHeight());
			mPath.addRect(mRect, Path.Direction.CW);
			mPaint.setColor(colors[1]);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();

			// 右
			mRect.set((getWidth() * 2 / 3), 0, (getWidth()), getHeight());
			radii = new float[] { 0, 0, corner, corner, corner, corner, 0, 0 };
			mPath.addRoundRect(mRect, radii, Path.Direction.CW);
			mPaint.setColor(colors[2]);
			canvas.drawPath(mPath, mPaint);
			break;
		case 4:
			// 四种颜色
			// 左上
			mRect.set(0, 0, (getWidth() / 2), getHeight() / 2);
			radii = new float[] { corner, corner, 0, 0, 0, 0, 0, 0 };
			mPath.addRoundRect(mRect, radii, Path.Direction.CW);
			mPaint.setColor(colors[0]);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();

			// 右上
			mRect.set((getWidth() / 2), 0, (getWidth()), getHeight() / 2);
			radii = new float[] { 0, 0, corner, corner, 0, 0, 0, 0 };
			mPath.addRoundRect(mRect, radii, Path.Direction.CW);
			mPaint.setColor(colors[1]);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();

			// 左下
			mRect.set(0, (getHeight() / 2), (getWidth() / 2), getHeight());
			radii = new float[] { 0, 0, 0, 0, 0, 0, corner, corner };
			mPath.addRoundRect(mRect, radii, Path.Direction.CW);
			mPaint.setColor(colors[2]);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();

			// 右下
			mRect.set((getWidth() / 2), (getHeight() / 2), getWidth(), getHeight());
			radii = new float[] { 0, 0, 0, 0, corner, corner, 0, 0 };
			mPath.addRoundRect(mRect, radii, Path.Direction.CW);
			mPaint.setColor(colors[3]);
			canvas.drawPath(mPath, mPaint);
			mPath.reset();
			break;
		}
	}
}
