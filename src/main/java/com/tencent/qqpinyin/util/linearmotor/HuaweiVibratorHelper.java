/*
 * Singleton helper that gives linear-motor feedback through HapticsKit. The constructor creates
 * the kit and adapter once; if that throws, mAdapter stays null, support is reported false and
 * vibrator falls through to the standard Vibrator path. Support is decided from the device model:
 * two model patterns count as supported outright, and other models ask the adapter for a grade
 * parameter.
 */
package com.tencent.qqpinyin.util.linearmotor;

import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.huawei.devices.hapticskit.HapticsKit;
import com.huawei.devices.hapticskit.HapticsKitAdapter;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.util.DeviceProfile;

public class HuaweiVibratorHelper extends DefaultVibratorHelper {
	
	private static final String HUAWEI_DEVICE_1 = "LIO-.*";
	private static final String HUAWEI_DEVICE_2 = "NLE-.*";
	
	private static HuaweiVibratorHelper sInstance;
	
	private HapticsKit mKit;
	private HapticsKitAdapter mAdapter;
	
	private HuaweiVibratorHelper() {
		super();
		try {
			mKit = new HapticsKit(QQPYInputMethodApplication.getApplictionContext());
			mAdapter = mKit.initialize(1);
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public static HuaweiVibratorHelper getInstance(){
		if(sInstance == null){
			synchronized (HuaweiVibratorHelper.class) {
				if(sInstance == null){
					sInstance = new HuaweiVibratorHelper();
				}
			}	
		}
		return sInstance;		
	}
	
	/**
	 * Probes support through the singleton, so calling it also creates the instance and its
	 * HapticsKit adapter.
	 */
	public static boolean isSupportXiaoMiLinearmotor() {
		return getInstance().isSupportLinearmotor();
	}

	@Override
	public boolean isSupportLinearmotor() {

		if(mAdapter != null){
			final String grade = getHwParamter();
			// Only the "unsupport" result matters here; the "X" and "Z" grades both mean
			// supported.
			if("unsupport".equals(grade)){
				return false;
			}else{
				return true;
			}	
		}

		return false;
	}
	
	private String getHwParamter(){
		final String model = DeviceProfile.Holder.get(QQPYInputMethodApplication.getApplictionContext()).getModel();
		if(TextUtils.isEmpty(model)){
			return "unsupport";
		}
		// For example, a model string "LIO-AN00" matches the first pattern and returns "X" without
		// querying the adapter; a null or empty model has already returned "unsupport".
		if(model.matches(HUAWEI_DEVICE_1) || model.matches(HUAWEI_DEVICE_2)){
			return "X";
		}else{
			final String value = mAdapter.getParameter("haptic.grade.value");
			if(value == null || "unsupport".equalsIgnoreCase(value)){
				return "unsupport";
			}else{
				return "Z";
			}
		}
	}

	@Override
	public boolean vibrator(View v, int effect) {
		// When open, the adapter's strength parameter is set before each keyboard-tap feedback on
		// the view; otherwise the effect is treated as a duration by the parent.
		if(mAdapter != null && isOpen()){
			mAdapter.setParameter("haptic.grade.strength4");
			v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			return true;
		}
		return super.vibrator(v, effect);
	}

}
