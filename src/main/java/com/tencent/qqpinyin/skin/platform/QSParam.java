/*
 * Holds the references to the shared managers, platform objects and Android context that the skin
 * code passes around, with a getter and a setter for each. Getters return whatever was last
 * stored, without checks or defaults, so any reference that was never set reads as null; only the
 * update list starts non-null, as an empty HashMap. The eleven-argument constructor fills eleven
 * references. The rest, such as the layout manager, canvas, skin manager and context, must be
 * supplied through setters before callers read them. set(IQSNotify) stores nothing, so setNotify
 * is the way to replace the notifier.
 */
package com.tencent.qqpinyin.skin.platform;

import android.content.Context;

import com.tencent.qqpinyin.accessibility.AccessibilityProviderManager;
import com.tencent.qqpinyin.client.AdjustKvManager;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.client.balloon.KSBalloonHint;
import com.tencent.qqpinyin.expression.ExpressionManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.interfaces.IQSAssemblyCtrlMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSBalloonHintManager;
import com.tencent.qqpinyin.skin.interfaces.IQSCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCanvas;
import com.tencent.qqpinyin.skin.interfaces.IQSColorize;
import com.tencent.qqpinyin.skin.interfaces.IQSComposeMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSCustomDataMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSEngineMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyConverter;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboardMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSLayoutMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSLongPressMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSMouseManager;
import com.tencent.qqpinyin.skin.interfaces.IQSNotify;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.interfaces.IQSPlatform;
import com.tencent.qqpinyin.skin.interfaces.IQSPoolMgr;
import com.tencent.qqpinyin.skin.interfaces.IQSSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSSkinManager;
import com.tencent.qqpinyin.skin.interfaces.IQSSymbolEngine;
import com.tencent.qqpinyin.skin.interfaces.IQSViewManager;
import com.tencent.qqpinyin.skin.transform.AbnormityManager;

import java.util.HashMap;

public class QSParam implements IQSParam {
	/**
	 * Leaves every reference null; each one must then be filled through its setter.
	 */
	public QSParam() {
	}

	/**
	 * The parameter order differs from the field order; for example, the mouse manager comes
	 * second here. Everything not passed, including the context, canvas, layout manager and skin
	 * manager, stays null until its setter runs.
	 */
	public QSParam(IQSNotify pNotify, IQSMouseManager mouseManager, IQSPlatform pPlatform, IQSSetting pSetting,
			IQSEngineMgr pEngineMgr, IQSAssemblyCtrlMgr assemblyCtrlMgr, IQSKeyboardMgr keyboardMgr,
			IQSCallback pCallBack, IQSViewManager viewManager, IQSPoolMgr poolMgr,
			IQSCustomDataMgr customDataMgr) {
		m_pNotify = pNotify;
		m_pPlatform = pPlatform;
		m_pSetting = pSetting;
		m_pEngineMgr = pEngineMgr;
		m_pAssemblyCtrlMgr = assemblyCtrlMgr;
		m_pKeyboardMgr = keyboardMgr;
		m_pCallback = pCallBack;
		m_pMouseManager = mouseManager;
		m_pViewManager = viewManager;
		m_pPoolMgr = poolMgr;
		m_pCustomDataMgr = customDataMgr;
	}

	@Override
	public AbnormityManager getAbnormityManager() {
		return mAbnormityManager;
	}

	@Override
	public AccessibilityProviderManager getAccessibilityProviderManager() {
		return mAccessibilityProviderManager;
	}

	@Override
	public AdjustKvManager getAdjustKvManager() {
		return mAdjustKvManager;
	}

	@Override
	public IQSAssemblyCtrlMgr getAssemblyCtrlMgr() {
		return m_pAssemblyCtrlMgr;
	}

	@Override
	public IQSBalloonHintManager getBalloonHintManager() {
		// Separate from getKSBalloonHint; the two balloon references are stored and set
		// independently.
		return m_pBalloonHintManager;
	}

	@Override
	public IQSCallback getCallBack() {
		// Returns the constructor-supplied callback, for example a QSCallback whose hook getters
		// all return null.
		return m_pCallback;
	}

	@Override
	public IQSCanvas getCanvas() {
		// Filled only by setCanvas; it reads null otherwise.
		return m_pCanvas;
	}

	@Override
	public CloudCandManager getCloudCandMgr() {
		return mCloudCandMgr;
	}

	@Override
	public IQSColorize getColorize() {
		return m_pColorize;
	}

	@Override
	public IQSComposeMgr getComposeMgr() {
		return m_pComposeMgr;
	}

