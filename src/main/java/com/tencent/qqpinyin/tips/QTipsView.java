package com.tencent.qqpinyin.tips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

/**
 * A one-time tip drawn as an outlined box around a target (a key or a toolbar entry): the target's
 * glyph inside and a hint text. setSourceData takes the geometry from a Bundle ("w" and "h" of the
 * inner box, "x" and "y" of the popup, "targetX" and "targetY" of the glyph); subclasses place the
 * box in onPreAnalysis and the texts in onPostAnalysis. getTime tells how long the tip has shown,
 * until stopTimer.
 */
public abstract class QTipsView extends View {

	/** One text drawn by the tip, at (x, y) in the view, size in pixels. */
	public static class TipText {
		public String text;
		public float x;
		public float y;
		public float size;
	}

	/** Width of the box outline, in pixels. */
	protected static int mStrokeWidth = 3;

	protected final TipText mHint = new TipText();
	protected final TipText mTarget = new TipText();
	protected String mHintString;
	protected String mTargetString;
	protected int mRealWidth;
	protected int mRealHeight;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBox = new RectF();
	private long mStartTime = -1;
	private long mStopTime = -1;

	public QTipsView(Context context) {
		super(context);
	}

	/** Fills in the inner box and the target position of data, before the size is read. */
	protected abstract void onPreAnalysis(Bundle data);

	/** Places mHint and mTarget once mRealWidth and mRealHeight are known. */
	protected abstract void onPostAnalysis(Bundle data);

	/**
	 * Returns false when the data gives no box to draw; the tip is then not shown.
	 */
	public boolean setSourceData(Bundle data) {
		onPreAnalysis(data);
		float w = data.getFloat("w");
		float h = data.getFloat("h");
		if (w <= 0 || h <= 0) {
			return false;
		}
		mRealWidth = (int) (w + mStrokeWidth * 2);
		mRealHeight = (int) (h + mStrokeWidth * 2);
		mBox.set(mStrokeWidth / 2f, mStrokeWidth / 2f, mRealWidth - mStrokeWidth / 2f, mRealHeight - mStrokeWidth / 2f);
		mTarget.x = data.getFloat("targetX") - data.getInt("x");
		mTarget.y = data.getFloat("targetY") - data.getInt("y");
		mTarget.size = mRealHeight / 2f;
		onPostAnalysis(data);
		mStartTime = SystemClock.uptimeMillis();
		mStopTime = -1;
		invalidate();
		return true;
	}

	public int getRealWidth() {
		return mRealWidth;
	}

	public int getRealHeight() {
		return mRealHeight;
	}

	/** Milliseconds the tip has been up: since setSourceData, until stopTimer. */
	public int getTime() {
		if (mStartTime < 0) {
			return 0;
		}
		long end = mStopTime >= 0 ? mStopTime : SystemClock.uptimeMillis();
		return (int) (end - mStartTime);
	}

	public void stopTimer() {
		if (mStartTime >= 0 && mStopTime < 0) {
			mStopTime = SystemClock.uptimeMillis();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = mRealHeight / 6f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xE6303030);
		canvas.drawRoundRect(mBox, radius, radius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(0xFF2F9BEB);
		canvas.drawRoundRect(mBox, radius, radius, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		drawText(canvas, mTarget, Paint.Align.CENTER);
		drawText(canvas, mHint, Paint.Align.LEFT);
	}

	private void drawText(Canvas canvas, TipText tipText, Paint.Align align) {
		if (tipText.text == null || tipText.text.length() == 0) {
			return;
		}
		mPaint.setTextAlign(align);
		mPaint.setTextSize(tipText.size > 0 ? tipText.size : mRealHeight / 3f);
		canvas.drawText(tipText.text, tipText.x, tipText.y, mPaint);
	}
}
