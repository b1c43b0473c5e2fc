package com.tencent.qqpinyin.settings;

import java.util.ArrayList;

/**
 * 文库节点
 */
public final class LexiconNode {
	/**
	 * Stays null until parseNode adds a first child. file is set only on TYPE_FILE nodes.
	 */
	public ArrayList<LexiconNode> children; // 子节点
	public int number = 0; // 文件个数，仅在节点分类
	public int type; // 节点类型
	public String id; // 节点ID
	public String name; // 节点名称
	public String picture; // 节点图片地址
	public String path; // 节点路径
	public DictInfo file; // 词库文件
	/**
	 * Shown under a category's name: the names of its children, each followed by a space.
	 */
	public String summary;
}
