/*
 * Downloads an APK in the background, hands it to the installer, and reports progress and outcome
 * by broadcast. Requests arrive through startService or the control broadcast. startDownload first
 * tries a cached APK; otherwise it starts a watcher thread and a download thread that share
 * downloadStatus and downloadFinished. The watcher waits until the download ends, the network
 * drops or it is interrupted, then posts a result code to a main-thread Handler. That Handler
 * installs and caches the file, sends state, error and progress broadcasts, and feeds the
 * notification handler. stopDownload tears everything down and ends the process.
 */
package com.tencent.qqpinyin.activity;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.data.ImeSetup;
import com.tencent.qqpinyin.expression.ApkInstaller;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * 下载并安装apk的Service
 */
public class DownloadService extends Service implements Runnable {
    /**
     * Result of the last download call. It is reset to -4 before each start; afterwards 1 means
     * success, -3 means cancellation, and any other value ends in stopDownload.
     */
    private int downloadStatus;
    private DownloadNotificationHandler taskHandler = null;
    /**
     * message_key 1 starts a download using url_key and url_type, 2 stops it, and 6 forwards
     * message 1 to the notification handler. Other keys are ignored.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int messageKey = intent.getIntExtra("message_key", 0);
            String type = intent.getStringExtra("url_type");

            switch (messageKey) {
                case 1:
                    String url = intent.getStringExtra("url_key");
                    startDownload(url, type);
                    break;
                case 2:
                    stopDownload();
                    break;
                case 6:
                    taskHandler.sendEmptyMessage(1);
                    break;
            }
        }
    };

    private SharedPreferences prefs;
    private static final String APK_DOWNLOAD_CONFIG = "SkinApkDownloadConfig";
    private static final String APK_DOWNLOAD_PATH = "sp_key_apk_path";
    private static final String APK_DOWNLOAD_SIZE = "sp_key_apk_size";

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("com.tencent.qqpinyin.download.control.action");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
        taskHandler = new DownloadNotificationHandler(this, 100);
        // MODE_MULTI_PROCESS makes the framework reload the file when another process may have
        // changed it. Here the store holds the cached APK path and its byte length.
        prefs = getSharedPreferences(APK_DOWNLOAD_CONFIG, Context.MODE_MULTI_PROCESS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
    }

    /**
     * Only message_key 1 is handled here; other commands come by broadcast. START_NOT_STICKY keeps
     * the system from restarting the service with a null intent after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            try {
                int messageKey = intent.getIntExtra("message_key", 0);
                if (messageKey == 1) {
                    String type = intent.getStringExtra("url_type");
                    String url = intent.getStringExtra("url_key");
                    startDownload(url, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * 下载完成后，缓存apk路径和文件长度
     *
     * @param type      下载类型
     * @param cachePath apk路径
     */
    private void cacheApkPath(String type, String cachePath) {
        // Only type_apk downloads are remembered, and only when the file exists, so
        // getCachedApkPath can later compare the stored length with the file on disk.
        if (prefs != null && "type_apk".equals(type)) {
            SharedPreferences.Editor editor = prefs.edit();
            if (!TextUtils.isEmpty(cachePath)) {
                File cacheDapkFile = new File(cachePath);
                if (cacheDapkFile.exists()) {
                    editor.putString(APK_DOWNLOAD_PATH, cachePath);
                    editor.putLong(APK_DOWNLOAD_SIZE, cacheDapkFile.length());
                    SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
                }
            }
        }
    }

    /**
     * 获取缓存的最后下载的apk地址
     * 根据文件长度和保存时长判断缓存是否有效，无效时清除缓存
     *
     * @return 有效的apk路径，无则为null
     */
    private String getCachedApkPath() {
        String path = null;
        if (prefs != null) {
            String cachePath = prefs.getString(APK_DOWNLOAD_PATH, "");
            long cacheSize = prefs.getLong(APK_DOWNLOAD_SIZE, 0);
            // An empty path or a zero length means nothing was cached. That case returns null
            // without touching the store.
            if (!TextUtils.isEmpty(cachePath) && cacheSize != 0) {
                File cacheDapkFile = new File(cachePath);
                boolean isCacheExisted = cacheDapkFile.exists();
                boolean isValidTime = false;
                if (isCacheExisted) {
                    //缓存超过72小时作废
                    long duration = System.currentTimeMillis() - cacheDapkFile.lastModified();
                    // 259200000 ms = 72 h × 3600 s × 1000 ms. isValidTime is true when the file is
                    // older than that, so a usable cache needs it to be false.
                    isValidTime = duration > 259200000L;
                }
                // The file must still have exactly the stored byte length.
                boolean isValidLength = cacheDapkFile.length() == cacheSize;
                if (isCacheExisted && isValidLength && !isValidTime) {
                    path = cachePath;
                }
                if (TextUtils.isEmpty(path)) {
                    //清除无效缓存
                    SharedPreferences.Editor editor = prefs.edit();
                    // clear() wipes the whole store, path and length together, so the next lookup
                    // exits at the empty-path check.
                    editor.clear();
                    SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
                }
            }
        }
        return path;
    }


