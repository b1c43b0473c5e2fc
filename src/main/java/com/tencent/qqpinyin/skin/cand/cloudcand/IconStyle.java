/*
 * Holds the typefaces, sizes and colors that CandExpPanel.updateIconStyle fills in and hands to
 * the candidate list, the tip view and the panel.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import android.graphics.Typeface;

import com.tencent.qqpinyin.skin.interfaces.FontSource;

public final class IconStyle {
	private Typeface iconTypeface = null;
	private Typeface textTypeface = null;
	private int iconSize = 0;
	private int textSize = 0;
	/**
	 * Icon and text colors start as opaque white until a skin sets them.
	 */
	private int iconColor = 0xFFFFFFFF;
	private int textColor = 0xFFFFFFFF;
	/**
	 * Fill and stroke start at 0 and change only through the setters that take no argument and
	 * write fixed values.
	 */
	private int fillColor = 0;
	private int strokeColor = 0;
	private float strokeWidthValue = 0;
	private float strokeWidth = 0.0f;
	private FontSource fontProvider = null;
	private int[] glyphCodes = null;

	public Typeface getIconTypeface() {
		return iconTypeface;
	}

	public void setIconTypeface(Typeface typeface) {
		this.iconTypeface = typeface;
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public void setTextTypeface(Typeface type) {
		textTypeface = type;
	}
	
	public int getIconColor() {
		return iconColor;
	}

	public void setIconColor(int iconColor) {
		this.iconColor = iconColor;
	}
	
	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public Typeface getTextTypeface() {
		return textTypeface;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
		
    public int getFillColor() {
		return fillColor;
	}

	/**
	 * Takes no argument and always writes the same ARGB value; updateIconStyle calls it only in
	 * its default-skin branch.
	 */
	public void setFillColor() {
		this.fillColor = 0xFFEFF5FA;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor() {
		this.strokeColor = 0xFF7E8FA1;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth() {
		// Fixed width of 10, set only in the default-skin branch of updateIconStyle.
		this.strokeWidth = 10.0f;
	}
	
	public int[] getGlyphCodes() {
		return this.glyphCodes;
	}
}
