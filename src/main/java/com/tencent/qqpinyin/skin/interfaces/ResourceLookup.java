/*
 * Finds a KeyMapping.ParseResult for a string key.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.controller.KeyMapping;

public interface ResourceLookup {
	public KeyMapping.ParseResult findResource(String key);
}
