/*
 * A shadow given as x and y offsets plus a radius, all ints.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface Shadow {

	public int getOffsetX();

	public int getOffsetY();

	public int getRadius();
}
