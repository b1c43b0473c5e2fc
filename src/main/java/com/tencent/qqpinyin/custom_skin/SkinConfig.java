/*
 * Holds one custom skin's settings as ints parsed from config text: key, function-key, candidate,
 * compose and balloon colours, skin and upload types, button alpha, version, key-size adjustments
 * and custom mode. Each setter takes the raw text and converts it at once. Colour, type and mode
 * fields go through parseValue, and the rest through UiUtils.parseIntOrDefault, so a bad value
 * becomes a fallback instead of an exception. The night getters return a colour passed through
 * NightModeFilter.tintColor and leave the stored value as it was read.
 */
package com.tencent.qqpinyin.custom_skin;

import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.util.UiUtils;

public class SkinConfig
{
	/**
	 * Starts at 0, and setVersion passes 0 as its fallback too.
	 */
	private int version=0;
	private int keyNormalColor;
	private int keyPressColor;
	private int funcNormalColor;
	private int funcPressColor;
	private int candFontColor;
	private int composeBgColor;
	/**
	 * The only public field, so it can be read or written without going through its accessors.
	 */
	public int balloonBgColor;
	private int balloonNormalColor;
	private int balloonFocusColor;
	/**
	 * Read only through getNightKeyBgColor; this class has no untinted getter for it.
	 */
	private int keyBgColor;
	private int keyboardBgColor;
	private int funcBgColor;
	private int skinMode;
    private int buttonAlpha;
	private int skinType;
	private int uploadType;
    private int uploadColorBgType;
    private int uploadColorBtType;
    private int uploadShapeType;
    private int uploadStyleType;
    private int keyWidth;
    private int keyMargin;
    private int keySpace;
    private int keyArc;
    private int customMode;
    
    /**
     * Integer.decode accepts decimal, 0x, 0X or # hex, and leading-0 octal, with an optional sign:
     * "0x1F" gives 31, "#FF0000" gives 16711680 and "017" gives 15. Text that does not parse, such
     * as an empty string or a hex value above 0x7FFFFFFF like "0xFF000000", is logged and yields
     * -1, which as a colour is 0xFFFFFFFF.
     */
    private int parseValue(String value){
        int result=-1;
        try {
            result = Integer.decode(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public int getUploadColorBgType() {
        return uploadColorBgType;
    }
    public void setUploadColorBgType(String value) {
        this.uploadColorBgType = parseValue(value);
    }
    public int getUploadColorBtType() {
        return uploadColorBtType;
    }
    public void setUploadColorBtType(String value) {
        this.uploadColorBtType = parseValue(value);
    }
    public int getUploadType() {
        return uploadType;
    }
    public void setUploadType(String value) {
        this.uploadType = parseValue(value);
    }
    public int getUploadShapeType() {
        return uploadShapeType;
    }
    public void setUploadShapeType(String value) {
        this.uploadShapeType = parseValue(value);
    }
    public int getUploadStyleType() {
        return uploadStyleType;
    }
    public void setUploadStyleType(String value) {
        this.uploadStyleType = parseValue(value);
    }
    /**
     * Tinted on each call; the stored key background colour is not changed.
     */
    public int getNightKeyBgColor() {
    	return NightModeFilter.tintColor(keyBgColor);
    }
    
    public void setKeyBgColor(String value) {
        this.keyBgColor = parseValue(value);
    }
    
	public void setFuncBgColor(String value) {
        this.funcBgColor = parseValue(value);
    }
    public int getNightCandFontColor() {
    	return NightModeFilter.tintColor(candFontColor);
    }
    public int getCandFontColor() {
        return candFontColor;
    }
    
    
    
    public void setCandFontColor(String value) {
        this.candFontColor = parseValue(value);
    }
    
    public int getNightKeyboardBgColor() {
    	return NightModeFilter.tintColor(keyboardBgColor);
    }
    public void setKeyboardBgColor(String value) {
        this.keyboardBgColor = parseValue(value);
    }
    
    public int getNightKeyNormalColor() {
    	return NightModeFilter.tintColor(keyNormalColor);
    }
    public void setKeyNormalColor(String value) {
        this.keyNormalColor = parseValue(value);
    }
    
    public int getKeyNormalColor() {
        return keyNormalColor;
    }
    public void setKeyPressColor(String value) {
        this.keyPressColor = parseValue(value);
    }
    
    public int getKeyPressColor() {
        return keyPressColor;
    }
    public void setFuncNormalColor(String value) {
        this.funcNormalColor = parseValue(value);
    }
    
    public int getFuncNormalColor() {
        return funcNormalColor;
    }
    public void setFuncPressColor(String value) {
        this.funcPressColor = parseValue(value);
    }
    
    public int getFuncPressColor() {
        return funcPressColor;
    }
    public void setSkinType(String value) {
        this.skinType = parseValue(value);
    }
    
    public int getSkinType() {
        return skinType;
    }
    
    public void setButtonAlpha(String value) {
        // Alpha uses -1 as its fallback, the same as parseValue's failure value, while version,
        // key adjustments and custom mode fall back to 0.
        this.buttonAlpha = UiUtils.parseIntOrDefault(value, -1);
    }
    
    public int getButtonAlpha() {
        return buttonAlpha;
    }
    
    public void setComposeBgColor(String value) {
        this.composeBgColor = parseValue(value);
    }
    
    public int getNightComposeBgColor() {
    	return NightModeFilter.tintColor(composeBgColor);
    }
    public void setBalloonBgColor(String value) {
        this.balloonBgColor = parseValue(value);
    }
    
    public int getComposeBgColor() {
        return composeBgColor;
    }
    public void setBalloonNormalColor(String value) {
        this.balloonNormalColor = parseValue(value);
    }
    
    public int getBalloonBgColor() {
        return balloonBgColor;
    }
    
    public void setBalloonFocusColor(String value) {
        this.balloonFocusColor = parseValue(value);
    }
    
    public int getBalloonNormalColor() {
        return balloonNormalColor;
    }
    
    /**
     * SkinConfigManager treats skinMode 1 as not custom. Any other value, including -1 from
     * unparsable text, counts as custom.
     */
    public void setSkinMode(String value) {
        this.skinMode = parseValue(value);
    }
    
    public int getBalloonFocusColor() {
        return balloonFocusColor;
    }
    
    public void setVersion(String value) {
        this.version = UiUtils.parseIntOrDefault(value, 0);
    }
    
    public int getSkinMode() {
        return skinMode;
    }
    
    public int getVersion() {
        return version;
    }

    /**
     * The one-touch adjustments of a custom skin (key width, margin, spacing, corner arc) and
     * its custom mode (1 wallpaper, 2 multicolour); a missing or unreadable value gives 0.
     */
    public void setKeyAdjustments(String keyWidth, String keyMargin, String keySpace, String keyArc) {
        this.keyWidth = UiUtils.parseIntOrDefault(keyWidth, 0);
        this.keyMargin = UiUtils.parseIntOrDefault(keyMargin, 0);
        this.keySpace = UiUtils.parseIntOrDefault(keySpace, 0);
        this.keyArc = UiUtils.parseIntOrDefault(keyArc, 0);
    }

    public void setCustomMode(String value) {
        this.customMode = UiUtils.parseIntOrDefault(value, 0);
    }

    public int getKeyWidth() {
        return keyWidth;
    }

    public int getKeyMargin() {
        return keyMargin;
    }

    public int getKeySpace() {
        return keySpace;
    }

    public int getKeyArc() {
        return keyArc;
    }

    public int getCustomMode() {
        return customMode;
    }
    
    
}
