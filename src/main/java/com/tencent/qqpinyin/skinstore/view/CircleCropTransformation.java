/*
 * Bitmap filter that cuts the largest centered square from a bitmap and draws it as an
 * anti-aliased circle on a new, transparent square bitmap, recycling the input.
 */
package com.tencent.qqpinyin.skinstore.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;

import com.tencent.qqpinyin.bitmap.BitmapFilter;

public class CircleCropTransformation implements BitmapFilter {
    @Override
    public Bitmap process(Bitmap originalBitmap) {
        // Example: a 200x100 source gives size 100, x 50 and y 0, so the middle 100x100 block is
        // used.
        int size = Math.min(originalBitmap.getWidth(), originalBitmap.getHeight());
        int x = (originalBitmap.getWidth() - size) / 2;
        int y = (originalBitmap.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(squaredBitmap);
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        Paint paint = new Paint();
        BitmapShader shader;
        shader = new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            // source isn't square, move to center to make it
            // square block.
            Matrix matrix = new Matrix();
            // Shifting the shader by -x, -y maps source pixel (x, y) to the output origin, which
            // centers the crop.
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float r = size / 2f;

        // circle with radius = r
        canvas.drawCircle(r, r, r, paint);
        // The input is recycled here, so callers must not use it after process returns.
        originalBitmap.recycle();
        return squaredBitmap;
    }
}
