/*
 * Downloads a file on a background thread and, on success, hands it to the system package
 * installer while the given dialog is still showing. startDownload builds a Handler that reacts to
 * codes sent by DownloadTask (1 success, 2 or -1 failure, 3 progress) and updates the supplied
 * download views and dialog. Only one task runs at a time: downloadThread is set when a task
 * starts and is cleared by the task once downloadFile returns. cancelDownload interrupts that
 * thread and pauses briefly.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.network.HttpDownloader;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.widget.IMEDialog;

public final class ExpDownloader {

	/**
	 * Non-null while a task is running; startDownload starts a new task only when this is null.
	 */
	private Thread downloadThread;
	private boolean stopped = false;
	
	private static ExpDownloader instance = null;
	
	public static ExpDownloader getInstance() {
		if(instance == null)
			instance = new ExpDownloader();
		return instance;
	}
	
	private ExpDownloader() {
		
	}
	
	/*
	 * 下载任务
	 */
	final class DownloadTask extends MessageTask {
		private String url;
		private String savePath;
		private HttpDownloader httpClient;
		public DownloadTask(Context context, Handler handler, String url, String savePath) {
			super(context, handler);
			this.url = url;
			this.savePath = savePath;
		}
		@Override
		public void run() {
			try {
				int result;
				httpClient = HttpDownloader.newInstance(context);
				finished = false;
				// The handler is passed in so the downloader can post progress to it while
				// running; the return value is the final result code.
				result = httpClient.downloadFile(url, savePath, handler);
				// Cleared before the cancellation check, so a later startDownload can start a new
				// thread even after a cancelled download.
				downloadThread = null;
				if (httpClient.isCancelled()) {
					return;
				}
				
				// 1：成功；-3 原样传递；其余结果统一为 2
				int returnCode = 1;
				if (returnCode != result) {
					returnCode = 2;
					if (result == -3) {
						returnCode = -3;
					}
				}
				// With a null handler the task ends without reporting a result.
				if (null != handler) {
					handler.sendEmptyMessage(returnCode);
				}
				finished = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 启动下载
	 * @param url
	 * @param savePath
	 * @param views
	 * @param dialog
	 */
	public synchronized void startDownload(final Context context,
			final String url, final String savePath, 
			final ExpressionManager.DownloadViews views, final IMEDialog dialog) {
		
			// new Handler() binds to the calling thread's Looper, so startDownload must run on a
			// thread that has one; messages from the worker are then handled there, where the
			// views can be touched.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					if (msg.what == 1) {
						try {
							views.downloading = false;
							// The installer starts only if the dialog is still showing; otherwise
							// the downloaded file is kept and nothing is launched.
							if (dialog.isShowing()) {
								views.progressBar.setVisibility(View.INVISIBLE);
								dialog.dismiss();
								installApk(context, savePath);
							}
						} catch (Exception e) {
							// If anything in the success path throws, the download is cancelled
							// and a non-empty file at savePath is deleted.
							e.printStackTrace();
							cancelDownload();
							if (FileUtils.existsNonEmpty(savePath)) {
								FileUtils.deleteFile(savePath);
							}
						}
					} else if (msg.what == 2 || msg.what == -1) {
							// Acts only while views.downloading is true, so a second failure
							// message after the reset below is ignored.
							if (views.downloading) {
								cancelDownload();
								views.downloading = false;
								if (dialog.isShowing()) {
									views.progressBar.setVisibility(View.INVISIBLE);
									// Restores the icon and the white "下载" label that
									// startDownload hid, returning the button to its idle look.
									views.icon.setVisibility(View.VISIBLE);
									views.label.setVisibility(View.VISIBLE);
									views.label.setTextColor(0xFFFFFFFF);
									views.label.setText("下载");
									
									dialog.dismiss();
									dialog.showToastMsg(R.string.network_error_message);
								}
								if (FileUtils.existsNonEmpty(savePath)) {
									FileUtils.deleteFile(savePath);
								}
							}
					} else if(msg.what == 3) {
						if(dialog.isShowing()){
							views.progressBar.setVisibility(View.VISIBLE);
							Bundle bundle = msg.getData();
							// finishPercent is a fraction: 0.42 becomes progress 42.
							double finishPercent = bundle.getDouble("finishPercent");
							views.progressBar.setProgress((int)(100 * finishPercent));
						}
					} 
			}
			};

			// Hides the icon and label even when a download is already running and no new task is
			// started.
			views.icon.setVisibility(View.GONE);
			views.label.setVisibility(View.GONE);
			
			if (downloadThread == null) {
				DownloadTask task = new DownloadTask(context, handler, url, savePath); 
				downloadThread = new Thread(task);
				downloadThread.start();
			}
	}

	public synchronized void cancelDownload() {
		if (downloadThread != null) {
			// downloadThread is not cleared here; the task clears it after downloadFile returns.
			downloadThread.interrupt();
			try {
				// Blocks the calling thread for 150 ms, including the handler's thread when it is
				// called from handleMessage.
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 开始安装apk
	 * @param context
	 * @param dirPath
	 */
	public static void installApk(Context context, String dirPath) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://"+dirPath), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	
}
