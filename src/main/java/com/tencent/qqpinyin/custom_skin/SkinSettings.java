/*
 * Holds one skin's look as a mutable bean: colours, image paths, key and panel sizes, alphas, a
 * delay, a name and a version. Most numeric fields have two setters. The int setter stores its
 * value as given. The String setter parses the text through parseIntValue and stores -1 when
 * parsing fails. Each getNight getter passes its stored value through NightMode.applyToColor,
 * while the plain getter returns it unchanged. Fields keep Java defaults (0 or null) until a
 * setter runs.
 */
package com.tencent.qqpinyin.custom_skin;

import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.util.AppUtils;

public final class SkinSettings {
	/**
	 * Written only by applyBaseColor, which copies baseColor into it; no getter in this class
	 * reads it.
	 */
	private int activeColor;

	private int baseColor;

	private String bgImage;

	private String fgImage;

	private String keyImagePath;

	private String keyPressImagePath;

	private String hintImagePath;

	private String hintPressImagePath;

	private String cursorImagePath;

	private String cursorColor;

	private int toolbarColor;

	private int toolbarHeight;

	private int candidateColor;

	private int highlightColor;

	private int keyGap;

	private int keyRadius;

	private int keyHeight;

	private int keyWidth;

	private int keyMargin;

	private int textColor;

	private int pressAlpha;

	private int fontColor;

	private int panelWidth;

	private int panelHeight;

	private int shadowMode;

	/**
	 * Public field with no getter here; its only setter is the String one, so it is -1 after
	 * unparsable text.
	 */
	public int logoSize;

	/**
	 * Its String setter uses -1 as the fallback, so -1 marks text that could not be parsed.
	 */
	private int delayMs;

	private String skinName;

	private int iconSize;

	private int bgAlpha;

	private int borderWidth;

	/**
	 * Starts at 0, and setVersion passes 0 as its fallback, so a skin without a version reads 0.
	 */
	private int version = 0;

