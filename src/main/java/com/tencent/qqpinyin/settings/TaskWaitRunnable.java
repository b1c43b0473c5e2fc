/*
 * Watches a background task from its own thread and sends the task's result message to the handler
 * once the task reports it is finished. Nothing is sent if the download thread was interrupted, or
 * if the manager's task or thread field was cleared.
 */
package com.tencent.qqpinyin.settings;

import android.os.Handler;

final class TaskWaitRunnable implements Runnable {
    final DictManager manager;
    final Handler handler;

    TaskWaitRunnable(DictManager dictManager, Handler handler) {
        this.manager = dictManager;
        this.handler = handler;
    }

    @Override
    public final void run() {
        while (manager.currentTask != null && !manager.currentTask.isFinished()
                && manager.downloadThread != null
                && !manager.downloadThread.isInterrupted()) {
        }
        if (manager.downloadThread == null || manager.currentTask == null) {
            return;
        }
        if (!manager.downloadThread.isInterrupted()) {
            handler.sendMessage(manager.currentTask.getMessage());
        }
    }
}
