/*
 * Panel data node that builds its on-screen control as a DualGridCtrl and hands itself to
 * loadFromConfig, so the new control reads its settings from this spec.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.DualGridCtrl;
import com.tencent.qqpinyin.skin.data.api.PanelElement;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class ButtonSpec extends ItemSpec implements PanelElement {

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		DualGridCtrl result = new DualGridCtrl(parent, skinBase);
		result.loadFromConfig(this);
		return result;
	}

}
