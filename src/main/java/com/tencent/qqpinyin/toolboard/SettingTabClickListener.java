/*
 * Click handler for the settings tab: it plays the key-press sound, sets isSetting and clears the
 * other two flags, then calls setTabSelected to refresh the panel.
 */
package com.tencent.qqpinyin.toolboard;

import android.view.View;

class SettingTabClickListener implements View.OnClickListener {

	final SettingToolBoard toolBoard;

	SettingTabClickListener(SettingToolBoard _this) {
		toolBoard = _this;
	}

	@Override
	public void onClick(View v) {
		toolBoard.mSoundManager.playSoundOfKeyPress(true, null, 5); 
		toolBoard.isSetting = true;
		toolBoard.isMy = false;
		toolBoard.isActivity = false;
		toolBoard.setTabSelected();
	}
}
