/*
 * Uploads one local file to the server as a multipart/form-data HTTP POST and reports the outcome
 * to the handler. run takes a Message from BaseTask, calls upload and sends the status back in
 * msg.what. upload checks that the file opens and is non-empty, asks DictUploadRequest for the URL
 * and extra headers, and goes through a proxy when one is detected. On HTTP 200 it reads the reply
 * and parses it into uploadedItems. The flags are read when the URL is built, so setForceRetry
 * must be called before run.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.DictClientInfo;
import com.tencent.qqpinyin.network.protocol.DictUploadRequest;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;

/**
 * 文件上传任务。负责将特定文件上传到服务器的指定路径上。
 */
public class FileUploadTask extends BaseTask {
	private boolean encrypted = true;
	private boolean verbose = true;
	private boolean forceRetry = false;
	private String filePath = null;
	private String fileName = null;
	private ArrayList<DictClientInfo.DictItem> uploadedItems = null;
	
	public FileUploadTask(Context context, Handler handler, String filePath, boolean encrypted, boolean verbose) {
		super(context, handler);
		
		this.encrypted = encrypted;
		this.verbose = verbose;
		this.filePath = filePath;
		// Keeps the text after the last '/', so "/sdcard/dict.bin" gives "dict.bin"; a path with
		// no slash gives -1 + 1 = 0 and keeps the whole string.
		this.fileName = filePath.substring(filePath.lastIndexOf('/') + 1);
	}
	
	@Override
	public void run() {
		Message msg = newMessage();
		// With no message available, nothing is uploaded and nothing is dispatched.
		if (msg == null) {
			return;
		}
		
		// The result is either the parsed server status or a negative code: -5 when the file
		// cannot be opened, -4 when it reports 0 bytes, and -2 for a non-200 reply or an I/O
		// error.
		int statusCode = upload();
		msg.what = statusCode;
		dispatchMessage(msg);
		return;
	}
	
	public void setForceRetry(boolean forceRetry) {
		this.forceRetry = forceRetry;
	}
	
	/**
	 * 执行具体的上传逻辑。本质上是一个HTTP POST方法。
	 * @return 解析服务器响应得到的状态码，失败时为负值。
	 */
	private int upload() {
		File file = new File(filePath);
		int fileLength = 0;
		try {
			FileInputStream fis = new FileInputStream(filePath);
			// The length comes from available() on a freshly opened stream and is used only for
			// the empty check.
			fileLength = fis.available();
			fis.close();
		} catch (Exception e) {
			return -5;
		}
		if (fileLength == 0)
			return -4;
		
		// 生成URL
		DictUploadRequest request = new DictUploadRequest(context);
		String url = request.buildUploadUrl(fileName, encrypted, verbose, forceRetry);
		Header[] headers = request.buildHeaders();
		
		HttpURLConnection conn = null;
		// A new random boundary is made for each request, so it is unlikely to appear inside the
		// file bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";
		String CHARSET = "utf-8";
		
		DataOutputStream outStream = null;
		InputStream inStream = null;
		try {
			URL url2 = new URL(url);
			String proxy[] = UpdateService.detectProxy();
			if (proxy != null) {
				// detectProxy gives the host in [0] and the port as a decimal string in [1].
				Proxy wapProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy[0], Integer.parseInt(proxy[1])));
				conn = (HttpURLConnection) url2.openConnection(wapProxy);
			} else {
				conn = (HttpURLConnection) url2.openConnection();
			}
			
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			// Extra headers are set after Content-Type, so a header with the same name replaces
			// the earlier value.
			if (headers != null) {
				for (int i = 0; i < headers.length; ++i) {
					conn.setRequestProperty(headers[i].getName(), headers[i].getValue());
				}
			}
			
			// The body is "--boundary\r\n", a disposition line naming the part "file", a blank
			// line, the raw bytes, "\r\n", and then "--boundary--\r\n".
			outStream = new DataOutputStream(conn.getOutputStream());
			StringBuffer buffer = new StringBuffer();
			buffer.append(PREFIX).append(BOUNDARY).append(LINE_END); // boundary
			buffer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
			buffer.append(LINE_END);
			
			outStream.write(buffer.toString().getBytes());
			inStream = new FileInputStream(file);
			byte[] buf = new byte[1024];
			int count = 0;
			// Copies the file in 1024-byte chunks, so large files are never held in memory whole.
			while ((count = inStream.read(buf)) != -1) {
				outStream.write(buf, 0, count);
			}
			inStream.close();
			outStream.write(LINE_END.getBytes());
			
			// trailer
			String endData = PREFIX + BOUNDARY + PREFIX + LINE_END;
			outStream.write(endData.getBytes()); // data end
			
			outStream.flush();
			outStream.close();
			
			// Reading the response code completes the request; any status other than 200 yields
			// -2.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder responseSB = new StringBuilder();
				String line = null;
				// readLine drops the line breaks, so a multi-line reply is joined into one string
				// before parsing.
				while ((line = bufReader.readLine()) != null) {
					responseSB.append(line);
				}
				conn.disconnect();
				String response = responseSB.toString();
				
				DictUploadRequest req2 = new DictUploadRequest(context);
				// A fresh list is made on each successful reply; parseDictList fills it, and its
				// return value becomes the task's status.
				uploadedItems = new ArrayList<DictClientInfo.DictItem>();
				int status = req2.parseDictList(response, uploadedItems);
				return status;
			} else {
				return -2;
			}
		} catch (java.net.MalformedURLException e) {// URL构造错误
			e.printStackTrace();
		} catch (SocketTimeoutException e) {// 连接超时与读取超时
			e.printStackTrace();
		} catch (IOException e) {// 读取返回错误
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Reached after any caught MalformedURLException, timeout or other IOException, so these
		// failures also report -2.
		return -2;
	}
}
