/*
 * A pencil-like stamp brush whose table holds 50 scale steps, each with ten copies rotated 36
 * degrees apart. Both the no-size build and setSize first scale the stamp to width by height, then
 * rotate and scale it per entry. draw picks the scale row from the radius and a random rotation,
 * so repeated stamps along a stroke vary in angle.
 */
package com.tencent.qqpinyin.handwrite.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Random;

public final class PenThick extends BrushBase {

    private Random random;
    private Bitmap brushBitmap;
    private Bitmap[][] angleVariants;
    private int angleIndex = 0;
    public static int lowSize = 2;
    public static int highSize = 8;
    public static String effectPath = "/BrushEffect/BrushPencil.png"; 

    public PenThick(Context context) {
        super(context);
    }
    public PenThick(Context context, int size, int color) {
    	super(context, size, color);
    }

    @Override
    protected void initBrush() {
        random = new Random();
        type = 3;
        brushBitmap= HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_pencil));
        baseBitmap = brushBitmap;
        width = 10;
        height = 10;
        variantCount = 50;
        // Fifty variants give scaleBase 0.5, so rows cover scales 0.5 to 0.99.
        scaleBase = (100 - variantCount) / 100f;
        int[] dims = new int[]{variantCount,10};
        angleVariants = (Bitmap[][]) Array.newInstance(Bitmap.class,dims);
    }
    
    @Override
	protected void initWithSize(int size) {
    	random = new Random();
        type = 3;
        brushBitmap= HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_pencil));
        baseBitmap = brushBitmap;
        width = size;
        height = size;
        variantCount = 50;
        scaleBase = (100 - variantCount) / 100f;
        int[] dims = new int[]{variantCount,10};
        angleVariants = (Bitmap[][]) Array.newInstance(Bitmap.class,dims);
	}

    // Each scale step holds ten rotations, 36 degrees apart.
    @Override
    public void buildVariants() {
        // The stamp is first scaled to exactly width by height, so the per-entry scale is relative
        // to the brush size.
        Bitmap base = HandwriteBitmapUtils.scaleBitmap(baseBitmap, width, height);
        variantCount = 50;
        for (int i = 0; i < variantCount; i++) {
            float scale = (float) (i * 0.01 + scaleBase);
            // Raises the scale so the scaled width is at least 1 px; with width 1, the scale 0.5
            // becomes 1.0.
            if (width * scale < 1)
                scale = 1f / width;
            for (int j = 0; j < 10; j++) {
                angleVariants[i][j] = HandwriteBitmapUtils.rotateAndScaleBitmap(base, j * 36,
                        scale);
            }
        }
    }

    @Override
    public void setSize(int size, int index) {
        this.width = size;
        this.height = size;

        String path = context.getFilesDir().getAbsolutePath() + getEffectPath() + "."  + index;
        File file = new File(path);
        // Sets the count back to 50 so the loop bound matches the 50 rows of angleVariants,
        // whatever another brush has set it to.
        variantCount = 50;
        if (file.exists() && file.isFile()) {
            baseBitmap = BitmapFactory.decodeFile(path);
            if (baseBitmap == null)
                baseBitmap = brushBitmap;
            Bitmap base = HandwriteBitmapUtils.scaleBitmap(baseBitmap, width, height);
            for (int i = 0; i < variantCount; i++) {
                float scale = (float) (i * 0.01 + scaleBase);
                if (width * scale < 1)
                    scale = 1f / width;
                for (int j = 0; j < 10; j++) {
                    angleVariants[i][j] = HandwriteBitmapUtils.rotateAndScaleBitmap(base,
                            j * 36, scale);
                }

            }
        }

    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float radius) {
        int index = BrushBase.indexFor(radius);
        // A random angle from 0 to 359 divided by 36 picks one of the ten rotations; for example,
        // 250 picks column 6, the copy turned 216 degrees.
        angleIndex = random.nextInt(360);
        canvas.drawBitmap(angleVariants[index][angleIndex / 36], x, y, paint);
    }

    @Override
    public String getEffectPath() {
        return effectPath;
    }
}
