/*
 * Abstract base for keyboard panel controls. Subclasses must supply the parameter holder,
 * category, keyboard data, method id and sample panel creation. They may override the getters
 * below, which return null or 0 by default.
 */
package com.tencent.qqpinyin.skin.interfaces;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboardData;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

/**
 * 
 * 键盘面板对象抽象类
 */
public abstract class IQSKeyboard extends QSCtrl {

	public final static String QS_CTRL_ID_SYMBOL = "pnl_symbol";

	public IQSKeyboard() {

	}

	/**
	 * Empty override, so terminate does nothing unless a subclass overrides it.
	 */
	@Override
	public void terminate() {
	}

	public abstract IQSParam getParam();

	public abstract int getCategory();

	public abstract QSKeyboardData getKeyboardData();

	public abstract int getMethodId();

	public abstract void setMethodId(int iMethodId);

	public abstract boolean createSamplePanel(FloatRect rcBoundsIn, int eHardMode);

	public abstract QSCtrl getPanelItem(int iPanel);

	
	/**
	 * These default getters return null or 0, so callers working through this base must handle
	 * those values.
	 */
	public int[] getKbdParam() {
		return null;	
	}   
	
	public float getKeyboardWidth() {
		return 0;	
	}

	public float getKeyboardHeight() {
		return 0;	
	}

    public int getEngineState() {
        return 0;
    }

    public FloatRect getHWRect() {		
		return null;
	}

	public QSCtrl getEnterCtrl() {
		return null;
	}
	
	public 	QSCtrl getCommaCtrl(){
		return null;
	}
	
	public 	QSCtrl getSpaceCtrl(){
		return null;
	}
	
	public QSPoint getDownPoint(){
		return null;
	}

}
