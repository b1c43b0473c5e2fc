/*
 * Keeps the skin's layout items and bitmask regions in append-only lists, where an item's id is
 * its position in the list, plus a map from names to regions. Callers add items through
 * indexOfElement and indexOf, keep the index they get back, and fetch items later with get. Named
 * regions come in through register or setRegionMap and are read with lookup. clear empties both
 * lists but leaves the name map as it is.
 */
package com.tencent.qqpinyin.skin.impl;

import android.text.TextUtils;

import com.tencent.qqpinyin.skin.factory.SkinControlFactory;
import com.tencent.qqpinyin.skin.interfaces.ElementRegistry;
import com.tencent.qqpinyin.skin.interfaces.LayoutItem;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 皮肤图元注册机
 */
public class ElementRegistryImpl implements ElementRegistry {
	// field
	private List<LayoutItem> elements;
	private Map<String, LayoutItem> elementsByName;
	private List<Bitmask> regions;
	private Map<String, Bitmask> regionsByName;
	private SkinComponents host;

	/**
	 * Holds rows of [flag, value]; findValue returns the value of the first row whose flag shares
	 * a set bit with the argument, so rows {1,10},{6,20} with flag 4 give 20, and no match gives
	 * -1.
	 */
	public class Bitmask {
		public String name;
		public int count = 0;
		public int[][] pairs;

		public int[][] getPairs() {
			return pairs;
		}

		public int getCount() {
			return count;
		}

		public int findValue(int flag) {
			int result = -1;
			for (int i = 0; i < pairs.length; i++) {
				if ((pairs[i][0] & flag) > 0) {
					result = pairs[i][1];
					return result;
				}
			}
			return result;
		}
	}

	public ElementRegistryImpl(SkinComponents host) {

		elements = new ArrayList<LayoutItem>();
		elementsByName = new HashMap<String, LayoutItem>();
		regions = new ArrayList<Bitmask>();
		regionsByName = new HashMap<String, Bitmask>();
		this.host = host;
	}

	@Override
	public Bitmask resolve(Bitmask mask) {

		if (mask == null) {
			return null;
		}

		// Builds a deep copy, so later changes to the returned mask's rows do not reach the input,
		// and sets count to the number of rows.
		Bitmask resolved = new Bitmask();

		resolved.pairs = new int[mask.pairs.length][];

		for (int i = 0; i < mask.pairs.length; i++) {

			resolved.pairs[i] = new int[mask.pairs[i].length];

			for (int j = 0; j < mask.pairs[i].length; j++) {
				resolved.pairs[i][j] = mask.pairs[i][j];
			}
		}

		resolved.count = resolved.pairs.length;

		return resolved;
	}

	@Override
	public LayoutItem get(int id) {

		// Ids are list positions handed out by indexOfElement; -1 or any id past the end yields
		// null.
		if (id != -1 && elements.size() > id) {
			return elements.get(id);
		}

		return null;
	}

	/**
	 * 通过处理config中的区域 生成 区域图
	 * 
	 * @param classInstance
	 */
	public void setRegionMap(SkinControlFactory classInstance) {
		regionsByName = classInstance.isBackgroundSkin();
	}

	@Override
	public int indexOfElement(LayoutItem element) {
		// The add and the size read happen under one lock, so the index returned belongs to this
		// element; the same element added twice gets two indices.
		synchronized (elements) {
			elements.add(element);
			return elements.size() - 1;
		}
	}

	@Override
	public int indexOf(Bitmask item) {
		synchronized (regions) {
			regions.add(item);
			return regions.size() - 1;
		}

	}

	@Override
	public void clear() {
		if (elements != null) {
			elements.clear();
		}

		if (regions != null) {
			regions.clear();
		}

	}

	@Override
	public Bitmask lookup(String key) {

		if (TextUtils.isEmpty(key)) {
			return null;
		}

		return regionsByName.get(key);
	}

	@Override
	public void register(Bitmask mask, String name) {
		regionsByName.put(name, mask);
	}

}
