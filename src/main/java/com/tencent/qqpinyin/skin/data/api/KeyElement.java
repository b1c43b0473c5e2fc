package com.tencent.qqpinyin.skin.data.api;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * Adds a label, display text, symbols and their icons to ControlElement.
 */
public interface KeyElement extends ControlElement {

	public String getLabel();

	public FloatRect getLabelIcon();

	public String getDisplayText();

	public FloatRect getDisplayIcon();

	/**
	 * The symbol array pairs with the icon array returned by getSymbolIcons.
	 */
	public String[] getSymbols();

	public FloatRect[] getSymbolIcons();

}
