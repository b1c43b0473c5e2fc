/*
 * Holds the drawing settings for a balloon hint as a plain mutable bean. Each of the thirty
 * private fields has exactly one getter and one setter, and no method reads another field or
 * computes anything. Colors and widths are ints, gradient-like settings are int and float arrays,
 * and shape and shadow settings are QSPoint and QSShadow references. Arrays and objects are stored
 * and returned by reference, so a caller that changes one after a get or set also changes what
 * every other holder of this style sees.
 */
package com.tencent.qqpinyin.client.balloon;

import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.render.QSShadow;

public class BalloonHintStyle {

	/**
	 * ellipse starts null, as do shortPressEllipse and all three shadow fields, until their
	 * setters are called.
	 */
	private QSPoint ellipse;
	private QSShadow bgShadow = null;
	private QSShadow dataFocusShadow = null;
	private QSShadow shortPressFGShadow = null;
	private QSPoint shortPressEllipse;
	/**
	 * Arrays given an initializer, like this one and bgColorRatio, start as one-element arrays
	 * holding zero. Their getters therefore return a non-null array before any setter runs, but a
	 * setter given null replaces them with null.
	 */
	private int[] bgColor = {0};
	private float[] bgColorRatio = {0.0f};
	private int[] fgColor = {0};
	private float[] fgColorRatio = {0.0f};
	/**
	 * fontColor, fontFocusColor and the other int fields without initializers start at 0 until
	 * set.
	 */
	private int fontColor;
	private int fontFocusColor;
	private int[] databgColor = {0};
	private int[] dataFocusbgColor = {0};
	private float[] dataFocusbgColorRatio = {0.0f};
	private int penColor;
	/**
	 * The four pen and inner-shadow arrays have no initializer, unlike the zero-filled arrays
	 * above. They stay null until their setters run, so readers must handle null.
	 */
	private int[] penColorInfor;
	private float[] penRatioInfor;
	private int[] innerShadowColorInfor;
	private float[] innerShadowRatioInfor;
	private int penWidth;
	private int[] shortPressBGColor = {0};
	private float[] shortPressBGColorRatio = {0.0f};
	private int[] shortPressFGColor = {0};
	/**
	 * shortPressFGColorRatio also has no initializer and starts null, while shortPressFGColor
	 * beside it starts as a one-element array, so the two can differ until both are set.
	 */
	private float[] shortPressFGColorRatio;
	private int shortPressFontColor;
	/**
	 * The stork widths and the short pen color and width start at 0.
	 */
	private int shortBalloonStorkWidth;
	private int longBalloonStorkWidth;
	/**
	 * The background string starts null, and nothing in this class parses or checks it.
	 */
	private String sogouBG;
	private int shortPenColor;
	private int shortPenWidth;
	
	
	/**
	 * Array getters hand out the stored array itself, not a copy, so writing into the returned
	 * array changes this style in place.
	 */
	public int[] getBgColor() {
		return bgColor;
	}
	public float[] getBgColorRatio() {
		return bgColorRatio;
	}
	public QSShadow getBgShadow() {
		return bgShadow;
	}
	public QSShadow getDataFocusShadow() {
		return dataFocusShadow;
	}
	public int[] getDataFocusbgColor() {
		return dataFocusbgColor;
	}
	public float[] getDataFocusbgColorRatio() {
		return dataFocusbgColorRatio;
	}
	public int[] getDatabgColor() {
		return databgColor;
	}
	public QSPoint getEllipse() {
		return ellipse;
	}
	public int[] getFgColor() {
		return fgColor;
	}
	public float[] getFgColorRatio() {
		return fgColorRatio;
	}
	public int getFontColor() {
		return fontColor;
	}
	public int getFontFocusColor() {
		return fontFocusColor;
	}
	public int[] getInnerShadowColorInfor() {
		return innerShadowColorInfor;
	}
	public float[] getInnerShadowRatioInfor() {
		return innerShadowRatioInfor;
	}
	public int getLongBalloonStorkWidth() {
		return longBalloonStorkWidth;
	}
	public int getPenColor() {
		return penColor;
	}
	public int[] getPenColorInfor() {
		return penColorInfor;
	}
	public float[] getPenRatioInfor() {
		return penRatioInfor;
	}
	public int getPenWidth() {
		return penWidth;
	}
	public int getShortBalloonStorkWidth() {
		return shortBalloonStorkWidth;
	}
	public int getShortPenColor() {
		return shortPenColor;
	}
	public int getShortPenWidth() {
		return shortPenWidth;
	}
	
