/*
 * Mutable integer point with value equality on x and y and in-place copying.
 */
package com.tencent.qqpinyin.skin.event;

/**
 * 整数坐标的点
 *
 */
public final class IntPoint {

	public int x;

	public int y;

	public IntPoint() {
	}

	public IntPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Equal only to another IntPoint with the same x and y; any other type, or null, gives false.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IntPoint))
			return false;
		IntPoint other = (IntPoint) obj;
		if (x != other.x || y != other.y)
			return false;
		return true;
	}

	public final void copyFrom(IntPoint other) {
		this.x = other.x;
		this.y = other.y;
	}

	@Override
	public final String toString() {
		return "QSPoint [x=" + x + ", y=" + y + "]";
	}

}
