/*
 * Bundles the parts of one named style: a pen, a corner pair, an image border, a fill geometry, a
 * brush shape, a shadow and an int parsed from a hex color. Parsers fill it through setters, and
 * readers go through the KeyInfo getters. getTextStyle returns the pen, getPadding the corner,
 * getBorder the image, getShape the brush, getSkinInfo the shadow and getId the thickness.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.data.api.Geometry;
import com.tencent.qqpinyin.skin.data.api.Gradient;
import com.tencent.qqpinyin.skin.data.api.KeyBorder;
import com.tencent.qqpinyin.skin.data.api.KeyInfo;
import com.tencent.qqpinyin.skin.data.api.Shadow;
import com.tencent.qqpinyin.skin.data.api.Shape;
import com.tencent.qqpinyin.util.ColorBlendUtils;

public class StyleSpec implements KeyInfo {
	private String name;
	private Shadow penData;
	private int[] corner;
	private KeyBorder imageData;
	private Geometry fillData;
	private Shape brushData;
	private Gradient shadowData;
	private int thickness;

	@Override
	public String toString() {
		return "IStylePenData >>> " + this.penData + " \n "
				+ ("IStyleImageData >>> " + this.imageData + " \n ")
				+ ("corner >>> " + this.corner + " \n ")
				+ ("brush >>> " + this.brushData);

	}

	@Override
	public Geometry getPositions() {
		return this.fillData;
	}

	public void setFillData(Geometry data) {
		this.fillData = data;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Shadow getTextStyle() {
		return this.penData;
	}

	public void setPenData(Shadow data) {
		this.penData = data;
	}

	/**
	 * A corner that was never set reads as a new {0, 0}. A set corner is returned as the stored
	 * array itself, so writing into it changes this style.
	 */
	@Override
	public int[] getPadding() {
		int[] result;
		int[] _penCorner = this.corner;
		if (_penCorner == null) {
			result = new int[] { 0, 0 };
		} else {
			result = _penCorner;
		}
		return result;
	}

	/**
	 * Both strings are trimmed before Integer.parseInt, so " 3" and "3 " both parse. Null text
	 * throws NullPointerException, and non-numeric text throws NumberFormatException.
	 */
	public void setCorner(String ox, String oy) {
		int _ox = Integer.parseInt(ox.trim());
		int _oy = Integer.parseInt(oy.trim());
		this.corner = new int[] { _ox, _oy };
	}

	public void setCorner(int ox, int oy) {
		this.corner = new int[] { ox, oy };
	}

	@Override
	public KeyBorder getBorder() {
		return this.imageData;
	}

	public void setImageData(KeyBorder data) {
		this.imageData = data;
	}

	@Override
	public Shape getShape() {
		return this.brushData;
	}

	public void setBrushData(Shape data) {
		this.brushData = data;
	}

	@Override
	public Gradient getSkinInfo() {
		return this.shadowData;
	}

	public void setShadowData(Gradient data) {
		this.shadowData = data;
	}

	@Override
	public int getId() {
		return this.thickness;
	}

	/**
	 * Parses the text with ColorBlendUtils.parseHexColor and stores the result, which getId
	 * returns.
	 */
	public void setThickness(String c) {
		this.thickness = ColorBlendUtils.parseHexColor(c);
	}

}
