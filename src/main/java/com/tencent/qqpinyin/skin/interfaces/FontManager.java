/*
 * Turns a TextStyle into an int font id or size, and turns an int back into a TextStyle. It also
 * loads a Typeface from a path, takes four float paddings, and has a call to clear cached data.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.graphics.Typeface;

public interface FontManager {
	public int getFontId(TextStyle style);
	public Typeface loadTypeface(String fontPath);
	public void clearCache();
	public int getFontIdOrDefault(TextStyle family, boolean useDefault);
	public TextStyle getStyle(int style);
	public void setPadding(float paddingLeft, float paddingTop, float paddingRight, float paddingBottom);
	public int getFontSize(TextStyle style);
}
