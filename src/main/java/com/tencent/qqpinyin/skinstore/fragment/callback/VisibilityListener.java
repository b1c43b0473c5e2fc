/*
 * Declares one callback reporting a change between visible and hidden.
 */
package com.tencent.qqpinyin.skinstore.fragment.callback;

public interface VisibilityListener {
	void onVisibilityChanged(boolean visible);
}
