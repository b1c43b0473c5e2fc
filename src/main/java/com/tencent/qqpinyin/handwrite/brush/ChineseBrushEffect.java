/*
 * Chinese-brush effect: a 70-frame scaled copy of a bitmap, with type 1, default size 20 and files
 * under "/BrushEffect/BrushChinese.png.<colourIndex>". init and onResize load the untinted
 * drawable as a fallback and allocate frames. buildFrames fills those frames from it, and
 * reloadBitmap fills them from the tinted file that BrushManager writes.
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

public class ChineseBrushEffect extends BrushEffect {
	public static int typeCode = 0x06;
	public static int baseWidth = 18;
	private Bitmap defaultBitmap;

	public ChineseBrushEffect(Context context) {
		super(context);
	}

	public ChineseBrushEffect(Context context, int size, int color) {
		super(context, size, color);
	}

	public void draw(Canvas canvas, Paint paint, float x, float y, float scale) {
		int index = toFrameIndex(scale);
		// Frames stay null until buildFrames or reloadBitmap fills them, for example when the
		// colour file is missing; such points are skipped.
		Bitmap b = frames[index];
			if(b !=null && !b.isRecycled()){
				canvas.drawBitmap(b, x, y, paint);
			}

	}
	@Override
	protected void init() {
		type = 1;
		defaultBitmap = HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_chinese_brush));
		brushBitmap = defaultBitmap;
		width = 20;
		height = 20;
		frameCount = 100-30;
		minScale = (100-frameCount)/100f;
		// Allocated here because the buildFrames override below fills this array without creating
		// it.
		frames = new Bitmap[frameCount];
	}
	@Override
	protected void onResize(int size, int color) {
		type = 1;
		defaultBitmap = HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_chinese_brush));
		brushBitmap = defaultBitmap;
		width = size;
		height = size;
		frameCount = 100-30;
		minScale = (100-frameCount)/100f;
		// Frames are allocated before the constructor calls reloadBitmap. If the file is missing
		// they stay null, which draw tolerates.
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
			// If the file exists but cannot be decoded, the untinted default bitmap is scaled
			// instead.
			if(brushBitmap == null){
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
		// Must match the name BrushManager writes, "/BrushEffect/BrushChinese.png." followed by
		// the colour index.
		return "/BrushEffect/BrushChinese.png";
	}
}
