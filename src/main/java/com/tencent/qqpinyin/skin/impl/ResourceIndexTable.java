/*
 * Maps strings to integer ids and back, where the range an id falls in names the group that holds
 * the string. Ids below 30000 belong to group 1, and the other groups start at 30000, 60000,
 * 70000, 80000, 90000, 100000 and 110000. getIntOrDefault picks the group from its second argument
 * and adds that group's base to the string's position in the list; getStringAt subtracts the base
 * to find the string again. Only group 1 reuses the id of an equal string, while the other groups
 * add a new entry on every call.
 */
package com.tencent.qqpinyin.skin.impl;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源索引表
 * 
 * @see KeyValueStore
 */
public class ResourceIndexTable implements KeyValueStore {
	// field
	private List<String> group2Names;
	private List<String> group3Names;
	private List<String> group6Names;
	private List<String> group5Names;
	private List<String> group1Names;
	private List<String> group100kNames = new ArrayList<String>();
	private List<String> group110kNames = new ArrayList<String>(2);
	private List<Integer> pendingIds;
	private List<String> group4Names = new ArrayList<String>();
	private List<Integer> integerValues;
	private int unusedIndex;
	private Placeholder placeholder;

	public ResourceIndexTable() {
		group2Names = new ArrayList<String>();
		group3Names = new ArrayList<String>();
		group5Names = new ArrayList<String>();
		group6Names = new ArrayList<String>();
		group1Names = new ArrayList<String>();
		pendingIds = new ArrayList<Integer>();
		placeholder = new Placeholder();
		integerValues = new ArrayList<Integer>();
		unusedIndex = -1;

	}

	@Override
	public int getInt(String names) {
		int result = -1;
		if (TextUtils.isEmpty(names)) {
			return result;
		}
		int size = group1Names.size();

		for (int i = 0; i < size; i++) {
			if (group1Names.get(i).equals(names)) {
				result = i;
				return result;
			}
		}
		group1Names.add(names);
		return group1Names.size() - 1;

	}

	@Override
	public String getStringAt(int id) {
		String result = null;
		if (id < 0) {
			return result;
		}
		// The checks run from the highest base down, so each id lands in exactly one range; 70002
		// maps to index 2 of group3Names, and an index past that list's end returns null.
		if (id >= 110000) {
			id -= 110000;
			if (id >= group110kNames.size()) {
				return result;
			}
			result = group110kNames.get(id);
		} else if (id >= 100000) {
			id -= 100000;
			if (id >= group100kNames.size()) {
				return result;
			}
			result = group100kNames.get(id);
		} else if (id >= 90000) {
			id -= 90000;
			if (id >= group6Names.size()) {
				return result;
			}
			result = group6Names.get(id);
		} else if (id >= 80000) {
			id -= 80000;
			if (id >= group5Names.size()) {
				return result;
			}
			result = group5Names.get(id);
		} else if (id >= 70000) {
			id -= 70000;
			if (id >= group3Names.size()) {
				return result;
			}
			result = group3Names.get(id);
		} else if (id >= 60000) {
			id -= 60000;
			if (id >= group2Names.size()) {
				return result;
			}
			result = group2Names.get(id);
		} else if (id >= 30000) {
			id -= 30000;
			if (id >= group4Names.size()) {
				return result;
			}
			result = group4Names.get(id);
		} else if (id < group1Names.size()) {
			result = group1Names.get(id);
		}
		return result;
	}

	@Override
	public int getIntOrDefault(String key, int defaultValue) {
		int count = -1;
		// The second argument selects a group and is not a fallback value: 1 goes through getInt,
		// 2 to 7 and 110000 add to their own lists, and any other value returns -1. With two
		// strings already in group3Names, selector 3 stores the key at index 2 and returns 70002.
		switch (defaultValue) {
		case 1:
			count = getInt(key);
			break;
		case 2:
			count = 60000 + addToList(group2Names, key);
			break;
		case 3:
			count = 70000 + addToList(group3Names, key);
			break;
		case 4:
			count = 30000 + addToList(group4Names, key);
			break;
		case 5:
			count = 80000 + addToList(group5Names, key);
			break;
		case 6:
			count = 90000 + addToList(group6Names, key);
			break;
		case 7:
			count = 100000 + addToList(group100kNames, key);
			break;
		case 110000:
			count = 110000 + addToList(group110kNames, key);
			break;
		}
		return count;
	}

	/**
	 * Description: 加入列表, 返回新项的下标
	 * 
	 * @param list
	 * @param item
	 * @return
	 */
	private int addToList(List<String> list, String item) {
		list.add(item);
		return list.size() - 1;
	}

	@Override
	public void remove(int i) {
		// Takes the same selectors as getIntOrDefault; selector 1, selector 110000 and any other
		// value leave every list unchanged.
		switch (i) {
		case 2:
			group2Names.clear();
			break;
		case 3:
			group3Names.clear();
			break;
		case 4:
			group4Names.clear();
			break;
		case 5:
			group5Names.clear();
			break;
		case 6:
			group6Names.clear();
			break;
		case 7:
			group100kNames.clear();
			break;

		}
	}

	@Override
	public void clear() {
		// group110kNames is not among the lists emptied here, and placeholder is set to null
		// rather than cleared.
		if (group2Names != null) {
			group2Names.clear();
		}
		if (group3Names != null) {
			group3Names.clear();
		}
		if (group6Names != null) {
			group6Names.clear();
		}
		if (group5Names != null) {
			group5Names.clear();
		}
		if (group100kNames != null) {
			group100kNames.clear();
		}
		if (group1Names != null) {
			group1Names.clear();
		}
		if (pendingIds != null) {
			pendingIds.clear();
		}
		placeholder = null;
		if (group4Names != null) {
			group4Names.clear();
		}
		if (integerValues != null) {
			integerValues.clear();
		}
	}

	public class Placeholder {

	}

}
