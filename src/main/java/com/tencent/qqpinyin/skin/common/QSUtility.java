/*
 * Static helpers that intersect two Android Rects, test a Rect for emptiness, and copy a
 * FloatRect.
 */
package com.tencent.qqpinyin.skin.common;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

public class QSUtility {

  /**
   * Writes the overlap into pRectRet even when there is none, then reports whether it is
   * non-empty. For example, (0,0,10,10) and (5,5,20,20) give (5,5,10,10) and true.
   */
  public static boolean intersectRect(Rect pRect1, Rect pRect2, Rect pRectRet) {
    pRectRet.left = pRect1.left >= pRect2.left ? pRect1.left : pRect2.left;
    pRectRet.top = pRect1.top >= pRect2.top ? pRect1.top : pRect2.top;
    pRectRet.right = pRect1.right <= pRect2.right ? pRect1.right : pRect2.right;
    pRectRet.bottom = pRect1.bottom <= pRect2.bottom ? pRect1.bottom : pRect2.bottom;

    return isRectEmpty(pRectRet) ? false : true;
  }

  /**
   * A width or height of zero or less counts as empty.
   */
  public static boolean isRectEmpty(Rect rect) {
    return (((rect.right - rect.left) <= 0) || ((rect.bottom - rect.top) <= 0));
  }

  /**
   * FloatRect 克隆
   *
   * @param pSrcRect 需要被克隆的源矩形
   * @return 克隆出的新矩形，源矩形为null时返回null
   */
  public static FloatRect cloneRect(FloatRect pSrcRect) {
    // The new object is created before the null check and is dropped when the source is null.
    FloatRect pNewRect = new FloatRect();

    if (pSrcRect != null) {
      pNewRect.x = pSrcRect.x;
      pNewRect.y = pSrcRect.y;
      pNewRect.width = pSrcRect.width;
      pNewRect.height = pSrcRect.height;
    } else {
      pNewRect = null;
    }

    return pNewRect;
  }
}
