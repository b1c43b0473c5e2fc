/*
 * Mutable integer point with public x and y and matching accessors. IQSCanvas and BalloonHost pass
 * pixel positions in this type.
 */
package com.tencent.qqpinyin.skin.geometry;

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

	public PixelPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Two points are equal when both coordinates match. A null or non-PixelPoint argument gives false.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PixelPoint)) {
			return false;
		}
		PixelPoint other = (PixelPoint) obj;
		if ((this.x != other.x) || (this.y != other.y)) {
			return false;
		}
		return true;
	}

	/**
	 * Overwrites both coordinates in place, so other must not be null.
	 */
	public void copyFrom(PixelPoint other) {
		this.x = other.x;
		this.y = other.y;
	}

	public String toString() {
		return "QSPoint [x=" + this.x + ", y=" + this.y + "]";
	}
}
