/*
 * Registers one entry, key share/api, paired with an implementation class name in
 * RouterGlobalSetting.
 */
package com.evrovan.modulebus.routerbus;

class RouterRegistry_share_module implements IRouterRegistry {

	public RouterRegistry_share_module() {
	}

	@Override
	public void register() {
		RouterGlobalSetting.getInstance().putItem("share/api", "com.tencent.qqpinyin.share.ShareMgrImpl");
	}
}
