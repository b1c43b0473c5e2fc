/*
 * Runs the press-and-hold voice input panel shown over the keyboard. A press on the space control
 * starts a CountDownTimer; when it finishes, the pressed control is sent to the param's notify
 * handler. openVoiceWindow lays out a PopupWindow, starts a VoiceProxy wired to mHandler, and adds
 * a VoiceLongView. The proxy and an animation Timer report back as mHandler messages, which update
 * mState, the level fields and the rotation, then push them into the view through invalidateView.
 * move either cancels the pending long press on a swipe or, once the panel is open, switches to a
 * slide-up strip of three button areas; up stops listening and acts on the area last highlighted.
 */
package com.tencent.qqpinyin.voice;

import com.tencent.qqpinyin.skin.ctrl.QSCtrl;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.QQPYInputMethodService;
import com.tencent.qqpinyin.accessibility.AccessibilityProviderManager;
import com.tencent.qqpinyin.client.OneHandManager;
import com.tencent.qqpinyin.report.sogou.DataLogger;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.ConfigSetting;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.IQSParam;
import com.tencent.qqpinyin.skin.keyboard.QSKeyboard;
import com.tencent.qqpinyin.skin.platform.QSInputMgr;
import com.tencent.qqpinyin.skin.qstypedef.QSPoint;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.util.QFile;
import com.tencent.qqpinyin.util.QSDCard;
import com.tencent.qqpinyin.util.ToastManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance is shared process-wide through the static mVoiceLongManager, so its fields carry
 * over from one gesture to the next.
 */
public class VoiceLongManager implements VoiceState {
    /**
     * Key under which an error message's Bundle holds an int code that handler case 2 turns into
     * text with VoiceClient.errorMsg.
     */
    private final static String BUNDLE_KEY = "ERROR";
    /**
     * Optional ready-made error text in the same Bundle, read only when VoiceProxy.isUseOffVoice()
     * is true; when it is empty, the int code is used instead.
     */
    private final static String BUNDLE_KEY_OFF = "ERROR_OFF";
    /**
     * Set to the candidate view in openVoiceWindow; its height and window location drive the popup
     * position and the container padding.
     */
    private static View mParentView;
    /**
     * Recomputed from the current configuration on each openVoiceWindow; it picks the layout
     * branch in addVoiceView and move and the hit-test band in setSlideUpMovePosition.
     */
    private boolean isPort = false;
    /**
     * Static initializers run once at class load, so these margins copy whatever QSKeyboard's
     * paddings hold at that moment.
     */
    private static int BOARD_MARGIN_TOP = QSKeyboard.mPaddingY;
    private static int BOARD_MARGIN_LEFT = QSKeyboard.mPaddingX;
    /**
     * Captured from the keyboard view in openVoiceWindow; the width is also the reference for the
     * horizontal button columns in setSlideUpMovePosition.
     */
    private int mKeyboardHeight, mKeyboardWidth;
    public static final int TIME_DURATION = 50;

    public static final int PRESTATE_TIME = 150;

    /**
     * mMaxVoice starts at 1 and only ever rises in handler case 7; mLastVoice is -1 until a level
     * arrives and goes back to -1 on message 8.
     */
    float mMaxVoice = 1;
    float mLastVoice = -1;

    /**
     * Running count and sum of level samples, added to in handler case 7.
     */
    int mVoiceAccount = 0;
    float mSumVoice = 0;

    private LinearLayout mContainerView0;
    private LinearLayout mContainerView1;

    /**
     * Built once in the constructor and reused for every open; dismissing it runs the
     * OnDismissListener set there.
     */
    PopupWindow mPopupWindow;
    private VoiceLongView mIconView;
    /**
     * Values seen here: 1 after open and after a result, 2 from message 9, 3 after errors, 4 from
     * message 4 (what isWaiting reports). stop and onDismiss call stopListening only in state 2.
     */
    int mState;

    /**
     * Candidate view height from openVoiceWindow; setSlideUpMovePosition scales it to place the
     * vertical band of the button strip.
     */
    private int mCandHeight;
    /**
     * Error text waiting to be toasted; case 2 fills it, and it is cleared once shown or on
     * message 8. If case 2 did not show it, stop() toasts it later.
     */
    String msgStr = null;
    IQSParam mQSParam;

    /**
     * Static and reassigned in the constructor; the field initializer for builder uses it when the
     * instance is created.
     */
    static Context mContext = QQPYInputMethodApplication.getApplictionContext();
    private static VoiceLongManager mVoiceLongManager = null;

    /**
     * Long-press delay in milliseconds for down's CountDownTimer: 2000 when accessibility is
     * enabled, else the system long-press timeout.
     */
    public static int time = 0;

    /**
     * Returns null until getInstance(IQSParam) has created the instance.
     */
    public static VoiceLongManager getInstance() {
        return mVoiceLongManager;
    }
    /**
     * Creates the instance on the first call only; later calls return it and ignore their
     * argument.
     */
    public static VoiceLongManager getInstance(IQSParam qsparam) {
        if(mVoiceLongManager == null) {
            mVoiceLongManager = new VoiceLongManager(qsparam);
        }
        return mVoiceLongManager;
    }

    /**
     * Set in openVoiceWindow and set to null in move when slide-up starts, so the later null
     * checks guard calls after the proxy has been dropped.
     */
    VoiceProxy mVoiceProxy;

