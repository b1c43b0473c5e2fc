/*
 * Font, size, weight, italic flag, gradient shadow and color for drawing text.
 */
package com.tencent.qqpinyin.skin.data.api;

/**
 * Text style configuration information.
 */
public interface TextStyleInfo {

	public String getFontName();
	
	public int getTextSize();
	
	/**
	 * TextStyle returns its stored weight divided by 1000 here.
	 */
	public int getTextWeight();
	
	public boolean isItalic();
	
	public Gradient getShadow();
	
	public int getColor();

}