	@Override
	public Context getContext() {
		// Returns the Android Context stored by setContext; it is null after either constructor
		// until that setter runs.
		return context;
	}

	@Override
	public IQSCustomDataMgr getCustomDataMgr() {
		return m_pCustomDataMgr;
	}

	@Override
	public IQSEngineMgr getEngineMgr() {
		return m_pEngineMgr;
	}

	@Override
	public ExpressionManager getExpressionManager() {
		return mExpressionManager;
	}

	@Override
	public KSBalloonHint getKSBalloonHint() {
		return m_pKSBalloonHint;
	}

	@Override
	public IQSKeyConverter getKeyConverter() {
		return m_pKeyConverter;
	}

	@Override
	public IQSKeyboardMgr getKeyboardMgr() {
		return m_pKeyboardMgr;
	}

	@Override
	public IQSLayoutMgr getLayoutMgr() {
		// Only setLayoutMgr fills this, because neither constructor takes a layout manager.
		return m_pLayoutMgr;
	}

	@Override
	public IQSLongPressMgr getLongPressMgr() {
		return m_LongPressMgr;
	}

	@Override
	public IQSMouseManager getMouseManager() {
		// Returns the same instance to every caller, so all of them share its pointer slots.
		return m_pMouseManager;	}

	@Override
	public IQSNotify getNotify() {
		return m_pNotify;
	}

	@Override
	public OneHandManager getOneHandManager() {
		return mOneHandManager;
	}

	@Override
	public IQSPlatform getPlatform() {
		return m_pPlatform;
	}

	@Override
	public IQSPoolMgr getPoolMgr() {
		return m_pPoolMgr;	}

	@Override
	public IQSSetting getSetting() {
		return m_pSetting;
	}

	@Override
	public IQSSkinManager getSkinManager() {
		return m_pSkinManager;
	}

	@Override
	public SoundManager getSoundManager() {
		return m_pSoundManager;
	}

	@Override
	public IQSSymbolEngine getSymbolEngine() {
		return m_pSymbolEngine;
	}

	@Override
	public HashMap getUpdateList() {
		// Returns the live map, not a copy, so entries added by one caller are seen by every other
		// holder of this object; the field is also public.
		return mUpdataCtrlList;
	}

	@Override
	public IQSViewManager getViewManager() {
		// Read by the compose message handler to update or hide the compose view; filled by the
		// constructor or by setSViewManager.
		return m_pViewManager;
	}

	@Override
	public void set(IQSNotify pNotify){}

	@Override
	public void setAbnormityManager(AbnormityManager abnormityManager) {
		mAbnormityManager = abnormityManager;
	}

	@Override
	public void setAccessibilityProviderManager(AccessibilityProviderManager accessibilityProviderManager) {
		mAccessibilityProviderManager = accessibilityProviderManager;
	}

	@Override
	public void setAdjustKvManager(AdjustKvManager adjustKvManager) {
		mAdjustKvManager = adjustKvManager;
	}

	@Override
	public void setAssemblyCtrlMgr(IQSAssemblyCtrlMgr assemblyCtrlMgr) {
		m_pAssemblyCtrlMgr = assemblyCtrlMgr;
	}

	@Override
	public void setBalloonHintManager(IQSBalloonHintManager balloonHintManager) {
		m_pBalloonHintManager = balloonHintManager;
	}

	@Override
	public void setCallBack(IQSCallback pCallBack) {
		m_pCallback = pCallBack;
	}

	@Override
	public void setCanvas(IQSCanvas pCanvas) {
		m_pCanvas = pCanvas;
	}

	@Override
	public void setCloudCandMgr(CloudCandManager cloudCandMgr) {
		mCloudCandMgr = cloudCandMgr;
	}

	@Override
	public void setColorize(IQSColorize pColorize) {
		m_pColorize = pColorize;
	}

	@Override
	public void setComposeMgr(IQSComposeMgr composeMgr) {
		m_pComposeMgr = composeMgr;
	}

	@Override
	public void setContext(Context context1) {
		// Replaces the context for all later getContext calls; the old reference is dropped.
		context = context1;
	}

	@Override
	public void setCustomDataMgr(IQSCustomDataMgr customDataMgr) {
		m_pCustomDataMgr = customDataMgr;
	}

	@Override
	public void setEngineMgr(IQSEngineMgr pEngineMgr) {
		m_pEngineMgr = pEngineMgr;
	}

	@Override
	public void setExpressionManager(ExpressionManager expressionManager) {
		mExpressionManager = expressionManager;
	}

