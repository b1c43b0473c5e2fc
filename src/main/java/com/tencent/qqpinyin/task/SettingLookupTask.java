/*
 * Opens the lexicon entry for settingKey through LexiconManager and reports what 2 when open
 * returns null and 1 otherwise. It sets finished false before the lookup and true after the
 * message is handed to the handler.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.settings.LexiconManager;

public final class SettingLookupTask extends MessageTask {
	private String settingKey;

	public SettingLookupTask(Context context, Handler handler, String key) {
		super(context, handler);
		settingKey = key;
	}

	public final void run() {
		this.finished = false;
		this.message.what = LexiconManager.open(this.context, settingKey) == null ? 2 : 1;
		if ( this.handler != null) {
			this.handler.sendMessage(this.message);
		}
		this.finished = true;
	}
}
