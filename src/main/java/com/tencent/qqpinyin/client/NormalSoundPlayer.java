/*
 * Plays the standard key-press sound effect through AudioManager at volume 0.8. It plays only when
 * a manager was given and the ringer is in normal mode, so silent and vibrate modes stay quiet.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.media.AudioManager;

import com.tencent.qqpinyin.util.Syslog;

class NormalSoundPlayer extends SoundPlayer {

	private static final float SOUND_VOLUME = 0.8f;
	private AudioManager m_AudioMgr = null;

	public NormalSoundPlayer(Context context, AudioManager audioMgr) {
		super(context);
		m_AudioMgr = audioMgr;
	}

	@Override
	public	void PlaySound() {
		if (null != m_AudioMgr && AudioManager.RINGER_MODE_NORMAL == m_AudioMgr.getRingerMode()) {
			Syslog.info(TAG, "************************\nNormal Player is playing sound");
			m_AudioMgr.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, SOUND_VOLUME);
		}

	}
}
