/*
 * Same approach as OPPOVibratorHelper but against the com.oplus.os classes: the constructor
 * fetches the "linearmotor" service and builds a type 0 waveform effect, and support means that
 * effect exists. The static probe gates on the SDK level before constructing anything.
 */
package com.tencent.qqpinyin.util.linearmotor;

import android.os.Build;
import android.view.View;

import com.oplus.os.LinearmotorVibrator;
import com.oplus.os.WaveformEffect;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class OPPO_R_VibratorHelper extends DefaultVibratorHelper {

	private LinearmotorVibrator mVibrator;
	private WaveformEffect mEffect; 
	public OPPO_R_VibratorHelper(){
		try {
            mVibrator = (LinearmotorVibrator) QQPYInputMethodApplication.getApplictionContext().getSystemService("linearmotor");
            if (mVibrator != null) {
                mEffect = new WaveformEffect.Builder()
                        .setEffectType(0)
                        .build();
            } 
		}catch (NoClassDefFoundError e) {
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	public static boolean isSupportOPPO_R_Linearmotor(){
		// Below API level R the probe returns false without constructing an instance.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			return new OPPO_R_VibratorHelper().isSupportLinearmotor();
		}else{
			return false;
		}
	}

	@Override
	public boolean isSupportLinearmotor() {
		return mEffect != null;
	}

	@Override
	public boolean vibrator(View view, int effect) {
		// isOpen implies mEffect, and therefore mVibrator, is non-null, so the direct call is
		// reached only with both set.
		if(isOpen()){
			mVibrator.vibrate(mEffect);
			return true;
		}
		return super.vibrator(view, effect);
	}

}
