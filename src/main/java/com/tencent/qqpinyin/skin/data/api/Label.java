/*
 * One text label with a size and font; SkinLayout builds first-label bounds from its width and
 * height.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface Label {

	public String getText();

	public int getWidth();

	public int getHeight();

	public int getFontSize();

	public String getFontName();
}
