/*
 * Acts only on a what=1 message. It cancels the progress dialog when one was shown and looks the
 * skin up with SkinManager.query. It then tells the caller's handler 1 with the skin name, or 2
 * when the lookup returns null. Any other code, 2 included, leaves the dialog untouched.
 */
package com.tencent.qqpinyin.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SkinQueryHandler extends Handler {
	SkinQueryHandler(SkinManager param, boolean paramBoolean, ProgressDialog paramProgressDialog, long paramLong, Handler paramHandler)
	{
			super();
			this.skinManager = param;
			this.isShowProgress = paramBoolean;
		    this.progress = paramProgressDialog;
			this.id = paramLong;
			this.handler = paramHandler;
	}
		
	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			if(isShowProgress)
			{
				progress.cancel();
			}
			
			IMSkin localIMSkin = skinManager.query(this.id);
			if (this.handler != null)
			{
				Message localMessage = this.handler.obtainMessage();
				if (null != localIMSkin)
				{
					localMessage.what = 1;
				}
				else
				{
					localMessage.what = 2;
				}
				
				// The bundle is attached in both cases, but SkinName is put in it only alongside
				// what=1.
				Bundle localBundle = new Bundle();
				if (null != localIMSkin)
				{
					localBundle.putString("SkinName", localIMSkin.mSkinName);
				}
				
				localMessage.setData(localBundle);
				this.handler.sendMessage(localMessage);
			}
		}
			
	}

	private final long id;
	private final Handler handler;
	private final ProgressDialog progress;
	private final boolean isShowProgress;
	final SkinManager skinManager;
}
