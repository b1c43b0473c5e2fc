/*
 * Node of a symbol tree; each node holds its own symbol group and child nodes, and level records
 * its tier.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;

public final class SymbolNode {
	
	/**
	 * 唯一标识 
	 */
	public int id = 0;
	
	/**
	 * 符号名 
	 */
	public String name = "";
	
	/**
	 * 节点的等级
	 */
	public int level = 0;
	
	/**
	 * 符号的描述 
	 */
	public String description = "";
	
	/**
	 * 记录了上一级索引下的所有符号 
	 */
	public SymbolGroup symbols = new SymbolGroup();
	
	/**
	 * 子节点 
	 */
	public ArrayList<SymbolNode> children = new ArrayList<SymbolNode>();
	

}
