/*
 * Runs the given EggConfigParser's loadConfig on the text and posts what 0 when it returns true
 * and 1 when it returns false, if a handler is set.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.easter2.EggConfigParser;

public class ValueCheckTask extends BaseTask {

	private EggConfigParser checker;

	private String text;

	public ValueCheckTask(Context context, Handler handler,
			EggConfigParser checker, String text) {
		super(context, handler);

		this.checker = checker;
		this.text = text;
	}

	@Override
	public void run() {
		message.what = checker.loadConfig(text) ? 0 : 1;

		if (handler != null) {
			handler.sendMessage(message);
		}
	}

}
