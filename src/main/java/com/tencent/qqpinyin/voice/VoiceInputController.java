package com.tencent.qqpinyin.voice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.accessibility.AccessibilityFeedback;
import com.tencent.qqpinyin.activity.VoiceSettingActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.plugin.contacts.ContactPhoneStore;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.event.IntPoint;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.task.ContactsImportTask;
import com.tencent.qqpinyin.task.QTask;
import com.tencent.qqpinyin.task.QTaskService;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.util.StorageUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

public final class VoiceInputController implements VoiceEngineControl {
    /**
     * Set by showPanel to the toolbar view. The popup is placed at offsets from this view's
     * position in its window, and showPanel returns early when the view has no window token,
     * because a PopupWindow cannot be shown over a detached anchor.
     */
    private static View anchorView;
    /**
     * Static application context used for resources, system services, toasts and dialogs; the
     * constructor assigns it again from the same source.
     */
    static Context appContext = QQPYInputMethodApplication.getContext();
    private static VoiceInputController sInstance = null;
    /**
     * Milliseconds before a held space key fires the long-press timer: 1000 when accessibility is
     * enabled, otherwise the system long-press timeout. It is recomputed in the constructor and on
     * every onKeyPressed.
     */
    public static int longPressTimeout = 0; // 长按时间
    /**
     * Read from the keyboard and toolbar views in showPanel. panelHeight may be replaced there for
     * inputSource 3 on layout 34, and layoutPanel uses it to size the panel view.
     */
    private int panelWidth;
    private int panelHeight;
    private int toolbarHeight;
    private RelativeLayout rootLayout; // Popup的根节点
    private LinearLayout contentLayout;
    private LinearLayout backgroundLayout;
    private VoiceWavePanel voiceView; //语音动画
    /**
     * UI stage, written through setUiState except where message 15, message 16 and setVolume(4)
     * assign it directly. isRecognizing reports phase 4, and endSession and finishSession stop the
     * engine only in phase 2.
     */
    private int phase;
    /**
     * Session kind. In 1 and 3 text is dictated (startSession forces long text on for 1 and reads
     * the setting for 3); in 2 a correction command is sent with the selected clause as
     * TextNeedCorrect. Result and error handling branch on it throughout.
     */
    private int mode;
    /**
     * The SpeechEngineManager singleton. startSession, startCloudRecognition and prepareRecognizer
     * each start it with their own handler.
     */
    private SpeechEngineManager recognizer;
    /**
     * Point where the long-pressed key went down; onTouchMove measures drags from it.
     */
    private IntPoint touchRegion;
    /**
     * Editor selection bounds last reported to setRecordingRegion. setVolume(7) sends key code 67,
     * Android's KEYCODE_DEL, only when they differ, that is when something is selected.
     */
    private int cursorStart;
    private int cursorEnd;
    /**
     * Overwritten by every parseResult call from the bundle's pos and nmod lists. commitResult
     * pairs them by index: each position is where a red span starts in the corrected text, and the
     * matching modifier is its length.
     */
    private ArrayList<Integer> positions;
    private ArrayList<Integer> modifiers;
    /**
     * Message 4 sets startTime. A mode 2 result arriving within 1000 ms of it is held back until a
     * full second has passed, with endTime stamping the arrival.
     */
    private long startTime;
    private long endTime;
    /**
     * Recording start and end stamps from messages 9 and 4; their difference in milliseconds is
     * logged for modes 1 and 3.
     */
    private long recordStartTime;
    private long recordEndTime;
    // 活动编辑区域信息
    int cursorPos;
    /**
     * Clause under correction, as start and end offsets inside recognizedText rather than editor
     * positions. They come from computeClauseBounds and bound the text that startSession(2) sends
     * and that commitResult replaces.
     */
    int selStart;
    int selEnd;
    /**
     * Last language or settings dialog shown. dismissPopup closes it only when inputSource is not
     * 1, while dismissAll, release and closeSession close it whenever it is showing.
     */
    Dialog dialog;
    /**
     * Substring of recognizedText between selStart and selEnd. It is sent to the engine as
     * TextNeedCorrect, and commitResult uses it to work out how many characters a delete command
     * removed.
     */
    String originalText = "";
    boolean dismissPending = false;
    long lastTick = 0;
    boolean isWaiting = false;
    /**
     * Styled copy of recognizedText during correction. It carries the highlight over the selected
     * clause, red spans for changed characters and an underline, and it is what gets set as
     * composing text.
     */
    private SpannableStringBuilder composingBuffer = new SpannableStringBuilder(); // 文本组合过程中的缓存
    /**
     * Set when a correction result has been shown with red marks. The 3000 ms restyle in
     * commitResult runs only while it stays true; a new correction, a send command or
     * commitComposing clears it and so cancels that restyle.
     */
    private boolean committed = false;
    /**
     * While true, commitComposing has a region to finish, spanning composeStart to composeEnd.
     */
    private boolean composing = false; // 文本是否已插入编辑区
    /**
     * The dictation mode (1 or 3) that opened the session. It survives a switch to mode 2, so
     * results and errors can set mode back to it and choose source-specific hints, logging and
     * dismissal.
     */
    private int inputSource = 0;
    /**
     * Hint shown as the panel's second text line in correction mode; nextHint advances hintIndex.
     */
    private String commandHint = "";
    private int hintIndex = 0;
    /**
     * Parallel hint lists. nextHint computes one index from trySayHints.length and applies it to
     * whichever array matches inputSource, so both must keep the same length and order.
     */
    String[] trySayHints = {"尝试说[把…改成…]", "尝试说[删除…]", "尝试说[把…替换为…]", "尝试说[是…不是…]",
            "尝试说[清空]", "尝试说[重说]", "尝试说[在句尾加上…]"};
    String[] holdSayHints = {"按住说[把…改成…]", "按住说[删除…]", "按住说[把…替换为…]", "按住说[是…不是…]",
            "按住说[清空]", "按住说[重说]", "按住说[在句尾加上…]"};
    private boolean portrait = false;
    /**
     * -1 means no session: endSession sets it, and the result handlers, refreshPanel and
     * commitResult do nothing while it holds.
     */
    private int state = -1; // 语音窗口当前状态
    /**
     * Displayed wave amplitude. Message 7 clamps the raw engine level to 20 and multiplies it by
     * scale, and volumeTickRunnable pushes it to the view every 150 ms.
     */
    private float level = -1;
    /**
     * Error text chosen in message 2; it is cleared after being toasted so a later pass doesn't
     * show it again.
     */
    private String message = null;
    /**
     * True when the last parsed bundle was a correction result; commitResult does its splicing
     * only when it is set.
     */
    private boolean isErrorCorrection = false;
    private String originalInput = "";
    /**
     * Last partial result shown; message 5 skips a partial equal to it. Example: the partials 今天,
     * 今天, 今天天气 update the editor only twice.
     */
    private String lastText = "";
    /**
     * Text the composing region should hold. computeClauseBounds, diffOffsets and the comparison
     * in cancelRecognition all read it.
     */
    private String recognizedText = ""; // 当前文本编辑内容
    /**
     * Passed to CoreVoiceClient.formatResult as context for the next result. Message 9 clears it
     * when the text before the cursor no longer equals it, and resetSession clears it when a
     * composition is dropped.
     */
    private String committedText = ""; // 已提交文本内容
    /**
     * Editor offsets of the composing region, -1 when there is none. Each result and partial sets
     * the end to the start plus the text length.
     */
    private int composeStart = -1; // 文本编辑位置
    private int composeEnd = -1; //文本编辑位置
    /**
     * Running sums of raw volume for the offline (A) and online (B) engine over sampleCount
     * samples; showPanel zeroes them. At a final result the matching sum becomes an average, and
     * if scale times it is under 10, scale becomes 15 divided by it. Example: B sums to 40 over 10
     * samples, giving an average of 4; since 1 × 4 < 10, scale becomes 3.75.
     */
    private float avgLevelA = 1;
    private float avgLevelB = 1;
    private int sampleCount = 0;
    boolean hasOfflineRes = false;
    boolean hasOfflineUpdate = false;
    boolean networkReady = true;
    /**
     * Taken from the keep-keyboard setting at showPanel. When true, mode 3 results and errors
     * leave the panel up instead of dismissing it, and correction from inputSource 3 starts its
     * session inside the open panel.
     */
    boolean isCandidateMode = false;
    /**
     * Lets message 15 swallow exactly one repeat. It is set after the offline engine is restarted,
     * and cleared by the next 15 or by message 9.
     */
    private boolean ignoreNextError = false;
    private float scale = 1;
    /**
     * Y offset for positioned toasts. showPanel sets it to the panel height or, for inputSource 1
     * on layout 34, to the computed keyboard height.
     */
    private int bottomOffset = 0;
    /**
     * True when the trad/simp setting differs from the default traditional configuration;
     * recomputed in startSession. False turns off inline mode and the correction-hint toasts.
     */
    private boolean traditionalEnabled = true;
    private boolean accessibilityMode = false;
    /**
     * Hash of the contacts map last queued for loading. showPanel queues ContactsLoadTask again
     * only when the map's hash changes and no import is running.
     */
    private int contactsHash = 0;
    /**
     * Holds the getVoicePunctuation setting read at showPanel; it is handed to
     * CoreVoiceClient.formatResult as the third argument.
     */
    private int tradSimpMode = 0;
    /**
     * Whether the long-text tip shows on an inputSource 3 panel. The dismiss listener marks the
     * tip as shown once it has been displayed, and opening settings hides it.
     */
    private boolean showVoiceMenu = false;
    /**
     * Stored count of offline prompts. layoutPanel shows the offline banner only for odd values
     * below 6, each mode 1 dismissal with network raises it by one, and showing the update dialog
     * pins it to 6. Example: at 0 nothing shows, the next panel at 1 shows the banner, and at 2 it
     * is hidden again.
     */
    private int offlinePromptCount = 0;
    /**
     * Which offline action layoutPanel chose in mode 1: 1 to download, 2 to upgrade, 0 for none.
     * It selects the dialog text and the install or upgrade wording of the download toasts.
     */
    private int offlinePackState = 0;

