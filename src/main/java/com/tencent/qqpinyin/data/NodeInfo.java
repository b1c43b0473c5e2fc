package com.tencent.qqpinyin.data;

/**
 * What a catalog tree node shows: its name and, for a dictionary, the number of entries.
 */
public class NodeInfo {
	public String name = "";

	public int entryCount = 0;
}
