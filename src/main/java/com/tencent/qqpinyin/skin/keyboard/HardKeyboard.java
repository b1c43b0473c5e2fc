/*
 * Handles physical key presses for the input method, and answers the other keyboard interface
 * methods with fixed values: false, 0 or null. ProcessVK lets the Alt and Shift keys go
 * unconsumed, claims every other key code, and calls SwitchHardKeyboard on Shift+Space. The only
 * state is the parameter object given to the constructor, which getParam returns.
 */
package com.tencent.qqpinyin.skin.keyboard;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.view.KeyEvent;

import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.geometry.FloatRect;

public class HardKeyboard extends IQSKeyboard {
	private static final String TAG="HardKeyboard";
	private IQSParam mQSParam;
		
    public HardKeyboard(IQSParam param) {
		mQSParam=param;
		
	}

    // Modifier keys are not consumed; Shift+Space switches the hard keyboard.
    public boolean ProcessVK(int keyCode, KeyEvent event){
        switch (keyCode) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:

                return false;
            case KeyEvent.KEYCODE_SPACE:

                // isShiftPressed reads the event's meta state, so Space switches only while Shift
                // is held; a plain Space just breaks out.
                if (event.isShiftPressed()) {
                    SwitchHardKeyboard();
                }
                break;
        }

        // Every key except the four modifiers is reported as handled, including Space with or
        // without Shift.
        return true;
    }

    public void SwitchHardKeyboard() {

    }
   
    @Override
    public boolean createSamplePanel(FloatRect arg0, int arg1) {
        return false;
    }

    @Override
    public int ctrlProc(int arg0, int arg1, int arg2, Object arg3) {
        return 0;
    }

    @Override
    public QSKeyboardData getKeyboardData() {
        return null;
    }

    @Override
    public QSCtrl getPanelItem(int panelid) {
        return null;
    }

    @Override
    public IQSParam getParam() {
		// Returns the same object passed to the constructor, or null if the caller passed null.
		return mQSParam;
    }

    @Override
    public int getMethodId() {
		return 0;
    }

    @Override
    public void setMethodId(int methodId) {
		  
    }

	@Override
	public int getCategory() {
		return 0;
	}
}
