/*
 * Adds three logger entries to the shared route table, each a pingback/ key paired with an
 * implementation class name; the ICClassLogger key maps to a class named CClassLogger.
 */
package com.evrovan.modulebus.routerbus;

class RouterRegistry_pingback_module implements IRouterRegistry {

	public RouterRegistry_pingback_module() {
	}

	@Override
	public void register() {
		RouterGlobalSetting.getInstance().putItem("pingback/BClassLogger", "com.tencent.qqpinyin.pingback.BClassLogger");
		RouterGlobalSetting.getInstance().putItem("pingback/ICClassLogger", "com.tencent.qqpinyin.pingback.cclass.CClassLogger");
		RouterGlobalSetting.getInstance().putItem("pingback/JsonClassLogger", "com.tencent.qqpinyin.pingback.jsonclass.JsonClassLogger");
	}
}
