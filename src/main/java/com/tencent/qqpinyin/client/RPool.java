/*
 * Declares an index-keyed store of font sizes and bitmaps that the candidate views look up while
 * drawing.
 */
package com.tencent.qqpinyin.client;

import android.graphics.Bitmap;

public interface RPool {
	
	public boolean AddFont(int index, String path, int size);

	public boolean AddImage(int index, String path);
	
	public int GetFontSize(int fontIndex);

	public Bitmap GetImage(int imageIndex);

	public	Bitmap	LoadBitmap(int resv);

	public	void Clear();

}
