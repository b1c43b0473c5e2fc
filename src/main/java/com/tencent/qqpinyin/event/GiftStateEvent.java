/*
 * Carries one int state code; GiftEventManager posts it with 1000 or 1001.
 */
package com.tencent.qqpinyin.event;

public class GiftStateEvent {

	private int state = 1001;

	public GiftStateEvent(int status) {
		state = status;
	}
}
