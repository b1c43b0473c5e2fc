/*
 * Runs one shared download of the offline voice model through a download service in the same app
 * package, bound by intent action. download(start) deletes any earlier model file, checks the
 * network and binds. Because binding is asynchronous, waitForService polls for up to four seconds
 * before doDownload starts the transfer. The service reports through the callback stub, which
 * posts each event as a numbered message to the handler; the handler updates downloading and
 * progress and tells the listeners. isModelInstalled later moves the finished file to the plugin
 * model path.
 */
package com.tencent.qqpinyin.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;

public class VoiceDownloadManager {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static VoiceDownloadManager instance;
    int progress;
    String logTag = "VoiceDownloadManager";
    private String modelUrl = null;
    private Context context = null;
    private SkinComponents skinManager = null;
    private DownloadListener2 listener = null;
    private DownloadCallback downloadCallback = null;
    private ServiceConnection connection;
    private IDownloadApkService downloadService;
    private boolean downloading = false;
    /**
     * Binder callback that turns each event into a handler message: 2 success, 1 error, 3
     * progress, 5 finish, 6 state. Listener work then runs on the handler's thread, not the binder
     * thread.
     */
    private DownloadApkCallback callback = new DownloadApkCallback.DownloadApkCallbackStub() {
        @Override
        public void onSuccess(String result) throws RemoteException {
            handler.obtainMessage(2, result).sendToTarget();
        }
        @Override
        public void onError(String error) throws RemoteException {
            handler.obtainMessage(1, error).sendToTarget();
        }
        @Override
        public void onProgress(int progress) throws RemoteException {
            handler.obtainMessage(3, progress).sendToTarget();
        }
        @Override
        public void onFinish() throws RemoteException {
            handler.obtainMessage(5).sendToTarget();
        }
        @Override
        public void onStateChanged(int state) throws RemoteException {
            handler.obtainMessage(6, state).sendToTarget();
        }
    };
    private CountDownTimer waitTimer;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that first created the singleton. This class posts codes 4 and 7 itself; they do not come
     * from the service.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:{
                    String result = (String) msg.obj;
                    // Success unbinds first, which also calls the service's cancelDownload, and
                    // then notifies both listeners.
                    unbindService();
                    downloading = false;
                    if(listener != null) {
                        listener.onDownloadFinish();
                    }
                    if(downloadCallback != null) {
                        downloadCallback.downloadFinish();
                    }
                    break;
                }
                case 1:{
                    String error = (String) msg.obj;
                    onDownloadFailed(error);
                    downloading = false;
                    if(listener != null) {
                        listener.onError(1);
                    }
                    break;
                }
                case 3:{

                    // Cached so getProgress can answer without the service.
                    progress = (int) msg.obj;
                    if(listener != null) {
                        listener.onProgress(progress);
                    }
                    break;
                }
                case 5:{
                    // Finish from the service, or low storage from code 6, deletes the whole
                    // download directory and is reported as error 5.
                    cleanupApk();
                    downloading = false;
                    if(listener != null) {
                        listener.onError(5);
                    }
                    break;
                }
                case 6:{
                    if (msg != null && msg.obj != null) {
                        // The state value is stored as the remaining offline package size. If
                        // available storage is at or below that same number, code 5 is posted to
                        // abort and clean up.
                        float surplusSizeMb = (int) msg.obj;
                        SettingsManager.getInstance().setVoiceOffApkSize(surplusSizeMb);
                        SettingsManager.getInstance().hasPendingWrites(16);
                        if (StorageUtil.getAvailableStorageBytes() <= ((int) msg.obj)) {
                            handler.obtainMessage(5).sendToTarget();
                        }
                    }
                    break;
                }
                // Posted by download() when no network is available.
                case 7:{
                    downloading = false;
                    if(listener != null) {
                        listener.onError(7);
                    }
                }break;
                // Posted by doDownload() when the service is still not connected after the wait.
                case 4:{
                    downloading = false;
                    if(listener != null) {
                        listener.onError(4);
                    }
                }break;
            }

        }
    };
    /**
     * Set in onServiceConnected and cleared only by unbindService; waitForService polls it.
     */
    private boolean bound = false;
    private VoiceDownloadManager(Context context, SkinComponents skinManager) {
        this.context = context.getApplicationContext();
        this.skinManager = skinManager;
    }

    /**
     * The arguments matter only on the first call: later callers get the existing instance
     * whatever they pass, and only the application context is kept.
     */
    public static VoiceDownloadManager getInstance(Context context, SkinComponents skinManager) {
        if (instance == null) {
            synchronized (VoiceDownloadManager.class) {
                if (instance == null) {
                    instance = new VoiceDownloadManager(context, skinManager);
                }
            }
        }
        return instance;
    }
    /**
     * Binds again on every call. downloadService is non-null here only if an earlier connection is
     * still alive; otherwise the wait path runs.
     */
    private void connectAndDownload(Boolean start) {
        bindService();
        if (downloadService == null) {
            //下载服务未指向
            waitForService(start);
        } else {
            doDownload(start);
        }
    }

    /**
     * 启动前等待启动绑定
     */
    private void waitForService(final boolean start) {
        // Checks every 50 ms for up to 4000 ms. When time runs out, doDownload runs anyway and
        // posts code 4 if the service never connected.
        waitTimer = new CountDownTimer(4000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (bound) {
                    //绑定上了下载服务
                    if (waitTimer != null) {
                        waitTimer.cancel();
                        waitTimer = null;
                    }
                    // The timer is cancelled and nulled first, so a later tick cannot start the
                    // download a second time.
                    doDownload(start);
                }

            }
            @Override
            public void onFinish() {
                doDownload(start);
            }
        };
       waitTimer.start();
    }
    public int getProgress() {
        return progress;
    }

    /**
     * 实际下载逻辑
     */
    private void doDownload(boolean start) {
        if(downloadService == null){    //申请下载失败
            handler.obtainMessage(4).sendToTarget();
            return;
        }
        try {
            progress = 0;
            downloading = true;
            // With start false, the download is requested and then the callback is detached at
            // once, so no progress or result messages follow.
            downloadService.startDownload(modelUrl, "model2.0.awb");
            if (start) {
                downloadService.resumeDownload();
            } else {
                cancelDownload();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only unregisters this manager's callback; no later events reach the handler, and the
     * downloading flag is not changed.
     */
    public void cancelDownload() {
        try {
            if (downloadService != null) {
                downloadService.unregisterCallback();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the service to pause. cancel() makes the same call but silently ignores any exception.
     */
    public void pause(){
        if (downloadService != null){
            try {
                downloadService.pauseDownload();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Unbinds first, then deletes the directory at the storage root plus the apk path, and only if
     * it exists and is non-empty.
     */
    private void cleanupApk(){
        unbindService();
        String sdcardDataDir = StorageUtil.getStorageRoot() + context.getString(R.string.sdcard_apk_path);
        if (FileUtils.existsNonEmpty(sdcardDataDir)) {
            FileUtils.deleteDirectoryWithRename(sdcardDataDir, true);
        }
    }
    private void onDownloadFailed(String error){
        unbindService();
    }

    /**
     * Uses the service's live flag when connected and caches it. With no service, or after a
     * RemoteException, the last cached value is returned.
     */
    public boolean isDownloading() {
        if (downloadService != null) {
            //查询下载中标志的变量（普通变量）
            try {
                downloading = downloadService.isDownloading();
            } catch (RemoteException e) {
                Log.v(logTag, "", e);
                e.printStackTrace();
            }
        }
        return downloading;
    }
    /**
     * Reattaches to an already connected service. Returns false when not connected or when the
     * call fails.
     */
    public boolean registerCallback() {
        if(downloadService == null){
            return false;
        }
        try {
            downloadService.registerCallback(callback);
            downloading = downloadService.isDownloading();
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
    /**
     * Example: downloading with start true returns at once; downloading with start false only
     * detaches the callback; in any other case a fresh download begins.
     */
    public void download(boolean start) {
        if(downloading && start){
            //正在下载，继续下载
            return;
        }
        if(downloading && !start){
            //正在下载，暂停下载
            cancelDownload();
            return;
        }

        // Any earlier model file at the download path is deleted before a new transfer is
        // requested.
        String modelPath = StorageUtil.getDownloadModelPath(context,context.getString(R.string.sdcard_apk_path) + File.separator + "model2.0.awb");
        if (FileUtils.existsNonEmpty(modelPath)){
            FileUtils.deleteFileSafely(modelPath);
        }
        if(DictConfigClient.isNetworkAvailable(context)){
            modelUrl = "https://cdn.example/model2.0.awb";
            connectAndDownload(start);
        }else {
            handler.obtainMessage(7, 0).sendToTarget();
        }
    }
    private void bindService() {
        // Each bind replaces the previous ServiceConnection, so unbindService acts on the most
        // recent one only.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadService = IDownloadApkService.Stub.asInterface(service);
                try {
                    downloadService.registerCallback(callback);
                    // bound becomes true even if registering the callback throws, and that ends
                    // the wait in waitForService.
                    downloading = downloadService.isDownloading();
                } catch (RemoteException e) {
                }
                bound = true;
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clears only the service reference; bound stays true until unbindService runs.
                downloadService = null;
            }
        };
        Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.download.apk");
        intent.setPackage(context.getPackageName());
            // Binds through the application context with the package set, so the implicit action
            // resolves only inside this app.
            QQPYInputMethodApplication.getApplictionContext().bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
    }
    /**
     * Does nothing unless bound. Otherwise it asks the service to cancel, unbinds, ignores any
     * exception, and then resets bound and downloadService.
     */
    private void unbindService() {
        if (bound) {
            try {
                if (downloadService != null) {
                    downloadService.cancelDownload();
                    context.unbindService(connection);
                }
            } catch (Exception e) {
            }
            bound = false;
            downloadService = null;
        }
    }

    public void cancel(){
        try {
            if (downloadService != null){
                downloadService.pauseDownload();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false if no non-empty downloaded file exists. Otherwise it replaces any file at the
     * plugin path with a copy, deletes the downloaded file and returns whether the copy succeeded.
     */
    public boolean isModelInstalled() {
        String filePath = StorageUtil.getDownloadModelPath(context,context.getString(R.string.sdcard_apk_path)+File.separator + "model2.0.awb");
        String newFilePath = StorageUtil.getPluginModelPath(context,context.getString(R.string.sdcard_plugin_path)+File.separator  + "model2.0.awb");
        if (!FileUtils.existsNonEmpty(filePath)) {
            return false;
        }else {
            if(FileUtils.existsNonEmpty(newFilePath)){
                FileUtils.deleteFile(newFilePath);
                boolean result =FileUtils.copyFile(filePath, newFilePath);
                FileUtils.deleteFile(filePath);
                return result;
            }else{
                boolean result = FileUtils.copyFile(filePath, newFilePath);
                FileUtils.deleteFile(filePath);
                return result;
            }
        }


    }

    public void uninstallOfflineService() {
        openUninstallPage(context, "com.evrovan.speech.offlineservice");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context passed in may be the application
     * context rather than an Activity.
     */
    public static void openUninstallPage(Context context, String packageName) {
        Uri packageURI = Uri.parse("package:"+packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);
    }

    /**
     * onError receives the handler codes 1, 4, 5 or 7.
     */
    public interface DownloadListener2 {
        void onDownloadFinish();

        void onError(int errorCode);

        void onProgress(int progress);
    }

    public void setDownloadListener(DownloadListener2 downloadListener) {
        this.listener =  downloadListener;
    }

    /**
     * Told only that the model download has finished, beside the DownloadListener2.
     */
    public interface DownloadCallback {
        void downloadFinish();
    }

    public void setDownloadCallback(DownloadCallback callback) {
        this.downloadCallback = callback;
    }
    /**
     * Pauses and unbinds, then deletes the download directory only while downloading is still set.
     */
    public void release(){
        cancel();
        unbindService();
        String sdcardDataDir = StorageUtil.getStorageRoot() + context.getString(R.string.sdcard_apk_path);
        if (downloading && FileUtils.existsNonEmpty(sdcardDataDir)) {
            FileUtils.deleteDirectoryWithRename(sdcardDataDir, true);
        }
    }
}
