/*
 * Wraps calls into the IMProxy engine and the task queue. These calls reset a static state and an
 * engine parameter, save the user dictionary, end the symbol process, and queue a data refresh
 * while flushing two delete logs. Instances carry only a context and a task ID that starts at -1.
 */
package com.tencent.qqpinyin.data;

import android.content.Context;

import com.tencent.qqpinyin.dict.DeleteLogStore;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.task.DataRefreshTask;
import com.tencent.qqpinyin.task.QTaskService;

public final class ImeSyncController
{
  public static int state = 0;
  public static int largeBufferSize = 0x40000;
  public static int smallBufferSize = 32768;
  private Context context;
  private int taskId;

  public ImeSyncController(Context paramContext){
    this.context = paramContext;
    this.taskId = -1;
  }

  public static boolean resetState()
  {
    state = 0;
    // Returns true only when setParameter reports 0; state is set to 0 whatever that result is.
    int i = IMProxy.GetInstance().setParameter(35, 1);
    return i == 0;
  }

  public final boolean runTasks()
  {
	  QTaskService.enqueue(new DataRefreshTask(this, ""));

    // Stores 1 and 2 are saved right after the refresh is queued, not after it runs.
    DeleteLogStore.getInstance(context, 1).saveLog();
    DeleteLogStore.getInstance(context, 2).saveLog();
    return true;
  }

  public static void saveCnDict(){
    IMProxy.GetInstance().SaveUserDict("QQ-saveCNDict", false);
  }

  public static boolean terminateSymbolProcess(){
    IMProxy.GetInstance().IMSymbolProcessTerminate();
    return true;
  }

  public static int unsetValue(){
    return -1;
  }

  public final int getTaskId()
  {
    return this.taskId;
  }

  public final void setTaskId(int paramInt)
  {
    this.taskId = paramInt;
  }
}