    /**
     * Handler() binds to the Looper of the thread that creates the instance. VoiceProxy gets this
     * handler in openVoiceWindow, and resetTimer's task and openVoiceWindow post to it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A recognition result: a list of candidate lists, of which only the first string
                // of the first list is used.
                case 1: {
                    hideWindow();
                    List<List<String>> resultList = (List<List<String>>) msg.obj;
                    // A null or empty list still ends in state 1, but an empty first string breaks
                    // out before updateState(1).
                    if (resultList != null && resultList.size() > 0
                            && resultList.get(0) != null && resultList.get(0).size() > 0) {
                        String strText = resultList.get(0).get(0);
                        if (strText == null || strText.length() == 0) {
                            break;
                        }
                        // Converts only when the traditional/simplified setting equals an integer
                        // resource; simToTradWord returning null falls back to the unconverted
                        // text.
                        if (ConfigSetting.getInstance().getTradSimpConf()
                                == mContext.getResources().getInteger(2131492866)) {
                            // The converter writes into a buffer of strText.length() chars, and
                            // only those chars are kept. This assumes the conversion keeps a
                            // one-to-one length.
                            char[] result = new char[strText.length()];
                            String trad = IMProxy.GetInstance().simToTradWord(strText);
                            (trad != null ? trad : strText).getChars(0, strText.length(), result, 0);
                            char[] newresult = new char[strText.length()];
                            System.arraycopy(result, 0, newresult, 0,
                                    strText.length());
                            strText = new String(newresult);
                        }
                        if (mQSParam != null && mQSParam.getPlatform() != null) {
                            mQSParam.getPlatform().commitString(strText);
                        }
                        // The notification is sent even when the platform check above skipped the
                        // commit.
                        mQSParam.getNotify().msgProc(6002, strText, null);
                    }
                    updateState(1);
                }
                break;
                // An error report; it is ignored while the finger is in slide-up or once the state
                // is already 3.
                case 2: {
                    if (Build.VERSION.SDK_INT >= 14 && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()
                            ) {
                        AccessibilityProviderManager.openVolume(mContext);
                    }
                    if (!isSlideUp && mState != 3) {
                        Bundle bd = msg.getData();
                        if (VoiceProxy.isUseOffVoice()) {
                            String msgStr_off = bd.getString(BUNDLE_KEY_OFF);
                            if (msgStr_off != null && msgStr_off.length() > 0) {
                                msgStr = msgStr_off;
                            } else {
                                int nErrorCode = bd.getInt(BUNDLE_KEY);
                                msgStr = VoiceClient.errorMsg(nErrorCode);
                            }
                        } else {
                            int nErrorCode = bd.getInt(BUNDLE_KEY);
                            msgStr = VoiceClient.errorMsg(nErrorCode);
                        }
                        // In the waiting state the error closes the panel at once and toasts, then
                        // leaves the switch.
                        if (mState == 4) {
                            mState = 3;
                            updateState(mState);
                            hideWindow();
                            if (msgStr != null) {
                                ToastManager.getInstance(null).show(msgStr,
                                        100);
                                msgStr = null;
                            }
                            break;
                        }

                        // Otherwise the panel is quit and the error toasted only if it is showing
                        // and not in state 1, or if accessibility is on. If neither holds, msgStr
                        // stays set for stop() to show.
                        if (mState != 1 && isVoiceOn()) {
                            if (mVoiceProxy != null) {
                                mVoiceProxy.onQuit();
                            }
                            hideWindow();
                            if (msgStr != null) {
                                ToastManager.getInstance(null).show(msgStr,
                                        100);
                                msgStr = null;
                            }
                        } else if (Build.VERSION.SDK_INT >= 14 && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()
                                ) {
                            if (mVoiceProxy != null) {
                                mVoiceProxy.onQuit();
                            }
                            hideWindow();
                            if (msgStr != null) {
                                ToastManager.getInstance(null).show(msgStr,
                                        100);
                                msgStr = null;
                            }
                        }

                        // Every path that reaches this point ends in state 3.
                        mState = 3;
                        updateState(mState);
                    }
                }
                break;
                // Entering the waiting state: plays the tip sound or vibrates, then starts the 150
                // ms animation timer that posts message 11.
                case 4: {
                    if (Build.VERSION.SDK_INT >= 14
                            && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()) {
                        AccessibilityProviderManager.openVolume(mContext);
                        voiceTips(2131099665);
                    } else {
                        voiceTips(-1);
                    }
                    updateState(4);
                    resetTimer();
                }
                break;
                // A level sample in msg.obj as a Float. Both branches below add it to the sum and
                // increment the count; for example, samples 0.4 then 0.6 give sum 1.0 and count 2.
                case 7: {
                    mLastVoice = (Float) (msg.obj);
                    if (mLastVoice > mMaxVoice)
                        mMaxVoice = mLastVoice;

                    if (mVoiceAccount == 0) {
                        mSumVoice = mLastVoice;
                        mVoiceAccount++;
                    } else {
                        if (mLastVoice < ((mVoiceAccount < 50) ? 50 : 2) * mSumVoice
                                / mVoiceAccount
                                || mVoiceAccount < 10) {
                            // 正常情况
                            mSumVoice += mLastVoice;
                            mVoiceAccount++;
                        } else {
                            // 过大的数
                            mSumVoice += mLastVoice;
                            mVoiceAccount++;
                        }
                    }

                    invalidateView();
                }
                break;
                // A tick from resetTimer: adds 45 degrees, so at 150 ms per tick the view turns a
                // full 360 degrees every 8 ticks (1.2 s). The angle is not wrapped here and goes
                // back to 0 only on message 8.
                case 11:
                    degrees += 45;
                    invalidateView();
                    break;
                // Resets the panel for a new session: state 1, no rotation, no level, no pending
                // error.
                case 8:
                    updateState(1);
                    degrees = 0;
                    mLastVoice = -1;
                    msgStr = null;
                    break;
                case 9: {
                    updateState(2);
                }
                break;
                // Posted 350 ms after openVoiceWindow to give the start cue, skipped if an error
                // has already put the state at 3.
                case 13: {// 开始录音
                    if(mState != 3) {
                        if (Build.VERSION.SDK_INT >= 14
                               && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()) {
                                voiceTips(2131099666);

                                // Blocks the handler thread while the start tip from voiceTips is
                                // still playing, before the accessibility volume is closed.
                                isVoice();
                                // 关闭辅助功能的声音.
                                AccessibilityProviderManager.closeVolume(mContext);

                            } else {
                                voiceTips(-1);
                            }
                    }
                }
                break;
                // Offline service failure: toasts a fixed message, restores accessibility volume,
                // closes the panel and goes to state 3.
                case 15: {// 关闭录音
                    ToastManager.getInstance(mQSParam).show("离线语音服务异常，请稍后再试…", Toast.LENGTH_SHORT);

                    if (Build.VERSION.SDK_INT >= 14
                            && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()
                            ) {
                        AccessibilityProviderManager.openVolume(mContext);
                    }

                    hideWindow();

                    mState = 3;
                    updateState(mState);
                }
                break;
                // Final single-string result: spoken commands are tried first through
                // handleKeyWords, and only unhandled text is committed.
                case 14: // 最终routine
                {
                    hideWindow();

                    String tmpResult = (String) msg.obj;
                    if (tmpResult != null && tmpResult.length() != 0) {
                        if (ConfigSetting.getInstance().getTradSimpConf()
                                == mContext.getResources().getInteger(2131492866)) {
                            // Same buffer sizing and one-to-one length assumption as the
                            // conversion in case 1.
                            char[] result = new char[tmpResult.length()];
                            String trad = IMProxy.GetInstance().simToTradWord(tmpResult);
                            (trad != null ? trad : tmpResult).getChars(0, tmpResult.length(), result, 0);
                            char[] newresult = new char[tmpResult.length()];
                            System.arraycopy(result, 0, newresult, 0,
                                    tmpResult.length());
                            tmpResult = new String(newresult);
                        }
                        if (mQSParam != null && mQSParam.getPlatform() != null && !handleKeyWords(mQSParam, tmpResult)) {
                            mQSParam.getPlatform().commitString(tmpResult);
                        }
                        mQSParam.getNotify().msgProc(6002, tmpResult, null);
                        // The state goes to 1 only for non-empty text; an empty result just closes
                        // the panel.
                        updateState(1);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Rotation angle handed to the view by invalidateView, stepped by message 11.
     */
    int degrees = 0;

