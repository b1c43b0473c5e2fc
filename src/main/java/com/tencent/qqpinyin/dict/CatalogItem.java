/*
 * Holds one row of a mixed list, either a catalog with its child count or a dictionary with its
 * DictInfo, told apart by type.
 */
package com.tencent.qqpinyin.dict;

import com.tencent.qqpinyin.settings.DictInfo;

class CatalogItem {
	public String name;         //目录或词库名，用做显示
	public int count;           //目录或词库下的子项个数，目录时有效
	public int type;            //CatalogType
	public DictInfo info;       //词库具体内容
}
