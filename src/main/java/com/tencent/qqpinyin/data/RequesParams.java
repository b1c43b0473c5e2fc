/*
 * Pairs a string key with an untyped detail object; it only stores and returns them.
 */
package com.tencent.qqpinyin.data;

public class RequesParams {
	
	String key;
	
	Object detail;

	public Object getDetail() {
		return detail;
	}

	public String getKey() {
		return key;
	}

	public void setDetail(Object detail) {
		this.detail = detail;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
