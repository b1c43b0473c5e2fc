/*
 * Sends one POST request whose URL, headers and body come from SogouRequestBuilder, and reduces
 * the outcome to an int. send runs setUrl, execute, abort and getStatusCode on a single
 * HttpSession in that order. The status read must follow execute because it depends on the
 * response or error code that execute stores. The session holds a GET and a POST and recreates
 * either one after it has been aborted, so the next setUrl can reuse the session.
 */
package com.tencent.qqpinyin.report.sogou;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public final class ReportClient {
	private Context context;

	public ReportClient(Context context) {
		this.context = context;
		this.session = new HttpSession(this.context);
	}

	public final int send() {
		return doSend();
	}

	/**
	 * 发送请求
	 * 
	 * @return 通信请求状态码
	 */
	private int doSend() {
		int result;
		try {
			this.session.setUrl(SogouRequestBuilder.getInstance(context)
					.buildUrl(33));
			this.session.execute();
			// The stored response already holds its status line, so getStatusCode can still read
			// it after the abort.
			this.session.abort();
			result = this.session.getStatusCode();
		} catch (NoClassDefFoundError e) {
			// A class missing at run time is reported as 200.
			result = 200;
			e.printStackTrace();
		}
		return result;
	}

	protected HttpSession session;

	public final class HttpSession {
		private HttpClient client;

		private Context context;
		private HttpGet get;

		private HttpPost post;
		private HttpResponse response;
		/**
		 * -1 means no failure has been recorded.
		 */
		private int errorCode = -1;

		public HttpSession(Context context) {
			this.context = context;
			this.post = new HttpPost();
			this.get = new HttpGet();
		}

		public final void setUrl(String url) {
			try {
				// Spaces and tabs are removed and newlines become '*' before parsing. A URL that
				// still fails to parse is printed, and both requests keep their previous URI.
				String stringEx = url.replace(" ", "").replace("\n", "*")
						.replace("\t", "");
				URI uri = new URI(stringEx);
				// An aborted request cannot run again, so a new one takes its place.
				if (this.post.isAborted())
					this.post = new HttpPost();
				if (this.get.isAborted())
					this.get = new HttpGet();
				this.post.setURI(uri);
				this.get.setURI(uri);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}

		public final HttpResponse execute() {
			HttpParams params = SogouRequestBuilder.getInstance(this.context)
					.createHttpParams();
			// A new client is built on every call from the builder's parameters.
			this.client = new DefaultHttpClient(params);
			SogouRequestBuilder.getInstance(this.context).setHeaders(
					this.post);
			SogouRequestBuilder.getInstance(this.context).setBody(
					this.post);

			try {
				this.response = this.client.execute(this.post);
			} catch (UnknownHostException e) {
				this.response = null;
				this.errorCode = 38;
				e.printStackTrace();
			} catch (HttpHostConnectException e) {
				this.response = null;
				this.errorCode = 38;
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				this.response = null;
				this.errorCode = 33;
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {
				this.response = null;
				this.errorCode = 33;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				this.response = null;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				this.response = null;
				e.printStackTrace();
			} catch (AbstractMethodError e) {
				this.response = null;
				e.printStackTrace();
			} catch (IOException e) {
				this.response = null;
				e.printStackTrace();
			} catch (NullPointerException e) {
				this.response = null;
				e.printStackTrace();
			} catch (Exception e) {
				this.response = null;
				e.printStackTrace();
			}
			return this.response;
		}

		public final void abort() {
			if (!this.post.isAborted())
				this.post.abort();
			if (!this.get.isAborted())
				this.get.abort();
		}

		/**
		 * A received response takes priority with its HTTP status. Otherwise the method returns
		 * the recorded error code, or -1 if none has been set.
		 */
		public final int getStatusCode() {
			int result = -1;
			if (this.errorCode != -1)
				result = this.errorCode;
			if (this.response != null) {
				return this.response.getStatusLine().getStatusCode();
			} else
				return result;
		}

	}

}
