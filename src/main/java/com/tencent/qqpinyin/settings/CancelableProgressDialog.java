/*
 * Progress dialog whose Back key runs the same cancellation as CancelClickListener and then
 * dismisses itself. That cancellation asks IMProxy and DictConfigClient to cancel, flags the base
 * task and interrupts both SkinManager threads.
 */
package com.tencent.qqpinyin.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.server.IMProxy;

class CancelableProgressDialog extends ProgressDialog {
	CancelableProgressDialog(SkinManager param, Context context)
	{
		super(context);
		this.skinManager = param;
	}
		
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
		    IMProxy.GetInstance().IMDictConvertCancel();
		    DictConfigClient.getInstance(skinManager.appContext).cancel();
			if (skinManager.baseTask != null) {
			   skinManager.baseTask.setCancelled(true);
			}
			if (skinManager.baseTaskThread != null) {
				skinManager.baseTaskThread.interrupt();
			}
			if ( skinManager.workerThread != null) {
				skinManager.workerThread.interrupt();
			}
			this.dismiss();
		}
		
		// Returns false for every key, Back included, so the event is always reported as not
		// consumed.
		return false;
	}
		
	private final SkinManager skinManager;
}
