/*
 * Carries two public ints and an arbitrary object, all set by the constructor and writable
 * afterwards.
 */
package com.tencent.qqpinyin.event;

public class PayloadEvent {

	public int what;
	public int arg1;
	public Object payload;

	public PayloadEvent(int what, int arg1, Object payload) {
		this.what = what;
		this.arg1 = arg1;
		this.payload = payload;
	}
}
