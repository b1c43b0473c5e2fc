/*
 * Declares the bitmaps a style supplies for the default avatar and its toolbar-sized user icon.
 */
package com.tencent.qqpinyin.toolboard.theme;

import android.graphics.Bitmap;

public abstract interface ToolboardBitmapProvider {
	public abstract Bitmap getDefaultAvatar();

	public abstract Bitmap getUserIconToolbarBitmap();
}
