/*
 * Builds and owns accessibility providers for the soft keyboard, symbols, views, hard keyboard and
 * candidates, and gives spoken tips through one shared text-to-speech engine while the system
 * accessibility service is on. init must run first, because the speech and timing methods read
 * mAccessibilityManager, which only init assigns. init also registers a listener that tears the
 * providers down when accessibility turns off and asks the view manager to set them up again when
 * it turns on. The static isTTS flag, set from the engine's init result, gates every speech path.
 * The static volume field carries the music level from closeVolume to openVolume.
 */
package com.tencent.qqpinyin.accessibility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSKeyboard;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.voice.VoiceLongManager;

/**
 * Receives the speech engine's init result in onInit, because init passes this object to the
 * TextToSpeech constructor.
 */
public class AccessibilityProviderManager implements TextToSpeech.OnInitListener {

	private KeyboardAccessibilityProvider mKeyboardAccessibilityProvider = null;
	private SymbolAccessibilityProvider mSymbolAccessibilityProvider = null;
	private ViewAccessibilityProvider mViewAccessibilityProvider = null;
	private HardKeyboardAccessibilityProvider mHardKeyboardAccessibilityProvider = null;
	private CandidateAccessibilityProvider mCandidateAccessibilityProvider = null;
	private CandAccessibilityProvider mCandAccessibilityProvider = null;
	private AccessibilityManager mAccessibilityManager;
	private TextToSpeech tts;
	Context mContext = null;
	IQSParam mParams;
	/**
	 * Music-stream level saved by closeVolume before muting and used by openVolume to restore it;
	 * static, so the static methods and all instances share it.
	 */
	private static int volume = 0;
	/**
	 * Starts true, so speech is allowed before the engine reports back; onInit sets it false on
	 * error, which turns off every speech path and the longer timings.
	 */
	public static boolean isTTS = true;
	private IQSKeyboard mCurKeyboard;
	/**
	 * 关闭系统的声音
	 */
	public static void closeVolume(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			AccessibilityManager mAccessibilityManager = (AccessibilityManager) context
					.getSystemService(Context.ACCESSIBILITY_SERVICE);

			if (AccessibilityManagerCompat
					.isTouchExplorationEnabled(mAccessibilityManager)
					&& mAccessibilityManager.isEnabled() && isTTS) {
				// The current level is saved before muting so openVolume can restore it; the flag
				// value 0 passes no extra flags.
				volume = 0;
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);// 静音
			}
		}
	}

	public ViewAccessibilityProvider getViewAccessibilityProvider() {
		return mViewAccessibilityProvider;
	}

	/**
	 * 开启系统声音
	 */
	public static void openVolume(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			AccessibilityManager mAccessibilityManager;
			mAccessibilityManager = (AccessibilityManager) context
					.getSystemService(Context.ACCESSIBILITY_SERVICE);
			if (AccessibilityManagerCompat
					.isTouchExplorationEnabled(mAccessibilityManager)
					&& mAccessibilityManager.isEnabled() && isTTS) {
				AudioManager audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				int nowvolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Still muted means the saved level is restored; otherwise the stream was changed
				// since muting, so the current level becomes the saved one. Example: closeVolume
				// saves 7 and mutes, so openVolume sees 0 and sets 7; if it sees 4, it saves 4 and
				// leaves the stream alone.
				if (nowvolume == 0) {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							volume, 0);
				} else {
					volume = nowvolume;
				}
			}
		}
	}

	public AccessibilityProviderManager(){
		
	}
	public AccessibilityProviderManager(IQSParam param){
		mParams=param;
	}
	

	/**
	 * 是否打开无障碍模式
	 */
	public boolean isAccessibilityManagerEnable() {
		// Needs both touch exploration and the enabled service, but unlike the speech methods it
		// ignores isTTS.
		if(android.os.Build.VERSION.SDK_INT >= 14 && AccessibilityManagerCompat
				.isTouchExplorationEnabled(mAccessibilityManager)) {
			return mAccessibilityManager.isEnabled();
		}
		return false;
	}

	/**
	 * Nulling each field matters: init builds providers only while mKeyboardAccessibilityProvider
	 * is null, so this is what lets a later init rebuild them.
	 */
	public void destroy() {
		if (mKeyboardAccessibilityProvider != null) {
			mKeyboardAccessibilityProvider.uninstall();
			mKeyboardAccessibilityProvider = null;
		}
		if (mSymbolAccessibilityProvider != null) {
			mSymbolAccessibilityProvider.uninstall();
			mSymbolAccessibilityProvider = null;
		}
		if (mViewAccessibilityProvider != null) {
			mViewAccessibilityProvider.uninstall();
			mViewAccessibilityProvider = null;
		}
		if (mHardKeyboardAccessibilityProvider != null) {
			mHardKeyboardAccessibilityProvider.uninstall();
			mHardKeyboardAccessibilityProvider = null;
		}
		if (mCandidateAccessibilityProvider != null) {
			mCandidateAccessibilityProvider.uninstall();
			mCandidateAccessibilityProvider = null;
		}
		if (mCandAccessibilityProvider != null) {
			mCandAccessibilityProvider.uninstall();
			mCandAccessibilityProvider = null;
		}
	}

	public CandAccessibilityProvider getCandAccessibilityProvider() {
		return mCandAccessibilityProvider;
	}

	public CandidateAccessibilityProvider getCandidateAccessibilityProvider() {
		return mCandidateAccessibilityProvider;
	}

	public HardKeyboardAccessibilityProvider getHardKeyboardAccessibilityProvider() {
		return mHardKeyboardAccessibilityProvider;
	}

	public KeyboardAccessibilityProvider getKeyboardAccessibilityProvider() {
		return mKeyboardAccessibilityProvider;
	}

	public SymbolAccessibilityProvider getSymbolAccessibilityProvider() {
		return mSymbolAccessibilityProvider;
	}

	/**
	 * Uses the same condition as getTimeSet: 80 instead of 50 while accessibility is on and speech
	 * is usable, against 1000 instead of 400 there; neither checks touch exploration.
	 */
	public int getTimeRepeadSet() {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS) {
			return 80;
		}

		return 50;
	}

	public int getTimeSet() {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS) {
			return 1000;
		}

		return 400;
	}

	public void init(Context context) {
		mContext = context;
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			mAccessibilityManager = (AccessibilityManager) context
					.getSystemService(Context.ACCESSIBILITY_SERVICE);
			mAccessibilityManager
					.addAccessibilityStateChangeListener(new AccessibilityManager.AccessibilityStateChangeListener() {

						@Override
						public void onAccessibilityStateChanged(boolean state) {
							// Turning off puts VoiceLongManager.time back to the system long-press
							// timeout, drops the player reference and uninstalls providers;
							// turning on, when params exist, re-inits accessibility through the
							// view manager and sets time to 2000.
							if (state == false) {
								VoiceLongManager.time = ViewConfiguration
										.getLongPressTimeout();
								mp = null;
								destroy();
							}
							if (state == true && mParams != null) {
								mParams.getViewManager().initAccessibility();
								VoiceLongManager.time = 2000;
							}
						}
					});
		}

		// The null check keeps a second init from replacing live providers and creating another
		// engine. The keyboard, candidate and cand providers share the one tts instance, whose
		// readiness arrives later through onInit.
		if (android.os.Build.VERSION.SDK_INT >= 14 && mAccessibilityManager != null
				&& mAccessibilityManager.isEnabled()
				&& mKeyboardAccessibilityProvider == null) {
			tts = new TextToSpeech(mContext, this);
			mKeyboardAccessibilityProvider = new KeyboardAccessibilityProvider(
					context, mAccessibilityManager);
			mKeyboardAccessibilityProvider.setTextToSpeech(tts);

			mSymbolAccessibilityProvider = new SymbolAccessibilityProvider(context,
					mAccessibilityManager);
			mViewAccessibilityProvider = new ViewAccessibilityProvider(context,
					mAccessibilityManager, mParams);
			mHardKeyboardAccessibilityProvider = new HardKeyboardAccessibilityProvider(
					context, mAccessibilityManager, mParams);
			mCandidateAccessibilityProvider = new CandidateAccessibilityProvider(
					context, mAccessibilityManager, mParams);
			mCandidateAccessibilityProvider.setTextToSpeech(tts);
			mCandAccessibilityProvider = new CandAccessibilityProvider(context,
					mAccessibilityManager, mParams);
			mCandAccessibilityProvider.setTextToSpeech(tts);
			AccessibilityUtils.getInstance().init(mParams,context);
		} else {
			// References are cleared without uninstall here, unlike destroy.
			mKeyboardAccessibilityProvider = null;
			mSymbolAccessibilityProvider = null;
			mViewAccessibilityProvider = null;
			mHardKeyboardAccessibilityProvider = null;
			mCandidateAccessibilityProvider = null;
			mCandAccessibilityProvider = null;
		}
	}

	public boolean isSpeak() {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS
				&& AccessibilityManagerCompat
						.isTouchExplorationEnabled(mAccessibilityManager)) {

			// Blocks the calling thread until the engine stops speaking; the method returns false
			// whichever branch runs.
			if (tts != null) {
				// wait until speaking has finished
				while (tts.isSpeaking()) {
				}
			}
		}
		return false;
	}

	// 结束等待
	public void isVoice() {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS
				&& AccessibilityManagerCompat
						.isTouchExplorationEnabled(mAccessibilityManager)) {

			if (mp != null) {
				try {
					// MediaPlayer throws IllegalStateException once released, which the completion
					// listener in voiceTips does, so the catch ends the wait.
					while (mp.isPlaying()) {
						mp.isPlaying();
					}
				} catch (IllegalStateException e) {
					// the player has already been released, so nothing is playing
				}
			}
		}
	}

	// 键盘切换提示语
	public void keyboardTips(IQSParam param) {
		// Only speaks while the input view is shown; an open symbol window is announced in place
		// of the keyboard type.
		if (param != null && param.getPlatform().isInputViewShown()) {
			IQSKeyboard currentKeyboard = param.getKeyboardMgr().getCurrentKeyboard();
			if (currentKeyboard != null) {
				if (param.getViewManager().isSymbolWinShow()) {
					speak(mContext.getString(R.string.symbol_keyboard));
				} else {
					switchSoftKeyboardTip(currentKeyboard.getMethodId(),
							currentKeyboard.getCategory());
				}
			}
		}
	}

	@Override
	public void onInit(int i) {
		// Codes other than SUCCESS and ERROR change nothing. On error the providers are
		// uninstalled and speech is turned off for every instance, since isTTS is static.
		if (i == TextToSpeech.SUCCESS) {
			isTTS = true;
		} else if (i == TextToSpeech.ERROR) {
			mp = null;
			destroy();
			isTTS = false;
			Toast.makeText(mContext,
					"Error occurred while initializing Text-To-Speech engine",
					Toast.LENGTH_LONG).show();

		}

	}

	/*** 面板开启提示声音 */
	public void openBoardTip(int type) {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS) {
			// Type 5 and any value not listed speak nothing.
			switch (type) {
			case 1:
				speak(mContext.getString(R.string.create_the_board));
				break;
			case 2:
				speak(mContext.getString(R.string.information_board));
				break;
			case 3:
				speak(mContext.getString(R.string.setup_the_main_board));
				break;
			case 4:
				speak(mContext.getString(R.string.activity_board));
				break;
			case 6:
				speak(mContext.getString(R.string.hand_write_board));
				break;
			}
		}
	}

	/**
	 * 设置面板已经活动面板提示
	 */
	public void openSettingBoard() {
		ConfigSetting mSetting = ConfigSetting.getInstance();
		// Position 3 announces the activity panel only when there are new event tips; other
		// positions stay silent. There is no gate here because speak checks it.
		switch (mSetting.getSettingBoardPosition()) {
		case 1:
			speak("个人中心面板");
			break;
		case 2:
			speak( "设置面板");
			break;
		case 3:
			if (mSetting.getEventHaveNewTips()) {
				speak( "活动面板");
			} else {
				speak("设置面板");
			}
			break;

		}
	}

	public void setCandAccessibilityProvider(
			CandAccessibilityProvider provider) {
		this.mCandAccessibilityProvider = provider;
	}

	public void setHardKeyboardAccessibilityProvider(
			HardKeyboardAccessibilityProvider hardprovider) {
		this.mHardKeyboardAccessibilityProvider = hardprovider;
	}

	public void setParams(IQSParam param) {
		this.mParams = param;
	}

	public void speak(String str) {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS
				&& AccessibilityManagerCompat
						.isTouchExplorationEnabled(mAccessibilityManager)) {
			// Queue mode 0 is QUEUE_FLUSH, so this drops any speech still queued.
			if (tts != null)
				tts.speak(str, 0, null);
		}
	}

	public void speak(String str, int qutem) {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS
				&& AccessibilityManagerCompat
						.isTouchExplorationEnabled(mAccessibilityManager)) {
			// qutem is passed as the queue mode, so 1 (QUEUE_ADD) appends to the queue instead of
			// flushing it.
			if (tts != null)
				tts.speak(str, qutem, null);
		}
	}

	// 软盘切换提示语
	public void switchSoftKeyboardTip(Integer methodId, Integer CategoryId) {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS && mParams != null
				&& mParams.getPlatform().isInputViewShown()) {
			// Branches are tested in order and the first match wins. Bit 1 and bit 2 of CategoryId
			// pick the kind, and methodId picks the layout; 30 and 12 ignore the category.
			// Example: category 3 with methodId 2 has both bits set, so the first branch speaks.
			// Both Integers are unboxed here, so null throws.
			if ((CategoryId & 1) != 0 && methodId == 2) {
				speak(mContext.getString(R.string.keyboard_fullspelling));
			} else if ((CategoryId & 2) != 0 && methodId == 2) {
				speak(mContext.getString(R.string.keyboard_number));
			} else if ((CategoryId & 2) != 0 && methodId == 31) {
				speak(mContext.getString(R.string.keyboard_juggrid_tip));
			} else if ((CategoryId & 1) != 0 && methodId == 5) {
				speak(mContext.getString(R.string.keyboard_t9));
			} else if (methodId == 30) {
				speak(mContext.getString(R.string.juggrid_kind));
			} else if ((CategoryId & 2) != 0 && methodId == 4) {
				speak(mContext.getString(2131165363));
			} else if ((CategoryId & 1) != 0 && methodId == 14) {
				speak(mContext.getString(2131165364));
			} else if ((CategoryId & 2) != 0 && methodId == 14) {
				speak(mContext.getString(2131165365));
			} else if (methodId == 12) {
				speak(mContext.getString(R.string.keyboard_penkenbar));
			}
		}
	}

	/**
	 * Last player made by voiceTips; isVoice waits on it, and the disable listener and onInit
	 * error clear it.
	 */
	MediaPlayer mp = null;

	public void voiceTips(int resID) {
		if (android.os.Build.VERSION.SDK_INT >= 14
				&& mAccessibilityManager.isEnabled() && isTTS
				&& AccessibilityManagerCompat
						.isTouchExplorationEnabled(mAccessibilityManager)) {
			// Only the two raw clips below are handled; other ids play nothing. If create returns
			// null, prepare throws, and the catch prints the trace, so nothing plays.
			switch (resID) {
			case R.raw.callphone:
				mp = MediaPlayer.create(mContext, R.raw.callphone);
				try {
					if (mp != null) {
						mp.stop();
					}
					mp.prepare();
					mp.start();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer player) {
							player.release();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.raw.calltelphone:
				mp = MediaPlayer.create(mContext, R.raw.calltelphone);
				try {
					if (mp != null) {
						mp.stop();
					}
					mp.prepare();
					mp.start();
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer player) {
							// After this clip finishes, music is muted again through closeVolume
							// when the accessibility conditions still hold.
							closeVolume(mContext);
							player.release();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}
	}
}
