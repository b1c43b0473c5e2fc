/*
 * Downloads a URL to a local file with HTTP GET and reports the outcome code as the inherited
 * message's what. The constructor captures the current user's sgid for the XSPU cookie. download()
 * sets 30-second timeouts and any detected proxy, creates the parent directories, and streams the
 * body to savePath. The codes are 0 on a 200 response, 404 when the server returns it, -6 for
 * unexpected exceptions, and -2 for every other status or IO/protocol error.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.network.HttpClientConfigurer;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.DictClientInfo;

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
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadTask extends BaseTask{

	private boolean enabled = true;
	private boolean resumable = true;
	
	private String fileName = null;
	private String savePath = null;
	private String url = null;
	private String sgid = null;
	
	public FileDownloadTask(Context ctx, Handler handler, String url, String savePath) {
		super(ctx, handler);
		
		this.url = url;
		
		// lastIndexOf gives -1 when there is no '/', so pos+1 is 0 and the whole path becomes
		// fileName; savePath must not be null.
		int pos = savePath.lastIndexOf('/');
		fileName = savePath.substring(pos+1);
		this.savePath = savePath;

		User user = UserManager.getInstance().getCurrentUser();
		// Stays empty when no user is signed in, which still sends a bare "XSPU=" cookie.
		String sgid = "";
		if (user != null) {
			sgid = user.getSgid();
		}

		this.sgid = sgid;
	}
	
	@Override
	public void run() {
		Message msg = newMessage();
		// Without a message, nothing is downloaded or dispatched.
		if (msg == null) {
			return;
		}

		msg.what = download();
		
		dispatchMessage(msg);
	}

	private int download() {
		String fullUrl = url;

		HttpClient client = null;

		HttpGet httpGet = new HttpGet(fullUrl);

		Header[] hds =	new Header[]{
				new BasicHeader("Cookie", "XSPU=" + sgid ),
				new BasicHeader("User-Agent", DictClientInfo.getUserAgent(context))
		};

		int CONNECTION_TIMEOUT = 30000;
		int SO_TIMEOUT = 30000;

		if (hds != null){
			for (int i=0; i<hds.length; i++){
				httpGet.addHeader(hds[i]);
			}
		}

		client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();

		HttpClientConfigurer.configure(client);

		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

		// add for proxy
		String proxyStr[] = UpdateService.detectProxy();
		if (proxyStr != null){
			// Index 0 is used as the host and index 1 as the port. A non-numeric port throws
			// NumberFormatException here, outside the try below, and ends run() without a
			// dispatch.
			HttpHost proxyHost = new HttpHost(proxyStr[0], Integer.parseInt(proxyStr[1]));
			client.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxyHost);
		}

		HttpResponse response = null;
		InputStream is = null;
		FileOutputStream fos = null;
		int errno = -2; // error

		try{

			response = client.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();

			if(statusCode == 200){

				Header cd = response.getFirstHeader("Content-Disposition");
				if (cd != null) {
					String cdStr = cd.getValue();
					// A header without "filename=" splits into one element and keeps the name taken
					// from savePath.
					String[] strs = cdStr.split("filename=");
					String name = strs.length > 1 ? strs[1].trim() : "";
					if (name != null && !name.equals("")) {
						fileName = name;
					}
				}

				File f = new File(savePath);
				File dir = f.getParentFile();
				if (dir != null) {
					if (!dir.exists()) {
						dir.mkdirs();
					}
				}

				// Any existing file at savePath is truncated and overwritten, and a failure
				// mid-stream leaves a partial file.
				fos = new FileOutputStream(f);

				byte[] buffer = new byte[4096];
				is = response.getEntity().getContent();
				int numRead;
				while( (numRead=is.read(buffer)) != -1){
					fos.write(buffer, 0, numRead);
				}

				is.close();
				fos.flush();
				fos.close();
				// 0 is set only after the whole body is written and both streams are closed.
				errno = 0;
			}
			else if(statusCode == 404){
				errno = statusCode;
			}
			
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}catch(ClientProtocolException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			errno = -6;
		}finally {
			// Closing again here covers the exception paths; on success the streams were already
			// closed above.
			try{
				if(is != null){
					is.close();
				}
				if(fos != null){
					fos.close();
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}

		return errno;
	}
}
