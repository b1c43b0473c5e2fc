/*
 * Holds the look shared by the cloud strip's layout, tip view and scroll view: fonts, icon color,
 * font size, fill and stroke colors, corner radius and skin layer ids. The manager fills it
 * through the setters on each style refresh, and the views read it while measuring and drawing.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.graphics.Typeface;

import com.tencent.qqpinyin.skin.interfaces.TextStyle;

public class CloudCandStyle {
	private TextStyle skinFont = null;
	private Typeface textTypeface = null;
	private Typeface iconTypeface = null;
	/**
	 * 0 means unset; the tip view then keeps its own default color.
	 */
	private int iconColor = 0;
	private int fontSize = 0;
	/**
	 * -1 means no layer; the layout skips drawing a layer with this id.
	 */
	private int topLayerId = -1;
	private int bottomLayerId = -1;
	private int fillColor = 0;
	private int strokeColor = 0;
	private float spacing = 0;
	/**
	 * Unscaled corner radius in pixels; the layout multiplies it by the smaller screen scale.
	 */
	private float radius = 0;
	/**
	 * The tip view reads indices 0 and 2 as the left and right margins; null means no margins.
	 */
	private int[] margins = null;

	public Typeface getTextTypeface() {
		return textTypeface;
	}

	public void setTextTypeface(Typeface textTypeface) {
		this.textTypeface = textTypeface;
	}

	public int getIconColor() {
		return iconColor;
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}

	public void setIconTypeface(Typeface icon) {
		this.iconTypeface = icon;
	}

	public int getTopLayerId() {
		return topLayerId;
	}

	public void setTopLayerId(int topLayerId) {
		this.topLayerId = topLayerId;
	}

	public int getBottomLayerId() {
		return bottomLayerId;
	}

	public void setBottomLayerId(int bottomLayerId) {
		this.bottomLayerId = bottomLayerId;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int color) {
		this.fillColor = color;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public int[] getMargins() {
		return margins;
	}

}
