/*
 * Registers a single route, key /exp/IExpInterface, paired with its implementation class name in
 * the shared RouterGlobalSetting table.
 */
package com.evrovan.modulebus.routerbus;

class RouterRegistry_exp_module implements IRouterRegistry {

	public RouterRegistry_exp_module() {
	}

	@Override
	public void register() {
		RouterGlobalSetting.getInstance().putItem("/exp/IExpInterface", "com.tencent.qqpinyin.exp.ExpInterfaceImpl");
	}
}
