/*
 * Holds one border read from skin text: a style string that starts as "solid", an integer width
 * and a colour, each set from strings by its setter and read back through SkinMetrics getters.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.layout.grid.SkinMetrics;
import com.tencent.qqpinyin.util.ColorUtils;

/**
 *
 * 边框
 *
 */
public final class BorderData implements SkinMetrics {
	private String style = "solid";
	private int width = 0;
	private int height;
	private int color = 0;

	@Override
	public final String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(" ## style >> " + style);
		strBuilder.append(" ## width >> " + width);
		strBuilder.append(" ## color >> " + color);
		return strBuilder.toString();
	}

	// style / width / color
	public final void setStyle(String style) {
		this.style = style;
	}

	@Override
	public final int getWidth() {
		return this.width;
	}

	public final void setWidth(String width) {
		// Null or empty text means width 0; other text goes to Integer.parseInt, which throws
		// NumberFormatException on input such as "2px".
		if (TextUtils.isEmpty(width)) {
			this.width = 0;
		} else {
			this.width = Integer.parseInt(width);
		}
	}

	public final void resetWidth() {
		this.width = 0;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final int getSpacing() {
		// Returns the border colour stored by either setColor overload.
		return this.color;
	}

	public final void setColor(String color) {
		// Null or empty text leaves colour 0 instead of reaching ColorUtils.parseColor.
		if (TextUtils.isEmpty(color)) {
			this.color = 0;
		} else {
			this.color = ColorUtils.parseColor(color);
		}
	}

	public final void setColor(int color) {
		this.color = color;
	}
}
