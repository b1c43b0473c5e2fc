/*
 * Holds one custom skin's settings as plain mutable fields behind getters and setters, with no
 * validation and no link between fields. Most colour and type fields have two setters: an int one
 * that stores the value as given, and a String one that parses text with Integer.decode, so
 * numbers and text end up in the same field. No constructor sets anything, so int fields read 0
 * and String fields read null until a setter runs.
 */
package com.tencent.qqpinyin.custom_skin;

// 自定义皮肤的参数
public class CustomSkinIniParams {

	// 模式
	private int mMode;

	// 皮肤透明度
	private int mSkinAlpha;

	// 背景色
	private int mBackgroundColor;

	// 功能按钮背景色
	private int mFuncBackgroundColor;

	// 按键背景色
	private int mKeyBackgroundColor;

	// 组字区背景色
	private int mComposeBackgroundColor;

	// 气球背景色
	public int mBalloonBackgroundColor;

	// 功能更多按钮平时背景色
	private int mFuncNormalColor;

	// 功能更多按钮按下时颜色
	private int mFuncPressColor;

	// 按键平时背景色
	private int mKeyNormalColor;

	// 按键按下时背景色
	private int mKeyPressColor;

	// 候选字颜色
	private int mCandFontColor;

	// 木有背景竖屏，说明没有传竖背景
	private String mPortNeedBg;

	// 木有背景横屏，说明没有传横背景
	private String mLandNeedBg;

	// 有自定义背景的竖屏
	private String mPortHaveCusBg;

	// 有自定义背景的横屏
	private String mLandHaveCusBg;

	// 默认竖屏背景
	private String mDefPortBg;

	// 默认横屏背景
	private String mDefLandBg;

	// 预览图名字
    private String mPreviewName;

	// 皮肤类型
	private int mSkinType;

    //渐显透明度渐变
	private int mLightEnhance;

	// 竖屏背景
	private String mPortBg;
	// 横屏背景
	private String mLandBg;

	// 上传的状态栏颜色
	private int mUploadStyleType;

	// 上传的皮肤类型
	private int mUploadSkinType;

	// 上传的皮肤按钮形状
	private int mUploadShapeType;

	// 上传的皮肤按钮颜色
	private int mUploadColorbgType;

	// 上传的皮肤按钮颜色透明度
	private int mUploadColorbtType;

	// 键盘按钮透明度
	private int mSkinButtonAlpha;

    // 气球背景焦点色
    private int mBalloonFontFocusColor;

    // 气球背景正常色
    private int mBalloonFontNormalColor;

	public int getFuncBackgroundColor() {
		return mFuncBackgroundColor;
	}

	public int getmBackgroundColor() {
		return mBackgroundColor;
	}

	/**
	 * mBalloonBackgroundColor is public, so this can return a value written straight to the field
	 * without using either setter.
	 */
	public int getmBalloonBackgroundColor() {
		return mBalloonBackgroundColor;
	}

	public int getmBalloonFontFocusColor() {
		return mBalloonFontFocusColor;
	}

	public int getmBalloonFontNormalColor() {
		return mBalloonFontNormalColor;
	}

	public int getmCandFontColor() {
		return mCandFontColor;
	}

	public int getmComposeBackgroundColor() {
		return mComposeBackgroundColor;
	}

	/**
	 * Returns null until setmDefLandBg runs, because nothing fills in a default string. The same
	 * holds for every String getter here.
	 */
	public String getmDefLandBg() {
		return mDefLandBg;
	}

	public String getmDefPortBg() {
		return mDefPortBg;
	}

	public int getmFuncNormalColor() {
		return mFuncNormalColor;
	}

	public int getmFuncPressColor() {
		return mFuncPressColor;
	}

	public int getmKeyBackgroundColor() {
		return mKeyBackgroundColor;
	}

	public int getmKeyNormalColor() {
		return mKeyNormalColor;
	}

	public int getmKeyPressColor() {
		return mKeyPressColor;
	}

	/**
	 * Reads only mLandBg. It does not fall back to mDefLandBg or mLandHaveCusBg when mLandBg is
	 * null.
	 */
	public String getmLandBg() {
		return mLandBg;
	}

	public String getmLandHaveCusBg() {
		return mLandHaveCusBg;
	}

	public String getmLandNeedBg() {
		return mLandNeedBg;
	}

	public int getmMode() {
		return mMode;
	}

	public String getmPortBg() {
		return mPortBg;
	}

