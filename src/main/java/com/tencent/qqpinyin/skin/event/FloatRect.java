/*
 * Mutable float rectangle kept as origin plus size. It converts to and from android.graphics.Rect,
 * truncating each edge to int on the way out.
 */
package com.tencent.qqpinyin.skin.event;

import android.graphics.Rect;

/**
 * 浮点矩形
 *
 */
public final class FloatRect {

	public float width, height;
	public float x, y;

	public FloatRect() {
	}
	
	/**
	 * Compares all four fields with exact float equality.
	 */
	@Override
	public final boolean equals(Object o) {
		FloatRect rect = (FloatRect) o;
		return this.x == rect.x && this.y == rect.y && this.width == rect.width && this.height == rect.height;
	}


	public FloatRect(FloatRect rect) {
		this.x = rect.x;
		this.y = rect.y;
		this.width = rect.width;
		this.height = rect.height;
	}
	
	public FloatRect(float x, float y, float w, float h) {
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}
	
	/**
	 * Size is taken from the edge differences, e.g. left 10 and right 30 give width 20.
	 */
	public FloatRect(Rect rect) {
		this.x = rect.left;
		this.y = rect.top;
		this.width = rect.right - rect.left;
		this.height = rect.bottom - rect.top;
	}
	
	/**
	 * Does nothing if either argument is null.
	 */
	public static void copy(FloatRect dstRect, FloatRect srcRect) {
		if (dstRect != null && srcRect != null) {
			dstRect.x = srcRect.x;
			dstRect.y = srcRect.y;
			dstRect.width = srcRect.width;
			dstRect.height = srcRect.height;
		}
	}

	/**
	 * Edges are truncated before the test, and Rect.contains includes left and top but excludes
	 * right and bottom: x 0.5 with width 10 gives 0..10, so 0 is inside and 10 is not.
	 */
	public final boolean containsPoint(int x, int y) {
		Rect rect = new Rect((int) this.x, (int) this.y, (int) (this.x + this.width), (int) (this.y + this.height));
		return rect.contains(x, y);
	}
	
	public final Rect toRect() {
		return new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
	}

	@Override
	public final String toString() {
		return "QSRect [x=" + x + ", y=" + y + ", width=" + width + ", height="
				+ height + "]";
	}




}
