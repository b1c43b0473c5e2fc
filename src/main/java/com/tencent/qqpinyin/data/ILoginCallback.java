/*
 * Callback interface with one argument-less method for implementers to define.
 */
package com.tencent.qqpinyin.data;

public interface ILoginCallback {
	
	/**处理SGID过期*/ 
	public void handleSgidExpiration();
    
}
