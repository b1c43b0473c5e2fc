/*
 * Supplies the icon and gift bitmaps for a given scale factor.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.graphics.Bitmap;

public interface BoardBitmapSource {
    Bitmap getIconBitmap(float scale);
    Bitmap getGiftBitmap(float scale);
}
