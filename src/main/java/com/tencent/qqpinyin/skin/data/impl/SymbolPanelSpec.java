/*
 * Panel node that reports the symbol-panel control type and builds a SymbolPanelCtrl loaded from
 * itself. This skips PanelSpec's PanelCtrl creation and its punctuation-panel layout step.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.data.api.ControlLayer;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

public class SymbolPanelSpec extends PanelSpec implements ControlLayer {

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		SymbolPanelCtrl result = new SymbolPanelCtrl(parent, skinBase);
		result.load(this);
		return result;
	}

	@Override
	public int getCtrlType() {
		return IQSCtrl.QSCtrlType.QS_CTRL_SYMBOL_PANEL.value;
	}

}
