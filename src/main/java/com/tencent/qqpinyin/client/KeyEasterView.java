/*
 * Draws the GIF decoder's current frame scaled to fit 85% of an assigned FloatRect and centred in
 * it, measuring the view to that rect's size. Left and top values are only stored for callers.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.widget.gifview.GifView;

public class KeyEasterView extends GifView {

	private FloatRect mRect = null;
	private int leftValue = 0;
	private int topValue = 0;

	public KeyEasterView(Context context) {
		super(context);
	}

	/**
	 * Returns -1 for both size getters when no decoder is loaded.
	 */
	public int getGifHeight() {
		return gifDecoder != null ? gifDecoder.height : -1;
	}

	public int getGifWidth() {
		return gifDecoder != null ? gifDecoder.width : -1;
	}

	public Bitmap getImageFromGifDecoder() {
		return (gifDecoder != null) ? gifDecoder.getImage() : null;
	}

	public int getLeftValue() {
		return leftValue;
	}

	public FloatRect getRect() {
		return mRect;
	}

	public int getTopValue() {
		return topValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (!(gifDecoder != null)) {
			return;
		}

		if (currentImage == null) {
			currentImage = gifDecoder.getImage();
		}

		// The size product check avoids dividing by zero width or height.
		if (currentImage != null
				&& mRect != null
				&& currentImage.getWidth() * currentImage.getHeight() > 0) {

			// The smaller ratio keeps the aspect ratio; for a 100x200 rect and a 50x50 frame, rx =
			// 1.7 and ry = 3.4, so the frame is drawn at 85x85.
			float rx = mRect.width * 0.85f / currentImage.getWidth();
			float ry = mRect.height * 0.85f / currentImage.getHeight();
			float r = rx > ry ? ry : rx;

			setShowDimension((int) (currentImage.getWidth() * r),
					(int) (currentImage.getHeight() * r));

			int saveCount = canvas.getSaveCount();
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());

			if (showWidth != -1) {
				canvas.drawBitmap(currentImage, null, rect, null);
			}

			canvas.restoreToCount(saveCount);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (mRect == null) {
			// Without a rect the view measures 0x0 and onDraw draws nothing.
			setMeasuredDimension(0, 0);
		} else {
			setMeasuredDimension((int) (mRect.width), (int) (mRect.height));
		}
	}

	public void reset() {
		if (gifDecoder != null) {
			gifDecoder.reset();
		}
	}

	public void setLeftValue(int leftValue) {
		this.leftValue = leftValue;
	}

	public void setRect(FloatRect rect) {
		this.mRect = rect;
	}

	@Override
	public void setShowDimension(int width, int height) {

		if (mRect == null) {
			return;
		}

		showWidth = width;
		showHeight = height;
		rect = new Rect();
		// Centres the draw rect in the view; for the 85x85 case in a 100-wide rect, left is
		// (100-85)/2 = 7.
		rect.left = (int) ((mRect.width - width) / 2);
		rect.top = (int) ((mRect.height - height) / 2);
		rect.right = (int) ((mRect.width + width) / 2);
		rect.bottom = (int) ((mRect.height + height) / 2);
	}

	public void setTopValue(int topValue) {
		this.topValue = topValue;
	}
}
