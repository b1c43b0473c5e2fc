package com.tencent.qqpinyin.skinhost;

import com.tencent.qqpinyin.skin.interfaces.SkinHostClient;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

/**
 * 持有皮肤主控对象的包装
 * 
 */
public final class SkinWrapper implements SkinHostClient {

	protected SkinHost host;
	
	public SkinWrapper(SkinHost host) {
		super();
		// Keeps the given host as is; a null host is not rejected here.
		this.host = host;
	}
	
}
