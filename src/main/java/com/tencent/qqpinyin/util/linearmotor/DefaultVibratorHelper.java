/*
 * Fallback helper built on the standard Vibrator service; it reports no linear-motor support, and
 * subclasses call back into it when their own path is unavailable.
 */
package com.tencent.qqpinyin.util.linearmotor;

import android.app.Service;
import android.os.Vibrator;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class DefaultVibratorHelper extends AbstractVibratorHelper {
	
	private Vibrator m_Vibrator = null;

	@Override
	public boolean vibrator(View view, int effect){
		// effect is passed as a vibration duration in milliseconds; zero or negative skips
		// vibrating but still returns true.
		if(effect > 0){
			if (m_Vibrator == null) {
				m_Vibrator = (Vibrator) QQPYInputMethodApplication.getApplictionContext().getSystemService(Service.VIBRATOR_SERVICE);
			}	
			m_Vibrator.vibrate(effect);
		}
		return true;
	}

	@Override
	public boolean isSupportLinearmotor() {
		return false;
	}

	@Override
	public String getTitle() {
		boolean isOpen = isOpen();
		String title = "\u7ebf\u6027\u9a6c\u8fbe";
		// The suffix is added only when isOpen holds, which here needs a subclass that reports
		// support.
		if(isOpen){
			title += "\u4e0d\u652f\u6301\u632f\u52a8\u8c03\u8282";
		}
		return title;
	}

}