	public int getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = AppUtils.parseIntOrDefault(version, 0);
	}

	public int getKeyHeight() {
		return keyHeight;
	}

	public void setKeyHeight(int keyHeight) {
		this.keyHeight = keyHeight;
	}

	/**
	 * The text goes through parseIntValue, so both "48" and "0x30" store 48, while text that fails
	 * to parse stores -1.
	 */
	public void setKeyHeight(String keyHeight) {
		this.keyHeight = parseIntValue(keyHeight);
	}

	public int getKeyWidth() {
		return keyWidth;
	}

	public void setKeyWidth(int keyWidth) {
		this.keyWidth = keyWidth;
	}

	public void setKeyWidth(String keyWidth) {
		this.keyWidth = parseIntValue(keyWidth);
	}

	public int getKeyMargin() {
		return keyMargin;
	}

	public void setKeyMargin(int keyMargin) {
		this.keyMargin = keyMargin;
	}

	public void setKeyMargin(String keyMargin) {
		this.keyMargin = parseIntValue(keyMargin);
	}

	/**
	 * Used for night display: textColor passes through NightMode.applyToColor, and the stored
	 * value is not changed.
	 */
	public int getNightTextColor() {
		return NightMode.applyToColor(textColor);
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Colour text such as "#FF0000" decodes to 16711680. An eight-digit hex value above 0x7FFFFFFF
	 * is outside int range, so decode throws and -1 is stored.
	 */
	public void setTextColor(String textColor) {
		this.textColor = parseIntValue(textColor);
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(int highlightColor) {
		this.highlightColor = highlightColor;
	}

	public void setHighlightColor(String highlightColor) {
		this.highlightColor = parseIntValue(highlightColor);
	}

	public void setCandidateColor(String candidateColor) {
		this.candidateColor = parseIntValue(candidateColor);
	}

	public int getNightCandidateColor() {
		return NightMode.applyToColor(candidateColor);
	}

	public int getCandidateColor() {
		return candidateColor;
	}

	public void setCandidateColor(int candidateColor) {
		this.candidateColor = candidateColor;
	}

	public int getNightToolbarColor() {
		return NightMode.applyToColor(toolbarColor);
	}

	public int getToolbarColor() {
		return toolbarColor;
	}

	public void setToolbarColor(int toolbarColor) {
		this.toolbarColor = toolbarColor;
	}

	public void setToolbarColor(String toolbarColor) {
		this.toolbarColor = parseIntValue(toolbarColor);
	}

	/**
	 * Like the colour getters, this routes the stored height through NightMode.applyToColor.
	 */
	public int getNightToolbarHeight() {
		return NightMode.applyToColor(toolbarHeight);
	}

	public int getToolbarHeight() {
		return toolbarHeight;
	}

	public void setToolbarHeight(int toolbarHeight) {
		this.toolbarHeight = toolbarHeight;
	}

	public void setToolbarHeight(String toolbarHeight) {
		this.toolbarHeight = parseIntValue(toolbarHeight);
	}

	/**
	 * The stored alpha also goes through NightMode.applyToColor, and getBgAlpha still returns the
	 * raw value.
	 */
	public int getNightBgAlpha() {
		return NightMode.applyToColor(bgAlpha);
	}

	public int getBgAlpha() {
		return bgAlpha;
	}

	public void setBgAlpha(int bgAlpha) {
		this.bgAlpha = bgAlpha;
	}

	public void setBgAlpha(String bgAlpha) {
		this.bgAlpha = parseIntValue(bgAlpha);
	}

	public int getNightIconSize() {
		return NightMode.applyToColor(iconSize);
	}

	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	public void setIconSize(String iconSize) {
		this.iconSize = parseIntValue(iconSize);
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setBorderWidth(String borderWidth) {
		this.borderWidth = parseIntValue(borderWidth);
	}

	public String getSkinName() {
		return skinName;
	}

	public void setSkinName(String skinName) {
		this.skinName = skinName;
	}

	/**
	 * Holds whatever the setters stored, including -1 after unparsable text. No range is enforced
	 * here.
	 */
	public int getPressAlpha() {
		return pressAlpha;
	}

	public void setPressAlpha(String pressAlpha) {
		this.pressAlpha = parseIntValue(pressAlpha);
	}

	public void setPressAlpha(int pressAlpha) {
		this.pressAlpha = pressAlpha;
	}

	public int getBaseColor() {
		return baseColor;
	}

	public void setBaseColor(int baseColor) {
		this.baseColor = baseColor;
	}

	/**
	 * Takes a snapshot: a later setBaseColor does not change activeColor until this method runs
	 * again.
	 */
	public void applyBaseColor() {
		activeColor = baseColor;
	}

	public int getDelayMs() {
		return delayMs;
	}

	/**
	 * Parses with AppUtils.parseIntOrDefault and -1 as the fallback, not with parseIntValue, so it
	 * does not use Integer.decode and its hex or octal prefixes.
	 */
	public void setDelayMs(String delayMs) {
		this.delayMs = AppUtils.parseIntOrDefault(delayMs, -1);
	}

	public void setDelayMs(int delayMs) {
		this.delayMs = delayMs;
	}

	/**
	 * Image path getters return exactly the string that was set, or null if it never was.
	 */
	public String getBgImage() {
		return bgImage;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	public String getFgImage() {
		return fgImage;
	}

	public void setFgImage(String fgImage) {
		this.fgImage = fgImage;
	}

	public String getKeyImagePath() {
		return keyImagePath;
	}

	public void setKeyImagePath(String keyImagePath) {
		this.keyImagePath = keyImagePath;
	}

	public String getKeyPressImagePath() {
		return keyPressImagePath;
	}

	public void setKeyPressImagePath(String keyPressImagePath) {
		this.keyPressImagePath = keyPressImagePath;
	}

	public String getHintImagePath() {
		return hintImagePath;
	}

	public void setHintImagePath(String hintImagePath) {
		this.hintImagePath = hintImagePath;
	}

	public String getHintPressImagePath() {
		return hintPressImagePath;
	}

	public void setHintPressImagePath(String hintPressImagePath) {
		this.hintPressImagePath = hintPressImagePath;
	}

	public String getCursorImagePath() {
		return cursorImagePath;
	}

	public void setCursorImagePath(String cursorImagePath) {
		this.cursorImagePath = cursorImagePath;
	}

	public String getCursorColor() {
		return cursorColor;
	}

	/**
	 * The cursor colour is kept as raw text, unlike the int colour fields, which are decoded when
	 * set.
	 */
	public void setCursorColor(String cursorColor) {
		this.cursorColor = cursorColor;
	}

	public int getKeyGap() {
		return keyGap;
	}

	public void setKeyGap(int keyGap) {
		this.keyGap = keyGap;
	}

	public void setKeyGap(String keyGap) {
		this.keyGap = parseIntValue(keyGap);
	}

	public int getKeyRadius() {
		return keyRadius;
	}

	public void setKeyRadius(int keyRadius) {
		this.keyRadius = keyRadius;
	}

	public void setKeyRadius(String keyRadius) {
		this.keyRadius = parseIntValue(keyRadius);
	}

	public int getNightFontColor() {
		return NightMode.applyToColor(fontColor);
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = parseIntValue(fontColor);
	}

	/**
	 * Same parsing as the other text setters, so "0x10" stores 16.
	 */
	public void setLogoSize(String logoSize) {
		this.logoSize = parseIntValue(logoSize);
	}

	public int getPanelWidth() {
		return panelWidth;
	}

	public void setPanelWidth(int panelWidth) {
		this.panelWidth = panelWidth;
	}

	/**
	 * Panel sizes are parsed like key sizes, so "0" stores 0 and "abc" stores -1.
	 */
	public void setPanelWidth(String panelWidth) {
		this.panelWidth = parseIntValue(panelWidth);
	}

	public int getPanelHeight() {
		return panelHeight;
	}

	public void setPanelHeight(int panelHeight) {
		this.panelHeight = panelHeight;
	}

	public void setPanelHeight(String panelHeight) {
		this.panelHeight = parseIntValue(panelHeight);
	}

	public int getShadowMode() {
		return shadowMode;
	}

	public void setShadowMode(int shadowMode) {
		this.shadowMode = shadowMode;
	}

	/**
	 * The mode number is stored as decoded, and its meaning is left to callers.
	 */
	public void setShadowMode(String shadowMode) {
		this.shadowMode = parseIntValue(shadowMode);
	}

	/**
	 * Integer.decode accepts decimal, hex with "0x", "0X" or "#", and octal with a leading zero,
	 * with an optional sign: "010" gives 8 and "-0x10" gives -16. On NumberFormatException it
	 * prints the stack trace and returns -1. Callers store that -1 directly, so it looks the same
	 * as text that really was "-1".
	 */
	private static int parseIntValue(String value) {
		try {
			return Integer.decode(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return -1;
		}
	}

}
