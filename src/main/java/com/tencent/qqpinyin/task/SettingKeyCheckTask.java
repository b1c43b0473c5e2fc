package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.settings.LexiconParser;

public class SettingKeyCheckTask extends BaseTask {

	private String key;

	public SettingKeyCheckTask(Context context, Handler handler, String key) {
		super(context, handler);

		this.key = key;
	}

	@Override
	public void run() {
		finished = false;

		// what is 1 when LexiconParser.load returns a result for the key and 2 when it returns
		// null.
		message.what = LexiconParser.load(context, key) != null ? 1 : 2;
		if (handler != null) {
			handler.sendMessage(message);
		}

		finished = true;
	}

}