	public int[] getShortPressBGColor() {
		return shortPressBGColor;
	}
	public float[] getShortPressBGColorRatio() {
		return shortPressBGColorRatio;
	}
	public QSPoint getShortPressEllipse() {
		return shortPressEllipse;
	}
	public int[] getShortPressFGColor() {
		return shortPressFGColor;
	}
	public float[] getShortPressFGColorRatio() {
		return shortPressFGColorRatio;
	}
	public QSShadow getShortPressFGShadow() {
		return shortPressFGShadow;
	}
	public int getShortPressFontColor() {
		return shortPressFontColor;
	}
	public String getSogouBG() {
		return sogouBG;
	}
	/**
	 * Array setters keep the caller's reference without copying or checking length. A color array
	 * and the ratio array set beside it are never compared, so matching lengths are up to the
	 * caller.
	 */
	public void setBgColor(int[] bgColor) {
		this.bgColor = bgColor;
	}
	public void setBgColorRatio(float[] bgColorRatio) {
		this.bgColorRatio = bgColorRatio;
	}
	public void setBgShadow(QSShadow bgShadow) {
		this.bgShadow = bgShadow;
	}
	public void setDataFocusShadow(QSShadow dataFocusShadow) {
		this.dataFocusShadow = dataFocusShadow;
	}
	public void setDataFocusbgColor(int[] dataFocusbgColor) {
		this.dataFocusbgColor = dataFocusbgColor;
	}
	public void setDataFocusbgColorRatio(float[] dataFocusbgColorRatio) {
		this.dataFocusbgColorRatio = dataFocusbgColorRatio;
	}
	public void setDatabgColor(int[] databgColor) {
		this.databgColor = databgColor;
	}
	/**
	 * QSPoint and QSShadow values are kept by reference as well, and later changes to the passed
	 * object show through the getter.
	 */
	public void setEllipse(QSPoint ellipse) {
		this.ellipse = ellipse;
	}
	public void setFgColor(int[] fgColor) {
		this.fgColor = fgColor;
	}
	public void setFgColorRatio(float[] fgColorRatio) {
		this.fgColorRatio = fgColorRatio;
	}
	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}
	public void setFontFocusColor(int fontFocusColor) {
		this.fontFocusColor = fontFocusColor;
	}
	public void setInnerShadowColorInfor(int[] innerShadowColorInfor) {
		this.innerShadowColorInfor = innerShadowColorInfor;
	}
	public void setInnerShadowRatioInfor(float[] innerShadowRatioInfor) {
		this.innerShadowRatioInfor = innerShadowRatioInfor;
	}
	public void setLongBalloonStorkWidth(int longBalloonStorkWidth) {
		this.longBalloonStorkWidth = longBalloonStorkWidth;
	}
	public void setPenColor(int penColor) {
		this.penColor = penColor;
	}
	public void setPenColorInfor(int[] penColorInfor) {
		this.penColorInfor = penColorInfor;
	}
	public void setPenRatioInfor(float[] penRatioInfor) {
		this.penRatioInfor = penRatioInfor;
	}
	public void setPenWidth(int penWidth) {
		this.penWidth = penWidth;
	}
	public void setShortBalloonStorkWidth(int shortBalloonStorkWidth) {
		this.shortBalloonStorkWidth = shortBalloonStorkWidth;
	}
	public void setShortPenColor(int shortPenColor) {
		this.shortPenColor = shortPenColor;
	}
	public void setShortPenWidth(int shortPenWidth) {
		this.shortPenWidth = shortPenWidth;
	}
	public void setShortPressBGColor(int[] shortPressBGColor) {
		this.shortPressBGColor = shortPressBGColor;
	}
	public void setShortPressBGColorRatio(float[] shortPressBGColorRatio) {
		this.shortPressBGColorRatio = shortPressBGColorRatio;
	}
	public void setShortPressEllipse(QSPoint shortPressEllipse) {
		this.shortPressEllipse = shortPressEllipse;
	}
	public void setShortPressFGColor(int[] shortPressFGColor) {
		this.shortPressFGColor = shortPressFGColor;
	}
	public void setShortPressFGColorRatio(float[] shortPressFGColorRatio) {
		this.shortPressFGColorRatio = shortPressFGColorRatio;
	}
	public void setShortPressFGShadow(QSShadow shortPressFGShadow) {
		this.shortPressFGShadow = shortPressFGShadow;
	}
	public void setShortPressFontColor(int shortPressFontColor) {
		this.shortPressFontColor = shortPressFontColor;
	}
	public void setSogouBG(String sogouBG) {
		this.sogouBG = sogouBG;
	}
}
