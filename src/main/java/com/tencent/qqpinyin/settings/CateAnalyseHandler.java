/*
 * Reacts to the result of parsing the downloaded category catalog, which arrives as a message once
 * SettingLookupTask finishes. Code 1 opens the dictionary manager screen. Code 2 deletes
 * cate_catalog.xml from the app data directory and shows a parse-failure alert. Both codes close
 * the manager's progress dialog, and other codes are ignored.
 */
package com.tencent.qqpinyin.settings;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.DictManagerMainActivity;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.File;

final class CateAnalyseHandler extends Handler {
    final DictManager manager;

    CateAnalyseHandler(DictManager dictManager) {
        this.manager = dictManager;
    }

    public final void handleMessage(Message msg) {
        // Neither branch checks progressDialog for null, so the manager must still hold one when
        // code 1 or 2 arrives.
        if (msg.what == 1) {
            // 完成分析，转向下一界面
            Intent intent = new Intent(manager.context,
                    DictManagerMainActivity.class);
            manager.context.startActivity(intent);
            manager.progressDialog.cancel();
        } else if (msg.what == 2) {
            // 分析失败
            String file_path = manager.context.getApplicationInfo().dataDir
                    + "/cate_catalog.xml";
            File file = new File(file_path);
            file.delete();
            manager.progressDialog.cancel();
            // 解析失败
            new QAlertDialog(manager.context,
                    manager.context.getString(R.string.alert),
                    manager.context.getString(R.string.analy_xml_fail),
                    1).show();
        }
    }
}
