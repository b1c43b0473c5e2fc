/*
 * Wraps one Android Message, fixed at construction, in a final field.
 */
package com.tencent.qqpinyin.event;

import android.os.Message;

public class MessageEvent {
	public final Message message;

	public MessageEvent(Message message) {
		this.message = message;
	}
}
