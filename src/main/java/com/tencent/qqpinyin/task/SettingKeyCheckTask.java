package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.settings.LexiconManager;

public class SettingKeyCheckTask extends BaseTask {

	private String key;

	public SettingKeyCheckTask(Context context, Handler handler, String key) {
		super(context, handler);

		this.key = key;
	}

	@Override
	public void run() {
		finished = false;

		// what is 1 when LexiconManager.load returns a result for the key and 2 when it returns
		// null.
		message.what = LexiconManager.open(context, key) != null ? 1 : 2;
		if (handler != null) {
			handler.sendMessage(message);
		}

		finished = true;
	}

}
