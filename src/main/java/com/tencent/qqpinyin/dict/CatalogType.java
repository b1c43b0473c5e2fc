/*
 * Integer tags for CatalogItem.type: 1 marks a catalog, 2 a dictionary.
 */
package com.tencent.qqpinyin.dict;

//词库的种类
public class CatalogType {
	public static int TYPE_CATALOG = 1;
	public static int TYPE_DICT = 2;

	private static int reserved;
}
