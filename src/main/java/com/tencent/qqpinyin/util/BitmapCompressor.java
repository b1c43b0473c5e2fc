/*
 * Scales a bitmap so its longer side becomes 600 pixels, shrinking or enlarging as needed, then
 * JPEG-encodes it. It lowers the JPEG quality until the bytes fit within 200 KB or the quality has
 * reached 10.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public final class BitmapCompressor
{
  public static byte[] compressBitmap(Bitmap paramBitmap)
  {
    int i = paramBitmap.getWidth();
    int j = paramBitmap.getHeight();
    float f1;
    // The factor comes from the longer side: a 1200x800 bitmap gets 0.5 and becomes 600x400, while
    // a square bitmap uses its height.
    if (i > j)
      f1 = 600.0F / i;
    else
      f1 = 600.0F / j;
    Matrix localMatrix = new Matrix();
    localMatrix.postScale(f1, f1);
    Bitmap localBitmap = Bitmap.createBitmap(paramBitmap, 0, 0, i, j, localMatrix, false);
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    localBitmap.compress(Bitmap.CompressFormat.JPEG, 100, localByteArrayOutputStream);
    int m = localByteArrayOutputStream.size();
    int k = 100;
    // lower the JPEG quality in steps of 10 until the output fits in 200 KB
    for (; (k != 0) && (m > 204800); m = localByteArrayOutputStream.size(), k -= 10)
    {
      if (k < 0)
        k = 0;
      localByteArrayOutputStream.reset();
      localBitmap.compress(Bitmap.CompressFormat.JPEG, k, localByteArrayOutputStream);
    }
    // The last encoding tried is at quality 10, so the returned bytes can still exceed 204800.
    return localByteArrayOutputStream.toByteArray();
  }
}
