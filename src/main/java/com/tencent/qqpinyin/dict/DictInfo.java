package com.tencent.qqpinyin.dict;

/**
 * Dict rows show name, and wordCount prefixed by cate_total_title.
 */
class DictInfo {
	public String name;
	public int wordCount;
}
