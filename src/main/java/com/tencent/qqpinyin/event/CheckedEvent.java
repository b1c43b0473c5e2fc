/*
 * Carries one mutable checked flag, false until setChecked changes it.
 */
package com.tencent.qqpinyin.event;

public class CheckedEvent {

	private boolean checked = false;

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChecked() {
		return checked;
	}
}
