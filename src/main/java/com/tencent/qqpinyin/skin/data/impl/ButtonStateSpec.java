package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.data.api.Layout2;
import com.tencent.qqpinyin.skin.data.api.LayoutSet;

/**
 * Holds up to three normal and three alternate states. A slot stays null until a state with a
 * matching name is put.
 */
public class ButtonStateSpec implements LayoutSet {
	private String name;
	private Layout2 upState;
	private Layout2 downState;
	private Layout2 disabledState;
	private Layout2 altUpState;
	private Layout2 altDownState;
	private Layout2 altDisabledState;

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append(name + "=========" + upState);
		sb.append("\n");
		return sb.toString();

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	@Override
	public Layout2 getUpState() {
		return upState;
	}
	
	@Override
	public Layout2 getDownState() {
		return this.downState;
	}

	@Override
	public Layout2 getDisabledState() {
		return this.disabledState;
	}

	@Override
	public Layout2 getAltUpState() {
		return this.altUpState;
	}
	
	@Override
	public Layout2 getAltDownState() {
		return this.altDownState;
	}

	@Override
	public Layout2 getAltDisabledState() {
		return this.altDisabledState;
	}

	public void putState(Layout2 data) {
		// Null is ignored. So is any name other than "up", "down" or "disable". A later state with
		// the same name replaces the earlier one.
		if (data == null) {
			return;
		}

		if ("up".equals(data.getName())) {
			upState = data;
		} else if ("down".equals(data.getName())) {
			downState = data;
		} else if ("disable".equals(data.getName())) {
			disabledState = data;
		}
	}

	/**
	 * Follows the same name rules as putState, but fills the alternate slots.
	 */
	public void putAltState(Layout2 data) {
		if (data == null) {
			return;
		}
		if ("up".equals(data.getName())) {
			altUpState = data;
		} else if ("down".equals(data.getName())) {
			altDownState = data;
		} else if ("disable".equals(data.getName())) {
			altDisabledState = data;
		}
	}

}
