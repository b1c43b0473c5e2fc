/*
 * Uploads a saved error data file as the body of an HTTP POST and deletes the file once the server
 * answers 200. As a Runnable it can be handed to a thread or executor. Files that are missing or
 * smaller than 10 KiB are skipped, and no more than 20 KiB of the file is sent.
 */
package com.evrovan.speech.utils;

import com.evrovan.speech.framework.RecognitionSession;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 向服务器上传错误数据文件，上传成功后删除该文件
 * 
 */
public final class ErrorLogUploader implements Runnable {
	private String filePath;
	private RecognitionSession session;

	public ErrorLogUploader(String path, RecognitionSession sess) {
		this.filePath = path;
		this.session = sess;
	}

	public final void run() {
		File errorFile;
		BufferedInputStream bIn;
		try {
			errorFile = new File(filePath);
			if (!errorFile.exists() || errorFile.length() < 1024 * 10)
				return; // 文件太小了，不发送
			bIn = new BufferedInputStream(new FileInputStream(filePath));
			URL url = new URL("http://speech.example/index.cgi?cmd=na_err");
			HttpURLConnection urlConn = (HttpURLConnection) url
					.openConnection();
			urlConn.setDoOutput(true);
			urlConn.setDoInput(true);
			urlConn.setRequestMethod("POST");
			urlConn.setConnectTimeout(20000);
			urlConn.setReadTimeout(20000);
			urlConn.setUseCaches(false);
			urlConn.setInstanceFollowRedirects(false);
			urlConn.addRequestProperty("Accept-Charset", "GBK");
			// encryptResult is called first, and its result is then read into the S-COOKIE request
			// header.
			session.encryptResult();
			urlConn.addRequestProperty("S-COOKIE",
					session.getEncryptedResult());
			urlConn.connect();

			int sum = 0;
			DataOutputStream dStream = new DataOutputStream(urlConn
					.getOutputStream());
			byte[] temp = new byte[1024];
			int len = 0;
			// sum includes the chunk just read, so the chunk that pushes it past 20480 is never
			// written. For example, with a 25 KiB file, 20 full reads reach exactly 20480 and are
			// all sent; the 21st read makes 21504 and ends the loop.
			while ((len = bIn.read(temp)) != -1) {
				sum += len;
				if (sum > 1024 * 20) // 最多发送20k的数据哦
					break;
				dStream.write(temp, 0, len);
			}
			dStream.flush();
			dStream.close();

			int responseCode = urlConn.getResponseCode();
			urlConn.disconnect();
			// Any status other than 200 leaves the file on disk.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				bIn.close();
				return;
			}
			FileOperator.deleteFile(filePath);
			bIn.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
