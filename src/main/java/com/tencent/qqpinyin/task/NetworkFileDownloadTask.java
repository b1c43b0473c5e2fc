/*
 * Runs a download through the shared HttpDownloader and maps its result. A result of 1 sends
 * message 1, -3 sends -3, and any other value maps to 2, which is not sent. After a cancel nothing
 * is sent and finished stays false. detach cancels the downloader before detaching.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;

import com.tencent.qqpinyin.network.HttpDownloader;

public final class NetworkFileDownloadTask extends MessageTask
{
	private String savePath;

	private String url;

	private HttpDownloader downloader = null;

	public NetworkFileDownloadTask(Context context, Handler handler, String url, String savePath) {
		super(context, handler);
		this.url = url;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		this.downloader = HttpDownloader.getInstance(this.context);
		this.finished = false;
		int result = this.downloader.downloadFile(url, savePath, this.handler);
		// When the download was cancelled the whole block is skipped, so finished is never set
		// back to true.
		if (!this.downloader.isCancelled()) {	
			int m = -3;
			if (result == 1) {
				m = 1;
			} else if (result != -3) {
				m = 2;
			}
			if (this.handler != null) {
				if (m != 2) {
					this.handler.sendEmptyMessage(m);
				}
			}
			this.finished = true;
		}
	}

	@Override
	public synchronized void detach() {
		if (this.downloader != null) {
			this.downloader.cancel();
		}
		super.detach();
	}
}
