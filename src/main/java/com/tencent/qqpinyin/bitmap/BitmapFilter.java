/*
 * A single-method contract that takes a source bitmap and returns the processed bitmap.
 */
package com.tencent.qqpinyin.bitmap;

import android.graphics.Bitmap;

public interface BitmapFilter {
    Bitmap process(Bitmap source);
}
