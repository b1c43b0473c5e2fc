/*
 * Plain text control data with no fields of its own; layout creates a QSStaticTextCtrl under the
 * given parent and adds this data to it as a child.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.QSStaticTextCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinSpec;

/**
 * 文本
 *
 */
public final class StaticTextData extends CtrlData implements SkinSpec {
	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		QSStaticTextCtrl ctrl = new QSStaticTextCtrl(parent, host);
		ctrl.addChild(this);
		return ctrl;
	}
}
