/*
 * Top-level keyboard data: a name, a kind, a screen value and an input method, plus the single
 * PanelSpec holding its layout. getMethodId maps the method text through a static table, and
 * getLayoutFlags packs kind and screen into one bit mask. createControl builds a KeyboardPanel
 * bound to this spec.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.data.api.GridLayout;
import com.tencent.qqpinyin.skin.data.api.LayerNode;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.keyboard.KeyboardPanel;

import java.util.HashMap;

public class KeyboardSpec extends BaseControlData implements GridLayout {
	private String label;
	private String name;
	private String kind;
	private String screen;
	private String method;
	/**
	 * Shared by all instances and filled once by the static block below; no shown code changes it
	 * afterwards.
	 */
	private static HashMap<String, Integer> nameToCode = new HashMap<String, Integer>();
	private PanelSpec data;

	// input method codes keyed by the keyboard's method name
	static {
		nameToCode.put("pinyin", 2);
		nameToCode.put("english", 14);
		nameToCode.put("stroke", 5);
		nameToCode.put("digit", 12);
		nameToCode.put("wubi", 4);
		nameToCode.put("shuangpin", 31);
		nameToCode.put("handwrite", 30);
		nameToCode.put("fullhandwrite", 34);
		nameToCode.put("symbol", 1000);
		nameToCode.put("symbolhalfhw", 1001);
		nameToCode.put("symbol_digit", 1003);
	}

	/**
	 * Calls data.toString(), so it throws NullPointerException while no panel data is set.
	 */
	@Override
	public String toString() {
		return "QSCtrlKeyboardData" + " ============= \n " + (" ## name >> " + name) + " ## kind >> " + kind
				+ " ## screen >> " + screen + " ## methon >> " + method
				+ " ## data >> " + data.toString();

	}

	@Override
	public int getCtrlType() {
		return 1;
	}

	/**
	 * Unboxes the table value. For example, "wubi" gives 4. A method name missing from the table,
	 * or null, makes get return null, and unboxing that null throws NullPointerException.
	 */
	@Override
	public int getMethodId() {
		return KeyboardSpec.nameToCode.get( method);
	}

	// keyboard kind flag combined with the screen orientation flag
	@Override
	public int getLayoutFlags() {
		// Kind "digit" gives 1, "qwerty" gives 2, and anything else, null included, gives 16. The
		// screen adds 131072 for "landscape" and 65536 otherwise, so qwerty in landscape gives 2 |
		// 131072 = 131074.
		return (("digit".equals(kind) ? 1
				: ("qwerty".equals(kind) ? 2 : 16))
				| ("landscape".equals(screen) ? 131072
						: 65536));
	}

	@Override
	public LayerNode[] getPanels() {
		// The array always holds exactly one element, the data field, which may be null.
		return new LayerNode[] { data };
	}

	@Override
	public int getWidth() {
		// Width and height come from getIcon in the base data, cast to int, so 320.7 becomes 320.
		return (int) getIcon().getWidth();
	}

	@Override
	public int getHeight() {
		return (int) getIcon().getHeight();
	}

	public void setLabel(String l) {
		label = l;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setScreen(String screen) {
		this.screen = screen;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public PanelSpec getData() {
		return data;
	}

	public void setData(PanelSpec data) {
		this.data = data;
	}

	@Override
	public IQSCtrl createControl(IQSCtrl parent, SkinComponents skinBase) {
		// Unlike the other specs' controls, the KeyboardPanel is built without a parent. It is
		// bound to this spec through its SkinPanelBase type.
		KeyboardPanel result = new KeyboardPanel(skinBase);
		SkinPanelBase cast = result;
		cast.bindStyle(this);
		return result;
	}
}
