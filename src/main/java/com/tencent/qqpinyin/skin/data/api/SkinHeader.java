/*
 * A header entry that exposes its key info, a title and an index.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface SkinHeader {

	public KeyInfo getKeyInfo();

	public String getTitle();

	public int getIndex();
}
