/*
 * Holds one capitalization mode value, zero by default.
 */
package com.tencent.qqpinyin.client;

public class KeyboardParameter {
	public int mCapMode	= 0;
}
