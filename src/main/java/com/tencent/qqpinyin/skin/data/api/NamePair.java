/*
 * A read-only pair of strings: a key name and its value.
 */
package com.tencent.qqpinyin.skin.data.api;

public interface NamePair {

	public String getKeyName();

	public String getValue();
}
