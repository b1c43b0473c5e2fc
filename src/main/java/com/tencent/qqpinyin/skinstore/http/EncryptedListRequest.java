/*
 * Builds a RequestWrapper whose method defaults to ENCRYPT_WALL. It switches the charset to UTF-8
 * and passes the URL to setCacheName as the cache name.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.content.Context;

import com.tencent.qqpinyin.data.KeyValue;

import java.util.List;

public class EncryptedListRequest<T> extends RequestWrapper<T> {
	public EncryptedListRequest(Context context, String url, List<KeyValue> params) {
		this(context, url, params, Request.RequestMethod.ENCRYPT_WALL);
	}

	public EncryptedListRequest(Context context, String url, List<KeyValue> params, Request.RequestMethod method) {
		super(context, url, params, method);
		this.setCharset("UTF-8");
		this.setCacheName(url);
	}
}
