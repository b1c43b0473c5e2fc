/*
 * Downloads one URL to a local file with Apache HttpClient, routing through the preferred mobile
 * APN's proxy when the active network is not Wi-Fi. download() sets up the client, asks
 * getProxyHost for a host and port, and streams a 200 response body into savePath. It reports the
 * outcome as an int: 0 for a finished download, 3 when the cancelled flag stopped the loop, and -1
 * otherwise. The cancelled flag is the only state kept across calls, and download() clears it
 * after honouring it.
 */
package com.tencent.qqpinyin.catedict;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.tencent.qqpinyin.network.HttpDownloader;

public final class FileDownloader {
	private String fileName = null;																//the file name part of the save path
	private String savePath = null;
	private String url = null;
	private String tag = null;
	private Context context = null;
	private static int BUFFER_SIZE = 4096;
	private boolean cancelled = false;
	private static int MIN_PROGRESS_STEP = 10 * 1024;					//minimum step of progress update when downloading

	public FileDownloader(Context context, String url, String savePath) {
		this.context = context;
		this.url = url;
		// Keeps the text after the last '/'. With no '/', lastIndexOf gives -1, so the whole
		// savePath becomes the name.
		String shortFileName = savePath.substring(savePath.lastIndexOf('/') + 1);
		fileName = shortFileName;
		this.savePath = savePath;
	}

	public final int download() {
		int ret = -1;
		HttpClient client = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			HttpGet getMethod = new HttpGet(url);
			client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			HttpDownloader.prepare();
			// Connect and read timeouts are both 10 seconds. A timeout surfaces as an IOException
			// and yields -1.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			
			String[] proxyHost = FileDownloader.getProxyHost(context);
			if (proxyHost != null) {
				
				// getProxyHost only returns a pair whose second element is a decimal port string
				// built from an int, so this parse accepts its output.
				HttpHost proxy = new HttpHost(proxyHost[0], Integer.parseInt(proxyHost[1]));
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

			}
			
			HttpResponse response = client.execute(getMethod);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == 200) {
				File file = new File(savePath);
				File parentDir = file.getParentFile();
				// Missing parent directories are created first so that opening the
				// FileOutputStream does not fail on a fresh location.
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[BUFFER_SIZE];

				is = response.getEntity().getContent();

				long fileLength = response.getEntity().getContentLength();

				// When the entity reports an unknown length (-1), the Content-Length header is
				// tried. Without either, the method returns -1 at once, and the finally block
				// still closes the open streams. A non-numeric header throws
				// NumberFormatException, which is caught below as -1.
				if (fileLength == -1) {
					if (response.getFirstHeader("Content-Length") != null) {
						fileLength = Integer.valueOf(response.getFirstHeader(
								"Content-Length").getValue());
					} else {
						return -1;
					}
				}

				// The step is one percent of the length, but never below 10 KiB. A 500,000-byte
				// file gives 5,000, which is raised to 10,240; a 5,000,000-byte file keeps 50,000.
				long progressStep = fileLength / 100;
				long totalReadBytes = 0;
				long prevReadBytes = 0;
				if (progressStep < MIN_PROGRESS_STEP) {
					progressStep = MIN_PROGRESS_STEP;
				}
				while (!cancelled) {
					
					int read = is.read(buffer);
					if (read == -1) {
						break;
					}
					fos.write(buffer, 0, read);
					
					totalReadBytes += read;
					// prevReadBytes jumps to the running total each time more than one step has
					// been read since its last update.
					if (totalReadBytes - prevReadBytes > progressStep) {
						prevReadBytes = totalReadBytes;
					}
				}

				is.close();
				fos.flush();
				fos.close();
				
				// Resetting the flag lets the same downloader run again after a cancellation.
				if (cancelled) {
					cancelled = false;
					ret = 3;
				} else {
					ret = 0;
				}
			}
		} catch (UnsupportedEncodingException e) {
			// These handlers only print the trace. ret is still -1 here, because it is set to 0 or
			// 3 only after the streams close normally.
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			ret = -1;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
	
	/**
	 * Returns {host, port} from the preferred APN row. It returns null when Wi-Fi is active, when
	 * the query gives no cursor or no row, when the proxy is empty, or when any exception occurs.
	 * Missing network info counts as not Wi-Fi, so the APN is still queried.
	 */
	private static String[] getProxyHost(Context ctxt) 
	{
		
		String[] res = new String[2];
		Cursor c = null;

		try {
			ctxt.getSystemService("wifi");
			ConnectivityManager cm = (ConnectivityManager) ctxt
					.getSystemService("connectivity");
			NetworkInfo ni = cm.getActiveNetworkInfo();

			boolean isWifiConnected = (ni == null || ni.getType() != ConnectivityManager.TYPE_WIFI) ? false
					: true;
			
			if (isWifiConnected) {
				return null;
			}

			final Uri APN_URI = Uri
					.parse("content://telephony/carriers/preferapn");

			c = ctxt.getContentResolver().query(APN_URI, null, null, null, null);
			
			if (c == null) {
				return null;
			}
			if (!c.moveToNext()) {
				c.close();
				return null;
			}

			res[0] = c.getString(c.getColumnIndex("proxy"));
			if (res[0] == null || res[0].length() <= 0) {
				return null;
			}

			// A missing or unparsable port leaves 0, which falls back to 80.
			int port = 0;
			try {
				port = Integer.parseInt(c.getString(c.getColumnIndex("port")));
			} catch (Exception e) {
			}
			if (port == 0) {
				port = 80;
			}
			res[1] = port + "";
			return res;
		} catch (Exception e) {
			return null;
		}
	}
}
