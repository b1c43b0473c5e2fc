package com.tencent.qqpinyin.skinstore.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;
import com.tencent.qqpinyin.bitmap.BitmapFilter;

/**
 * Draws a bitmap into a rounded rectangle or an oval, over an optional background colour and
 * under an optional border. Built by ImageOptionsBuilder and RoundedTransformationBuilder; usable
 * both as a BitmapFilter and as a Picasso Transformation. The source bitmap is recycled.
 */
public class RoundedBitmapFilter implements BitmapFilter, Transformation {

    float cornerRadius;
    boolean roundTop = true;
    boolean roundBottom = true;
    boolean oval;
    /** For an oval: crop the bitmap to a centred square first, else fit the oval to all of it. */
    boolean cropSquare = true;
    /** For a cropped oval: grow the square to hold the whole bitmap instead of cutting it. */
    boolean fitInside;
    int backgroundColor;
    int borderColor;
    float borderWidth;

    @Override
    public Bitmap process(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (oval && cropSquare) {
            width = height = fitInside ? Math.max(width, height) : Math.min(width, height);
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float inset = borderWidth / 2f;
        RectF bounds = new RectF(inset, inset, width - inset, height - inset);
        Path shape = shapePath(bounds);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (backgroundColor != 0) {
            paint.setColor(backgroundColor);
            canvas.drawPath(shape, paint);
        }
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setColor(0xFF000000);
        paint.setShader(shader);
        RectF image = new RectF(0, 0, source.getWidth(), source.getHeight());
        matrix.mapRect(image);
        canvas.save();
        canvas.clipRect(image);
        canvas.drawPath(shape, paint);
        canvas.restore();
        paint.setShader(null);

        if (borderWidth > 0 && borderColor != 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawPath(shape, paint);
        }
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    private Path shapePath(RectF bounds) {
        Path path = new Path();
        if (oval) {
            path.addOval(bounds, Path.Direction.CW);
            return path;
        }
        float top = roundTop ? cornerRadius : 0;
        float bottom = roundBottom ? cornerRadius : 0;
        path.addRoundRect(bounds, new float[]{top, top, top, top, bottom, bottom, bottom, bottom}, Path.Direction.CW);
        return path;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return process(source);
    }

    @Override
    public String key() {
        return "rounded(r=" + cornerRadius + ", top=" + roundTop + ", bottom=" + roundBottom + ", oval=" + oval
                + ", crop=" + cropSquare + ", inside=" + fitInside + ", bg=" + backgroundColor
                + ", border=" + borderColor + "/" + borderWidth + ")";
    }
}
