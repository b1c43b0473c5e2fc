package com.tencent.qqpinyin.settings;

/**
 * One row of the installed category dictionaries list: the dictionary's name (value) and its word
 * count (time).
 */
public class DictSummary {
	public String value;
	public int time;
}
