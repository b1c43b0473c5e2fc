package com.tencent.qqpinyin.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawn as a circle: scaled to cover the largest circle that fits the bounds, with the
 * corners cut away. Tints and colour filters set on the drawable apply as usual.
 */
public class CircleBitmapDrawable extends BitmapDrawable {

    private final Matrix mMatrix = new Matrix();

    public CircleBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        getPaint().setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float scale = size / Math.min(bitmap.getWidth(), bitmap.getHeight());
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        mMatrix.reset();
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        Paint paint = getPaint();
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, size / 2f, paint);
        paint.setShader(null);
    }
}
