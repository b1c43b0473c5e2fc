/*
 * Builds a tree of nodes, each carrying an id, name, type, count, description and info object.
 * Each node owns a child list that starts empty. addChildren appends a whole list at once, and
 * getChild throws for an out-of-range index.
 */
package com.tencent.qqpinyin.data;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	public int type = 0;

	public String name = "";

	public int count = 0;

	public String desc = "";

	public NodeInfo info = new NodeInfo();

	public ArrayList<TreeNode> children = new ArrayList<TreeNode>();

	public String id = "";

	public TreeNode() {
	}

	public TreeNode(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void addChildren(List<TreeNode> nodes) {
		children.addAll(nodes);
	}

	public int childCount() {
		return children.size();
	}

	public TreeNode getChild(int index) {
		return children.get(index);
	}

	/**
	 * A node without children is a leaf.
	 */
	public boolean isTerminal() {
		return children.isEmpty();
	}
}
