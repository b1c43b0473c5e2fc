package com.tencent.qqpinyin.data;

import java.util.ArrayList;

/**
 * The symbols filed under one symbol tree node, in display order.
 */
public class SymbolGroup extends ArrayList<String> {
	private static final long serialVersionUID = 1L;
}
