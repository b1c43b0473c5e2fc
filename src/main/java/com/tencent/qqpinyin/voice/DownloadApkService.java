/*
 * A bound service that downloads one file over HTTP on a background thread and reports its state
 * to a single registered remote callback. Clients drive it through the binder stub. startDownload
 * resolves the target path under the configured apk directory, or a model storage path for the
 * model file, and runs a DownloadTask on a named thread. The task posts result and progress
 * messages to a main-looper Handler, which updates the shared downloading, paused, progress and
 * cancelled fields, forwards notification messages to DownloadNotificationHandler and calls the
 * callback. abortDownload and stopDownloadService cancel the downloader and interrupt the thread,
 * and only stopDownloadService also stops the service.
 */
package com.tencent.qqpinyin.voice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.DownloadNotificationHandler;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;

import java.io.File;
import java.io.IOException;

public class DownloadApkService extends Service {
	String logTag = "DownloadApkService";
	Service service;
	private DownloadNotificationHandler messageHandler = null;
	private DownloadApkCallback listener = null;
	/**
	 * Name from the last accepted binder startDownload; abortDownload rebuilds the file path from
	 * it to delete the partial file.
	 */
	private String apkFileName = null;
	/**
	 * Set once a download thread is started and cleared by the handler or abortDownload; while
	 * set, startDownload ignores new requests.
	 */
	private boolean downloading = false;
	private boolean paused = false;
	private int retryCount = 0;
	private DownloadThread downloadThread = null;
	/**
	 * Last whole percent reported; reset to 0 on start, error, finish and abort, and returned by
	 * the binder's getProgress.
	 */
	private int progress = 0;
	private String apkPath = null;
	/**
	 * Set by abortDownload so a later failure message carrying no error text does not reach the
	 * callback; cleared when a new download starts.
	 */
	private boolean cancelled = false;

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
		messageHandler = new DownloadNotificationHandler(this, 101);
		apkFileName = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	private void startDownload(String url, String fileName) {
		// An empty url or a download already in progress is dropped silently, with no callback.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (downloading) {
			return;
		}

