/*
 * Converts drawables to bitmaps, resizes, rotates and recolours bitmaps, and moves them between
 * assets, image files and memory. drawableToBitmap and decodeBitmap can hand their output to
 * scaleBitmap, and both tint methods send their work through filter, which redraws the source onto
 * a new ARGB_8888 bitmap through a colour filter. All methods are static and share no state. On a
 * null bitmap, most methods return null or their input instead of throwing.
 */
package com.tencent.qqpinyin.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the handwriting brushes and the toolbar icons: drawable to bitmap, scaling,
 * rotation, tinting with the skin colour, and reading from assets or files and writing to files.
 */
public class HandwriteBitmapUtils {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A drawable that already holds a bitmap hands back that same bitmap instead of drawing a
        // new one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, so -1 by -1 becomes a 1 by 1 bitmap rather
        // than an invalid size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // When the size already matches, the input object itself is returned, not a copy.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Rotates by degrees about the centre and scales both sides by scale.
     */
    public static Bitmap rotateAndScaleBitmap(Bitmap bitmap, int degrees, float scale) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The scale is applied before the rotation, and createBitmap sizes the output to the
        // rotated bounding box. Example: 100x50 at scale 2 and 90 degrees gives 100x200.
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Paints every visible pixel in color, keeping the bitmap's alpha (a flat brush).
     */
    public static Bitmap tintBitmap(Context context, int color, Bitmap bitmap) {
        return filter(bitmap, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Multiplies each channel by color, so the grain of a pencil texture stays visible.
     */
    public static Bitmap tintPencilBitmap(Context context, int color, Bitmap bitmap) {
        // The top alpha byte of color is ignored. Example: 0xFF804020 gives r 128/255, g 64/255
        // and b 32/255.
        float r = ((color >> 16) & 0xff) / 255f;
        float g = ((color >> 8) & 0xff) / 255f;
        float b = (color & 0xff) / 255f;
        // The last row keeps alpha unchanged, so white texels take exactly the colour and black
        // ones stay black.
        ColorMatrix matrix = new ColorMatrix(new float[] {
                r, 0, 0, 0, 0,
                0, g, 0, 0, 0,
                0, 0, b, 0, 0,
                0, 0, 0, 1, 0 });
        return filter(bitmap, new ColorMatrixColorFilter(matrix));
    }

    private static Bitmap filter(Bitmap bitmap, android.graphics.ColorFilter filter) {
        if (bitmap == null) {
            return null;
        }
        // The result is a new bitmap of the same size and the source is left untouched.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    public static Bitmap loadAssetBitmap(String path, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // Data that cannot be decoded gives null, the same as an asset that cannot be opened.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Decodes an image file, sampled down near the requested size and then scaled to it.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Example: a 1000x800 file with target 200x150 reaches sample 4, because 1000/8 = 125
        // falls below 200. That decodes 250x200, which is then scaled down. A size of zero or less
        // keeps sample 1, and scaleBitmap then returns the full decode.
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
                && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        // A failed decode passes null through scaleBitmap unchanged.
        return scaleBitmap(BitmapFactory.decodeFile(path, opts), width, height);
    }

    /**
     * Writes the bitmap as PNG, creating the folder when needed.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the folder cannot be made, the FileOutputStream below throws and the catch logs
            // it.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            // Failures are only logged, so the caller gets no sign that the write failed.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
