/*
 * Handler that relays only a what=1 message to another handler as a new what=1 message. It drops
 * any data, ignores every other code and skips a null target.
 */
package com.tencent.qqpinyin.settings;

import android.os.Handler;
import android.os.Message;

class ResultForwardHandler extends Handler {
	ResultForwardHandler(SkinManager param, Handler paramHandler)
	{
		super();
		this.skinManager = param;
		this.handler = paramHandler;
	}
		
	public void handleMessage(Message msg)
	{
		if ((msg.what == 1) && 
				(this.handler != null)) {
	           Message localMessage = this.handler.obtainMessage();
	           localMessage.what = 1;
	           this.handler.sendMessage(localMessage);
	      }
	}

	private final Handler handler;
	
	final SkinManager skinManager;

}
