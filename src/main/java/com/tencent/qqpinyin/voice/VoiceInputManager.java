/*
 * Singleton that runs voice input for the keyboard: it opens the voice popup, starts and stops
 * recognition sessions, writes results into the editor and lets the user re-speak one sentence of
 * that text. Entry points such as startVoice, the touch methods, onLevelChanged and the EventBus
 * subscriber lead to showPanel, which calls prepareSession to fill the shared VoiceState and build
 * a Bundle before startSession hands that Bundle and the Handler to the session. The Handler
 * receives numbered messages, routes results by recognizeMode to applyVoiceResult,
 * applyOfflineResult or commitResult, and afterwards forwards each message to the current panel.
 * voiceText, textStart/textEnd and composeStart/composeEnd record where the spoken text sits in
 * the editor and which sentence a correction replaces. A correction needs voice text already
 * placed, a cursor inside it (checkCursorEdit) and message 16, which starts a mode 2 session.
 */
package com.tencent.qqpinyin.voice;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.speech.entity.CorrectResponse;
import com.evrovan.speech.utils.AudioSaver;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.event.FlagEvent;
import com.tencent.qqpinyin.event.MessageEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.plugin.contacts.ContactCacheStore;
import com.tencent.qqpinyin.quickphrase.QuickPhraseManager;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.PixelPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.task.ContactImportTask;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 语音输入管理器（单例）。
 * <p>
 * 负责语音面板的展示与关闭、识别结果提交到输入框，以及对已提交语音文本的语音修改。
 */
public class VoiceInputManager implements VoiceLevelListener {

    /**
     * Single shared instance, created lazily by create; getInstance returns it unchanged, so it
     * gives null before the first create.
     */
    private static VoiceInputManager instance;
    /**
     * System long-press delay in milliseconds, used as both the length and the tick interval of
     * the countdown in onKeyTouchDown, so the timer reaches onFinish after one long-press period.
     */
    public static int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private Context context = QQPYInputMethodApplication.getApplictionContext();
    /**
     * Obtained from VoiceSessionManager.getInstance in startSession and null until then, which is
     * why every caller checks it before stop, pause or resume.
     */
    private VoiceSessionManager speechSession;
    /**
     * Builds and shows the popup; its board becomes panel, and its heights feed anchorX and
     * anchorY in showPanel.
     */
    private VoicePopup panelManager;
    /**
     * Board shown in the popup; it gets every handler message, plus a what 25 message from
     * setState each time the state value changes.
     */
    private IVoiceView panel;
    private PopupWindow popupWindow;
    private Dialog dialog;
    private SkinComponents inputHost;
    private QQPYInputMethodService inputService;
    /**
     * Where the long-pressed key went down; onTouchMove measures the upward drag from this point's
     * y.
     */
    private PixelPoint lastTouchEvent;
    /**
     * Sentence of voiceText being corrected, cut out by composeStart/composeEnd and sent as
     * TextNeedCorrect; commitResult compares its length with the new result to count deleted
     * characters.
     */
    private String composingText = "";
    /**
     * Voice language value; the correction hint and commit mode need it to be 0, and
     * prepareSession forces 0 when only offline voice is available.
     */
    private int inputMode;
    /**
     * Set after AudioSaver.init has run, so prepareSession initialises it at most once.
     */
    private boolean audioSaverReady = false;
    /**
     * Styled copy of voiceText used during corrections; highlight, underline and red spans are put
     * on it before it is passed to commitText.
     */
    private SpannableStringBuilder spanText = new SpannableStringBuilder();
    /** 语音修改后 3 秒内清除修改高亮 */
    private boolean correctionPending = false;
    /** 替换修改后 400 毫秒内提交修改结果 */
    private boolean correctionApplied = false;
    /**
     * True while recognized text is held as pending input; clearComposing finishes it and resets
     * the text range only when this is set.
     */
    private boolean hasComposing = false;
    /**
     * Passed to VoicePopup in the constructor, so the popup sees each change made here.
     */
    private VoiceState state = new VoiceState();
    private View anchorView;
    /**
     * anchorY holds the popup's toolbar height and anchorX its anchor height, both read in
     * showPanel; onTouchMove adds them to the finger's y to turn keyboard coordinates into popup
     * coordinates.
     */
    private int anchorY;
    private int anchorX;
    /**
     * Parallel arrays from resources: languageValues[i] is a stored language value, as a string,
     * and languageNames[i] its short label.
     */
    private String[] languageValues;
    private String[] languageNames;
    /** 累计的音量值，用于平滑音量波形 */
    private float volumeAccumulator = -1.0f;
    /**
     * Its isDownloading check keeps updateVoiceMode from choosing networkMode 1 or 2 while a
     * download runs.
     */
    private VoiceDownloadManager voiceLanguageHelper;
    /**
     * True for a mode 2 session; makes parseCorrectResponse return the whole corrected text and
     * commitResult splice it into spanText.
     */
    private boolean correctionMode = false;
    /**
     * Last partial result shown; message 5 skips a partial equal to it, so identical text is not
     * written again.
     */
    private String recognizedText = "";
    /**
     * Punctuation setting handed to CoreVoiceClient.formatResult for results outside correction.
     */
    private int resultMode;
    /**
     * Plain text of the voice result currently in the editor, spanning textStart to textEnd in
     * editor offsets.
     */
    private String voiceText = "";
    /**
     * Last final result after every transform; it is passed back to formatResult as context and
     * compared with the text before the cursor when recording starts.
     */
    private String resultText = "";
    /**
     * -1 means no voice text placed; the first partial or result sets it from the cursor, and
     * textEnd is always textStart plus the text length.
     */
    private int textStart = -1;
    private int textEnd = -1;
    private float gestureStartX = 1f;
    private float gestureStartY = 1f;
    private int gestureCount = 0;
    /**
     * Offline model installed and offline voice present, both refreshed by updateVoiceMode and
     * used to choose networkMode.
     */
    private boolean offlineAvailable = false;
    private boolean offlinePaused = false;
    /**
     * Continuous voice setting; for mode 3 it keeps the panel open after results and some errors.
     */
    private boolean continuousMode = false;
    /**
     * Mute-while-recording setting, read in prepareSession; muteVolume and restoreVolume do
     * nothing without it.
     */
    private boolean volumeControlEnabled = false;
    private float scaleFactor = 1f;
    private int unusedCounter = 0;
    private AudioManager audioManager;
    /**
     * Parallel lists from the last CorrectResponse: correctPositions[i] is an offset in the
     * corrected text and correctCounts[i] the number of changed characters there; commitResult
     * turns each pair into a red span.
     */
    private List<Integer> correctPositions;
    private List<Integer> correctCounts;
    /**
     * Editor cursor offset, saved by checkCursorEdit; message 16 subtracts textStart to get the
     * offset inside voiceText.
     */
    private int cursorPosition;
    /**
     * Range in voiceText offsets that a correction replaces, set by computeSentenceBounds;
     * composeEnd moves after each splice to the end of the inserted text.
     */
    private int composeStart;
    private int composeEnd;
    private int selStart;
    private int selEnd;
    /**
     * Media volume saved by muteVolume and written back by restoreVolume.
     */
    private int savedVolume;
    /**
     * False when the traditional-Chinese conversion setting is on; updateCommitMode then turns
     * commit mode off.
     */
    private boolean supportsTraditional = true;
    private VoiceSettingDialogManager languageDialogFactory;
    /**
     * True when the accessibility helper is active, which also turns commit mode off.
     */
    private boolean useSystemPanel = false;
    /**
     * Hash of the contact entries at the last load, so loadContactNames reloads only after they
     * change.
     */
    private int lastContactsHash = 0;
    private boolean pendingSettingReset = false;
    /** 语音修改时识别出的指令内容（重说/清空） */
    private String lastCommand = "";
    private String previousText = "";
    /**
     * Set when recording ends; a correction result that arrives less than 1000 ms later is held
     * back until 1 s after this time.
     */
    private long startTime;
    /** 语音识别结果到达时间 */
    private long responseTime;
    /** 录音开始时间（用于上报语音时长） */
    private long recordStartTime;
    /**
     * End of recording; its difference from recordStartTime is logged in milliseconds.
     */
    private long recordEndTime;
    /** 是否不显示识别中的临时结果 */
    private boolean commitDisabled = false;
    /**
     * Upward drag in pixels needed before a long-press turns into swipe-up voice; prepareSession
     * scales it by ScreenScaler.getMinScale, so a scale of 1.5 gives 150.
     */
    private float defaultThreshold = 100f;
    private float scaledThreshold = defaultThreshold;
    /**
     * True once a background task has loaded contact names into ContactNameMatcher; name
     * replacement in results depends on it.
     */
    private boolean contactsMode = false;
    private long volumeFrameCount = 0L;
    /** 音量取样间隔（每 N 帧取一次平均音量） */
    private final int volumeSampleInterval = 4;
    /**
     * Volume at or below volumeMin gives one bar, at or above volumeMax ten, and values between
     * scale linearly and round up.
     */
    private int volumeMin = 40;
    private int volumeMax = 90;
    /**
     * Time of the last bottom-text tap; a tap within 300 ms of it is ignored.
     */
    private long lastBottomClick = 0L;
    private int previousState = 0;
    /** 是否处于上滑手势的语音状态 */
    private boolean voiceActive = false;
    /**
     * Long-press countdown started on a space key down and cancelled on release, release() or a
     * new key down.
     */
    private CountDownTimer countdownTimer = null;
    /** 当前长按的按键控件 */
    private IQSCtrl pendingControl = null;
    /**
     * Set when the long-press countdown finishes; message 8 pauses a mode 1 session only after
     * that, and onTouchUp clears it.
     */
    private boolean timeoutFired = false;
    /** 开始识别会话的时间戳 */
    private long panelOpenTime = 0L;
    private int inputModeDummy;

