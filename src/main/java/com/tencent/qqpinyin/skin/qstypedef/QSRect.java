package com.tencent.qqpinyin.skin.qstypedef;

/**
 * A rectangle in skin coordinates: the top-left corner (x, y) and its size, all floats, as the
 * skin files store them (TranslateFactory reads them as four floats).
 */
public class QSRect {

	public float x;
	public float y;
	public float width;
	public float height;

	public QSRect() {}

	public QSRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public QSRect(QSRect src) {
		Copy(this, src);
	}

	/**
	 * Copies src's position and size into dst; a null src leaves dst as it is.
	 */
	public static void Copy(QSRect dst, QSRect src) {
		if (dst == null || src == null) {
			return;
		}
		dst.x = src.x;
		dst.y = src.y;
		dst.width = src.width;
		dst.height = src.height;
	}

	/**
	 * True when (px, py) lies inside: the left and top edges count, the right and bottom do not.
	 */
	public boolean contains(float px, float py) {
		return width > 0 && height > 0 && px >= x && px < x + width && py >= y && py < y + height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof QSRect)) {
			return false;
		}
		QSRect r = (QSRect) obj;
		return x == r.x && y == r.y && width == r.width && height == r.height;
	}

	@Override
	public int hashCode() {
		int h = Float.floatToIntBits(x);
		h = 31 * h + Float.floatToIntBits(y);
		h = 31 * h + Float.floatToIntBits(width);
		return 31 * h + Float.floatToIntBits(height);
	}

	@Override
	public String toString() {
		return "QSRect [x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "]";
	}
}
