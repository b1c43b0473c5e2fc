/*
 * Holds a single enabled flag, true by default, with no accessors.
 */
package com.tencent.qqpinyin.event;

public final class FlagHolder {
	
	private boolean enabled = true; // 默认为true
	
	public FlagHolder() {
		
	}
}
