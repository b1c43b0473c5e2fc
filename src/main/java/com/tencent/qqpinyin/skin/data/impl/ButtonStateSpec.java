/*
 * Holds the six state layouts of one named button: a normal set and an alternate set, each with
 * up, down and disabled. Loaders route each StateLayout by its own name through putState or
 * putAltState, and renderers read the layouts back through the LayoutSet getters. A state that is
 * never supplied stays null.
 */
package com.tencent.qqpinyin.skin.data.impl;

import com.tencent.qqpinyin.skin.data.api.StateLayout;
import com.tencent.qqpinyin.skin.data.api.LayoutSet;

public class ButtonStateSpec implements LayoutSet {
	private String name;
	private StateLayout upState;
	private StateLayout downState;
	private StateLayout disabledState;
	private StateLayout altUpState;
	private StateLayout altDownState;
	private StateLayout altDisabledState;

	/**
	 * Prints only the name and the up state; the other five layouts are left out.
	 */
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
	public StateLayout getUpState() {
		return upState;
	}
	
	@Override
	public StateLayout getDownState() {
		return this.downState;
	}

	@Override
	public StateLayout getDisabledState() {
		return this.disabledState;
	}

	@Override
	public StateLayout getAltUpState() {
		return this.altUpState;
	}
	
	@Override
	public StateLayout getAltDownState() {
		return this.altDownState;
	}

	@Override
	public StateLayout getAltDisabledState() {
		return this.altDisabledState;
	}

	/**
	 * Compares the layout's own name case-sensitively with "up", "down" and "disable". A null
	 * layout, or any other name, is ignored. A later layout with the same name replaces the
	 * earlier one.
	 */
	public void putState(StateLayout data) {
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
	 * Routes the same way as putState but fills the alternate set, so the two sets never overwrite
	 * each other.
	 */
	public void putAltState(StateLayout data) {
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
