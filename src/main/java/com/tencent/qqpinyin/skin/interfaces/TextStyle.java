/*
 * Text attributes: size, line spacing, font name, color, shadow radius, bold and italic.
 * getBaseStyle returns another TextStyle.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface TextStyle {
	public float getSize();
    public void setItalic(boolean e);
	public void setSize(float f);
	public float getLineSpacing();
    public String getFontName();
    public int getColor();
    public float getShadowRadius();
    public TextStyle getBaseStyle();
	public boolean isBold();

}
