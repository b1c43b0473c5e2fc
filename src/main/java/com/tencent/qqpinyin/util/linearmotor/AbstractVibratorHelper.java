/*
 * Base contract for device-specific vibrator helpers; isOpen is true only when the linear-motor
 * setting is on and the subclass reports hardware support.
 */
package com.tencent.qqpinyin.util.linearmotor;

import android.view.View;

import com.tencent.qqpinyin.settings.SettingsManager;

public abstract class AbstractVibratorHelper {

	public boolean isOpen(){
		return SettingsManager.getInstance().isLinearMotorOn() && isSupportLinearmotor();
	}
	
	public abstract boolean isSupportLinearmotor();
	public abstract boolean vibrator(View v, int effect);
	public abstract String getTitle();
}
