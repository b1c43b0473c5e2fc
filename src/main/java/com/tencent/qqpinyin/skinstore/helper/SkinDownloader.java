/*
 * Gets an advertised app onto the device. startDownload first tries a deep link into the installed
 * app, then reuses a finished download by launching the installer, and otherwise checks storage,
 * network and any existing DownloadManager job before enqueueing a new APK download. Download IDs
 * are kept in PrefUtils under the package name and fixed keys, so later calls and
 * installDownloadedApk find the same job. For splash downloads, tracking URLs from preferences are
 * pinged through UrlPinger. A listener gets onSelect before and onCancel after a launch or
 * enqueue.
 */
package com.tencent.qqpinyin.skinstore.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.dbutil.SkinDatabase;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.provider.FileProviderUtils;
import com.tencent.qqpinyin.skinstore.fragment.callback.PageActionListener;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;

public class SkinDownloader {
    public static int startDownload(Activity activity, String downloadUrl, String packageName, String deepLink, boolean isSplash, boolean allowMobileNetwork) {
        return startDownload(activity, downloadUrl, packageName, deepLink, isSplash, allowMobileNetwork, (PageActionListener)null);
    }

    /**
     * Returns 2 if the installed app was opened, 1 if a download was started,
     * 3 if the download needs a non-wifi confirmation, otherwise 0.
     */
    public static int startDownload(Activity activity, String downloadUrl, String packageName, String deepLink, boolean isSplash, boolean allowMobileNetwork, PageActionListener listener) {
        // A resolvable deep link into an already installed package skips everything else,
        // including the storage checks.
        if (openUrlInBrowser(activity, packageName, deepLink, listener)) {
            return 2;
        }
        int result;
        // Unavailable storage shows a toast, while too little space returns 0 with no message.
        if (StorageUtil.isStorageAvailable()) {
            if (!StorageUtil.hasEnoughSpace()) {
                result = 0;
            } else {
                // This is the stored ID for the package. It is 0 when packageName is empty, which
                // skips the reuse check below.
                long downloadId = !TextUtils.isEmpty(packageName) ? PrefUtils.getLong(activity, packageName) : 0L;
                DownloadManager downloadManager = (DownloadManager)activity.getSystemService("download");
                String splashUrl;
                if (downloadId > 0L) {
                    try {
                        // openDownloadedFile throws if the file cannot be opened. The exception is
                        // caught below, and the flow continues to the status query.
                        boolean downloaded = downloadManager.openDownloadedFile(downloadId) != null;
                        if (downloaded) {
                            Uri fileUri = getDownloadedFileUri(activity, downloadId);
                            if (installApk(activity, fileUri, listener)) {
                                if (isSplash) {
                                    splashUrl = PrefUtils.getString(activity, "splash_sfurl");
                                    UrlPinger.pingUrl(splashUrl);
                                }

                                // Launching the installer returns 0, not 1 or 2. If installApk
                                // fails, the method goes on toward a fresh download.
                                return 0;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With no network the method returns 0 without a toast.
                if (!DictConfigClient.isNetworkAvailable(activity)) {
                    result = 0;
                } else {
                    boolean downloading = false;
                    Cursor cursor = null;

                    try {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        cursor = downloadManager.query(query);
                        // Only a running job counts as in progress. Pending, paused and failed
                        // jobs are removed from DownloadManager. A successful job is kept but
                        // still treated as not downloading, so each of these cases leads to a new
                        // enqueue below.
                        if (cursor != null && cursor.moveToFirst()) {
                            // DownloadManager status: 1 pending, 2 running, 4 paused, 8 successful, 16 failed
                            switch(cursor.getInt(cursor.getColumnIndexOrThrow("status"))) {
                                case 1:
                                    downloadManager.remove(downloadId);
                                    downloading = false;
                                    break;
                                case 2:
                                    downloading = true;
                                    break;
                                case 4:
                                    downloadManager.remove(downloadId);
                                    downloading = false;
                                    break;
                                case 8:
                                    downloading = false;
                                    break;
                                case 16:
                                    downloadManager.remove(downloadId);
                                    downloading = false;
                                    break;
                                default:
                                    downloading = false;
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        SkinDatabase.closeCursor(cursor);
                    }

                    if (!downloading) {
                        // Without allowMobileNetwork, a non-Wi-Fi connection returns 3 before
                        // anything is enqueued.
                        if (!allowMobileNetwork && !DictConfigClient.isWifi(activity)) {
                            return 3;
                        } else {
                            if (listener != null) {
                                listener.onSelect(1);
                            }

                            enqueueDownload(activity, downloadUrl, packageName, isSplash, downloadManager);
                            if (listener != null) {
                                listener.onCancel();
                            }

                            // The result is 1 even when enqueueDownload fails inside, because it
                            // swallows its exceptions.
                            result = 1;
                        }
                    } else {
                        // A job that is already running only shows a toast, with the splash
                        // message or the skin message.
                        if (!isSplash) {
                            ToastUtil.makeText(activity, R.string.skin_ad_downloadding, 0).show();
                        } else {
                            ToastUtil.makeText(activity, R.string.splash_ad_downloadding, 0).show();
                        }

                        result = 0;
                    }
                }
            }
        } else {
            ToastUtil.makeText(activity, R.string.splash_ad_no_sdcard, 0).show();
            result = 0;
        }

        return result;
    }

    /**
     * Saves the APK to the public Downloads folder as packageName.apk, or under a name guessed
     * from the URL when packageName is empty. The new ID is stored under the package name and
     * under extra_download_id. For splash downloads it is also stored under splash_downloadId,
     * which installDownloadedApk compares against.
     */
    private static void enqueueDownload(Activity activity, String downloadUrl, String packageName, boolean isSplash, DownloadManager downloadManager) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(1);
            String apkName = packageName + ".apk";
            String fileName = apkName;
            if (TextUtils.isEmpty(packageName)) {
                fileName = URLUtil.guessFileName(downloadUrl, (String)null, "application/vnd.android.package-archive");
            }

            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            long downloadId = downloadManager.enqueue(request);
            if (!TextUtils.isEmpty(packageName)) {
                PrefUtils.putLong(activity, packageName, downloadId);
            }

            PrefUtils.putLong(activity, "extra_download_id", downloadId);
            if (isSplash) {
                // Splash downloads ping the splash_dsurl tracking URL at the moment they are
                // enqueued.
                String splashUrl = PrefUtils.getString(activity, "splash_dsurl");
                UrlPinger.pingUrl(splashUrl);
                PrefUtils.putLong(activity, "splash_downloadId", downloadId);
                ToastUtil.makeText(activity, R.string.splash_ad_downloadding, 0).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens deepLink through a VIEW intent, but only when deepLink and packageName are non-empty
     * and the package is installed. Returns false if no activity can handle the intent or if
     * starting it throws.
     */
    private static boolean openUrlInBrowser(Context context, String packageName, String deepLink, PageActionListener listener) {
        boolean opened = false;
        if (!TextUtils.isEmpty(deepLink) && !TextUtils.isEmpty(packageName) && AppPackageUtil.isPackageInstalled(context, packageName)) {
            try {
                Uri uri = Uri.parse(deepLink);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.addFlags(268435456);
                intent.addCategory("android.intent.category.BROWSABLE");
                // The resolvability check keeps startActivity from being called with no handler,
                // and the listener is notified only when a handler exists.
                boolean canHandle = AppPackageUtil.canHandleIntent(context, intent);
                if (canHandle) {
                    if (listener != null) {
                        listener.onSelect(2);
                    }

                    context.startActivity(intent);
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                opened = canHandle;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return opened;
    }

    public static boolean installApk(Context context, Uri uri) {
        return installApk(context, uri, (PageActionListener)null);
    }

    /**
     * Launches the system installer for uri. True means startActivity returned without throwing,
     * not that installation happened. A null uri returns false.
     */
    public static boolean installApk(Context context, Uri uri, PageActionListener listener) {
        boolean started = false;
        if (uri != null) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(268435456);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(1);
                }

                if (listener != null) {
                    listener.onSelect(1);
                }

                context.startActivity(intent);
                if (listener != null) {
                    listener.onCancel();
                }

                started = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return started;
    }

    /**
     * Handles a finished download ID by launching the installer. It pings splash_sfurl only when
     * this ID equals the stored splash_downloadId. IDs of 0 or below, and files that cannot be
     * opened, do nothing.
     */
    public static void installDownloadedApk(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService("download");
        if (downloadId > 0L) {
            try {
                boolean downloaded = downloadManager.openDownloadedFile(downloadId) != null;
                if (downloaded) {
                    Uri fileUri = getDownloadedFileUri(context, downloadId);
                    boolean installed = installApk(context, fileUri);
                    long splashDownloadId = PrefUtils.getLong(context, "splash_downloadId");
                    if (installed && splashDownloadId == downloadId) {
                        String downloadSkinString = PrefUtils.getString(context, "splash_sfurl");
                        UrlPinger.pingUrl(downloadSkinString);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Chooses the URI form by API level: below 23 it uses DownloadManager's own URI, on 23 a file
     * URI, and from 24 a FileProviderUtils URI built from the downloaded file path.
     */
    public static Uri getDownloadedFileUri(Context context, long downloadId) {
        Uri uri;
        if (Build.VERSION.SDK_INT < 23) {
            DownloadManager downloadManager = (DownloadManager)context.getSystemService("download");
            uri = downloadManager.getUriForDownloadedFile(downloadId);
        } else if (Build.VERSION.SDK_INT < 24) {
            File downloadeFile = getDownloadedFile(context, downloadId);
            uri = Uri.fromFile(downloadeFile);
        } else {
            File downloadeFile = getDownloadedFile(context, downloadId);
            uri = FileProviderUtils.getUriForFile(context, downloadeFile);
        }

        return uri;
    }

    /**
     * Returns the file at the download's local_uri only when the job with that ID has succeeded
     * (status 8). Otherwise, and for ID -1, it returns null.
     */
    static File getDownloadedFile(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager)context.getSystemService("download");
        File file = null;
        if (downloadId != -1L) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(8);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
                    if (!TextUtils.isEmpty(localUri)) {
                        file = new File(Uri.parse(localUri).getPath());
                    }
                }

                cursor.close();
            }
        }

        return file;
    }
}
