/*
 * Singleton helper that detects support by reading a system property through reflection on
 * android.os.SystemProperties, and vibrates by reflectively calling a vibratorPro method on the
 * standard Vibrator object with a fixed effect id. If that method is not found,
 * mLinearVibrateMethod stays null and vibrator falls back to the parent duration vibration. The
 * property reflection handles are looked up lazily by init and reused.
 */
package com.tencent.qqpinyin.util.linearmotor;

import android.app.Service;
import android.os.Vibrator;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VIVOVibratorHelper extends DefaultVibratorHelper {

    private static VIVOVibratorHelper sInstance;
    private int effectId = 145;
    private Vibrator mDefaultVibrator;
    private Method mLinearVibrateMethod;
    private Class<?> mClassType = null;
    private Method mGetMethod = null;
    private Method mGetIntMethod = null;

    private VIVOVibratorHelper() {
        mDefaultVibrator = (Vibrator) QQPYInputMethodApplication.getApplictionContext().getSystemService(Service.VIBRATOR_SERVICE);
        try {
            mLinearVibrateMethod = mDefaultVibrator.getClass().getDeclaredMethod("vibratorPro", int.class, long.class,
                    int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static VIVOVibratorHelper getInstance(){
		if(sInstance == null){
			synchronized (VIVOVibratorHelper.class) {
				if(sInstance == null){
					sInstance = new VIVOVibratorHelper();
				}
			}		
		}
		return sInstance;
	}
    
	public static boolean isSupportVivoLinearmotor(){
		return getInstance().isSupportLinearmotor();
	}

	@Override
	public boolean isSupportLinearmotor(){	
		// Support requires the property to be exactly "1"; it is re-read on every call, not
		// cached.
		boolean supportLMSwitcher = "1".equals(getString("persist.vivo.support.lra", null));
		return supportLMSwitcher;
	}

    public String getString(String key, String def) {
        init();
        String result = def;
        try {
            // If init failed, mGetMethod is null and the resulting exception is caught, so def is
            // returned; with def null, isSupportLinearmotor then reports false.
            result = (String)(mGetMethod.invoke(mClassType, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void init() {
        try {
            // mClassType is set before the two method lookups, so if a lookup throws, later calls
            // skip this block and mGetMethod may stay null.
            if (mClassType == null) {
                mClassType = Class.forName("android.os.SystemProperties");
                mGetMethod = mClassType.getDeclaredMethod("get", String.class);
                mGetIntMethod = mClassType.getDeclaredMethod("getInt", String.class, Integer.TYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	@Override
	public boolean vibrator(View view, int effect) {
		if(isOpen() && mLinearVibrateMethod != null){
			try {			
				// Arguments follow the (int, long, int) signature found in the constructor; only
				// access and invocation-target failures fall back to the parent.
				mLinearVibrateMethod.invoke(mDefaultVibrator, new Object[]{Integer.valueOf(effectId), Integer.valueOf(-1), Integer.valueOf(1)});
				return true;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return super.vibrator(view, effect);
	}


}