    /**
     * Handler() with no Looper binds to the thread that creates the manager; messages are
     * dispatched by what, and after the switch each one is also passed to the panel.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Results are dropped when the state is 0 or 5; clearComposing sets 0 and the
                    // commit paths set 5 once a result has been placed.
                    if (state.state != 0 && state.state != 5) {
                        String text;
                        // arg1 0 means obj is a CorrectResponse, whose parse also stores the
                        // correction positions; any other arg1 means obj is already the text.
                        if (msg.arg1 == 0) {
                            CorrectResponse correctResp = (CorrectResponse) msg.obj;
                            text = parseCorrectResponse(correctResp);
                        } else {
                            text = (String) msg.obj;
                        }
                        // A null text comes from a null response or a rejected correction, which
                        // has already queued error message 2 with code 5101.
                        if (text == null) {
                            break;
                        }
                        // Contact names replace matching words only after loadContactNames has
                        // finished loading them.
                        if (contactsMode && SettingsManager.getInstance().isContactNameMatchEnabled()) {
                            // 通讯录同名替换
                            text = ContactNameMatcher.replaceNames(text);
                        }
                        // Corrections are not passed through formatResult; other modes are
                        // formatted with resultText as the previous result.
                        if (state.recognizeMode != 2) {
                            text = CoreVoiceClient.formatResult(resultText, text, resultMode);
                        }
                        // With locked input, ASCII and full-width punctuation are stripped from
                        // the text.
                        if (inputHost.getInputController().isInputLocked()) {
                            text = text.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%…&;*（）——+|{}【】‘；：”“’。，、？|-]", "");
                        }
                        // 繁体自动转换
                        if (SettingsManager.getInstance().getTradSimpConf() == context.getResources().getInteger(R.integer.default_tradsimp_trad_conf)) {
                            String tradChange = IMProxy.GetInstance().simToTradWord(text);
                            if (tradChange != null && !tradChange.isEmpty()) {
                                text = tradChange;
                            }
                        }
                        // Saved after all transforms, so the next formatResult call and the check
                        // on recording start see what was written.
                        resultText = text;
                        if (inputHost != null && inputHost.getInputController() != null) {
                            // Mode 2 goes to commitResult, mode 1 to applyVoiceResult and mode 3
                            // to applyOfflineResult; other modes only update resultText.
                            if (state.recognizeMode == 2) {
                                CorrectResponse correctResp = (CorrectResponse) msg.obj;
                                // The joined content becomes lastCommand, which commitResult
                                // checks for the 重说 and 清空 commands.
                                collectCorrectContent(correctResp);
                                responseTime = System.currentTimeMillis();
                                // Example: recording ended at t=0 and the response came at t=300
                                // ms, so the commit is posted after 1000 - 300 = 700 ms, landing 1
                                // s after recording ended.
                                if (responseTime - startTime < 1000L) {
                                    final String timerText = text;
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            commitResult(timerText);
                                        }
                                    }, 1000L - responseTime + startTime);
                                } else {
                                    commitResult(text);
                                }
                            } else if (state.recognizeMode == 1) {
                                applyVoiceResult(text);
                            } else if (state.recognizeMode == 3) {
                                applyOfflineResult(text);
                            }
                        }
                        // Callback 6002 carries the current voiceText to the host's message
                        // handler after every handled result.
                        inputHost.getMessageHandler().handleCallback(6002, voiceText, null);
                        volumeAccumulator = 0f;
                    }
                    break;
                case 2:
                    {
                        // Errors are ignored while swipe-up voice is active.
                        if (voiceActive) {
                            break;
                        }
                        // Animations are cancelled only on a volume view that has been laid out
                        // (width above 0); the same check guards the other volume view uses.
                        VolumeView volumeView = (VolumeView) panel.findView(R.id.volume_container);
                        if (volumeView != null && volumeView.getWidth() > 0) {
                            volumeView.cancelAnimations();
                        }
                        int errorCode = msg.arg1;
                        String errorMsg = OnlineVoiceClient.getErrorHint(errorCode);
                        // Mode 1 closes everything after the toast, mode 3 may keep the panel in
                        // continuous mode, and mode 2 writes the old voice text back; each path
                        // ends in state 3.
                        if (state.recognizeMode == 1) {
                            onRecognizeError(errorMsg);
                        } else if (state.recognizeMode == 3) {
                            // In mode 3, obj is replaced with the error text before the message is
                            // also passed to panel.handleVoiceMessage at the end of handleMessage.
                            msg.obj = errorMsg;
                            showErrorToast(errorCode, errorMsg);
                        } else if (state.recognizeMode == 2) {
                            onOfflineError(errorCode, errorMsg);
                        }
                        setState(3);
                        break;
                    }
                case 4:
                    finishRecording();
                    break;
                case 5:
                    {
                        // Partials are shown only while recording (state 1), when arg1 is non-zero
                        // and partial display has not been turned off by updateCommitMode.
                        if (commitDisabled || msg.arg1 == 0 || state.state != 1) {
                            break;
                        }
                        String partialText = (String) msg.obj;
                        if (partialText != null && !partialText.equals(recognizedText)) {
                            // The first partial fixes textStart at the cursor and later ones keep
                            // it; with textStart 10, a partial of 5 characters gives textEnd 15.
                            if (textStart == -1) {
                                textStart = inputService.getCursorPosition();
                            }
                            voiceText = partialText;
                            SpannableStringBuilder textSpan = new SpannableStringBuilder(partialText);
                            textEnd = textStart + partialText.length();
                            // In commit mode the text is underlined, marking it as open to voice
                            // correction.
                            if (state.commitEnabled) {
                                underlineText(textSpan);
                                inputHost.getInputController().commitText(textSpan, 1);
                            } else {
                                inputHost.getInputController().commitText(textSpan, 1);
                            }
                            hasComposing = true;
                            recognizedText = partialText;
                        }
                        break;
                    }
                case 7:
                    // arg1 1 means obj is a volume value to draw as bars; otherwise updateVolume
                    // shows random bursts.
                    updateVolume(msg.arg1 == 1, ((Float) msg.obj).floatValue());
                    break;
                case 8:
                    {
                        // A mode 1 session is paused only once the long-press timeout has fired;
                        // other modes always pause. The accumulator goes back to -1 and the frame
                        // count to 0.
                        if (state.recognizeMode == 1 && !timeoutFired) {
                            break;
                        }
                        muteVolume();
                        speechSession.pause();
                        volumeAccumulator = -1f;
                        volumeFrameCount = 0L;
                        break;
                    }
                case 9:
                    {
                        // When recording starts from another state, accessibility users hear the
                        // panel-open sound and wait for it if the popup is showing; otherwise a
                        // mode 1 start plays sound -1.
                        if (state.state != 1) {
                            if (Build.VERSION.SDK_INT >= 14 && inputHost.getAccessibilityHelper().isAccessibilityActive() && popupWindow != null
                                    && popupWindow.isShowing()) {
                                inputHost.getAccessibilityHelper().playSound(R.raw.voice_panel_open);
                                inputHost.getAccessibilityHelper().waitForSound();
                            } else if (Build.VERSION.SDK_INT >= 14 && state.lastRecognizeMode == 1) {
                                inputHost.getAccessibilityHelper().playSound(-1);
                            }
                        }
                        setState(1);
                        recordStartTime = System.currentTimeMillis();
                        // resultText stays only if the editor still has it right before the
                        // cursor, so the next formatResult uses it as context only when that text
                        // is adjacent.
                        String currentText = inputHost.getInputController().getTextBeforeCursorOrEmpty(resultText.length());
                        if (currentText != null && currentText.equals(resultText)) {
                            break;
                        }
                        resultText = "";
                        break;
                    }
                case 16:
                    {
                        // Clearing both flags makes delayed runnables left from an earlier
                        // correction return without writing.
                        correctionPending = false;
                        correctionApplied = false;
                        resetSession();
                        // The cursor offset inside voiceText picks the sentence to correct;
                        // computeSentenceBounds widens it to a neighbouring sentence.
                        int[] sentenceIdx = computeSentenceBounds(cursorPosition - textStart);
                        composeStart = sentenceIdx[0];
                        composeEnd = sentenceIdx[1];
                        composingText = substringSafe(voiceText, composeStart, composeEnd);
                        spanText = new SpannableStringBuilder(voiceText);
                        // 高亮需修改的部分
                        highlightRange(spanText, composeStart, composeEnd);
                        underlineText(spanText);
                        // An empty commit and then the styled copy put the highlighted, underlined
                        // sentence in place of the plain voice text.
                        inputHost.getInputController().commitText("", 1);
                        inputHost.getInputController().commitText(spanText, 1);
                        hasComposing = true;
                        // Every branch ends in startVoice(2); all but a mode 1 origin first drop
                        // the state to 0.
                        if (state.lastRecognizeMode == 1) {
                            startVoice(2);
                        } else if (popupWindow != null && popupWindow.isShowing()) {
                            setState(0);
                            startVoice(2);
                        } else {
                            setState(0);
                            startVoice(2);
                        }
                        SettingsManager.getInstance().setVoiceCorrectUsed(true);
                        break;
                    }
                case 22:
                    // While recording, a release ends recording through stopRecording; otherwise
                    // panels close unless a non-continuous mode 3 board should stay.
                    if (state.state == 1) {
                        stopRecording();
                        break;
                    }
                    if (state.lastRecognizeMode == 3 && !continuousMode) {
                        break;
                    }
                    dismissPanels();
                    break;
                case 24:
                    onLevelChanged(msg.arg1);
                    break;
                default:
                    break;
            }
            if (panel != null) {
                panel.handleVoiceMessage(msg);
            }
        }
    };

    /**
     * The dismiss callback stops any session, ends continuous mode 3 input, marks the voice tip as
     * shown when pending, and cancels volume animations.
     */
    private VoiceInputManager(SkinComponents inputHost) {
        this.inputHost = inputHost;
        context = QQPYInputMethodApplication.getApplictionContext();
        inputService = this.inputHost.getInputController().getInputService();
        inputMode = SettingsManager.getInstance().getVoiceLanguage();
        panelManager = new VoicePopup(context, this.inputHost, state);
        panelManager.setDismissCallback(new Runnable() {

            @Override
            public void run() {
                if (speechSession != null) {
                    if (speechSession.isConnected()) {
                        resetSession();
                    } else {
                        resetSession();
                    }
                }
                if (state.lastRecognizeMode == 3 && continuousMode) {
                    stopAndClear();
                }
                if (pendingSettingReset && !SettingsManager.getInstance().isVoiceTipShown()) {
                    SettingsManager.getInstance().setVoiceTipShown(true);
                    pendingSettingReset = false;
                }
                VolumeView volumeView = (VolumeView) panel.findView(R.id.volume_container);
                if (volumeView != null && volumeView.getWidth() > 0) {
                    volumeView.cancelAnimations();
                }
            }
        });
        voiceLanguageHelper = VoiceDownloadManager.getInstance(context, this.inputHost);
        languageDialogFactory = VoiceSettingDialogManager.getInstance(this.inputHost);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        languageValues = context.getResources().getStringArray(R.array.language_option_value_array);
        languageNames = context.getResources().getStringArray(R.array.language_name_simple_array);
        // EventBus throws if an object registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 创建或获取语音输入管理器单例。
     */
    public static VoiceInputManager create(SkinComponents inputHost) {
        if (instance == null) {
            synchronized (VoiceInputManager.class) {
                if (instance == null) {
                    instance = new VoiceInputManager(inputHost);
                }
            }
        }
        return instance;
    }

    /**
     * 获取语音输入管理器单例。
     *
     * @return 管理器实例，若尚未 create 则为 null
     */
    public static VoiceInputManager getInstance() {
        return instance;
    }

    /**
     * 释放旧的识别会话并启动新的识别会话，记录启动时间。
     */
    private void startSession(int mode, Bundle bundle) {
        if (speechSession != null) {
            resetSession();
        }
        speechSession = VoiceSessionManager.getInstance();
        speechSession.start(context, handler, bundle);
        panelOpenTime = System.currentTimeMillis();
    }

    /**
     * Calls resume on the session; used by the bottom button, message 22 while recording, level 5
     * and onDismiss, and does nothing without a session.
     */
    private void stopRecording() {
        VoiceSessionManager session = this.speechSession;
        if (session != null) {
            session.resume();
        }
    }

    /**
     * 终止当前识别会话并恢复音量，然后保留或结束组合文本。
     */
    private void resetSession() {
        // Volume is restored only when the state was 1 or 2, since muting happens while recording.
        // In commit mode the text is kept with state 5; otherwise clearComposing finishes it and
        // sets state 0.
        VoiceSessionManager session = this.speechSession;
        if (session != null) {
            session.stop();
            if (state.state == 1 || state.state == 2) {
                restoreVolume();
            }
            if (state.commitEnabled) {
                setState(5);
            } else {
                clearComposing();
            }
        }
    }

    /**
     * Posts a FlagEvent with flag true when item 5 has a new-tip count or a new-feature dot.
     */
    public void checkVoiceRedDot() {
        if (SettingsManager.getInstance().getNewTipCount(5) != 0 || SettingsManager.getInstance().hasNewFeatureDot(5)) {
            FlagEvent event = new FlagEvent();
            event.setFlag(true);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 检查是否有麦克风录音权限。
     *
     * @return true 表示有权限
     */
    public boolean checkPermission() {
        // Also starts a permission request when the permission is missing, returning false.
        return ensureRecordPermission(false);
    }

    /**
     * 确保录音权限可用，没有权限时发起权限申请。
     *
     * @return true 表示权限可用
     */
    public boolean ensureRecordPermission(boolean forceRequest) {
        // Before Android M record permission is granted at install, so it returns true. From M on,
        // a missing RECORD_AUDIO starts a request and returns false at once; callers must try
        // again after the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            String[] permissions = { Manifest.permission.RECORD_AUDIO };
            PermissionManager.from(AppContext.getAppContext()).request(permissions)
                    .setFallbackStrategy(new DelegatingStrategy("权限申请", "用于录制音频进行语音输入、语音变声。"))
                    .setStrategy(new ActivityStrategy("权限申请", "请在设置-应用-QQ输入法中开启“麦克风”权限。"))
                    .execute();
            return false;
        }
        return true;
    }

    /**
     * 判断当前是否显示语音输入面板。
     */
    public boolean isVoiceBoardShowing() {
        // True whenever auto-shown continuous voice is on, even with no popup; otherwise only
        // while a VoiceBoard popup is showing.
        if (isVoiceInputEnabled()) {
            return true;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            IVoiceView view = panel;
            if (view != null && view instanceof VoiceBoard) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否显示「长文本」按钮。
     */
    private boolean shouldShowLongText() {
        // Hidden for offline-only voice and language values 1, 2 and 4; in every other case the
        // long-text setting decides.
        if (state.offlineOnly) {
            return false;
        }
        int mode = SettingsManager.getInstance().getVoiceLanguage();
        boolean longText = SettingsManager.getInstance().isVoiceLongText();
        return (mode == 1 || mode == 2 || mode == 4) ? false : longText;
    }

    /**
     * 根据网络状态和离线语音包状态确定网络模式。
     */
    private void updateVoiceMode() {
        // networkMode 1: usable network, no download running, no offline model or voice. 2: same
        // but offline voice present. 3: nothing offline and the first two did not apply. 0: any
        // other case. Level 18 shows the offline update dialog only for 1 and 2.
        offlineAvailable = VoiceSessionManager.isOfflineModelInstalled();
        offlinePaused = VoiceSessionManager.hasOfflineVoice();
        boolean connected;
        if (StorageUtil.isStorageAvailable() && DictConfigClient.isNetworkAvailable(context)) {
            connected = true;
        } else {
            connected = false;
        }
        if (connected && !voiceLanguageHelper.isDownloading() && !offlineAvailable && !offlinePaused) {
            state.networkMode = 1;
        } else if (connected && !voiceLanguageHelper.isDownloading() && !offlineAvailable && offlinePaused) {
            state.networkMode = 2;
        } else if (!offlineAvailable && !offlinePaused) {
            state.networkMode = 3;
        } else {
            state.networkMode = 0;
        }
    }

    /**
     * Maps a volume value to 1–10 bars. With min 40 and max 90, 65 gives ceil(25 / 50 × 10) = 5
     * bars. On a frame count of 0 the raw value is used; otherwise values add up and, on counts
     * divisible by 4, their average is drawn and the sum reset.
     */
    private void updateVolume(boolean level, float frequency) {
        VolumeView volumeView = (VolumeView) panel.findView(R.id.volume_container);
        if (volumeView != null && volumeView.getWidth() > 0) {
            if (!level) {
                volumeView.startRandomBursts();
            } else {
                float delta = 1.0F;
                if (volumeFrameCount == 0L) {
                    if (!(frequency <= volumeMin)) {
                        if (frequency >= volumeMax) {
                            delta = 10.0F;
                        } else {
                            delta = (float) Math.ceil((frequency - volumeMin) / (volumeMax - volumeMin) * 10.0F);
                        }
                    }
                    volumeView.spawnBars((int) delta);
                } else if (volumeFrameCount % volumeSampleInterval != 0L) {
                    volumeAccumulator += frequency;
                } else {
                    volumeAccumulator += frequency;
                    float avgVolume = volumeAccumulator / volumeSampleInterval;
                    if (!(avgVolume <= volumeMin)) {
                        if (avgVolume >= volumeMax) {
                            delta = 10.0F;
                        } else {
                            delta = (float) Math.ceil((avgVolume - volumeMin) / (volumeMax - volumeMin) * 10.0F);
                        }
                    }
                    volumeView.spawnBars((int) delta);
                    volumeAccumulator = 0.0F;
                }
            }
        }
    }

    /**
     * State 2 marks recording ended; startTime feeds the correction delay, and recording length in
     * milliseconds is logged for modes 1 and 3. Volume muted by message 8 is restored.
     */
    private void finishRecording() {
        if (Build.VERSION.SDK_INT >= 14 && inputHost.getAccessibilityHelper().isAccessibilityActive()) {
            inputHost.getAccessibilityHelper().playSound(R.raw.voice_panel_close);
        }
        setState(2);
        startTime = System.currentTimeMillis();
        recordEndTime = System.currentTimeMillis();
        if (state.recognizeMode == 1) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b400", (int) (recordEndTime - recordStartTime));
        } else if (state.recognizeMode == 3) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b401", (int) (recordEndTime - recordStartTime));
        }
        restoreVolume();
    }

    /**
     * Single-shot result. The correction hint toast appears while the stored count is below 3,
     * then increments. Commit mode writes the text and keeps it at state 5 for correction; a
     * normal editor writes it and finishes it; locked or translator input uses commitString.
     * Panels close in every case.
     */
    private void applyVoiceResult(String result) {
        if (textStart == -1) {
            textStart = inputService.getCursorPosition();
        }
        int shown = SettingsManager.getInstance().getCorrectHintCount();
        if (inputMode == 0 && SettingsManager.getInstance().isVoiceCorrectEnabled() && shown < 3 && state.commitEnabled) {
            ToastUtil.getInstance(inputHost).show((CharSequence) "点击【下划线文字】可进行语音修改", 1);
            SettingsManager.getInstance().setCorrectHintCount(shown + 1);
            SettingsManager.getInstance().hasPendingWrites(16);
        }
        voiceText = result;
        textEnd = textStart + result.length();
        hasComposing = true;
        SpannableStringBuilder textSpan = new SpannableStringBuilder(result);
        if (state.commitEnabled) {
            inputHost.getInputController().commitText(result, 1);
            setState(5);
        } else if (!inputHost.getInputController().isInputLocked() && !inputHost.getInputController().isTranslatorEnabled()) {
            inputHost.getInputController().commitText("", 1);
            inputHost.getInputController().commitText(textSpan, 1);
            setState(0);
            clearComposing();
        } else {
            inputHost.getInputController().commitString(result);
            hasComposing = false;
            setState(0);
        }
        dismissPanels();
    }

    /**
     * Same three outcomes as applyVoiceResult without the hint toast; panels stay open in
     * continuous mode, so the board keeps listening for more speech.
     */
    private void applyOfflineResult(String result) {
        if (textStart == -1) {
            textStart = inputService.getCursorPosition();
        }
        voiceText = result;
        textEnd = textStart + result.length();
        hasComposing = true;
        SpannableStringBuilder textSpan = new SpannableStringBuilder(result);
        if (state.commitEnabled) {
            inputHost.getInputController().commitText(result, 1);
            setState(5);
        } else if (!inputHost.getInputController().isInputLocked() && !inputHost.getInputController().isTranslatorEnabled()) {
            inputHost.getInputController().commitText("", 1);
            inputHost.getInputController().commitText(textSpan, 1);
            setState(0);
            clearComposing();
        } else {
            inputHost.getInputController().commitString(result);
            hasComposing = false;
            setState(0);
        }
        if (!continuousMode) {
            dismissPanels();
        }
    }

    /**
     * Any correction raises the hint count to 4, so the correction hint toast, shown while the
     * count is below 3, stops.
     */
    private void commitResult(String result) {
        if (SettingsManager.getInstance().getCorrectHintCount() <= 3) {
            SettingsManager.getInstance().setCorrectHintCount(4);
            SettingsManager.getInstance().hasPendingWrites(16);
        }
        if (state.lastRecognizeMode == 1) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b327");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b331");
        } else if (state.lastRecognizeMode == 3) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b328");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b332");
        }
        // diffPos and diffLen come from the first correction pair, are -1 when the response had
        // none, and are 0 for an empty result.
        if (correctionMode) {
            int diffPos;
            int diffLen;
            if (correctPositions != null && correctPositions.size() != 0 && correctCounts != null && correctCounts.size() != 0) {
                diffPos = correctPositions.get(0).intValue();
                diffLen = correctCounts.get(0).intValue();
            } else {
                diffPos = -1;
                diffLen = -1;
            }
            if (result.isEmpty()) {
                diffPos = 0;
                diffLen = 0;
            }
            hasComposing = true;
            // The 重说 and 清空 commands empty the voice text instead of splicing anything.
            if (!lastCommand.equals("重说") && !lastCommand.equals("清空")) {
                spanText.clearSpans();
                spanText.replace(0, spanText.length(), voiceText);
                // A known position with zero changed characters is a deletion. Example:
                // composingText "abcd" and result "ad" give removedLen 2, so two characters from
                // composeStart + diffPos turn red first and the shortened text is written 400 ms
                // later.
                if (diffPos != -1 && diffLen == 0) {
                    // 删除修改：先标红被删除的部分
                    int removedLen = composingText.length() - result.length();
                    if (removedLen > 0) {
                        setForegroundSpan(spanText, composeStart + diffPos, composeStart + diffPos + removedLen, -65536);
                        underlineText(spanText);
                        highlightRange(spanText, composeStart, composeEnd);
                        inputHost.getInputController().commitText("", 1);
                        inputHost.getInputController().commitText(spanText, 1);
                        correctionApplied = true;
                        SpannableStringBuilder correctText = new SpannableStringBuilder(result);
                        setForegroundSpan(correctText, diffPos, diffLen + diffPos, -65536);
                        if (state.lastRecognizeMode == 1) {
                            highlightRange(correctText, 0, correctText.length());
                        }
                        // The splice is skipped when the compose range lies outside spanText,
                        // where replace would throw.
                        if (composeStart >= 0 && composeStart <= spanText.length() && composeEnd >= 0 && composeEnd <= spanText.length()) {
                            spanText.replace(composeStart, composeEnd, correctText);
                        }
                        // composeEnd moves to the end of the inserted text, so a following
                        // correction covers the sentence at its new length.
                        composeEnd = composeStart + correctText.length();
                        underlineText(spanText);
                        // Runs only if correctionApplied is still set; message 16 and
                        // clearComposing clear it, so a newer correction or cleared text cancels
                        // this write.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!correctionApplied) {
                                    return;
                                }
                                voiceText = spanText.toString();
                                textEnd = textStart + voiceText.length();
                                inputHost.getInputController().commitText(voiceText, 1);
                                resultText = voiceText;
                                hasComposing = true;
                                correctionApplied = false;
                                if (composeStart == composeEnd && textStart != textEnd) {
                                    correctionPending = false;
                                } else if (textEnd == textStart) {
                                    state.recognizeMode = state.lastRecognizeMode;
                                }
                            }
                        }, 400L);
                    }
                } else {
                    // Replacement: every position/count pair turns red. Positions [2] and counts
                    // [3] colour result characters 2 to 4.
                    SpannableStringBuilder correctText = new SpannableStringBuilder(result);
                    if (correctPositions != null && correctCounts != null) {
                        for (int i = 0; i < correctPositions.size(); i++) {
                            int startIdx = correctPositions.get(i).intValue();
                            setForegroundSpan(correctText, startIdx, correctCounts.get(i).intValue() + startIdx, -65536);
                        }
                    }
                    if (state.lastRecognizeMode == 1) {
                        highlightRange(correctText, 0, correctText.length());
                    }
                    if (composeStart >= 0 && composeStart <= spanText.length() && composeEnd >= 0 && composeEnd <= spanText.length()) {
                        spanText.replace(composeStart, composeEnd, correctText);
                    }
                    composeEnd = composeStart + correctText.length();
                    underlineText(spanText);
                    voiceText = spanText.toString();
                    textEnd = textStart + voiceText.length();
                    inputHost.getInputController().commitText("", 1);
                    inputHost.getInputController().commitText(spanText, 1);
                    // Lets the 3 s runnable strip the red and highlight spans; a newer correction
                    // or clearComposing clears the flag first, and the runnable then does nothing.
                    correctionPending = true;
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!correctionPending) {
                                return;
                            }
                            spanText.clearSpans();
                            underlineText(spanText);
                            inputHost.getInputController().commitText("", 1);
                            inputHost.getInputController().commitText(spanText, 1);
                            hasComposing = true;
                            correctionPending = false;
                        }
                    }, 3000L);
                }
            } else {
                // After a command the voice text is empty, so textEnd equals textStart.
                voiceText = "";
                textEnd = textStart;
                inputHost.getInputController().commitText("", 1);
            }
            if (state.lastRecognizeMode == 1) {
                dismissPanels();
            } else if (state.lastRecognizeMode == 3 && !continuousMode) {
                dismissPanels();
            }
        }
        // State 5 is set even outside correction mode.
        setState(5);
    }

    /**
     * Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. A bad range is caught and printed, leaving the
     * text unstyled.
     */
    private void setForegroundSpan(SpannableStringBuilder sp, int start, int end, int color) {
        try {
            sp.setSpan(new ForegroundColorSpan(color), start, end, 33);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Underlines the whole text with the same flag and catch as setForegroundSpan.
     */
    private void underlineText(SpannableStringBuilder sp) {
        try {
            sp.setSpan(new UnderlineSpan(), 0, sp.length(), 33);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background highlight over start to end; a bad range only prints the exception.
     */
    private void highlightRange(SpannableStringBuilder sp, int start, int end) {
        try {
            sp.setSpan(new BackgroundColorSpan(-6039573), start, end, 33);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts voice characters for daily statistics unless the language is 2, finishes the pending
     * text and resets the range and correction flags; the state goes to 0 even when nothing was
     * pending.
     */
    private void clearComposing() {
        if (hasComposing) {
            if (SettingsManager.getInstance().getVoiceLanguage() != 2) {
                WordStatistics.getInstance().addTodayCount(Integer.valueOf(voiceText.length()));
            }
            try {
                inputHost.getInputController().finishComposing();
            } catch (Exception e) {
                e.printStackTrace();
            }
            correctionPending = false;
            correctionApplied = false;
            hasComposing = false;
            voiceText = "";
            textStart = -1;
            textEnd = -1;
        }
        setState(0);
    }

    /**
     * A null content list leaves lastCommand empty.
     */
    private void collectCorrectContent(CorrectResponse resp) {
        StringBuilder sb = new StringBuilder();
        List<String> contents = resp.getContent();
        if (contents != null) {
            for (String piece : contents) {
                sb.append(piece);
            }
        }
        lastCommand = sb.toString();
    }

    /**
     * Always stores the position and count lists. Outside correction it joins the content pieces.
     * In correction a negative num posts error 2 with code 5101 and returns null; otherwise it
     * returns the response's full text.
     */
    private String parseCorrectResponse(CorrectResponse resp) {
        if (resp == null) {
            return null;
        }
        int num = resp.getNum();
        List<String> contents = resp.getContent();
        List<Integer> pos = resp.getPos();
        List<Integer> nmod = resp.getNmod();
        correctPositions = pos;
        correctCounts = nmod;
        String text = resp.getText();
        StringBuilder sb = new StringBuilder();
        if (!correctionMode) {
            if (contents != null) {
                for (int i = 0; i < contents.size(); i++) {
                    sb.append(contents.get(i));
                }
            }
        } else if (num < 0) {
            Message msg = handler.obtainMessage(2);
            msg.arg1 = 5101;
            msg.sendToTarget();
            return null;
        } else {
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * Repeats are ignored, so the panel gets what 25 only on a real change and previousState holds
     * the value before it.
     */
    private void setState(int newState) {
        if (state.state == newState) {
            return;
        }
        previousState = state.state;
        state.state = newState;
        if (panel != null) {
            Message msg = new Message();
            msg.what = 25;
            panel.handleVoiceMessage(msg);
        }
    }

    /**
     * 是否正在录音。
     */
    public boolean isRecording() {
        return state.state == 1;
    }

    /**
     * 面板是否已显示。
     *
     * @return 弹出窗口是否可见
     */
    public boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    /**
     * 关闭语音面板；非单次语音模式下同时关闭对话框。
     */
    public void dismissPanels() {
        // Dialogs stay open for mode 1; every other mode closes them with the popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowUtil.dismissPopupSafely(popupWindow);
        }
        if (state.lastRecognizeMode != 1) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Callback 5035 carries the key still held down; timeoutFired lets message 8 pause a mode 1
     * session.
     */
    private void onCountdownFinished() {
        SkinComponents host = this.inputHost;
        if (host != null) {
            timeoutFired = true;
            host.getMessageHandler().handleCallback(5035, pendingControl, 0);
        }
    }

    /**
     * 空格键按下时启动长按计时，超时后触发语音输入。
     *
     * @param control 按下的按键控件，仅空格键处理
     * @param point   按下时的坐标位置
     */
    public void onKeyTouchDown(IQSCtrl control, PixelPoint point) {
        // Any key down first ends current voice input. Only the space key goes on, except on
        // keyboard type 12 with mode bit 1; a failed lookup aborts, while a null function name
        // skips these checks.
        stopAndClear();
        if (control == null) {
            this.pendingControl = control;
            return;
        }
        int keyCode = control.getStateValue(1);
        String keyFuncName = inputHost.getComponentRegistry().getKeyValueStore().getStringAt(keyCode);
        if (keyFuncName != null) {
            try {
                if (!keyFuncName.equals("\\key_space")) {
                    return;
                }
                if ((1 & inputHost.getThemeLoader().getCurrentPanel().getKeyboardMode()) != 0
                        && inputHost.getThemeLoader().getCurrentPanel().getKeyboardType() == 12) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
        // The countdown starts only when long-press voice is enabled in settings.
        if (!SettingsManager.getInstance().isLongPress()) {
            return;
        }
        timeoutFired = false;
        lastTouchEvent = point;
        // The old timer is cancelled before the new one, so only one countdown runs.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTimer = new CountDownTimer(longPressTimeout, longPressTimeout) {

                @Override
                public void onFinish() {
                    onCountdownFinished();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
        } else {
            countdownTimer = new CountDownTimer(longPressTimeout, longPressTimeout) {

                @Override
                public void onFinish() {
                    onCountdownFinished();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
        }
        this.pendingControl = control;
        countdownTimer.start();
    }

    /**
     * 处理长按空格后的手指移动：上滑超过阈值时切换为上滑语音，之后把位置转给面板。
     *
     * @param point 当前手指位置
     * @return true 表示已处理
     */
    public boolean onTouchMove(PixelPoint point) {
        // Acts only during a long-press with the popup showing, and only in modes 1 and 4. Drag is
        // down y minus current y: down at 800 and now at 640 gives 160, above a threshold of 150,
        // so level 18 starts swipe-up voice.
        if (pendingControl != null && lastTouchEvent != null && isPopupShowing()) {
            if (state.recognizeMode != 1 && state.recognizeMode != 4) {
                return false;
            }
            long dragDistance = lastTouchEvent.y - point.y;
            if (!voiceActive && dragDistance > scaledThreshold) {
                if (Build.VERSION.SDK_INT >= 14 && inputHost.getAccessibilityHelper().isAccessibilityActive()) {
                    inputHost.getAccessibilityHelper().playSound(R.raw.voice_panel_close);
                }
                onLevelChanged(18);
            } else if (voiceActive) {
                // Keyboard y becomes popup y by adding the toolbar height; keyboard type 34 uses
                // popup height minus anchor height plus y instead.
                int x = point.x;
                int y = point.y + anchorY;
                if (inputHost.getThemeLoader().getCurrentPanel().getKeyboardType() == 34) {
                    y = panelManager.getPopupHeight() - anchorX + point.y;
                }
                panelManager.dispatchEvent(2, x, y);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理手指抬起：取消长按计时，面板已显示时结束录音。
     */
    public void onTouchUp() {
        // Cancelling the timer stops a late start after release. Message 22 waits so the session
        // has been open for at least 700 ms: a release 250 ms after opening waits 450 ms.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (isPopupShowing()) {
            long elapsed = System.currentTimeMillis() - panelOpenTime;
            Message msg = new Message();
            msg.what = 22;
            if (elapsed < 700L) {
                handler.sendMessageDelayed(msg, 700L - elapsed);
            } else {
                handler.sendMessage(msg);
            }
        }
        // Ends swipe-up voice by sending event 1 to the popup and closing the panels.
        if (voiceActive) {
            panelManager.dispatchEvent(1, 0, 0);
            dismissPanels();
        }
        voiceActive = false;
        timeoutFired = false;
    }

    /**
     * 更新语音面板中的语言标签；离线语音时显示第一项。
     *
     * @param langValue 当前语言值
     */
    private void updateLanguageLabel(int langValue) {
        // Matches the value as a string against languageValues; an unknown value leaves the label
        // unchanged, and offline-only always shows the first name.
        TextView labelView = (TextView) panel.findView(R.id.language_btn_tv);
        if (labelView == null) {
            return;
        }
        if (state.offlineOnly) {
            labelView.setText(languageNames[0]);
            return;
        }
        for (int i = 0; i < languageValues.length; i++) {
            if (languageValues[i].equals("" + langValue)) {
                labelView.setText(languageNames[i]);
                return;
            }
        }
    }

    /**
     * 显示语言选择对话框；离线语音时只提示不支持。
     */
    private void showLanguageDialog() {
        if (state.offlineOnly) {
            ToastUtil.getInstance(inputHost).show((CharSequence) "离线语音只支持普通话", 0);
            return;
        }
        // Pending voice text is finished before the dialog opens, so a language change cannot
        // alter text already placed.
        clearComposing();
        VoiceSettingDialogManager.SettingChangeListener changeListener = new VoiceSettingDialogManager.SettingChangeListener() {

            @Override
            public void onSettingChanged(int position) {
                // position is the dialog index; inputMode is then replaced by the stored language
                // value at that index.
                inputMode = position;
                String[] values = context.getResources().getStringArray(R.array.language_option_value_array);
                inputMode = Integer.parseInt(values[position]);
                if (state.lastRecognizeMode == 3) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b323");
                } else {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b68");
                }
                if (!state.offlineOnly) {
                    SettingsManager.getInstance().setVoiceLanguage(inputMode);
                    SettingsManager.getInstance().hasPendingWrites(1);
                    updateLongTextButton();
                    // With correction enabled, any language except 0 gets a toast saying voice
                    // correction is not supported.
                    if (inputMode != 0 && SettingsManager.getInstance().isVoiceCorrectEnabled()) {
                        updateLongTextButton();
                        ToastUtil.getInstance(inputHost).show((CharSequence) (languageNames[position] + ",不支持语音修改"), 0);
                    }
                    updateLanguageLabel(inputMode);
                }
                // Message 27 asks the panel to refresh after the language change.
                if (panel != null) {
                    Message refreshMsg = new Message();
                    refreshMsg.what = 27;
                    panel.handleVoiceMessage(refreshMsg);
                }
                dialog.dismiss();
            }
        };
        dialog = languageDialogFactory.showLanguageDialog(changeListener);
    }

    public void onDismiss() {
        // Ends recording, closes any dialog and then the popup.
        stopRecording();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dismissPanels();
    }

    /**
     * 光标位置变化时检查：光标落在语音文本内时进入语音修改，否则结束语音输入。
     */
    public void checkCursorEdit() {
        // In state 0, or when not in commit mode, this starts no correction: state 0 returns,
        // correction enabled with language 0 also returns, and other cases stop input and may
        // close panels. A showing VoiceSpaceBoard is also left alone.
        if (state.state == 0 || !state.commitEnabled) {
            if (state.state == 0 || (SettingsManager.getInstance().isVoiceCorrectEnabled() && inputMode == 0)) {
                return;
            } else {
                stopAndClear();
                if (!continuousMode || state.lastRecognizeMode == 1) {
                    dismissPanels();
                }
                return;
            }
        } else if (isPopupShowing() && panel instanceof VoiceSpaceBoard) {
            return;
        }
        if (hasComposing) {
            cursorPosition = inputService.getCursorPosition();
        }
        // Example: textStart 10, textEnd 20 and cursor 15 read 5 characters before and 5 after; if
        // they join into voiceText, message 16 runs 100 ms later. A cursor at 20 or outside ends
        // input.
        if (!hasComposing || cursorPosition < textStart || cursorPosition >= textEnd) {
            stopAndClear();
            if (!continuousMode || state.lastRecognizeMode == 1) {
                dismissPanels();
            }
            return;
        } else if (VoiceSessionManager.shouldEnableVoice()) {
            ToastUtil.getInstance(inputHost).show((CharSequence) "离线语音不支持修改", 0);
            stopAndClear();
            if (!continuousMode || state.lastRecognizeMode == 1) {
                dismissPanels();
            }
        } else {
            String before = inputHost.getInputController().getTextBeforeCursorOrEmpty(cursorPosition - textStart);
            String after = inputHost.getInputController().getTextAfterCursorOrEmpty(textEnd - cursorPosition);
            String fullText = before + after;
            // Matching text shows the editor still holds the voice result unchanged around the
            // cursor.
            if (fullText.equals(voiceText)) {
                Message editMsg = handler.obtainMessage(16);
                handler.sendMessageDelayed(editMsg, 100L);
            } else {
                stopAndClear();
                if (!continuousMode || state.lastRecognizeMode == 1) {
                    dismissPanels();
                }
            }
        }
    }

    /**
     * 取消正在进行的语音输入：关闭录音并结束组合文本。
     */
    public void cancelIfActive() {
        // Unlike stopAndClear, also resets the session in state 2, after recording ended but
        // before the result arrived.
        if (state.state == 0) {
            return;
        }
        if (speechSession != null && (state.state == 1 || state.state == 2)) {
            resetSession();
        }
        clearComposing();
    }

    /**
     * Resets the session only while recording; pending text is always finished and the state set
     * to 0.
     */
    public void stopAndClear() {
        if (speechSession != null && state.state == 1) {
            resetSession();
        }
        clearComposing();
    }

    /**
     * Writes empty text first, then stops and clears.
     */
    private void clearInputAndStop() {
        inputHost.getInputController().commitText("", 1);
        stopAndClear();
    }

    /**
     * 以标点为界，计算光标所在句子（及前一句）在语音文本中的范围。
     */
    private int[] computeSentenceBounds(int cursor) {
        // Returns [start, end) in voiceText covering the cursor's sentence and the one before it,
        // or the next one when it is the first; sentences end at a \p{P} punctuation character,
        // included. Example "ab,cd.ef!" has breaks 2, 5, 8: cursor 4 gives [0,6) and cursor 7
        // gives [3,9). With no punctuation it returns the whole text.
        ArrayList<Integer> breakPositions = new ArrayList<Integer>();
        int[] range = new int[2];
        range[1] = voiceText.length();
        breakPositions.clear();
        Pattern punctPattern = Pattern.compile("\\p{P}");
        for (int i = 0; i < voiceText.length(); i++) {
            if (punctPattern.matcher(voiceText.subSequence(i, i + 1)).matches()) {
                breakPositions.add(Integer.valueOf(i));
            }
        }
        for (int i = 0; i < breakPositions.size(); i++) {
            if (i >= 2) {
                range[0] = breakPositions.get(i - 2).intValue() + 1;
            }
            if (cursor > breakPositions.get(i).intValue()) {
                continue;
            }
            range[1] = breakPositions.get(i).intValue() + 1;
            if (i == 0 && breakPositions.size() >= 2) {
                range[1] = breakPositions.get(1).intValue() + 1;
            }
            break;
        }
        // A cursor past the last punctuation mark, e.g. 7 in "ab,cd.ef", starts the range after
        // the second-to-last mark, giving [3,8).
        if (breakPositions.size() > 0 && breakPositions.get(breakPositions.size() - 1).intValue() < cursor && breakPositions.size() >= 2) {
            range[0] = breakPositions.get(breakPositions.size() - 2).intValue() + 1;
        }
        return range;
    }

    /**
     * Both the continuous voice and the auto-show settings must be on.
     */
    public boolean isVoiceInputEnabled() {
        return SettingsManager.getInstance().isContinuousVoiceEnabled() && SettingsManager.getInstance().isVoiceAutoShowEnabled();
    }

    /**
     * Used to keep auto-start out of password and email fields; a null EditorInfo counts as not
     * secure.
     */
    private boolean isSecureInput() {
        EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
        if (editorInfo == null) {
            return false;
        }
        int type;
        int variation;
        if (editorInfo != null) {
            // 0xf extracts the input type class and 0xff0 the variation. Text class (1) with email
            // (32), web email (208) or password (128, 144, 224) variation returns true.
            type = editorInfo.inputType & 0xf;
            variation = editorInfo.inputType & 0xff0;
        } else {
            variation = 0;
            type = 0;
        }
        if (type != 1) {
            if (type == 128 || type == 144 || type == 224) {
                return true;
            }
        } else if (variation == 32 || variation == 208 || variation == 128 || variation == 144 || variation == 224) {
            return true;
        }
        return false;
    }

    /**
     * Only keyboard type 12 counts; with no theme loader or panel the type is 0.
     */
    private boolean isSpecialInputMode() {
        int type = inputHost.getThemeLoader() != null && inputHost.getThemeLoader().getCurrentPanel() != null
                ? inputHost.getThemeLoader().getCurrentPanel().getKeyboardType() : 0;
        FloatingKeyboardController.isFloatingEnabled();
        return type == 12;
    }

    /**
     * Opens the mode 3 board without recording when auto-show is on, unless the keyboard is type
     * 12, the field is secure, a quick phrase matched or a popup is showing. The start is posted
     * to the keyboard view's queue, not run inline.
     */
    private void scheduleAutoStart() {
        if (isSpecialInputMode()) {
            return;
        }
        if (isSecureInput()) {
            return;
        }
        if (QuickPhraseManager.getInstance().isMatched()) {
            return;
        }
        if (isPopupShowing()) {
            return;
        }
        if (isVoiceInputEnabled()) {
            inputHost.getAnimator().getKeyboardView().post(new Runnable() {

                @Override
                public void run() {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b971");
                    showPanel(3, false);
                }
            });
        }
    }

    public void onAutoStartCheck() {
        // Nothing starts until the privacy agreement check passes.
        if (!PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())) {
            return;
        }
        scheduleAutoStart();
    }

    /**
     * 释放语音相关资源。
     */
    public void release() {
        // Closes any dialog, finishes voice text, cancels the long-press timer and releases the
        // session.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        stopAndClear();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (speechSession != null) {
            speechSession.release();
        }
    }

    public void onPause() {
        // Finishes any voice text and closes an open dialog.
        stopAndClear();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The session is always reset; with voice text present, input is also cleared, panels close
     * outside continuous mode, and resultText is dropped so the next field is not formatted
     * against it.
     */
    public void onFinishInput() {
        if (speechSession != null) {
            resetSession();
        }
        if (voiceText.isEmpty()) {
            return;
        }
        stopAndClear();
        if (!continuousMode) {
            dismissPanels();
        }
        resultText = "";
    }

    /**
     * Panel action codes: 4 starts a mode 3 session on an open board, 18 starts swipe-up voice,
     * and several others stop input before showing a dialog or closing the popup.
     */
    @Override
    public void onLevelChanged(int level) {
        switch (level) {
            case 1:
                resetSession();
                showLanguageDialog();
                break;
            case 2:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b324");
                resetSession();
                dialog = languageDialogFactory.showVoiceSettingDialog(false);
                break;
            case 4:
                startSession(3, prepareSession(3));
                updateLanguageLabel(inputMode);
                break;
            case 5:
                stopRecording();
                break;
            case 9:
                stopAndClear();
                WindowUtil.dismissPopupSafely(popupWindow);
                break;
            case 11:
                stopAndClear();
                break;
            case 13:
                stopAndClear();
                showLanguageDialog();
                break;
            case 15:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b69");
                clearInputAndStop();
                break;
            case 17:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b322");
                stopAndClear();
                dialog = languageDialogFactory.showVoiceSettingDialog(false);
                break;
            case 18:
                {
                    if (speechSession != null) {
                        resetSession();
                    }
                    int recordCount = SettingsManager.getInstance().getVoiceStartCount();
                    // For start counts 1, 3 and 5 with networkMode 1 or 2, the offline update
                    // dialog is shown instead of voice; results 1 are logged per mode.
                    if (recordCount < 6 && recordCount % 2 == 1 && (state.networkMode == 1 || state.networkMode == 2)) {
                        dismissPanels();
                        if (state.networkMode == 1) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b394");
                        } else {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b396");
                        }
                        languageDialogFactory.showOfflineVoiceUpdateDialog(state.networkMode, new VoiceSettingDialogManager.SettingChangeListener() {

                            @Override
                            public void onSettingChanged(int result) {
                                if (result == 1) {
                                    if (state.networkMode == 1) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b395");
                                    } else {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b397");
                                    }
                                }
                            }
                        });
                        break;
                    }
                    // Otherwise swipe-up becomes active and mode 4 opens the panel, which by
                    // itself starts no session.
                    voiceActive = true;
                    startVoice(4);
                    break;
                }
            case 21:
                stopAndClear();
                break;
            case 22:
                {
                    // Rereads the continuous setting and refreshes the board's page and long-text
                    // button.
                    continuousMode = SettingsManager.getInstance().isContinuousVoiceEnabled();
                    IVoiceView view = this.panel;
                    if (view != null && view instanceof VoiceBoard) {
                        ((VoiceBoard) view).getVoicePage(SettingsManager.getInstance().isContinuousVoiceEnabled());
                        this.panel.findView(R.id.long_text)
                                .setVisibility(!SettingsManager.getInstance().isVoiceLongText() ? View.GONE : View.VISIBLE);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * 选区变化时，根据组合文本范围重新取出语音文本并计算待修改的句子范围。
     */
    public void onUpdateSelection(int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
        // Returns before anything when the privacy agreement check fails.
        if (!PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())) {
            return;
        }
        selStart = newSelStart;
        this.selEnd = newSelEnd;
        // Acts only when the editor reports a candidate range that differs from textStart/textEnd,
        // and rereads that range around the new cursor.
        if (candidatesStart != -1 && candidatesEnd != -1 && (candidatesStart != textStart || candidatesEnd != textEnd)) {
            String text = this.voiceText;
            try {
                // Cursor before the range: with range 10–15 and cursor 8, it reads 7 characters
                // after and keeps 2 to 7. A short read means the text moved, so the method returns
                // without updating.
                if (newSelStart <= candidatesStart) {
                    InputController controller = inputHost.getInputController();
                    int length = candidatesEnd - newSelStart;
                    String after = controller.getTextAfterCursorOrEmpty(length);
                    if (after.length() != length) {
                        return;
                    }
                    text = substringSafe(after, candidatesStart - newSelStart, length);
                } else if (newSelStart < candidatesEnd) {
                    // Cursor inside the range joins the text before and after it.
                    text = inputHost.getInputController().getTextBeforeCursorOrEmpty(newSelStart - candidatesStart)
                            + inputHost.getInputController().getTextAfterCursorOrEmpty(candidatesEnd - newSelStart);
                } else {
                    // Cursor after the range: with range 10–15 and cursor 20, it reads 10
                    // characters before and keeps 0 to 5.
                    InputController controller = inputHost.getInputController();
                    int length = newSelStart - candidatesStart;
                    String before = controller.getTextBeforeCursorOrEmpty(length);
                    if (before.length() != length) {
                        return;
                    }
                    text = substringSafe(before, 0, candidatesEnd - candidatesStart);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first differing index chooses the sentence that a later correction targets.
            int[] diffRange = findDiffRange(text);
            this.voiceText = text;
            textStart = candidatesStart;
            textEnd = candidatesEnd;
            int[] bounds = computeSentenceBounds(diffRange[0]);
            composeStart = bounds[0];
            composeEnd = bounds[1];
        }
    }

    /**
     * A null text or an out-of-range index gives an empty string instead of throwing.
     */
    private String substringSafe(String text, int start, int end) {
        if (text == null) {
            return "";
        }
        String sub = "";
        try {
            sub = text.substring(start, end);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return sub;
    }

    /**
     * 找出新文本与当前语音文本第一个不同的位置。
     */
    private int[] findDiffRange(String text) {
        int[] range = new int[2];
        for (int i = 0; i < voiceText.length(); i++) {
            if (i == text.length() || voiceText.charAt(i) != text.charAt(i)) {
                range[0] = i;
                range[1] = i + voiceText.length() - text.length();
                break;
            }
        }
        return range;
    }

    /**
     * Commit mode, with underlined correctable text, needs language 0, correction enabled, no
     * traditional conversion, Android 14 or later and no accessibility. Partial display is turned
     * off under accessibility or offline-only voice. Locked or translator input turns both off,
     * and input variation 160 turns off commit mode.
     */
    private void updateCommitMode() {
        EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
        if (inputMode == 0 && SettingsManager.getInstance().isVoiceCorrectEnabled() && supportsTraditional && Build.VERSION.SDK_INT >= 14 && !useSystemPanel) {
            state.commitEnabled = true;
            commitDisabled = false;
        } else {
            state.commitEnabled = false;
            commitDisabled = false;
        }
        if (Build.VERSION.SDK_INT >= 14 && inputHost.getAccessibilityHelper().isAccessibilityActive() || state.offlineOnly) {
            commitDisabled = true;
        }
        if (inputHost.getInputController().isInputLocked() || inputHost.getInputController().isTranslatorEnabled()) {
            state.commitEnabled = false;
            commitDisabled = true;
        }
        if (editorInfo != null && (editorInfo.inputType & 0xff0) == 160) {
            state.commitEnabled = false;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    private void updateLongTextButton() {
        IVoiceView view = this.panel;
        if (view != null) {
            View longText = view.findView(R.id.long_text);
            if (longText != null) {
                longText.setVisibility(shouldShowLongText() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Skips while an import runs or while the entries' hash is unchanged; the hash is saved before
     * the task, so a repeated call does not submit again. contactsMode stays false while names are
     * matched.
     */
    private void loadContactNames() {
        if (SettingsManager.getInstance().isContactNameMatchEnabled() && !ContactImportTask.running
                && lastContactsHash != ContactCacheStore.getInstance().getEntries().hashCode()) {
            lastContactsHash = ContactCacheStore.getInstance().getEntries().hashCode();
            TaskExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    contactsMode = false;
                    Set names = ContactCacheStore.getInstance().getEntries().keySet();
                    ArrayList nameList = new ArrayList<>(names);
                    if (nameList.size() > 0) {
                        ContactNameMatcher.match(context, nameList);
                        contactsMode = true;
                    } else {
                        contactsMode = false;
                    }
                }
            });
        }
    }

    /**
     * 根据识别模式准备识别会话的参数。
     */
    private Bundle prepareSession(int mode) {
        gestureStartX = 0.0F;
        gestureStartY = 0.0F;
        gestureCount = 0;
        useSystemPanel = Build.VERSION.SDK_INT >= 14 && inputHost.getAccessibilityHelper().isAccessibilityActive();
        float scale = ScreenScaler.getMinScale();
        scaledThreshold = defaultThreshold * scale;
        state.recognizeMode = mode;
        if (state.recognizeMode == 1 || state.recognizeMode == 3) {
            state.lastRecognizeMode = state.recognizeMode;
        }
        state.offlineOnly = VoiceSessionManager.shouldEnableVoice();
        continuousMode = SettingsManager.getInstance().isContinuousVoiceEnabled();
        loadContactNames();
        resultMode = SettingsManager.getInstance().getVoicePunctuation();
        updateVoiceMode();
        supportsTraditional = SettingsManager.getInstance().getTradSimpConf()
                != context.getResources().getInteger(R.integer.default_tradsimp_trad_conf);
        if (state.offlineOnly) {
            inputMode = 0;
        } else {
            inputMode = SettingsManager.getInstance().getVoiceLanguage();
        }
        Bundle bundle = new Bundle();
        // Mode 2 sends the sentence to correct; modes 1 and 3 finish old voice text first, mode 3
        // follows the long-text setting while mode 1 always asks for long text; mode 4 gets an
        // empty Bundle.
        if (state.recognizeMode != 1 && state.recognizeMode != 3) {
            if (state.recognizeMode == 2) {
                composingText = substringSafe(voiceText, composeStart, composeEnd);
                correctionMode = true;
                bundle.putBoolean("isCorrectError", true);
                bundle.putString("TextNeedCorrect", composingText);
                bundle.putDouble("EndWaitTime", SettingsManager.getInstance().getVoiceEndWaitTime());
            }
        } else {
            clearComposing();
            recognizedText = "";
            voiceText = "";
            textStart = -1;
            textEnd = -1;
            hasComposing = false;
            correctionMode = false;
            if (state.recognizeMode == 3) {
                bundle.putBoolean("isUseOffVoice", state.offlineOnly);
                bundle.putDouble("EndWaitTime", SettingsManager.getInstance().getVoiceEndWaitTime());
                bundle.putBoolean("isLongText", SettingsManager.getInstance().isVoiceLongText());
            } else {
                bundle.putBoolean("isUseOffVoice", state.offlineOnly);
                bundle.putDouble("EndWaitTime", SettingsManager.getInstance().getVoiceEndWaitTime());
                bundle.putBoolean("isLongText", true);
            }
        }
        volumeControlEnabled = SettingsManager.getInstance().isMuteWhileRecording();
        updateCommitMode();
        // AudioSaver needs an sdcard path; without one it is left uninitialised and tried again on
        // the next call.
        if (!audioSaverReady && StorageUtils.getSdcardPath() != null) {
            AudioSaver.init(StorageUtils.getSdcardPath() + context.getString(R.string.sdcard_temp_path));
            audioSaverReady = true;
        }
        return bundle;
    }

    /**
     * Modes 1 and 2 always record. Other modes record only when the editor is not special and the
     * start-mode setting is 0; otherwise the panel opens idle.
     */
    public void startVoice(int mode) {
        if (mode == 1) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b16");
            showPanel(mode, true);
        } else if (mode == 2) {
            if (state.lastRecognizeMode == 1) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b325");
            } else if (state.lastRecognizeMode == 3) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b326");
            }
            showPanel(mode, true);
        } else if (!ExpressionInputController.isSpecialEditor() && SettingsManager.getInstance().getVoiceStartMode() == 0) {
            showPanel(mode, true);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b15");
        } else {
            showPanel(mode, false);
        }
    }

    /**
     * 创建并显示语音面板。
     *
     * @param mode            识别模式
     * @param needStartRecord 是否在弹出后立即开始识别
     */
    private void showPanel(int mode, boolean needStartRecord) {
        // Returns when the input view is hidden or the keyboard view has no window token, since a
        // popup needs an attached anchor.
        if (!inputService.isInputViewShown()) {
            return;
        }
        anchorView = inputHost.getAnimator().getKeyboardView();
        if (anchorView.getWindowToken() == null) {
            return;
        }
        if (!inputService.isInputViewShown()) {
            if (speechSession != null) {
                resetSession();
            }
            return;
        }
        Bundle session = prepareSession(mode);
        popupWindow = panelManager.show(this);
        panel = panelManager.getBoard();
        // Mode 4, and any call without needStartRecord, opens the panel without a session, which a
        // later level 4 can start.
        if (mode != 4 && needStartRecord) {
            startSession(mode, session);
        }
        // Hover exit, which touch exploration produces instead of a touch up, is treated as a
        // finger release.
        View.OnHoverListener touchListener = new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) {
                    onTouchUp();
                }
                return true;
            }
        };
        panel.getRootView().setOnHoverListener(touchListener);
        updateLongTextButton();
        // Panel heights are read after show, once the board exists.
        anchorX = panelManager.getAnchorHeight();
        anchorY = panelManager.getToolbarHeight();
        updateLanguageLabel(inputMode);
    }

    private void onRecognizeError(String errorMessage) {
        // Resets the session, shows the error if any and closes the panels.
        resetSession();
        if (errorMessage != null) {
            ToastUtil.getInstance(inputHost).show((CharSequence) errorMessage, 0);
        }
        dismissPanels();
    }

    /**
     * EventBus delivers on the main thread; only what 23 is handled, with arg1 as the tapped view
     * id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceEvent(MessageEvent event) {
        if (event == null || event.message == null) {
            return;
        }
        if (event.message.what == 23) {
            switch (event.message.arg1) {
                case R.id.bottom_btn:
                    stopRecording();
                    break;
                case R.id.bottom_text:
                    {
                        long clickTime = System.currentTimeMillis();
                        if (clickTime - lastBottomClick < 300L) {
                            break;
                        }
                        lastBottomClick = clickTime;
                        if (state.state == 1) {
                            VoiceSessionManager session = this.speechSession;
                            if (session != null) {
                                session.resume();
                            }
                        }
                        break;
                    }
                case R.id.close_btn:
                    SettingsManager.getInstance().setVoiceBubbleVisible(false);
                    WindowUtil.dismissPopupSafely(popupWindow);
                    break;
                // Tapping the container goes through the handler as message 24 with level 9, so
                // the panel also receives it.
                case R.id.container:
                    {
                        Message msg = new Message();
                        msg.what = 24;
                        msg.arg1 = 9;
                        handler.sendMessage(msg);
                        break;
                    }
                case R.id.set_btn:
                    onLevelChanged(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * In continuous mode the panel stays open and the no-match error is not shown; otherwise
     * panels close before the toast.
     */
    private void showErrorToast(int errorCode, String errorMessage) {
        resetSession();
        if (continuousMode) {
            if (errorMessage != null && errorMessage.contains("无匹配结果")) {
                return;
            }
        } else {
            dismissPanels();
        }
        if (errorMessage != null) {
            ToastUtil.getInstance(inputHost).show((CharSequence) errorMessage, 0);
        }
    }

    /**
     * Handles correction (mode 2) errors: code 5101, posted by parseCorrectResponse for a negative
     * num, shows the unrecognized-command text. Plain voiceText is written back to remove the
     * highlight before the session resets.
     */
    private void onOfflineError(int errorCode, String errorMessage) {
        if (errorCode == 5101) {
            if (state.lastRecognizeMode == 1) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b331");
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b332");
            }
            errorMessage = "未识别指令";
        }
        if (errorMessage != null) {
            if (FloatingKeyboardController.isFloatingEnabled()) {
                ToastUtil.getInstance(inputHost).showFloating(errorMessage, 0);
            } else {
                // On the docked keyboard the toast is placed using anchorX, the anchor height.
                ToastUtil.getInstance(inputHost).showAt(errorMessage, anchorX, 0);
            }
        }
        inputHost.getInputController().commitText(voiceText, 1);
        resetSession();
        if (state.lastRecognizeMode == 1) {
            dismissPanels();
        } else if (state.lastRecognizeMode == 3 && !continuousMode) {
            dismissPanels();
        }
    }

    /**
     * 恢复媒体音量，仅在录音静音开启时生效。
     */
    private void restoreVolume() {
        if (!volumeControlEnabled) {
            return;
        }
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume != 0) {
            savedVolume = currentVolume;
        }
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音时将媒体音量静音，仅在录音静音开启时生效。
     */
    private void muteVolume() {
        if (!volumeControlEnabled) {
            return;
        }
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * State shared with VoicePopup. state is 0 after clearComposing, 1 while recording, 2 after
     * finishRecording, 3 after an error and 5 once a result is kept.
     */
    class VoiceState {

        int state;

        /**
         * Commit mode from updateCommitMode: results are underlined and kept open for voice
         * correction.
         */
        boolean commitEnabled;

        boolean offlineOnly;

        /**
         * Chosen by updateVoiceMode; only 1 and 2 can show the offline update dialog.
         */
        int networkMode;

        /**
         * Mode of the current session: 1 and 3 are normal input, 2 correction and 4 swipe-up.
         */
        int recognizeMode;

        /**
         * Last mode 1 or 3 session; a correction uses it to decide whether panels close and which
         * event to log.
         */
        int lastRecognizeMode;
    }
}
