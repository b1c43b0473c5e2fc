/*
 * A SkinNode that also carries name, hint and value arrays, a padding rect, integer bounds, and a
 * title and subtitle.
 */
package com.tencent.qqpinyin.skin.data.api;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * Panel扩展了SkinNode的能力
 */
public interface Panel extends SkinNode {

	public String[] getNames();

	public String[] getHints();

	public String[] getValues();

	public FloatRect getPadding();

	public Rect getBounds();

	public String getTitle();

	public String getSubtitle();
}
