/*
 * Base contract for skin nodes: each one builds a control from a given control and shared
 * components, and exposes a tag, an icon rect and a description.
 */
package com.tencent.qqpinyin.skin.data.api;

import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public interface SkinNode {

	public IQSCtrl createControl(IQSCtrl ctrl, SkinComponents components);

	public String getTag();

	public FloatRect getIcon();

	public String getDescription();
	
}
