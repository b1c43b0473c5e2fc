/*
 * A labelled item with a level, an order and android Rect bounds; ElementRegistry.get returns one.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.graphics.Rect;

public interface LayoutItem {
	void setLabel(String label);
	int getLevel();
	int getOrder();
	Rect getBounds();
}
