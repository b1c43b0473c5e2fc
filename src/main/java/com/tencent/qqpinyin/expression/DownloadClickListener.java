/*
 * Click handler that either installs an already downloaded expression package or starts its
 * download, with the app's version name appended to the package URL. Checks run in a fixed order:
 * the SD card is present, no download is already running, the URL is non-empty, the file does not
 * already exist, and the network is available. Only the last branch starts a download.
 */
package com.tencent.qqpinyin.expression;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;

final class DownloadClickListener implements View.OnClickListener {
    final ExpressionManager manager;
    final ExpInfo           info;
    final String            apkPath;
    final SkinHost          skinHost;

    DownloadClickListener(ExpressionManager expressionManager, SkinHost host, ExpInfo expInfo, String path) {
        manager = expressionManager;
        skinHost = host;
        info = expInfo;
        apkPath = path;
    }

    @Override
    public void onClick(View view) {
        // The version name is appended as a query parameter, so a base URL b and a version name v
        // give b?version=v.
        String url = info.apkDownloadUrl + "?version=" + AppVersionUtil.getVersionName(manager.context);
        String path = apkPath;
        if (!StorageUtils.isSdcardExist()) {
            SkinToastManager.getInstance(skinHost).showToast((CharSequence) "SD卡不存在，请安装SD卡进行下载！", 0);
        }
        else if (!manager.viewHolder.downloading) {
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(manager.context, "表情下载地址为空", 0).show();
            }
            else if (FileUtils.existsNonEmpty(path)) {
                ExpDownloader.installApk(manager.context, path);
                manager.dialog.dismiss();
            }
            else if (!DictConfigClient.isNetworkAvailable(manager.context)) {
                manager.dialog.dismiss();
                if (skinHost != null) {
                    SkinToastManager.getInstance(skinHost).showToast((CharSequence) "网络连接异常，请稍后重试！", 0);
                }
                else {
                    Toast.makeText(manager.context, "网络连接异常，请稍后重试！", 0).show();
                }
            }
            else {
                // The flag is set before the download starts, so a second click made meanwhile
                // fails the check above.
                manager.viewHolder.downloading = true;
                ExpDownloader.getInstance().startDownload(manager.context, url, path, manager.viewHolder, manager.dialog);
            }
        }
    }
}
