/*
 * Plain holder for one emoji entry, pairing a picture name with the softBankCode and unicode
 * strings; it only stores and returns what the setters are given.
 */
package com.tencent.qqpinyin.data;

public class EmojiItem {

	String picName;
	String softBankCode;
	String unicode;

	public String getPicName() {
		return picName;
	}

	public String getSoftBankCode() {
		return softBankCode;
	}

	public String getUnicode() {
		return unicode;
	}


	public void setPicName(String picName) {
		this.picName = picName;
	}

	public void setSoftBankCode(String softBankCode) {
		this.softBankCode = softBankCode;
	}

	public void setUnicode(String unicode) {
		this.unicode = unicode;
	}
	
	
}
