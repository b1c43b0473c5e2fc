/*
 * Common contract for deep-link handlers: each one acts on its link through handle().
 */
package com.tencent.qqpinyin.deeplink;

/**
 * Uri处理
 */

public interface UriHandler {
	
	public void handle();

}
