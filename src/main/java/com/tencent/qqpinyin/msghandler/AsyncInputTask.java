/*
 * Background loop that calls updateData(255) on the shared QSMsgHandler, sends a code 1 message
 * carrying the current parameter through BaseTask's dispatchMessage, then blocks on mAsyncObjct
 * until another thread notifies it. It ends only on InterruptedException.
 */
package com.tencent.qqpinyin.msghandler;

import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.task.BaseTask;

/*
 * 处理异步输入任务
 */
class AsyncInputTask extends BaseTask {

	Handler mOrigianlHandler = null;

	/**
	 * 构造
	 */
	public AsyncInputTask(QSMsgHandler handle, Handler handler) {
		super(null, handler);
		this.msgHandler = handle;
		this.mOrigianlHandler = handler;
	}

	/*
	 * @see com.tencent.qqpinyin.task.BaseTask#run()
	 */
	@Override
	public void run() {
		try {
			while (true) {
				msgHandler.updateData(255);
				Message msg = mOrigianlHandler.obtainMessage();
				msg.what = 1;
				msg.obj = mParam;
				this.dispatchMessage(msg);
				synchronized (msgHandler.mAsyncObjct) {
					msgHandler.mAsyncObjct.wait();
					// Restores handler to the constructor's handler after each wake.
					handler = mOrigianlHandler;
				}
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置随消息发送的参数
	 * 
	 * @param pram
	 */
	public void setParam(Object pram) {
		// Read when the loop builds its next message, so a value set before a notify goes out
		// after that wake.
		this.mParam = pram;
	}
	Object mParam = null;
	final QSMsgHandler msgHandler;
}
