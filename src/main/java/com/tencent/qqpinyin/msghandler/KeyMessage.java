package com.tencent.qqpinyin.msghandler;

/*
 * 定义一个键消息（nMsg, wParam, lParam）
 */
class KeyMessage {
	/**
	 * Message code and its two arguments, stored as given with no checks.
	 */
	int nMsg;
	Object wParam;
	Object lParam;

	/**
	 * 构造
	 * 
	 * @param msg
	 * @param wparam
	 * @param lparam
	 */
	public KeyMessage(QSMsgHandler handle, int msg, Object wparam, Object lparam) {
		this.nMsg = msg;
		this.wParam = wparam;
		this.lParam = lparam;
		this.msgHandler = handle;
	}
	final QSMsgHandler msgHandler;
}
