/*
 * Gives key feedback as a 35 ms vibration through the system vibrator service, which is looked up
 * in the constructor. If the service is not found, PlaySound does nothing.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.os.Vibrator;

class VibratePlayer extends SoundPlayer {
	
	private static final int TIME_DURATION = 35;

	private Vibrator m_Vibrator = null;
	
	public VibratePlayer(Context context) {
		super(context);
		if (null == m_Vibrator && null != m_Context) {
			m_Vibrator = (Vibrator)m_Context.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
	@Override
	public void PlaySound() {
		if (null != m_Vibrator) {
			m_Vibrator.vibrate(TIME_DURATION);
		}
	}
}
