/*
 * Handles two DownloadManager broadcasts. On completion it compares the finished download id with
 * ids stored in preferences: a match with the splash download pings two stored URLs, and a match
 * with the stored extra download id installs that APK; the two checks are independent. On a
 * notification click it opens the system downloads list.
 */
package com.tencent.qqpinyin.skinstore.manager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqpinyin.skinstore.helper.SkinDownloader;
import com.tencent.qqpinyin.skinstore.helper.UrlPinger;
import com.tencent.qqpinyin.util.PrefUtils;

public class DownloadAPkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 when the intent carries no download id.
            long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long downloadId = PrefUtils.getLong(context, "extra_download_id");
            // 判断的是闪屏的广告下载
            if (PrefUtils.getLong(context, "splash_downloadId") == completeId) {
                String dfurl = PrefUtils.getString(context, "splash_dfurl");
                String sfurl = PrefUtils.getString(context, "splash_sfurl");
                UrlPinger.pingUrl(dfurl);
                UrlPinger.pingUrl(sfurl);
            }

            if (completeId == downloadId) {
                SkinDownloader.installDownloadedApk(context, downloadId);
            }
        }else if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())){
            try {
                Intent mIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                // NEW_TASK is needed to start an activity from a receiver's non-Activity context;
                // any failure, such as no activity handling the action, is caught and printed.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
