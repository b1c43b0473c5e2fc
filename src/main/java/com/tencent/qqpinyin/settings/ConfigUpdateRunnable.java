/*
 * Background task that marks the skin background picture as changed and persists the
 * configuration. It then posts what=1 to the given handler; ResultForwardHandler, for example,
 * relays exactly that code.
 */
package com.tencent.qqpinyin.settings;

import android.os.Handler;
import android.os.Message;

class ConfigUpdateRunnable implements Runnable{
    ConfigUpdateRunnable(SkinManager paramSkinManager, Handler paramHandler)
	{
		super();
		this.skinManager = paramSkinManager;
		this.localHandler = paramHandler;
	}
		
    @Override
	public void run()
	{
		//应用背景并修改配置
		ConfigSetting.getInstance(skinManager.appContext).setIsChangeSkinBgPic(true);
		ConfigSetting.getInstance(skinManager.appContext).setIsChanged(true);
		// The write happens before the message is posted, so the receiver runs after the settings
		// are saved.
		ConfigSetting.getInstance(skinManager.appContext).writeBack();
				  
		Message localMessage = new Message();					         
		localMessage.what = 1;   
						 
		localHandler.sendMessage(localMessage);
	}
		
	private final Handler localHandler;
	
	final SkinManager skinManager;
}