		cancelled = false;
		progress = 0;
		// Receives result and progress messages from the download task
		Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message 1 comes from DownloadTask.run when the downloader returned 1 and was not
				// cancelled; it is put at the front of the notification queue, ahead of any
				// progress updates still pending there.
				if(msg.what == 1){
					messageHandler.sendMessageAtFrontOfQueue(messageHandler
							.obtainMessage(2));
					downloading = false;
					paused = false;
					notifyFinished();
				}else if(msg.what == 2){
					messageHandler.sendEmptyMessage(2);
					// Failure path: the partial file is deleted before the callback hears of the
					// error.
					if (FileUtils.existsNonEmpty(apkPath)) {
						FileUtils.deleteFileSafely(apkPath);
					}
					Bundle data = msg.getData();
					String finishStr = data.getString("error_str");
					// The error callback is skipped only when the download was aborted and the
					// message carries no "error_str".
					if(cancelled && finishStr == null){}else{
						notifyError(finishStr);
					}
					downloading = false;
					paused = false;
				}else if(msg.what == 3){
					Bundle data = msg.getData();
					double finishPercent = data.getDouble("finishPercent");
					// finishPercent is a fraction, so 0.456 becomes 45; the callback fires only
					// when the whole percent changes, but the notification is updated on every
					// message.
					int finishProgress = (int) (finishPercent * 100);
					int currentSize = data.getInt("currentSize");
					if (progress != finishProgress) {
						progress = finishProgress;
						notifyProgress(finishProgress);
					}
					sendProgressMessage(currentSize, finishProgress);
				}else if(msg.what == -3){
					downloading = false;
					paused = false;
				}else if (msg.what == 4) {
					Message obtainMessage = messageHandler.obtainMessage(4,
							msg.arg1, 0);
					messageHandler.sendMessage(obtainMessage);
					notifyDownloadSize(msg.arg1);
				} else{
					abortDownload();
					downloading = false;
					paused = false;
				}
				super.handleMessage(msg);
			}
		};

		String apkDir = getResources()
				.getString(R.string.sdcard_apk_path);
		String filePath = apkDir + File.separator + fileName;
		
		// Only this exact file name is stored at the model path; every other name stays under the
		// apk directory.
		if("model2.0.awb".equals(fileName)){
			apkPath = StorageUtil.getDownloadModelPath(getApplicationContext(), filePath);
		}else{
			apkPath = filePath;
		}
		DownloadTask task = new DownloadTask(this, handler, url, apkPath);
		downloadThread = new DownloadThread(task);
		downloadThread.start();
		downloading = true;
		paused = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	/**
	 * Pairs a task with its thread; stop cancels the downloader before interrupting, then clears
	 * both fields so later start or stop calls do nothing.
	 */
	class DownloadThread {

		private Thread thread = null;
		private DownloadTask task = null;

		public DownloadThread(DownloadTask downloadTask) {
			task = downloadTask;
			thread = new Thread(task);
			thread.setName("DownLoadApkTask");
		}

		public void start() {
			if (task == null || thread == null) {
				return;
			}
			thread.start();
		}

		public void stop() {
			if (task == null || thread == null) {
				return;
			}

			task.cancelDownloader();
			thread.interrupt();

			task = null;
			thread = null;
		}
	}

	private final IDownloadApkService.Stub binder = new IDownloadApkService.Stub() {
		@Override
		public void startDownload(String url, String fileName)
				throws RemoteException {
			// Names that resolve outside the apk directory, such as "../x.apk", are refused with
			// no callback; a null name passes this check.
			if (!isInsideApkDir(fileName)) {
				return;
			}
			apkFileName = fileName;
			DownloadApkService.this.startDownload(url, fileName);
		}

		@Override
		public void pauseDownload() throws RemoteException {
			// Pausing goes through abortDownload, which deletes the partial file, so a later start
			// begins again from zero.
			DownloadApkService.this.abortDownload();
		}

		@Override
		public void resumeDownload() throws RemoteException {
			// Only posts message 1 to the notification handler; it does not restart the download
			// thread.
			if (paused) {
				return;
			}
			messageHandler.sendEmptyMessage(1);
		}

		@Override
		public void registerCallback(DownloadApkCallback callback)
				throws RemoteException {
			// A null callback is ignored; a new one replaces the previous listener.
			if (callback != null) {
				listener = callback;
			}
		}

		@Override
		public int getProgress() throws RemoteException {
			return progress;
		}

		@Override
		public void cancelDownload() throws RemoteException {
			stopDownloadService();
		}

		@Override
		public void unregisterCallback() throws RemoteException {
			paused = false;
			// Clears the paused flag and posts message 2 to the notification handler.
			messageHandler.sendEmptyMessage(2);
		}

		@Override
		public boolean isDownloading() throws RemoteException {
			return downloading;
		}

	};

	protected void notifyDownloadSize(int size) {
		if(size <= 0) return;
		
		try {
			if (listener != null) {
				listener.onStateChanged(size);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	private void notifyError(String msg) {
		try {
			// progress is reset before the callback, so it stays 0 even if the remote call throws.
			progress = 0;
			if (listener != null) {
				listener.onError(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	private void notifyProgress(int percent) {
		try {
			if (listener != null) {
				listener.onProgress(percent);
				// progress is updated here only when a listener exists and the call returned
				// normally.
				progress = percent;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	private void notifyFinished() {
		try {
			progress = 0;
			if (listener != null) {
				listener.onSuccess(apkPath);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	// Stops the running download, deletes the partial file and notifies the callback
	private void abortDownload() {
		// Set before stopping the thread so that a failure message posted as the downloader stops
		// is not reported as an error.
		cancelled = true;
		messageHandler.sendEmptyMessage(2);
		if (downloadThread != null) {
			downloadThread.stop();
		}

		progress = 0;
		String apkDir = getResources()
				.getString(R.string.sdcard_apk_path);
		String filePath = apkDir + File.separator + apkFileName;
		
		// Uses the same path rule as startDownload so the file just abandoned is the one deleted.
		if("model2.0.awb".equals(apkFileName)){
			apkPath = StorageUtil.getDownloadModelPath(getApplicationContext(), filePath);
		}else{
			apkPath = filePath;
		}
		       
		if (FileUtils.existsNonEmpty(apkPath)) {
			FileUtils.deleteFileSafely(apkPath);
		}
		
		try{

			if (listener != null) {
	
				listener.onFinish();
	
			}

		} catch (RemoteException e) {
		
			e.printStackTrace();
		
		} catch (Exception e) {
		
			e.printStackTrace();
		
		}
		// Replaces the notification handler's listener with one that does nothing.
		messageHandler.setListener(new DownloadNotificationHandler.OnHandledListener(){
			@Override
			public void onHandled() {
			
			}});
		downloading = false;
	}

	private boolean isInsideApkDir(String fileName) {
		if (fileName == null) {
			return true;
		}
		String apkDir = getResources().getString(R.string.sdcard_apk_path);
		try {
			// Canonical paths resolve ".." parts and links before comparing, and IOException
			// rejects the name.
			String base = new File(apkDir).getCanonicalPath();
			// A trailing separator keeps a sibling such as "/sdcard/apk2/x" from matching a base
			// of "/sdcard/apk".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			String target = new File(apkDir + File.separator + fileName).getCanonicalPath();
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private void sendProgressMessage(int currentSize, int finishProgress) {
		Message obtainMessage = messageHandler.obtainMessage(3);
		obtainMessage.arg1 = currentSize;
		obtainMessage.arg2 = finishProgress;
		messageHandler.sendMessage(obtainMessage);
	}

	class DownloadTask extends BaseTask {
		private String url;
		private String localPath;
		private HttpClientConfigurer downloader;

		public DownloadTask(Context context, Handler handler, String url,
				String localPath) {
			super(context, handler);
			this.url = url;
			this.localPath = localPath;
		}

		@Override
		public void run() {
			// The downloader is created only here, so cancelDownloader has nothing to cancel until
			// run has reached this line.
			downloader = HttpClientConfigurer.create(context);
			finished = false;

			int downloadResult = downloader.download(url, localPath, handler);
			// A cancelled download returns without posting anything from here.
			if (downloader.isCancelled()) {
				return;
			}
			// Only result 1 becomes a message in this method; the downloader is given the handler
			// directly.
			if (downloadResult == 1 && handler != null) {
				handler.sendEmptyMessage(1);
			}

			finished = true;
		}

		public void cancelDownloader() {
			if (downloader != null) {
				downloader.cancel();
			}
		}
	}
	/**
	 * Unlike abortDownload, this deletes no file and calls no callback before stopping the
	 * service.
	 */
	private void stopDownloadService() {
		messageHandler.sendEmptyMessage(2);
		if (downloadThread != null) {
			downloadThread.stop();
		}
		progress = 0;
		stopSelf();

	}
}
