package com.tencent.qqpinyin.skin.data.api;

/**
 * A node with a layer, row and column counts, spacing, alignment, type and cells.
 */
public interface GridLayout extends SkinNode {

	public int getLayer();

	public int getRows();

	public int getColumns();

	public int getSpacing();

	public LayerNode[] getCells();

	public int getAlign();

	public String getType();
}
