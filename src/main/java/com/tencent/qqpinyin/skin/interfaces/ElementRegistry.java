/*
 * Relates Bitmask keys nested in ElementRegistryImpl to path or name strings, int indexes and
 * LayoutItem entries. get takes the kind of int index that indexOf and indexOfElement return.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.impl.ElementRegistryImpl.Bitmask;

public interface ElementRegistry {

	void register(Bitmask mask, String path);
	
	int indexOf(Bitmask mask);
	
	int indexOfElement(LayoutItem item);
	
	Bitmask resolve(Bitmask mask);
	
	Bitmask lookup(String name);

	LayoutItem get(int idx);
	
	void clear();
}
