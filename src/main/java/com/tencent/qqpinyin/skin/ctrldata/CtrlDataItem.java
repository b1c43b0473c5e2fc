/*
 * Two-key control data built on ControlListData: rect item 0 supplies the title text and rect,
 * rect item 1 the subtitle's, and layout binds this data to a QSDualButtonCtrl.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinButtonPanel;

/**
 *
 * 双按键
 *
 */
public final class CtrlDataItem extends ControlListData implements SkinButtonPanel {

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		QSDualButtonCtrl ctrl = new QSDualButtonCtrl(parent, host);
		ctrl.bindData(this);
		return ctrl;
	}

	@Override
	public String getTitle() {
		// Needs at least one rect item, since textAt indexes the list directly.
		return textAt(0);
	}

	@Override
	public FloatRect getTitleColor() {
		return rectAt(0);
	}

	@Override
	public String getSubtitle() {
		// Needs a second rect item; with only one, the list lookup throws.
		return textAt(1);
	}

	@Override
	public FloatRect getSubtitleColor() {
		return rectAt(1);
	}

	@Override
	public boolean isScrollable() {
		return super.isScrollable();
	}

}
