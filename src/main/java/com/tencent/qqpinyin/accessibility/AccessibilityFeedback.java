/*
 * Coordinates the input method's accessibility output: spoken prompts, feedback sounds and
 * vibration. init builds one shared TextToSpeech engine and the keyboard, symbol, toolbar, panel
 * and candidate providers, but only when the accessibility service is on. A state-change listener
 * registered in init tears the providers down when accessibility turns off, and refreshes the view
 * when it turns on. The speak methods check that accessibility is enabled and that the static
 * speechEnabled flag, set by onInit, is true. muteStream and restoreVolume share a static
 * savedVolume to silence and recover the music stream. accessibilityManager and context stay null
 * until init runs, so the speak and delay methods need init first.
 */
package com.tencent.qqpinyin.accessibility;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.accessibility.AccessibilityManagerCompat;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.voice.VoiceInputManager;

/**
 * 辅助功能工程Feedback，场景变换出提示
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class AccessibilityFeedback implements TextToSpeech.OnInitListener {
	/**
	 * 键盘辅助事件响应层
	 */
	private KeyboardAccessibilityProvider keyboardProvider = null;
	/**
	 * 符号盘辅助事件响应层
	 */
	private SymbolAccessibilityProvider symbolProvider = null;
	/**
	 * 工具栏辅助事件响应层
	 */
	private HoverClickHelper toolbarProvider = null;
	/**
	 * 面板辅助事件响应层
	 */
	private PanelAccessibilityProvider panelProvider = null;

	/**
	 * 候选辅助事件响应层
	 */
	private CandidateAccessibilityProvider candidateProvider = null;

	/**
	 * 符号辅助事件响应层-码表符号
	 */
	private CandAccessibilityProvider candProvider = null;

	/**
	 * 辅助管理器
	 */
	private AccessibilityManager accessibilityManager;
	/**
	 * Context，工程初始化的时候传入
	 */
	private Context context = null;
	/**
	 * 文本-语音转换引擎，供其他辅助响应控件使用
	 */
	private TextToSpeech tts;
	/**
	 * 震动器
	 */
	private Vibrator vibrator = null;

	/**
	 * STREAM_SYSTEM level sampled on each non -1 call of playFeedbackSound; a value of zero means
	 * no sound is played.
	 */
	private int systemVolume;
	/**
	 * 音频播放器，用于播放反馈音
	 */
	private MediaPlayer player = null;
	/**
	 * Static, so one TTS failure reported through onInit silences every instance and the static
	 * volume helpers; starts true before any engine reports.
	 */
	public static boolean speechEnabled = true;

	protected AudioManager audioManager = null;

	/**
	 * Music stream level recorded by muteStream and restoreVolume, and written back by
	 * restoreVolume when it finds the stream at zero; static so the two static helpers can share
	 * it.
	 */
	private static int savedVolume = 0;

	/**
	 * Stays null with the no-arg constructor; then the state listener skips the refresh,
	 * speakInputMethod stays silent and the providers receive null.
	 */
	private SkinHost skinContext;

	/**
	 * 构造
	 */
	public AccessibilityFeedback() {
	}
	
	/**
	 * Gives the listener, providers and speakInputMethod the SkinHost they query for render, view
	 * and layout state.
	 */
	public AccessibilityFeedback(SkinHost skinRendertContext) {
		skinContext = skinRendertContext;
	}
	
	/**
	 * 初始化工程，在InputMethod的onCreated中调用,非常重要
	 */
	public void init(final Context context) {
		this.context = context;
		// The listener is tied to this manager, so later accessibility toggles reach this instance
		// even when the providers were never built.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 取辅助管理器
			accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			accessibilityManager.addAccessibilityStateChangeListener(new AccessibilityManager.AccessibilityStateChangeListener() {
				@Override
				public void onAccessibilityStateChanged(boolean enabled) {
					// 辅助模式结束之后释放tts相关资源
					if (!enabled) {
						// 在辅助结束的时候恢复长按的默认行为
						VoiceInputManager.longPressTimeout = ViewConfiguration.getLongPressTimeout();
						// player is cleared here because release() only drops the providers.
						player = null;
						release();
					}
					if(enabled && skinContext!= null) {
						skinContext.getViewManager().refresh();
						// While accessibility is on, the voice long-press timeout is held at 2000
						// ms; the off branch puts back the system default.
						VoiceInputManager.longPressTimeout = 2 * 1000;
					}
				}
			});
		}
		// 初始化辅助事件响应层
		if (Build.VERSION.SDK_INT >= 14 && accessibilityManager != null && accessibilityManager.isEnabled() && keyboardProvider == null) {
			// 初始化TTS
			tts = new TextToSpeech(this.context, this);
			// The keyboardProvider null check means a repeated init keeps the existing providers
			// and engine; the else branch below only drops references, without uninstall.
			keyboardProvider = new KeyboardAccessibilityProvider(context, accessibilityManager);
			// Only the keyboard, candidate and code-table symbol providers receive the engine; the
			// others are built without it.
			keyboardProvider.setTextToSpeech(tts);
			symbolProvider = new SymbolAccessibilityProvider(context, accessibilityManager);
			toolbarProvider = new HoverClickHelper(context, accessibilityManager, skinContext);
			panelProvider = new PanelAccessibilityProvider(context, accessibilityManager, skinContext);
			candidateProvider = new CandidateAccessibilityProvider(context, accessibilityManager, skinContext);
			candidateProvider.setTextToSpeech(tts);
			candProvider = new CandAccessibilityProvider(context, accessibilityManager, skinContext);
			candProvider.setTextToSpeech(tts);
			// 初始化辅助标签管理器
			AccessibilityText.getInstance().init(skinContext, context);
		} else {
			// Reached when accessibility is off or the providers already exist.
			keyboardProvider = null;
			symbolProvider = null;
			toolbarProvider = null;
			panelProvider = null;
			candidateProvider = null;
			candProvider = null;
		}
	}

	/**
	 * 释放在初始化阶段准备好的资源
	 */
	public void release() {
		// uninstall is called on four providers; toolbar and panel are only dropped. Each field is
		// nulled, so calling release again does nothing.
		if (keyboardProvider != null) {
			keyboardProvider.uninstall();
			keyboardProvider = null;
		}
		if (symbolProvider != null) {
			symbolProvider.uninstall();
			symbolProvider = null;
		}
		if(toolbarProvider != null) {
			toolbarProvider = null;
		}
		if(panelProvider != null) {
			panelProvider = null;
		}
		if (candidateProvider != null) {
			candidateProvider.uninstall();
			candidateProvider = null;
		}
		if (candProvider != null) {
			candProvider.uninstall();
			candProvider = null;
		}
	}
	
	/**
	 * 返回toolbar的辅助事件响应层
	 * @return
	 */
	   public HoverClickHelper getToolbarProvider() {
        return toolbarProvider;
    }

	/**
	 * 辅助事件功能是否生效
	 * @return
	 */
	public boolean isTouchExplorationActive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager)) {
			// True only when touch exploration and the manager's enabled state both hold.
			return accessibilityManager.isEnabled();
		}
		return false;
	}

	/**
	 * 返回键盘的辅助事件响应层
	 * @return
	 */
	public KeyboardAccessibilityProvider getKeyboardProvider() {
		return keyboardProvider;
	}

	/**
	 * 返回符号盘的辅助事件响应层
	 * @return
	 */
	public SymbolAccessibilityProvider getSymbolProvider() {
		return symbolProvider;
	}
	
	/**
	 * 返回面板的辅助事件响应层
	 * @return
	 */
	public PanelAccessibilityProvider getPanelProvider() {
		return panelProvider;
	}
	
	/**
	 * 返回候选的辅助事件响应层
	 * @return
	 */
	public CandidateAccessibilityProvider getCandidateProvider() {
		return candidateProvider;
	}

	/**
	 * 返回码表符号辅助事件响应层
	 * @return
	 */
	public CandAccessibilityProvider getCandProvider() {
		return candProvider;
	}

	/**
	 * 恢复系统被mute掉的声音设置
	 */
	public static void restoreVolume(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// Runs only while touch exploration, accessibility and speech are all on; otherwise
			// the volume is left untouched.
			if (AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager) && accessibilityManager.isEnabled() && speechEnabled) {
				AudioManager audioManag = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				int volume = audioManag.getStreamVolume(AudioManager.STREAM_MUSIC);
				// A non-zero volume is recorded as the new level to restore; a zero volume is
				// raised back. Example: muteStream saved 7 and set 0, so restoreVolume sees 0 and
				// writes 7. If the user has set 5 in the meantime, 5 is stored instead.
				if (volume != 0) {
					savedVolume = volume;
				} else {
					audioManag.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
				}
			}
		}	
	} 
	
	/**
	 * mute软件的声音
	 */
	public static void muteStream(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
			if (AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager) && accessibilityManager.isEnabled() && speechEnabled) {
				// The level is read before zeroing so restoreVolume has something to return to;
				// flag 0 asks AudioManager for no volume UI.
				savedVolume = 0;
				AudioManager audioManag = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				savedVolume = audioManag.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManag.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		}	
	}

	@Override
	public void onInit(int status) {
		// SUCCESS re-enables speech and ERROR drops the providers and disables it; any other
		// status leaves state unchanged.
		if (status == TextToSpeech.SUCCESS) {
			speechEnabled = true;
		} else if (status == TextToSpeech.ERROR) {
			player = null;
			release();
			speechEnabled = false;
		}
	}

	/**
	 * 语音播放字符串
	 * @param text
	 */
	public void speak(String text) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && accessibilityManager.isEnabled() && speechEnabled
		&& AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager)) {
			if (tts != null) {
				// QUEUE_FLUSH cuts off speech still queued, so each call replaces the previous
				// prompt; nothing is said while tts is null.
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}

	public void speakWithMode(String text, final int mode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && accessibilityManager.isEnabled() && speechEnabled
				&& AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager)) {
			if (tts != null) {
				// mode goes straight to TextToSpeech as its queue mode, for example QUEUE_ADD to
				// append instead of interrupting.
				tts.speak(text, mode, null);
			}
		}
	}

	/**
	 * 语音播放输入法类型
	 * 
	 * @param keyboardType 键盘类型
	 * @param modeFlags 键盘模式标志(1:数字键盘 2:26键)
	 */
	public void speakInputMethod(Integer keyboardType, Integer modeFlags) {
		// This check omits touch exploration, but speak applies it anyway. The branches are tested
		// in order and the first match wins, so modeFlags 3 with keyboardType 2 speaks py_digit,
		// not py_qwerty; unmatched pairs say nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && accessibilityManager.isEnabled() && speechEnabled
				&& skinContext != null && skinContext.getRenderContext().isAvailable()) {
			// 拼音数字键盘
			if ((modeFlags & 1) != 0 && keyboardType == 2) {
				speak(context.getString(R.string.py_digit));
			}
			// 拼音26键
			else if ((modeFlags & 2) != 0 && keyboardType == 2) {
				speak(context.getString(R.string.py_qwerty));
			}
			else if ((modeFlags & 2) != 0 && keyboardType == 31) {
				speak(context.getString(R.string.shp_qwerty));
			}
			// 笔画数字键盘
			else if ((modeFlags & 1) != 0 && keyboardType == 5) {
				speak(context.getString(R.string.stroke_digit));
			}
			// 手写
			else if (keyboardType == 30) {
				speak(context.getString(R.string.hw_none));
			}
			// 五笔26键
			else if ((modeFlags & 2) != 0 && keyboardType == 4) {
				speak(context.getString(R.string.wubi_qwerty));
			}
			// 英文键盘数字
			else if ((modeFlags & 1) != 0 && keyboardType == 14) {
				speak(context.getString(R.string.eng_digit));
			}
			// 英文26键
			else if ((modeFlags & 2) != 0 && keyboardType == 14) {
				speak(context.getString(R.string.eng_qwerty));
			}
			// 数学板
			else if (keyboardType == 12) {
				speak(context.getString(R.string.digit_method));
			}
		}
	}
	
	/**
	 * 操作状态语音提示
	 * @param skinContext
	 */
	public void speakPanelState(SkinHost skinContext) {
		// Uses the passed SkinHost, not the field. While the symbol panel is shown, the
		// open-symbol prompt replaces the keyboard-type prompt.
		if (skinContext != null && skinContext.getRenderContext().isAvailable()) {
			AbstractPanel currentPanel = skinContext.getLayoutManager().getCurrentPanel();
			if (currentPanel != null) {
				if (!skinContext.getViewManager().isSymbolPanelShown()) {
					speakInputMethod(currentPanel.getState(), currentPanel.getFlags());
				} else {
					speak(context.getString(R.string.opensymbol));
				}
			}
		}	
	}
	
	/**
	 * 面板以及键盘设置语音提示
	 * @param selectedButtonID
	 */
	public void speakPanelSetting(final int selectedButtonID) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && accessibilityManager.isEnabled() && speechEnabled) {
			// IDs outside the listed cases speak nothing.
			switch (selectedButtonID) {
			case 1:
				speak(context.getString(R.string.panel_setting_tips));
				break;
            case 2:
				speak(context.getString(R.string.panel_setting_keyboard_switch_tips));
				break;
			case 3:
				speak(context.getString(R.string.panel_setting_phrase_tips));
				break;
			case 4:
				speak(context.getString(R.string.panel_setting_utility_tips));
				break;
			case 5:
				speak(context.getString(R.string.panel_setting_online_voice_tips));
				break;
			case 6:
				speak(context.getString(R.string.panel_setting_skin_switch_tips));
				break;
			case 10:
				speak(context.getString(R.string.panel_setting_floating_keyboard));
				break;
			case 16:
				speak(context.getString(R.string.panel_setting_clip_board_tips));
				break;
			default:
				break;
			}
		}
	}
	
	
	
	/**
	 * 播放反馈音，-1时改为震动反馈
	 * @param soundType
	 */
	public void playFeedbackSound(int soundType) {
		if (soundType == -1) {
			// Resetting feedbackState means a pending open-sound completion will not mute the
			// stream; the 50 ms vibration also depends on the vibrate-hint setting.
			feedbackState = -1;
			if (SettingsManager.getInstance().isVibrateHint()) { // vibrate
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				if (vibrator != null) {
					vibrator.vibrate(50);
				}
			}
		} else {
			// Sound effects are loaded and the system stream checked on every call, before
			// soundType is matched.
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.loadSoundEffects();
			systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			final boolean playLocalSound = systemVolume > 0;
			if (playLocalSound && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && accessibilityManager.isEnabled() && speechEnabled && AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager)) {
				switch (soundType) {
				case R.raw.voice_panel_close:
					// 退出语音面板时播放退出音
					player = MediaPlayer.create(context, soundType);
					try {
						if (player != null) {
							player.stop();
						}
						player.prepare();
						player.start();
						// Recorded so the open-sound listener can tell whether a close has come
						// since.
						feedbackState = FEEDBACK_CLOSE;
						// 播放完成后释放播放器
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (player != null) {
									player.release();
									player = null;
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case R.raw.voice_panel_open:
					// 弹出语音面板时播放弹出音,播放完成后静音
					player = MediaPlayer.create(context, soundType);
					try {
						if (player != null) {
							player.stop();
						}
						player.prepare();
						player.start();
						feedbackState = FEEDBACK_OPEN;
						// 播放完成后响应
						player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The stream is muted only if no close sound or vibrate call
								// changed feedbackState after the open sound began.
								if (feedbackState == FEEDBACK_OPEN) {
									muteStream(context);
								}
								if (player != null) {
									player.release();
									player = null;
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 辅助模式下忙等反馈音播放完成
	 */
	public void waitForSound() {
		// Spins on the calling thread until isPlaying turns false; the completion listener nulls
		// player afterwards. Exceptions from the player are caught and printed.
		if (isSpeechActive()
		&& AccessibilityManagerCompat.isTouchExplorationEnabled(accessibilityManager)){
			try{
				// 等待反馈音播放完成
				if (player != null) {
					while (player.isPlaying()) ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
	}
	
	/**
	 * 获取Hover时间
	 *
	 * @return
	 */
	public int getHoverDelay() {
		// Hover delay in milliseconds: 80 while speech is active, 50 otherwise.
		return isSpeechActive() ? 80 : 50;
	}

	/**
	 * 获取反馈音时间
	 *
	 * @return
	 */
	public int getFeedbackDelay() {
		// Feedback delay in milliseconds: 1000 while speech is active, giving sounds and speech
		// time to play, 400 otherwise.
		return isSpeechActive() ? 1000 : 400;
	}

	private boolean isSpeechActive() {
		// Reads accessibilityManager directly, so it needs init to have set it.
		return Build.VERSION.SDK_INT >= 14 && this.accessibilityManager.isEnabled() && this.accessibilityManager.isTouchExplorationEnabled() && speechEnabled;
	}
	
	public static final int FEEDBACK_OPEN = 1;
	public static final int FEEDBACK_CLOSE = 2;
	/**
	 * -1 means no pending sound or a vibration; otherwise FEEDBACK_OPEN or FEEDBACK_CLOSE from the
	 * last sound started.
	 */
	int feedbackState = -1; 
}
