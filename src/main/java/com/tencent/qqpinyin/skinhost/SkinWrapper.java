/*
 * Tagged holder for a SkinHost, which the constructor stores in a field for the wrapper's users.
 */
package com.tencent.qqpinyin.skinhost;

import com.tencent.qqpinyin.skin.interfaces.Tagged;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;

/**
 * 持有皮肤主控对象的包装
 * 
 */
public final class SkinWrapper implements Tagged {

	protected SkinHost host;
	
	public SkinWrapper(SkinHost host) {
		super();
		this.host = host;
	}
	
}
