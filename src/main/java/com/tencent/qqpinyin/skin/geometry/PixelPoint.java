package com.tencent.qqpinyin.skin.geometry;

/**
 * Plain mutable integer point with public fields, so callers may change x and y directly as well
 * as through the setters.
 */
public class PixelPoint {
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

	public PixelPoint() {

	}

	public PixelPoint(int paramInt1, int paramInt2) {
		this.x = paramInt1;
		this.y = paramInt2;
	}

	/**
	 * Two points are equal when both coordinates match. A null or non-PixelPoint argument gives false.
	 */
	public boolean equals(Object paramObject) {
		if (this == paramObject) {
			return true;
		}
		if (!(paramObject instanceof PixelPoint)) {
			return false;
		}
		PixelPoint localPoint2 = (PixelPoint) paramObject;
		if ((this.x != localPoint2.x) || (this.y != localPoint2.y)) {
			return false;
		}
		return true;
	}

	/**
	 * Copies both coordinates from the argument, which must not be null.
	 */
	public void copyFrom(PixelPoint paramPoint2) {
		this.x = paramPoint2.x;
		this.y = paramPoint2.y;
	}

	public String toString() {
		return "QSPoint [x=" + this.x + ", y=" + this.y + "]";
	}
}
