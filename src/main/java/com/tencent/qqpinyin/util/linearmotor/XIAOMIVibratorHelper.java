/*
 * Singleton helper that asks a platform utility class by reflection whether a linear motor is
 * present, and when open sends the standard keyboard-tap haptic feedback to the view. The answer
 * is cached in a static tri-state int: -1 unknown, 1 supported, 0 unsupported.
 */
package com.tencent.qqpinyin.util.linearmotor;

import android.view.HapticFeedbackConstants;
import android.view.View;

import java.lang.reflect.Method;

public class XIAOMIVibratorHelper extends DefaultVibratorHelper {
	
	public static final int FLAG_MIUI_HAPTIC = 0x10000000;
	public static final int FLAG_MIUI_HAPTIC_TAP_NORMAL = 0x10000000;
	private static final int FLAG_MIUI_HAPTIC_TAP_NORMAL_ID = 0;
	
	private static XIAOMIVibratorHelper sInstance;
	
	private XIAOMIVibratorHelper(){}
	
	public static XIAOMIVibratorHelper getInstance(){
		if(sInstance == null){
			synchronized (XIAOMIVibratorHelper.class) {
				if(sInstance == null){
					sInstance = new XIAOMIVibratorHelper();
				}
			}		
		}
		return sInstance;		
	}
	
	private static int mIsSupportXiaomiLinearMotorState = -1;
	public static boolean isSupportXiaoMiLinearmotor() {
		return getInstance().isSupportLinearmotor();
	}
	
	@Override
	public boolean isSupportLinearmotor(){
		// A reflection failure leaves the state at -1, so the lookup is retried on the next call
		// instead of being cached as false.
		if(mIsSupportXiaomiLinearMotorState == 1){
			return true;
		}else if(mIsSupportXiaomiLinearMotorState == 0){
			return false;
		}
		try {
			Class<?> classType = Class.forName("miui.util.HapticFeedbackUtil");
			Method method = classType.getDeclaredMethod("isSupportLinearMotorVibrate", new Class[0]);
			method.setAccessible(true);
			// A null result fails on unboxing and is caught like other failures, returning false
			// with the state still at -1.
			boolean supportLFMSwitcher = (Boolean) method.invoke(classType);
			if(supportLFMSwitcher){
				mIsSupportXiaomiLinearMotorState = 1;
			}else{
				mIsSupportXiaomiLinearMotorState = 0;
			}
			
			return supportLFMSwitcher;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;		
	}

	@Override
	public boolean vibrator(View view, int effect) {
		if(isOpen()){
			// The effect argument is ignored on this path; only when closed does it reach the
			// parent as a duration.
			view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			return true;
		}
		return super.vibrator(view, effect);
	}
}
