/*
 * Callback contract through which an implementer receives the cloud candidate rectangle as a
 * FloatRect.
 */
package com.tencent.qqpinyin.skin.cand.cloudcand;

import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * 定义每个云端接口接收的rect变化的监听，外部实现此接口，监听变化值 本类会调用 外部获取的rect值。
 */
public interface CloudCandManager$CloudRectChangeListener {

	/**
	 * Receives the new cloud rectangle.
	 */
	public void setCloudRect(FloatRect cloudRect);
}
