/*
 * Handler for code 1 messages, the code AsyncInputTask sends. When cloud pinyin is on, it may
 * clear mCloudUpdate and re-enable cloud pinyin; it then refreshes the view.
 */
package com.tencent.qqpinyin.msghandler;

import android.os.Handler;
import android.os.Message;

/*
 * 处理云拼音消息
 */
class CloudPinyinHandler extends Handler {

	/**
	 * 构造
	 */
	CloudPinyinHandler(QSMsgHandler handle) {
		this.msgHandler = handle;
	}

	/*
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 云拼音结果
		case 1:
			if (msgHandler.isCloudPinyinOn()) {
				if (msg.obj instanceof QSEventParam) {
					QSEventParam param = (QSEventParam) msg.obj;
					// lParam must hold an Integer here; a value of 2 clears mCloudUpdate.
					if ((Integer) param.lParam == 2) {
						msgHandler.mCloudUpdate = false;
					}
				}
				if (msgHandler.m_pEngine.getIMContext().GetInfoContext().mTempMode == 1) {
					msgHandler.toSetCloudPinyin(true);
				}
			}
			// Runs even when cloud pinyin is off.
			msgHandler.updateView(255);
			break;

		default:
			break;
		}

	}
	final QSMsgHandler msgHandler;
}
