/*
 * Holds one toolbar entry read from an INI section. Numeric keys are parsed into int fields, and
 * the style string names the section that ToolboardLoader reads a ToolboardIcon from before
 * attaching it with setIcon. Items compare only by their order value.
 */
package com.tencent.qqpinyin.toolboard.model;

import com.tencent.qqpinyin.util.IniEditor;
import com.tencent.qqpinyin.util.AppUtils;

public final class ToolboardItem implements Comparable {
	private int id;
	private int type;
	private int newTip;
	private int status;
	private int order;
	private int orderInToolbar;
	private String style;
	private ToolboardIcon icon;

	public final void load(IniEditor editor, String section) {
		String typeValue = editor.get(section, "type");
		String styleValue = editor.get(section, "style");
		String statusValue = editor.get(section, "status");
		String orderValue = editor.get(section, "order");
		String toolbarOrderValue = editor.get(section, "order_inToolbar");
		String idValue = editor.get(section, "id");
		String newTipValue = editor.get(section, "new_tip");
		// Each key falls back to 0 through parseIntOrDefault, except id, whose fallback is 2.
		this.type = AppUtils.parseIntOrDefault(typeValue, 0);
		this.style = styleValue;
		this.status = AppUtils.parseIntOrDefault(statusValue, 0);
		this.order = AppUtils.parseIntOrDefault(orderValue, 0);
		this.orderInToolbar = AppUtils.parseIntOrDefault(toolbarOrderValue, 0);
		this.id = AppUtils.parseIntOrDefault(idValue, 2);
		this.newTip = AppUtils.parseIntOrDefault(newTipValue, 0);
	}

	/**
	 * Sorts ascending by order alone: order 3 against order 5 gives -1 and equal orders give 0.
	 * Collections.sort is stable, so ties keep their list order. Comparing against a
	 * non-ToolboardItem fails at the cast.
	 */
	@Override
	public final int compareTo(Object other) {
		ToolboardItem item = (ToolboardItem) other;
		int i;
		if (item.order > this.order)
			i = -1;
		else if (item.order < this.order)
			i = 1;
		else
			i = 0;
		return i;
	}

	public final int getNewTip() {
		return this.newTip;
	}

	public final int getId() {
		return this.id;
	}

	public final String getStyle() {
		return this.style;
	}

	public final int getStatus() {
		return this.status;
	}

	public final ToolboardIcon getIcon() {
		return this.icon;
	}

	public final void setIcon(ToolboardIcon icon) {
		this.icon = icon;
	}
}