    /**
     * Slide-up mode and the three highlight flags are set during move and cleared at the end of
     * up.
     */
    boolean isSlideUp = false;
    private boolean isDelBtnOn = false;
    private boolean isDialectBtnOn = false;
    private boolean isDownloadBtnOn = false;

    /**
     * Created once with the application context and reused, so each chooseLanguageDialog call
     * overwrites its title, items and buttons before create().
     */
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    AlertDialog dialog;
    /**
     * Selected item index, updated on every tap in the list and saved only from the confirm
     * button.
     */
    int choice;


    /**
     * A cancelled java.util.Timer cannot schedule again, which is why resetTimer builds a new
     * Timer after stopTimer.
     */
    Timer mTimer = new Timer();
    TimerTask mTimerTask = null;
    protected AudioManager m_AudioMgr = null;
    private Vibrator m_Vibrator = null;
    private int mRingVolume;
    MediaPlayer mp = null;

    /**
     * Private so that instances come only from getInstance(IQSParam).
     */
    private VoiceLongManager(IQSParam qsparam) {
        mQSParam = qsparam;
        mContext = QQPYInputMethodApplication.getApplictionContext();

        mPopupWindow = new PopupWindow(mContext);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOutsideTouchable(true);
        // Not focusable, with INPUT_METHOD_NOT_NEEDED, so the popup does not take key focus from
        // the editor or interact with the input method window.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // Runs on every dismissal (hideWindow, outside touch, container click or key), so the
        // animation timer and the proxy are stopped however the panel closes.
        mPopupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (Build.VERSION.SDK_INT >= 14
                                && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()
                                ) {
                            // 停掉.打开辅助功能的语音服务
                            AccessibilityProviderManager.openVolume(mContext);
                        }

                        stopTimer();
                        if (mVoiceProxy != null) {
                            if (VoiceProxy.isUseOffVoice()) {
                                mVoiceProxy.onQuit();
                                mVoiceProxy.hide();
                            } else {
                                // Online mode calls stopListening only while listening (state 2);
                                // offline mode also calls hide() on the proxy.
                                if (mState == 2) {
                                    mVoiceProxy.stopListening();
                                }
                                mVoiceProxy.onQuit();
                            }
                        }
                    }
                });

        // The long-press delay is fixed once at construction and is not updated if accessibility
        // is toggled later.
        if(Build.VERSION.SDK_INT >= 14
               && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()
               ) {
            time = 2000;
        } else {
            time = ViewConfiguration.getLongPressTimeout();
        }
        //下载离线语音插件
        mVoiceDownloadManager = VoiceDownloadManager.getInstance(mContext,mQSParam);
    }

    /**
     * A fresh VoiceLongView is made on each call and sized to its drawing size plus PADDING on
     * each side. If mContainerView1 does not exist yet, the view is made but not attached.
     */
    private void addVoiceView() {
        mIconView = new VoiceLongView(mContext);
        mIconView.init(mQSParam, mVoiceProxy);

        mIconView.setClickable(true);
        if (mContainerView1 == null) {
            return;
        }
        mContainerView1.removeAllViews();
        mContainerView1.addView(mIconView, (int) mIconView.getViewWidth()
                        + VoiceLongView.PADDING * 2,
                (int) mIconView.getViewHeight() + VoiceLongView.PADDING * 2);

        // Portrait: the icon is centred with top padding of the parent height divided by 1.5 plus
        // margin; for example, a 120 px candidate bar gives 80 px plus BOARD_MARGIN_TOP.
        if (isPort) {
            mContainerView1.setGravity(Gravity.CENTER);
            mContainerView1.setPadding(BOARD_MARGIN_LEFT, (int) (mParentView
                    .getHeight() / 1.5f) + BOARD_MARGIN_TOP,BOARD_MARGIN_LEFT,(mKeyboardHeight / 6 + 2));
        } else {
            // Landscape: the side padding centres a band as wide as the real screen height; for
            // example, a 1920 px keyboard and 1080 px screen height give (1920-1080)/2 = 420 px
            // plus margin on each side. Method id 34 uses the full parent height as top padding,
            // other methods a quarter of it.
            mContainerView1.setGravity(Gravity.CENTER_HORIZONTAL);
            if(mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) {
                mContainerView1
                        .setPadding(
                                BOARD_MARGIN_LEFT
                                        + (mKeyboardWidth - mQSParam.getPlatform().getRealScreenHeight())
                                        / 2, mParentView.getHeight() + BOARD_MARGIN_TOP,
                                BOARD_MARGIN_LEFT
                                        + (mKeyboardWidth - mQSParam.getPlatform().getRealScreenHeight())
                                        / 2, BOARD_MARGIN_TOP);
            }else {
                mContainerView1
                        .setPadding(
                                BOARD_MARGIN_LEFT
                                        + (mKeyboardWidth - mQSParam.getPlatform().getRealScreenHeight())
                                        / 2, mParentView.getHeight() / 4 + BOARD_MARGIN_TOP,
                                BOARD_MARGIN_LEFT
                                        + (mKeyboardWidth - mQSParam.getPlatform().getRealScreenHeight())
                                        / 2, BOARD_MARGIN_TOP);
            }
        }
    }

    /**
     * Does nothing if the dialog is already showing, so repeated taps do not stack dialogs.
     */
    private void chooseLanguageDialog() {// 语言选择对话框
        if (dialog != null && dialog.isShowing()){
            return ;
        }

        builder.setTitle("选择语种");
        builder.setIcon(2130837757);
        boolean useOffVoice = VoiceProxy.isUseOffVoice();
        String[] items = null;

        // In offline mode only the first language is offered and preselected, and the confirm
        // handler saves nothing.
        if (useOffVoice) {
            choice = 0;

            items = new String[]{"普通话"};

        } else {
            choice = ConfigSetting.getInstance().getVoiceArea();

            items = new String[]{"普通话", "粤语", "英语"};

        }
        builder.setSingleChoiceItems(items, choice,
                new DialogInterface.OnClickListener() {// 加入点击监听事件，获取当前选项
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        choice = which;
                    }
                });

        // The positive button carries the cancel label and only dismisses; the negative button
        // carries the confirm label and stores choice, commits the setting and logs the switch.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A final copy of the mode, captured by the confirm handler.
        final boolean finalUseOffVoice = useOffVoice;
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!finalUseOffVoice) {
                    ConfigSetting.getInstance().setVoiceArea(choice);
                    ConfigSetting.getInstance().commit(1);
                    DataLogger.getInstance().log(DataLogger.VOICE_SPACE_KEY_SWITCH_LANGUAGE);
                }
            }
        });
        dialog = builder.create();
        Window window = dialog.getWindow();

        // Attaches the dialog to the keyboard view's window token as an attached-dialog window,
        // since a dialog built on the application context has no activity window of its own to
        // attach to.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = mQSParam.getViewManager().getKeyboardView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // After the dialog closes, the one-hand mode animation is restarted if one-hand mode is
        // open.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (OneHandManager.getIsOpen()) {
                    mQSParam.getOneHandManager().startTransAnimationTimerTask();
                }
            }
        });
        dialog.show();
    }


    /**
     * Returns true only when the system stream volume is above zero; it also fetches AudioManager
     * and loads sound effects on every call.
     */
    private boolean getSoundConfig() {
        boolean shouldPlayToneInSilent = false;
        m_AudioMgr = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        m_AudioMgr.loadSoundEffects();
        mRingVolume = m_AudioMgr.getStreamVolume(AudioManager.STREAM_SYSTEM);
        if (mRingVolume > 0) {
            shouldPlayToneInSilent = true;
        }
        return shouldPlayToneInSilent;
    }

    /**
     * Returns true when the text was a spoken command and was applied, telling handler case 14 not
     * to commit it. The text must be non-null.
     */
    final boolean handleKeyWords(IQSParam param, String value) {
        //处理清空
        if (value.equals("清空")) {
            // Clears the field by selecting all and then sending a delete key.
            param.getPlatform().performContextMenuAction(android.R.id.selectAll);
            param.getPlatform().simulateKey(KeyEvent.KEYCODE_DEL, false);
            return true;
        }

        //处理换行
        if (value.equals("换行")) {
            param.getPlatform().getInputConnection().commitText("\r\n", 1);
            return true;
        }

        EditorInfo editorInfo = param.getExpressionManager().getEditorInfo();
        // The send command applies only in two specific editor packages, and only when there is
        // text before the cursor and none after it.
        if (editorInfo != null && editorInfo.packageName != null) {
            String packageName = editorInfo.packageName;
            if (packageName.equals("com.tencent.mm") || packageName.equals("com.tencent.mobileqq")) {//微信和QQ
                int pos = ((QQPYInputMethodService) param.getPlatform().getService()).getCursorPosition();
                CharSequence afterString = param.getPlatform().getInputConnection().getTextAfterCursor(1, pos);
                CharSequence beforString = param.getPlatform().getInputConnection().getTextBeforeCursor(1, pos);
                //处理发送
                if (value.equals("发送") && beforString != null && beforString.length() > 0 && (afterString == null || afterString.length() == 0)) {
                    param.getPlatform().simulateKey(66, 0, 3);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies every display field into the view and redraws it. It needs mIconView, which exists
     * only after addVoiceView has run.
     */
    final void invalidateView() { // 将当前的状态对应传送给view，进行显示
        mIconView.setState(mState);
        mIconView.setDegrees(degrees);
        mIconView.setMaxVoice(mMaxVoice);
        mIconView.setLastVoice(mLastVoice);
        mIconView.setSlideUp(isSlideUp);
        mIconView.setDelBtnOn(isDelBtnOn);
        mIconView.setDialectBtnOn(isDialectBtnOn);
        mIconView.setDownloadBtnOn(isDownloadBtnOn);
        mIconView.invalidate();
    }


    /**
     * Where the current gesture started, set by down; move measures all offsets from it.
     */
    private QSPoint mDownPoint;

    /**
     * Clears all three highlights and then sets at most one. The vertical band starts at a
     * multiple of mCandHeight and is mDelHeight tall: -1 for method 34, 2.6 for method 30 in
     * portrait, 2 for other portrait methods, 0.9 in landscape.
     */
    private void setSlideUpMovePosition(QSPoint point) {// 判断手指达到哪个功能区域
        float mDelWidth = mIconView.getDelWidth();
        float mDelHeight = mIconView.getDelHeight();
        float mDelBtnW = mIconView.getDelButtonWidth();
        // 实际的位置，要考虑rect位置为0的偏移
        boolean isOnBtn = false;
        isDialectBtnOn = false;
        isDelBtnOn = false;
        isDownloadBtnOn = false;

        if(isPort) {
            if(mQSParam.getKeyboardMgr().getCurrentKeyboard()
                    .getMethodId() == 34) {
                if(point.y > -1 * mCandHeight && point.y <  -1 * mCandHeight + mDelHeight) {
                    isOnBtn = true;
                } else {
                    isOnBtn = false;
                }
            } else if(mQSParam.getKeyboardMgr().getCurrentKeyboard()
                    .getMethodId() == 30) {
                if (point.y > 2.6f * mCandHeight && point.y < 2.6f * mCandHeight + mDelHeight) {
                    isOnBtn = true;
                } else {
                    isOnBtn = false;
                }
            } else {
                if (point.y > 2 * mCandHeight && point.y < 2 * mCandHeight + mDelHeight) {
                    isOnBtn = true;
                } else {
                    isOnBtn = false;
                }
            }
        }else {
            if(mQSParam.getKeyboardMgr().getCurrentKeyboard()
                    .getMethodId() == 34) {
                if(point.y > -1 * mCandHeight && point.y <  -1 * mCandHeight + mDelHeight) {
                    isOnBtn = true;
                } else {
                    isOnBtn = false;
                }
            } else {
                if (point.y > 0.9f * mCandHeight && point.y < 0.9f * mCandHeight + mDelHeight) {
                    isOnBtn = true;
                } else {
                    isOnBtn = false;
                }
            }
        }

        // Three equal columns of width mDelBtnW begin at the keyboard centre minus half of
        // mDelWidth. For example, width 1080, mDelWidth 600 and mDelBtnW 200 give dialect
        // (240,440), delete (440,640) and download (640,840); a point exactly on an edge
        // highlights nothing.
        if (isOnBtn) {
            if (point.x > mKeyboardWidth / 2 - mDelWidth / 2 + 0 * mDelBtnW
                    && point.x < mKeyboardWidth / 2 - mDelWidth / 2 + mDelBtnW
                    * 1) {
                isDialectBtnOn = true;
                isDelBtnOn = false;
                isDownloadBtnOn = false;
            } else if (point.x > mKeyboardWidth / 2 - mDelWidth / 2 + mDelBtnW
                    * 1
                    && point.x < mKeyboardWidth / 2 - mDelWidth / 2 + mDelBtnW
                    * 2) {
                isDelBtnOn = true;
                isDialectBtnOn = false;
                isDownloadBtnOn = false;
            } else if (point.x > mKeyboardWidth / 2 - mDelWidth / 2 + mDelBtnW
                    * 2
                    && point.x < mKeyboardWidth / 2 - mDelWidth / 2 + mDelBtnW
                    * 3) {
                isDelBtnOn = false;
                isDialectBtnOn = false;
                isDownloadBtnOn = true;
            }
            // The download highlight is dropped when VoiceProxy.isPackageInstalling reports true
            // for the offline service package.
            if (VoiceProxy.isPackageInstalling(mContext, "com.evrovan.speech.offlineservice")) {
                isDownloadBtnOn = false;
            }
        }

    }

    /**
     * After this the Timer cannot be reused; the next resetTimer makes a new one.
     */
    final void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }


    /**
     * Redraws only when the value changes; assigning mState before the call makes it skip the
     * redraw.
     */
    final void updateState(int state) {
        if (state != mState) {
            mState = state;
            invalidateView();
        }
    }

    /**
     * Each press clears the long-press flag and records the start point. A null control only
     * clears mCtrl, and no timer is started.
     */
    public void down(QSCtrl ctrl, QSPoint point) {//空格键按下时初始化
        isLongPress = false;

        mDownPoint = point;
        if (ctrl == null) {
            mCtrl = ctrl;
        } else {
            // The previous timer is cancelled before being replaced; both branches build the same
            // one-shot timer whose interval equals its duration, so only onFinish matters.
            if (mLongPressTimer != null) {
                mLongPressTimer.cancel();
                mLongPressTimer = null;
                mLongPressTimer = new CountDownTimer(time, time) {
                    @Override
                    public void onFinish() {
                        processLongPress();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                };
            } else {
                mLongPressTimer = new CountDownTimer(time, time) {
                    @Override
                    public void onFinish() {
                        processLongPress();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                };
            }

            int cmdIdx = ctrl.getCommitString(1);
            String spaceType = mQSParam.getPoolMgr().getStringPool().getStringPtr(cmdIdx);
            // The timer starts only for a control whose commit string is the space key, on a
            // keyboard whose category bit 0 is clear or whose method id is not 12. For example,
            // category 1 with method 12 never arms it.
            if (spaceType != null && spaceType.equals("\\key_space") && ((mQSParam.getKeyboardMgr().getCurrentKeyboard()
                    .getCategory() & 1) == 0 || mQSParam.getKeyboardMgr().getCurrentKeyboard()
                    .getMethodId() != 12)) {
                mCtrl = ctrl;
                mRect = ctrl.getScreenRect();
                if (mLongPressTimer != null) {
                    mLongPressTimer.start();
                }
            }
        }
    }

    /**
     * Dismissing runs the popup's OnDismissListener, which stops the timer and quits the proxy.
     */
    public void hideWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
        }
    }

    public boolean isDialogShow() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Only with accessibility on, this loops on the calling thread until the player stops playing;
     * an exception releases the player.
     */
    public void isVoice() {// 等待提示音播放结束
        if (Build.VERSION.SDK_INT >= 14 && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()
                ) {
            try {
                if (mp != null)
                    while (mp.isPlaying()) {
                    }
            } catch (Exception e) {

                mp.release();
                mp = null;
            }
        }
    }

    public boolean isVoiceOn() {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    public boolean isWaiting() {
        return mState == 4;
    }

    /**
     * Returns false when the move cancelled the pending long press. Before the panel is open it
     * only classifies the swipe; after that it drives slide-up mode.
     */
    public boolean move(QSPoint point) {// 移动手指时调用
        if (mCtrl == null || mDownPoint == null || !isVoiceOn()) {
            if (isLongPress) {
                return true;
            }
            if (mCtrl == null || mDownPoint == null || mLongPressTimer == null) {
                return true;
            }
            long x = point.x - mDownPoint.x;
            long y = point.y - mDownPoint.y;
            // Counts as an upward swipe when the angle from vertical is under 60 degrees
            // (|y|*sqrt(3) > |x|) and the finger is above the control's top by a quarter of its
            // height. For example, a control at y 1000 with height 100 and a move to y 950 with a
            // horizontal offset of 10 cancels.
            if (y < 0 && Math.sqrt(3) * Math.abs(y) > Math.abs(x)
                    && point.y < mRect.y - mRect.height * 1.0F / 4) {
                //上
                mLongPressTimer.cancel();
                return false;
            }
            // Inside the control's rectangle grown by 25 percent on each side, the press stays
            // alive.
            if ((point.x > mRect.x - 1.0F * mRect.width / 4)
                    && (point.x <= mRect.x + 1.25F * mRect.width)
                    && (point.y >= mRect.y - 0.25F * mRect.height)
                    && point.y <= mRect.y + 1.25F * mRect.height) {
                return true;
            } else if (y > 0
                    && Math.sqrt(3) * Math.abs(y) > Math.abs(x)) {
                if (point.y > mRect.y + mRect.getHeight() * 1.25F) {
                    //下
                    mLongPressTimer.cancel();
                    return false;
                }
            } else if (x > 0 && Math.abs(x) > Math.sqrt(3) * Math.abs(y)) {
                //右
                mLongPressTimer.cancel();
                return false;
            } else if (x < 0 && Math.abs(x) > Math.sqrt(3) * Math.abs(y)) {
                //左
                mLongPressTimer.cancel();
                return false;
            }
            return true;
        }
        // Slide-up starts once the upward offset passes the view's minimum slide distance, and the
        // block below runs only on that first crossing.
        if (mIconView == null) {
            return false;
        }
        float mDelWidth = mIconView.getDelWidth();
        float mDelHeight = mIconView.getDelHeight();
        float mMinSlideUp = mIconView.getMinSlideUp();

        int x = point.x;
        int downX = mDownPoint.x;
        long ys = (long) (point.y - mDownPoint.y);
        if (ys < 0) {
            if ((-ys) > mMinSlideUp) {
                if (!isSlideUp) {
                    isSlideUp = true;
                    //开始切换模式
                    if (Build.VERSION.SDK_INT >= 14
                            && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()
                            ) {
                        // 停掉.打开辅助功能的语音服务
                        AccessibilityProviderManager.openVolume(mContext);
                        // 提示用户语音功能已关闭
                        voiceTips(2131099665);
                    }

                    // Shrinks the inner container to the button strip and moves it further down:
                    // parent height times 2.0 in portrait, 2.3 for landscape method 34, 1.8
                    // otherwise.
                    if (mContainerView1 != null) {
                        mContainerView1.removeAllViews();
                        mContainerView1.addView(mIconView,
                                (int) mDelWidth
                                        + VoiceLongView.PADDING * 2, (int) mDelHeight
                                        + VoiceLongView.PADDING * 2);

                        if (isPort) {
                            mContainerView1.setGravity(Gravity.CENTER);
                            mContainerView1.setPadding(BOARD_MARGIN_LEFT, (int) (mParentView
                                    .getHeight() * 2.0f) + BOARD_MARGIN_TOP,BOARD_MARGIN_LEFT,(mKeyboardHeight / 6 + 2));
                        } else {
                            mContainerView1.setGravity(Gravity.CENTER_HORIZONTAL);
                            if(mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) {
                                mContainerView1
                                        .setPadding(
                                                BOARD_MARGIN_LEFT
                                                        + (mKeyboardWidth - mQSParam.getPlatform().getRealScreenHeight())
                                                        / 2, (int) (mParentView.getHeight() * 2.3f)
                                                        + BOARD_MARGIN_TOP,
                                                BOARD_MARGIN_LEFT
                                                        + (mKeyboardWidth - mQSParam.getPlatform().getRealScreenHeight())
                                                        / 2, BOARD_MARGIN_TOP);
                            } else {
                                mContainerView1
                                        .setPadding(
                                                BOARD_MARGIN_LEFT
                                                        + (mKeyboardWidth - mQSParam.getPlatform().getRealScreenHeight())
                                                        / 2, (int) (mParentView.getHeight() * 1.8f)
                                                        + BOARD_MARGIN_TOP,
                                                BOARD_MARGIN_LEFT
                                                        + (mKeyboardWidth - mQSParam.getPlatform().getRealScreenHeight())
                                                        / 2, BOARD_MARGIN_TOP);
                            }
                        }
                    }
                    // Listening ends as soon as slide-up starts; nulling the proxy makes stop and
                    // onDismiss skip it afterwards.
                    if(mVoiceProxy != null) {
                    	if (!VoiceProxy.isUseOffVoice() && mState == 2) {
                    		mVoiceProxy.stopListening();
                    	}
                    	mVoiceProxy.onQuit();
                    	mVoiceProxy = null;
                    }
                }
            }
        }

        // Each move in slide-up re-runs the hit test and redraws; with accessibility on, the
        // highlighted button's label is spoken on every such move.
        if (isSlideUp) {
            setSlideUpMovePosition(point);
            invalidateView();
            if (Build.VERSION.SDK_INT >= 14 && mQSParam.getAccessibilityProviderManager().isAccessibilityManagerEnable()
                    ) {
                if (isDelBtnOn) {
                    // 提示语音文字播放出来
                    mQSParam.getAccessibilityProviderManager().speak("取消输入");
                }
                if (isDialectBtnOn) {
                    // 提示语音文字播放出来
                    mQSParam.getAccessibilityProviderManager().speak("选择语种");
                }
                if (isDownloadBtnOn) {
                    // 提示语音文字播放出来
                    mQSParam.getAccessibilityProviderManager().speak("下载离线语音");
                }
            }
        }
        return true;
    }

    /**
     * The view sizes are read first because addVoiceView and the hit tests depend on them. Call
     * order: build containers, post the start cue, start listening, show the popup, then add the
     * icon and set state 1.
     */
    public void openVoiceWindow() {
        isPort = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        mParentView = mQSParam.getViewManager().getCandidateView();
        mKeyboardHeight = mQSParam.getViewManager().getKeyboardView().getHeight();
        mKeyboardWidth = mQSParam.getViewManager().getKeyboardView().getWidth();
        mCandHeight = mQSParam.getViewManager().getCandidateView().getHeight();

        mContainerView0 = new LinearLayout(mContext);
        mContainerView1 = new LinearLayout(mContext);

        // Any click or key on the outer container closes the panel.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        };
        mContainerView0.setOnClickListener(l);
        // setOnClickListener makes a view clickable even with a null listener, so taps inside the
        // inner container are consumed there and do not reach the outer one.
        mContainerView1.setOnClickListener(null);

        View.OnKeyListener kl = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                mPopupWindow.dismiss();
                return true;
            }
        };
        mContainerView0.setOnKeyListener(kl);
        mContainerView1.setOnKeyListener(kl);

        mContainerView0.setBackgroundColor(Color.TRANSPARENT);
        mContainerView1.setBackgroundColor(Color.TRANSPARENT);
        mContainerView0.setSoundEffectsEnabled(false);
        mContainerView1.setSoundEffectsEnabled(false);

        mContainerView0.setGravity(Gravity.BOTTOM);

        // Message 13 fires 350 ms later to give the start tip or vibration.
        Message msg = mHandler.obtainMessage(13);
        mHandler.sendMessageDelayed(msg, 350);

        mVoiceProxy = VoiceProxy.getInstance();
        mVoiceProxy.init(mContext, mHandler);
        mVoiceProxy.startListening();

        int[] location = new int[2];
        mParentView.getLocationInWindow(location);
        // Method 34 sizes the popup from the standard portrait height times a ratio picked by skin
        // size. The skin size must be 1 to 9; for example, size 5 gives ratio 1.0. In one-hand
        // mode the configured one-hand ratio is used instead, and the popup sits 1.2 keyboard
        // heights above the candidate bar.
        if(mQSParam.getKeyboardMgr().getCurrentKeyboard().getMethodId() == 34) {
            int sSize = ConfigSetting.getInstance().getSkinSize();
            float[] sHeightRatio = new float[]{1.2f, 1.15f, 1.1f, 1.05f, 1.0f,
                  0.95f, 0.9f, 0.85f, 0.8f};
            int height = (int) (QSInputMgr.mPortKeyboardStandHeight * sHeightRatio[sSize - 1]);
            if (OneHandManager.getIsOpen()) {
                height = (int) (QSInputMgr.mPortKeyboardStandHeight * ConfigSetting.getInstance().getOneHandHeightResize());
            }
            mContainerView0.addView(mContainerView1, mKeyboardWidth, height);

            mPopupWindow.setHeight(height);
            mPopupWindow.setWidth(mKeyboardWidth);
            mPopupWindow.setContentView(mContainerView0);
            mPopupWindow.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP,
                    location[0], (int) (location[1] - 1.2f * mKeyboardHeight));
        } else {
            // Other methods cover the keyboard plus the candidate bar, with the top-left corner at
            // the candidate view's window location.
            mContainerView0.addView(mContainerView1, mKeyboardWidth,
                    (mKeyboardHeight + mCandHeight));

            mPopupWindow.setHeight(mKeyboardHeight + mCandHeight);
            mPopupWindow.setWidth(mKeyboardWidth);
            mPopupWindow.setContentView(mContainerView0);
            mPopupWindow.showAtLocation(mParentView, Gravity.LEFT | Gravity.TOP,
                    location[0], location[1]);
        }

        // Must follow creation of mContainerView1 above, otherwise the icon view would not be
        // attached.
        addVoiceView();

        updateState(1);

        // The folder removal runs only when the offline service package is reported installed and
        // the folder exists on the SD card.
        boolean isInstallLocal = VoiceProxy.isPackageInstalling(mContext,"com.evrovan.speech.offlineservice");

        //如果已安装 删除sd卡内apk 释放空间
        if(QFile.exists(QSDCard.getPath() + mContext.getString(2131165537)) && isInstallLocal) {
            QFile.removeAllFilesFromFolderForHuawei(QSDCard.getPath() + mContext.getString(2131165537), true);
        }
    }


    /**
     * Set when the long-press timer fires; move stops classifying swipes after that, and up uses
     * it to log a cancelled input.
     */
    private boolean isLongPress = false;

    /**
     * Runs from the CountDownTimer's onFinish and sends the stored control to the notify handler.
     */
    final void processLongPress() {
        if(mQSParam != null) {
            isLongPress = true;
            mQSParam.getNotify().msgProc(5035, mCtrl, 0);
        }
    }

    private CountDownTimer mLongPressTimer = null;
    private QSCtrl mCtrl = null;
    /**
     * Screen rectangle of the pressed space control; move uses its position and size for the swipe
     * thresholds.
     */
    private FloatRect mRect = null;

    //重置timer
    final void resetTimer() {
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.obtainMessage(11)
                        .sendToTarget();
            }
        };

        mTimer.scheduleAtFixedRate(mTimerTask, 0, 150);
    }

    /**
     * Closes the language dialog and the panel, for example when the screen configuration changes.
     */
    public void screenChange() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        hideWindow();
    }

    /**
     * While listening, this only asks the proxy to stop, so the result or error still comes back
     * through mHandler; without a proxy it just closes the panel. In other states it quits the
     * proxy, closes the panel and shows any error left by case 2.
     */
    public void stop() {
        if (mState == 2) {
            if (mVoiceProxy != null){
                mVoiceProxy.stopListening();
            }else {
                hideWindow();
            }
            stopTimer();
        }else {
            if (mVoiceProxy != null) {
                if ( !VoiceProxy.isUseOffVoice() && mState == 2) {
                    mVoiceProxy.stopListening();
                }
                mVoiceProxy.onQuit();
            }
            hideWindow();
            if (msgStr != null) {
                ToastManager.getInstance(null).show(msgStr, 100);
                msgStr = null;
            }
        }
    }

    /**
     * Ends the gesture: cancels the pending long press, stops an open panel, then acts on the area
     * last highlighted during slide-up.
     */
    public void up() {
        if (mLongPressTimer != null) {
            mLongPressTimer.cancel();
            mLongPressTimer = null;
        }

        if (isVoiceOn()) {
            stop();
        }
        if (isDialectBtnOn) {
            //点击语种
            chooseLanguageDialog();
            if (VoiceProxy.isUseOffVoice()) {
                DataLogger.getInstance().log(DataLogger.OFF_VOICE_SLIDE_LANGUAGE_CLICK);
            }
        } else if (isDownloadBtnOn) {
            //下载离线语音
            if (!QSDCard.exist()) {
                ToastManager.getInstance(mQSParam).show("SD卡不存在，请安装SD卡进行下载！", Toast.LENGTH_SHORT);
            } else {
                mVoiceDownloadManager.download(true);
            }

            DataLogger.getInstance().log(DataLogger.SLIDE_DOWNLOAD_OFF_VOICE);
        } else if (isLongPress) {
            //点击取消
            DataLogger.getInstance().log(DataLogger.VOICE_SPACE_KEY_CANCEL_INPUT);
            if (VoiceProxy.isUseOffVoice()) {
                DataLogger.getInstance().log(DataLogger.OFF_VOICE_SLIDE_CANCEL_CLICK);
            }
        }
        // Clearing these makes the next press start with no slide-up state or highlight.
        isSlideUp = false;
        isDialectBtnOn = false;
        isDownloadBtnOn = false;
        isDelBtnOn = false;
    }

    private VoiceDownloadManager mVoiceDownloadManager = null;

    /*
     * 定义震动，或者播报语音
     */
    public void voiceTips(int listening) {
        if (listening == -1) {
            if (ConfigSetting.getInstance().getVibrateHint()) {
                m_Vibrator = (Vibrator) mContext
                        .getSystemService(Context.VIBRATOR_SERVICE);
                if (m_Vibrator != null) {
                    m_Vibrator.vibrate(50);
                }
            }
        } else {
            if (getSoundConfig()) {
                switch (listening) {
                    case 2131099665:
                        // MediaPlayer.create returns an already prepared player; stop moves it to
                        // the stopped state, from which prepare is needed before start. The
                        // completion listener releases it once playback ends.
                        mp = MediaPlayer.create(mContext, 2131099665);
                        try {
                            if (mp != null) {
                                mp.stop();
                            }
                            mp.prepare();
                            mp.start();
                            /*
							 * 当音频播放完毕时，释放资源
							 */
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2131099666:
                        mp = MediaPlayer.create(mContext, 2131099666);
                        try {
                            if (mp != null) {
                                mp.stop();
                            }
                            mp.prepare();
                            mp.start();
                            /*
							 * 当音频播放完毕时，释放资源
							 */
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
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

}
