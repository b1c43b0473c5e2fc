/*
 * Runs the silent dictionary sync on the sync thread, and passes that thread's own handler in as
 * the callback.
 */
package com.tencent.qqpinyin.data;

class SyncDictRunnable implements Runnable
{
    final SyncDictThread thread;
    
    SyncDictRunnable(SyncDictThread thread)
    {
        this.thread = thread;
    }

    public void run()
    {
        thread.manager.syncUserDictSliently(thread.mHandler);
    }
}