    /**
     * Set by startDownload and interrupted by stopDownload. The watcher runnable also reads
     * updateThread to notice its own interruption.
     */
    private Thread updateThread = null;
    private Thread mgrThread = null;
    /**
     * Written by the download thread when its download call returns; the watcher spins until it
     * becomes true.
     */
    private boolean downloadFinished = false;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void run() {

    }

    /**
     * All three broadcasts use the same service action. A listener tells them apart by message_key
     * (this service sends 5 for progress, 4 for error and 3 for state) and reads the value under
     * the given key.
     */
    public void sendProgressBroadcast(int msgKey, String progressKey, int value) {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.download.service.action");
        intent.putExtra("message_key", msgKey);
        intent.putExtra(progressKey, value);
        sendBroadcast(intent);
    }

    public void sendErrorBroadcast(int msgKey,
                                   String errorKey, String error) {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.download.service.action");
        intent.putExtra("message_key", msgKey);
        intent.putExtra(errorKey, error);
        sendBroadcast(intent);
    }

    public void sendStateBroadcast(int msgKey) {
        final Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.download.service.action");
        intent.putExtra("message_key", msgKey);
        sendBroadcast(intent);
    }

    private void startDownload(final String url, final String type) {
        // A null or empty URL is ignored, and no broadcast is sent.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if ("type_apk".equals(type)) {
            //检查是否有缓存的apk可安装
            String cachedPath = getCachedApkPath();
            // A fresh cached APK skips the network. It gets the same state broadcast and
            // front-of-queue notification message as a finished download, then is installed, and
            // the service stops.
            if (!TextUtils.isEmpty(cachedPath)) {
                this.sendStateBroadcast(3);
                taskHandler.sendMessageAtFrontOfQueue(taskHandler.obtainMessage(2));
                installApk(cachedPath);
                stopDownload();
                return;
            }
        }

        // Created on the calling thread, which is the main thread for both onStartCommand and
        // onReceive. Its messages run there, while the worker threads post to it.
        final Handler handler = new Handler() {
            private int lastPercent = 0;

            public void handleMessage(final Message msg) {
                // what 1 means a finished download. The path is rebuilt with getTempApkPath rather
                // than passed along, so it must resolve to the file the download thread wrote.
                if (msg.what == 1) {
                    DownloadService.this.sendStateBroadcast(3);
                    taskHandler.sendMessageAtFrontOfQueue(taskHandler.obtainMessage(2));
                    String cachePath = getTempApkPath();
                    installApk(cachePath);
                    cacheApkPath(type, cachePath);
                    stopDownload();
                } else if (msg.what == 2) {
                    // When the watcher posts 2 on network loss it attaches no data, so error_str
                    // is null and the error broadcast carries null.
                    String error = msg.getData().getString("error_str");
                    DownloadService.this.sendErrorBroadcast(4, "error_key", error);
                } else if (msg.what == 3) {
                    Bundle b = msg.getData();
                    // finishPercent is a fraction, so 0.456 becomes 45 after truncation. The
                    // broadcast fires only when the whole percent changes, while the notification
                    // handler gets every update along with the byte count.
                    int percent = (int) (b.getDouble("finishPercent") * 100);
                    int size = b.getInt("currentSize");
                    if (lastPercent != percent) {
                        lastPercent = percent;
                        DownloadService.this.sendProgressBroadcast(5, "progress_key", lastPercent);
                    }
                    DownloadService.this.sendProgressMessage(size, percent);
                } else if (msg.what == -3) {
                    DownloadService.this.stopDownload();
                } else if (msg.what == 4) {
                    taskHandler.sendMessage(taskHandler.obtainMessage(4, msg.arg1, 0));
                } else {
                    // Any other code ends here, including 0 when downloadStatus was neither 1 nor
                    // -3.
                    DownloadService.this.stopDownload();
                }
                super.handleMessage(msg);
            }
        };

