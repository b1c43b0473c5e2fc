/*
 * Carries one mutable boolean flag, false until setFlag changes it.
 */
package com.tencent.qqpinyin.event;

public class FlagEvent {

	private boolean flag = false;

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public boolean isFlag() {
		return flag;
	}

}
