/*
 * Turns the result of a dictionary update check into dialogs. On code 1 it reads DiffSize and
 * Content from the message bundle, formats a positive size as a readable string and offers an
 * update. The confirm button calls DictManager.downloadDict through UpdateConfirmListener, using
 * this handler's guid and version. With neither field set it reports that no update is needed, and
 * codes 2 and 3 both show the same failure alert.
 */
package com.tencent.qqpinyin.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.widget.QAlertDialog;

final class UpdateCheckHandler extends Handler {
    final DictManager manager;
    final String guid;
    final String version;
    final View anchorView;
    final IMContext imContext;

    UpdateCheckHandler(DictManager dictManager, String guid, String version) {
        super();
        this.manager = dictManager;
        this.guid = guid;
        this.version = version;
        // anchorView and imContext stay null, and UpdateConfirmListener reads them together with
        // guid and version when the user confirms.
        this.anchorView = null;
        this.imContext = null;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes 1, 2 and 3 all cancel progressDialog without a null check, so the manager must
        // still hold one.
        if (msg.what == 1) {
            // 检查完成
            manager.progressDialog.cancel();

            Bundle data = msg.getData();
            int ds = data.getInt("DiffSize");
            String content = data.getString("Content");
            // 有差异数据或更新内容时，仅在差异大小大于0时提示下载
            if (ds > 0 || content != null) {
                if (ds > 0) {
                    // 显示出更新对话框
                    int i = 0;
                    char[] unites = {
                            'B', 'K', 'M', 'G', 'T'
                    };
                    // Divides by 1024 with integer division while the size exceeds 1024, counting
                    // the steps in i and dropping each remainder: 3,000,000 becomes 2929 (i=1),
                    // then 2 (i=2), which gives "2M".
                    for (; ds > 1024; ++i) {
                        ds /= 1024;
                    }
                    String ss = "";
                    // Sizes up to 1024 bytes are shown in K with two decimals rather than in B.
                    // For 500, 500/1024*100 = 48.83, which rounds to 49 and divides back to 0.49,
                    // giving "0.49K"; 1024 itself gives "1.0K".
                    if (i == 0) {
                        float tds = ds * 1.0f / 1024 * 100; // 保留两位小数
                        tds = Math.round(tds) / (float) 100;
                        ss += "" + tds + unites[i + 1];
                    } else {
                        ss += "" + ds + unites[i];
                    }
                    String format = manager.context
                            .getString(R.string.update_dict_size_message);
                    format = String.format(format, ss);
                    QAlertDialog dictDlg = new QAlertDialog(manager.context,
                            manager.context.getString(R.string.update_dict_title),
                            format, 2);
                    dictDlg.setPositiveButton(
                            manager.context.getString(R.string.ok),
                            new UpdateConfirmListener(this));
                    dictDlg.show();
                }
            } else {
                // 无需更新
                QAlertDialog alertDialog = new QAlertDialog(manager.context,
                        manager.context
                                .getString(R.string.update_dict_title),
                        manager.context
                                .getString(R.string.update_dict_no_update),
                        1);
                alertDialog.show();
            }
        } else if (msg.what == 2) {
            // 下载失败
            manager.progressDialog.cancel();
            QAlertDialog alertDialog = new QAlertDialog(manager.context,
                    manager.context
                            .getString(R.string.update_dict_title),
                    manager.context
                            .getString(R.string.update_dict_fail_message),
                    1);
            alertDialog.show();
        } else if (msg.what == 3) {
            manager.progressDialog.cancel();
            QAlertDialog alertDialog = new QAlertDialog(manager.context,
                    manager.context
                            .getString(R.string.update_dict_title),
                    manager.context
                            .getString(R.string.update_dict_fail_message),
                    1);
            alertDialog.show();
        }
    }
}
