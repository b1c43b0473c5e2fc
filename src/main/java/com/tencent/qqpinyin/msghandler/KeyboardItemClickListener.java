/*
 * Click listener for the keyboard list built by QSOpenWindowLongPress: it closes the dialog and
 * asks the QSMsgHandler held as mObject to switch keyboards with message 1011.
 */
package com.tencent.qqpinyin.msghandler;

import android.content.DialogInterface;

import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;

/*
 * 键盘的点击监听器
 */
class KeyboardItemClickListener implements DialogInterface.OnClickListener {

	/**
	 * 构造
	 */
	KeyboardItemClickListener(QSOpenWindowLongPress lpress) {
		this.openWindowLongPress = lpress;
	}

	/*
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// which is the clicked row's position, passed to getKeyboardByIndex; mObject must be a
		// QSMsgHandler or the cast throws.
		IQSKeyboard k = openWindowLongPress.mQSParam.getKeyboardMgr().getKeyboardByIndex(which);
		// 切换到所选键盘
		((QSMsgHandler) openWindowLongPress.mObject).msgProc(1011, k.getMethodId(),
				k.getCategory());
	}
	final QSOpenWindowLongPress openWindowLongPress;
}
