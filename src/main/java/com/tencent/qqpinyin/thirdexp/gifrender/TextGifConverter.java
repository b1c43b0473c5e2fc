/*
 * Frame converter that draws the given text, in the item's style, onto every frame; rotation stays
 * 0, so the output size matches the source.
 */
package com.tencent.qqpinyin.thirdexp.gifrender;

import android.graphics.Bitmap;

import com.tencent.qqpinyin.thirdexp.ExpTextItem;

public class TextGifConverter extends GifFrameConverter {
	private ExpTextItem textItem;
	private String text;

	@SuppressWarnings("unused")
	private TextGifConverter() {
	}

	public TextGifConverter(ExpTextItem item, String text) {
		textItem = item;
		this.text = text;
	}

	@Override
	protected Bitmap transformFrame(Bitmap bitmap) {
		return TextBitmapRenderer.drawText(bitmap, textItem, text);
	}
}
