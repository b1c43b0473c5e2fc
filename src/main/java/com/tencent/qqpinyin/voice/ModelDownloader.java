/*
 * Downloads the offline speech model through a separate download service that it binds to.
 * download() removes any stale model file, checks the network, binds, and then starts at once or
 * polls for the connection with short timers. Service callbacks are reposted as numbered messages
 * to a Handler, which updates the shared downloading flag, unbinds, cleans the download directory
 * and notifies the OfflinePackListener. moveModelToPlugin() then moves the file into the plugin
 * directory where SpeechEngineManager checks for it.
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
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.util.StorageUtils;

import java.io.File;

public class ModelDownloader {

  /**
   * Set by setListener; every method is called from the Handler, so on the thread that created
   * this object.
   */
  public interface OfflinePackListener {
    // error code: 1:download failed 4:download service not connected 7:no available network
    public void onError(int errorCode);
    public void onDownloadFinish();
    public void onProgress(int percent);
  }

  private static ModelDownloader instance = null;
  private String downloadUrl = null;
  private Context context = null;
  private SkinHost skinManager = null;
  private OfflinePackListener listener = null;
  /**
   * Cached download state: set when a download starts, cleared by each terminal message, and
   * refreshed from the service on connect, in isDownloading and in registerCallback.
   */
  private boolean downloading = false;
  /**
   * Counts the 50 ms timer rounds of retryBind; download() resets it to zero.
   */
  private int retryCount = 0;
  /**
   * Polled by retryBind to decide whether to keep waiting for the bind.
   */
  private boolean serviceConnected = false;
  private CountDownTimer retryTimer;

  private IDownloadApkService remoteService;
  private final ServiceConnection serviceConnection = new ServiceConnection() {
      // The flag is set even when the remote calls throw, so retryBind stops waiting and
      // startDownload decides by remoteService alone.
      public final void onServiceConnected(ComponentName className, IBinder service) {
          remoteService = IDownloadApkService.Stub.asInterface(service);
          try {
              remoteService.registerCallback(callback);
              downloading = remoteService.isDownloading();
          } catch (RemoteException e) {
          }
          ModelDownloader.this.serviceConnected = true;
      }

      public final void onServiceDisconnected(ComponentName className) {
          remoteService = null;
          ModelDownloader.this.serviceConnected = false;
      }
  };

  /**
   * Service callbacks arrive on a binder thread; each only posts a message, so state changes and
   * listener calls all happen on the handler's thread. Codes: 1 error, 2 success with path, 3
   * progress, 5 finish, 6 reported size.
   */
  private DownloadApkCallback callback = new DownloadApkCallback.DownloadApkCallbackStub() {
    @Override
    public final void onSuccess(String path) throws RemoteException {
        handler.obtainMessage(2, path).sendToTarget();
    }

    @Override
    public final void onError(String reason) throws RemoteException {
        handler.obtainMessage(1, reason).sendToTarget();
    }

    @Override
    public final void onProgress(int percent) throws RemoteException {
        handler.obtainMessage(3, percent).sendToTarget();
    };

    @Override
    public final void onFinish() throws RemoteException {
        handler.obtainMessage(5).sendToTarget();
    }

    @Override
    public final void onStateChanged(int status) throws RemoteException {
        handler.obtainMessage(6, status).sendToTarget();
    };
  };

  private Handler handler = new Handler() {

    public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      // Failure: unbinding also asks the service to cancel, then error 1 is reported.
      case 1:
        String reason = (String) msg.obj;
        unbindService();
        downloading = false;
        if (listener != null) {
          listener.onError(1);
        }
        break;
      // Success with a path: the render context is refreshed before the listener is told.
      case 2:
        String path = (String) msg.obj;
        unbindService();
        if (skinManager != null) {
          skinManager.getRenderContext().refresh();
        }

        downloading = false;
        if (listener != null) {
          listener.onDownloadFinish();
        }
        break;
      case 3:
        int percent = (Integer) msg.obj;
        if (listener != null) {
          listener.onProgress(percent);
        }
        break;
      case 4:
        // 下载服务未连接
        downloading = false;
        if (listener != null) {
          listener.onError(4);
        }
        break;
      // Finish: unlike success, the whole download directory is emptied before the listener is
      // told.
      case 5:
        unbindService();
        if (FileUtils.existsNonEmpty((new StringBuilder(StorageUtils.getSdCardPath())).append(
            context.getString(R.string.sdcard_apk_path)).toString())) {
          FileUtils.deleteDirectoryContents(
              (new StringBuilder(StorageUtils.getSdCardPath())).append(
                  context.getString(R.string.sdcard_apk_path)).toString(), true);
        }

        downloading = false;
        if (listener != null) {
          listener.onDownloadFinish();
        }
        break;
      case 6: // apk size reported
        if (msg != null && msg.obj != null) {
          int state = (Integer) msg.obj;
          SettingsManager.getInstance().setVoiceOffApkSize((float)state);
          SettingsManager.getInstance().hasPendingWrites(16);
          // If free space does not exceed the reported size, for example 50 free and 50 needed,
          // the download is abandoned: cleanUp runs while downloading is still true, so the
          // directory is emptied, and message 1 then reports error 1.
          if (StorageUtils.getAvailableSize() <= state) {
            if (skinManager != null) {
              SkinToastManager.getInstance(skinManager).showToast((CharSequence) "SDCard\u5927\u5c0f\u4e0d\u8db3\u2026", 0);
            } else {
              Toast.makeText(context, "SDCard\u5927\u5c0f\u4e0d\u8db3\u2026", Toast.LENGTH_SHORT).show();
            }
            cleanUp();
            handler.obtainMessage(1).sendToTarget();
          }
        }
        break;
      // No network, posted by download() before any bind.
      case 7:
        downloading = false;
        if (listener != null) {
          listener.onError(7);
        }
        break;
      }
    }
  };

  private boolean bound = false;

  private ModelDownloader(Context context, SkinHost skinManager) {
    this.context = context;
    this.skinManager = skinManager;
  }

  /**
   * Double-checked singleton; the context and skin host of the first call are kept and later
   * arguments are ignored.
   */
  public static ModelDownloader getInstance(Context context, SkinHost skinManager) {
   if (instance == null) {
      synchronized (ModelDownloader.class) {
        if (instance == null) {
          instance = new ModelDownloader(context, skinManager);
        }
      }
    }
    return instance;
  }

  /**
   * Polls for the connection in 50 ms steps. Trace: download() sets retryCount to 0; rounds 1 to
   * 10 schedule another timer while unconnected, and round 11 calls startDownload regardless, so
   * the wait is at most about 550 ms. If remoteService is still null then, the result is error 4.
   */
  private void retryBind(final boolean isbackground) {
    retryTimer = new CountDownTimer(50L, 50L) {

      @Override
      public final void onFinish() {
        retryCount++;
        if (!serviceConnected && retryCount <= 10) {
          if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
          }
          retryBind(isbackground);
          return;
        } else {
          startDownload(isbackground);
          return;
        }
      }

      @Override
      public final void onTick(long l) {}
    };
    retryTimer.start();
  }

  /**
   * In background mode the callback is unregistered, so no progress or result messages come back;
   * in foreground mode the service is then asked to resume.
   */
  private void startDownload(boolean isbackground) {
    if (remoteService == null) {
      // error: can not bind service
      handler.obtainMessage(4).sendToTarget();
    } else {
      try {
        downloading = true;
        remoteService.startDownload(downloadUrl, "model.awb");
        if (isbackground) {
          remoteService.unregisterCallback();
        } else {
          stopRemoteDownload();
        }
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Asks the service to resume its download; a RemoteException is only printed.
   */
  private void stopRemoteDownload() {
    try {
      remoteService.resumeDownload();
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only unregisters the callback; it neither cancels the remote download nor unbinds.
   */
  public final void cancel() {
    if (remoteService != null) {
      try {
        remoteService.unregisterCallback();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }  
  }

  /**
   * Uses the service's live answer when bound and falls back to the cached flag otherwise or on
   * failure.
   */
  public final boolean isDownloading() {
    if (remoteService != null) {
      try {
        downloading = remoteService.isDownloading();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return downloading;
  }

  /**
   * Returns true only when the service is connected and both remote calls succeed.
   */
  public final boolean registerCallback() {
    if (remoteService != null) {
      try {
        remoteService.registerCallback(callback);
        downloading = remoteService.isDownloading();
        return true;
      } catch (RemoteException e) {

      }
    }

    return false;
  }

  /**
   * A running download is left alone in background mode and only asked to resume in foreground
   * mode. Otherwise a stale model.awb is removed, a missing network posts message 7, and the
   * service is bound through the application context.
   */
  public final void download(boolean isbackground) {
    if (downloading && isbackground) {
      return;
    } else if (downloading && !isbackground) {
      stopRemoteDownload();
      return;
    }

    String modelSdCardFile = StorageUtils.getSdCardPath() + context.getString(R.string.sdcard_apk_path) + File.separator + "model.awb";
    if (FileUtils.existsNonEmpty(modelSdCardFile)) {
      FileUtils.deleteFile(modelSdCardFile);
    }

    if (!DictConfigClient.isNetworkAvailable(context)) {
      handler.obtainMessage(7, 0).sendToTarget();
      return;
    }

    downloadUrl = "http://cdn2.model-download.example/model.awb";

    final Intent intent = new Intent();
    intent.setAction("com.tencent.qqpinyin.download.apk");
    intent.setPackage(context.getPackageName());
    QQPYInputMethodApplication.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    bound = true;
    retryCount = 0;
    // An earlier bind may already be connected, and then the download starts without polling.
    if (remoteService == null) {
      retryBind(isbackground);
    } else {
      startDownload(isbackground);
    }
  }

  /**
   * Guarded by bound, so repeated terminal messages unbind only once; any exception is swallowed
   * and bound is still cleared.
   */
  private void unbindService() {
    if (bound) {
      try {
        remoteService.cancelDownload();
        context.unbindService(serviceConnection);
      } catch (RemoteException e) {
      } catch (Exception e) {
        
      }
      bound = false;
    }
  }

  /**
   * Returns false when no non-empty source exists, and otherwise the copy result. An existing
   * target is deleted first, and the source is deleted even if the copy fails.
   */
  public final boolean moveModelToPlugin() {
    String modelSdCardFile = StorageUtils.getSdCardPath() + context.getString(R.string.sdcard_apk_path) + File.separator + "model.awb";
    String modelPluginFile = StorageUtils.getSdCardPath() + context.getString(R.string.sdcard_plugin_path) + File.separator + "model.awb";
    FileUtils.createDirectory(StorageUtils.getSdCardPath() + context.getString(R.string.sdcard_plugin_path));

    if (!FileUtils.existsNonEmpty(modelSdCardFile)) {
      return false;
    }

    if (FileUtils.existsNonEmpty(modelPluginFile)) {
      FileUtils.deleteFile(modelPluginFile);
      boolean result = FileUtils.copyFile(modelSdCardFile, modelPluginFile);
      FileUtils.deleteFile(modelSdCardFile);
      return result;
    } else {
      boolean result = FileUtils.copyFile(modelSdCardFile, modelPluginFile);
      FileUtils.deleteFile(modelSdCardFile);
      return result;
    }

  }

  /**
   * NEW_TASK is needed because the stored context need not be an activity.
   */
  public final void uninstallOfflineService() {
    Uri uri;
    uri = Uri.parse("package:" + "com.evrovan.speech.offlineservice");
    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, uri);
    uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(uninstallIntent);
  }

  public final void setListener(OfflinePackListener listener) {
    this.listener = listener;
  }

  /**
   * unbindService leaves downloading unchanged, so the directory is emptied only if a download was
   * marked in progress.
   */
  public final void cleanUp() {
    unbindService();
    if (downloading && FileUtils.existsNonEmpty((new StringBuilder(StorageUtils.getSdCardPath())).append(
        context.getString(R.string.sdcard_apk_path)).toString())) {
      FileUtils.deleteDirectoryContents(
          (new StringBuilder(StorageUtils.getSdCardPath())).append(
              context.getString(R.string.sdcard_apk_path)).toString(), true);
    }
  }
}
