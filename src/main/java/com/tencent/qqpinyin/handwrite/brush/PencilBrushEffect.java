/*
 * Pencil effect: each stroke point is drawn from one of 10 rotated copies of the brush, for each
 * of 50 scales from 0.50 to 0.99. frameGrid is indexed by scale frame and then by rotation step.
 * draw picks the scale with toFrameIndex and the rotation at random, so repeated points vary in
 * angle. init and onResize set frameCount to 50 and allocate the grid, then buildFrames or
 * reloadBitmap fill it from the untinted drawable or the tinted colour file.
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
import java.util.Random;

/*铅笔*/
public class PencilBrushEffect extends BrushEffect {
	public static String bitmapPath = "/BrushEffect/BrushPencil.png";
	public static int typeCode = 0x02;
	public static int baseWidth = 8;
	private int angle = 0;
	private Bitmap defaultBitmap;
	/**
	 * frameGrid[i][j] holds the brush scaled by minScale + i*0.01 and rotated by j*36 degrees.
	 */
	private Bitmap[][] frameGrid;
	/**
	 * Created in both init and onResize, since draw needs it after either constructor.
	 */
	private Random random;

	public PencilBrushEffect(Context context) {
		super(context);
	}

	public PencilBrushEffect(Context context, int size, int color) {
		super(context, size, color);
	}

	@Override
	public void draw(Canvas canvas, Paint paint, float x, float y, float scale) {

		int index = toFrameIndex(scale);
		angle = randomAngle();
		// The angle is 0 to 359 and division by 36 gives step 0 to 9; for example 200 gives step
		// 5, the 180-degree frame.
		canvas.drawBitmap(frameGrid[index][angle / 36], x, y, paint);
	}

	public int randomAngle() {
		return (int) random.nextInt(360);
	}

	@Override
	public void init() {
		random = new Random();
		type = 3;
		defaultBitmap = HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_pencil));
		brushBitmap = defaultBitmap;
		width = 10;
		height = 10;
		frameCount = 100-50;
		minScale = (100-frameCount)/100f;
		// 100-50 gives 50 scale frames, so minScale is 0.50.
		frameGrid = new Bitmap[frameCount][10];

	}

	@Override
	public void onResize(int size, int color) {
		random = new Random();
		type = 3;
		defaultBitmap = HandwriteBitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.brush_pencil));
		brushBitmap = defaultBitmap;
		width = size;
		height = size;
		frameCount = 100-50;
		minScale = (100-frameCount)/100f;
		frameGrid = new Bitmap[frameCount][10];
		
	}

	@Override
	public void buildFrames() {
		// Scaled to the full brush size once; each frame then only rotates and shrinks this copy.
		Bitmap sized = HandwriteBitmapUtils.scaleBitmap(brushBitmap, width, height);
		frameCount = 100-50;

		for (int i = 0; i < frameCount; i++) {

			float scalex = (float) (minScale + i * 0.01);
			// Keeps every frame at least one pixel wide: for width 1 at scale 0.5 the product is
			// 0.5, so scalex becomes 1.0.
			if ((width * scalex) < 1.0F) {
				scalex = 1.0F / width;
			}
			// 每36度一帧旋转
			for (int j = 0; j < 10; j++) {
				frameGrid[i][j] = HandwriteBitmapUtils.rotateAndScaleBitmap(sized,
						j * 36, scalex);
			}
		}

	}
	
	@Override
	public void reloadBitmap(int size, int colorIndex) {
		width = size;
		height = size;
		String filePath = FileUtils.getFilesDirPath(context) + getFilePath() + "."+colorIndex;
		File brushFile = new File(filePath);
		// Resets the static count to 50, in case another brush has changed it since this one ran
		// onResize.
		frameCount = 100-50;
		if (brushFile.exists() && brushFile.isFile()) {
			brushBitmap = BitmapFactory.decodeFile(filePath);
			if(brushBitmap == null){
				brushBitmap = defaultBitmap;
			}
			
			Bitmap sized = HandwriteBitmapUtils.scaleBitmap(brushBitmap, size, height);
			for (int i = 0; i < frameCount; i++) {
				
				float scalex = (float) (minScale + i * 0.01);
				// Same one-pixel floor as in buildFrames, using the new size.
				if ((size * scalex) < 1.0F) {
					scalex = 1.0F / size;
				}
				for (int j = 0; j < 10; j++) {
					frameGrid[i][j] = HandwriteBitmapUtils.rotateAndScaleBitmap(sized,
							j * 36, scalex);
				}
			}
		}

	}
	@Override
	public String getFilePath() {
		return bitmapPath;
	}

}
