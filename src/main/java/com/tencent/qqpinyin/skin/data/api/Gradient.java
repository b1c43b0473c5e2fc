/*
 * An int color array plus start and end values; TextStyle uses this type for its shadow.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface Gradient {

	public int[] getColors();

	public int getStart();

	public int getEnd();
}
