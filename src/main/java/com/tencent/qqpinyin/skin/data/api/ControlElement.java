/*
 * Read-only view of a control node: its size, visibility, text, shadow rect, whether it is
 * clickable, and its list of per-state items.
 */
package com.tencent.qqpinyin.skin.data.api;

import com.tencent.qqpinyin.skin.data.impl.ControlItemData.StateItem;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

import java.util.List;

public interface ControlElement extends SkinNode {

	public int getWidth();

	public int getHeight();
	
	public boolean isVisible();

	public String getText();

	public FloatRect getStyleShadow();

	public boolean isClickable();
	
	public List<StateItem> getItems();
}
