/*
 * Downloads one file over HTTP into the downloader's base directory. run builds the local path
 * from the downloader's baseDir, the sub-directory and the URL's last path segment, creates the
 * parent folders, then copies the response body to that file in 2 KB chunks. Errors are only
 * printed, so the caller learns nothing of the outcome.
 */
package com.tencent.qqpinyin.eggs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadTask implements Runnable {

	final EggDownloader downloader;
	final String fileUrl;
	final String subDir;

	DownloadTask(EggDownloader downloader, String fileUrl, String subDir) {
		this.downloader = downloader;
		this.fileUrl = fileUrl;
		this.subDir = subDir;
	}
	
	@Override
	public void run() {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		String fileName = EggDownloader.fileNameOf(fileUrl);
		// Built the same way as in EggDownloader.resolveCachedFile, so a finished download is
		// found there under the same URL and sub-directory.
		String targetDir = downloader.baseDir + subDir + "/" + fileName;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection connection = null;
			
			File target = new File(targetDir);
			if(!target.exists()) {
				target.getParentFile().mkdirs();
				target.createNewFile();
			}
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(30000);
			connection.connect();
			
			bis = new BufferedInputStream(connection.getInputStream());
			// FileOutputStream truncates the file created above, so a repeated download replaces
			// the old content.
			bos = new BufferedOutputStream(new FileOutputStream(target));  
			byte[] buffer = new byte[2048];  
			int length = 0;  
			while((length = bis.read(buffer)) != -1)
			{  
				bos.write(buffer, 0, length);  
			}
			bos.flush();
			bis.close();
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(bos != null) {
					bos.close();
				}
				if(bis != null) {
					bis.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

}