	public String getmPortHaveCusBg() {
		return mPortHaveCusBg;
	}

	public String getmPortNeedBg() {
		return mPortNeedBg;
	}

	public String getmPreviewName() {
		return mPreviewName;
	}

	/**
	 * Returns whatever int the caller stored; no range such as 0 to 255 is enforced anywhere in
	 * this class.
	 */
	public int getmSkinAlpha() {
		return mSkinAlpha;
	}

	public int getmSkinButtonAlpha() {
		return mSkinButtonAlpha;
	}

	public int getmSkinType() {
		return mSkinType;
	}

	public int getmUploadColorbgType() {
		return mUploadColorbgType;
	}

	public int getmUploadColorbtType() {
		return mUploadColorbtType;
	}

	public int getmUploadShapeType() {
		return mUploadShapeType;
	}

	public int getmUploadSkinType() {
		return mUploadSkinType;
	}

	public int getmUploadStyleType() {
		return mUploadStyleType;
	}

	public void setFuncBackgroundColor(int mFuncBackgroundColor) {
		this.mFuncBackgroundColor = mFuncBackgroundColor;
	}

	/**
	 * Integer.decode accepts decimal, hex with 0x, 0X or # prefix, and octal with a leading 0,
	 * plus an optional sign. For example "0xFF3366" and "#FF3366" both give 16724838. Null throws
	 * NullPointerException and unparsable text throws NumberFormatException; in both cases the
	 * field keeps its old value, because the assignment runs only after decode returns.
	 */
	public void setFuncBackgroundColor(String color) {
		this.mFuncBackgroundColor = Integer.decode(color);
	}

	public void setmBackgroundColor(int mBackgroundColor) {
		this.mBackgroundColor = mBackgroundColor;
	}

	/**
	 * The text is read as a signed 32-bit number. An ARGB string whose alpha byte is 0x80 or
	 * higher, such as "0x80FFFFFF" (2164260863), is above Integer.MAX_VALUE and throws
	 * NumberFormatException. Such colours need the int overload or the signed form "-0x7F000001",
	 * which gives the same 32 bits.
	 */
	public void setmBackgroundColor(String color) {
		this.mBackgroundColor = Integer.decode(color);
	}

	public void setmBalloonBackgroundColor(int mBalloonBackgroundColor) {
		this.mBalloonBackgroundColor = mBalloonBackgroundColor;
	}

	public void setmBalloonBackgroundColor(String color) {
		this.mBalloonBackgroundColor = Integer.decode(color);
	}

	public void setmBalloonFontFocusColor(int mBalloonFontFocusColor) {
		this.mBalloonFontFocusColor = mBalloonFontFocusColor;
	}

	public void setmBalloonFontFocusColor(String color) {
		this.mBalloonFontFocusColor = Integer.decode(color);
	}

	public void setmBalloonFontNormalColor(int mBalloonFontNormalColor) {
		this.mBalloonFontNormalColor = mBalloonFontNormalColor;
	}

	public void setmBalloonFontNormalColor(String color) {
		this.mBalloonFontNormalColor = Integer.decode(color);
	}

	public void setmCandFontColor(int mCandFontColor) {
		this.mCandFontColor = mCandFontColor;
	}

	/**
	 * A leading zero switches decode to octal, so "0123456" stores 42798, not 123456.
	 */
	public void setmCandFontColor(String color) {
		this.mCandFontColor = Integer.decode(color);
	}

	public void setmComposeBackgroundColor(int mComposeBackgroundColor) {
		this.mComposeBackgroundColor = mComposeBackgroundColor;
	}

	public void setmComposeBackgroundColor(String color) {
		this.mComposeBackgroundColor = Integer.decode(color);
	}

	/**
	 * Stored exactly as given, including null or an empty string; nothing checks it against the
	 * other background fields.
	 */
	public void setmDefLandBg(String mDefLandBg) {
		this.mDefLandBg = mDefLandBg;
	}

	public void setmDefPortBg(String mDefPortBg) {
		this.mDefPortBg = mDefPortBg;
	}

	public void setmFuncNormalColor(int mFuncNormalColor) {
		this.mFuncNormalColor = mFuncNormalColor;
	}

	public void setmFuncNormalColor(String color) {
		this.mFuncNormalColor = Integer.decode(color);
	}

	public void setmFuncPressColor(int mFuncPressColor) {
		this.mFuncPressColor = mFuncPressColor;
	}

