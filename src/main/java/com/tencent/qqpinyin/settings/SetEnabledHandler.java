/*
 * Receives InstallSkinRunnable results and always dismisses the progress dialog first. On 1 it
 * switches to the imported skin, on 2 it shows a failure alert, and on any other value, 3
 * included, it shows the incompatible-skin alert.
 */
package com.tencent.qqpinyin.settings;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.widget.QAlertDialog;

class SetEnabledHandler extends Handler{
    SetEnabledHandler(SkinManager param, ProgressDialog paramProgressDialog, Handler paramHandler, View paramView)
	{
		super();
	    this.skinManager = param;
	    this.progress = paramProgressDialog;
	    this.handler = paramHandler;
	    this.parentView = paramView;
	}
		
    @Override
	public void handleMessage(Message msg)
	{
		this.progress.dismiss();
		
		if (msg.what == 1)
		{
		   long L = msg.getData().getLong("skin_id");
		   // skin_id exists only when InstallSkinRunnable attached its bundle, which happens
		   // exactly in the compatible case that sends 1.
		   skinManager.changeSkinInBackground(skinManager.appContext, this.handler, L, false, this.parentView, true);
		}
		else if (msg.what == 2)
		{	
			QAlertDialog alert = new QAlertDialog(this.skinManager.appContext, this.skinManager.appContext.getString(R.string.str_common_report_tips), this.skinManager.appContext.getString(2131166511), 1);
			alert.show();
		}else{
			QAlertDialog alert = new QAlertDialog(this.skinManager.appContext, this.skinManager.appContext.getString(R.string.str_common_report_tips), "皮肤不兼容，请确认后重新导入", 1);
			alert.show();
		}
			
	 }

	 private final ProgressDialog progress;
	 private final Handler handler;
	 private final View parentView;
		 
	 final SkinManager skinManager;
	}
