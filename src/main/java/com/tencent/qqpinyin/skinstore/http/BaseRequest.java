/*
 * Holds the Context and character set that requests share. The charset is ISO-8859-1 until
 * setCharset changes it.
 */
package com.tencent.qqpinyin.skinstore.http;

import android.content.Context;

public abstract class BaseRequest<T> {
	protected Context context;
	private String charset;

	public BaseRequest(Context context) {
		this.charset = "ISO-8859-1";
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	public String getCharset() {
		return this.charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
}
