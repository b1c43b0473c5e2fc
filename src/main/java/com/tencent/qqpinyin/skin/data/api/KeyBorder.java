/*
 * Border data for one key: integer bounds, a name, an icon rect, a padding rect and an alpha, plus
 * an older single-int padding value.
 */
package com.tencent.qqpinyin.skin.data.api;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * a skin border ...
 */
public interface KeyBorder {

	public Rect getBounds();

	public String getName();

	public FloatRect getIcon();

	public Rect getPaddingRect();

	@Deprecated
	public int getLegacyPadding();

	public int getAlpha();
}
