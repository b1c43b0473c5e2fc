/*
 * Mutable holder for a button's normal text, pressed text and description. The constructor sets
 * them and getters and setters expose them with no checks or conversion.
 */
package com.tencent.qqpinyin.expression;

public class FontButtonData {
	
	String normalTxt;
	String pressedTxt;
	String description;
	
	public FontButtonData(String normalTxt,String pressedTxt,String description){
		
		this.normalTxt = normalTxt;
		this.pressedTxt = pressedTxt;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public String getNormalTxt() {
		return normalTxt;
	}

	public String getPressedTxt() {
		return pressedTxt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNormalTxt(String normalTxt) {
		this.normalTxt = normalTxt;
	}

	public void setPressedTxt(String pressedTxt) {
		this.pressedTxt = pressedTxt;
	}
	
	

}
