/*
 * Dialog button listener that stops a running skin or dictionary job. It asks IMProxy and
 * DictConfigClient to cancel, marks the SkinManager base task as cancelled, and interrupts its two
 * threads.
 */
package com.tencent.qqpinyin.settings;

import android.content.DialogInterface;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.server.IMProxy;

class CancelClickListener implements DialogInterface.OnClickListener {
	CancelClickListener(SkinManager param)
	{
		super();
		this.skinManager = param;
	}
		
	public void onClick(DialogInterface dialog, int which)
	{
		IMProxy.GetInstance().IMDictConvertCancel();
		DictConfigClient.getInstance(skinManager.appContext).cancel();
		// Each SkinManager field is null-checked because SkinProgressHandler clears baseTask and
		// baseTaskThread once a task ends.
		if (skinManager.baseTask != null) {
			skinManager.baseTask.setCancelled(true);
		}
		if (skinManager.baseTaskThread != null) {
			skinManager.baseTaskThread.interrupt();
		}
		if ( skinManager.workerThread != null) {
			skinManager.workerThread.interrupt();
		}
	}
			
	private final SkinManager skinManager;
}
