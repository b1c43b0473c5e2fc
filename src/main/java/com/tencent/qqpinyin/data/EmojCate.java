/*
 * Holds one emoji category: its name, the tab texts for the normal and selected states, and an
 * untyped item list that the constructor always starts as an empty ArrayList.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

public class EmojCate {

	String name;
	String tabTxt;
	String tabSelTxt;
	List itemLists = null;

	public EmojCate(){
		if(itemLists == null){
			itemLists = new ArrayList();
		}
	}
	public List getItemLists() {
		return itemLists;
	}

	public String getName() {
		return name;
	}

	public String getTabSelTxt() {
		return tabSelTxt;
	}

	public String getTabTxt() {
		return tabTxt;
	}


	/**
	 * Replaces the list outright; passing null makes getItemLists return null.
	 */
	public void setItemLists(List itemLists) {
		this.itemLists = itemLists;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTabSelTxt(String tabSelTxt) {
		this.tabSelTxt = tabSelTxt;
	}

	public void setTabTxt(String tabTxt) {
		this.tabTxt = tabTxt;
	}
	
}
