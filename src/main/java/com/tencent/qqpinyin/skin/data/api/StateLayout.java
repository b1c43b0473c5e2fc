/*
 * Layout of one key state: a name, portrait and landscape key info, indexed text styles and
 * labels, bounds, margins, padding, clip and press rects, and flags for visible, enabled and
 * scrollable.
 */
package com.tencent.qqpinyin.skin.data.api;

import android.graphics.Rect;
import android.graphics.RectF;

public interface StateLayout {

	public String getName();

	public KeyInfo getPortraitKey();

	public KeyInfo getLandscapeKey();


	/**
	 * In SkinLayout, an index at or past getStyleCount() gives null.
	 */
	public TextStyleInfo getStyle(int textstyle);

	public int getStyleCount();

	public Label getLabel(int labelIndex);

	public Rect getBounds();

	public String getFirstLabelText();

	public RectF getFirstLabelBounds();

	public int getMarginLeft();

	public int getMarginTop();

	public boolean isVisible();

	public RectF getClipBounds();


	public int getPaddingLeft();

	public int getPaddingTop();

	public boolean isEnabled();

	public RectF getPressBounds();

	public boolean isScrollable();

}
