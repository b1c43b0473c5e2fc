/*
 * Base for key-feedback players: it keeps the context, and each subclass implements PlaySound.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;

abstract class SoundPlayer {
	final protected String TAG = "Sound Player";
	protected Context m_Context = null;
	
	public SoundPlayer(Context context) {
		m_Context = context;
	}
	
	abstract void PlaySound();
}
