/*
 * Runnable that calls saveCnDict and then terminateSymbolProcess on the given ImeSyncController,
 * in that order, each time it runs.
 */
package com.tencent.qqpinyin.task;

import com.tencent.qqpinyin.data.ImeSyncController;

public final class DataRefreshTask
  implements Runnable
{
  private ImeSyncController store = null;
  private String key = null;
  
  public DataRefreshTask(ImeSyncController store, String key)
  {
    this.store = store;
    this.key = key;
  }
  
  @Override
  public void run()
  {
    this.store.saveCnDict();
    this.store.terminateSymbolProcess();
  }
}
