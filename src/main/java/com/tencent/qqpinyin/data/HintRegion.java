package com.tencent.qqpinyin.data;

import android.graphics.RectF;

/**
 * Holds the label and bounds of one hint area. getBounds returns the stored RectF itself, so
 * changing that object changes this region.
 */
public final class HintRegion {
	/** 是否被激活 */
	public boolean active = false;
	/** 是否可见 */
	public boolean visible = false;
	
	/** 提示区域显示的文字 */
	private String label;	
	/** 提示区域边界矩形 */
	private RectF bounds;

	/**
	 * 获得提示区域显示的文字
	 * 
	 * @return 提示区域显示的文字
	 */
	public final String getLabel() {
		return label;
	}


	/**
	 * 设置提示区域显示的文字
	 * 
	 * @param label 提示区域显示的文字
	 */
	public final void setLabel(String label) {
		this.label = label;
	}


	/**
	 * 获取提示区域的边界矩形
	 * 
	 * @return 提示区域的边界矩形
	 */
	public final RectF getBounds() {
		return bounds;
	}


	/**
	 * 设置提示区域的边界矩形
	 * 
	 * @param bounds 提示区域的边界矩形
	 */
	public final void setBounds(RectF bounds) {
		this.bounds = bounds;
	}	
}
