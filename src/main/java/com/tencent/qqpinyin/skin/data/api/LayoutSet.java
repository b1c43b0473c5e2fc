package com.tencent.qqpinyin.skin.data.api;

public interface LayoutSet {

	/**
	 * Six state slots: up, down and disabled, then the alternate up, down and disabled.
	 */
	public Layout2 getUpState();

	public Layout2 getDownState();

	public Layout2 getDisabledState();

	public Layout2 getAltUpState();

	public Layout2 getAltDownState();

	public Layout2 getAltDisabledState();

}
