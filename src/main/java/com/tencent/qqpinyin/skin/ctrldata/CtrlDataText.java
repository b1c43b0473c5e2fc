/*
 * Text-set control data that keeps ControlListData's rect and state lists unchanged and, on
 * layout, binds itself to a new SingleButtonCtrl under the given parent.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinFrame;

/**
 * 文本集
 *
 */
public final class CtrlDataText extends ControlListData implements SkinFrame {

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		SingleButtonCtrl ctrl = new SingleButtonCtrl(parent, host);

		ctrl.bindData(this);
		return ctrl;
	}

}
