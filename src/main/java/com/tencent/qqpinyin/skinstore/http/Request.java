/*
 * Describes one HTTP call: its method, URL, parameters, headers, timeouts, files and
 * RequestHandler callback. execute hands the request to a new AsyncRequestTask. The two encrypted
 * methods get a ReportEncoder at construction, which the response handler later uses to decode
 * bodies. buildUrl appends encoded parameters for GET, and for POST when postParams is set. The
 * volatile canceled flag and cancel let another thread stop the call and tell the callback.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.content.Context;

import com.tencent.qqpinyin.data.KeyValue;
import com.tencent.qqpinyin.report.sogou.ReportEncoder;
import com.tencent.qqpinyin.request.params.RequestEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Request<T> extends BaseRequest<T> {
	/**
	 * Only the two ENCRYPT_WALL methods get an encryptor. HEAD makes the response handler record
	 * the ETag.
	 */
	public static enum RequestMethod {
		GET, POST, PUT, DELETE, ENCRYPT_WALL, ENCRYPT_WALL_Q_PARAM_IN_POST_BODY , HEAD;
	}

	public List<KeyValue> params;
	public RequestMethod method;
	public RequestHandler<T> callback;
	public String name;
	public String tag;
	public String url;
	public boolean fromCache;
	public String cacheName;
	public Map<String, String> headers;
	public volatile boolean canceled;
	/**
	 * Defaults to true. The response handler uses it as the flag that switches on Base64 and
	 * TeaDecode decoding of the body.
	 */
	public boolean retryEnabled;
	public ArrayList<FileEntity> files;
	public boolean postParams;
	public boolean encodeParams;
	/** Raw body of a POST; for the encrypted methods it is the payload given to the encryptor. */
	public String postContent;
	/** The URL's path, which the encrypted methods pass to the encryptor. */
	public String path;
	/*connect timeout*/
	public int connectTimeout;
	/*read timeout*/
	public int readTimeout;

	private AsyncRequestTask task;
	/**
	 * Null unless the method is one of the two ENCRYPT_WALL values.
	 */
	ReportEncoder encryptor;
	public ErrorHandler listener;

	public Request(Context context, String url) {
		this(context, RequestMethod.GET, url);
	}

	public Request(Context context, RequestMethod method, String url, String name) {
		super(context);
		// method and name are overwritten by the arguments just below. So only tag, retryEnabled
		// and the timeouts (30000 connect, 10000 read) keep these defaults.
		this.method = RequestMethod.GET;
		this.name = "";
		tag = "tag";
		retryEnabled = true;
		connectTimeout = 30000;
		readTimeout = 10000;

		this.method = method;
		this.url = url;
		this.name = name;
		// Keeps only the path part of the URL, without the query. A null URL gives a null path.
		this.path = url == null ? null : android.net.Uri.parse(url).getPath();
		if (method == RequestMethod.ENCRYPT_WALL) {
			this.encryptor = new ReportEncoder();
		} else if (method == RequestMethod.ENCRYPT_WALL_Q_PARAM_IN_POST_BODY) {
			this.encryptor = new ReportEncoder();
		}

		// headers is always null at this point, so every request starts with Cache-Control set to
		// no-cache.
		if (this.headers == null) {
			this.headers = new HashMap();
			this.headers.put("Cache-Control", "no-cache");
		}
	}

	public void setTimeouts(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	public int getConnectTimeout() {
		return this.connectTimeout;
	}

	public int getReadTimeout() {
		return this.readTimeout;
	}

	public void setRetryEnabled(boolean retryEnabled) {
		this.retryEnabled = retryEnabled;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Request(Context context, RequestMethod method, String url) {
		this(context, method, url, null);
	}

	public void checkCanceled() throws AppException {
		if (this.canceled) {
			throw new AppException(AppException.ErrorType.CANCEL, "the request has been canceled");
		}
	}

	/**
	 * The callback gets the CANCEL error and onRequestCanceled right away, even while the task is still
	 * running. The task itself is cancelled only when interrupt is true.
	 */
	public void cancel(boolean interrupt) {
		// The flag is set before the callback hears of the cancel. The callback is told even when
		// execute was never called.
		this.canceled = true;
		if (this.callback != null) {
			this.callback.onError(new AppException(AppException.ErrorType.CANCEL, "the request has been canceled"));
			this.callback.onRequestCanceled();
		}

		if (this.task != null && interrupt) {
			this.task.cancel(interrupt);
		}
	}

	public void setFromCache(boolean fromCache) {
		this.fromCache = fromCache;
	}

	public void setCallback(RequestHandler<T> callback) {
		this.callback = callback;
	}

	/**
	 * Replaces any earlier value under the same name.
	 */
	public void addHeader(String name, String value) {
		if (this.headers == null) {
			this.headers = new HashMap();
		}

		this.headers.put(name, value);
	}

	public void execute() {
		// Each call creates a new task, and cancel reaches only the latest one.
		this.task = new AsyncRequestTask(this);
		this.task.execute(new Object[0]);
	}

	/**
	 * GET with params, or POST with postParams set, gets the encoded params appended to url. For
	 * POST, null params are first replaced by an empty list. Every other case, including GET
	 * without params, returns url unchanged.
	 */
	public String buildUrl() {
		String url;
		if (params != null && method == RequestMethod.GET) {
			url = RequestEncoder.encodeUrl(super.getContext(), this.params, this.encodeParams, true);
			return this.url + url;
		} else if (method == RequestMethod.POST && this.postParams) {
			if (params == null) {
				params = new ArrayList();
			}

			url = RequestEncoder.encodeUrl(super.getContext(), this.params, this.encodeParams, true);
			return this.url + url;
		} else {
			return this.url;
		}
	}

	public void setPostParams(boolean postParams) {
		this.postParams = postParams;
	}

	public void setEncodeParams(boolean encodeParams) {
		this.encodeParams = encodeParams;
	}
}
