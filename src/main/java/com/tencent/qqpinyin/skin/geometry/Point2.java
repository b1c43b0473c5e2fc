package com.tencent.qqpinyin.skin.geometry;

/**
 * Plain mutable integer point with public fields, so callers may change x and y directly as well
 * as through the setters.
 */
public class Point2 {
	public int x;
	public int y;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public Point2() {

	}

	public Point2(int paramInt1, int paramInt2) {
		this.x = paramInt1;
		this.y = paramInt2;
	}

	/**
	 * Two points are equal when both coordinates match. A null or non-Point2 argument gives false.
	 */
	public boolean equals(Object paramObject) {
		if (this == paramObject) {
			return true;
		}
		if (!(paramObject instanceof Point2)) {
			return false;
		}
		Point2 localPoint2 = (Point2) paramObject;
		if ((this.x != localPoint2.x) || (this.y != localPoint2.y)) {
			return false;
		}
		return true;
	}

	/**
	 * Copies both coordinates from the argument, which must not be null.
	 */
	public void copyFrom(Point2 paramPoint2) {
		this.x = paramPoint2.x;
		this.y = paramPoint2.y;
	}

	public String toString() {
		return "QSPoint [x=" + this.x + ", y=" + this.y + "]";
	}
}
