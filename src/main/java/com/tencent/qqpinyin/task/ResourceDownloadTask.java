/*
 * Downloads one named resource to a save path through the shared HttpClientConfigurer and posts a
 * result code to the handler. Only results 1 and -3 are posted; any other result, or a cancelled
 * download, sends nothing. cancel() stops the downloader as well as the task.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.HttpClientConfigurer;

public class ResourceDownloadTask extends BaseTask {

    private HttpClientConfigurer downloader;
    private String fileName;
    private String savePath;
    
    public ResourceDownloadTask(Context context, Handler handler, String fileName, String savePath) {
        super(context, handler);
        this.fileName = fileName;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        this.downloader = HttpClientConfigurer.getInstance(context);
        this.finished = false;
        // The handler is also passed to the downloader.
        int downloadResult = downloader.download(this.fileName, this.savePath, this.handler);
        // A cancelled download returns before finished is set back to true.
        if (downloader.isCancelled()) {
            return;
        }
        int message = 2;
        if (downloadResult == 1) {
            message = 1;
        } else if (downloadResult == -3) {
            message = -3;
        }
        if (this.handler != null && message != 2) {
            this.handler.sendEmptyMessage(message);
        }
        this.finished = true;
    }

    /**
     * Synchronized, and it checks downloader because run() assigns it only when it starts, so a
     * cancel before that only cancels the task.
     */
    @Override
    public synchronized void cancel() {
        if (this.downloader != null) {
            this.downloader.cancel();
        }
        super.cancel();
    }

}
