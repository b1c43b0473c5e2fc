/*
 * Describes a store that maps names to phone arrays and can be queried, cleared, saved and
 * reloaded.
 */
package com.tencent.qqpinyin.plugin.contacts;

import java.util.Map;

public interface ContactStore {

	boolean addMapping(String name, String data);

	String[] getPhones(String name);

	int size();

	boolean isEmpty();

	void clear();

	boolean saveToFile(String filePath);

	int loadFromFile(String filePath);

	Map<String, String[]> getMap();

}
