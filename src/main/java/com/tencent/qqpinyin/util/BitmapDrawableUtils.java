/*
 * Builds and transforms Android bitmaps and drawables: tinting, solid and rounded shapes, circular
 * crops, rotation, scaling, horizontal joining and view snapshots. The drawable factories share
 * one path: decode a bitmap from resources or assets, optionally scale it through a helper that
 * recycles the source when a new bitmap came back, then wrap it in CircleBitmapDrawable and tint
 * it. On Lollipop and above the tint is set on the drawable; on older platforms the colour is
 * baked into a new bitmap. A bitmap handed to a recycling path may be recycled, so callers must
 * not reuse it. It also resolves a temp folder on disk, creating the folder and a .nomedia marker
 * when they are absent.
 */
package com.tencent.qqpinyin.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import com.tencent.qqpinyin.R;

public class BitmapDrawableUtils {

    /**
     * Draws the source through an SRC_IN colour filter, so the result keeps the source's alpha
     * shape filled with tintColor. The result is a new ARGB_8888 bitmap of the same size, and the
     * source is left as it was. Null input gives null.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int tintColor) {
        if (bitmap == null) {
            return null;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return newBitmap;
    }

    /**
     * Draws the tinted copy over the original; an opaque tintColor hides the original wherever it
     * has alpha, while a translucent one lets its detail show through. The intermediate tinted
     * bitmap is recycled here, but the source is not.
     */
    public static Bitmap createTintedOverlay(Bitmap source, int tintColor) {
        if (source == null) return null;
        Bitmap tintedBitmap = tintBitmap(source, tintColor);
        Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(source, 0f, 0f, null);
        canvas.drawBitmap(tintedBitmap, 0f, 0f, null);
        tintedBitmap.recycle();
        return resultBitmap;
    }

    /**
     * decodeFile yields null for a missing or undecodable file, and tintBitmap then passes that
     * null on.
     */
    public static Bitmap loadTintedBitmap(String filePath, int tintColor) {
        if (TextUtils.isEmpty(filePath)) return null;
        return tintBitmap(BitmapFactory.decodeFile(filePath), tintColor);
    }

    public static Bitmap captureView(View view) {
        return drawViewToBitmap(view);
    }

