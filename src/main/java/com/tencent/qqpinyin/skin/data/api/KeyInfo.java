/*
 * Links one key's id and name to its gradient, shape, border, text shadow, padding array and
 * geometry.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface KeyInfo {

	public int getId();

	public String getName();

	public Gradient getSkinInfo();

	public Shape getShape();

	public KeyBorder getBorder();

	public Shadow getTextStyle();

	public int[] getPadding();

	public Geometry getPositions();
}
