/*
 * Hands out a SkinControl through a single getter.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface ControlProvider {
	public SkinControl getControl();
}
