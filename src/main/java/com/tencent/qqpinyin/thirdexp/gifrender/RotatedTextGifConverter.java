/*
 * Frame converter that optionally stamps styled text on each frame and then rotates the frame by
 * the stored angle.
 */
package com.tencent.qqpinyin.thirdexp.gifrender;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.thirdexp.ExpTextItem;
import com.tencent.qqpinyin.util.BitmapHelper;

/**
 * 可选择给文字表情加水印和旋转的gif转换工具
 */
public class RotatedTextGifConverter extends GifFrameConverter {
	private ExpTextItem textItem;
	private String text;


	@SuppressWarnings("unused")
	private RotatedTextGifConverter() {
	}

	/**
	 *
	 * @param rotation gif的每一帧旋转的角度
	 * @param item 文字样式，为空时不添加文字
	 * @param text 要添加的文字
	 */
	public RotatedTextGifConverter(int rotation, ExpTextItem item, String text) {
		this.rotation = rotation;
		this.textItem = item;
		this.text = text;
	}

	@Override
	protected Bitmap transformFrame(Bitmap bitmap) {
		if (textItem != null) {
			bitmap = TextBitmapRenderer.drawText(bitmap, textItem, text);
		}
		// Angles that are multiples of 360, such as 0 or 720, skip rotation and return either the
		// drawText result or the input unchanged.
		return rotation % 360 == 0 ? bitmap : BitmapHelper.rotateBitmap(bitmap, rotation);
	}
}
