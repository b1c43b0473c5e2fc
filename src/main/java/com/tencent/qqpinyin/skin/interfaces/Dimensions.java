/*
 * Width, height, spacing and a count; SkinRenderer.getDimension returns one for a short argument.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface Dimensions {
	public float getWidth();

	public void setWidth(float width);

	public float getHeight();

	public void setHeight(float height);

	public int getCount();

	public void setSpacing(float len);

	public float getSpacing();
}
