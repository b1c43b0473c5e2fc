/*
 * Handler whose code 200 closes the progress dialog held by QSMsgHandler and then refreshes the
 * config state.
 */
package com.tencent.qqpinyin.msghandler;

import android.os.Handler;
import android.os.Message;

/*
 * 处理ProcessDialog的Message
 */
class ProcessDialogHandler extends Handler {

	/**
	 * 构造方法
	 */
	ProcessDialogHandler(QSMsgHandler handle) {
		this.msgHandler = handle;
	}

	/*
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 关闭进度对话框
		case 200:
			// Clearing the field after dismiss makes a repeated 200 a no-op; updateConfigState
			// runs only when a dialog was open and mConfigSetting exists.
			if (msgHandler.mProcessDialog != null) {
				msgHandler.mProcessDialog.dismiss();
				msgHandler.mProcessDialog = null;
				if (msgHandler.mConfigSetting != null) {
					msgHandler.updateConfigState(true);
				}
			}
			break;
		default:
			break;
		}

	}
	final QSMsgHandler msgHandler;
}
