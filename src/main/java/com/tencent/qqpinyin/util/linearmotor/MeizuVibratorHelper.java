/*
 * Helper that detects support by reflectively reading a static boolean field of a platform feature
 * class and, when open, sends a fixed haptic-feedback constant to the view. The result is cached
 * in static fields, so the reflection runs once per process unless it throws an unchecked
 * exception.
 */
package com.tencent.qqpinyin.util.linearmotor;

import android.view.View;

import java.lang.reflect.Field;

public class MeizuVibratorHelper extends DefaultVibratorHelper {

	private final static String CLASS_NAME_FLYME_FEATURE = "flyme.config.FlymeFeature";
	private final static String FIELD_SUPPORT_MOTOR = "SHELL_HAPTICFEEDBACK_MOTOR";
	
	private static boolean sInit = false;
	private static boolean sHasFlymeFeature = false;
	private static Field mShellHapticFeedBackMotor;
	
	private boolean isVibratorNeed(View view) {
		if (hasFlymeFeature()) {
			view.performHapticFeedback(31008);
			return true;
		}
		return false;
	}
	
    public static boolean hasFlymeFeature() {

		// Cached after the first attempt including handled failures: a missing class or field
		// caches false.
		if (sInit){
			return sHasFlymeFeature;
		}

		boolean hasFlymeFeature = false;

		try {
			if(mShellHapticFeedBackMotor == null){
				Class<?> classFlymeFeature = Class.forName(CLASS_NAME_FLYME_FEATURE);
				mShellHapticFeedBackMotor = classFlymeFeature.getDeclaredField(FIELD_SUPPORT_MOTOR);	
			}	
			// getBoolean(null) reads the field as a static member.
			hasFlymeFeature = mShellHapticFeedBackMotor.getBoolean(null);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}  catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		sInit = true;
		sHasFlymeFeature = hasFlymeFeature;
		return hasFlymeFeature;
   
    }
	
	@Override
	public boolean isSupportLinearmotor() {		
		return hasFlymeFeature();
	}

	@Override
	public boolean vibrator(View view, int effect) {
		// When open, the result is whatever isVibratorNeed reports; the parent duration vibration
		// is not used.
		if(isOpen()){
			return isVibratorNeed(view);
		}
		return super.vibrator(view, effect);
	}
}
