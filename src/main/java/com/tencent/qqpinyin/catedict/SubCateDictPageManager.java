/*
 * Holds the list of lexicon category nodes and builds one SubCateDictFragment per index, handing
 * each fragment its node and that node's children. The list must be set with setDictList before
 * any page can be built.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;

import com.tencent.qqpinyin.settings.LexiconNode;

import java.util.List;

public class SubCateDictPageManager {
	private static SubCateDictPageManager instance = null;
	
	private List<LexiconNode> dictList = null;
	private Context context = null;
	
	protected SubCateDictPageManager(Context context) {
	}
	
	public static SubCateDictPageManager getInstance(Context context) {
		if (instance == null) {
			instance = new SubCateDictPageManager(context);
		} else {
			if (context != null) {
				instance.context = context;
			}
		}
		return instance;
	}
	
	public void setDictList(List<LexiconNode> dictList) {
		this.dictList = dictList;
	}
	
	/**
	 * Returns null for an index outside the list, and for every index while no list is set, since
	 * getCount is 0 then; with three nodes, i = 3 gives null.
	 */
	public SubCateDictFragment createFragment(final int i) {
		if (i >= 0 && i < getCount()) {
			SubCateDictFragment fragment = new SubCateDictFragment();
			fragment.setData(dictList.get(i), dictList.get(i).children);
			return fragment;
		}
		return null;
	}
	
	/**
	 * 0 while no list is set.
	 */
	public int getCount() {
		return dictList != null ? dictList.size() : 0;
	}
}
