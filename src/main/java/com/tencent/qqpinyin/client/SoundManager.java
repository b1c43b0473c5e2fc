/*
 * Plays key-press feedback for the input method. That feedback is a click sound, played either
 * through system sound effects or through a local SoundPool, optional vibration, and "key easter"
 * sounds loaded by file path into a second SoundPool. A single lazily created instance is shared,
 * and both pools are static. Play calls re-read the on/off switches from ConfigSetting and derive
 * the volume by squaring a setting value. updateSetting creates or releases the pools to match the
 * current settings, and releaseKESoundPool frees the easter pool.
 */
package com.tencent.qqpinyin.client;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.keyeaster.KeyEasterManager;
import com.tencent.qqpinyin.keyeaster.PicInfo;
import com.tencent.qqpinyin.settings.ConfigSetting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SoundManager
{
	public static final float SOUND_VOLUME	= 0.3f;
	public static final int TIME_DURATION	= 35;
	public static final int SOUND_NONE		= 0;
	public static final int SOUND_VIBRATE	= 2;
	public static final int SOUND_NORMAL	= 1;
	/**
	 * Passed as the maxStreams argument of each SoundPool constructor, so it limits simultaneous
	 * playback, not the number of loaded samples.
	 */
	public static final int MAXLOADNUM		= 3;
	private static SoundManager m_sSoundMgr = null;
	private int mRingVolume;
	private int mMaxRingVolume;
	private float mVolumeRatio;
	protected Context m_Context = null;
	protected AudioManager m_AudioMgr = null;
	private Vibrator m_Vibrator = null;
	private static SoundPool soundPool;
	private static SoundPool mKESoundPool;
	private boolean mIsSoundOpen = false;
	private boolean mIsKESoundOpen = false;
	private boolean mIsVibrateOpen = true;
	/**
	 * Maps a sound file path to the sample ID returned by the easter pool; it is cleared on init
	 * and on release.
	 */
	private Map mKESoundMap = new HashMap();
	private ConfigSetting mConfigSetting;
    private int mSoundEffect;

	/**
	 * With a null context every field keeps its default, and sound and vibrate then do nothing.
	 */
	private SoundManager(Context context)
	{
		if (context != null)
		{
			m_Context = context;
			m_AudioMgr = (AudioManager)m_Context.getSystemService(Context.AUDIO_SERVICE);
			m_AudioMgr.loadSoundEffects();
			m_Vibrator = (Vibrator)m_Context.getSystemService(Context.VIBRATOR_SERVICE);
			mIsSoundOpen = ConfigSetting.getInstance().getSoundHint();
			mIsVibrateOpen =  ConfigSetting.getInstance().getVibrateHint();
			mIsKESoundOpen = ConfigSetting.getInstance().getKeyEasterSoundHint();
			mConfigSetting = ConfigSetting.getInstance(context);
            mSoundEffect = AudioManager.FX_KEYPRESS_STANDARD;
		}
	}

	/**
	 * Lazy and unsynchronized: the context given on the first call is the one kept, and later
	 * contexts are ignored.
	 */
	public static SoundManager getInstance(Context context)
	{
		if (null == m_sSoundMgr)
		{
			m_sSoundMgr = new SoundManager(context);
		}
		return m_sSoundMgr;
	}
	
	/**
	 * The volume is value squared times 0.01, so a setting of 5 gives 0.25 and 10 gives 1.0;
	 * anything larger is clamped to 1 in sound. The vibrator value is passed on as a length in
	 * milliseconds.
	 */
	private void playKeySound(){
		mIsSoundOpen = ConfigSetting.getInstance().getSoundHint();
		mIsVibrateOpen =  ConfigSetting.getInstance().getVibrateHint();
		if (true == mIsSoundOpen && mConfigSetting.getSoundValue() > 0)
		{
			sound(mConfigSetting.getSoundValue() * mConfigSetting.getSoundValue() * 0.01f);
		}
		if (true == mIsVibrateOpen && mConfigSetting.getVibratorValue() > 0)
		{
			vibrate(mConfigSetting.getVibratorValue());
		}		
	}
	
	/**
	 * Builds a new easter pool and loads every listed sound that has a path, keyed by path. A null
	 * or empty list leaves the existing pool and map as they are.
	 */
	public void initKeyEasterSound(){
		List cateList = KeyEasterManager.getInstance().getSoundArray();
		
		if(cateList != null && !cateList.isEmpty()){
		mKESoundMap.clear();
		mKESoundPool = new SoundPool(MAXLOADNUM,AudioManager.STREAM_SYSTEM,0);
		Iterator iterator = cateList.iterator();
	    while(iterator.hasNext())
		{
	    	String key = (String)iterator.next();
	    	String path = KeyEasterManager.getInstance().getSoundPath(key);
	    	if(path != null){
	            int soundId = mKESoundPool.load(path, 1);
	            mKESoundMap.put(path, soundId);
	        	}
		}		
	    }
	}
	
	/**
	 * Plays the cached sample when the path is already in the map; otherwise it loads the file
	 * now, waits through SoundUtil and plays it. Nothing plays unless the ringer mode is normal,
	 * the volume is clamped to [0,1], and zero means silence.
	 */
	public void playKESound(float volume, String path)
	{
		if (m_AudioMgr != null && m_AudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
		{
			float value = volume;
			if (value < 0)
			{
				value = 0;
			}
			else if (value > 1)
			{
				value = 1;
			}
			if (value != 0)
			{
				if (mKESoundPool != null && !mKESoundMap.isEmpty() && mKESoundMap.get(path) != null)
				{
					mKESoundPool.play(((Integer)mKESoundMap.get(path)).intValue(), value, value, 0, 0, 1.0f);
				}
				else
				{
					if (mKESoundPool == null)
					{
						mKESoundPool = new SoundPool(MAXLOADNUM, AudioManager.STREAM_SYSTEM, 0);
					}
					int soundId = mKESoundPool.load(path, 1);
					mKESoundMap.put(path, soundId);
					(new SoundUtil()).setOnLoadCompleteListener(mKESoundPool, value, soundId);
					mKESoundPool.play(soundId, value, value, 0, 0, 1.0f);
				}
			}
		}
	}

	/**
	 * Works like playKeySound for easter sounds, using the easter volume setting and the same
	 * vibration rule.
	 */
	public void playKEsound(String path)
	{
		mIsVibrateOpen =  ConfigSetting.getInstance().getVibrateHint();
		mIsKESoundOpen = ConfigSetting.getInstance().getKeyEasterSoundHint();
		if (true == mIsKESoundOpen && mConfigSetting.getKeyEasterSoundValue() > 0)
		{
			playKESound(mConfigSetting.getKeyEasterSoundValue() * mConfigSetting.getKeyEasterSoundValue() * 0.01f, path);
		}
		if (true == mIsVibrateOpen && mConfigSetting.getVibratorValue() > 0)
		{
			vibrate(mConfigSetting.getVibratorValue());
		}
	}

	/**
	 * Both arguments are ignored, and every call plays a standard key press.
	 */
	public void playSoundOfKeyPress(int type, float primaryCode)
	{
        playSoundOfKeyPress(true, null, AudioManager.FX_KEYPRESS_STANDARD);
	}
	
	public void playSoundOfKeyPress(boolean isCommonKey, String path, int soundEffect)
	{
        mSoundEffect = soundEffect;
        // 除空格、删除、回车外，统一使用标准按键音
        if (mSoundEffect != AudioManager.FX_KEYPRESS_DELETE
                && mSoundEffect != AudioManager.FX_KEYPRESS_RETURN
                && mSoundEffect != AudioManager.FX_KEYPRESS_SPACEBAR) {
            mSoundEffect = AudioManager.FX_KEYPRESS_STANDARD;
        }
		KeyEasterManager keyEasterManager = KeyEasterManager.getInstance();
		// An easter sound is tried only for non-common keys, inside the easter time window, with
		// easter sound not muted. In every other case, or when no path resolves, the normal click
		// plays.
		if (!isCommonKey && keyEasterManager.checkTime() && !keyEasterManager.isSoundOff())
		{
			// A committed string that has an easter bean maps to the current picture's key tone,
			// resolved to a file by getSoundPath, or null if there is no picture. Other keys use
			// the first sound of the "ALL" bean.
			if (path != null && keyEasterManager.getBeanByCommitStr(path) != null)
			{
				PicInfo picInfo = keyEasterManager.getCheckPic();
				if(picInfo != null)
					path = picInfo.getKyeToneUrl();
				else
					path = null;
				
				path = keyEasterManager.getSoundPath(path);
			}
			else
			{
				path = keyEasterManager.getFirstSoundPath(keyEasterManager.getBeanByKey("ALL"));
			}
			if (path != null)
			{
				playKEsound(path);
			}
			else
			{
				playKeySound();
			}
		}
		else
		{
			playKeySound();
		}

	}

	public void releaseKESoundPool(){
		if(mKESoundPool != null){
			mKESoundPool.release();
			mKESoundMap.clear();
			mKESoundPool = null;
		}
	}
	
	/**
	 * Silent unless the ringer mode is normal. With the system-sound setting on, the remembered
	 * effect plays through AudioManager; otherwise the button sample in the static pool is played
	 * by sample ID 1. A newly created pool waits through SoundUtil before it plays.
	 */
	public void sound(float volume)
	{
		if (m_AudioMgr != null)
		{
			if (m_AudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				float value = volume;
				if (value < 0)
				{
					value = 0;
				}
				else if (value > 1)
				{
					value = 1;
				}

				if (value != 0)
				{
					if (ConfigSetting.getInstance().getUseSystemSound())
					{
                        m_AudioMgr.playSoundEffect(mSoundEffect, value);
					}
					else
					{
						if (soundPool == null)
						{
							soundPool = new SoundPool(MAXLOADNUM, AudioManager.STREAM_SYSTEM, 0);
						    soundPool.load(m_Context, R.raw.button, 1);
                            (new SoundUtil()).setOnLoadCompleteListener(soundPool, value, 1);
						    soundPool.play(1, value, value, 0, 0, 1.0f);
						}
						else
						{
							soundPool.play(1, value, value, 0, 0, 1.0f);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing without a context. The click pool is created when sound is on and system sound
	 * is off, and it is released when system sound is on or the sound value is zero or less. The
	 * easter pool follows the same pattern with its own switch and volume value.
	 */
	public void updateSetting(){
		if(m_Context != null){
			mIsSoundOpen = ConfigSetting.getInstance().getSoundHint();
			mIsVibrateOpen =  ConfigSetting.getInstance().getVibrateHint();
			mIsKESoundOpen = ConfigSetting.getInstance().getKeyEasterSoundHint();
			if((mIsSoundOpen && !ConfigSetting.getInstance().getUseSystemSound()) && soundPool == null){
				soundPool = new SoundPool(MAXLOADNUM,AudioManager.STREAM_SYSTEM,0);
				soundPool.load(m_Context, R.raw.button, 1);
			}
			else if((ConfigSetting.getInstance().getUseSystemSound() ||  mConfigSetting.getSoundValue() <= 0) && soundPool != null){
				soundPool.release();
				soundPool = null;
			}
			
			if((mIsKESoundOpen && !ConfigSetting.getInstance().getUseSystemSound()) && mKESoundPool == null){
				initKeyEasterSound();
			}
			else if((ConfigSetting.getInstance().getUseSystemSound() || mConfigSetting.getKeyEasterSoundValue() <= 0) && mKESoundPool != null){
				mKESoundPool.release();
				mKESoundPool = null;
			}
		}
	}
	/**
	 * A negative length falls back to 35 ms; zero is passed through unchanged.
	 */
	public void vibrate(int length)
	{
		if (m_Vibrator != null)
		{
			int time = length;
			if (time < 0)
			{
				time = TIME_DURATION;
			}
			m_Vibrator.vibrate(time);
		}
	}
}
