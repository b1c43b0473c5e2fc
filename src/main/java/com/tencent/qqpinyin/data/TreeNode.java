package com.tencent.qqpinyin.data;

import java.util.ArrayList;

/**
 * info and children are non-null from construction; children starts empty.
 */
public class TreeNode {
	public int type = 0;

	public String name = "";

	public int count = 0;

	public String desc = "";

	public NodeInfo info = new NodeInfo();

	public ArrayList<TreeNode> children = new ArrayList<TreeNode>();
}
