/*
 * Holds a visible boolean, false until setVisible assigns it.
 */
package com.tencent.qqpinyin.event;

public class VisibilityEvent {

	private boolean visible;
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	
}
