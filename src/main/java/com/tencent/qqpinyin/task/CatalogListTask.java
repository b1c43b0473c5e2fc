/*
 * Fetches a dictionary catalog list over HTTP and reports the outcome as the what code of a
 * message posted through the MessageTask helpers. run obtains a message and calls
 * fetchCatalogList, which builds the URL and headers from DictListRequest and sends a GET with
 * 30-second timeouts and an optional proxy. On a 200 response the body goes to the protocol
 * parser, which fills results. results stays null until a 200 response is parsed. setForceRefresh
 * only changes the URL if it is called before run.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.network.HttpDownloader;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.protocol.DictClientInfo;
import com.tencent.qqpinyin.network.protocol.DictListRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class CatalogListTask extends MessageTask
{
	private boolean useCache = true;
	
	private boolean includeHidden = true;
	
	private boolean forceRefresh = false;
	
	private String catalogId = null;

	private ArrayList<DictClientInfo.DictItem> results = null;
	
	public CatalogListTask(Context context, Handler handler, String catalogId, boolean useCache, boolean includeHidden) {
		super(context, handler);
		this.useCache = useCache;
		this.includeHidden = includeHidden;
		this.catalogId = catalogId;
	}
	
	@Override
	public final void run() {
		Message message = obtainMessage();
		if (message != null) {
			// The fetch runs on the current thread, and no request is made at all if obtainMessage
			// returns null.
			message.what = this.fetchCatalogList();
			postMessage(message);
		}
	}
	
	public final ArrayList<DictClientInfo.DictItem> getResults() {
		return this.results;
	}

	public final void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	private int fetchCatalogList() {
		
		final int ERR_REQUEST = -2;
		final int ERR_EXCEPTION = -6;
		
		DictListRequest protocol = new DictListRequest(this.context);
		String url = protocol.buildDownloadUrl(this.catalogId, useCache, includeHidden, forceRefresh);
		try {
			HttpGet httpRequest = new HttpGet(url);
			Header[] headers = protocol.buildHeaders();
			if (headers != null) {
				for (int n = 0; n < headers.length; n++) {
					httpRequest.addHeader(headers[n]);
				}
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams hparams = httpClient.getParams();
			HttpDownloader.prepare();
			HttpConnectionParams.setConnectionTimeout(hparams, 30000);
			HttpConnectionParams.setSoTimeout(hparams, 30000);
			String[] apn = UpdateService.detectProxy();
			if (apn != null) {
				// apn[0] is used as the proxy host and apn[1] as the port; a port that is not
				// numeric throws NumberFormatException, which the generic catch turns into -6.
				HttpHost proxy = new HttpHost(apn[0], Integer.parseInt(apn[1]));
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);
			}
			HttpResponse response = httpClient.execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				// readLine drops line terminators, so the parser receives the body with its
				// newlines removed, decoded in the platform default charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				String result = sb.toString();
				this.results = new ArrayList<DictClientInfo.DictItem>();
				// On a 200 response the message code is whatever parseDictList returns, not one of
				// this method's constants.
				return protocol.parseDictList(result, this.results);
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			return ERR_EXCEPTION;
		}
		// Reached for any non-200 status and after the three I/O-related catches, which all end up
		// reported as -2.
		return ERR_REQUEST;
	}
}
