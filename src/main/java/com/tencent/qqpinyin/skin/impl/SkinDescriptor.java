/*
 * Holds a skin's descriptive strings and its layout sizes; loadFrom copies them from a SkinInfo
 * into the string fields and into the nested Layout2 values.
 */
package com.tencent.qqpinyin.skin.impl;

import com.tencent.qqpinyin.skin.data.impl.SkinInfo;

/**
 * 皮肤描述
 */
public class SkinDescriptor extends SkinBase {
	// filed
	public String mainImage;
	public String secondaryImage;
	public String tertiaryImage;
	public String pressedImage;
	public String disabledImage;
	public String focusedImage;
	public String selectedImage;
	public String hoverImage;
	public Layout2 layout = new Layout2();

	public SkinDescriptor() {
		mainImage = null;
		secondaryImage = null;
		tertiaryImage = null;
		pressedImage = null;
		disabledImage = null;
		focusedImage = null;
		selectedImage = null;
		hoverImage = null;
	}


	/** 
	 * 初始化皮肤描述
	 * @param info
	 */
	public void loadFrom(SkinInfo info) {
		// secondaryImage and tertiaryImage are reset to null on every load, so values from an
		// earlier skin do not carry over; the other strings take the skin name, the guid and four
		// extra fields.
		mainImage = info.getSkinName();
		secondaryImage = null;
		tertiaryImage = null;
		pressedImage = info.getGuid();
		focusedImage = info.getExtraA();
		disabledImage = info.getExtraB();
		selectedImage = info.getExtraC();
		hoverImage = info.getExtraD();
		// The resolution width goes to portraitWidth and the resolution height to landscapeWidth,
		// and the same version code is copied into attr3, attr4 and attr5.
		layout.portraitWidth = info.getResolutionWidth();
		layout.landscapeWidth = info.getResolutionHeight();
		layout.attr3 = info.getVersionCode();
		layout.attr4 = info.getVersionCode();
		layout.attr5 = info.getVersionCode();
		// The Ls keyboard and candidate sizes come first, then the Ps ones, each width then height.
		layout.attr6 = info.getLsKeyboardWidth();
		layout.landscapeKeyboardHeight = info.getLsKeyboardHeight();
		layout.attr8 = info.getLsCandiWidth();
		layout.landscapeBarHeight = info.getLsCandiHeight();
		layout.attr10 = info.getPsKeyboardWidth();
		layout.portraitKeyboardHeight = info.getPsKeyboardHeight();
		layout.attr12 = info.getPsCandiWidth();
		layout.portraitBarHeight = info.getPsCandiHeight();
	}

	/**
	 * Integer holder whose fields stay 0 until loadFrom runs.
	 */
	public class Layout2 {
		public int portraitWidth;
		public int landscapeWidth;
		public int attr3;
		public int attr4;
		public int attr5;
		public int attr6;
		public int landscapeKeyboardHeight;
		public int attr8;
		public int landscapeBarHeight;
		public int attr10;
		public int portraitKeyboardHeight;
		public int attr12;
		public int portraitBarHeight;
	}
}
