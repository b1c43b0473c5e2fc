/*
 * Keeps PanelData's control map but is laid out as a SymbolPanelCtrl loaded from this data, and
 * reports the symbol-panel z-order instead of the plain panel one.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayerGroup;

/**
 * 符号面板
 *
 */
public final class SymbolPanelData extends PanelData implements SkinLayerGroup {

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		SymbolPanelCtrl ctrl = new SymbolPanelCtrl(parent, host);
		ctrl.load(this);
		return ctrl;
	}

	@Override
	public int getZOrder() {
		return IQSCtrl.QSCtrlType.QS_CTRL_SYMBOL_PANEL.value;
	}
}
