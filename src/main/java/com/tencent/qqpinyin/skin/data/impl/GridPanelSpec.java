/*
 * Panel node whose control is a CandidateToolbarCtrl. It passes this spec to bindChildren instead
 * of taking the PanelCtrl path that PanelSpec uses.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.CandidateToolbarCtrl;
import com.tencent.qqpinyin.skin.data.api.ControlGroup;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class GridPanelSpec extends PanelSpec implements ControlGroup {

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		CandidateToolbarCtrl result = new CandidateToolbarCtrl(parent, skinBase);
		result.bindChildren(this);
		
		return result;
	}
	

}
