/*
 * Holds a layout's float bounds plus integer offset, size and flags; the constructor allocates
 * bounds so it starts non-null.
 */
package com.tencent.qqpinyin.skin.layout2;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * 布局信息
 *
 */
public final class LayoutInfo {

	/**
	 * 矩形
	 */
	public FloatRect bounds;

	/**
	 * 偏移
	 */
	public int x;

	/**
	 * 偏移
	 */
	public int y;

	/**
	 * 宽
	 */
	public int width;

	/**
	 * 高
	 */
	public int height;

	/**
	 * 标志位
	 */
	public int flags;
	
	public LayoutInfo() {
		bounds = new FloatRect();
	}

}
