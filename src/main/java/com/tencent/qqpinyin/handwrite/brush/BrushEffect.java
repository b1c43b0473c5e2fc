/*
 * Turns a brush bitmap into a set of pre-scaled frames, and draws a stroke point by picking the
 * frame that matches its scale. Frames run from minScale upward in 0.01 steps, and toFrameIndex
 * maps a scale ratio onto that range. The one-argument constructor runs init and then buildFrames.
 * The sized constructor runs onResize and then reloadBitmap, so subclasses set type and size and
 * allocate frames in those hooks before any frame is filled. frameCount and minScale are static,
 * so every instance of every subclass shares the values its hooks last wrote.
 */
package com.tencent.qqpinyin.handwrite.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.qqpinyin.handwrite.HandwriteBitmapUtils;
import com.tencent.qqpinyin.util.FileUtils;

import java.io.File;

public abstract class BrushEffect {
	public static int defaultEffect = 1;
	public static int defaultFrames = 10;
	public static String effectDir = "/BrushEffect/";
	/**
	 * 100-30 gives 70 frames, which cover scales 0.30 to 0.99.
	 */
	public static int frameCount = 100-30;
	/**
	 * Smallest frame scale, derived from frameCount: 70 frames give (100-70)/100 = 0.30.
	 */
	protected static float minScale = (100-frameCount)/100f;

	Bitmap brushBitmap;
	protected Context context;

	/**
	 * Frame i holds brushBitmap scaled by minScale + i*0.01.
	 */
	Bitmap[] frames;

	protected int height = 20;
	protected int type = 0;
	protected int width = 20;

	public BrushEffect(Context context2) {
		context = context2;
		init();
		buildFrames();
	}

	public BrushEffect(Context context2, int size, int color) {
		context = context2;
		onResize(size, color);
		reloadBitmap(size, color);
	}

	/**
	 * Rounds the distance from minScale into 0.01 steps and clamps it to [0, frameCount-1]. With
	 * 70 frames and minScale 0.30, scale 0.75 gives 45, scale 1.2 gives 90 and is clamped to 69,
	 * and scale 0.1 gives -20 and is clamped to 0.
	 */
	protected int toFrameIndex(float scaleRatio) {
		float scale = scaleRatio;
		int index = (int) Math.round(((scale - minScale) / 0.01));
		if (index >= frameCount) {
			index = frameCount - 1;
		}
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	public int getType() {
		return type;
	}

	/**
	 * Unlike the subclass overrides, this recomputes minScale and allocates a new array before
	 * filling it. For a 20px brush the last frame is ceil(20*0.99) = 20px.
	 */
	public void buildFrames() {
		minScale = (100-frameCount)/100f;
		frames = new Bitmap[frameCount];
		for (int i = 0; i < frameCount; i++) {
			float scalex = (float) (minScale + i * 0.01);
			frames[i] = HandwriteBitmapUtils.scaleBitmap(brushBitmap, (int) Math.ceil(width
					* scalex), (int) Math.ceil(height * scalex));
		}
	}

	public abstract void draw(Canvas canvas, Paint paint, float x, float y,
			float scale);

	protected void init() {
	}

	protected void onResize(int size, int color) {
	}

	/**
	 * Reads files dir + getFilePath() + "." + colorIndex, for example
	 * "/BrushEffect/BrushPen.png.2". If that file is missing, only width and height change and the
	 * old frames stay. Frames must already be allocated, which the subclasses do in onResize.
	 */
	public void reloadBitmap(int size, int colorIndex) {
		width = size;
		height = size;
		String filePath = FileUtils.getFilesDirPath(context) + getFilePath() + "."+colorIndex;
		File brushFile = new File(filePath);
		if (brushFile.exists() && brushFile.isFile()) {
			brushBitmap = BitmapFactory.decodeFile(filePath);
			for (int i = 0; i < frameCount; i++) {
				float scalex = (float) (minScale + i * 0.01);
				// Width uses size and height uses height, which equal each other after the two
				// assignments above.
				frames[i] = HandwriteBitmapUtils.scaleBitmap(brushBitmap, (int) Math.ceil(size
						* scalex), (int) Math.ceil(height * scalex));

			}
		}

	}

	public float getMinScale() {
		return minScale;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Bitmap brushes draw from frames, so the base returns no paint.
	 */
	public Paint getPaint() {
		return null;
	}

	public String getFilePath(){
		return effectDir;
	}
}
