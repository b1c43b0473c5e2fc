/*
 * Ends a silent dictionary-sync run. Any message, whatever its what, clears the manager's running
 * flag and stops this thread's looper.
 */
package com.tencent.qqpinyin.data;

import android.os.Handler;
import android.os.Message;

class SyncDictHandler extends Handler
{
    final SyncDictThread thread;
    
    SyncDictHandler(SyncDictThread thread)
    {
        super();
        this.thread = thread;
    }

    public void handleMessage(Message msg)
    {
        thread.manager.mIsRunning = false;
        getLooper().quit();
    }

 
}
