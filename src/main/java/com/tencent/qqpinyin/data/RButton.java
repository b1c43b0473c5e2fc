/*
 * A plain data holder for one button, with no methods: callers fill its public fields directly,
 * pairing up and down states for images, brush colors and text colors.
 */
package com.tencent.qqpinyin.data;

import android.graphics.Rect;

public class RButton {
	public short mKeyCode;
	public int mMode;
	public Rect mRect;
	public RImageInfo mUpImageInfo;
	public RImageInfo mDownImageInfo;
	public RImageInfo mUpTextImageInfo;
	public RImageInfo mDownTextImageInfo;
	public String mDisplayStr;
	public int mUpBrushColor;
	public int mDownBrushColor;
	public short mFunctionUp;
	public short mFunctionDown;
	public short mFunctionHold;
	public short mFontIndex;
	public int mUpTextColor;
	public int mDownTextColor;
	public int mDisableTextColor;
	public short mOwnerDrawStrIndex;
}