    /**
     * Main dispatcher. The recognizer started by startSession reports here, offlineHandler
     * forwards plugin results as messages 2 and 14, and the controller posts its own messages. The
     * no-argument Handler binds to the looper of the thread that built the controller.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1: { // 识别结果
                    // A result that arrives after endSession has set state to -1 is dropped.
                    if (state == -1) {
                        break;
                    }

                    // Calibrates online-level scaling at each result: avgLevelB turns from a sum
                    // into an average over sampleCount, and a quiet input raises scale.
                    if (sampleCount != 0) {
                        avgLevelB = avgLevelB / sampleCount;
                        if (scale * avgLevelB < 10) {
                            scale = 15 / avgLevelB;
                        }
                    }

                    String text;
                    // arg1 0 means a result bundle, decoded by parseResult, which returns null and
                    // posts error 7 for a failed correction. Any other arg1 carries the text
                    // directly in obj.
                    if (msg.arg1 == 0) {
                        text = parseResult(msg.getData());
                    } else {
                        text = (String) msg.obj;
                    }

                    if (text != null) {
                        // 根据是否开启联系人优先调整
                        if (longTextEnabled && SettingsManager.getInstance().isVoiceContacts()) {
                            text = NameMatcher.replaceNames(text);
                        }
                        // Dictation results are formatted against the previous committedText; mode
                        // 2 output is the already-corrected clause and is used as it is.
                        if (mode != 2) {
                            text = CoreVoiceClient.formatResult(committedText, text, tradSimpMode);
                        }
                        // Restricted editors get the text with both ASCII and full-width
                        // punctuation removed, since the character class lists both sets.
                        if (host.getRenderContext().isRestrictedInput()) {
                            text = text.replaceAll(
                                    "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%…&;*（）——+|{}【】‘；：”“’。，、？|-]",
                                    "");
                        }
                        // When the trad/simp setting equals the default traditional configuration,
                        // the text is converted to traditional characters; the original is kept if
                        // the converter returns null or empty.
                        int current = SettingsManager.getInstance().getTradSimpConf();
                        int defval = appContext.getResources().getInteger(R.integer.default_tradsimp_trad_conf);
                        if (current == defval) {
                            String temp = IMProxy.GetInstance().simToTradWord(text);
                            if (temp != null && !temp.isEmpty()) {
                                text = temp;
                            }
                        }
                        committedText = text;
                        if (host != null && host.getRenderContext() != null) {
                            // Correction result: the spoken command is rebuilt from the content
                            // list into lastCommand, which commitResult checks for 重说 and 清空.
                            if (mode == 2) {
                                Bundle bundle = msg.getData();
                                StringBuilder sb = new StringBuilder();
                                ArrayList<String> content = bundle.getStringArrayList("content");
                                if (content != null) {
                                    for (String e : content) {
                                        sb.append(e);
                                    }
                                }
                                lastCommand = sb.toString();
                                endTime = System.currentTimeMillis();
                                // Keeps the spinner visible for at least a second after message 4.
                                // Example: recognition started at 10000 ms and the result came at
                                // 10300 ms, so commitResult runs after 1000 − 10300 + 10000 = 700
                                // ms.
                                if (endTime - startTime < 1000) {
                                    final String voicetext = text;
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            commitResult(voicetext);
                                        }
                                    }, 1000 - endTime + startTime);
                                } else {
                                    commitResult(text);
                                }
                            } else if (mode == 1) {
                                if (state != -1) {
                                    if (composeStart == -1) {
                                        composeStart = ime.getSelectionStart();
                                    }
                                    // The underline-correction hint toast is shown at most three
                                    // times in total. It appears only for input mode 0 with
                                    // correction enabled, API 14 or later, traditionalEnabled set,
                                    // no accessibility and no restricted input.
                                    int count = SettingsManager.getInstance().getVoiceToastCount();
                                    if ((inputMode == 0) && SettingsManager.getInstance().isVoiceModify()
                                            && count < 3) {
                                        if (Build.VERSION.SDK_INT >= 14 && traditionalEnabled) {
                                            if (!accessibilityMode) {
                                                if (!host.getRenderContext().isRestrictedInput()) {
                                                    SkinToastManager
                                                            .getInstance(host).showPositionedToast("点击下划线文字,可语音修改",
                                                            bottomOffset, Toast.LENGTH_LONG);
                                                    SettingsManager.getInstance().setVoiceToastCount(++count);
                                                    SettingsManager.getInstance().hasPendingWrites(16);
                                                }
                                            }
                                        }
                                    }
                                    recognizedText = text;
                                    composeEnd = composeStart + text.length();
                                    composing = true;
                                    final SpannableStringBuilder sbb = new SpannableStringBuilder(text);
                                    // Inline mode leaves the text composing, so moving the cursor
                                    // into it can start a correction. Otherwise restricted editors
                                    // get a plain commit, and other editors see the composing text
                                    // briefly before commitComposing finishes it.
                                    if (inlineMode) {
                                        host.getRenderContext().getInputConnection().setComposingText(text, 1);
                                    } else {
                                        if (host.getRenderContext().isRestrictedInput()) {
                                            host.getRenderContext().commitText(text);
                                            composing = false;
                                        } else {
                                            host.getRenderContext().getInputConnection().setComposingText("", 1);
                                            host.getRenderContext().getInputConnection().setComposingText(sbb, 1);
                                            commitComposing();
                                        }
                                    }
                                    // Marks the result as done, hides the panel and opens the
                                    // send-command listener for chat editors.
                                    state = 4;
                                    dismissPopup();
                                    startCloudRecognition();
                                }
                            } else if (mode == 3) {
                                // Long dictation takes the same path as mode 1, but bumps the hint
                                // count before the toast and keeps the panel open in keep-keyboard
                                // mode unless accessibility is on.
                                if (state != -1) {
                                    if (composeStart == -1) {
                                        composeStart = ime.getSelectionStart();
                                    }
                                    recognizedText = text;
                                    composeEnd = composeStart + text.length();
                                    composing = true;
                                    final SpannableStringBuilder sbb = new SpannableStringBuilder(text);
                                    if (inlineMode) {
                                        host.getRenderContext().getInputConnection().setComposingText(text, 1);
                                    } else {
                                        if (host.getRenderContext().isRestrictedInput()) {
                                            host.getRenderContext().commitText(text);
                                            composing = false;
                                        } else {
                                            host.getRenderContext().getInputConnection().setComposingText("", 1);
                                            host.getRenderContext().getInputConnection().setComposingText(sbb, 1);
                                            commitComposing();
                                        }
                                    }
                                    state = 4;
                                    int count = SettingsManager.getInstance().getVoiceToastCount();
                                    if ((inputMode == 0) && SettingsManager.getInstance().isVoiceModify()
                                            && count < 3) {
                                        if (Build.VERSION.SDK_INT >= 14 && traditionalEnabled) {
                                            if (!accessibilityMode) {
                                                if (!host.getRenderContext().isRestrictedInput()) {
                                                    SettingsManager.getInstance().setVoiceToastCount(++count);
                                                    SettingsManager.getInstance().hasPendingWrites(16);
                                                    SkinToastManager
                                                            .getInstance(host).showPositionedToast("点击下划线文字,可语音修改",
                                                            bottomOffset, Toast.LENGTH_LONG);
                                                }
                                            }
                                        }
                                    }
                                    if (accessibilityMode || !isCandidateMode) {
                                        dismissPopup();
                                    }
                                    startCloudRecognition();
                                }
                            }
                            composing = true; // 标记已参与文本组合
                        }
                        // Both modes end by sending control message 6002 with the current text
                        // (the same call message 14 marks as updating candidates), then switch to
                        // phase 12 and zero the wave.
                        host.getEventHandler().handleCtrlMessage(6002, recognizedText, null);
                        setUiState(12);
                        level = 0f;
                    }

                    break;
                }
                // Recognition error. Offline engine types 1 and 2 map their codes here; any other
                // engine gets its message and next state from CoreVoiceClient.
                case 2: { // 识别出错结束
                    if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()) {
                        AccessibilityFeedback.restoreVolume(appContext);
                    }
                    // The spinner and volume ticker stop on every error, including the errors
                    // ignored just below.
                    voiceView.stopSpin();

                    tickRunning = false;
                    // Errors during a swipe, in phase 3 (set after a handled error and by the
                    // offline restart), or with no session only start the send-command listener.
                    if (swipeActive || phase == 3 || state == -1) {
                        startCloudRecognition(); //启动线上增强引擎
                        break;
                    }
                    Bundle bundle = msg.getData();

                    int errCode = bundle.getInt("ERROR");
                    boolean offline = recognizer != null
                            && (recognizer.currentEngineType() == 2 || recognizer.currentEngineType() == 1);
                    if (offline) {
                        switch (errCode) {
                            case -30004:
                            case -30003:
                            case -30002:
                            case -20001:
                            case 3:
                            case 20:
                                message = "音频问题，请开启离线语音录音权限";
                                break;
                            case -10002:
                                message = "解码器启动失败";
                                break;
                            case 6: // 未检测到声音
                                message = "未检测到声音";
                                break;
                            case 7: // 无匹配结果
                                message = "无匹配结果";
                                break;
                            case 9:
                                message = "权限受限，请开启离线语音录音权限";
                                break;
                            case 11001:
                                message = "优化工具禁止QQ输入法唤醒离线语音\n请开启权限";
                                break;
                            default:
                                message = "未知错误，请开启离线语音录音权限";
                                break;
                        }
                        // Errors 6 and 7 keep the flow going per mode. In mode 2, error 6 moves to
                        // state 12, handled below with 未识别指令; in mode 3 both return to state 4 so
                        // dictation can resume. The other codes get their own states.
                        switch (errCode) {
                            case -30004:
                            case -30003:
                            case -30002:
                            case -20001:
                            case 3:
                            case 20:
                                state = 16;
                                break;
                            case 6:
                                if (mode == 2) {
                                    state = 12;
                                } else if (mode == 3) {
                                    state = 4;
                                } else {
                                    state = 13;
                                }
                                break;
                            case 7:
                                if (mode == 3) {
                                    state = 4;
                                } else {
                                    state = 13;
                                }
                                break;
                            case 9:
                                state = 15;
                                break;
                            case 11001:
                                state = 15;
                                break;
                            default:
                                state = 10;
                                break;
                        }
                        // Without the offline model, any code other than 6 and 7 offers the
                        // download dialog and closes the panel instead of showing the error.
                        if (!hasOfflineRes && errCode != 6 && errCode != 7) {
                            showOfflineUpdateDialog(true);
                            dismissPopup();
                            break;
                        }
                    } else {
                        message = CoreVoiceClient.getErrorMessage(errCode);
                        state = CoreVoiceClient.mapErrorCode(errCode, mode);
                    }

                    voiceView.setTextA(message);

                    // Dictation errors in mode 1 stop the engine, toast the message once and close
                    // the panel.
                    if (mode == 1) {
                        if (recognizer != null) {
                            stopSession();
                        }
                        if (message != null) {
                            SkinToastManager.getInstance(host).showToast(message, Toast.LENGTH_SHORT);
                            message = null;
                        }
                        dismissPopup();
                    } else if (state == 12) {
                        if (errorHint.isEmpty()) {
                            message = "未识别指令";
                            if (inputSource == 1) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b331");
                            } else {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b332");
                            }
                        } else {
                            message = "未识别指令\n" + errorHint;
                            if (inputSource == 1) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b333");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b331");
                            } else {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b334");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b332");
                            }
                        }
                        errorHint = "";
                        SpannableStringBuilder sbb = new SpannableStringBuilder(recognizedText);
                        underline(sbb);
                        if (inputSource == 1) {
                            highlightSpan(sbb, selStart, selEnd);
                        }
                        host.getRenderContext().getInputConnection().setComposingText("", 1);
                        host.getRenderContext().getInputConnection().setComposingText(sbb, 1);
                        composing = true;
                        if (inputMode == 0) {
                            if (SettingsManager.getInstance().isVoiceModify()) {
                                if (inputSource == 1) {
                                    SkinToastManager.getInstance(host).showToast(message, Toast.LENGTH_SHORT);
                                } else {
                                    SkinToastManager.getInstance(host).showPositionedToast(message,
                                            bottomOffset, Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        // inputSource 1 closes the panel and waits at state 4. inputSource 3 also
                        // restores mode, so the next session dictates again, and keeps the panel
                        // in keep-keyboard mode.
                        if (inputSource == 1) {
                            dismissPopup();
                            state = 4;
                        } else if (inputSource == 3) {
                            state = 4;
                            mode = inputSource;
                            if (!isCandidateMode) {
                                dismissPopup();
                            }
                        }
                    } else if (inputSource == 1) {
                        if (recognizer != null) {
                            stopSession();
                        }
                        if (state == 4) {
                            setUiState(12);
                            startCloudRecognition();
                            break;
                        } else if (message != null) {
                            SkinToastManager.getInstance(host).showToast(message, 100);
                            message = null;
                        }
                        dismissPopup();
                    } else if (inputSource == 3) {
                        if (!isCandidateMode) {
                            if (recognizer != null) {
                                stopSession();
                            }
                            if (message != null) {
                                SkinToastManager.getInstance(host).showToast(message, 100);
                                message = null;
                            }
                            dismissPopup();
                        }
                    }
                    // Below API 14 the composing text is finished at once, because
                    // updateInlineMode never enables inline correction there.
                    if (Build.VERSION.SDK_INT < 14) {
                        commitComposing();
                    }

                    if (accessibilityMode) {
                        dismissPopup();
                    }
                    startCloudRecognition(); //启动线上增强引擎
                    setUiState(3);
                    break;
                }
                case 4: { // 录音结束，开始识别
                    if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()) {
                        AccessibilityFeedback.restoreVolume(appContext);
                        host.getAccessibility().playFeedbackSound(R.raw.voice_panel_close);
                    }
                    // Stops the 150 ms amplitude loop and posts a zero amplitude. The startTime
                    // taken here is what a mode 2 result measures its one-second minimum from.
                    tickRunning = false;
                    mainHandler.removeCallbacks(volumeTickRunnable);
                    mainHandler.post(volumeStopRunnable);
                    state = 3;
                    setUiState(4);
                    startTime = System.currentTimeMillis();
                    voiceView.startSpin();
                    recordEndTime = System.currentTimeMillis();
                    if (mode == 1) {
                        // Recording length in milliseconds is logged per dictation mode; mode 2
                        // recordings are not logged.
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b400", (int) (recordEndTime - recordStartTime));
                    } else if (mode == 3) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b401", (int) (recordEndTime - recordStartTime));
                    }
                    break;
                }
                case 5: { // 中间识别结果
                    // Partials are shown only while listening (state 1 or 2), and not with
                    // accessibility enabled or in restricted editors, which get only the final
                    // text.
                    if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()
                            || host.getRenderContext().isRestrictedInput()
                            || state != 1 && state != 2) {
                        break;
                    }
                    String partial;
                    if (msg.arg1 == 0) {
                        partial = parseResult(msg.getData());
                    } else {
                        partial = (String) msg.obj;
                    }
                    if (partial != null && !partial.equals(lastText)) {
                        // The first partial fixes composeStart at the current selection start.
                        // Later partials replace the whole composing region from there, so
                        // composeEnd follows the newest length.
                        if (composeStart == -1) {
                            composeStart = ime.getSelectionStart();
                        }
                        recognizedText = partial;
                        SpannableStringBuilder sbb = new SpannableStringBuilder(partial);
                        composeEnd = composeStart + partial.length();
                        if (inlineMode) {
                            underline(sbb);
                            host.getRenderContext().getInputConnection().setComposingText(sbb, 1);
                        } else {
                            host.getRenderContext().getInputConnection().setComposingText(sbb, 1);
                        }
                        composing = true;
                        lastText = partial;
                    }
                    break;
                }
                case 7: { // 音量等级
                    // Example: a raw level of 25 is clamped to 20 and added to the offline or
                    // online sum; with scale 1.5 the displayed level becomes 30.
                    level = (Float) msg.obj;

                    if (level > 20) {
                        level = 20;
                    }

                    if (SpeechEngineManager.shouldUseOffline()) {
                        avgLevelA += level;
                    } else {
                        avgLevelB += level;
                    }
                    sampleCount++;

                    level = scale * level;
                    break;
                }
                // Pauses the engine and returns to phase 1. In mode 1 it acts only after the
                // long-press timer has fired and set cancelled.
                case 8: {
                    if (mode == 1 && !cancelled) {
                        break;
                    }
                    setUiState(1);
                    recognizer.pauseEngine();
                    level = -1;
                    message = null;
                    break;
                }
                case 9: { // 开始识别
                    // Start feedback is skipped in phase 3. Otherwise it is a panel-open sound
                    // when accessibility is on and the popup shows, the feedback call with -1 for
                    // inputSource 1, or a 50 ms vibration below API 14 when that setting is on.
                    if (phase != 3) {
                        if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled() && popup.isShowing()) {
                            host.getAccessibility().playFeedbackSound(R.raw.voice_panel_open);
                            host.getAccessibility().waitForSound();
                        } else if (Build.VERSION.SDK_INT >= 14 && inputSource == 1) {
                            host.getAccessibility().playFeedbackSound(-1);
                        } else if (Build.VERSION.SDK_INT < 14) {
                            if (SettingsManager.getInstance().isVibrateHint()) {
                                Vibrator vb = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
                                if (vb != null) vb.vibrate(50);
                            }
                        }
                    }
                    setUiState(2);
                    // The amplitude loop starts only while listening.
                    if (state == 1 || state == 2) {
                        tickRunning = true;
                        mainHandler.post(volumeTickRunnable);
                    }
                    recordStartTime = System.currentTimeMillis();
                    ignoreNextError = false;
                    // committedText stays as formatting context only if it is still right before
                    // the cursor. Example: committedText 你好 with 你好 before the cursor is kept;
                    // after the user types another character, the two no longer match and it is
                    // cleared.
                    String before = host.getRenderContext().getTextBeforeCursor(committedText.length());
                    if (before == null || !before.equals(committedText)) {
                        committedText = "";
                    }
                    break;
                }
                // Final offline result forwarded by offlineHandler. It is committed directly
                // instead of composed, and an empty result stops after the panel handling.
                case 14: {
                    if (state == -1) {
                        break;
                    }
                    // Same calibration as message 1 but on the offline sum; the non-zero check
                    // keeps 15 / avgLevelA from dividing by zero.
                    if (sampleCount != 0 && avgLevelA != 0) {
                        avgLevelA = avgLevelA / sampleCount;
                        if (scale * avgLevelA < 10) {
                            scale = 15 / avgLevelA;
                        }
                    }
                    if (mode == 1) {
                        state = 4;
                        dismissPopup();
                    } else {
                        state = 4;
                        if (!isCandidateMode) {
                            dismissPopup();
                        }
                    }
                    if (accessibilityMode) {
                        dismissPopup();
                    }
                    // No composing region here: the start is the current selection, and the end
                    // moves past the committed text once it is written.
                    composeStart = ime.getSelectionStart();
                    composeEnd = composeStart;

                    String result = (String) msg.obj;

                    if (result == null || result.length() == 0) {
                        break;
                    }
                    result = CoreVoiceClient.formatResult(committedText, result, tradSimpMode);
                    if (host.getRenderContext().isRestrictedInput()) {
                        result = result.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%…&;*（）——+|{}【】‘；：”“’。，、？|-]", "");
                    }
                    int current = SettingsManager.getInstance().getTradSimpConf();
                    int defval = appContext.getResources().getInteger(R.integer.default_tradsimp_trad_conf);
                    if (current == defval) {
                        String temp = IMProxy.GetInstance().simToTradWord(result);
                        if (temp != null && !temp.isEmpty()) {
                            result = temp;
                        }
                    }
                    committedText = result;
                    if (host != null && host.getRenderContext() != null) {
                        host.getRenderContext().commitText(result);
                        composeEnd = composeStart + result.length();
                        // Characters are added to the daily statistics unless input area 2 is set,
                        // the same rule commitComposing uses.
                        if (SettingsManager.getInstance().getVoiceArea2() != 2) {
                            WordStatistics.getInstance().addTodayCount(Integer.valueOf(result.length()));
                        }
                    }
                    // 更新候选词
                    host.getEventHandler().handleCtrlMessage(6002, result, null);
                    setUiState(12);
                    break;
                }
                // Offline service failure. After the toast and the optional download dialog, the
                // engine is restarted on mainHandler at phase 3, which makes message 2 ignore
                // errors and message 9 skip start feedback; the flag drops one repeat of this
                // message.
                case 15: {
                    if (ignoreNextError) {
                        ignoreNextError = false;
                        break;
                    }
                    SkinToastManager.getInstance(host).showToast("离线语音服务异常，请稍后再试…", Toast.LENGTH_SHORT);
                    if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()) {
                        AccessibilityFeedback.restoreVolume(appContext);
                    }
                    if (!hasOfflineRes) {
                        showOfflineUpdateDialog(true);
                    }
                    dismissPopup();
                    recognizer.startEngine(appContext, mainHandler);
                    phase = 3;
                    setUiState(3);
                    ignoreNextError = true;
                    break;
                }
                // Enters correction; cancelRecognition posts this 100 ms after seeing the cursor
                // inside unedited composing text. Both the cloud and main engines stop, the clause
                // window around the cursor is highlighted and underlined, and mode 2 begins.
                case 16: {
                    committed = false;
                    pendingReplace = false;
                    stopCloudRecognition();
                    stopSession();
                    // cursorPos − composeStart turns the editor cursor into an offset in
                    // recognizedText. Example: composeStart 10 with the cursor at 13 gives offset
                    // 3.
                    int[] offsets = computeClauseBounds(cursorPos - composeStart);
                    selStart = offsets[0];
                    selEnd = offsets[1];
                    originalText = safeSubstring(recognizedText, selStart, selEnd);
                    // 初始化编辑内容为候选文本
                    composingBuffer = new SpannableStringBuilder(recognizedText);
                    VoiceInputController.highlightSpan(composingBuffer, selStart, selEnd);
                    VoiceInputController.underline(composingBuffer);
                    host.getRenderContext().getInputConnection().setComposingText("", 1);
                    host.getRenderContext().getInputConnection().setComposingText(composingBuffer, 1);
                    composing = true;
                    state = 1;
                    // inputSource 1 waits at state 4 until setVolume(4) starts the session.
                    // showPanel(2) with inputSource 1 shows the panel without starting one.
                    if (inputSource == 1) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b325");
                        mode = 2;
                        state = 4;
                        if (popup != null && !popup.isShowing()) {
                            showPanel(2);
                        } else {
                            commandHint = nextHint();
                            layoutPanel();
                            refreshPanel();
                        }
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b326");
                        // inputSource 3 starts the mode 2 session right away: inside the open
                        // panel in keep-keyboard mode, otherwise through showPanel(2), which calls
                        // startSession(2).
                        if (isCandidateMode) {
                            startSession(2);
                            phase = 1;
                            refreshPanel();
                        } else {
                            phase = 1;
                            refreshPanel();
                            showPanel(2);
                        }
                    }
                    break;
                }
                // Calls closer than 300 ms to the last accepted one are ignored; example: messages
                // at 1000 and 1200 ms act once. In mode 3, state 4 restarts dictation, and while
                // listening it calls resumeEngine and moves to state 4. In mode 2, state 1 calls
                // resumeEngine and state 12 starts a new correction session.
                case 17: {
                    long now = System.currentTimeMillis();
                    if (now - lastCorrectTime >= 300) {
                        lastCorrectTime = now;
                        stopCloudRecognition();
                        if (mode == 3) {
                            if (state != 2 && state != 1) {
                                if (state == 4) {
                                    endSession();
                                    startSession(mode);
                                }
                                break;
                            }
                            voiceView.stopSpin();
                            if (recognizer != null) {
                                recognizer.resumeEngine();
                            }
                            state = 4;
                            refreshPanel();
                            break;
                        }
                        if (mode == 2) {
                            if (state == 1) {
                                if (recognizer != null) {
                                    recognizer.resumeEngine();
                                }
                                break;
                            }
                            if (state == 12) {
                                startSession(mode);
                            }
                        }
                    }
                    break;
                }
                // Sent by onTouchEnd after the minimum display time. In phase 2 resumeEngine is
                // called; in any other phase the panel closes.
                case 22: {
                    if (phase == 2 && recognizer != null) {
                        recognizer.resumeEngine();
                    } else {
                        dismissPopup();
                    }
                    break;
                }
                // Switches the panel to offline use and starts the plugin engine, whose callbacks
                // go to offlineHandler.
                case 23: {
                    voiceView.setOfflineUsing(true);
                    refreshPanel();
                    prepareRecognizer();
                    pendingCorrection = true;
                    break;
                }
                default:
                    break;
            }
        }
    };
    private boolean pendingCorrection = false;
    /**
     * Time of the last accepted message 17, used for its 300 ms debounce.
     */
    long lastCorrectTime = 0;
    private boolean tickRunning = false; //音浪定时器是否执行中
    // 音量波浪定时器
    private Runnable volumeTickRunnable = new Runnable() {
        @Override
        public final void run() {
            // The runnable reposts itself only while the flag holds, so clearing tickRunning ends
            // the loop within one 150 ms tick.
            if (tickRunning) {
                voiceView.setAmplitude(level);
                mainHandler.postDelayed(this, 150);
            }
        }
    };
    // 音量波浪,动画停止
    private Runnable volumeStopRunnable = new Runnable() {
        @Override
        public final void run() {
            voiceView.setAmplitude(0.0f);
        }
    };
    /**
     * Set while the 400 ms follow-up of a delete correction is pending; clearing it cancels that
     * update.
     */
    boolean pendingReplace = false;
    /**
     * Spoken command of the last mode 2 result, joined from its content list.
     */
    private String lastCommand = "";
    /**
     * Start of the spoken command from a failed correction, at most 10 characters plus an
     * ellipsis. The next unrecognized-command toast appends it and then clears it.
     */
    String errorHint = "";
    /**
     * True from setVolume(18) until onTouchEnd. While it is set, moves pick a panel button and
     * message 2 ignores errors.
     */
    private boolean swipeActive = false; //启动滑动标记
    /**
     * Armed by onKeyPressed; its onFinish sets cancelled and sends control message 5035 with the
     * pressed key. onTouchMove cancels it when the finger leaves the key, and onTouchEnd cancels
     * it on release.
     */
    private CountDownTimer longPressTimer = null;  //长按时间控制器
    private IQSCtrl touchKey = null;
    private FloatRect keyBounds = null;
    /**
     * Set when the long-press timer fires. Message 8 in mode 1 needs it, and onTouchEnd clears it.
     */
    private boolean cancelled = false;
    /**
     * When startSession last ran; onTouchEnd keeps the panel up for at least minShowDelay after
     * it.
     */
    private long lastShowTime = 0;
    /**
     * Swipe target picked by onTouchMove: 12, 14 or 16 for the three buttons and 10 for none. It
     * starts at 11.
     */
    private int swipeDirection = 11;
    private long minShowDelay = 700;
    /**
     * Punctuation indices used by computeClauseBounds, which clears and refills the list on every
     * call.
     */
    ArrayList<Integer> numberPositions = new ArrayList<Integer>();
    ToolbarViewNew.ToolbarListener toolbarListener = null;
    /**
     * Fires 10 seconds after startCloudRecognition and closes the send-command listener if it is
     * still waiting.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitingCorrection) {
                stopCloudRecognition();
            }
        }
    };
    /**
     * True while the cloud send listener is open. startCloudRecognition sets it;
     * stopCloudRecognition and message 2 on correctionHandler clear it.
     */
    boolean waitingCorrection = false;
    /**
     * False while the send listener is open; correctionHandler checks results for a send command
     * only then.
     */
    boolean allowInput = true;
    /**
     * Receives plugin-engine callbacks registered by prepareRecognizer and turns them into
     * mainHandler messages, switching off the offline indicator as it forwards.
     */
    @SuppressLint("HandlerLeak")
    private Handler offlineHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Copies only the error code into a fresh bundle, so mainHandler's case 2 reads
                // the same ERROR key it reads for the online engine.
                case 2: {
                    voiceView.setOfflineUsing(false);
                    Message msg2 = mainHandler.obtainMessage(2);
                    Bundle b = msg.getData();
                    int errCode = b.getInt("ERROR");
                    Bundle b2 = new Bundle();
                    b2.putInt("ERROR", errCode);
                    msg2.setData(b2);
                    msg2.sendToTarget();
                    break;
                }
                // If stopEngine returns false, an empty final result is sent, and message 14 then
                // ends at state 4 without text.
                case 8: {
                    if (recognizer.stopEngine() == false) {
                        Message msg3 = mainHandler.obtainMessage(14);
                        msg3.arg1 = 1;
                        msg3.obj = "";
                        msg3.sendToTarget();
                        voiceView.setOfflineUsing(false);
                    }
                    break;
                }
                // Non-empty text goes to mainHandler as message 14 with arg1 1; empty text is
                // dropped here.
                case 14: {
                    String text = (String) msg.obj;
                    if (text != null && text.length() != 0) {
                        Message msg3 = mainHandler.obtainMessage(14);
                        msg3.arg1 = 1;
                        msg3.obj = text;
                        msg3.sendToTarget();
                        voiceView.setOfflineUsing(false);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    /**
     * Serves the paused cloud session from startCloudRecognition. Every partial or final result is
     * checked for a send command while allowInput is false, and its error message ends the wait.
     * parseResult called here also overwrites positions, modifiers and isErrorCorrection.
     */
    @SuppressLint("HandlerLeak")
    private Handler correctionHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                case 5: {
                    String text;
                    if (msg.arg1 == 0) {
                        text = parseResult(msg.getData());
                    } else {
                        text = (String) msg.obj;
                    }
                    if (!allowInput) {
                        handleSendCommand(text);
                    }
                    break;
                }
                case 2: {
                    waitingCorrection = false;
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Singleton offline-pack downloader; showOfflineUpdateDialog sets downloadListener on it
     * before starting a download.
     */
    ModelDownloader offlinePackManager = ModelDownloader.getInstance(appContext, null);
    /**
     * Reports the download outcome: moveModelToPlugin decides success, and offlinePackState 1
     * selects install wording while any other value selects upgrade wording.
     */
    ModelDownloader.OfflinePackListener downloadListener = new ModelDownloader.OfflinePackListener() {
        @Override
        public void onDownloadFinish() {
            String msg;
            if (offlinePackManager.moveModelToPlugin()) {
                if (offlinePackState == 1) {
                    msg = "离线语音安装完成";
                } else {
                    msg = "离线语音升级完成";
                }
            } else {
                if (offlinePackState == 1) {
                    msg = "离线语音安装失败";
                } else {
                    msg = "离线语音升级失败";
                }
            }
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onProgress(int per) {
        }

        @Override
        public void onError(int code) {
            Toast.makeText(appContext, "离线语音下载失败", Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Set when the dialog opened for a disabled plugin (noplugin with no pack state); it picks the
     * log code for the OK press.
     */
    private boolean needUpgrade = false;
    /**
     * Whether results stay as composing text open for correction. updateInlineMode recomputes it
     * when the panel opens and when the language changes.
     */
    private boolean inlineMode = false;
    boolean longTextEnabled = false;
    private SkinHost host;
    private PopupWindow popup;
    private QQPYInputMethodService ime;
    /**
     * Voice language or translation mode from settings (0 to 4). startSession forces 0 when the
     * offline engine is used, and only 0 allows inline correction.
     */
    int inputMode;
    private VoiceDialogManager dialogManager;
    private int cursorStartUnused;

    /**
     * Decodes a result bundle: a plain result joins the content list, and a correction result
     * returns the text key. A failed correction (num below 0) posts error 7 to mainHandler, stores
     * the first 10 command characters plus … in errorHint, and returns null. Example: a
     * 12-character command is kept as its first 10 characters followed by ….
     */
    private String parseResult(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        isErrorCorrection = bundle.getBoolean("is_error_correction", false);
        int errorPositionLen = bundle.getInt("num");
        ArrayList<String> content_array = bundle.getStringArrayList("content");
        ArrayList<Integer> position_array = bundle.getIntegerArrayList("pos");
        ArrayList<Integer> modifier_array = bundle.getIntegerArrayList("nmod");

        positions = position_array;
        modifiers = modifier_array;

        String modified_text = bundle.getString("text");

        StringBuilder sb = new StringBuilder();
        if (!isErrorCorrection) {
            if (content_array != null) {
                for (int i = 0; i < content_array.size(); i++) {
                    sb.append(content_array.get(i));
                }
            }
        } else {
            if (errorPositionLen < 0) {
                StringBuilder errMsg = new StringBuilder();
                Message message_tip = mainHandler.obtainMessage(2);
                Bundle bundle_tip = new Bundle();
                bundle_tip.putInt("ERROR", 7); // 未命中
                message_tip.setData(bundle_tip);
                message_tip.sendToTarget();
                sb.append("error correction failed.\noriginal text:" + originalInput
                        + "\ncommand:");
                if (content_array != null) {
                    for (String txt : content_array) {
                        sb.append(txt);
                        errMsg.append(txt);
                    }
                }
                sb.append("\ntext after error correction:" + modified_text);
                if (errMsg.length() > 10) {
                    errorHint = errMsg.substring(0, 10) + "…";
                } else {
                    errorHint = errMsg.toString();
                }
                return null;
            }
            sb.append(modified_text);
        }
        return sb.toString();
    }

    /**
     * Applies only in the chat editors that ExpressionInputController recognizes. Text containing 发送, 回车
     * or 换行 triggers the editor send action and closes the listening window. The send-hint count
     * is pinned to 4, so startCloudRecognition, which shows the hint only below 3, stops showing
     * it. Returns true only when a send happened.
     */
    private boolean handleSendCommand(String text) {
        if (ExpressionInputController.isWeixinEditor() || ExpressionInputController.isQqEditor()) {
            pendingReplace = false;
            committed = false;
            // This is a substring test, so a result containing any of the three words anywhere
            // counts as a send command.
            if (text.contains("发送") || text.contains("回车") || text.contains("换行")) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b330"); // 统计语音发送操作
                allowInput = true;
                host.getRenderContext().getInputConnection().performEditorAction(EditorInfo.IME_ACTION_SEND);
                stopCloudRecognition();
                if (SettingsManager.getInstance().getVoiceSendToastCount() <= 3) {
                    SettingsManager.getInstance().setVoiceSendToastCount(4);
                    SettingsManager.getInstance().hasPendingWrites(16);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Private; only getInstance builds it. The popup neither takes focus nor closes on outside
     * touches, so input focus stays on the editor.
     */
    private VoiceInputController(SkinHost host) {
        this.host = host;
        appContext = QQPYInputMethodApplication.getContext();
        popup = new PopupWindow(appContext);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(false);
        popup.setFocusable(false);
        popup.setClippingEnabled(false);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // The dismiss listener is the common teardown for every way the panel closes. It stops the
        // engine, ends a keep-keyboard inputSource 3 session, tells the toolbar, stops animation,
        // and updates the offline-prompt and long-text-tip settings.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()) {
                    AccessibilityFeedback.restoreVolume(appContext);
                }
                if (recognizer != null) {
                    recognizer.isUsingPluginEngine();
                    stopSession();
                }
                if (inputSource == 3 && isCandidateMode) {
                    endSession();
                }

                if (toolbarListener != null) {
                    toolbarListener.onVoicePanelDismissed();
                }
                tickRunning = false;
                if (voiceView != null) {
                    voiceView.stopSpin();
                }
                // Each mode 1 dismissal with network raises the stored prompt count by one, up to
                // 6. Because layoutPanel shows the banner only on odd counts, it appears on every
                // other panel.
                if (mode == 1 && offlinePromptCount < 6 && networkReady) {
                    SettingsManager.getInstance().setOffVoiceUpdateTips(offlinePromptCount + 1);
                    SettingsManager.getInstance().hasPendingWrites(16);
                }
                if (showVoiceMenu && SettingsManager.getInstance().isVoiceLongTextTipShown() == false) {
                    SettingsManager.getInstance().markVoiceLongTextTipShown();
                    showVoiceMenu = false;
                }
            }
        });
        // 初始化长按间隔
        if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()) {
            longPressTimeout = 1000;
        } else {
            longPressTimeout = ViewConfiguration.getLongPressTimeout();
        }
        // The render context's service is the input method service; it supplies selection
        // positions and receives the input listener.
        ime = (QQPYInputMethodService) host.getRenderContext().getService();
        inputMode = SettingsManager.getInstance().getVoiceArea2();
        dialogManager = new VoiceDialogManager(appContext, host);
    }

    /**
     * Creates the controller on first use; later calls return it and ignore their host argument.
     */
    public static VoiceInputController getInstance(SkinHost host) {
        if (sInstance == null) {
            sInstance = new VoiceInputController(host);
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has run.
     */
    public static VoiceInputController getCurrent() {
        return sInstance;
    }

    /**
     * Cycles through the hints. Example: hintIndex 6 yields index 6 and becomes 7; the next call
     * yields 7 % 7 = 0 and, since 8 exceeds 7, resets hintIndex to 0, so the call after that
     * returns index 0 again.
     */
    private String nextHint() {
        int index = hintIndex++ % trySayHints.length;
        if (hintIndex > trySayHints.length) {
            hintIndex = 0;
        }
        return inputSource == 3 ? trySayHints[index] : holdSayHints[index];
    }

    /**
     * Opens a recognition session on mainHandler in mode m and sets state 1. Any previous session
     * is released first, because the engine is the shared SpeechEngineManager singleton.
     */
    private void startSession(int m) {
        if (recognizer != null) {
            stopSession();
        }
        recognizer = SpeechEngineManager.getInstance();
        recognizer.startEngine(appContext, mainHandler);
        mode = m;
        state = 1;

        int current = SettingsManager.getInstance().getTradSimpConf();
        int defval = appContext.getResources().getInteger(R.integer.default_tradsimp_trad_conf);
        traditionalEnabled = (current != defval);

        // Offline sessions use input mode 0 whatever the saved setting.
        if (SpeechEngineManager.shouldUseOffline()) {
            inputMode = 0;
        } else {
            inputMode = SettingsManager.getInstance().getVoiceArea2();
        }

        // Dictation resets composing tracking and remembers m as inputSource. Mode 1 asks for long
        // text unconditionally, while mode 3 follows the setting.
        if (mode == 1 || mode == 3) {
            lastText = "";
            recognizedText = "";
            composeStart = -1;
            composeEnd = -1;
            composing = false;

            inputSource = mode;
            if (mode == 3) {
                Bundle params = new Bundle();
                params.putDouble("EndWaitTime", SettingsManager.getInstance().getVoiceEndWaitTime());
                params.putBoolean("isLongText", SettingsManager.getInstance().isVoiceLongText());
                recognizer.sendParams(params);
            } else {
                Bundle params = new Bundle();
                params.putDouble("EndWaitTime", SettingsManager.getInstance().getVoiceEndWaitTime());
                params.putBoolean("isLongText", true);
                recognizer.sendParams(params);
            }
        } else if (mode == 2) {
            commandHint = nextHint();
            originalText = safeSubstring(recognizedText, selStart, selEnd);

            // 线上参数配置
            Bundle params = new Bundle();
            params.putBoolean("isCorrectError", true);
            params.putString("TextNeedCorrect", originalText);
            params.putDouble("EndWaitTime", SettingsManager.getInstance().getVoiceEndWaitTime());
            recognizer.sendParams(params);
        }
        // onTouchEnd measures the minimum display time from this moment.
        lastShowTime = System.currentTimeMillis();
    }

    /**
     * Stops animation and releases the engine. Outside inline mode the composing text is finished
     * too, since no correction can reopen it.
     */
    private void stopSession() {
        tickRunning = false;
        if (voiceView != null) {
            voiceView.stopSpin();
        }
        if (recognizer != null) {
            recognizer.releaseEngine();
            if (inlineMode == false) {
                commitComposing();
            }
        }
    }

    /**
     * Builds and shows the voice panel above the keyboard and, except for an inputSource 1
     * correction, starts a session in mode arg. The session starts before layoutPanel, so the new
     * view is built with the session's state and mode.
     */
    public final void showPanel(int arg) {
        // Volume sums start at zero for every panel; the field defaults of 1 apply only before the
        // first panel.
        avgLevelA = 0;
        avgLevelB = 0;
        sampleCount = 0;
        // 停止线上语音纠错引擎
        stopCloudRecognition();

        accessibilityMode = Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled();

        int orientation = appContext.getResources().getConfiguration().orientation;
        portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);

        anchorView = host.getViewManager().getToolbarView();

        if (anchorView.getWindowToken() == null) {
            return;
        }
        panelHeight = host.getViewManager().getKeyboardView().getHeight();
        panelWidth = host.getViewManager().getKeyboardView().getWidth();
        toolbarHeight = host.getViewManager().getToolbarView().getHeight();
        rootLayout = new RelativeLayout(appContext);
        contentLayout = new LinearLayout(appContext);

        backgroundLayout = new LinearLayout(appContext);

        // A tap on the panel background ends the session and closes the popup. Any key event on it
        // only closes the popup, leaving cleanup to the dismiss listener.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSession();
                popup.dismiss();
            }
        };

        rootLayout.setOnClickListener(listener);
        contentLayout.setOnClickListener(listener);
        View.OnKeyListener listener2 = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                popup.dismiss();
                return true;
            }
        };
        rootLayout.setOnKeyListener(listener2);
        contentLayout.setOnKeyListener(listener2);

        rootLayout.setBackgroundColor(0x00000000);
        // Semi-transparent black fills the area behind the panel, while the root and content
        // layers stay transparent.
        backgroundLayout.setBackgroundColor(0x33000000); // ~20%透明黑
        contentLayout.setBackgroundColor(0x00000000);

        rootLayout.setSoundEffectsEnabled(false);
        backgroundLayout.setSoundEffectsEnabled(false);
        contentLayout.setSoundEffectsEnabled(false);

        rootLayout.setGravity(Gravity.BOTTOM);

        // Registers this controller with the input method service as its listener.
        ime.setInputListener(this);
        toolbarListener = null;
        // 启动语音引擎
        if (inputSource == 1 && arg == 2) {
            mode = arg;
            commandHint = nextHint();
        } else {
            startSession(arg);
        }

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        int panel_height;
        int panel_width;
        RelativeLayout.LayoutParams rootParams;
        RelativeLayout.LayoutParams params;
        int x;
        int y;
        // inputSource 1 on layout 34 covers only the computed keyboard height and is
        // bottom-aligned with the keyboard; the skin size must be 1 to 9 to index scales. Example:
        // size 5 gives 1.0 × portraitHeight; with 600 and an 80 toolbar, bottomOffset is 520, the
        // panel is 600 high, and y = anchor y + panelHeight + 80 − 600.
        if (inputSource == 1 && host.getLayoutManager().getCurrentLayout().getId() == 34) {
            int size = SettingsManager.getInstance().getSkinSize();
            if (FloatingKeyboardController.isFloatingEnabled()) {
                bottomOffset = host.getCandidateDisplay().getPanelHeight();
            } else {
                float base = ImeSkinController.portraitHeight;
                float[] scales = {1.2f, 1.15f, 1.1f, 1.05f, 1.0f, .95f, 0.9f, 0.85f, 0.8f};
                bottomOffset = (int) (scales[size - 1] * base);
                bottomOffset -= toolbarHeight;
            }
            panel_height = bottomOffset + toolbarHeight;
            panel_width = panelWidth;
            rootParams = new RelativeLayout.LayoutParams(panel_width, panelHeight);
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = new RelativeLayout.LayoutParams(panel_width, panel_height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            x = location[0];
            y = location[1] + panelHeight + toolbarHeight - panel_height;
        } else {
            // Other cases cover the toolbar plus the keyboard from the toolbar's top. For
            // inputSource 3 on layout 34 the height is a fixed design size (188 or 231) times the
            // skin scale; docked landscape uses the width scale.
            if (inputSource == 3 && host.getLayoutManager().getCurrentLayout().getId() == 34) {
                if ((!portrait) && (!FloatingKeyboardController.isFloatingEnabled()))
                    panelHeight = (int) (ImeSkinController.scaleWidth * 188f);
                else
                    panelHeight = (int) (ImeSkinController.scaleHeight * 231f);
            }
            bottomOffset = panelHeight;
            panel_height = panelHeight + toolbarHeight;
            panel_width = panelWidth;
            rootParams = new RelativeLayout.LayoutParams(panel_width, panelHeight);
            rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = new RelativeLayout.LayoutParams(panel_width, panel_height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            x = location[0];
            y = location[1];
        }

        // layoutPanel builds voiceView and setUiState(1) refreshes it before the views are
        // attached and the popup is shown.
        layoutPanel();
        setUiState(1);
        rootLayout.addView(backgroundLayout, rootParams);
        rootLayout.addView(contentLayout, params);

        popup.setHeight(panel_height);
        popup.setWidth(panel_width);
        popup.setContentView(rootLayout);
        popup.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, x, y);
        updateInlineMode();
        isCandidateMode = SettingsManager.getInstance().isVoiceKeepBoard();
        // 后台导入联系人信息
        if (SettingsManager.getInstance().isVoiceContacts() && !ContactsImportTask.importing) {
            if (contactsHash != ContactPhoneStore.getInstance().getMap().hashCode()) {
                contactsHash = ContactPhoneStore.getInstance().getMap().hashCode();
                QTaskService.enqueue(new ContactsLoadTask(this));
            }
        }
        tradSimpMode = SettingsManager.getInstance().getVoicePunctuation();
    }

    /**
     * Long text is off for the offline engine, for input modes 1, 2 and 4, and for mode 0 during
     * correction; otherwise it follows the setting. Example: input mode 3 with the setting on
     * returns true.
     */
    private boolean isLongTextEnabled() {
        if (SpeechEngineManager.shouldUseOffline()) {
            return false;
        } else {
            int v2 = SettingsManager.getInstance().getVoiceArea2();
            boolean v3 = SettingsManager.getInstance().isVoiceLongText();

            if (v2 == 1 || v2 == 2 || v2 == 4 || (v2 == 0 && mode == 2)) {
                v3 = false;
            }
            return v3;
        }
    }

    /**
     * Rebuilds the panel content from scratch: a new VoiceWavePanel sized for inputSource and
     * layout, the offline banner decision for mode 1, the long-text tip and red dot, and an
     * accessibility hover handler. Because voiceView is replaced, callers refresh it afterwards,
     * and the old view's animation state is lost.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void layoutPanel() {
        if (contentLayout == null) {
            return;
        }
        contentLayout.removeAllViews();
        int this_height;
        int top;
        int bottom;
        int pew;
        // inputSource 1 pads below the toolbar and above a bottom margin scaled from a fixed
        // design size. On layout 34 the padding is dropped, and the height becomes the floating
        // candidate height or the skin-size scaled keyboard height that showPanel used.
        if (inputSource == 1) {
            top = toolbarHeight;
            if ((!portrait) && (!FloatingKeyboardController.isFloatingEnabled()))
                bottom = (int) (ImeSkinController.scaleWidth * 72f);
            else
                bottom = (int) (ImeSkinController.scaleHeight * 113f);
            this_height = toolbarHeight + panelHeight;
            if (host.getLayoutManager().getCurrentLayout().getId() == 34) {
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    this_height = host.getCandidateDisplay().getPanelHeight();
                    contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                } else {
                    int size = SettingsManager.getInstance().getSkinSize();
                    float base = ImeSkinController.portraitHeight;
                    float[] scales = {1.2f, 1.15f, 1.1f, 1.05f, 1.0f, .95f, 0.9f, 0.85f, 0.8f};
                    this_height = (int) (scales[size - 1] * base);
                    contentLayout.setGravity(Gravity.CENTER);
                }
                bottom = 0;
                top = 0;
            } else {
                contentLayout.setGravity(Gravity.CENTER);
            }
            // pew is the height left for the panel view after padding.
            pew = this_height - top - bottom;
        } else {// 长语音模式
            if (host.getLayoutManager().getCurrentLayout().getId() == 34) {
                contentLayout.setGravity(Gravity.BOTTOM);
                pew = panelHeight;
                bottom = 0;
                top = 0;
            } else {
                top = toolbarHeight;
                if ((!portrait) && (!FloatingKeyboardController.isFloatingEnabled()))
                    bottom = (int) (ImeSkinController.scaleWidth * 75f);
                else
                    bottom = (int) (ImeSkinController.scaleHeight * 113f);
                contentLayout.setGravity(Gravity.CENTER);
                pew = panelHeight - bottom;
            }
        }
        contentLayout.setPadding(0, top, 0, bottom);
        voiceView = new VoiceWavePanel(appContext);
        voiceView.layout(host, state, mode, inputSource, panelWidth, pew);
        voiceView.setClickable(true);
        voiceView.setCallback(this);

        if (voiceView != null) {
            hasOfflineRes = SpeechEngineManager.checkPluginModelExists();
            hasOfflineUpdate = SpeechEngineManager.checkOfflineServiceInstalled();
            if (mode == 1) {
                offlinePromptCount = SettingsManager.getInstance().getOffVoiceUpdateTips();
                networkReady = StorageUtils.isSdCardAvailable() && DictConfigClient.isNetworkAvailable(appContext);
                // Offline banner rules: download (state 1) when online, not downloading, and with
                // neither model nor service; upgrade (state 2) when the service exists but the
                // model doesn't; otherwise no banner. The banner itself shows only on odd prompt
                // counts below 6, but offlinePackState is set regardless.
                if (networkReady && offlinePackManager.isDownloading() == false &&
                        hasOfflineRes == false && hasOfflineUpdate == false) {// 下载离线库
                    if (offlinePromptCount < 6) {
                        if (offlinePromptCount % 2 == 1) {
                            voiceView.setOfflineState(1);
                        }
                    }
                    offlinePackState = 1;
                } else if (networkReady && offlinePackManager.isDownloading() == false
                        && hasOfflineRes == false && hasOfflineUpdate == true) {// 升级语音库
                    if (offlinePromptCount < 6) {
                        if (offlinePromptCount % 2 == 1) {
                            voiceView.setOfflineState(2);
                        }
                    }
                    offlinePackState = 2;
                } else if (hasOfflineRes == false && hasOfflineUpdate == false) {
                    voiceView.setOfflineState(0);
                    offlinePackState = 0;
                } else {
                    voiceView.setOfflineState(0);
                    offlinePackState = 0;
                }
            }
        }
        // The long-text tip shows for inputSource 3 with input mode 0 or 3, the online engine,
        // long text off, and the tip not yet marked as shown.
        if (inputSource == 3) {
            showVoiceMenu = (inputMode == 0 || inputMode == 3)
                    && SpeechEngineManager.shouldUseOffline() == false
                    && SettingsManager.getInstance().isVoiceLongText() == false
                    && SettingsManager.getInstance().isVoiceLongTextTipShown() == false;
            voiceView.setShowPanelHint(showVoiceMenu);
        }
        if (voiceView != null) {
            // The red dot stays until the settings dialog has been opened once.
            if (SettingsManager.getInstance().isVoiceSettingShowed()) {
                voiceView.setShowRedDot(false);
            } else {
                voiceView.setShowRedDot(true);
            }
        }
        contentLayout.addView(voiceView, (int) voiceView.getTotalWidth(), (int) voiceView.getTotalHeight());
        // With accessibility in mode 1, the panel views are disabled for touch, and a hover exit
        // ends the touch as a release would.
        if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled() && mode == 1) {
            rootLayout.setEnabled(false);
            backgroundLayout.setEnabled(false);
            contentLayout.setEnabled(true);
            voiceView.setEnabled(false);
            View.OnHoverListener hoverListener = new View.OnHoverListener() {
                @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public boolean onHover(View v, MotionEvent evt) {
                    switch (evt.getActionMasked()) {
                        case MotionEvent.ACTION_HOVER_EXIT:
                            onTouchEnd();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            };
            contentLayout.setOnHoverListener(hoverListener);
        }
    }

    /**
     * Applies a mode 2 result to the composing text; beyond logging and the hint counter, it acts
     * only when the parsed result was a correction. 重说 and 清空 empty the composition. A delete
     * shows the removed characters in red for 400 ms before the shortened text, and other edits
     * put the corrected clause in place with red marks that clear after 3000 ms.
     */
    public final void commitResult(String text) {
        if (state == -1)
            return;
        voiceView.stopSpin();
        // A completed correction pins the hint counter to 4, so the underline-correction toast no
        // longer shows.
        int count = SettingsManager.getInstance().getVoiceToastCount();
        if (count <= 3) {
            SettingsManager.getInstance().setVoiceToastCount(4);
            SettingsManager.getInstance().hasPendingWrites(16);
        }
        if (inputSource == 1) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b327");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b333");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b331");
        } else if (inputSource == 3) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b328");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b332");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b334");
        }
        if (isErrorCorrection) {
            int position = -1;
            int modifyLen = 0;
            // Only the first position and modifier pair decides between the delete path and the
            // edit path.
            if (positions != null && positions.size() != 0
                    && modifiers != null && modifiers.size() != 0) {
                position = positions.get(0);
                modifyLen = modifiers.get(0);
            }
            // Empty text means the whole clause was deleted, so position 0 with length 0 takes the
            // delete path.
            if (text.isEmpty()) {//整句删除，没有纠错指引
                position = 0;
                modifyLen = 0;
            }
            if (lastCommand.equals("重说") || lastCommand.equals("清空")) {
                recognizedText = "";
                composeEnd = composeStart;
                composing = true;
                host.getRenderContext().getInputConnection().setComposingText("", 1);
            } else {
                composingBuffer.clearSpans();
                composingBuffer.replace(0, composingBuffer.length(), recognizedText);
                // Delete: the removed length is the clause length minus the result length.
                // Example: 今天天气很好 (6) becoming 今天很好 (4) with position 2 marks 2 characters red
                // from selStart + 2. Nothing changes if the result is not shorter.
                if (position != -1 && modifyLen == 0) {
                    int deletePosition = originalText.length() - text.length();
                    if (deletePosition > 0) {
                        markRed(composingBuffer, selStart + position, deletePosition + (selStart + position));
                        underline(composingBuffer);
                        VoiceInputController.highlightSpan(composingBuffer, selStart, selEnd);
                        host.getRenderContext().getInputConnection().setComposingText("", 1);
                        host.getRenderContext().getInputConnection().setComposingText(composingBuffer, 1);
                        composing = true;
                        pendingReplace = true;
                        SpannableStringBuilder sbb = new SpannableStringBuilder(text);
                        markRed(sbb, position, modifyLen + position);
                        if (inputSource == 1) {
                            VoiceInputController.highlightSpan(sbb, 0, sbb.length());
                        }
                        // The buffer is rewritten only when both clause bounds fit inside it;
                        // selEnd moves to the end of the inserted text either way.
                        if (selStart >= 0 && selStart <= composingBuffer.length() && selEnd >= 0 && selEnd <= composingBuffer.length()) {
                            composingBuffer.replace(selStart, selEnd, sbb);
                        }
                        selEnd = selStart + sbb.length();
                        underline(composingBuffer);

                        // After 400 ms, unless a newer edit cleared pendingReplace, the plain
                        // result replaces the red preview and becomes committedText. An emptied
                        // composition sends mode back to inputSource.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pendingReplace) {
                                    recognizedText = composingBuffer.toString();
                                    composeEnd = composeStart + recognizedText.length();
                                    host.getRenderContext().getInputConnection().setComposingText(recognizedText, 1);
                                    committedText = recognizedText;
                                    composing = true;
                                    pendingReplace = false;
                                    if (selStart == selEnd && composeStart != composeEnd) {
                                        committed = false;
                                        pendingReplace = false;
                                    } else if (composeEnd == composeStart) {
                                        mode = inputSource;
                                    }
                                }
                            }
                        }, 400);
                    }
                } else {
                    // Edit: every changed range is marked red in the new clause text, which is
                    // highlighted for inputSource 1 and spliced over the old clause.
                    SpannableStringBuilder sbb = new SpannableStringBuilder(text);
                    if (positions != null && modifiers != null) {
                        for (int i = 0; i < positions.size(); i++) {
                            int position_inner = positions.get(i);
                            int modifyLen_inner = modifiers.get(i);
                            markRed(sbb, position_inner, modifyLen_inner + position_inner);
                        }
                    }
                    // replace text in range selStart ~ selEnd
                    if (inputSource == 1) {
                        VoiceInputController.highlightSpan(sbb, 0, sbb.length());
                    }
                    if (selStart >= 0 && selStart <= composingBuffer.length() && selEnd >= 0 && selEnd <= composingBuffer.length()) {
                        composingBuffer.replace(selStart, selEnd, sbb);
                    }
                    selEnd = selStart + sbb.length();
                    underline(composingBuffer);
                    recognizedText = composingBuffer.toString();
                    composeEnd = composeStart + recognizedText.length();
                    host.getRenderContext().getInputConnection().setComposingText("", 1);
                    host.getRenderContext().getInputConnection().setComposingText(composingBuffer, 1);
                    composing = true;
                    committed = true;
                    // After 3000 ms the marks are stripped, keeping only the underline, unless a
                    // newer edit has cleared committed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (committed) {
                                composingBuffer.clearSpans();
                                underline(composingBuffer);
                                host.getRenderContext().getInputConnection().setComposingText("", 1);
                                host.getRenderContext().getInputConnection().setComposingText(composingBuffer, 1);
                                composing = true;
                                committed = false;
                            }
                        }
                    }, 3000);
                }
            }
            // inputSource 1 closes the panel, and inputSource 3 keeps it only in keep-keyboard
            // mode. Both return to their dictation mode and reopen the send listener.
            if (inputSource == 1) {
                state = 4;
                refreshPanel();
                mode = inputSource;
                dismissPopup();
            } else if (inputSource == 3) {
                if (isCandidateMode) {
                    state = 4;
                    mode = inputSource;
                    refreshPanel();
                } else {
                    state = 4;
                    mode = inputSource;
                    dismissPopup();
                }
            }
            startCloudRecognition();
        }
    }

    /**
     * Colors from..to red. setSpan throws for ranges outside the text or with end before start,
     * and the catch turns such calls into no-ops, so out-of-range engine offsets leave the text
     * unstyled.
     */
    private static void markRed(SpannableStringBuilder sbb, int from, int to) {
        try {
            sbb.setSpan(new ForegroundColorSpan(0xFFFF0000), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
    }

    /**
     * Underlines the whole buffer; like the other span helpers, it ignores setSpan failures.
     */
    private static void underline(SpannableStringBuilder sbb) {
        try {
            sbb.setSpan(new UnderlineSpan(), 0, sbb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
    }

    /**
     * Light-blue background over the selected clause; reversed or out-of-range bounds are ignored.
     */
    private static void highlightSpan(SpannableStringBuilder sbb, int from, int to) {
        try {
            sbb.setSpan(new BackgroundColorSpan(0xFFA3D7EB), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
        }
    }

    /**
     * Finishes the composing region so the editor keeps it as normal text, counts its characters
     * unless input area 2 is set, and resets all composition tracking. It does nothing when no
     * composition is open.
     */
    public final void commitComposing() {
        if (composing) {
            // 统计语音消息
            int area = SettingsManager.getInstance().getVoiceArea2();
            if (area != 2) {
                WordStatistics.getInstance().addTodayCount(Integer.valueOf(recognizedText.length()));
            }
            host.getRenderContext().getInputConnection().finishComposingText();
            committed = false;
            pendingReplace = false;
            composing = false;
            recognizedText = "";
            composeStart = -1;
            composeEnd = -1;
        }
    }

    /**
     * Every phase change also asks the panel to redraw.
     */
    private void setUiState(int what) {
        phase = what;
        refreshPanel();
    }

    /**
     * Phase 4 is set by message 4 when recording ends and recognition begins.
     */
    public final boolean isRecognizing() {
        return phase == 4;
    }

    public final boolean isPopupShowing() {
        return popup != null ? popup.isShowing() : false;
    }

    /**
     * Dismissing the popup fires its dismiss listener, which stops the engine. An open settings or
     * language dialog closes too, except for inputSource 1.
     */
    public final void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // 隐藏语音设置菜单
        if (inputSource != 1) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Pushes the controller's fields into the panel view and redraws; it is skipped with no
     * session or no view.
     */
    private void refreshPanel() {
        if (state != -1 && voiceView != null) {
            voiceView.setLongTextMode(isLongTextEnabled());
            voiceView.setIconState(state);
            voiceView.setLayoutMode(mode);
            voiceView.setCompact(swipeActive);
            voiceView.setButtonIndex(swipeDirection);
            voiceView.setIconIndex(inputMode);
            voiceView.setTextB(commandHint);
            voiceView.invalidate();
        }
    }

    /**
     * Arms a long-press timer for the space key after ending any running session. It stops early
     * for other keys, for the layout with id 12 in a mode whose low bit is set, and when the
     * long-press setting is off; a key whose name lookup returns null skips the space check.
     */
    public final void onKeyPressed(IQSCtrl key, IntPoint touchPos) {
        endSession();
        if (key == null) {
            touchKey = key;
            return;
        }
        String name;
        int keyId = key.getStateValue(1);
        name = host.getCtrlManager().getKeyMapper().getStringValue(keyId);
        if (name != null) {
            try {
                if (!name.equals("\\key_space")) {
                    return;
                }
                if ((host.getLayoutManager().getCurrentLayout().getMode() & 1) != 0
                        && host.getLayoutManager().getCurrentLayout().getId() == 12) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
        if (!SettingsManager.getInstance().isLongPress())
            return;

        if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()) {
            longPressTimeout = 1000;
        } else {
            longPressTimeout = ViewConfiguration.getLongPressTimeout();
        }
        cancelled = false;
        touchRegion = touchPos;
        // Both branches build the same one-shot timer; the tick interval equals the total time, so
        // only onFinish matters.
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
            longPressTimer = new CountDownTimer(longPressTimeout,
                    longPressTimeout) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (host != null) {
                        cancelled = true;
                        host.getEventHandler().handleCtrlMessage(5035, touchKey, 0);
                    }
                }
            };
        } else {
            longPressTimer = new CountDownTimer(longPressTimeout, longPressTimeout) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (host != null) {
                        cancelled = true;
                        host.getEventHandler().handleCtrlMessage(5035, touchKey, 0);
                    }
                }
            };
        }
        // touchKey and keyBounds are set before the timer starts, so onFinish and onTouchMove see
        // this key.
        touchKey = key;
        keyBounds = key.getContentRect();
        if (longPressTimer != null)
            longPressTimer.start(); //开启长按时间倒计时
    }

    /**
     * With the panel open and a key held, mode 1 moves drive swiping. With no panel and the
     * long-press timer armed, moving off the key cancels the timer and returns false. All other
     * cases return true.
     */
    public final boolean onTouchMove(IntPoint touch) {
        if (touchKey != null && touchRegion != null && isPopupShowing()) {
            if (voiceView == null)
                return false;
            float buttonNormalDistance = voiceView.getCurWidth();
            float buttonNormalHeight = voiceView.getCurHeight();
            float totalWidth = voiceView.getTotalWidth();
            float totalHeight = voiceView.getTotalHeight();
            float buttonGap = voiceView.getKeyboardWidth();
            float buttonWidth = voiceView.getButtonWidth();
            float b = voiceView.getBaseY();
            if (mode == 1) {
                long x = touch.x - voiceView.getLeft();
                long y = touch.y - voiceView.getTop() + toolbarHeight; //修正为Toolbar的Y值
                if (host.getLayoutManager().getCurrentLayout().getId() == 34) {
                    y = touch.y - panelHeight + (bottomOffset + toolbarHeight) - voiceView.getTop();
                }
                // Dragging up from the press point by more than the view's base y starts swiping
                // through setVolume(18).
                long b2 = touchRegion.y - touch.y;
                if (swipeActive == false && b2 > b) {
                    if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()) {
                        AccessibilityFeedback.restoreVolume(appContext);
                        host.getAccessibility().playFeedbackSound(R.raw.voice_panel_close);
                    }
                    setVolume(18);
                } else if (swipeActive) {
                    // Button hit-test along one row centered in the view. Example: total width
                    // 600, button span 400, button width 100 and gap 100 give startX 100, endX
                    // 200, endX2 300 and endX3 400, so x 150 picks 12, 250 picks 14 and 350 picks
                    // 16; anything else, or a point outside the row, picks 10.
                    boolean rowValid = (totalHeight / 2 - buttonNormalHeight / 2) <= y && y <= (totalHeight / 2 + buttonNormalHeight / 2);
                    int cmd;
                    float startX = (totalWidth - buttonNormalDistance) / 2;
                    float endX = startX + buttonWidth;
                    float endX2 = endX + buttonGap;
                    float endX3 = endX2 + buttonWidth;

                    if (startX <= x && x <= endX && rowValid) {
                        cmd = 12;
                    } else if (endX < x && x < endX2 && rowValid) {
                        cmd = 14;
                    } else if (endX2 < x && x <= endX3 && rowValid) {
                        cmd = 16;
                    } else {
                        cmd = 10;
                    }
                    // setVolume is called only on a change, so feedback and redraws happen once
                    // per button entered.
                    if (cmd != swipeDirection) {
                        swipeDirection = cmd;
                        setVolume(swipeDirection);
                    }
                }
            }
        } else {
            if (cancelled || touchKey == null || touchRegion == null || longPressTimer == null) {
                return true;
            }
            long x = touch.x - touchRegion.x;
            long y = touch.y - touchRegion.y;
            // Direction tests split at 30 degrees from horizontal, since √3·|y| > |x| holds
            // exactly above that angle, and the finger must also pass a quarter of the key size
            // beyond its edge. Example: a key at y 100 with height 80 cancels upward below y 80
            // and downward beyond y 200.
            if (y < 0 && Math.sqrt(3.0) * Math.abs(y) > Math.abs(x)
                    && touch.y < (keyBounds.y - keyBounds.height * 1.0f / 4.0f)) {
                longPressTimer.cancel();
                return false;
            }
            if (y > 0 && Math.sqrt(3.0) * Math.abs(y) > Math.abs(x)) {
                if (touch.y > (keyBounds.y + keyBounds.height * 5.0f / 4.0f)) {
                    longPressTimer.cancel();
                    return false;
                }
            } else if (x > 0 && Math.abs(x) > Math.sqrt(3.0) * Math.abs(y)) {
                if (touch.x > (keyBounds.x + keyBounds.width * 5.0f / 4.0f)) {
                    longPressTimer.cancel();
                    return false;
                }
            } else if (x < 0) {
                if (Math.abs(x) > Math.abs(y) * Math.sqrt(3.0)
                        && touch.x < (keyBounds.x - keyBounds.width * 1.0f / 4.0f)) {
                    longPressTimer.cancel();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * On release, cancels the long-press timer and asks the panel to finish via message 22, no
     * sooner than minShowDelay after the session started; a swipe also sends the chosen button's
     * release action. Example: released 250 ms after startSession, message 22 is delayed 450 ms.
     */
    public final void onTouchEnd() {
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
        if (isPopupShowing() == true) {
            long now = System.currentTimeMillis();
            long delta = now - lastShowTime;
            Message msg = new Message();
            msg.what = 22;
            if (delta < minShowDelay) {
                mainHandler.sendMessageDelayed(msg, minShowDelay - delta);
            } else {
                mainHandler.sendMessage(msg);
            }
        }
        // Swipe release maps each hovered button to its action (12 to 13, 14 to 15, 16 to 17);
        // releasing outside the buttons only closes the panel.
        if (swipeActive) {
            // 滑动后松开手指发送命令
            if (swipeDirection == 12) {
                setVolume(13);
            } else if (swipeDirection == 14) {
                setVolume(15);
            } else if (swipeDirection == 16) {
                setVolume(17);
            }
            dismissPopup();
        }
        swipeActive = false;
        cancelled = false;
    }

    /**
     * Opens the language dialog for the online engine only. The choice is saved, the long-text
     * flag recomputed, a correction-unsupported toast shown for modes 1 to 4 when correction is
     * on, and inline mode updated.
     */
    private void showLanguagePicker() {
        final boolean offline = SpeechEngineManager.shouldUseOffline();
        if (offline) {
            SkinToastManager.getInstance(host).showToast("离线语音只支持普通话", Toast.LENGTH_SHORT);
            return;
        }
        VoiceDialogManager.SelectionCallback callback = new VoiceDialogManager.SelectionCallback() {
            @Override
            public void onItemSelected(int which) {
                inputMode = which;
                if (mode == 3) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b323");
                } else {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b68");
                }
                if (offline == false) {
                    SettingsManager.getInstance().setVoiceArea2(inputMode);
                    SettingsManager.getInstance().hasPendingWrites(1);
                    voiceView.setLongTextMode(isLongTextEnabled());
                    if (inputMode == 1 && SettingsManager.getInstance().isVoiceModify()) { // 粤语
                        voiceView.setLongTextMode(false);
                        SkinToastManager.getInstance(host).showToast("输入语言为粤语,不支持语音修改",
                                Toast.LENGTH_SHORT);
                    } else if (inputMode == 2 && SettingsManager.getInstance().isVoiceModify()) { // 英语
                        voiceView.setLongTextMode(false);
                        SkinToastManager.getInstance(host).showToast("输入语言为英语,不支持语音修改",
                                Toast.LENGTH_SHORT);
                    } else if (inputMode == 3 && SettingsManager.getInstance().isVoiceModify()) { // 中译英
                        SkinToastManager.getInstance(host).showToast("中译英,不支持语音修改",
                                Toast.LENGTH_SHORT);
                    } else if (inputMode == 4 && SettingsManager.getInstance().isVoiceModify()) { // 英译中
                        voiceView.setLongTextMode(false);
                        SkinToastManager.getInstance(host).showToast("英译中,不支持语音修改",
                                Toast.LENGTH_SHORT);
                    }
                }

                refreshPanel();
                updateInlineMode();
                dialog.dismiss();
            }
        };
        dialog = dialogManager.showLanguageDialog(callback);
    }

    public final void dismissAll() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dismissPopup();
    }

    /**
     * Uses the current selection start as the cursor. In inline mode, a cursor inside unedited
     * composing text opens correction via message 16 after 100 ms; an edited composition or a
     * cursor outside ends the session, and the offline plugin refuses correction. Outside inline
     * mode, the session ends only when correction is off or input mode is not 0.
     */
    @Override
    public final void cancelRecognition() {
        int cursor = ime.getSelectionStart();
        if (state != -1 && inlineMode) {
            cursorPos = cursor;
            if (composing && cursorPos >= composeStart && cursorPos < composeEnd) {
                if (recognizer.isUsingPluginEngine()) {
                    SkinToastManager.getInstance(host).showPositionedToast("离线语音不支持修改", bottomOffset, Toast.LENGTH_SHORT);
                    endSession();
                    dismissPopup();
                } else {
                    // Rebuilds the composition from the editor around the cursor. Example: region
                    // 10 to 16 with the cursor at 13 reads 3 characters before and 3 after, then
                    // compares them with recognizedText.
                    String new_content = host.getRenderContext().getTextBeforeCursor(cursorPos - composeStart)
                            + host.getRenderContext().getTextAfterCursor(composeEnd - cursorPos);
                    if (!new_content.equals(recognizedText)) { // 编辑了之前语音结果
                        endSession();
                        dismissPopup();
                    } else {
                        Message mr = mainHandler.obtainMessage(16);
                        mainHandler.sendMessageDelayed(mr, 100);
                    }
                }
            } else {
                endSession();
                dismissPopup();
            }
        } else if (state != -1 && (!SettingsManager.getInstance().isVoiceModify() || inputMode != 0)) {
            endSession();
            dismissPopup();
        }
    }

    /**
     * Ends listening without ending the session: the engine stops only in phase 2, the panel shows
     * state 4, and the composition is finished.
     */
    public final void finishSession() {
        if (state != -1) {
            if (recognizer != null && phase == 2) {
                stopSession();
            }
            state = 4;
            refreshPanel();
            commitComposing();
        }
    }

    /**
     * Stops the engine in phase 2 and closes the send listener; if a session was open, it marks
     * state -1 and finishes the composition. The popup is left as it is.
     */
    public final void endSession() {
        if (recognizer != null && phase == 2) {
            stopSession();
        }
        getInstance(host).stopCloudRecognition();
        if (state != -1) {
            state = -1;
            commitComposing();
        }
    }

    /**
     * Returns [start, end) offsets in recognizedText covering the segment that holds pos together
     * with the segment before it, where segments end at \p{P} punctuation. Example: for
     * 你好，今天天气很好。我们出去吧！ (marks at 2, 9 and 15), pos 5 gives [0, 10), pos 12 gives [3, 16), and pos
     * 1, in the first segment, extends to [0, 10). Text without punctuation is returned whole, and
     * empty text gives [0, 0].
     */
    private int[] computeClauseBounds(int pos) {
        int[] result = new int[2];
        String string = recognizedText;
        int start = 0;
        int end = recognizedText.length();
        numberPositions.clear();
        Pattern p = Pattern.compile("\\p{P}");
        char[] items = string.toCharArray();
        for (int i = 0; i < recognizedText.length(); i++) {
            if (p.matcher(String.valueOf(items[i])).matches()) {
                numberPositions.add(i);
            }
        }
        for (int i = 0; i < numberPositions.size(); i++) {
            if (i >= 2) {
                start = numberPositions.get(i - 2) + 1;
            }
            if (pos > numberPositions.get(i)) {
                continue;
            }
            end = numberPositions.get(i) + 1;
            if (i == 0 && numberPositions.size() >= 2) {// 落在第一个切分点是取下一句
                end = numberPositions.get(1) + 1;
            }
            break;
        }
        // A cursor past the last mark takes the trailing text plus the segment before it. Example:
        // 你好，今天。再见 with pos 7 gives [3, 8).
        if (numberPositions.size() > 0
                && numberPositions.get(numberPositions.size() - 1) < pos) {
            if (numberPositions.size() >= 2) {
                start = numberPositions
                        .get(numberPositions.size() - 2) + 1;
            }
        }
        result[0] = start;
        result[1] = end;
        return result;
    }

    /**
     * Full teardown: closes dialogs, ends the session, cancels the long-press timer and destroys
     * the engine.
     */
    @Override
    public final void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        endSession();
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
        if (recognizer != null) {
            recognizer.destroyEngine();
        }
    }

    /**
     * Ends the session and closes any open dialog; the popup is not dismissed here.
     */
    @Override
    public final void closeSession() {
        endSession();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Stops the engine. When a composition exists, it also ends the session, closes the panel and
     * drops committedText, so the next result has no context.
     */
    @Override
    public final void resetSession() {
        if (recognizer != null) {
            stopSession();
        }
        if (!recognizedText.isEmpty()) {
            endSession();
            dismissPopup();
            committedText = "";
        }
    }

    /**
     * Dispatches numbered panel actions, also called from onTouchMove and onTouchEnd. 1 opens the
     * language picker, 2 and 20 open settings, 4 starts a correction, 5 posts message 17, 10 to 17
     * give swipe feedback and carry out releases, and 18 starts swiping.
     */
    @Override
    public final void setVolume(int action) {
        switch (action) {
            case 1: {
                if (recognizer != null) {
                    recognizer.releaseEngine();
                }
                state = 4;
                refreshPanel();
                commitComposing();
                showLanguagePicker();
                break;
            }
            case 2:
            case 20: {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b324");
                if (recognizer != null) {
                    recognizer.releaseEngine();
                }
                state = 4;
                if (showVoiceMenu) {
                    voiceView.setShowPanelHint(false);
                }
                refreshPanel();
                commitComposing();
                showVoiceSettings();
                break;
            }
            // Starts a mode 2 session for inputSource 1 unless state is 3, which message 4 sets.
            // With no clause selected, the clause around the cursor is picked, and a cursor at the
            // composition end moves back one so it lands inside the last character. Example:
            // composeStart 10, selStart 6 and composeEnd 16 give cursor 16, then 15, which is
            // offset 5.
            case 4: {
                if (inputSource == 1 && mode == 2 && state != 3) {
                    if (selStart == selEnd) {
                        cursorPos = composeStart + selStart;
                        if (cursorPos == composeEnd) {
                            cursorPos -= 1;
                        }
                        committed = false;
                        pendingReplace = false;
                        // select clause
                        int[] offsets = computeClauseBounds(cursorPos - composeStart);
                        selStart = offsets[0];
                        selEnd = offsets[1];
                        originalText = safeSubstring(recognizedText, selStart, selEnd);

                        composingBuffer.clearSpans();
                        composingBuffer.replace(0, composingBuffer.length(), recognizedText);
                        VoiceInputController.highlightSpan(composingBuffer, selStart, selEnd);
                        VoiceInputController.underline(composingBuffer);
                        host.getRenderContext().getInputConnection().setComposingText("", 1);
                        host.getRenderContext().getInputConnection().setComposingText(composingBuffer, 1);
                        composing = true;
                    }
                    state = 1;
                    startSession(2);
                    phase = 1;
                    refreshPanel();
                }
                break;
            }
            case 5: {
                if (inputSource == 1 && mode == 2) {
                    if (recognizer != null && state == 1) {
                        recognizer.resumeEngine();
                    }
                    refreshPanel();
                    break;
                }
                // For other sources it acts only in states 12, 4, 2 or 1; message 17 is posted
                // after 50 ms and debounced there.
                if (state != 12 && state != 4 && state != 2 && state != 1) {
                    break;
                }
                if (state == 4 && mode == 3) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b329");
                }
                Message msg = mainHandler.obtainMessage(17);
                mainHandler.sendMessageDelayed(msg, 50);
                break;
            }
            case 7: {
                // Sends a delete key only when the last reported selection is non-empty.
                if (cursorStart != cursorEnd) {
                    host.getRenderContext().sendKey(67, false);
                }
                break;
            }
            case 9: {
                endSession();
                popup.dismiss();
                break;
            }
            case 10:
            case 12:
            case 14:
            case 16: {
                refreshPanel();
                // With accessibility, the hovered target is spoken: 12 and 14 have their own
                // phrases, and 10 and 16 share the third.
                if (Build.VERSION.SDK_INT >= 14 && host.getAccessibility().isEnabled()) {
                    String spkStr;
                    if (action == 12) {
                        spkStr = "选择语种";
                    } else if (action == 14) {
                        spkStr = "取消输入";
                    } else {
                        spkStr = "打开设置";
                    }
                    host.getAccessibility().speak(spkStr);
                }
                break;
            }
            case 11: {
                refreshPanel();
                endSession();
                break;
            }
            case 13: {
                refreshPanel();
                endSession();
                showLanguagePicker();
                break;
            }
            // Clears the composing text before ending the session, so commitComposing finishes an
            // empty region.
            case 15: {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b69");
                refreshPanel();
                host.getRenderContext().getInputConnection().setComposingText("", 1);
                endSession();
                break;
            }
            case 17: {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b322");
                endSession();
                showVoiceSettings();
                break;
            }
            // Starts swiping. With an odd offline prompt count below 6, the offline dialog appears
            // instead and the panel closes when it does.
            case 18: {
                if (recognizer != null) {
                    stopSession();
                }
                if (offlinePromptCount < 6 && offlinePromptCount % 2 == 1 && showOfflineUpdateDialog(false)) {
                    dismissPopup();
                    break;
                }
                swipeActive = true;
                refreshPanel();
                break;
            }
            default:
                break;
        }
    }

    public final void setToolbarListener(ToolbarViewNew.ToolbarListener listener) {
        toolbarListener = listener;
    }

    /**
     * Receives the editor selection (selS, selE) and composing region (cS, cE). When the composing
     * region has moved or resized, its text is re-read from the editor, diffOffsets finds the
     * first changed character, and the clause around it is chosen for correction. A -1 bound
     * updates only the selection.
     */
    @Override
    public final void setRecordingRegion(int selS, int selE, int cS, int cE) {
        cursorStart = selS;
        cursorEnd = selE;
        if (cS == -1 || cE == -1) {
            return;
        }
        if (cS != composeStart || cE != composeEnd) {
            String newText = recognizedText;
            try {
                // Handles three cursor positions relative to the region: before it, inside it and
                // after it. Reads are checked for the expected length, and the update is dropped
                // if the editor returned less. Example: cursor 5 with region 8 to 12 reads 7
                // characters after the cursor and takes [3, 7).
                if (selS <= cS) {
                    String cache = host.getRenderContext().getTextAfterCursor(cE - selS);
                    if (cache.length() == cE - selS) {
                        newText = safeSubstring(cache, cS - selS, cE - selS);
                    } else {
                        return;
                    }
                } else if (cS < selS && selS < cE) {
                    newText = host.getRenderContext().getTextBeforeCursor(selS - cS)
                            + host.getRenderContext().getTextAfterCursor(cE - selS);
                } else {
                    // Example: cursor 20 with region 10 to 15 reads 10 characters before the
                    // cursor and keeps the first 5.
                    String preCache = host.getRenderContext().getTextBeforeCursor(selS - cS);
                    if (preCache.length() == selS - cS) {
                        newText = safeSubstring(preCache, 0, cE - cS);
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int diff[];
            diff = diffOffsets(newText);
            recognizedText = newText;
            composeStart = cS;
            composeEnd = cE;
            int[] offsets = computeClauseBounds(diff[0]);
            selStart = offsets[0];
            selEnd = offsets[1];
        }
        // During an inputSource 1 correction, the panel shows edit mode while text is selected.
        if (inputSource == 1 && mode == 2 && voiceView != null) {
            voiceView.setEditMode(selS != selE);
            refreshPanel();
        }
    }

    /**
     * Returns an empty string instead of throwing for null input or out-of-range bounds. Example:
     * ("abc", 2, 5) gives "".
     */
    private static String safeSubstring(String str, int begin, int end) {
        if (str == null) {
            return "";
        }
        String result;
        try {
            result = str.substring(begin, end);
        } catch (IndexOutOfBoundsException exception) {
            result = "";
        }
        return result;
    }

    /**
     * Returns the first index where replaced differs from recognizedText, together with that index
     * shifted by the length change. Example: abcdef to abXdef gives {2, 2}, and abcd to ab gives
     * {2, 4}. When no difference is found within recognizedText, as when text is only appended,
     * {0, 0} is returned.
     */
    private int[] diffOffsets(String replaced) {
        int[] res = new int[2];
        for (int i = 0; i < recognizedText.length(); ++i) {
            if (i == replaced.length() || recognizedText.charAt(i) != replaced.charAt(i)) {
                res[0] = i;
                res[1] = i + recognizedText.length() - replaced.length();
                break;
            }
        }
        return res;
    }

    /**
     * Opens a paused second session on correctionHandler that listens up to 10 seconds for a send
     * command, only in the two chat editors identified by package. It also advances the hint
     * counters: a voice-toast count of 3 moves to 4 here, and the send hint shows until its own
     * counter reaches 3, once the correction hint is done or correction is off.
     */
    private void startCloudRecognition() {
        if (waitingCorrection == true
                && SpeechEngineManager.shouldUseOffline()) {
            return;
        }
        if (host.getRenderContext().isRestrictedInput()) {
            return;
        }
        allowInput = false;
        EditorInfo info = ExpressionInputController.getEditorInfo();
        if (info == null || info.packageName == null) {
            return;
        }
        String pkgname = info.packageName;
        if ("com.tencent.mm".equals(pkgname) == false
                && ExpressionInputController.isQqPackage(pkgname) == false) {
            return;
        }

        int toastCount1 = SettingsManager.getInstance().getVoiceToastCount();
        int commitCount = SettingsManager.getInstance().getVoiceSendToastCount();
        if (toastCount1 == 3) {
            SettingsManager.getInstance().setVoiceToastCount(toastCount1 + 1);
        }
        if ((toastCount1 > 3 || !SettingsManager.getInstance().isVoiceModify()) && commitCount < 3
                && !host.getRenderContext().isRestrictedInput()) {
            SettingsManager.getInstance().setVoiceSendToastCount(++commitCount);
            SkinToastManager.getInstance(host).showPositionedToast("语音识别后,可直接说[发送]", bottomOffset, Toast.LENGTH_LONG);
        }
        SettingsManager.getInstance().hasPendingWrites(16);

        recognizer = SpeechEngineManager.getInstance();
        recognizer.startEngine(appContext, correctionHandler);
        Bundle params = new Bundle();
        params.putDouble("BeginWaitTime", 10.0);
        params.putDouble("EndWaitTime", 10.0);
        recognizer.sendParams(params);
        // The session is paused right after it starts. waitingCorrection and the 10 s timeout mark
        // it as open until stopCloudRecognition runs.
        recognizer.pauseEngine();
        waitingCorrection = true;
        correctionHandler.removeCallbacks(timeoutRunnable);
        correctionHandler.postDelayed(timeoutRunnable, 10000);
    }

    /**
     * Acts only if the listener is open: input is allowed again, resumeEngine is called on the
     * shared engine, and the wait flag is cleared.
     */
    public final void stopCloudRecognition() {
        if (waitingCorrection == true) {
            allowInput = true;
            if (recognizer != null) {
                recognizer.resumeEngine();
            }
            waitingCorrection = false;
        }
    }

    /**
     * Starts the offline plugin engine on the SpeechEngineManager singleton, with callbacks on
     * offlineHandler.
     */
    public final void prepareRecognizer() {
        recognizer = SpeechEngineManager.getInstance();
        recognizer.startPluginEngine(appContext, offlineHandler);
    }

    /**
     * Background job queued by showPanel that passes the current contacts map to
     * CoreVoiceClient.generateContacts.
     */
    private final class ContactsLoadTask implements QTask.Job {
        VoiceInputController controller;

        ContactsLoadTask(VoiceInputController controller) {
            this.controller = controller;
        }

        @Override
        public final int run() {
            StringBuilder names = new StringBuilder();
            StringBuilder phones = new StringBuilder();
            StringBuilder list = new StringBuilder();
            CoreVoiceClient.generateContacts(
                    ContactPhoneStore.getInstance().getMap(),
                    names, phones, list);
            return 2; //  结束任务
        }
    }

    /**
     * Shows the offline download, upgrade or disabled-plugin dialog and returns true. It returns
     * false only when called without noplugin and with no offline action pending. Showing it pins
     * the prompt count to 6, which ends the banner and the swipe-time prompt.
     */
    private boolean showOfflineUpdateDialog(boolean noplugin) {
        if (noplugin == false && offlinePackState == 0) {
            return false;
        }
        needUpgrade = false;
        // The dialog is built on the application context, so it is attached to the keyboard view's
        // window token with the attached-dialog type; its content view is set after show().
        final AlertDialog alert = new AlertDialog.Builder(appContext).create();
        Window window = alert.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = host.getViewManager().getKeyboardView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alert.show();
        window.setContentView(R.layout.offvoice_update_dialog);
        offlinePackManager.setListener(downloadListener);

        // OK logs which dialog was accepted, then checks storage and network before starting the
        // download; downloadListener reports the outcome later.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        alert.dismiss();
                        break;
                    case R.id.ok:
                        if (offlinePackState == 1) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b395");
                        } else if (needUpgrade) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b399");
                        } else {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b397");
                        }
                        if (StorageUtils.isSdCardAvailable() == false) {
                            SkinToastManager.getInstance(null).showMessage("SD卡不存在，请安装SD卡进行下载！", Toast.LENGTH_SHORT);
                            alert.dismiss();
                            break;
                        }
                        if (DictConfigClient.isNetworkAvailable(appContext)) {
                            offlinePackManager.download(true);
                            if (offlinePackState == 1) {
                                Toast.makeText(appContext, "离线语音正在下载", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(appContext, "离线语音正在升级", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(appContext, "网络异常,请稍候重试…", Toast.LENGTH_SHORT).show();
                        }
                        alert.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        Button cancel = (Button) alert.getWindow().findViewById(R.id.cancel);
        cancel.setOnClickListener(listener);
        Button ok = (Button) alert.getWindow().findViewById(R.id.ok);
        ok.setOnClickListener(listener);
        TextView title = (TextView) alert.getWindow().findViewById(R.id.title);
        TextView content = (TextView) alert.getWindow().findViewById(R.id.content);
        String size = appContext.getResources().getString(R.string.offvoice_plugin_size);
        if (offlinePackState == 2) {
            title.setText("升级离线语音");
            content.setText("提高稳定性,识别更准确" + " [" + size + "]");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b396");
            ok.setText("立即升级");
        } else if (offlinePackState == 1) {
            title.setText("下载离线语音");
            content.setText("无需联网也能语音输入" + " [" + size + "]");
            ok.setText("立即下载");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b394");
        } else if (noplugin) {
            title.setText("升级离线语音");
            content.setText("离线语音被禁用,请升级" + " [" + size + "]");
            ok.setText("立即升级");
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b398");
            needUpgrade = true;
        }
        SettingsManager.getInstance().setOffVoiceUpdateTips(6);
        SettingsManager.getInstance().hasPendingWrites(16);
        offlinePromptCount = 6;
        return true;
    }

    /**
     * Inline correction is on only for non-web text fields that are not restricted, with input
     * mode 0, correction enabled, traditionalEnabled set, API 14 or later, and no accessibility.
     */
    private void updateInlineMode() {
        EditorInfo info = ExpressionInputController
                .getEditorInfo();
        if ((info != null && (info.inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT)
                || host.getRenderContext().isRestrictedInput()
                || inputMode != 0
                || !SettingsManager.getInstance().isVoiceModify()
                || !traditionalEnabled
                || Build.VERSION.SDK_INT < 14
                || accessibilityMode) {
            inlineMode = false;
        } else {
            inlineMode = true;
        }
    }

    /**
     * Marks the settings dialog as seen, which removes the red dot at the next layout, and opens
     * it. Choice 0 recomputes long-text mode. Choice 3 closes the panel and starts
     * VoiceSettingActivity with NEW_TASK, which Android requires when an activity is started from
     * a non-activity context.
     */
    private void showVoiceSettings() {
        if (!SettingsManager.getInstance().isVoiceSettingShowed()) {
            SettingsManager.getInstance().markVoiceSettingShowed();
            SettingsManager.getInstance().hasPendingWrites(16);
        }

        VoiceDialogManager.SelectionCallback callback = new VoiceDialogManager.SelectionCallback() {
            @Override
            public void onItemSelected(int which) {
                switch (which) {
                    case 0:
                        if (voiceView != null) {
                            boolean value = isLongTextEnabled();
                            voiceView.setLongTextMode(value);
                            voiceView.invalidate();
                        }
                        break;
                    case 3: {
                        dismissPopup();
                        Intent setting = new Intent(appContext, VoiceSettingActivity.class);
                        setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        appContext.startActivity(setting);
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        dialog = dialogManager.showSettingDialog(callback);
    }
}
