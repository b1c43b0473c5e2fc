package com.tencent.qqpinyin.skin.impl;

import android.graphics.Rect;

public class RectUtils {

	/**
	 * 求矩形相交 结果填入 dst
	 * @param r1
	 * @param r2
	 * @param dst
	 * @return
	 */
	public static boolean intersectInto(Rect r1, Rect r2, Rect dst) {
		
		// Each edge reads only the same edge of r1 and r2, so dst may be r1 or r2. (0,0,10,10)
		// with (5,5,20,20) gives (5,5,10,10). Disjoint inputs still write an inverted rect into
		// dst.
		dst.left = r1.left >= r2.left ? r1.left : r2.left;
		dst.top = r1.top >= r2.top ? r1.top : r2.top;
		dst.right = r1.right <= r2.right ? r1.right : r2.right;
		dst.bottom = r1.bottom <= r2.bottom ? r1.bottom : r2.bottom;
		
		return !isEmpty(dst);
	}
	
	/**
	 * 判断这个区域是否为空 是判断矩形框的长和宽
	 * @param r
	 * @return
	 */
	public static boolean isEmpty(Rect r) {
		// Zero width or height counts as empty.
		return (r.right - r.left <= 0 || r.bottom - r.top <= 0);
	}
}
