/*
 * Image-set control data in which each rect item stands for one image; layout loads this data into
 * a MultiButtonCtrl.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.MultiButtonCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinImagePanel;

/**
 * 图片集
 *
 */
public final class CtrlDataList extends ControlListData implements
		SkinImagePanel {

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		MultiButtonCtrl ctrl = new MultiButtonCtrl(parent, host);
		ctrl.loadData(this);
		return ctrl;
	}

	@Override
	public String[] getImageNames() {
		// One entry per rect item, in the order they were added; with three items the array holds
		// texts 0, 1 and 2, and with none it is empty.
		int length = getColumnCount();
		String[] titles = new String[length];
		for (int i = 0; i < length; ++i) {
			titles[i] = textAt(i);
		}
		return titles;
	}

	@Override
	public FloatRect[] getImageColors() {
		// Runs parallel to getImageNames, so index i of both arrays describes the same rect item.
		int length = getColumnCount();
		FloatRect[] rects = new FloatRect[length];
		for (int i = 0; i < length; ++i) {
			rects[i] = rectAt(i);
		}
		return rects;
	}

	@Override
	public boolean isScrollable() {
		return super.isScrollable();
	}

}
