/*
 * Runs parseFile on the supplied EggListParser with the stored word. It then sends what 0 when
 * parseFile returns true and 1 when it returns false, provided a handler is still attached.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.eggs.EggListParser;

public final class ValidateTask extends MessageTask {

	private EggListParser dictionary;
	private String word;

	public ValidateTask(Context context, Handler handler,
			EggListParser d, String word) {
		super(context, handler);
		dictionary = d;
		this.word = word;
	}

	public final void run() {
		boolean parsed = dictionary.parseFile(word);
		message.what = parsed ? 0 : 1;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
}
