/*
 * A Picasso Transformation that center-crops the source bitmap to a square and masks it into a
 * circle. It then draws that circle on a white disc 6 px wider and rings it with a thin light-gray
 * stroke. The input bitmap and the intermediate square are recycled, and the new bordered bitmap
 * is returned.
 */
package com.tencent.qqpinyin.skinstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public final class CropCircleBorderTransformation implements Transformation {
    private Context context;
    
    @SuppressWarnings("unused")
    private CropCircleBorderTransformation() {

    }

    public CropCircleBorderTransformation(Context context) {
        super();

        this.context = context;
    }

    @Override
    public final String key() {
        // Picasso uses this key for caching. Because it is constant, all instances share cached
        // results regardless of the context they hold.
        return "CropCircleWithBoarderTransformation()";
    }

    @Override
    public final Bitmap transform(Bitmap bitmap) {
        // A 200x120 source gives size 120, x 40 and y 0. The shader is shifted 40 px left so that
        // the middle 120 columns fill the square.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());

        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(squaredBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        if (x != 0 || y != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-x, -y);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        // The circle fills the square edge to edge, leaving the corners transparent.
        canvas.drawCircle(r, r, r, paint);

        Paint paint2 = new Paint();
        /**
         * 通过目标Bitmap的宽度和高度计算最小值
         */
        int min = Math.min(squaredBitmap.getWidth(), squaredBitmap.getHeight());
        // The square grows by 6 px in each dimension, so 120 becomes 126, with the image centered
        // at a 3 px offset.
        Bitmap setSize = Bitmap.createBitmap(min + 4 + 2, min + 4 + 2, Bitmap.Config.ARGB_8888);

        Canvas canvas2 = new Canvas(setSize);

        paint2.setColor(Color.WHITE);
        // The white disc spans the whole canvas behind the image, leaving a 3 px white ring around
        // it.
        canvas2.drawCircle(canvas2.getWidth() / 2, canvas2.getHeight() / 2, canvas2.getWidth() / 2, paint2);

        int left = (setSize.getWidth() - squaredBitmap.getWidth()) / 2;
        int top = (setSize.getHeight() - squaredBitmap.getHeight()) / 2;

        canvas2.drawBitmap(squaredBitmap, left, top, null);

        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setColor(Color.LTGRAY);
        paint2.setStrokeWidth(1);
        // The same paint is switched to a 1 px light-gray stroke, which outlines the outer edge of
        // the white disc.
        canvas2.drawCircle(canvas2.getWidth() / 2, canvas2.getHeight() / 2, canvas2.getWidth() / 2, paint2);

        squaredBitmap.recycle();
        bitmap.recycle();

        return setSize;
    }
}
