/*
 * Shadow settings exposed through the Gradient interface: getColors returns the two-element offset
 * array, getStart returns the value stored in blue, and getEnd returns the color.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.data.api.Gradient;
import com.tencent.qqpinyin.util.ColorBlendUtils;

public class ShadowSpec implements Gradient {
	private int[] offset;
	private int blue;
	private int color;

	@Override
	public String toString() {
		return "offset >> " + offset +

		" ## blue >> " + blue +

		" ## color >> " + color;

	}

	@Override
	public int[] getColors() {
		return offset;
	}

	public void setOffset(String ox, String oy) {
		// Neither value is trimmed before Integer.parseInt, so " 2" throws NumberFormatException,
		// whereas setBlue trims first.
		int _ox = Integer.parseInt(ox);
		int _oy = Integer.parseInt(oy);
		offset = new int[] { _ox, _oy };
	}

	public void setOffset(int ox, int oy) {
		offset = new int[] { ox, oy };
	}

	@Override
	public int getStart() {
		return blue;
	}

	public void setBlue(String bl) {
		// Null or empty text gives 0; other text is trimmed and then parsed, so " 4 " gives 4.
		if (TextUtils.isEmpty(bl)) {
			blue = 0;
		} else {
			blue = Integer.parseInt(bl.trim());
		}
	}

	public void setBlue(int bl) {
		blue = bl;
	}

	@Override
	public int getEnd() {
		return color;
	}

	public void setColor(String c) {
		// Has no empty check, unlike setBlue; the text goes straight to parseHexColor.
		color = ColorBlendUtils.parseHexColor(c);
	}

	public void setColor(int c) {
		color = c;
	}
}