    /**
     * The view must already be laid out, because createBitmap rejects a zero width or height.
     * Without a background the snapshot gets a white base instead of transparency.
     */
    public static Bitmap drawViewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Takes height before width, while createBitmap takes width first; a new bitmap is filled
     * fully with color.
     */
    public static Bitmap createSolidBitmap(int color, int height, int width) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap solidBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(solidBitmap);
        canvas.drawColor(color);
        return solidBitmap;
    }

    /**
     * A new ARGB_8888 bitmap starts transparent, so the corners outside the rounded rectangle stay
     * transparent.
     */
    public static Bitmap createRoundRectBitmap(int color, float radius, int width, int height) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        Bitmap roundRectBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundRectBitmap);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        return roundRectBitmap;
    }

    /**
     * Returns null when the asset cannot be opened or decoded. Only IOException is caught here,
     * whereas loadAssetBitmapQuietly catches any Exception. The stream is closed on both paths.
     */
    public static Bitmap loadAssetBitmap(String assetPath, Context context) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * drawColor uses SRC_OVER, so a translucent overlayColor shades the whole rectangle, including
     * areas that were transparent in the source.
     */
    public static Bitmap overlayColor(Bitmap source, int overlayColor) {
        Bitmap resultBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(source, 0f, 0f, null);
        canvas.drawColor(overlayColor);
        return resultBitmap;
    }

    /**
     * Centre-crops to the largest square and masks it to a circle. For example, a 200x120 source
     * gives size 120 and xOffset 40; the shader is shifted left by 40, so source columns 40 to 159
     * fill the square, and the circle has radius 60 centred at (60, 60).
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int xOffset = (bitmap.getWidth() - size) / 2;
        int yOffset = (bitmap.getHeight() - size) / 2;
        Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The shifted matrix is needed only for non-square input; a square source already lines up
        // with the output.
        if (xOffset != 0 || yOffset != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-xOffset, -yOffset);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        float centerX = size / 2f;
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawCircle(centerX, centerX, centerX, paint);
        return circleBitmap;
    }

    /**
     * Ignores null and already recycled bitmaps, and logs any exception instead of throwing it.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates about the centre. createBitmap sizes the result to the bounds of the rotated image,
     * so 90 degrees on a 100x50 bitmap gives 50x100. The source is not recycled.
     */
    public static Bitmap rotateBitmap(Bitmap source, float degrees) {
        if (source == null) return null;
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, sourceWidth / 2, sourceHeight / 2);
        return Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, false);
    }

    /**
     * createScaledBitmap can return the source itself when the size is unchanged, which is why the
     * identity check comes before recycling. Returns null for a null or empty source.
     */
    public static Bitmap scaleBitmap(Bitmap source, int targetWidth, int targetHeight, boolean recycle) {
        if (isInvalidBitmap(source)) return null;
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        if (recycle && !source.isRecycled() && scaledBitmap != source) {
            source.recycle();
        }
        return scaledBitmap;
    }

    private static boolean isInvalidBitmap(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /**
     * The factor is scale times 0.65, or 1.0 when scale is zero; scale 2.0 gives 1.3. The decoded
     * bitmap is recycled once a scaled copy exists, and the copy is then tinted.
     */
    public static Drawable createTintedDrawableFromAsset(Context context, String assetPath, int tintColor, float scale) {
        Bitmap bitmap = loadAssetBitmapQuietly(context, assetPath);
        float adjustedScale = scale != 0.0f ? scale * 0.65f : 1.0f;
        bitmap = scaleBitmapFactorRecycling(context, bitmap, adjustedScale);
        return createTintedDrawable(context, bitmap, tintColor);
    }

    /**
     * Same factor rule as the asset variant: scale 1.0 becomes 0.65, and 0 keeps the decoded size.
     */
    public static Drawable createTintedDrawableFromResource(Context context, int resourceId, int tintColor, float scale) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        float adjustedScale = scale != 0.0f ? scale * 0.65f : 1.0f;
        bitmap = scaleBitmapFactorRecycling(context, bitmap, adjustedScale);
        return createTintedDrawable(context, bitmap, tintColor);
    }

    /**
     * The bitmap shows pressedColor when pressed, selected or checked, and normalColor otherwise.
     */
    public static Drawable createStatefulTintDrawable(Context context, Bitmap bitmap, int normalColor, int pressedColor) {
        return createTintListDrawable(context, bitmap, createStateColorList(normalColor, pressedColor));
    }

    /**
     * mutate gives the wrapped drawable its own state, so the tint list does not spread to other
     * drawables that share the same constant state.
     */
    public static Drawable createTintListDrawable(Context context, Bitmap bitmap, ColorStateList colorStateList) {
        Drawable drawable = new CircleBitmapDrawable(context.getResources(), bitmap);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        return wrappedDrawable;
    }

    public static Drawable createTintedDrawable(Context context, Bitmap bitmap, int tintColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = new CircleBitmapDrawable(context.getResources(), bitmap);
            Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(wrappedDrawable, tintColor);
            return wrappedDrawable;
        } else {
            // Older platforms: bake the tint into a new bitmap instead of tinting the drawable
            Bitmap tintedBitmap = tintBitmap(bitmap, tintColor);
            // tintBitmap returns a new bitmap unless its input is null, so this recycles the
            // caller's bitmap in every non-null case.
            if (tintedBitmap != bitmap) {
                recycleBitmap(bitmap);
            }
            return new CircleBitmapDrawable(context.getResources(), tintedBitmap);
        }
    }

    public static Drawable createStatefulDrawableFromResource(Context context, int resourceId, int normalColor, int pressedColor) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return createTintListDrawable(context, bitmap, createStateColorList(normalColor, pressedColor));
    }

    public static Drawable createTintListDrawableFromResource(Context context, int resourceId, ColorStateList colorStateList) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return createTintListDrawable(context, bitmap, colorStateList);
    }

    public static Drawable createResourceDrawable(Context context, int resourceId, int tintColor) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return createTintedDrawable(context, bitmap, tintColor);
    }

    /**
     * Loads the asset and scales it to a square of baseSize times scale per side, recycling the
     * unscaled bitmap, before applying the two-state tint.
     */
    public static Drawable createStatefulScaledDrawable(Context context, String assetPath, int normalColor, int pressedColor, float scale, int baseSize, int adjustedSize) {
        Bitmap bitmap = loadAssetBitmapQuietly(context, assetPath);
        bitmap = scaleBitmapRecyclingSource(context, bitmap, scale, baseSize, baseSize);
        return createStatefulTintDrawable(context, bitmap, normalColor, pressedColor);
    }

    /**
     * The target is a square of size times scale; size 40 at scale 1.5 gives 60x60.
     */
    public static Drawable createScaledTintedDrawable(Context context, String assetPath, int tintColor, float scale, int size) {
        Bitmap bitmap = loadAssetBitmapQuietly(context, assetPath);
        bitmap = scaleBitmapRecyclingSource(context, bitmap, scale, size, size);
        return createTintedDrawable(context, bitmap, tintColor);
    }

    /**
     * Width becomes baseSize times scale and height adjustedSize times scale. If either is not
     * positive, scaling yields null and the caller's bitmap is still recycled, because null
     * differs from the source.
     */
    public static Drawable createScaledDrawable(Context context, Bitmap bitmap, int tintColor, float scale, int baseSize, int adjustedSize) {
        bitmap = scaleBitmapRecyclingSource(context, bitmap, scale, baseSize, adjustedSize);
        return createTintedDrawable(context, bitmap, tintColor);
    }

    public static Drawable createScaledTintListDrawable(Context context, int resourceId, ColorStateList colorStateList, float scale, int baseSize, int adjustedSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        bitmap = scaleBitmapRecyclingSource(context, bitmap, scale, baseSize, adjustedSize);
        return createTintListDrawable(context, bitmap, colorStateList);
    }

    public static Drawable createScaledStatefulDrawable(Context context, int resourceId, int normalColor, int pressedColor, float scale, int baseSize, int adjustedSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // The colour list is built before scaling, so it does not depend on whether scaling
        // succeeds.
        ColorStateList colorStateList = createStateColorList(normalColor, pressedColor);
        bitmap = scaleBitmapRecyclingSource(context, bitmap, scale, baseSize, adjustedSize);
        return createTintListDrawable(context, bitmap, colorStateList);
    }

    public static Drawable createScaledResourceDrawable(Context context, int resourceId, int tintColor, float scale, int baseSize, int adjustedSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        bitmap = scaleBitmapRecyclingSource(context, bitmap, scale, baseSize, adjustedSize);
        return createTintedDrawable(context, bitmap, tintColor);
    }

    /**
     * ColorStateList uses the first spec that matches, so the three checked states come before the
     * empty spec, which matches any state and serves as the fallback.
     */
    private static ColorStateList createStateColorList(int normalColor, int pressedColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_checked},
                new int[0]
        };
        int[] colors = new int[]{pressedColor, pressedColor, pressedColor, normalColor};
        return new ColorStateList(states, colors);
    }

    /**
     * Catches any Exception, not just IOException, so failures such as a missing asset end in a
     * logged trace and a null return.
     */
    private static Bitmap loadAssetBitmapQuietly(Context context, String assetPath) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Uniform filtered scale; 0.65 on a 100x80 bitmap gives 65x52. The source is not recycled.
     */
    public static Bitmap scaleBitmapByFactor(Bitmap bitmap, float scale) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Exceptions are logged and produce null. The same object can come back from createBitmap, so
     * the source is recycled only when a different object was returned.
     */
    private static Bitmap scaleBitmapRecyclingSource(Context context, Bitmap source, float scale, int baseSize, int adjustedSize) {
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = scaleBitmapToSize(source, scale, baseSize, adjustedSize);
            if (source != scaledBitmap) {
                recycleBitmap(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Same recycling rule as above, but for a uniform factor.
     */
    private static Bitmap scaleBitmapFactorRecycling(Context context, Bitmap source, float scale) {
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = scaleBitmapByFactor(source, scale);
            if (source != scaledBitmap) {
                recycleBitmap(source);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Derives separate x and y factors from the target size. For example, a 100x50 source with
     * width 40, height 40 and scale 1.5 targets 60x60, giving factors 0.6 and 1.2. Returns null
     * for a null or empty source or a non-positive target, and never recycles the source.
     */
    public static Bitmap scaleBitmapToSize(Bitmap source, float scale, int width, int height) {
        float scaledWidth = width * scale;
        float scaledHeight = height * scale;
        if (source != null && source.getWidth() > 0 && source.getHeight() > 0 && !(scaledWidth <= 0) && !(scaledHeight <= 0)) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaledWidth * 1f / source.getWidth(), scaledHeight * 1f / source.getHeight());
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        return null;
    }

    /**
     * Decodes, scales to targetWidth and targetHeight times scale, recycles the decoded bitmap,
     * and wraps the result without tint.
     */
    public static Drawable createScaledDrawableFromResource(Context context, int resourceId, float scale, int targetWidth, int targetHeight) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        bitmap = scaleBitmapToSizeRecycling(bitmap, scale, targetWidth, targetHeight);
        return new CircleBitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Same sizing as scaleBitmapToSize, but the source is recycled once a different bitmap is
     * produced. On invalid input the source is kept and null is returned.
     */
    public static Bitmap scaleBitmapToSizeRecycling(Bitmap source, float scale, int width, int height) {
        float scaledWidth = width * scale;
        float scaledHeight = height * scale;
        if (source != null && source.getWidth() > 0 && source.getHeight() > 0 && !(scaledWidth <= 0) && !(scaledHeight <= 0)) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaledWidth * 1f / source.getWidth(), scaledHeight * 1f / source.getHeight());
            Bitmap scaledBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            if (source != scaledBitmap) {
                recycleBitmap(source);
            }
            return scaledBitmap;
        }
        return null;
    }

    /**
     * The output is baseSize times scale wide and adjustedSize times scale high.
     */
    public static Bitmap scaleResourceBitmap(Context context, int resourceId, float scale, int baseSize, int adjustedSize) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        return scaleBitmapToSizeRecycling(bitmap, scale, baseSize, adjustedSize);
    }

    /**
     * Lays the bitmaps left to right and aligns them on the bottom edge. For example, widths 30
     * and 50 with heights 20 and 40 give an 80x40 result, with the first drawn at (0, 20) and the
     * second at (30, 0). A null element throws.
     */
    public static Bitmap concatBitmaps(List<Bitmap> bitmapList) {
        if (bitmapList == null || bitmapList.isEmpty()) return null;
        // Right edge of each bitmap in the horizontal strip
        SparseIntArray widthArray = new SparseIntArray(bitmapList.size());
        int totalWidth = 0;
        int maxHeight = 0;
        int index = 0;
        for (Bitmap bitmap : bitmapList) {
            totalWidth += bitmap.getWidth();
            maxHeight = Math.max(maxHeight, bitmap.getHeight());
            widthArray.put(index, totalWidth);
            index++;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        index = 0;
        for (Bitmap bitmap : bitmapList) {
            // The stored right edge minus the bitmap's own width is its left edge, and maxHeight
            // minus its height aligns it to the bottom.
            canvas.drawBitmap(bitmap, widthArray.get(index) - bitmap.getWidth(), maxHeight - bitmap.getHeight(), null);
            index++;
        }
        // Empties the caller's list but does not recycle the bitmaps that were in it.
        bitmapList.clear();
        return resultBitmap;
    }

    /**
     * Like scaleResourceBitmap, but any exception is logged and gives null. The decoded bitmap is
     * recycled only when scaling produced a different object.
     */
    public static Bitmap scaleResourceBitmapQuietly(Context context, int resourceId, float scale, int baseSize, int adjustedSize) {
        Bitmap scaledBitmap = null;
        try {
            Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            scaledBitmap = scaleBitmapToSize(originalBitmap, scale, baseSize, adjustedSize);
            if (originalBitmap != scaledBitmap) {
                recycleBitmap(originalBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    public static String getExpTempFolder(Context context) {
        String folderPath;
        // Uses the storage root when storage is available and the app data directory otherwise;
        // the returned path ends with a separator.
        if (StorageUtil.isStorageAvailable()) {
            folderPath = StorageUtil.getStorageRoot() +
                    context.getString(R.string.sdcard_exp_temp_path) + File.separator;
        } else {
            folderPath = FileUtils.getAppDataDir(context) +
                    context.getString(R.string.exp_temp_folder) + File.separator;
        }
        File folder = new File(folderPath);
        if (!folder.exists()) {
            FileUtils.createDirectory(folderPath);
        }
        // A .nomedia file makes Android's media scanner skip the folder, so temporary images stay
        // out of the gallery.
        File nomediaFile = new File(folderPath + File.separator + ".nomedia");
        if (!nomediaFile.exists()) {
            FileUtils.createFileIfAbsent(folderPath + File.separator + ".nomedia");
        }
        return folderPath;
    }
}
