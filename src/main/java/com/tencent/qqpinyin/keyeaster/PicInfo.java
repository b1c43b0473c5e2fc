/*
 * Holds one picture URL, its key tone URL and a type string as a plain bean with getters and
 * setters and no other behavior.
 */
package com.tencent.qqpinyin.keyeaster;

/**
 * 一张图片、一段声音，组成一个元元素
 */
public class PicInfo {
	private String picUrl = null;
	private String kyeToneUrl = null;
	private String type = null;
	
	public String getKyeToneUrl() {
		return kyeToneUrl;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public String getType() {
		return type;
	}
	public void setKyeToneUrl(String kyeToneUrl) {
		this.kyeToneUrl = kyeToneUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}	
	public void setType(String type) {
		this.type = type;
	}
}
