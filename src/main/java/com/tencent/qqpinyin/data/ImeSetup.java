/*
 * Groups a few engine setup calls. applyParameters resets the shared static status and sets engine
 * parameter 35 to 1 through IMProxy, and reports success only when setParameter returns 0.
 * initDictionaries queues a DataFlushTask for this object, saves the DictDeleteLog instances for 1
 * and 2, and always returns true. The other methods forward single calls to IMProxy, and state
 * starts at -1 and changes only through setState.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.dict.DictDeleteLog;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.task.DataFlushTask;
import com.tencent.qqpinyin.task.TaskExecutor;

public class ImeSetup {
	public static int status;
	
	private Context appContext;
	private int state;
	
	public static int minCacheSize = 32768;
	public static int maxCacheSize = 256 * 1024;
	
	public ImeSetup(Context appContext) {
		this.appContext = appContext.getApplicationContext();
		state = -1;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public boolean applyParameters() {
		status = 0;
		return IMProxy.GetInstance().setParameter(35, 1) == 0;
	}
	
	public boolean initDictionaries() {
		TaskExecutor.submit(new DataFlushTask(this, ""));
		DictDeleteLog.getInstance(appContext, 1).save();
		DictDeleteLog.getInstance(appContext, 2).save();
		return true;
	}
	
	public void saveUserDict() {
		IMProxy.GetInstance().SaveUserDict("QQ-saveCNDict", false);
	}
	
	public boolean terminateSymbols() {
		IMProxy.GetInstance().IMSymbolProcessTerminate();
		return true;
	}
	
	public int findDictIndex(String category, boolean userDict, int dictType) {
		return -1;
	}
}
