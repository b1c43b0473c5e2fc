/*
 * Holds a brush stamp bitmap and a table of pre-scaled copies of it that subclasses pick from when
 * drawing. Construction runs either initBrush then buildVariants, or initWithSize then setSize, so
 * each subclass sets baseBitmap, the size and the variants array in its hook before the table is
 * filled. setSize reloads the base image from a tinted file cached under the app's files
 * directory, named by a palette index. scaleBase and variantCount are static, so the subclass that
 * initializes last sets them for every brush and for indexFor.
 */
package com.tencent.qqpinyin.handwrite.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;

import java.io.File;

public abstract class BrushBase {
    public static String effectDir = "/BrushEffect/";
    /**
     * Smallest scale in the table, kept equal to (100 - variantCount) / 100, so 70 variants give
     * 0.3.
     */
    protected static float scaleBase = 0.3f;
    public static int variantCount = 70;
    protected Context context;
    protected int type = 0;
    protected int width = 20;
    protected int height = 20;
    Bitmap baseBitmap;
    Bitmap[] variants;
    public static int minSize = 1;
    public static int maxSize = 10;

    public BrushBase(Context context) {
        this.context = context;
        // These hooks run inside the super constructor, before subclass field initializers, so a
        // subclass field assigned here must be declared without an initializer or it is reset when
        // the super call returns.
        initBrush();
        buildVariants();
    }

    public BrushBase(Context context, int size, int color) {
        this.context = context;
        initWithSize(size);
        // The third argument goes on as setSize's index, so it is a palette position used as the
        // cache-file suffix, not a color value; the table is filled only if that cached file
        // exists.
        setSize(size, color);
    }

    // Maps a scale factor to its pre-scaled variant, in steps of 0.01 above scaleBase.
    protected static int indexFor(float scale) {
        // With scaleBase 0.3 and 70 variants, 0.55 gives 25, 1.5 gives 120 clamped to 69, and 0.1
        // gives -20 clamped to 0.
        int index = (int) Math.round((scale - scaleBase) / 0.01);
        if (index >= variantCount) {
            index = variantCount - 1;
        }
        return index < 0 ? 0 : index;
    }

    public int getType() {
        return type;
    }

    protected void initBrush() {
    }

    protected void initWithSize(int size) {
    }

    public void buildVariants() {
        scaleBase = (100 - variantCount) / 100f;
        variants = new Bitmap[variantCount];
        for (int i = 0; i < variantCount; i++) {
            float scale = (float) (i * 0.01 + scaleBase);
            variants[i] = HandwriteBitmapUtils.scaleBitmap(baseBitmap, (int) Math.ceil(width * scale),
                    (int) Math.ceil(height * scale));
        }
    }

    public void setSize(int size, int index) {
        this.width = size;
        this.height = size;

        String path = context.getFilesDir().getAbsolutePath() + getEffectPath() + "." + index;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            baseBitmap = BitmapFactory.decodeFile(path);
            for (int i = 0; i < variantCount; i++) {
                float scale = (float) (i * 0.01 + scaleBase);
                variants[i] = HandwriteBitmapUtils.scaleBitmap(baseBitmap, (int) Math.ceil(width * scale),
                        (int) Math.ceil(height * scale));
            }
        }

    }

    public abstract void draw(Canvas canvas, Paint paint, float x, float y, float radius);

    public float getScaleBase() {
        return scaleBase;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getEffectPath() {
        return effectDir;
    }

    public Paint getPaint() {
        return null;
    }

}
