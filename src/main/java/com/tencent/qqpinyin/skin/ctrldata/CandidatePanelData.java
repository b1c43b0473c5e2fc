/*
 * Keeps PanelData's control map and z-order, but its layout builds a ToolbarCtrl and attaches this
 * data to it, so PanelData's PanelCtrl and brush-map step do not run.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.ToolbarCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayerOverlay;

/**
 * 叠加面板
 *
 */
public final class CandidatePanelData extends PanelData implements
		SkinLayerOverlay {

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		ToolbarCtrl ctrl = new ToolbarCtrl(parent, host);
		ctrl.attach(this);
		return ctrl;
	}

}
