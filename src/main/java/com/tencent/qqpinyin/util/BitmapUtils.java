/*
 * Static bitmap helpers for three jobs: resizing an image and JPEG-compressing it under a byte
 * limit, fetching the current skin background, and drawing a round icon over a filled circle or
 * inside a faint ring. The helpers share no state. Each decorating method draws onto a new
 * ARGB_8888 bitmap of the icon's size and only reads the input.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.tencent.qqpinyin.skin.interfaces.ImageManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * Scales the image so its longer side becomes dst pixels, then JPEG-encodes it, lowering
     * quality until the bytes fit in fileSize. Example: 2000x1000 with dst 500 gives scale 0.25
     * and a 500x250 image; a dst larger than the longer side enlarges the image instead.
     */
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
        // Each pass re-encodes at the current quality and then lowers it by 10, so passes run at
        // 100, 90, ... down to 10. The loop ends once the output is at most fileSize bytes or
        // quality reaches 0; if nothing fits, the quality-10 bytes are returned.
        while (leng > fixedSize && quality != 0) {
            if (quality < 0) {
                quality = 0;
            }
            // reset empties the stream so each pass measures only its own encoding.
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
            leng = baos.size();
        }
        return baos.toByteArray();
    }

    /**
     * The current skin's whole keyboard background, from the image manager of the running keyboard;
     * null while no keyboard has started.
     */
    public static Bitmap getSkinBackgroundBitmap(Context context) {
        SkinComponents components = ComponentsHolder.get();
        if (components == null || components.getComponentRegistry() == null) {
            return null;
        }
        ImageManager imageManager = components.getComponentRegistry().getImageManager();
        return imageManager == null ? null : BitmapHelper.getSkinBackground(context, imageManager);
    }

    /** The icon drawn over a filled circle of the given colour; null input gives null. */
    public static Bitmap addCircleBackground(Bitmap icon, int color) {
        if (icon == null || icon.isRecycled()) return null;
        int w = icon.getWidth();
        int h = icon.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(output);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // The circle is centred and its diameter is the shorter side, e.g. a 100x80 icon gets
        // radius 40 at (50, 40). The icon is drawn unscaled on top, so its transparent areas show
        // the colour.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
        canvas.drawBitmap(icon, 0, 0, null);
        return output;
    }

    /**
     * The round icon with a soft dark ring around its edge, the ring's width about 4% of the
     * icon; null input gives null.
     */
    public static Bitmap addShadowBorder(Bitmap icon) {
        if (icon == null || icon.isRecycled()) return null;
        int w = icon.getWidth();
        int h = icon.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(output);
        canvas.drawBitmap(icon, 0, 0, null);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // The stroke is 4% of the shorter side but never under 1px: 100px gives 4, while 20px
        // gives 1 rather than 0.8.
        float stroke = Math.max(1f, Math.min(w, h) * 0.04f);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Black with alpha 0x33, about 20% opacity.
        paint.setColor(0x33000000);
        // Pulling the radius in by half the stroke keeps the whole ring inside the bitmap, its
        // outer edge touching the shorter side's edges.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - stroke / 2f, paint);
        return output;
    }
}
