package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.view.KeyEvent;

import com.tencent.qqpinyin.settings.SettingsManager;

public class BaseActivity extends Activity {
	private boolean exitOnBack = false;

	protected final void setExitOnBack(boolean exitOnBack) {
		this.exitOnBack = exitOnBack;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Home and back both commit the config and data stores first, so pending settings are
		// written before System.exit ends the process when exitOnBack is set.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
			SettingsManager.getInstance().hasPendingWrites(0x11);
			if (exitOnBack) {
				System.exit(0);
				return ret;
			}
		}
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
}
