/*
 * Declares a holder of shared managers and services for the skin. Each component has a setter and
 * a getter, from the layout, keyboard, engine and sound managers to the Android Context, canvas,
 * platform and accessibility manager. Code that receives one IQSParam can reach the others through
 * it.
 */
package com.tencent.qqpinyin.skin.interfaces;

import android.content.Context;

import com.tencent.qqpinyin.accessibility.AccessibilityProviderManager;
import com.tencent.qqpinyin.client.AdjustKvManager;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.client.SoundManager;
import com.tencent.qqpinyin.client.balloon.KSBalloonHint;
import com.tencent.qqpinyin.expression.ExpressionManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.transform.AbnormityManager;

import java.util.HashMap;

/**
 * 
 * 皮肤需要跨方法的参数存放地
 * 
 */

public interface IQSParam {

	public abstract void setLayoutMgr(IQSLayoutMgr mgr);

	public abstract IQSLayoutMgr getLayoutMgr();

	public abstract void setBalloonHintManager(IQSBalloonHintManager mgr);

	public abstract IQSBalloonHintManager getBalloonHintManager();

	public abstract IQSKeyboardMgr getKeyboardMgr();

	public abstract void setKeyboardMgr(IQSKeyboardMgr mgr);

	public abstract SoundManager getSoundManager();

	public abstract void setSoundManager(SoundManager manager);

	/**
	 * The IQSMouseManager here routes down, up, move in and move out events.
	 */
	public abstract IQSMouseManager getMouseManager();

	public abstract void setMouseManager(IQSMouseManager manager);

	public abstract void setKeyConverter(IQSKeyConverter pKeyConverter);

	public abstract IQSKeyConverter getKeyConverter();

	public abstract void setEngineMgr(IQSEngineMgr mgr);

	/**
	 * getEngineMgr returns the IQSEngineMgr, whose getCurrentEngine and getEngine give IQSEngine
	 * instances.
	 */
	public abstract IQSEngineMgr getEngineMgr();

	public abstract void setCloudCandMgr(CloudCandManager pCloudCandMgr);

	public abstract CloudCandManager getCloudCandMgr();

	/**
	 * Both set and setNotify take an IQSNotify, and getNotify is the only getter for it.
	 */
	public abstract void set(IQSNotify pNotify);

	public abstract IQSNotify getNotify();

	public abstract void setColorize(IQSColorize pColorize);

	public abstract IQSColorize getColorize();

	public abstract IQSAssemblyCtrlMgr getAssemblyCtrlMgr();

	public abstract void setAssemblyCtrlMgr(IQSAssemblyCtrlMgr assCtrlMgr);

	public abstract void setComposeMgr(IQSComposeMgr pComposeMgr);

	public abstract IQSComposeMgr getComposeMgr();

	public abstract void setSetting(IQSSetting qsSetting);

	public abstract IQSSetting getSetting();

	public abstract void setContext(Context context);

	public abstract Context getContext();

	/**
	 * Its setter is setSViewManager, not setViewManager.
	 */
	public abstract IQSViewManager getViewManager();

	public abstract IQSPoolMgr getPoolMgr();

	public abstract void setPoolMgr(IQSPoolMgr poolMgr);

	public abstract void setSViewManager(IQSViewManager viewMgr);

	public abstract void setSkinManager(IQSSkinManager qsSkinMgr);

	public abstract IQSSkinManager getSkinManager();

	public abstract void setNotify(IQSNotify notify);
	
	public abstract void setSymbolEngine(IQSSymbolEngine pSymbolEngine);
	
	public abstract IQSSymbolEngine getSymbolEngine();
	
	public abstract KSBalloonHint getKSBalloonHint();
	
	public abstract void setKSBalloonHint(KSBalloonHint KSBalloonHint);

	/**
	 * Gives the IQSPlatform, whose getService and getInputConnection return the Android input
	 * method objects.
	 */
	public abstract IQSPlatform getPlatform();

	public abstract void setPlatform(IQSPlatform platform);

	/**
	 * The IQSCanvas stored here is also a parameter of IQSCustomRender.drawCustomImg, alongside
	 * the IQSParam itself.
	 */
	public abstract void setCanvas(IQSCanvas canvas);
	
	public abstract IQSCanvas getCanvas();

	/**
	 * Pairs with IQSCallback, whose getters all return Object.
	 */
	public abstract void setCallBack(IQSCallback callback);
	
	public abstract IQSCallback getCallBack();
	
	public abstract void setOneHandManager(OneHandManager pOneHandManager);

	public abstract OneHandManager getOneHandManager();

	public abstract void setCustomDataMgr(IQSCustomDataMgr customDataMgr);

	public abstract IQSCustomDataMgr getCustomDataMgr();

	public abstract void setLongPressMgr(IQSLongPressMgr longPressMgr);

	public abstract  IQSLongPressMgr getLongPressMgr();

	/**
	 * A raw HashMap with no matching setter; its keys and values come back as Object and need
	 * casting.
	 */
	public abstract HashMap getUpdateList();

	public abstract void setAbnormityManager(AbnormityManager manager);

	public abstract AbnormityManager getAbnormityManager();
	
	public abstract void setExpressionManager(ExpressionManager eManager);
	
	public abstract ExpressionManager getExpressionManager();
	
	public abstract void setAdjustKvManager (AdjustKvManager adjusKVManager) ;
	
	public abstract AdjustKvManager getAdjustKvManager();

	public abstract void setAccessibilityProviderManager(AccessibilityProviderManager mAccessibilityProviderManager);
	public abstract AccessibilityProviderManager getAccessibilityProviderManager();


}
