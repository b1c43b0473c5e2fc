/*
 * Size and offset of a skin element, each given as an android Point.
 */
package com.tencent.qqpinyin.skin.data.api;

import android.graphics.Point;

public interface Geometry {

	public Point getSize();

	public Point getOffset();
}
