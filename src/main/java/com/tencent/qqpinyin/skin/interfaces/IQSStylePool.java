/*
 * Manages skin styles singly and as style sets. addStyle and addStyleSet each return an int;
 * styles are found by int id or by name, and sets by index or by cloning an existing set. A raw
 * Map of the styles is exposed, alongside the initialize, terminate and uninitialize cycle.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.common.QSStylePool$StyleSet;

import java.util.Map;

public interface IQSStylePool extends IQSSerialize {
	
	/** 控件状态 **/
	static final int QS_CTRL_STATE_NORMAL  = 0x800000;	// 正常态
	/**
	 * Normal is 0x800000, and focus, caps, shift, Fn and special states 5 to 16 each add one lower
	 * bit to it: for example, focus 0x810000 = 0x800000 | 0x10000, and state 9 is 0x800000 |
	 * 0x800.
	 */
	static final int QS_CTRL_STATE_FOCUS   = 0x810000;	// 焦点态
	/**
	 * Disable, up and down use separate high bits and lack the normal bit, so 0x4000000 & 0x800000
	 * is zero.
	 */
	static final int QS_CTRL_STATE_DISABLE = 0x4000000;	// disable态
	static final int QS_CTRL_STATE_UP      = 0x2000000;	// 按钮等的抬起态
	static final int QS_CTRL_STATE_DOWN    = 0x1000000;	// 按钮等的按下态	
	static final int QS_CTRL_STATE_5       = 0x808000;	// 特殊状态5
	static final int QS_CTRL_STATE_6       = 0x804000;	// 特殊状态6
	static final int QS_CTRL_STATE_7       = 0x802000;	// 特殊状态7
	static final int QS_CTRL_STATE_8       = 0x801000;	// 特殊状态8
	static final int QS_CTRL_STATE_9       = 0x800800;	// 特殊状态9
	static final int QS_CTRL_STATE_10      = 0x800400;	// 特殊状态10
	static final int QS_CTRL_STATE_11      = 0x800200;	// 特殊状态11
	static final int QS_CTRL_STATE_12      = 0x800100;	// 特殊状态12
	static final int QS_CTRL_STATE_13      = 0x800080;	// 特殊状态13
	static final int QS_CTRL_STATE_14      = 0x800040;	// 特殊状态14
	static final int QS_CTRL_STATE_15      = 0x800020;	// 特殊状态15
	static final int QS_CTRL_STATE_16      = 0x800010;	// 特殊状态16	
	static final int QS_CTRL_STATE_CAP     = 0x820000;	// 大写状态
	static final int QS_CTRL_STATE_SHIFT   = 0x880000;	// 上档态
	static final int QS_CTRL_STATE_FN      = 0x840000;	// Fn态
	
	public boolean initialize();
	
	public void terminate();
	
	public boolean uninitialize();
	
	public int addStyleSet(QSStylePool$StyleSet pStyleMap);
	
	public int addStyle(IQSStyle pOneStyle);
	
	public int getStyleCount();
	
	public IQSStyle getStyleById(int nIdx);
	
	public IQSStyle getStyleByName(String strName);
	
	public Map getStyleMap();

	public QSStylePool$StyleSet cloneStyleSet(QSStylePool$StyleSet pOneStyleSet);
	
	public QSStylePool$StyleSet getStyleSetById(int nIndex);
}
