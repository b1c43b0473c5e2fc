package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

public class YanCate {

	
	String name;
	String version;
	List itemLists = null;
	
	
	public YanCate() {
		
		// Always true here, since the field starts as null; the list is non-null until
		// setItemLists(null).
		if(itemLists == null){
			itemLists = new ArrayList();			
		}
	}


	/**
	 * @return the itemLists
	 */
	public List getItemLists() {
		return itemLists;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @param itemLists the itemLists to set
	 */
	public void setItemLists(List itemLists) {
		this.itemLists = itemLists;
	}


	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
