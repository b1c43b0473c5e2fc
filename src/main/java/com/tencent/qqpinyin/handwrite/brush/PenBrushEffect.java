/*
 * Pen effect: a 70-frame scaled copy of the pen bitmap, with type 2 and default size 10. init and
 * onResize load the untinted drawable and allocate frames. buildFrames scales the drawable, and
 * reloadBitmap scales the tinted file bitmapPath + "." + colourIndex that BrushManager writes.
 * draw picks a frame with toFrameIndex and blits it at the given point.
 */
package com.tencent.qqpinyin.handwrite.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;

public class PenBrushEffect extends BrushEffect {
	/**
	 * BrushManager builds its output file names from this path, so both sides read and write the
	 * same file.
	 */
	public static String bitmapPath = "/BrushEffect/BrushPen.png";
	public static int typeCode = 0x02;
	public static int baseWidth = 10;
	private Bitmap defaultBitmap;
	
	public PenBrushEffect(Context context) {
		super(context);
	}

	public PenBrushEffect(Context context, int size, int color) {
		super(context, size, color);
	}

	@Override
	public void draw(Canvas canvas, Paint paint, float x, float y, float scale) {
		int index = toFrameIndex(scale);
		// Unlike ChineseBrushEffect there is no null check, so every frame must be filled before
		// drawing.
		canvas.drawBitmap(frames[index], x, y, paint);
	}
	@Override
	public void init() {
		type = 2;
		defaultBitmap = HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_pen));
		brushBitmap = defaultBitmap;
		width = 10;
		height = 10;
		frameCount = 100-30;
		minScale = (100-frameCount)/100f;
		// Allocated here because the buildFrames override fills the array without creating it.
		frames = new Bitmap[frameCount];
	}
	@Override
	public void onResize(int size, int color) {
		type = 2;
		defaultBitmap = HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_pen));
		brushBitmap = defaultBitmap;
		width = size;
		height = size;
		frameCount = 100-30;
		minScale = (100-frameCount)/100f;
		frames = new Bitmap[frameCount];
		
	}

	@Override
	public void buildFrames() {
		for (int i = 0; i < frameCount; i++) {
			float scalex = (float) (minScale + i * 0.01);
			frames[i] = HandwriteBitmapUtils.scaleBitmap(brushBitmap, (int) Math.ceil(width
					* scalex), (int) Math.ceil(height * scalex));
		}
	}
	@Override
	public void reloadBitmap(int size, int colorIndex) {
		width = size;
		height = size;
		String filePath = FileUtils.getFilesDirPath(context) + getFilePath() + "."+colorIndex;
		File brushFile = new File(filePath);
		if (brushFile.exists() && brushFile.isFile()) {
			brushBitmap = BitmapFactory.decodeFile(filePath);
			if(brushBitmap == null){
				// If the file cannot be decoded, the untinted drawable is used.
				brushBitmap = defaultBitmap;
			}
			for (int i = 0; i < frameCount; i++) {
				float scalex = (float) (minScale + i * 0.01);
				frames[i] = HandwriteBitmapUtils.scaleBitmap(brushBitmap, (int) Math.ceil(size
						* scalex), (int) Math.ceil(height * scalex));

			}
		}

	}
	@Override
	public String getFilePath() {
		return bitmapPath;
	}
}
