/*
 * Container node that keys its child data by tag and turns the children into controls.
 * createControl builds a PanelCtrl and loads it from this spec, and createChildControls builds one
 * control per visible child. The children sit in a HashMap, so a repeated tag replaces the earlier
 * child and the iteration order is unspecified.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelSpec extends BaseControlData implements LayerNode {
	private HashMap<String, BaseControlData> children = new HashMap<String, BaseControlData>();

	@Override
	public String toString() {
		// Starts from the base description and adds one tag-and-child line for each entry.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, BaseControlData> entry : children.entrySet()) {
			sb.append(entry.getKey() + " ########## "
					+ entry.getValue().toString());
			sb.append("\n");
		}

		return super.toString() + " \n " + sb.toString();

	}

	@Override
	public int getCtrlType() {
		return IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value;
	}

	public int getChildCount() {
		return children.size();
	}

	public void addChild(String tag, BaseControlData child) {
		children.put(tag, child);
	}

	public HashMap<String, BaseControlData> getChildren() {
		// Returns the live map, so callers can add or remove children directly.
		return children;
	}

	@Override
	public List<IQSCtrl> createChildControls(SkinComponents skinBase,IQSCtrl parent) {
		ArrayList<IQSCtrl> result = new ArrayList<IQSCtrl>();

		// Children whose isNodeVisible is false get no control at all, so the result can be shorter
		// than getChildCount.
		for (Map.Entry<String, BaseControlData> entry : children.entrySet()) {
			BaseControlData data = entry.getValue();
			/**
			 * 此处只加载可见的控件
			 */
			if(data.isNodeVisible()){
				// Every child receives the same parent that was passed in. This method's own
				// parameters arrive in skinBase-then-parent order.
				result.add(data.createControl(parent, skinBase));
			}
		}

		return result;
	}

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		PanelCtrl result = new PanelCtrl(parent, skinBase);
		String tag = getTag();
		// Only a panel tagged "keyboard_punctuation_panel" with two or more children runs
		// layoutAll with the skin's control styles, and it does so before load(this).
		if ("keyboard_punctuation_panel".equals(tag) && getChildCount() > 1) {
			result.layoutAll(skinBase.getControlStyles());
		}
		result.load(this);

		return result;
	}

}
