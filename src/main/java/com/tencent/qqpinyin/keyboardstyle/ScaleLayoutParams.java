/*
 * Holds one view's values from before scaling. The inherited width, height and margin fields store
 * the layout size and margins, and the class adds padding, GridView spacing, text size and minimum
 * size. It also records the ratios, floating flag and orientation last applied, which differsFrom
 * compares against to decide whether the view needs rescaling. Instances live in a view tag set by
 * DefaultScaleStrategy.
 */
package com.tencent.qqpinyin.keyboardstyle;

import android.view.ViewGroup;

/**
 * 保存某个View缩放前的Layout属性信息,重新利用这些数值将View 的大小进行伸缩
 */
public class ScaleLayoutParams extends ViewGroup.MarginLayoutParams{
	/**
	 * The ratios last applied; they are 0 until set, and DefaultScaleStrategy sets both to 1 at
	 * capture.
	 */
	private float scaleX;
	private float scaleY;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private int horizontalSpacing;
	private int verticalSpacing;
	private float textSize;
	private int minHeight;
	private int minWidth;
	/**
	 * The floating-keyboard flag and Configuration orientation in effect at the last application.
	 */
	private boolean pad;
	private int orientation;
	
	public boolean differsFrom(float scalcX, float scalcY, boolean pad, int orientation){
		// Exact comparison, so any change in either ratio, the flag or the orientation triggers a
		// rescale; stored 1/1 against new 1/1 with the same flag and orientation returns false.
		return this.scaleX!=scalcX||this.scaleY!=scalcY||this.pad!=pad||this.orientation!=orientation;
	}
	
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	
	public ScaleLayoutParams(int width, int height) {
		// DefaultScaleStrategy passes the view's current size here and then overwrites it with the
		// declared layout size when the view has layout params.
		super(width, height);
	}
	public int getPaddingLeft() {
		return paddingLeft;
	}
	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}
	public int getPaddingTop() {
		return paddingTop;
	}
	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}
	public int getPaddingRight() {
		return paddingRight;
	}
	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}
	public int getPaddingBottom() {
		return paddingBottom;
	}
	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}
	public void setScaleX(float scaleX){
		this.scaleX = scaleX;
	}
	public void setScaleY(float scaleY){
		this.scaleY = scaleY;
	}
	public int getMinWidth() {
		return minWidth;
	}
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	public int getMinHeight() {
		return minHeight;
	}
	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}
	public int getHorizontalSpacing() {
		return horizontalSpacing;
	}
	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}
	public int getVerticalSpacing() {
		return verticalSpacing;
	}
	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}
	public void setPad(boolean pad) {
		this.pad = pad;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
