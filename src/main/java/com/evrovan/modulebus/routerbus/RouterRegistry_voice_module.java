/*
 * Adds three entries to RouterGlobalSetting: two interface keys under /voice/ mapped to
 * implementation classes, and one activity whose key uses a /magicPackage/ prefix rather than a
 * voice one.
 */
package com.evrovan.modulebus.routerbus;

class RouterRegistry_voice_module implements IRouterRegistry {

	public RouterRegistry_voice_module() {
	}

	@Override
	public void register() {
		RouterGlobalSetting.getInstance().putItem("/magicPackage/MagicPackageListEditActivity", "com.tencent.qqpinyin.voice.activity.MagicPackageListEditActivity");
		RouterGlobalSetting.getInstance().putItem("/voice/IVoiceInterface", "com.tencent.qqpinyin.voice.VoiceInterfaceImpl");
		RouterGlobalSetting.getInstance().putItem("/voice/IMagicVoiceInterface", "com.tencent.qqpinyin.voice.MagicVoiceInterfaceImpl");
	}
}
