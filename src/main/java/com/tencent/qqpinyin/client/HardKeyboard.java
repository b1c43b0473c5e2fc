/*
 * Routes physical key presses to the listener according to the current hard-keyboard input method,
 * cycling through the four method ids in supportMethods. ProcessVK tracks Menu, drops releases,
 * lets Shift+Space advance the method, rewrites digit characters to digit key codes, and then
 * dispatches to a per-method handler. JudgeKeyType classifies every key for those handlers.
 * curInputMethodIdx is shared by ProcessVK, SwitchHardKeyboard and SetInputMethodId, and must stay
 * inside the array.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.view.KeyEvent;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.interfaces.IIMListener;
import com.tencent.qqpinyin.util.Syslog;

public class HardKeyboard {
	
	private String TAG = "QQPY:HardKeyboard"; //Debug
	
	private Context mContext; //当前程序的Context
	private IIMListener mListener;	//键盘所连接的Server实例
	
	/**
	 * Refreshed from the listener on each ProcessVK call before JudgeKeyType reads it.
	 */
	private int curInputState;
	
	/**
	 * While true, JudgeKeyType rejects every key.
	 */
	private boolean isMenuPress = false;
	
	private int supportMethodsNum;			//当前设备支持的输入方式的数目
	
	private int[] supportMethods;			//当前支持的硬键盘输入方式列表
	
	private int curInputMethodIdx;			//当前输入方式在supportMethods[]中的索引

	public HardKeyboard(Context context, IIMListener listener, InputClient ic) {
		mContext = context;
		mListener = listener;

		curInputMethodIdx = 0;
		supportMethods = new int[] {1,
									3,
									12,
									8};
		supportMethodsNum = supportMethods.length;
	}
	
	@SuppressWarnings("unused")
	public boolean ProcessVK (int keycode, KeyEvent event, boolean isDown) {
		Syslog.debug(TAG, "processVK keyCode:" + keycode + "isRealAct:"
				+ isDown);
		Syslog.debug(TAG, "process character :" + event.getUnicodeChar());
		curInputState = mListener.GetInputState();

		// 单独处理Menu键,同生同死
		if (keycode == KeyEvent.KEYCODE_MENU) {
			// Menu state is updated before the release check, so a Menu release still clears it.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				isMenuPress = true;
			} else {
				isMenuPress = false;
			}
		}
		if (!isDown) {
			// 忽略释放时的事件
			return false;
		} else if (keycode == KeyEvent.KEYCODE_SPACE && event.isShiftPressed()) {//切换输入法
			this.SwitchHardKeyboard();
			return true;
		}
		
		// A digit character maps to its digit key code whatever physical key produced it, e.g. '7'
		// gives KEYCODE_0 + 7.
		int unicode_temp = event.getUnicodeChar();  //去掉数字对功能键的映射
        if(unicode_temp >= '0' && unicode_temp <= '9'){
            keycode = unicode_temp - '0' + KeyEvent.KEYCODE_0;
        }

		// Ids 1 and 3 share the pinyin handler; id 8 goes to ProcessAB, which returns false.
		switch (supportMethods[curInputMethodIdx]) {
		case 1:
			return ProcessPinyin(keycode, event);
		case 3:
			return ProcessPinyin(keycode, event);
		case 12:
			return ProcessEnglish(keycode, event);
		case 8:
			return ProcessAB(keycode, event);
		}

		return false;
	}
	
	private boolean ProcessPinyin(int kc, KeyEvent ke) {
		if ((char) ke.getUnicodeChar() == '\'') {
			// An apostrophe character is passed on as KEYCODE_MENU.
			kc = KeyEvent.KEYCODE_MENU;
		}
		int keyType = JudgeKeyType(kc, ke);

		if (keyType == 1) {
			mListener.OnEvent(1, kc, 0);
		} else if (keyType == -1) {
			return false;
		} else {
			// Type 0: comma and period send the R.string.dou and R.string.ju strings, and the key
			// is still reported as handled.
			String s = null;
			switch (kc) {
			case KeyEvent.KEYCODE_COMMA:
				s = mContext.getString(R.string.dou);
				break;
			case KeyEvent.KEYCODE_PERIOD:
				s = mContext.getString(R.string.ju);
				break;
			}
			if (s != null) {
				mListener.SendString(s);
			}
		}

		return true;
	}
	
	private boolean ProcessEnglish(int kc, KeyEvent ke) {
		if ((char) ke.getUnicodeChar() == '\'') {
			kc = KeyEvent.KEYCODE_MENU;
		}
		int keyType = JudgeKeyType(kc, ke);

		if (keyType == 1) {
			// The English method swaps space and enter before sending the key.
			if (kc == KeyEvent.KEYCODE_SPACE) {
				kc = KeyEvent.KEYCODE_ENTER;
			} else if (kc == KeyEvent.KEYCODE_ENTER) {
				kc = KeyEvent.KEYCODE_SPACE;
			}
			mListener.OnEvent(1, kc, 0);
		} else if (keyType == -1) {
			return false;
		} else {
			String s = null;
			switch (kc) {
			case KeyEvent.KEYCODE_COMMA:
				s = ",";
				break;
			case KeyEvent.KEYCODE_PERIOD:
				s = ".";
				break;
			}
			if (s != null) {
				mListener.SendString(s);
			}
		}
		return true;
	}
	
	private boolean ProcessAB(int kc, KeyEvent ke) {
		return false;
	}
	
	private int JudgeKeyType(int keyCode, KeyEvent event) {

		int ret = -1; // 0:本地处理自动上屏 1: 发送服务器 -1:不可接受
		
		if (isMenuPress) {
			ret = -1;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT
				|| event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_RIGHT
				|| event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT
				|| event.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT
				|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			// Shift、Alt、MENU及音量键不作处理
			ret = -1;
		} else if (event.isShiftPressed() && curInputState!=1) {
			ret = -1;
		} else if(event.isAltPressed() && curInputState!=1){
			ret = -1;
		} else {
			boolean needServer = mListener.IsRequireKey(1, keyCode, supportMethods[curInputMethodIdx]);
			// Outside input state 1, comma and period are handled locally whatever the server
			// answered.
			if (curInputState != 1
					&& (keyCode == KeyEvent.KEYCODE_PERIOD
							|| keyCode == KeyEvent.KEYCODE_COMMA)) {
				ret = 0;
			} else if (needServer) {
				ret = 1;
			} else {
				ret = -1;
			}
		}

		return ret;
	}
	
	//切换输入方式
	private void SwitchHardKeyboard(){
		
		// Wraps around, e.g. index 3 goes back to 0.
		curInputMethodIdx = (curInputMethodIdx+1) % supportMethodsNum;
		mListener.SwitchHardKeyboard(supportMethods[curInputMethodIdx], 2);
	}
	
	// 根据输入方式设置当前索引
	public void SetInputMethodId(int methodId) {
		// Maps a method id to its index in supportMethods; unknown ids fall to index 3, which is
		// id 8.
		switch (methodId) {
		case 1:
			curInputMethodIdx = 0;
			break;
		case 3:
			curInputMethodIdx = 1;
			break;
		case 8:
			curInputMethodIdx = 3;
			break;
		case 12:
			curInputMethodIdx = 2;
			break;
		default:
			curInputMethodIdx = 3;
		}
	}
	
	
}
