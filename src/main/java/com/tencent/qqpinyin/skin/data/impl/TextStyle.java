/*
 * A mutable TextStyleInfo that is filled mostly from strings. Each string setter converts its text
 * its own way: size through Integer.parseInt, weight through UiUtils.parseIntOrZero, italic by
 * exact match and color through ColorBlendUtils.parseHexColor. An int overload sets the color
 * directly.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.Gradient;
import com.tencent.qqpinyin.skin.data.api.TextStyleInfo;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.UiUtils;

public class TextStyle implements TextStyleInfo {

	private int textSize;
	private int textWeight;
	private int color;
	private boolean italic;
	private Gradient shadow;
	private String fontName;

	public TextStyle() {
	}

	@Override
	public String toString() {
		return "font >> " + this.fontName
				+ " ## textSize >> " + this.textSize
				+ " ## textWeight >> " + this.textWeight
				+ " ## italic >> " + this.italic
				+ " ## color >> " + this.color
				+ " ## IStyleShadowData >> " + this.shadow;
	}

	@Override
	public String getFontName() {
		return this.fontName;
	}

	public void setFontName(String n) {
		this.fontName = n;
	}

	@Override
	public int getTextSize() {
		return this.textSize;
	}

	/**
	 * Null or empty text gives 0; any other text is trimmed and parsed with Integer.parseInt,
	 * which throws NumberFormatException on non-numeric input such as "12px".
	 */
	public void setTextSize(String s) {
		if (TextUtils.isEmpty(s)) {
			this.textSize = 0;
		} else {
			this.textSize = Integer.parseInt(s.trim());
		}
	}

	/**
	 * Integer division of the stored weight: 1500 gives 1 and 999 gives 0.
	 */
	@Override
	public int getTextWeight() {
		return this.textWeight / 1000;
	}

	public void setTextWeight(String w) {
		this.textWeight = UiUtils.parseIntOrZero(w);
	}

	@Override
	public boolean isItalic() {
		return this.italic;
	}

	/**
	 * After trimming, only the exact lowercase "true" sets italic; "True" or "1" leave it false.
	 */
	public void setItalic(String s) {
		if (TextUtils.isEmpty(s)) {
			this.italic = false;
		} else {
			this.italic = "true".equals(s.trim());
		}
	}

	@Override
	public Gradient getShadow() {
		return this.shadow;
	}

	public void setShadow(Gradient d) {
		this.shadow = d;
	}

	@Override
	public int getColor() {
		return this.color;
	}

	public void setColor(String c) {
		this.color = ColorBlendUtils.parseHexColor(c);
	}
	
	/**
	 * Stores the int as given, with no hex parsing.
	 */
	public void setColor(int c) {
		this.color = c;
	}

}
