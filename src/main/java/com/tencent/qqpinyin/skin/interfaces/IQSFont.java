/*
 * Declares a serializable font description with weight, height, typeface name, underline,
 * strikeout, italic and shadow id, each with a getter and a setter.
 */
package com.tencent.qqpinyin.skin.interfaces;

/**
 * 
 * 字体抽象类
 */
public interface IQSFont extends IQSSerialize {

	public abstract float getWeight();

	public abstract float getHeight();

	public abstract String getTypefaceName();

	public abstract boolean isUnderLine();

	public abstract boolean isStrikeout();

	public abstract boolean isItalic();

	public abstract int getShadowId();

	public abstract void setWeight(float val);

	public abstract void setHeight(float val);

	/**
	 * Spelled setTypeFaceName, while the getter is getTypefaceName.
	 */
	public abstract void setTypeFaceName(String data);

	public abstract void setUnderline(boolean val);

	public abstract void setStrikeout(boolean val);

	public abstract void setItalic(boolean val);

	public abstract void setShadowId(int val);

	/**
	 * Object.clone is protected, so implementers must declare a public clone that returns IQSFont.
	 */
	public abstract IQSFont clone();

	public abstract float getOrigialHeight();

}
