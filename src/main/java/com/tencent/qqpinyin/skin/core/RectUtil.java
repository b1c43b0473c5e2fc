/*
 * Writes the overlap of two rectangles into a caller-supplied Rect and reports whether the overlap
 * has positive area.
 */
package com.tencent.qqpinyin.skin.core;

import android.graphics.Rect;

public final class RectUtil {
    public static boolean intersectRects(Rect one, Rect theother, Rect intersection) {
        intersection.left = one.left >= theother.left ? one.left : theother.left;
        intersection.top = one.top >= theother.top ? one.top : theother.top;
        intersection.right = one.right <= theother.right ? one.right : theother.right;
        intersection.bottom = one.bottom <= theother.bottom ? one.bottom : theother.bottom;

        // Edges that only touch give zero width and false, though intersection is still written.
        // Example: (0,0,10,10) and (5,5,20,20) give (5,5,10,10) and true.
        return (intersection.right - intersection.left > 0) && (intersection.bottom - intersection.top > 0);
    }
}
