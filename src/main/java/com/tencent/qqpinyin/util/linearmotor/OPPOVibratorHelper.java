/*
 * Helper for devices exposing a "linearmotor" system service of the imported LinearmotorVibrator
 * type; the constructor builds one waveform effect of type 0, and support simply means that build
 * succeeded.
 */
package com.tencent.qqpinyin.util.linearmotor;

import android.view.View;

import com.oppo.os.LinearmotorVibrator;
import com.oppo.os.WaveformEffect;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class OPPOVibratorHelper extends DefaultVibratorHelper {
	
	private LinearmotorVibrator mVibrator;
	private WaveformEffect mEffect; 
	public OPPOVibratorHelper(){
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
	
	public static boolean isSupoortOPPOLinearmotor(){
		// Builds a throwaway instance just to probe; the factory then constructs a second one for
		// use.
		return new OPPOVibratorHelper().isSupportLinearmotor();
	}

	@Override
	public boolean isSupportLinearmotor() {
		return mEffect != null;
	}

	@Override
	public boolean vibrator(View view, int effect) {
		// isOpen implies mEffect is non-null, and mEffect is only built when mVibrator is
		// non-null, so both are set here.
		if(isOpen()){
			mVibrator.vibrate(mEffect);
			return true;
		}
		return super.vibrator(view, effect);
	}

}
