/*
 * Carries an object value and a boolean flag, both fixed by the constructor and read through
 * getters.
 */
package com.tencent.qqpinyin.event;

public class ResultEvent {

	private Object value;
	private boolean flag = true;

	public ResultEvent(Object value, boolean flag) {
		this.value = value;
		this.flag = flag;
	}

	public Object getValue() {
		return value;
	}
	
	public boolean isFlag() {
		return flag;
	}
}
