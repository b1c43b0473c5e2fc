/*
 * Reports the result of a login as either success or an integer error code.
 */
package com.tencent.qqpinyin.util;

public interface LoginCallback
{
	public void handleLoginSuccess();
	public void handleLoginError(int errorCode);
}
