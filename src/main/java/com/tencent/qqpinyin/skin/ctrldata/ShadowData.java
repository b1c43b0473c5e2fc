/*
 * Shadow settings for a control: a two-int offset, a count and a colour, set from parsed strings
 * or plain ints and read through SkinPalette getters.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.layout.grid.SkinPalette;
import com.tencent.qqpinyin.util.ColorUtils;

/**
 * 阴影
 *
 */
public final class ShadowData implements SkinPalette {
	private int[] offset;
	private int count;
	private int color;

	@Override
	public final String toString() {
		// Concatenating the offset array prints its type and hash, not the two values.
		return "offset >> " + offset + " ## blue >> " + count + " ## color >> "
				+ color;
	}

	@Override
	public final int[] getValues() {
		return offset;
	}

	public final void setOffset(String first, String last) {
		// Unlike setCount, the strings are not trimmed, so " 2" makes Integer.parseInt throw.
		this.offset = new int[] { Integer.parseInt(first),
				Integer.parseInt(last) };
	}

	public final void setOffset(int first, int last) {
		this.offset = new int[] { first, last };
	}

	@Override
	public final int getCount() {
		return count;
	}

	public final void setCount(String count) {
		if (TextUtils.isEmpty(count)) {
			// Null or empty text gives 0, whereas resetCount below sets 7.
			this.count = 0;
		} else {
			this.count = Integer.parseInt(count.trim());
		}
	}

	public final void resetCount() {
		this.count = 7;
	}

	@Override
	public final int getStride() {
		// getStride reports the shadow colour.
		return color;
	}

	public final void setColor(String color) {
		this.color = ColorUtils.parseColor(color);
	}

	public final void setColor(int color) {
		this.color = color;
	}
}
