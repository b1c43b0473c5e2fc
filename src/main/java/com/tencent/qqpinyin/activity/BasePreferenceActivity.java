/*
 * Base for preference screens that can also end the whole process when Home or Back is pressed.
 */
package com.tencent.qqpinyin.activity;

import android.view.KeyEvent;

import com.tencent.qqpinyin.settings.ConfigSetting;

public class BasePreferenceActivity extends CustomTitleBarPrefActivity {
		
	private boolean mProcessExitFlag = false;

	protected void setProcessExitFlag(boolean flag){
		mProcessExitFlag = flag;
	}

	/**
	 * 按下主页键或返回键时保存所有的设置
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK){

			ConfigSetting.getInstance().writeBack();

			// System.exit stops the process after the settings are written, so the return false
			// after it is not reached.
			if(mProcessExitFlag){
				System.exit(0);
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
