/*
 * A plain stroke brush with no stamp bitmaps: it keeps an anti-aliased Paint whose stroke width is
 * the brush size and whose color comes from a palette position. Both build hooks leave the variant
 * table empty, and draw paints nothing, so drawing with it goes through getPaint.
 */
package com.tencent.qqpinyin.handwrite.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class PenDefault extends BrushBase {

    public static int lowSize = 2;
    public static int highSize = 12;

    public PenDefault(Context context) {
        super(context);
    }

    public PenDefault(Context context, int size, int color) {
    	super(context, size, color);
    }

    @Override
    public void initBrush() {
        // The no-size path sets a 10 px size but leaves the paint's width and color at their
        // defaults until setSize is called.
        paint = new Paint();
        paint.setAntiAlias(true);
        type = 0;
        width = 10;
        height = 10;
    }

    @Override
	public void initWithSize(int size) {
		paint = new Paint();
		paint.setAntiAlias(true);
		type = 0;
	}

    @Override
	public void buildVariants() {
    }

    @Override
    public void setSize(int size, int index) {
        // Unlike the bitmap brushes, no cache file is read; size becomes the stroke width, and
        // index picks the color.
        width = size;
        height = size;
        paint.setStrokeWidth(width);
        // index must be a valid BrushManager.colors position, otherwise this throws.
        paint.setColor(BrushManager.colors[index]);
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float radius) {
    }

    @Override
    public float getScaleBase() {
        return 1.0f;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getEffectPath() {
        return null;
    }

    private Paint paint;

    @Override
    public int getType() {
        return type;
    }
    
    @Override
    public Paint getPaint(){
    	return paint;
    }

}
