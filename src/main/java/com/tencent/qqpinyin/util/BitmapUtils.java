package com.tencent.qqpinyin.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static byte[] compressBitmap(Bitmap originBitmap, int dst, int fileSize) {
        int width = originBitmap.getWidth();
        int hight = originBitmap.getHeight();
        float scale = 0.0F;
        if (width > hight) {
            scale = (float) dst / (float) width;
        } else {
            scale = (float) dst / (float) hight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bmp = Bitmap.createBitmap(originBitmap, 0, 0, width, hight,
                matrix, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int fixedSize = fileSize;
        int leng = baos.size();
        while (leng > fixedSize && quality != 0) {
            if (quality < 0) {
                quality = 0;
            }
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
            leng = baos.size();
        }
        return baos.toByteArray();
    }
}
