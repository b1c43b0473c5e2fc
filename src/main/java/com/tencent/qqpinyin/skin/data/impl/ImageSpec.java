/*
 * Image border data: a name, a draw type, destination bounds, a source rectangle and two ints.
 * getLegacyPadding returns the value stored by setAlpha, and getAlpha returns the value stored by
 * setLayer, which is -1 until setLayer is called.
 */
package com.tencent.qqpinyin.skin.data.impl;

import android.graphics.Rect;

import com.tencent.qqpinyin.skin.data.api.KeyBorder;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.UiUtils;

public class ImageSpec implements KeyBorder {
	private String name;
	private String drawType;
	private Rect bounds;
	private FloatRect sourceRect;
	private int alpha;
	private int layer = -1;

	@Override
	public String toString() {
		return "name >> " + name + " ## drawType >> " + drawType
				+ " ## sourceRect >> " + sourceRect;

	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDrawType(String type) {
		this.drawType = type;
	}

	/**
	 * Builds a new FloatRect from sourceRect on every call; sourceRect is null until setSourceRect
	 * runs.
	 */
	@Override
	public FloatRect getIcon() {
		return new FloatRect(sourceRect);
	}

	/**
	 * Takes the four strings in x, y, w, h order and passes each through UiUtils.parseIntOrZero.
	 */
	public void setSourceRect(String x, String y, String w, String h) {
		sourceRect = new FloatRect(UiUtils.parseIntOrZero(x),
				UiUtils.parseIntOrZero(y), UiUtils.parseIntOrZero(w),
				UiUtils.parseIntOrZero(h));
	}

	@Override
	public Rect getBounds() {
		return bounds;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	@Override
	public int getLegacyPadding() {
		return alpha;
	}

	public void setAlpha(int t) {
		alpha = t;
	}

	/**
	 * Returns a new empty Rect on every call; no padding is stored in this class.
	 */
	@Override
	public Rect getPaddingRect() {
		return new Rect();
	}

	@Override
	public int getAlpha() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}
}
