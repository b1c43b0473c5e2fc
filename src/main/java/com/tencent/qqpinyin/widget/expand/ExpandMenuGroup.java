/*
 * Holds one menu group: an integer type, a title, a changeable checked flag, a count fixed at
 * construction, and a list of ExpandMenuItem that starts empty and is filled by callers.
 */
package com.tencent.qqpinyin.widget.expand;

import java.util.ArrayList;
import java.util.List;

public class ExpandMenuGroup {
	private int type = 0;
	private String title = null;
	private boolean checked = false;
	private List<ExpandMenuItem> items = null;
	private int count = 0;
	/**
	 * @param type 类型
	 * @param title 标题
	 * @param checked 选中状态
	 */
	public ExpandMenuGroup(int type, String title, boolean checked, int count) {
		this.type = type;
		this.title = title;
		this.checked = checked;
		this.count = count;
		this.items = new ArrayList<ExpandMenuItem>();
	}

	public String getTitle() {
		return title;
	}


	public boolean isChecked() {
		return checked;
	}


	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getCount() {
		return count;
	}

	public int getType() {
		return type;
	}


	/**
	 * Returns the internal list itself, so a caller's additions change this group's items.
	 */
	public List<ExpandMenuItem> getItems() {
		return items;
	}
}
