/*
 * Drives a background skin transfer on the UI thread. 3 updates the bar from finishPercent, and 1
 * closes the dialog and, for installs, passes the output file to importSkinAsync. 2, -1 and -3
 * close the dialog and send -1 to the caller's handler; 2 also shows a failure alert. Every
 * message except 3 clears the SkinManager base task fields that the cancel listeners null-check.
 */
package com.tencent.qqpinyin.settings;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.widget.QAlertDialog;

class SkinProgressHandler extends Handler{
	SkinProgressHandler(SkinManager paramSkinManager, ProgressDialog paramProgressDialog, boolean paramBoolean, Handler paramHandler, String paramString, int paramInt, View paramView)
	{
		super();
		this.skinManager = paramSkinManager;
		this.progress = paramProgressDialog;
		this.isInstall = paramBoolean;
		this.handler = paramHandler;
		this.outFileName = paramString;
		this.storeType = paramInt;
		this.parentView = paramView;
	}
		
	@Override
	public void handleMessage(Message msg)
	{
		// Success sends no -1; when isInstall is set, the same handler, file name, store type and
		// view go on to importSkinAsync.
		if (msg.what == 1)
		{
			this.progress.cancel();
			
			if (this.isInstall)
			{
				 
				this.skinManager.importSkinAsync(this.skinManager.appContext, this.handler, this.outFileName, this.storeType, this.parentView, null, false, null);
			}
		}
		else if (msg.what == 2)
		{
		    // Resetting the bar to 0 before cancelling leaves no stale percentage if this dialog
		    // is shown again.
		    progress.setProgress(0);
			this.progress.cancel();
			
			Message localMessage = this.handler.obtainMessage();
			localMessage.what = -1;
			this.handler.sendMessage(localMessage);
			
			QAlertDialog localQAlertDialog = new QAlertDialog(this.skinManager.appContext, this.skinManager.appContext.getString(R.string.str_skin_export_fail), this.skinManager.appContext.getString(2131166508), 1);
			localQAlertDialog.setPareView(this.parentView);
			localQAlertDialog.show();	
		}
		else if (msg.what == -1)
		{
			// -1 is forwarded as is, while 2 and -3 are mapped to -1, so the caller sees one code
			// for every unsuccessful end.
			Message localMessage = this.handler.obtainMessage();
			localMessage.what = -1;
			this.handler.sendMessage(localMessage);
 
			this.progress.cancel();
		}
		else if (msg.what == -3)
		{
		    progress.setProgress(0);
			this.progress.cancel();
			
			Message localMessage = this.handler.obtainMessage();
			localMessage.what = -1;
			this.handler.sendMessage(localMessage);
		}else if(msg.what == 3)
		{
			   // finishPercent is a fraction: 0.42 shows as 42, and the int cast truncates, so
			   // 0.999 shows 99.
			   double d = msg.getData().getDouble("finishPercent");
		    progress.setProgress((int)(100 * d));
		}
		
		// This runs after every message except progress updates, so cancel listeners find these
		// fields null only once the task has ended.
		if (msg.what != 3)
		{
			this.skinManager.baseTaskThread = null;
		    this.skinManager.baseTask = null;
		}
	}

	private final ProgressDialog progress;
	private final boolean isInstall;
	private final Handler handler;
	private final String outFileName;
	private final int storeType;
	private final View parentView;
	
	final SkinManager skinManager;
	
}
