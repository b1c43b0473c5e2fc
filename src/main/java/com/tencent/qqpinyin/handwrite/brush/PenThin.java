/*
 * A stamp brush that draws the Chinese-brush image from a table of 70 pre-scaled copies, chosen by
 * the radius passed to draw. It follows the same pattern as the pen brush, with a 20 px default
 * size, and falls back to the untinted drawable when the cached tinted file cannot be decoded.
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

public final class PenThin  extends BrushBase{
    private Bitmap brushBitmap;
    public static int lowSize = 6;
    public static int highSize = 18;
    public PenThin(Context context) {
    	
        super(context);
    }

    public PenThin(Context context, int size, int color) {
    	super(context, size, color);
    }
    
    @Override
    protected void initBrush() {
        type = 1;
        brushBitmap= HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_chinese_brush));
        baseBitmap =brushBitmap;
        width = 20;
        height = 20;
        variantCount = 70;
        // Seventy variants give scaleBase 0.3, so the copies range from 0.3 to 0.99 of the brush
        // size.
        scaleBase = (100 - variantCount) / 100f;
        variants = new Bitmap[variantCount];
    }
    
    @Override
	protected void initWithSize(int size) {
    	type = 1;
        brushBitmap= HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_chinese_brush));
        baseBitmap =brushBitmap;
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

        String path = context.getFilesDir().getAbsolutePath() + getEffectPath() + "." + index;
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            baseBitmap = BitmapFactory.decodeFile(path);
            // A null decode keeps the untinted drawable as the base, so the rebuilt table never
            // scales a null bitmap.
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
        // The copy is drawn with its top-left corner at x, y, not centered on that point.
        int index = BrushBase.indexFor(radius);
        canvas.drawBitmap(variants[index], x, y, paint);
    }

    @Override
    public String getEffectPath() {
        // Must match the Chinese-brush path that BrushFactory writes, or setSize never finds the
        // tinted file.
        return "/BrushEffect/BrushChinese.png";
    }

}
