/*
 * Settings button listener for the keyboard switch dialog: it opens SettingsActivity from the
 * long-press object's context.
 */
package com.tencent.qqpinyin.msghandler;

import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.qqpinyin.SettingsActivity;

/*
 * 设置按钮的点击监听器
 */
class SettingsClickListener implements DialogInterface.OnClickListener {

	/**
	 * 构造
	 */
	SettingsClickListener(QSOpenWindowLongPress lpress) {
		this.openWindowLongPress = lpress;
	}

	/*
	 * @see android.content.DialogInterface.OnClickListener# onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		Intent intent = new Intent();
		intent.setClass(openWindowLongPress.mContext, SettingsActivity.class);
		// NEW_TASK is needed when the context is not an activity. CLEAR_TOP drops activities above
		// an existing SettingsActivity in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		openWindowLongPress.mContext.startActivity(intent);
	}
	final QSOpenWindowLongPress openWindowLongPress;
}
