package com.evrovan.modulebus.routerbus;

/**
 * Routes of the account module, taken from the @RouterSchema annotations of its classes.
 */
class RouterRegistry_account_module implements IRouterRegistry {

	@Override
	public void register() {
		RouterGlobalSetting.getInstance().putItem("account/api", "com.tencent.qqpinyin.account.AccountMgr");
		RouterGlobalSetting.getInstance().putItem("user://UserCenterDetailActivity", "com.tencent.qqpinyin.account.activity.UserCenterDetailActivity");
	}
}
