package com.tencent.qqpinyin.skin.data.api;

/**
 * A keyboard node: its name, input method id, layout flags, size and the panels it holds.
 */
public interface GridLayout extends SkinNode {

	public int getCtrlType();

	public int getMethodId();

	public int getLayoutFlags();

	public LayerNode[] getPanels();

	public int getWidth();

	public int getHeight();

	public String getName();
}
