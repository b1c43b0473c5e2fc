/*
 * Declares list-style access to objects plus reading from and saving to a file.
 */
package com.tencent.qqpinyin.dict;

public interface ILogManager {
	int size();
	
	boolean isEmpty();
	
	Object get(int i);
	
	boolean add(Object o);
	
	void clear();
	
	int readFile();
	
	boolean saveFile();
}
