/*
 * Callback contract fired when the skin's style category changes.
 */
package com.tencent.qqpinyin.custom_skin;

public interface SkinChangeListener {
	/**
	 * 样式类别发生变化
	 */
	public void onSkinChanged();
}
