/*
 * A stamp brush that draws the pen image from a table of 70 pre-scaled copies. The untinted
 * drawable is kept in brushBitmap so setSize can fall back to it when the tinted cache file cannot
 * be decoded. draw turns the radius into a table index and stamps that copy with its top-left
 * corner at x, y.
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

public final class PenMedium extends BrushBase {
    private Bitmap brushBitmap;
    public static int lowSize = 2;
    public static int highSize = 10;
    public static String effectPath = "/BrushEffect/BrushPen.png";

    public PenMedium(Context context) {
        super(context);
    }

    public PenMedium(Context context, int size, int color) {
		super(context, size, color);
	}

    @Override
    protected void initBrush() {
        type = 2;
        width = 10;
        height = 10;
        brushBitmap= HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_pen));
        baseBitmap = brushBitmap;
        variantCount = 70;
        // Resets the shared scale range to 70 steps from 0.3, which indexFor also relies on.
        scaleBase = (100 - variantCount) / 100f;
        variants = new Bitmap[variantCount];
    }

    @Override
	protected void initWithSize(int size) {
		type = 2;
        brushBitmap= HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_pen));
        baseBitmap = brushBitmap;
        width = size;
        height = size;
        variantCount = 70;
        scaleBase = (100 - variantCount) / 100f;
        variants = new Bitmap[variantCount];
	}
    
    @Override
    public void buildVariants() {
        for (int i = 0; i < variantCount; i++) {
            float scale = (float) (i * 0.01 + scaleBase);
            variants[i] = HandwriteBitmapUtils.scaleBitmap(baseBitmap, (int) Math.ceil(width * scale),
                    (int) Math.ceil(height * scale));
        }
    }

	@Override
	public void setSize(int size, int index) {
        this.width = size;
        this.height = size;

		String path = context.getFilesDir().getAbsolutePath() + this.getEffectPath() + "." + index;
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			baseBitmap = BitmapFactory.decodeFile(path);
			// Falls back to the untinted drawable when decoding the cached file returns null, so
			// the table is still rebuilt.
			if (baseBitmap == null)
            baseBitmap = brushBitmap;
            for (int i = 0; i < variantCount; i++) {
                float scale = (float) (i * 0.01 + scaleBase);
                variants[i] = HandwriteBitmapUtils.scaleBitmap(baseBitmap, (int) Math.ceil(width * scale),
                        (int) Math.ceil(height * scale));
            }
        }

    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float radius) {
        // The radius is treated as a scale factor: with scaleBase 0.3, a radius of 0.8 picks index
        // 50, the copy scaled by 0.8.
        int inx = BrushBase.indexFor(radius);
        canvas.drawBitmap(variants[inx], x, y, paint);
    }
    @Override
    public String getEffectPath() {
        return effectPath;
    }
}
