/*
 * Deferred step that ORs checkLeak's result for the service's package resource path into
 * mIsHacked, so it never clears the flag.
 */
package com.tencent.qqpinyin.msghandler;

/*
 * 延迟加载
 */
class DeLayInit implements Runnable {
	
	/**
	 * 构造方法
	 */
	DeLayInit(QSMsgHandler handle){
		this.msgHandler = handle;
	}

	@Override
	public void run() {
		msgHandler.mIsHacked |= msgHandler.checkLeak(msgHandler.m_pQSParam.getPlatform().getService().getPackageResourcePath());
	}
	final QSMsgHandler msgHandler;
}
