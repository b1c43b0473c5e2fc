/*
 * A SkinNode that reports a control type and builds the child controls for a given parent control
 * from shared skin components.
 */
package com.tencent.qqpinyin.skin.data.api;

import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.List;

public interface LayerNode extends SkinNode {

	public int getCtrlType();

        public List<IQSCtrl> createChildControls(SkinComponents components, IQSCtrl control);
}
