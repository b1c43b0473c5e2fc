package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of a named menu tree. GamePhraseRepository fills it with a tag taken from the row id plus
 * child nodes.
 */
public class MenuNode {
	private String tag = "tag";
	private String name = "name";

	private List<MenuNode> children = new ArrayList<MenuNode>();
	private int depth = 0;

	public MenuNode(String _tag, String _name) {
		tag = _tag;
		name = _name;
	}
	

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// A leaf returns an empty string. A node with two leaf children therefore prints "\n" +
		// tag + " - " + name + "\n" twice, once before each child's empty text.
		if (!children.isEmpty()) {
			for (MenuNode m : children) {
				sb.append("\n" + tag + " - " + name + "\n" + m.toString());
			}
		}
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public List<MenuNode> getChildren() {
		return children;
	}
	
	public void addChildren(List<MenuNode> list){
		// Appends to the node's own list; getChildren hands out that same list, not a copy.
		children.addAll(list);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash and equality use name only. Two nodes with different tags but the same name count
		// as equal, so a HashSet keeps just one.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MenuNode other = (MenuNode) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
