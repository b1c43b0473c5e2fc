/*
 * Puts this module's schemas into the shared route table when RouterBus is first created. Each
 * entry maps a schema string to a fully qualified class name that is loaded only on lookup, so a
 * class missing from the build just makes its route resolve to null.
 */
package com.evrovan.modulebus.routerbus;

/**
 * Routes of the app module, taken from the @RouterSchema annotations of its classes.
 */
class RouterRegistry_app_module implements IRouterRegistry {

	@Override
	public void register() {
		RouterGlobalSetting.getInstance().putItem("app://SettingsActivity", "com.tencent.qqpinyin.SettingsActivity");
		RouterGlobalSetting.getInstance().putItem("user://StatisticsWordsActivity", "com.tencent.qqpinyin.activity.StatisticsWordsActivity");
		// A class that is neither Activity nor Fragment is a service: navigation hands out one
		// shared instance made through its no-arg constructor.
		RouterGlobalSetting.getInstance().putItem("/app/IPingbackInterface", "com.tencent.qqpinyin.api.pingback.PingbackInterfaceImpl");
		RouterGlobalSetting.getInstance().putItem("quickphrase://DIYThemeActivity", "com.tencent.qqpinyin.quickphrase.DIYThemeActivity");
		RouterGlobalSetting.getInstance().putItem("/app/IQuickPhraseInterface", "com.tencent.qqpinyin.quickphrase.QuickPhraseInterfaceImpl");
		RouterGlobalSetting.getInstance().putItem("privacy://InputPrivacyActivity", "com.tencent.qqpinyin.skinstore.activity.InputPrivacyActivity");
		RouterGlobalSetting.getInstance().putItem("skin://SkinDIYActivity", "com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity");
		RouterGlobalSetting.getInstance().putItem("skin://SkinDIYListActivity", "com.tencent.qqpinyin.skinstore.activity.SkinDIYListActivity");
		RouterGlobalSetting.getInstance().putItem("skin://SkinDetailActivity", "com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity");
		// A Fragment entry gives a new instance, with the build's extras as arguments, on each
		// getFragment or navigation call.
		RouterGlobalSetting.getInstance().putItem("app/HomeFragment", "com.tencent.qqpinyin.skinstore.fragment.HomeFragment");
		RouterGlobalSetting.getInstance().putItem("privacy://PrivacyBaseModeFragment", "com.tencent.qqpinyin.skinstore.fragment.PrivacyBaseModeFragment");
		RouterGlobalSetting.getInstance().putItem("privacy://PrivacyBaseModeWarmFragment", "com.tencent.qqpinyin.skinstore.fragment.PrivacyBaseModeWarmFragment");
		RouterGlobalSetting.getInstance().putItem("quickphrase://QuickPhraseMineFragment", "com.tencent.qqpinyin.skinstore.fragment.QuickPhraseMineFragment");
		RouterGlobalSetting.getInstance().putItem("quickphrase://QuickPhraseOtherFragment", "com.tencent.qqpinyin.skinstore.fragment.QuickPhraseOtherFragment");
		RouterGlobalSetting.getInstance().putItem("app/SkinDIYShareDialogFragment", "com.tencent.qqpinyin.skinstore.fragment.SkinDIYShareDialogFragment");
		RouterGlobalSetting.getInstance().putItem("/app/IMagicVoiceInterface", "com.tencent.qqpinyin.voice.magicvoice.MagicVoiceSDKInterfaceImpl");
	}
}