	public void setmFuncPressColor(String color) {
		this.mFuncPressColor = Integer.decode(color);
	}

	public void setmKeyBackgroundColor(int mKeyBackgroundColor) {
		this.mKeyBackgroundColor = mKeyBackgroundColor;
	}

	public void setmKeyBackgroundColor(String color) {
		this.mKeyBackgroundColor = Integer.decode(color);
	}

	public void setmKeyNormalColor(int mKeyNormalColor) {
		this.mKeyNormalColor = mKeyNormalColor;
	}

	public void setmKeyNormalColor(String color) {
		this.mKeyNormalColor = Integer.decode(color);
	}

	public void setmKeyPressColor(int mKeyPressColor) {
		this.mKeyPressColor = mKeyPressColor;
	}

	public void setmKeyPressColor(String color) {
		this.mKeyPressColor = Integer.decode(color);
	}

	public void setmLandBg(String mLandBg) {
		this.mLandBg = mLandBg;
	}

	public void setmLandHaveCusBg(String mLandHaveCusBg) {
		this.mLandHaveCusBg = mLandHaveCusBg;
	}

	public void setmLandNeedBg(String mLandNeedBg) {
		this.mLandNeedBg = mLandNeedBg;
	}

	public void setmLightEnhance(float alpha) {
		this.mLightEnhance = mSkinAlpha;
	}

	public void setmMode(int mMode) {
		this.mMode = mMode;
	}

	/**
	 * Follows the same parsing rules as the colour setters, and decode does not trim, so " 1" with
	 * a leading space throws NumberFormatException.
	 */
	public void setmMode(String mode) {
		this.mMode = Integer.decode(mode);
	}

	public void setmPortBg(String mPortBg) {
		this.mPortBg = mPortBg;
	}

	public void setmPortHaveCusBg(String mPortHaveCusBg) {
		this.mPortHaveCusBg = mPortHaveCusBg;
	}

	public void setmPortNeedBg(String mPortNeedBg) {
		this.mPortNeedBg = mPortNeedBg;
	}

	public void setmPreviewName(String mPreviewName) {
		this.mPreviewName = mPreviewName;
	}

	/**
	 * Has only an int overload, so a value read as text must be parsed by the caller first.
	 */
	public void setmSkinAlpha(int mSkinAlpha) {
		this.mSkinAlpha = mSkinAlpha;
	}

	public void setmSkinButtonAlpha(int mSkinButtonAlpha) {
		this.mSkinButtonAlpha = mSkinButtonAlpha;
	}

	public void setmSkinType(int mSkinType) {
		this.mSkinType = mSkinType;
	}

	public void setmUploadColorbgType(int mUploadColorbgType) {
		this.mUploadColorbgType = mUploadColorbgType;
	}

	/**
	 * A sign is accepted, so "-1" stores -1; no range check limits which type values can be
	 * stored.
	 */
	public void setmUploadColorbgType(String mUploadColorbgType) {
		this.mUploadColorbgType = Integer.decode(mUploadColorbgType);
	}

	public void setmUploadColorbtType(int mUploadColorbtType) {
		this.mUploadColorbtType = mUploadColorbtType;
	}

	/**
	 * Writes mUploadColorbtType, the button colour transparency field, even though the parameter
	 * is named for a colour; the decode rules are the same as the other String setters.
	 */
	public void setmUploadColorbtType(String upDateBtColor) {
		this.mUploadColorbtType = Integer.decode(upDateBtColor);
	}

	public void setmUploadShapeType(int mUploadShapeType) {
		this.mUploadShapeType = mUploadShapeType;
	}

	public void setmUploadShapeType(String mUploadShapeType) {
		this.mUploadShapeType = Integer.decode(mUploadShapeType);
	}

	public void setmUploadSkinType(int mUploadSkinType) {
		this.mUploadSkinType = mUploadSkinType;
	}

	public void setmUploadSkinType(String mUploadSkinType) {
		this.mUploadSkinType = Integer.decode(mUploadSkinType);
	}

	public void setmUploadStyleType(int mUploadStyleType) {
		this.mUploadStyleType = mUploadStyleType;
	}

	/**
	 * As with every String overload, the field changes only after decode succeeds, so a failed
	 * parse leaves the previous style type in place.
	 */
	public void setmUploadStyleType(String mUploadStyleType) {
		this.mUploadStyleType = Integer.decode(mUploadStyleType);
	}

}
