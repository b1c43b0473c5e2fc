/*
 * Contract for a pool of contact names mapped to phone number arrays: adding, looking up, clearing
 * and counting entries, and loading or saving the pool by file path.
 */
package com.tencent.qqpinyin.plugin.contacts;

import java.util.Map;

public interface IContactManager {
	/**
	 * 添加进缓冲池 key:联系人名 value: 电话号码
	 * */
	boolean addToPool(String contactname, String contactnos);

	boolean addToPool(String contactname, String[] contactnos);

	void clear();

	Map getAllContactMap();

	String[] getFromPool(String contactname);

	boolean isEmpty();

	int readFile(String filePath);

	int readOriginalFile(String filePath);

	boolean saveFile(String filePath);

	int size();
}
