/*
 * Leaf control data whose layout makes a LineCtrl under the given parent and binds this data to it
 * through bindLine.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.LineCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinMarker;

public final class CtrlDataButton extends CtrlData implements SkinMarker {

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		LineCtrl ctrl = new LineCtrl(parent, host);
		ctrl.bindLine(this);
		return ctrl;
	}
}
