/*
 * Click handler for the activity tab: it plays the key-press sound, sets isActivity and clears the
 * other two tab flags, then has setTabSelected swap content and redraw.
 */
package com.tencent.qqpinyin.toolboard;

import android.view.View;

class ActivityTabClickListener implements View.OnClickListener {

	final SettingToolBoard toolBoard;

	ActivityTabClickListener(SettingToolBoard _this) {
		toolBoard = _this;
	}

	@Override
	public void onClick(View v) {
		toolBoard.mSoundManager.playSoundOfKeyPress(true, null,
			5); //播放声音
		toolBoard.isSetting = false;
		toolBoard.isMy = false;
		toolBoard.isActivity = true;
		toolBoard.setTabSelected();
	}
}
