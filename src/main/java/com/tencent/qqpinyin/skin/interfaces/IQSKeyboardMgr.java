/*
 * Declares the keyboard manager. It initializes from an IQSParam and finds keyboards by type,
 * method and engine or by index. It tracks the current keyboard and the current CN and EN keyboard
 * infos, handles resizing, and steps through open hard keyboard method ids.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.keyboard.QSKeyboardMgr$KeyboardInfo;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

import java.util.List;

/**
 * 键盘管理器抽象接口
 * 
 */
public interface IQSKeyboardMgr extends IQSSerialize{

	public abstract boolean init(IQSParam pParam);

	/**
	 * Overloaded with a lookup by keyboard type alone.
	 */
	public abstract IQSKeyboard getKeyboardItem(int eKeyboard, int methodId, int engineId);

	public abstract IQSKeyboard getCurrentKeyboard();

	public abstract void setCurrentKeyboard(IQSKeyboard pCurrent);

	public abstract IQSKeyboard getKeyboardItem(int eKeyboard);

	public abstract IQSKeyboard getNextKeyboardItem(int eKeyboard, int eMethod);

	public abstract void clearKeyboard(int key);

	/**
	 * The second scale factor is named fScaleX2 but sits where the other resize methods take
	 * fScaleY.
	 */
	public abstract void resize(int eForceDirection, float fScaleX, float fScaleX2);

	public abstract void setPreload(boolean bPreload);

	public abstract void updateSoftKeyboardSetting();

	public abstract IQSParam getParam();

	public abstract boolean createSampleKeyboard(FloatRect rcBoundsIn);

	public abstract IQSKeyboard getKeyboardByIndex(int nIndex);

	public abstract void setCurrentCNKeyboard(int eType, int eKeyboard);

	public abstract void setCurrentENKeyboard(int eType, int eKeyboard);

	public abstract int getKeybaordTotal() ;
	
	/**
	 * getFirstOpenHardKeyboardMethod, getNextHardKeyboardMethodId and isHardKeyboardMethodIdOpen
	 * all work on int method ids.
	 */
	public int getFirstOpenHardKeyboardMethod() ;
	
	public int getNextHardKeyboardMethodId(int currentMethodId) ;
	
	public boolean isHardKeyboardMethodIdOpen(int currentMethodId);
	
	/**
	 * Both lists are raw List types, so their elements come back as Object and need casting.
	 */
	public abstract List getKeyboardInfos();
	
	public abstract List getEnableKeyboardInfos();

	public abstract QSKeyboardMgr$KeyboardInfo getCurrentCNKeyboard();
	
	public abstract QSKeyboardMgr$KeyboardInfo getCurrentENKeyboard();
	
	public abstract boolean isCurrentCNKeyboardValid() ;
	
	public abstract boolean isCurrentENKeyboardValid() ;
	
	public abstract boolean isCurrentKeyboardOpen(int method, int keyboardType, boolean enabled) ;

}
