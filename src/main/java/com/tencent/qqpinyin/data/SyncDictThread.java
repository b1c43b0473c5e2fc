/*
 * Worker thread that prepares its own looper and binds a SyncDictHandler to it. It posts the sync
 * runnable, then loops until that handler quits the looper.
 */
package com.tencent.qqpinyin.data;

import android.os.Handler;
import android.os.Looper;

class SyncDictThread extends Thread
{
    public Handler mHandler;
    final SyncDictSilentlyManager manager;

    SyncDictThread(SyncDictSilentlyManager manager)
    {
        super();
        this.manager = manager;
    }

    public void run()
    {
        Looper.prepare();
        mHandler = new SyncDictHandler(this);
        mHandler.post(new SyncDictRunnable(this));
        Looper.loop();
    }
}
