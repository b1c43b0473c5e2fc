/*
 * Panel data holding child control data keyed by id. layoutItems turns each visible child into a
 * control under the given parent, and layout wraps the panel itself in a PanelCtrl; the subclasses
 * shown change only the control built or the z-order.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelData extends CtrlData implements SkinLayer {

	private HashMap<String, CtrlData> controls = new HashMap<String, CtrlData>();

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry <String, CtrlData> ctrlItem : controls.entrySet()) {
			sb.append(ctrlItem.getKey() + " ########## " + ctrlItem.getValue().toString());
			sb.append("\n");
		}
		return super.toString() + " \n " + sb.toString();
	}

	@Override
	public int getZOrder() {
		return IQSCtrl.QSCtrlType.QS_CTRL_PANEL.value;
	}

	public final void addControl(String ctrlId, CtrlData controlData) {
		// A repeated id replaces the earlier control.
		this.controls.put(ctrlId, controlData);
	}

	public final HashMap<String, CtrlData> getControls() {
		// Returns the live map, so changes made through it affect later layout.
		return this.controls;
	}

	@Override
	public final List<IQSCtrl> layoutItems(SkinHost host, IQSCtrl parent) {
		List<IQSCtrl> ctrls = new ArrayList<IQSCtrl>();
		// HashMap iteration order is unspecified, so the returned list need not follow the order
		// in which controls were added.
		for (Map.Entry <String, CtrlData> ctrlItem : this.controls.entrySet()) {
			CtrlData ctrlData = ctrlItem.getValue();
			if (ctrlData.isVisible()) {
				ctrls.add(ctrlData.layout(parent, host));
			}
		}
		return ctrls;
	}

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		PanelCtrl ctrl = new PanelCtrl(parent, host);

		// getName is the lowercased id, so any casing of this id matches; the host brush map is
		// set only when such a panel holds two or more controls.
		if ("keyboard_punctuation_panel".equals(getName()) && controls.size() > 1) {
			ctrl.setBrushMap(host.getCtrlBrushMap());
		}

		ctrl.addChild(this);
		return ctrl;
	}

}