	@Override
	public void setKSBalloonHint(KSBalloonHint pKSBalloonHint) {
		m_pKSBalloonHint = pKSBalloonHint;
	}

	@Override
	public void setKeyConverter(IQSKeyConverter pKeyConverter) {
		m_pKeyConverter = pKeyConverter;
	}

	@Override
	public void setKeyboardMgr(IQSKeyboardMgr keyboardMgr) {
		m_pKeyboardMgr = keyboardMgr;
	}

	@Override
	public void setLayoutMgr(IQSLayoutMgr layoutMgr) {
		m_pLayoutMgr = layoutMgr;
	}

	@Override
	public void setLongPressMgr(IQSLongPressMgr longPressMgr) {
		m_LongPressMgr = longPressMgr;
	}

	@Override
	public void setMouseManager(IQSMouseManager mouseManager) {
		// Replacing the manager does not carry over pointers tracked by the old one, and later
		// getMouseManager calls see only the new instance.
		m_pMouseManager = mouseManager;
	}

	@Override
	public void setNotify(IQSNotify pNotify) {
		// The only setter that changes m_pNotify; set(IQSNotify) leaves it alone.
		m_pNotify = pNotify;
	}

	@Override
	public void setOneHandManager(OneHandManager oneHandManager) {
		mOneHandManager = oneHandManager;
	}

	@Override
	public void setPlatform(IQSPlatform pPlatform) {
		m_pPlatform = pPlatform;
	}

	@Override
	public void setPoolMgr(IQSPoolMgr poolMgr) {
		m_pPoolMgr = poolMgr;
	}

	@Override
	public void setSViewManager(IQSViewManager viewManager) {
		// Sets the view manager returned by getViewManager, the same field the constructor's
		// viewManager argument fills.
		m_pViewManager = viewManager;
	}

	@Override
	public void setSetting(IQSSetting pSetting) {
		m_pSetting = pSetting;
	}

	@Override
	public void setSkinManager(IQSSkinManager skinManager) {
		m_pSkinManager = skinManager;
	}

	@Override
	public void setSoundManager(SoundManager soundManager) {
		m_pSoundManager = soundManager;
	}

	@Override
	public void setSymbolEngine(IQSSymbolEngine pSymbolEngine) {
		m_pSymbolEngine = pSymbolEngine;
	}

	/**
	 * Public and created along with the object, so unlike the other fields it is non-null unless
	 * replaced from outside. It is a raw HashMap, so keys and values are not type-checked.
	 */
	public HashMap mUpdataCtrlList=new HashMap();
	private Context context;
	private IQSCanvas m_pCanvas;																  // 皮肤画布
	private IQSNotify m_pNotify;																//消息处理者
	private IQSSkinManager m_pSkinManager;															  //皮肤管理器
	private IQSComposeMgr m_pComposeMgr;
	private IQSLayoutMgr m_pLayoutMgr;															//布局管理器
	private IQSLongPressMgr m_LongPressMgr;															//长按管理器
	private IQSViewManager m_pViewManager;															//视图管理器
	private IQSSymbolEngine m_pSymbolEngine;
	private CloudCandManager mCloudCandMgr;
	private ExpressionManager mExpressionManager;
	private KSBalloonHint m_pKSBalloonHint;
	private OneHandManager mOneHandManager;				   //单手管理器
	private AdjustKvManager mAdjustKvManager;				  //调整管理器
	private IQSColorize m_pColorize;
	private IQSPlatform m_pPlatform;
	private IQSSetting m_pSetting;
	private IQSEngineMgr m_pEngineMgr;												 //引擎
	private IQSKeyConverter m_pKeyConverter;							   //键盘转换器
	private AccessibilityProviderManager mAccessibilityProviderManager;
	private IQSKeyboardMgr m_pKeyboardMgr;													  //键盘管理器
	/**
	 * Filled by the constructor's eighth argument or by setCallBack.
	 */
	private IQSCallback m_pCallback;
	private IQSMouseManager m_pMouseManager;
	private IQSPoolMgr m_pPoolMgr;
	private IQSCustomDataMgr m_pCustomDataMgr;		//数据管理器
	private IQSAssemblyCtrlMgr m_pAssemblyCtrlMgr;		//多控件管理器
	private AbnormityManager    mAbnormityManager;
	private SoundManager m_pSoundManager;													   //音频管理器
	/**
	 * Kept apart from m_pKSBalloonHint, and each has its own getter and setter pair.
	 */
	private IQSBalloonHintManager m_pBalloonHintManager;
		
}
