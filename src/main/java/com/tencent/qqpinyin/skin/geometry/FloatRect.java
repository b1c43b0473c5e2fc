/*
 * Holds a rectangle as a float origin (x, y) with a width and height, and converts to and from
 * android Rect. containsPoint and toRect both cut each edge to int and write one Rect that belongs
 * to the instance. A Rect that toRect returned is therefore overwritten by the next call to either
 * method.
 */
package com.tencent.qqpinyin.skin.geometry;

import android.graphics.Rect;

public class FloatRect {
	Rect cachedRect = new Rect();

	public float x;
	public float y;
	public float width;
	public float height;

	public FloatRect() {

	}

	/**
	 * Width and height come from edge differences: for example, left 10 and right 30 give width
	 * 20.
	 */
	public FloatRect(Rect r) {
		x = r.left;
		y = r.top;
		width = r.right - r.left;
		height = r.bottom - r.top;
	}
	
	public FloatRect(FloatRect r) {
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
	}
	
	public boolean equals(Object o) {
		FloatRect r = (FloatRect)o;
		return x == r.x && y == r.y && width == r.width && height == r.height;
	}

	public FloatRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Returns without change if either argument is null.
	 */
	public static void copy(FloatRect dest, FloatRect src)
	{
		if(dest == null || src == null) {
			return;
		}
		
		dest.x = src.x;
		dest.y = src.y;
		dest.width = src.width;
		dest.height = src.height;
	}

	/**
	 * Each edge is cast to int, which drops the fraction. For example, x 1.7 and width 2.6 give
	 * left 1 and right 4. Rect.contains then accepts x from 1 to 3, so the right and bottom edges
	 * fall outside.
	 */
	public boolean containsPoint(int x ,int y) {
		cachedRect.set((int) this.x, (int) this.y, (int) (this.x + width),
				(int) (this.y + height));
		return cachedRect.contains(x, y);
	}
	
	public Rect toRect()
	{
		cachedRect.set((int) x, (int) y, (int) (x + width),
				(int) (y + height));
		return cachedRect;
	}

	public float getX() {
		return x;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public String toString() {
		return "QSRect [x=" + x + ", y=" + y + ", width=" + width + ", height="
				+ height + "]";
	}
}
