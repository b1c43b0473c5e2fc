/*
 * Describes one named control style with a type code, a background id and a margins string that
 * can be read and replaced.
 */
package com.tencent.qqpinyin.skin.interfaces;

public interface IQSStyle extends IQSSerialize {

	/**
	 * Codes group by hex hundreds: 0x1xx holds panel, candidate and compose; 0x2xx holds buttons,
	 * with custom being multi plus one; then 0x300, 0x400 and 0x500.
	 */
	public static int QS_STYLE_UNKNOWN = 0;
	public static int QS_STYLE_PANEL = 256;
	public static int QS_STYLE_CAND = 272;
	public static int QS_STYLE_COMPOSE = 288;
	public static int QS_STYLE_BUTTON = 512;
	public static int QS_STYLE_SINGLE_BUTTON = 528;
	public static int QS_STYLE_DUAL_BUTTON = 544;
	public static int QS_STYLE_MULTI_BUTTON = 560;
	public static int QS_STYLE_CUSTOM_BUTTON = 561;
	public static int QS_STYLE_STATIC_TEXT = 768;
	public static int QS_STYLE_TABLET = 1024;
	public static int QS_STYLE_LINE = 1280;
	
	public int getType();
	
	public String getName();

	public int getBkgId();
	
	public String getSogouMargins();
	
	public void setSogouMargins(String sogouMarginString);
}
