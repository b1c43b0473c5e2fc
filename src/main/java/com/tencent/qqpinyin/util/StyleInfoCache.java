/*
 * Keeps two static maps from integer keys to DrawableUtils.QSStyleInfo values, created once when
 * the class loads.
 */
package com.tencent.qqpinyin.util;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 样式缓存。
 */
final public class StyleInfoCache {

	private static Map<Integer, DrawableUtils.QSStyleInfo> styleCache;
	private static Map<Integer, DrawableUtils.QSStyleInfo> otherStyleCache;

	static {
		styleCache = new HashMap<Integer, DrawableUtils.QSStyleInfo>();
		otherStyleCache = new HashMap<Integer, DrawableUtils.QSStyleInfo>();
	}

	/**
	 * Empties only styleCache; otherStyleCache keeps its entries.
	 */
	public static void clearCache() {
		styleCache.clear();
	}
}
