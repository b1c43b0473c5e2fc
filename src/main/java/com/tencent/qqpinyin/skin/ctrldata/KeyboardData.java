/*
 * Describes one keyboard: its name, kind, screen orientation, input method and the single panel it
 * holds. The method maps to an integer code through a static table, kind and screen are packed
 * into a flag word, and the bounds' width and height are exposed as spacing and orientation.
 * layout builds a KeyboardPanel from the host and hands it this data.
 */
package com.tencent.qqpinyin.skin.ctrldata;

import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout.grid.SkinGroup;
import com.tencent.qqpinyin.skin.layout.grid.SkinLayer;
import com.tencent.qqpinyin.skin.layout2.KeyboardPanel;

import java.util.HashMap;

/**
 * 键盘
 *
 */
public final class KeyboardData extends CtrlData implements SkinGroup {

	private static HashMap<String, Integer> typeCodes = new HashMap<String, Integer>();
	static {
		typeCodes.put("pinyin", 2);
		typeCodes.put("english", 14);
		typeCodes.put("stroke", 5);
		typeCodes.put("digit", 12);
		typeCodes.put("wubi", 4);
		typeCodes.put("shuangpin", 31);
		typeCodes.put("handwrite", 30);
		typeCodes.put("fullhandwrite", 34);
		typeCodes.put("symbol", 1000);
		typeCodes.put("symbolhalfhw", 1001);
	}

	private String extra;
	private String name;
	private String kind;
	private String screen;
	private String method;
	private PanelData panel;

	@Override
	public String toString() {
		// Needs setPanel first, since the panel's own toString is called.
		return "QSCtrlKeyboardData ============= \n ## name >> " + name + " ## kind >> "
				+ kind + " ## screen >> " + screen + " ## methon >> " + method
				+ " ## data >> " + panel.toString();
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public final String getGroupName() {
		return this.name;
	}

	public final void setKeyboardName(String name) {
		this.name = name;
	}

	public final void setKind(String kind) {
		this.kind = kind;
	}

	public final void setScreen(String screen) {
		this.screen = screen;
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	public final PanelData getPanel() {
		return panel;
	}

	public final void setPanel(PanelData panel) {
		this.panel = panel;
	}

	@Override
	public final int getMinWidth() {
		// A method missing from typeCodes, or null, yields null, and unboxing it throws
		// NullPointerException; "wubi" gives 4.
		return typeCodes.get(method);
	}

	@Override
	public final int getMinHeight() {
		int code = 16;
		if ("digit".equals(kind)) {
			code = 1;
		} else if ("qwerty".equals(kind)) {
			code = 2;
		}
		// Low bits carry the kind (digit 1, qwerty 2, anything else 16) and a screen bit is OR'd
		// in: 131072 for "landscape", 65536 otherwise. Example: qwerty in landscape gives 2 |
		// 131072 = 131074, and an unset kind in portrait gives 65552.
		return code | ("landscape".equals(screen) ? 131072 : 65536);
	}

	@Override
	public final SkinLayer[] getItems() {
		return new SkinLayer[] { panel };
	}

	@Override
	public final int getSpacing() {
		// The cast truncates toward zero, so a width of 12.9 becomes 12.
		return (int) getColor().width;
	}

	@Override
	public final int getOrientation() {
		return (int) getColor().height;
	}

	@Override
	public IQSCtrl layout(IQSCtrl parent, SkinHost host) {
		// The parent is not used; the panel is built from the host alone.
		AbstractPanel ctrl = new KeyboardPanel(host);
		ctrl.setLayoutParams(this);
		return ctrl;
	}
}
