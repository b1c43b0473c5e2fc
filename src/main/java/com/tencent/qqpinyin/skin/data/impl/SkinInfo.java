/*
 * Holds skin metadata as raw strings: name, version, resolution, landscape and portrait keyboard
 * and candidate sizes, a guid and four extra values. The setters store the text as given without
 * checking it. Each numeric getter parses its string again on every call through
 * UiUtils.parseIntOrZero, so no int form is cached. The guid and the extra values are returned as
 * strings and never parsed.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.util.UiUtils;

public class SkinInfo {

	// skin资源名称
	private String skinName;
	// skin资源版本
	private String version;

	// 皮肤适配分辨率x
	private String resolutionWidth;
	// 皮肤适配分辨率y
	private String resolutionHeight;

	/**
	 * Landscape (ls) keyboard and candidate sizes, filled together by setLandscapeSize and kept as
	 * text until a getter reads them.
	 */
	private String lsKeyboardWidth;
	private String lsKeyboardHeight;
	private String lsCandiWidth;
	private String lsCandiHeight;
	/**
	 * Portrait (ps) counterparts, filled together by setPortraitSize.
	 */
	private String psKeyboardWidth;
	private String psKeyboardHeight;
	private String psCandiWidth;
	private String psCandiHeight;
	/**
	 * Returned as stored by getGuid and never parsed.
	 */
	private String guid;
	/**
	 * Four free strings, set together by setExtra; toString leaves them out.
	 */
	private String extraA;
	private String extraB;
	private String extraC;
	private String extraD;


	/**
	 * Debug text that joins every stored field except the four extras; string concatenation prints
	 * any unset field as "null".
	 */
	@Override
	public String toString() {
		return "skinName >> " + this.skinName +
				" ## ver >> " + this.version +
				" ## resolutionWidth >> " + this.resolutionWidth +
				" ## resolutionHeight >> " + this.resolutionHeight +
				" ########################################" +
				" ## lsKeyboardWidth >> " + this.lsKeyboardWidth +
				" ## lskeyboardHeight >> " + this.lsKeyboardHeight +
				" ## lscandiWidth >> " + this.lsCandiWidth +
				" ## lscandiHeight >> " + this.lsCandiHeight +
				" ########################################" +
				" ## psKeyboardWidth >> " + this.psKeyboardWidth +
				" ## pskeyboardHeight >> " + this.psKeyboardHeight +
				" ## pscandiWidth >> " + this.psCandiWidth +
				" ## pscandiHeight >> " + this.psCandiHeight +
				" ## guid >> " + this.guid;
	}

	public void setSkinName(String n) {
		this.skinName = n;
	}

	public void setVersion(String v) {
		this.version = v;
	}

	/**
	 * Stores both strings unparsed, so bad text only shows up when getResolutionWidth or
	 * getResolutionHeight parses it.
	 */
	public void setResolution(String width, String height) {
		this.resolutionHeight = height;
		this.resolutionWidth = width;
	}

	/**
	 * Replaces all four landscape values at once, so to keep one of them the caller must pass its
	 * current text back in.
	 */
	public void setLandscapeSize(String keyboardWidth, String keyboardHeight,
			String candiWidth, String candiHeight) {
		this.lsKeyboardHeight = keyboardHeight;
		this.lsKeyboardWidth = keyboardWidth;
		this.lsCandiHeight = candiHeight;
		this.lsCandiWidth = candiWidth;
	}

	/**
	 * Same as setLandscapeSize but for the portrait fields; the two orientations never share
	 * storage.
	 */
	public void setPortraitSize(String keyboardWidth, String keyboardHeight,
			String candiWidth, String candiHeight) {
		this.psKeyboardHeight = keyboardHeight;
		this.psKeyboardWidth = keyboardWidth;
		this.psCandiHeight = candiHeight;
		this.psCandiWidth = candiWidth;
	}

	public void setGuid(String s) {
		this.guid = s;
	}

	/**
	 * Replaces all four extras at once; a null argument clears that slot.
	 */
	public void setExtra(String extraA, String extraB, String extraC,
			String extraD) {
		this.extraA = extraA;
		this.extraB = extraB;
		this.extraC = extraC;
		this.extraD = extraD;
	}

	public String getSkinName() {
		return this.skinName;
	}

	/**
	 * Parses the version text on every call and keeps no result, so repeated reads parse again.
	 */
	public int getVersionCode() {
		return UiUtils.parseIntOrZero(this.version);
	}

	public int getResolutionWidth() {
		return UiUtils.parseIntOrZero(this.resolutionWidth);
	}

	public int getResolutionHeight() {
		return UiUtils.parseIntOrZero(this.resolutionHeight);
	}

	/**
	 * Each size getter gives whatever UiUtils.parseIntOrZero yields for its stored text, including
	 * when that text was never set.
	 */
	public int getLsKeyboardWidth() {
		return UiUtils.parseIntOrZero(this.lsKeyboardWidth);
	}

	public int getLsKeyboardHeight() {
		return UiUtils.parseIntOrZero(this.lsKeyboardHeight);
	}

	public int getLsCandiWidth() {
		return UiUtils.parseIntOrZero(this.lsCandiWidth);
	}

	public int getLsCandiHeight() {
		return UiUtils.parseIntOrZero(this.lsCandiHeight);
	}

	public int getPsKeyboardWidth() {
		return UiUtils.parseIntOrZero(this.psKeyboardWidth);
	}

	public int getPsKeyboardHeight() {
		return UiUtils.parseIntOrZero(this.psKeyboardHeight);
	}

	public int getPsCandiWidth() {
		return UiUtils.parseIntOrZero(this.psCandiWidth);
	}

	public int getPsCandiHeight() {
		return UiUtils.parseIntOrZero(this.psCandiHeight);
	}

	public String getGuid() {
		return guid;
	}

	public String getExtraA() {
		return extraA;
	}

	public String getExtraB() {
		return extraB;
	}

	public String getExtraC() {
		return extraC;
	}

	public String getExtraD() {
		return extraD;
	}
}
