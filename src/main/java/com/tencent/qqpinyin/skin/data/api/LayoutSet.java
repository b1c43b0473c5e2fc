package com.tencent.qqpinyin.skin.data.api;

public interface LayoutSet {

	/**
	 * Six state slots: up, down and disabled, then the alternate up, down and disabled.
	 */
	public StateLayout getUpState();

	public StateLayout getDownState();

	public StateLayout getDisabledState();

	public StateLayout getAltUpState();

	public StateLayout getAltDownState();

	public StateLayout getAltDisabledState();

}
