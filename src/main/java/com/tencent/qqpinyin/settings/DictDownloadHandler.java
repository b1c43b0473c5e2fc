/*
 * Handles the messages from one dictionary file download, bound to a single save path and
 * dictionary key. Success closes the manager's progress dialog and imports the saved file through
 * DictManager.importDictFile. Failure closes the dialog and shows an alert, progress moves the
 * bar, and -3 closes the dialog. Every message is dropped while the manager holds no progress
 * dialog, and codes other than 1, 2, 3 and -3 change nothing.
 */
package com.tencent.qqpinyin.settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.widget.QAlertDialog;

final class DictDownloadHandler extends Handler
{
    final DictManager manager;
    final String savePath;
    final String dictKey;
    final View anchorView;
    final boolean userDict;
    final IMContext imContext;

    DictDownloadHandler(DictManager dictManager, String savePath, String dictKey)
    {
        super();
        this.manager = dictManager;
        this.savePath = savePath;
        this.dictKey = dictKey;
        // The only constructor fixes anchorView and imContext to null and userDict to false, so
        // imports started here are never flagged as user dictionaries.
        this.anchorView = null;
        this.userDict = false;
        this.imContext = null;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        // 如果dialog已经关闭，则什么都不做
        if (this.manager.progressDialog == null)
            return;

        if (msg.what == 1)
        {
            // 下载成功
            this.manager.progressDialog.cancel();
            this.manager.importDictFile(this.savePath, this.dictKey, false,
                    this.anchorView, this.userDict);

            if (this.savePath.startsWith(this.manager.context.getApplicationInfo().dataDir))
            {}
        }
        else if (msg.what == 2)
        {
            // 下载失败
            this.manager.progressDialog.cancel();
            QAlertDialog alertDialog = new QAlertDialog(
                    this.manager.context,
                    this.manager.context
                            .getString(R.string.download_dict_title),
                    this.manager.context
                            .getString(R.string.download_dict_fail_message),
                    1);
            alertDialog.setPareView(this.anchorView);
            alertDialog.show();
        }
        else if (msg.what == 3)
        {
            // Scaled and truncated like the category download: a finishPercent of 0.5 sets the bar
            // to 50.
            double dbd = msg.getData().getDouble("finishPercent");
            this.manager.progressDialog.setProgress((int) (dbd * 100));
        }
        else if (msg.what == -3)
        {
            // 用户取消下载
            this.manager.progressDialog.cancel();
        }

        super.handleMessage(msg);
    }
}
