/*
 * Pen settings (style, width, color and a dash length) exposed through the Shadow interface:
 * getOffsetX returns the width, getOffsetY the dash length and getRadius the color. The
 * constructor starts with style "solid", width 0 and color 0.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.Shadow;
import com.tencent.qqpinyin.util.ColorBlendUtils;

public class PenStyleSpec implements Shadow {
	private String style;
	private int width;
	private int color;
	private int dashLength;

	public PenStyleSpec() {
		style = "solid";
		width = 0;
		color = 0;
	}

	@Override
	public String toString() {
		return " ## style >> " + style + " ## width >> " + width
				+ " ## color >> " + color;

	}

	public void setStyle(String s) {
		style = s;
	}

	@Override
	public int getOffsetX() {
		return width;
	}

	public void setWidth(String w) {
		// Null or empty text gives 0. Other text goes through Integer.parseInt untrimmed, so " 3"
		// throws NumberFormatException.
		if (TextUtils.isEmpty(w)) {
			width = 0;
		} else {
			width = Integer.parseInt(w);
		}
	}

	public void setWidth(int w) {
		width = w;
	}

	@Override
	public int getOffsetY() {
		return dashLength;
	}

	@Override
	public int getRadius() {
		return color;
	}

	public void setColor(String c) {
		// Null or empty text gives 0 without calling parseHexColor.
		if (TextUtils.isEmpty(c)) {
			color = 0;
		} else {
			color = ColorBlendUtils.parseHexColor(c);
		}
	}

	public void setColor(int c) {
		color = c;
	}
}