        final Runnable downloadRunnable = new Runnable() {

            @Override
            public void run() {
                // With storage available, the file goes to the storage temp folder. Otherwise
                // downloadToFile chooses the location for the same file name.
                if (StorageUtil.isStorageAvailable()) {
                    String tmppath = StorageUtil.getStorageRoot() + getResources().getString(R.string.sdcard_temp_path) + "/newPackage.apk";
                    downloadStatus = HttpClientConfigurer.getInstance(DownloadService.this).download(url, tmppath, handler);
                } else {
                    downloadStatus = HttpClientConfigurer.getInstance(DownloadService.this).downloadToFile(url, "newPackage.apk", handler);
                }
                // Set only after downloadStatus has been written, so the watcher reads the final
                // status once it sees this flag.
                downloadFinished = true;
            }
        };
        final Runnable updateRunnable = new Runnable() {

            @Override
            public void run() {
                //等待下载结束、线程中断或网络断开
                while (!downloadFinished && !updateThread.isInterrupted() && DictConfigClient.isNetworkAvailable(DownloadService.this)) {
                }
                // Network loss is checked first, so it wins even if the download has also
                // finished.
                if (!DictConfigClient.isNetworkAvailable(DownloadService.this)) {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    handler.sendMessage(message);
                    return;
                }
                if (updateThread.isInterrupted()) {
                    final Message message = new Message();
                    message.what = -3;
                    handler.sendMessage(message);
                    return;
                }
                // If downloadStatus is neither 1 nor -3, the message keeps what 0 and the
                // handler's fallback branch stops the service.
                final Message message = handler.obtainMessage();
                if (downloadStatus == 1) {
                    message.what = 1;
                    // Dictionaries are initialised on this worker thread before the success
                    // message is posted, so the install starts only after that finishes.
                    new ImeSetup(DownloadService.this).initDictionaries();
                } else if (downloadStatus == -3) {
                    message.what = -3;
                }
                handler.sendMessage(message);
            }
        };


        // Both shared values are reset before either thread starts. Otherwise a leftover true in
        // downloadFinished from an earlier run would end the new watcher at once. The watcher is
        // started first.
        downloadStatus = -4;
        downloadFinished = false;
        updateThread = new Thread(updateRunnable);
        updateThread.setName("updateTask");
        updateThread.start();
        mgrThread = new Thread(downloadRunnable);
        mgrThread.setName("upDateMgr");
        mgrThread.start();
    }

    private String getTempApkPath() {
        String rootPath = StorageUtil.getStorageRoot();
        String tmppath = null;
        if (rootPath == null) {
            tmppath = getFilesDir().toString() + "/newPackage.apk";
        } else {
            tmppath = rootPath + getResources().getString(R.string.sdcard_temp_path) + "/newPackage.apk";
        }
        return tmppath;
    }

    private void sendProgressMessage(int currentSize, int percent) {
        Message message = taskHandler.obtainMessage(3);
        message.arg1 = currentSize;
        message.arg2 = percent;
        taskHandler.sendMessage(message);
    }

    private void stopDownload() {
        // The teardown lives in the listener given to the notification handler, and message 2 is
        // posted only after the listener is set. The teardown waits 500 ms, cancels the HTTP
        // client, interrupts both threads, stops the service, and then ends the whole process with
        // System.exit(0).
        taskHandler.setListener(new DownloadNotificationHandler.OnHandledListener() {
            @Override
            public void onHandled() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                HttpClientConfigurer.getInstance(DownloadService.this).cancel();
                if (updateThread != null) updateThread.interrupt();
                if (mgrThread != null) mgrThread.interrupt();
                stopSelf();
                System.exit(0);
            }
        });
        taskHandler.sendEmptyMessage(2);
    }

    @SuppressWarnings("deprecation")
    private void installApk(String path) {
        ApkInstaller.installApk(getApplicationContext(), path);
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 300 running services and matches them by fully qualified class name.
        List<ActivityManager.RunningServiceInfo> lists = manager.getRunningServices(300);
        String className = DownloadService.class.getName();
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i).service.getClassName().toString().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
