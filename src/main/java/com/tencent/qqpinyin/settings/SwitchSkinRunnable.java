/*
 * Background task that switches to the skin with the given id through switchSkinQuiet. It posts 1
 * on success or 2 on failure, with no data attached, so the receiver must already know the id, as
 * SkinQueryHandler does.
 */
package com.tencent.qqpinyin.settings;

import android.os.Handler;
import android.os.Message;

class SwitchSkinRunnable implements Runnable{
	SwitchSkinRunnable(SkinManager param, long paramLong, Handler paramHandler)
	{
	     super();
		 this.skinManager = param;
		 this.id = paramLong;
		 this.localHandler = paramHandler;
	}
		
	public void run()
	{
		Message localMessage = new Message();
		
		if (skinManager.switchSkinQuiet(this.id))
		{
			localMessage.what = 1;
		}
		else
		{
			localMessage.what = 2;
		}
		
		this.localHandler.sendMessage(localMessage);
	}

	private final long id;
	private final Handler localHandler;
	final SkinManager skinManager;
}
