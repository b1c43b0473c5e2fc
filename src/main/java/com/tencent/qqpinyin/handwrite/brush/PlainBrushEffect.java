/*
 * Plain stroke: it holds no bitmap frames and exposes a Paint instead, whose width and colour come
 * from the size and palette index. BrushManager gives this brush, type 0, to HwInkPainter. draw
 * and buildFrames do nothing, and getPaint returns the configured paint.
 */
package com.tencent.qqpinyin.handwrite.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class PlainBrushEffect extends BrushEffect {
	public static int typeCode = 0x02;
	public static int baseWidth = 12;
	/**
	 * Created in init or onResize, before reloadBitmap sets it up.
	 */
	private Paint paint;
	
	public PlainBrushEffect(Context context) {
		super(context);
	}

	public PlainBrushEffect(Context context, int size, int color) {
		super(context, size, color);
	}

	@Override
	public void draw(Canvas canvas, Paint paint, float x, float y, float scale) {
		return;
	}
	@Override
	public void buildFrames() {
		return;
	}
	
	@Override
	public void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		type = 0;
		width = 10;
		height = 10;
	}
	@Override
	public void onResize(int size, int color) {
		// The sized constructor calls reloadBitmap right after this, and reloadBitmap needs the
		// paint to exist.
		paint = new Paint();
		paint.setAntiAlias(true);
		type = 0;
		

	}
	
	/**
	 * Nothing is read from disk. The colour comes straight from BrushManager.colors, so colorIndex
	 * must be a valid palette index; 0 is the skin colour.
	 */
	public void reloadBitmap(int size, int colorIndex){
		this.width = size;
		this.height = size;
		paint.setStrokeWidth(size);
		paint.setColor(BrushManager.colors[colorIndex]);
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
	public int getType() {
		return type;
	}

	@Override
	public float getMinScale() {
		// Fixed at 1, since this brush has no scaled frames.
		return 1;
	}

	@Override
	public Paint getPaint() {
		return paint;
	}

	@Override
	public String getFilePath() {
		// No brush file belongs to this brush, because reloadBitmap never builds a path.
		return null;
	}
}
