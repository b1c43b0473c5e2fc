/*
 * Measures transparent margins of a bitmap by scanning pixel columns, treating a pixel as visible
 * only when its alpha exceeds 40 out of 255. searchRect starts from the full bitmap rectangle,
 * moves its top edge to the end of the transparent run, and can also move its bottom edge, using
 * only the columns named by mask.
 */
package com.tencent.qqpinyin.skin.transform;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

public class ImageHandle {
    
    private boolean isVisible(int color) {
        if(Color.alpha(color) > 40) return true;
        return false;
    }
    
    /**
     * Only UP and DOWN affect searchRect, and DOWN counts only when UP is also set.
     */
    public static final int UP = 0x01;
    public static final int DOWN = 0x02;
    public static final int LEFT = 0x04;
    public static final int RIGHT = 0x08;
    
    /**
     * 
     * @param src 原始bitmap
     * @param mask 搜索的列范围
     * @param maxRect 搜索范围
     * @param direct 搜索方向
     * @return 搜索结果
     */
    public Rect searchRect(Bitmap src, Rect mask, Rect maxRect, int direct) {
        int maxWidth = src.getWidth();
        int maxHeight = src.getHeight();
        int top, bottom;
        Rect rect = new Rect(0, 0, maxWidth, maxHeight);
        // For each column from mask.left to mask.right inclusive (all must lie inside the bitmap),
        // lastY is the last row of the transparent run starting at row 1, or 0 if row 1 is
        // visible. The top becomes the smallest lastY, capped at max(maxRect.top, height / 2).
        // Example: a column transparent in rows 1 to 5 with row 6 visible gives 5.
        if((direct & UP) != 0) {
            top = Math.max(maxRect.top, maxHeight / 2);
            int y0 = top;
            for (int i = mask.left; i <= mask.right; i++) {
                int lastY = 0;
                for (int j = 1; j <= top; j++) {
                    if(!isVisible(src.getPixel(i, j))) lastY = j;
                    else break;
                }
                if(y0 > lastY) y0 = lastY;
            }
            rect.top = y0;
        }
        // For each masked column, y1 is the first transparent row below min(height / 2,
        // maxRect.bottom), or height - 1 if there is none. The bottom is the largest y1, and never
        // less than that limit.
        if((direct & DOWN) != 0 && (direct & UP) != 0) {
            bottom = Math.min(maxHeight / 2, maxRect.bottom);
            int y = bottom;
            for (int i = mask.left; i <= mask.right; i++) {
                int y1 = maxHeight - 1;
                for (int j = (src.getHeight() - 1); j > bottom; j--) {
                    if(!isVisible(src.getPixel(i, j)) && j < y1) y1 = j;
                } 
                if(y < y1) y = y1;
            }
            rect.bottom = y;
        }
        return rect;
    }
}
