/*
 * Streams a URL into the file at savePath and posts the result code as message.what. The GET
 * carries an XSPU cookie built from the stored user's sgid and the client user agent. It uses
 * 30-second timeouts and the detected proxy, if there is one. A Content-Disposition filename only
 * updates the fileName field; the bytes are always written to savePath.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.network.HttpDownloader;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.ClientInfo;
import com.tencent.qqpinyin.settings.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class HttpFileDownloadTask extends MessageTask {
	private boolean enabled = true;

	private boolean verbose = true;

	private String fileName = null;

	private String savePath = null;

	private String url = null;

	private String sgid = null;
	
	public HttpFileDownloadTask(Context context, Handler handler, String url, String savePath) {
		super(context, handler);
		this.url = url;
		// With no slash, lastIndexOf gives -1, so +1 starts at 0 and the whole path becomes the
		// name; "a/b.dat" gives "b.dat".
		this.fileName = savePath.substring(savePath.lastIndexOf('/') + 1);
		this.savePath = savePath;
		User user = SettingsManager.getInstance().getUserInfo();
		// Without a stored user the sgid is empty, so the cookie header is just "XSPU=".
		this.sgid = user == null ? "" : user.getSgid();
	}

	@Override
	public final void run() {
		Message message = obtainMessage();
		if (message != null) {
			message.what = downloadToFile();
			postMessage(message);
		}
	}

	// Returns 0 on success, 404 when the file is missing, -2 on other failures and -6 on unexpected errors.
	private int downloadToFile() {
		
		HttpClient client = null;
		InputStream is = null;
		FileOutputStream fout = null;
		
		String urlString = this.url;
		String destFile = this.savePath;
		HttpGet reqGet = new HttpGet(urlString);
		Header cookie = new BasicHeader("Cookie", "XSPU=" + this.sgid);
		Header ua = new BasicHeader("User-Agent", ClientInfo.getUserAgent(this.context));
		Header[] headers = new Header[] { cookie, ua };
		for (int i = 0; i < headers.length; ++i) {
			reqGet.addHeader(headers[i]);
		}
		HttpResponse response = null;
		client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpDownloader.prepare();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		String[] apn = UpdateService.detectProxy();
		if (apn != null) {
			HttpHost handler = new HttpHost(apn[0], Integer.parseInt(apn[1]));
			client.getParams().setParameter("http.route.default-proxy", handler);
		}
		try {
			response = client.execute(reqGet);
			int result_status = response.getStatusLine().getStatusCode();
			if (result_status == 200) {
				Header headchek = response.getFirstHeader("Content-Disposition");
				if (headchek != null) {
					// A header without "filename=" makes index 1 out of range, which the generic
					// catch reports as -6. Surrounding quotes are kept, so attachment;
					// filename="x.bin" gives "x.bin" with its quotes.
					String _filename = headchek.getValue().split("filename=")[1].trim();
					if ((_filename != null) && (!_filename.equals(""))) {
						this.fileName = _filename;
					}
				}
				File f = new File(destFile);
				File dir = f.getParentFile();
				if (dir != null && !dir.exists()) {
					// Parent directories are created first because FileOutputStream throws
					// FileNotFoundException for a missing directory, which would be reported as
					// -2.
					dir.mkdirs();
				}
				fout = new FileOutputStream(f);
				int read_buf_length = 4096;
				byte[] buf = new byte[read_buf_length];
				int count = 0;
				is = response.getEntity().getContent();
				while ((count = is.read(buf)) != -1) {
					// Only count bytes are written, since a read can fill less than the 4096-byte
					// buffer, and the last one usually does.
					fout.write(buf, 0, count);
				}
				is.close();
				fout.flush();
				fout.close();
				return 0;
			}
			// Any non-200 status other than 404 collapses to -2.
			return result_status == 404 ? 404 : -2;
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			return -6;
		} finally {
			// The finally block runs on every exit, including return 0, and closes whichever
			// streams were opened; a failure while closing is only printed and does not change the
			// returned code.
			try {
				if (is != null) {
					is.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only after one of the three I/O-related exception handlers.
		return -2;
	}
}
