/*
 * Returns ActionCallback objects for the default, normal, pressed and disabled cases, and has a
 * release call.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.controller.ActionCallback;

public interface ResourceProvider {
	public ActionCallback getDefaultResource();
	public ActionCallback getNormalResource();
	public ActionCallback getPressedResource();
	public ActionCallback getDisabledResource();

	public void release();
}
