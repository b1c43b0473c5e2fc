/*
 * Drives the category catalog download from its messages on the handler's thread. Code 3 moves the
 * manager's progress bar. Code 1 starts a second stage: cate_catalog.xml is parsed on a new
 * downloadThread, while a watchThread waits for it and forwards the parse result to a
 * CateAnalyseHandler. Codes 2, -1, -2 and -3 close the dialog, and 2 and -1 also show an alert.
 */
package com.tencent.qqpinyin.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.task.SettingLookupTask;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;

final class CategoryDownloadHandler extends Handler {
    final DictManager manager;
    final View anchorView;

    CategoryDownloadHandler(DictManager dictManager) {
        this.manager = dictManager;
        this.anchorView = null;
    }

    public final void handleMessage(Message msg) {
        // 如果dialog已经关闭，则什么都不做
        if (this.manager.progressDialog == null)
            return;

        // Every code other than success or progress, unknown codes included, resets the stored
        // index version to empty and deletes the catalog file before the branches below run.
        if (msg.what != 1 && msg.what != 3) {
            manager.settings.setDictIndexVersion("");
            File file = new File(manager.context.getApplicationInfo().dataDir
                    + "/cate_catalog.xml");
            file.delete();

        }

        if (msg.what == 1) {
            // 下载成功
            Handler handler = new CateAnalyseHandler(this.manager);

            String theCatalogFile = this.manager.context
                    .getApplicationInfo().dataDir + "/cate_catalog.xml";

            // The task gets the catalog path and a null handler, so its result reaches the UI only
            // through TaskWaitRunnable.
            this.manager.currentTask = new SettingLookupTask(
                    this.manager.context, null, theCatalogFile);
            Runnable theRunner = new TaskWaitRunnable(
                    this.manager, handler);

            this.manager.downloadThread = new Thread(this.manager.currentTask);
            this.manager.downloadThread.start();

            // Both currentTask and downloadThread are assigned before this thread starts, because
            // TaskWaitRunnable returns without posting anything if either is null.
            this.manager.watchThread = new Thread(theRunner);
            this.manager.watchThread.start();
        } else if (msg.what == 2) {
            // 下载失败
            this.manager.progressDialog.cancel();
            new QAlertDialog(
                    this.manager.context,
                    this.manager.context
                            .getString(R.string.download_category_dict_title),
                    this.manager.context
                            .getString(R.string.download_category_dict_fail_message),
                    1).show();
        } else if (msg.what == -1) {
            // 网络未开启
            this.manager.progressDialog.cancel();
            new QAlertDialog(
                    this.manager.context,
                    this.manager.context
                            .getString(R.string.download_category_dict_title),
                    this.manager.context.getString(R.string.no_network_message),
                    1).show();
        } else if (msg.what == -2) {
            // 用户取消操作
            this.manager.progressDialog.cancel();
        } else if (msg.what == -3) {
            // 网络中断
            this.manager.progressDialog.cancel();
        } else if (msg.what == 3) {
            // finishPercent is treated as a fraction and scaled to 0–100, and the cast truncates
            // it, so 0.375 shows as 37.
            double dbd = msg.getData().getDouble("finishPercent");
            this.manager.progressDialog.setProgress((int) (dbd * 100));
        }

        super.handleMessage(msg);
    }
}
