/*
 * Click handler for the "my" tab: it plays the key-press sound, sets isMy and clears the other two
 * flags, then calls setTabSelected to swap the content.
 */
package com.tencent.qqpinyin.toolboard;

import android.view.View;

class MyTabClickListener implements View.OnClickListener {

	final SettingToolBoard toolBoard;

	MyTabClickListener(SettingToolBoard _this) {
		toolBoard = _this;
	}

	@Override
	public void onClick(View v) {
		toolBoard.mSoundManager.playSoundOfKeyPress(true, null, 5); 
		toolBoard.isMy = true;
		toolBoard.isActivity = false;
		toolBoard.isSetting = false;
		toolBoard.setTabSelected();
	}
}
