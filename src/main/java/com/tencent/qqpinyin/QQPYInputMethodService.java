/*
 * Runs the input method: startup is staged through message codes so the engine and the skin load
 * off the main thread while a placeholder keyboard with a loading animation covers the wait.
 * Message 1012 from onCreate starts initEngines. The init thread loads the skin while a second
 * thread starts the engine; each reports back with 1006 or 1011, and whichever arrives second
 * triggers 1007, which clears the terminating flag and replays any input start or configuration
 * change that arrived during startup. After that, editor lifecycle callbacks, selection updates,
 * hardware keys and inset requests go to the ImeSkinController and its candidate controller.
 * Keyboard components call back through the commit, key-event and selection helpers near the end.
 * Broadcast receivers, registered 2 s after the skin is ready, feed skin-store, expression,
 * clipboard, screen and alarm events into the same objects.
 */
package com.tencent.qqpinyin;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.window.WindowTokenHolder;
import com.evrovan.qmethod.pandoraex.monitor.ClipboardMonitor;
import com.evrovan.qmethod.pandoraex.monitor.NetworkMonitor;
import com.tencent.qqpinyin.calculator.Calculator;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.ComposeView;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.GameBoardView;
import com.tencent.qqpinyin.client.InputView;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.clipboard.ClipboardFilter;
import com.tencent.qqpinyin.controller.NoopCallback;
import com.tencent.qqpinyin.data.ImeSetup;
import com.tencent.qqpinyin.data.SyncScheduler;
import com.tencent.qqpinyin.dict.HotWordUpdater;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.event.EmojiModeEvent;
import com.tencent.qqpinyin.event.KeyboardViewChangeEvent;
import com.tencent.qqpinyin.expression.DouTuManager;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiRecentsManager;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.expression.ThirdExpressionManager;
import com.tencent.qqpinyin.expression.YanRecentsManager;
import com.tencent.qqpinyin.expression.YanTabProvider;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.expression.db.YanFavoriteProvider;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.handwrite.HandwriteTouchView;
import com.tencent.qqpinyin.log.CrashHandler;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.notification.Analytics;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.JsonLogger;
import com.tencent.qqpinyin.plugin.contacts.ContactCacheStore;
import com.tencent.qqpinyin.report.sogou.PageHitRecorder;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.report.sogou.stats.ScreenTimeTracker;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.DictSettingsManager;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SettingsStore;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.skin.platform.GameInputPresenter;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenAspectChecker;
import com.tencent.qqpinyin.skinstore.widge.dimen.ScreenInfo;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.ClipboardSyncTask;
import com.tencent.qqpinyin.task.CrashLogReporter;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ExpTabHelper;
import com.tencent.qqpinyin.tinker.util.TinkerHelper;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.DeviceProfile;
import com.tencent.qqpinyin.util.ImeAnimations;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.BytesUtil;
import com.tencent.qqpinyin.util.TSTCheckZipSignByPassBug;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.voice.VoiceManager;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoicePanelManager;
import com.tencent.qqpinyin.widget.keyboard_actionbar.PrivacyDialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQPYInputMethodService extends InputMethodService {
    /**
     * Shared with other classes. onWindowShown sets 1 and onWindowHidden sets 2, and both values
     * are passed to IMProxy.postKeyboardShownStateToNative. It starts at 2, the hidden value.
     */
    public static int keyboardShownState = 2;
    /**
     * Overwritten off the main thread by refreshContactsAsync with the result of
     * TSTCheckZipSignByPassBug.check(), so it reads true until that task has run.
     */
    public static boolean signCheckPassed = true;
    /**
     * Static copies of the composing span from the last onUpdateSelection that ran after startup;
     * refreshCandidatesView receives the same pair as arguments.
     */
    public static int candidatesStart;
    public static int candidatesEnd;

    /**
     * Holds the placeholder from createKeyboardView while the engine loads. onComputeInsets uses
     * its bounds when no real keyboard view exists yet.
     */
    private View candidatesView;
    /**
     * The candidate controller of skinPlatform, assigned in initEngines. Many methods dereference
     * it without a null check, so they depend on initEngines having run first.
     */
    private CandidateInputController candidatesManager;
    private ImeSkinController skinPlatform;
    private InputConnection inputConnection;
    /**
     * Built lazily by showKeyboardForMode the first time keyboardMode switches to 1001. Its view
     * then replaces the normal input view as the candidates view.
     */
    private GameInputPresenter floatingPanel;
    /**
     * Started in createKeyboardView and stopped and cleared by message 1007 once the real keyboard
     * is installed.
     */
    private AnimationDrawable loadingAnimation;
    private SettingsManager appSettings;

    /* ── State fields ── */
    private int keyboardMode = 1000;
    private int unusedMode = -1;
    /**
     * selectionStart, selectionEnd and selectionLength mirror the editor selection from
     * onUpdateSelection. The moveSelection helpers read them, and moveSelectionToEnd overwrites
     * selectionEnd with the text length.
     */
    private int selectionStart;
    private int selectionEnd;
    private int selectionLength = 0;
    /**
     * Counts presses of key codes 57 and 58 (KEYCODE_ALT_LEFT and KEYCODE_ALT_RIGHT), cycling 0 to
     * 1 to 2 and back to 0. onKeyUp drops 1 back to 0 after any other key, and getAltState exposes
     * the value.
     */
    private int shiftState = 0;
    /**
     * Set when key code 59 or 60 (KEYCODE_SHIFT_LEFT or KEYCODE_SHIFT_RIGHT) goes down, and
     * cleared at the start of every other handled onKeyDown. onKeyUp forwards key-ups to the skin
     * only while it is set.
     */
    private boolean altPressed = false;
    /**
     * True from initEngines until the first setupInputSession. While it is set, the
     * hardware-keyboard path in setupInputSession is skipped even if a QWERTY keyboard is exposed.
     */
    private boolean initPending = false;
    /**
     * True from onCreate until message 1007 completes startup. Most lifecycle and key callbacks
     * just call super while it is set. It is accessed only through the synchronized setter and
     * getter because the init threads and the main thread both touch startup state.
     */
    private boolean terminating = false;
    /**
     * serviceInitDone and skinInitDone are set by messages 1011 and 1006. Both must be true before
     * checkInitComplete sends 1007.
     */
    private boolean serviceInitDone = false;
    private boolean skinInitDone = false;
    /**
     * Set by onStartInput when the expression panel is suspended. The next onShowInputRequested
     * consumes it and skips clearing the candidate hint text that one time.
     */
    private boolean skipShowRequest = false;
    private String lastPackageName = "";
    /**
     * Text of the last clipboard change this service handled. A repeat notification with identical
     * non-empty text is ignored.
     */
    private String lastClipText;
    private EditorInfo editorInfo;
    /**
     * Holds the text around the cursor (up to 50 characters each side) only when the total is 2 to
     * 30 characters. Otherwise it is emptied, and resetInputState empties it on every input start.
     */
    private StringBuilder contextBuffer = new StringBuilder();
    /**
     * Accumulates text passed to recordCommittedText. It is reset whenever a single piece falls
     * outside 2 to 30 characters, and emptied at the end of every onFinishInputCleanup.
     */
    private StringBuilder committedBuffer = new StringBuilder();
    /**
     * A configuration change that arrives while terminating is stored here. Message 1007 replays
     * it through onConfigurationChanged and then clears it.
     */
    private Configuration pendingConfiguration;
    /**
     * Expression image announced by an EXP_SEND broadcast. Its remark holds the target package,
     * and onStartInput sends the item once an editor from that package starts, then clears it.
     */
    private ExpItem pendingExpItem;
    /**
     * Created once and reused so that removeCallbacks can cancel a pending expression-panel resume
     * before the next one is posted.
     */
    private Runnable editorRunnable;
    private ContentResolver contentResolver;
    private ContentObserver favoriteObserver;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;
    private ScreenTimeTracker screenTimeTracker;

    /* ── Timing fields ── */
    private long shownTime;
    private long hiddenTime;
    private long initStartTime;

    /* ── Broadcast receivers ── */
    private ShutdownReceiver shutdownReceiver;
    private ScreenReceiver screenReceiver;
    private AlarmReceiver2 alarmReceiver;
    private SkinReceiver skinReceiver;
    private ExpReceiver expReceiver;
    private BroadcastReceiver privacyReceiver;
    private NetworkStateBroadcastReceiver networkReceiver;
    private InitHandler initHandler;

    /**
     * Handler on the thread that constructs the service (the main thread). It drives startup with
     * codes 1012 (start init), 1006 (skin loaded), 1011 (engine loaded), 1007 (both done), 1008
     * (show placeholder) and 1009 (register receivers).
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Sent by InitHandler after loadSkin returns. Views and the controller are built
                // here on the UI thread; then receiver registration is scheduled 2 s later as
                // message 1009.
                case 1006:
                    skinPlatform.initViews();
                    skinPlatform.initController();
                    skinInitDone = true;
                    checkInitComplete();
                    // The receivers are registered only after this delay, so events that arrive
                    // earlier are not received by this service.
                    QQPYInputMethodService.this.uiHandler.sendEmptyMessageDelayed(1009, 2000L);
                    break;
                // Runs once, when both halves of startup are done. Removing 1008 matters because
                // 1008 is queued 1 s after initEngines: if startup finishes within that second,
                // the placeholder never appears.
                case 1007:
                    QQPYInputMethodService.this.uiHandler.removeMessages(1008);
                    setTerminating(false);
                    sendEngineComplete();
                    // A configuration change stored while terminating is replayed now.
                    // markConfigChanged comes first so the skin controller treats the replay as a
                    // real change.
                    if (pendingConfiguration != null) {
                        skinPlatform.markConfigChanged();
                        onConfigurationChanged(pendingConfiguration);
                        pendingConfiguration = null;
                    }
                    // onStartInput and onStartInputView skipped their work while terminating. If
                    // the window is already up or requested, both are called again with the saved
                    // editorInfo, followed by onWindowShown.
                    if (isInputViewShown() || isShowInputRequested()) {
                        onStartInput(editorInfo, false);
                        onStartInputView(editorInfo, false);
                        onWindowShown();
                    }
                    // Replaces the placeholder, or whatever was set before, with the real input
                    // view.
                    QQPYInputMethodService.this.setCandidatesView(QQPYInputMethodService.this.candidatesManager.getInputView());
                    skinPlatform.registerReceivers();
                    if (loadingAnimation != null && loadingAnimation.isRunning()) {
                        loadingAnimation.stop();
                        loadingAnimation = null;
                    }
                    FloatingKeyboardController.pendingShow = false;
                    break;
                // Fires 1 s after initEngines unless 1007 removed it first. It does anything only
                // when the input view is currently shown.
                case 1008:
                    /* Show a temporary keyboard while the engine is still loading */
                    if (QQPYInputMethodService.this.isInputViewShown()) {
                        QQPYInputMethodService.this.setCandidatesViewShown(true);
                        QQPYInputMethodService.this.candidatesView = QQPYInputMethodService.this.createKeyboardView();
                        QQPYInputMethodService.this.setCandidatesView(QQPYInputMethodService.this.candidatesView);
                        boolean fullscreen = QQPYInputMethodService.this.isFullscreenMode();
                        // The window height is forced to MATCH_PARENT (-1) unless it already is,
                        // so the placeholder can be positioned anywhere in it.
                        if (-1 != QQPYInputMethodService.this.getWindow().getWindow().getAttributes().height) {
                            QQPYInputMethodService.this.getWindow().getWindow().setLayout(-1, -1);
                        }
                        // In fullscreen mode the candidates area wraps its content (-2), leaving
                        // the rest of the window to the extract area; otherwise it fills the
                        // window.
                        if (fullscreen) {
                            QQPYInputMethodService.this.setCandidateLayoutSize(-1, -2);
                        } else {
                            QQPYInputMethodService.this.setCandidateLayoutSize(-1, -1);
                        }
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) QQPYInputMethodService.this.candidatesView.getLayoutParams();
                        if (lp == null) {
                            lp = new FrameLayout.LayoutParams(-1, -1);
                        }
                        // Gravity 80 is Gravity.BOTTOM for the docked keyboard. In one-hand mode
                        // gravity stays 0 because createKeyboardView has already placed the panel
                        // with margins.
                        lp.gravity = !new SettingsStore(QQPYInputMethodService.this.getApplicationContext()).isOneHandEnabled() ? 80 : 0;
                        QQPYInputMethodService.this.candidatesView.setLayoutParams(lp);
                    }
                    break;
                case 1009:
                    QQPYInputMethodService.this.registerReceivers();
                    break;
                // Sent by the QQServiceInit thread after initEngine returns.
                case 1011:
                    QQPYInputMethodService.this.serviceInitDone = true;
                    checkInitComplete();
                    break;
                // Posted from onCreate, so initEngines runs only after onCreate has returned.
                case 1012:
                    QQPYInputMethodService.this.initEngines();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        // Called by both the 1006 and 1011 handlers. Whichever runs second sees both flags true
        // and sends 1007. For example, if the skin loads first, 1006 finds serviceInitDone false
        // and does nothing, and 1011 later sends 1007.
        private void checkInitComplete() {
            if (QQPYInputMethodService.this.serviceInitDone && QQPYInputMethodService.this.skinInitDone) {
                QQPYInputMethodService.this.uiHandler.sendEmptyMessage(1007);
            }
        }
    };

    Object lock = new Object();

    /**
     * Second handler on the construction thread. It runs contact import (12), crash-log upload
     * (13), debug reporting (14), the cloud-candidate text check (2000) and the emoji text scan
     * (2001), and also carries the delayed runnables posted across the service.
     */
    private Handler serviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Queued by checkContactsImport after it has recorded the import time.
                case 12:
                    new DictSettingsManager(QQPYInputMethodApplication.getApplictionContext()).startContactImport();
                    break;
                // Queued by wifiReceiver when a crash archive or log file exists. The upload runs
                // on its own named thread so the handler thread is not blocked.
                case 13: {
                    CrashLogReporter reporter = new CrashLogReporter();
                    Thread thread = new Thread(reporter);
                    thread.setName("exceptionTask2");
                    thread.start();
                    break;
                }
                case 14:
                    CrashHandler.reportDebugEngine(ExpressionInputController.getDebugInfo());
                    break;
                // Queued by scheduleCloudCandidate with the composing span in arg1 and arg2. The
                // text around the cursor is rebuilt in the background as up to 1000 characters
                // before, the selection, and up to 1000 after. The span [arg1, arg2) is then cut
                // and the rest trimmed. For example, "ab" + "" + "cd" with span 1..3 gives "ad".
                case 2000:
                    new HttpAsyncTask<Pair<Integer, Integer>, Integer, Pair<String, Boolean>>() {
                        @Override
                        protected Pair<String, Boolean> doInBackground(Pair<Integer, Integer>... pairs) {
                            if (QQPYInputMethodService.this.inputConnection != null && pairs != null
                                    && pairs.length != 0) {
                                int start = pairs[0].first.intValue();
                                int end = pairs[0].second.intValue();
                                boolean deleted;
                                String text;
                                try {
                                    CharSequence before = QQPYInputMethodService.this.inputConnection.getTextBeforeCursor(1000, 0);
                                    CharSequence after = QQPYInputMethodService.this.inputConnection.getTextAfterCursor(1000, 0);
                                    StringBuilder builder = new StringBuilder();
                                    if (!TextUtils.isEmpty(before)) {
                                        builder.append(before);
                                    }
                                    CharSequence selected = QQPYInputMethodService.this.inputConnection.getSelectedText(0);
                                    if (!TextUtils.isEmpty(selected)) {
                                        builder.append(selected);
                                    }
                                    if (!TextUtils.isEmpty(after)) {
                                        builder.append(after);
                                    }
                                    // A span of -1, -1, or one whose end is not after its start,
                                    // removes nothing and reports deleted=false. Out-of-range
                                    // indices make delete throw, which is caught and also reports
                                    // false.
                                    if (start >= 0 && end >= 0 && end > start) {
                                        try {
                                            builder.delete(start, end);
                                            deleted = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            deleted = false;
                                        }
                                    } else {
                                        deleted = false;
                                    }
                                    text = StringHelper.trimOrEmpty(builder.toString());
                                    // When ExpressionInputController.isWeixinEditor() is true,
                                    // each character is passed on its own through
                                    // EmojiManager.mapSoftbankToUnicode and the results are
                                    // joined.
                                    if (ExpressionInputController.isWeixinEditor() && !TextUtils.isEmpty(text)) {
                                        int length = text.length();
                                        StringBuilder converted = new StringBuilder();
                                        for (int i = 0; i < length; i++) {
                                            converted.append(EmojiManager.mapSoftbankToUnicode(String.valueOf(text.charAt(i))));
                                        }
                                        text = converted.toString();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    text = "";
                                    deleted = false;
                                }
                                return Pair.create(text, deleted);
                            }
                            return Pair.create("", false);
                        }

                        @Override
                        protected void onPostExecute(Pair<String, Boolean> result) {
                            super.onPostExecute(result);
                            // Texts longer than 35 characters leave the candidate bar unchanged,
                            // and so does an empty result after a successful cut. Otherwise the
                            // text is shown, or hidden when empty. For example, ("", false) calls
                            // setTextVisible(false, "").
                            if (!TextUtils.isEmpty(result.first) && result.first.length() > 35) {
                                return;
                            }
                            if (TextUtils.isEmpty(result.first) && result.second.booleanValue()) {
                                return;
                            }
                            boolean hasText = !TextUtils.isEmpty(result.first);
                            QQPYInputMethodService.this.candidatesManager.setTextVisible(hasText, result.first);
                        }
                    }.execute(new Pair[]{Pair.create(Integer.valueOf(msg.arg1), Integer.valueOf(msg.arg2))});
                    break;
                // Queued by scheduleTextScan. It rebuilds the same before, selection and after
                // text synchronously on this thread, cuts the span the same way, and passes the
                // trimmed result to setEmojiQuery. A missing input connection returns at once.
                case 2001: {
                    if (QQPYInputMethodService.this.inputConnection == null) {
                        return;
                    }
                    int start = msg.arg1;
                    int end = msg.arg2;
                    try {
                        CharSequence before = QQPYInputMethodService.this.inputConnection.getTextBeforeCursor(1000, 0);
                        CharSequence after = QQPYInputMethodService.this.inputConnection.getTextAfterCursor(1000, 0);
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(before)) {
                            builder.append(before);
                        }
                        CharSequence selected = QQPYInputMethodService.this.inputConnection.getSelectedText(0);
                        if (!TextUtils.isEmpty(selected)) {
                            builder.append(selected);
                        }
                        if (!TextUtils.isEmpty(after)) {
                            builder.append(after);
                        }
                        if (start >= 0 && end >= 0 && end > start) {
                            try {
                                builder.delete(start, end);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String text = StringHelper.trimOrEmpty(builder.toString());
                        QQPYInputMethodService.this.candidatesManager.setEmojiQuery(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reacts to Wi-Fi state broadcasts, and only after privacy agreement. It requires the
     * NetworkInfo extra; a missing extra throws a NullPointerException, which the RuntimeException
     * handler below catches.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!PrivacyStateUtils.checkAndReportAgreement(context)) {
                return;
            }
            try {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                // Type 1 is ConnectivityManager.TYPE_WIFI, so uploads start only on a connected
                // Wi-Fi network.
                if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)
                        && NetworkMonitor.getType(networkInfo) == 1) {
                    boolean empty = TextUtils.isEmpty(CrashHandler.zipPath);
                    File secondaryFile = null;
                    File primaryFile;
                    if (!empty) {
                        primaryFile = new File(CrashHandler.zipPath);
                    } else {
                        primaryFile = null;
                    }
                    if (!TextUtils.isEmpty(CrashHandler.crashLogPath)) {
                        secondaryFile = new File(CrashHandler.crashLogPath);
                    }
                    // Either crash file existing is enough. Any queued 13 is removed first, so at
                    // most one upload is pending.
                    if (primaryFile != null && primaryFile.exists() || secondaryFile != null && secondaryFile.exists()) {
                        QQPYInputMethodService.this.serviceHandler.removeMessages(13);
                        QQPYInputMethodService.this.serviceHandler.sendMessage(QQPYInputMethodService.this.serviceHandler.obtainMessage(13));
                    }
                    CrashHandler.uploadPendingLogs(context);
                }
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Besides updating the flag, this passes the same value to PrivacyStateUtils.setInitialized:
     * true from onCreate until message 1007 sets it false.
     */
    private synchronized void setTerminating(boolean value) {
        this.terminating = value;
        PrivacyStateUtils.setInitialized(value);
    }

    /**
     * Called on the init HandlerThread by InitHandler's 1010, 3 s after initEngines. Contacts
     * reload on TaskExecutor, the report queue is paused, and word statistics are loaded from file
     * only while the in-memory counts are empty.
     */
    public void refreshData() {
        refreshContactsAsync();
        ReportManager.getInstance(getApplicationContext()).pauseQueue();
        if (WordStatistics.getInstance().isCountEmpty()) {
            WordStatistics.getInstance().loadFromFile();
        }
    }

    private synchronized boolean isTerminating() {
        return terminating;
    }

    /**
     * keyboardMode is 1000 for the normal keyboard view and 1001 for the GameInputPresenter panel;
     * this toggles between them and shows the result with animation. EventBus delivers it on the
     * main thread, and onStartInputView calls it directly with null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardViewChange(KeyboardViewChangeEvent event) {
        if (keyboardMode == 1001) {
            keyboardMode = 1000;
        } else {
            keyboardMode = 1001;
        }
        showKeyboardForMode(true);
    }

    /* ── Inner classes ── */

    class SkinReceiver extends BroadcastReceiver {
        /**
         * Listens for the skin-store delete, detail and switch actions, registered in
         * registerReceivers.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A delete with a missing or empty path list is ignored. Otherwise the paths go to
            // appSettings and hasPendingWrites(16) is called.
            if ("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN".equals(action)) {
                ArrayList<String> imagePaths = intent.getStringArrayListExtra("key_delete_skin_img_path");
                if (imagePaths == null || imagePaths.isEmpty()) return;
                QQPYInputMethodService.this.appSettings.setPreviewPaths(imagePaths);
                QQPYInputMethodService.this.appSettings.hasPendingWrites(16);
            } else if ("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(action)
                    || "com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN".equals(action)) {
                // Detail and switch both only refresh hot expressions, and only once the skin
                // controller exists.
                if (QQPYInputMethodService.this.skinPlatform != null) {
                    QQPYInputMethodService.this.skinPlatform.refreshHotExpressions();
                }
            }
        }
    }

    class ExpReceiver extends BroadcastReceiver {
        /**
         * Handles data reset plus the expression show, add, send, favorite and unfavorite actions.
         * Since API 33 it is registered as not exported.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.tencent.qqpinyin.data_reset".equals(action)) {
                WordStatistics.getInstance().clearCounts();
            } else if ("com.tencent.qqinput.action.thirdexpress.EXP_SHOW".equals(action)) {
                // Tips and the current board are dismissed at once. 600 ms later board 13 is
                // reopened on tab mode 2, index -2. The runnable does nothing if the toolbar or
                // its board manager is missing at that point.
                InputController.getInstance((SkinComponents) null).dismissAllTips();
                ToolboardManager.dismissBoard();
                QQPYInputMethodService.this.serviceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToolbarViewNew toolbar = QQPYInputMethodService.this.candidatesManager.getToolbar();
                        if (toolbar == null || toolbar.getToolboardManager() == null) return;
                        QQPYInputMethodService.this.appSettings.setTabMode(2);
                        QQPYInputMethodService.this.appSettings.setTabIndex(-2);
                        QQPYInputMethodService.this.appSettings.hasPendingWrites(16);
                        // Dropping the cached board 13 makes openBoard build it anew instead of
                        // reusing the old instance.
                        ToolboardManager.removeCachedBoard(13);
                        ExpressionInputController exp = QQPYInputMethodService.this.skinPlatform.getComponents().getExpressionPanel();
                        if (exp != null) {
                            exp.refreshTab(2);
                            exp.clearPageListener();
                        }
                        toolbar.getToolboardManager().openBoard(13, false, false);
                    }
                }, 600L);
            } else if ("com.tencent.qqinput.action.thirdexpress.EXP_ADD".equals(action)) {
                // Same sequence as EXP_SHOW but on tab mode 3. It also marks favorites dirty, so
                // they reload when the board opens.
                InputController.getInstance((SkinComponents) null).dismissAllTips();
                ToolboardManager.dismissBoard();
                QQPYInputMethodService.this.serviceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToolbarViewNew toolbar = QQPYInputMethodService.this.candidatesManager.getToolbar();
                        if (toolbar == null || toolbar.getToolboardManager() == null) return;
                        QQPYInputMethodService.this.appSettings.setTabMode(3);
                        QQPYInputMethodService.this.appSettings.hasPendingWrites(16);
                        FavoriteExpManager.isDirty = true;
                        toolbar.getToolboardManager().openBoard(13, false, false);
                    }
                }, 600L);
            } else if ("com.tencent.qqinput.action.textexpress.EXP_SEND".equals(action)) {
                // Only a non-empty image_path creates pendingExpItem. Any earlier pending item is
                // replaced, and package_name becomes the remark that onStartInput matches against.
                String path = intent.getStringExtra("image_path");
                String desc = intent.getStringExtra("image_desc");
                String pkgName = intent.getStringExtra("package_name");
                String from = intent.getStringExtra("from");
                String codeId = intent.getStringExtra("image_id");
                DouTuManager.WordCloudTemplateItem wcItem = (DouTuManager.WordCloudTemplateItem) intent.getParcelableExtra("word_cloud_item");
                if (!TextUtils.isEmpty(path)) {
                    QQPYInputMethodService.this.pendingExpItem = new ExpItem();
                    // The same path fills both the still-image and the GIF URL.
                    QQPYInputMethodService.this.pendingExpItem.expPicUrl = path;
                    QQPYInputMethodService.this.pendingExpItem.expPicGifUrl = path;
                    QQPYInputMethodService.this.pendingExpItem.expPicText = desc;
                    QQPYInputMethodService.this.pendingExpItem.remark = pkgName;
                    // The from extra selects extra work: text emotion sets
                    // ExpTextManager.debugEnabled, and word cloud adds the template to the
                    // expression panel and flags DouTu data as updated.
                    if ("from_text_emotion".equals(from)) {
                        ExpTextManager.debugEnabled = true;
                    } else if ("from_word_cloud".equals(from)) {
                        ExpressionInputController exp = QQPYInputMethodService.this.skinPlatform.getComponents().getExpressionPanel();
                        if (exp != null) {
                            exp.addWordCloud(codeId, desc, path, wcItem);
                        }
                        DouTuManager.dataUpdated = true;
                    }
                }
            } else if ("com.tencent.qqinput.action.textexpress.EXP_FAV".equals(action)) {
                // Stores the image as a third-party favorite keyed by id and description, and
                // shows the success or limit toast. The source file is deleted unless is_delete is
                // false (the default is true). On failure an EXP_FAV_ERROR broadcast goes out.
                String codeId = intent.getStringExtra("image_id");
                String path = intent.getStringExtra("image_path");
                String desc = intent.getStringExtra("image_desc");
                boolean deletePic = intent.getBooleanExtra("is_delete", true);
                if (!TextUtils.isEmpty(path)) {
                    boolean success = FavoriteExpManager.addThirdFavorite(context, path,
                            FavoriteExpManager.buildItemKey(codeId, desc), desc);
                    int tipRes = success ? R.string.exp_fav_success_tips : R.string.exp_fav_limit_tips;
                    ToastUtil.makeText(QQPYInputMethodService.this.getApplicationContext(), tipRes, 0).show();
                    if (deletePic) {
                        FileUtils.deleteQuietly(path);
                    }
                    if (success) {
                        FavoriteExpManager.isDirty = true;
                    } else {
                        context.sendBroadcast(new Intent("com.tencent.qqinput.action.EXP_FAV_ERROR"));
                    }
                }
            } else if ("com.tencent.qqinput.action.textexpress.EXP_UNFAV".equals(action)) {
                // Deletes by id and description, then marks favorites dirty so the board reloads
                // them.
                FavoriteExpManager.deleteFavoriteById(context, intent.getStringExtra("image_id"),
                        intent.getStringExtra("image_desc"));
                FavoriteExpManager.isDirty = true;
            }
        }
    }

    class AlarmReceiver2 extends BroadcastReceiver {
        /**
         * Runs on the repeatAlarm broadcast, only after privacy agreement. The two daily reports
         * go to TaskExecutor only if they have not run today.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!PrivacyStateUtils.checkAndReportAgreement(context)) return;
            if (!ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).isInputAliveToday()) {
                TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).reportInputAlive();
                    }
                });
            }
            if (!ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).isDataToday()) {
                TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).reportData();
                    }
                });
            }
            // Sync scheduling, hot-word check, statistics sync and event logging run directly in
            // the receiver; the first two decide internally whether work is due.
            SyncScheduler.getInstance(QQPYInputMethodService.this.getApplicationContext()).startSyncIfDue();
            HotWordUpdater.getInstance(QQPYInputMethodService.this.getApplicationContext()).checkUpdate();
            WordStatistics.getInstance().sync(QQPYInputMethodService.this.getApplicationContext());
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c83"});
        }
    }

    class ScreenReceiver extends BroadcastReceiver {
        /**
         * SCREEN_ON starts screen-time tracking. SCREEN_OFF starts a due sync, refreshes the
         * action bar, closes the GameInputPresenter panel and flushes tracking. USER_PRESENT sends
         * the daily data report if it is still missing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(action)) {
                QQPYInputMethodService.this.screenTimeTracker.markStart();
            } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                SyncScheduler.getInstance(QQPYInputMethodService.this.getApplicationContext()).startSyncIfDue();
                if (QQPYInputMethodService.this.candidatesManager != null) {
                    QQPYInputMethodService.this.candidatesManager.refreshActionbar();
                }
                if (QQPYInputMethodService.this.floatingPanel != null) {
                    QQPYInputMethodService.this.floatingPanel.close();
                }
                QQPYInputMethodService.this.screenTimeTracker.flush();
            } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                if (!ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).isDataToday()) {
                    TaskExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).reportData();
                        }
                    });
                }
            }
        }
    }

    private class InitHandler extends Handler {
        /**
         * Runs on the "init" HandlerThread created in initEngines. Code 1000 starts both halves of
         * startup and code 1010 runs refreshData.
         */
        public InitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what != 1000) {
                if (what == 1010) {
                    QQPYInputMethodService.this.refreshData();
                }
            } else {
                // initEngine runs on a separate QQServiceInit thread, so engine loading overlaps
                // with loadSkin on this thread. Each half signals the UI handler on its own.
                Thread initThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        QQPYInputMethodService.this.skinPlatform.initEngine(QQPYInputMethodService.this.getApplicationContext());
                        QQPYInputMethodService.this.uiHandler.sendEmptyMessage(1011);
                    }
                });
                initThread.setName("QQServiceInit");
                initThread.start();
                // 1006 is sent once loadSkin returns, whether or not the engine has finished.
                // loadCustomDict only queues a task, so it does not delay that message.
                QQPYInputMethodService.this.skinPlatform.loadSkin();
                QQPYInputMethodService.this.loadCustomDict();
                QQPYInputMethodService.this.uiHandler.sendEmptyMessage(1006);
            }
            super.handleMessage(msg);
        }
    }

    class ShutdownReceiver extends BroadcastReceiver {
        /**
         * On device shutdown, pending settings and hot expressions are flushed, the engine is
         * stopped and the user dictionary saved, and then the process exits.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            QQPYInputMethodService.this.appSettings.hasPendingWrites(16);
            if (QQPYInputMethodService.this.skinPlatform != null) {
                QQPYInputMethodService.this.skinPlatform.refreshHotExpressions();
            }
            IMProxy.GetInstance().IMTerminate();
            IMProxy.GetInstance().SaveUserDict("QQ-IME:mShutDownReceiver:onReceive", true);
            IMAdaptSogou.getInstance().SymbolProcessTerminate();
            IMProxy.releaseInstance();
            QQPYInputMethodService.this.unregisterReceiver(QQPYInputMethodService.this.shutdownReceiver);
            // System.exit ends the process immediately, so nothing after this point runs,
            // including onDestroy.
            System.exit(0);
        }
    }

    /* ── Lifecycle ── */

    @Override
    public void onCreate() {
        // Startup begins in the terminating state, and both readiness flags are reset so that only
        // the 1006 and 1011 from this start can trigger 1007.
        super.onCreate();
        setTerminating(true);
        serviceInitDone = false;
        skinInitDone = false;
        AppContext.setInputMethodService(this);
        registerPrivacyReceiver();
        // The window fills the screen with a transparent background, so the floating and one-hand
        // layouts can place their panels anywhere.
        getWindow().getWindow().setLayout(-1, -1);
        getWindow().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Format 1 is PixelFormat.RGBA_8888.
        getWindow().getWindow().setFormat(1);
        screenTimeTracker = ScreenTimeTracker.getInstance();
        // Posting rather than calling initEngines here lets onCreate return first.
        uiHandler.sendEmptyMessage(1012);
        EventBus.getDefault().register(this);
        EmojiRepository.loadEmojiFromDb(getApplicationContext());
        com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c93"});
    }

    @Override
    public void onInitializeInterface() {
        // Only when a hardware keyboard is exposed (hardKeyboardHidden 1), the candidates area is
        // empty and an input view exists, the real view is reattached and refreshed. Any
        // exception, including one raised because init has not created skinPlatform yet, is logged
        // so super still runs.
        try {
            if (getResources().getConfiguration().hardKeyboardHidden == 1
                    && ((FrameLayout) skinPlatform.getComponents().getInputController()
                            .getInputService().getWindow().getWindow().getDecorView()
                            .findViewById(android.R.id.candidatesArea)).getChildCount() == 0
                    && candidatesManager.getInputView() != null) {
                // The platform's own decision on whether to show the soft input view sets the
                // hard-keyboard state: showing it means false, not showing it means true.
                if (super.onEvaluateInputViewShown()) {
                    skinPlatform.getCandidateController().setHardKeyboard(false);
                } else {
                    skinPlatform.getCandidateController().setHardKeyboard(true);
                }
                updateFullscreenMode();
                updateInputViewShown();
                ((ViewGroup) candidatesManager.getInputView().getParent()).removeAllViews();
                // The input view is first removed from its old parent (the line above), because a
                // view that still has a parent cannot be added again by setCandidatesView.
                setCandidatesView(candidatesManager.getInputView());
                candidatesManager.getInputView().refreshKeyboardView();
                refreshCloudCandidate();
                InputController.getInstance((SkinComponents) null).dismissAllTips();
                if (skinPlatform.getComponents().getBalloonManager() != null) {
                    skinPlatform.getComponents().getBalloonManager().refresh();
                }
                updateFullscreenLayout(isFullscreenMode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every path, including after a caught exception.
        super.onInitializeInterface();
    }

    private void initEngines() {
        // Sets initPending so the first input session skips the hardware-keyboard path. The
        // placeholder is scheduled for 1 s later, and 1007 cancels it if startup finishes sooner.
        initPending = true;
        // The controller and settings are created on this thread before the init thread starts, so
        // InitHandler can use skinPlatform immediately.
        uiHandler.sendEmptyMessageDelayed(1008, 1000L);
        skinPlatform = new ImeSkinController(this);
        skinPlatform.init((NoopCallback) null);
        candidatesManager = skinPlatform.getCandidateController();
        appSettings = SettingsManager.getInstance();
        // The HandlerThread is never quit here; it lives as long as the process.
        HandlerThread serviceThread = new HandlerThread("init");
        serviceThread.start();
        initHandler = new InitHandler(serviceThread.getLooper());
        initHandler.sendEmptyMessage(1000);
        // refreshData runs 3 s after init starts, on the same init thread, after code 1000 has
        // been handled.
        initHandler.sendEmptyMessageDelayed(1010, 3000L);
        initStartTime = System.currentTimeMillis();
    }

    private void registerReceivers() {
        // Called from message 1009. Each receiver is stored in a field so that onDestroy can
        // unregister it.
        networkReceiver = new NetworkStateBroadcastReceiver();
        networkReceiver.register(getApplicationContext());

        shutdownReceiver = new ShutdownReceiver();
        IntentFilter shutdownFilter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
        registerReceiver(shutdownReceiver, shutdownFilter);

        screenReceiver = new ScreenReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        screenFilter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(screenReceiver, screenFilter);

        contentResolver = getContentResolver();
        // The clipboard listener is registered here only if privacy was already agreed. Otherwise
        // the privacy receiver registers it when agreement arrives.
        if (Build.VERSION.SDK_INT >= 11) {
            if (PrivacyStateUtils.checkAndReportAgreement(getApplicationContext())) {
                registerClipboardListener();
            }
        }

        alarmReceiver = new AlarmReceiver2();
        IntentFilter alarmFilter = new IntentFilter();
        alarmFilter.addAction("com.tencent.qqpinyin.repeatAlarm");
        registerReceiver(alarmReceiver, alarmFilter);

        expReceiver = new ExpReceiver();
        IntentFilter expFilter = new IntentFilter();
        expFilter.addAction("com.tencent.qqpinyin.data_reset");
        expFilter.addAction("com.tencent.qqinput.action.thirdexpress.EXP_SHOW");
        expFilter.addAction("com.tencent.qqinput.action.thirdexpress.EXP_ADD");
        expFilter.addAction("com.tencent.qqinput.action.textexpress.EXP_SEND");
        expFilter.addAction("com.tencent.qqinput.action.textexpress.EXP_FAV");
        expFilter.addAction("com.tencent.qqinput.action.textexpress.EXP_UNFAV");
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(expReceiver, expFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(expReceiver, expFilter);
        }

        skinReceiver = new SkinReceiver();
        IntentFilter skinFilter = new IntentFilter();
        skinFilter.addAction("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN");
        skinFilter.addAction("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN");
        skinFilter.addAction("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN");
        registerReceiver(skinReceiver, skinFilter);

        IntentFilter wifiFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiReceiver, wifiFilter);

        // Observes YanFavoriteProvider and its descendants, with callbacks on serviceHandler. 600
        // ms after a change, board 13 reopens on tab mode 1 with favorites marked dirty, but only
        // if the toolbar and its board manager exist by then.
        favoriteObserver = new ContentObserver(serviceHandler) {
            @Override
            public void onChange(boolean selfChange) {
                InputController.getInstance((SkinComponents) null).dismissAllTips();
                ToolboardManager.dismissBoard();
                QQPYInputMethodService.this.serviceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToolbarViewNew toolbar = QQPYInputMethodService.this.candidatesManager.getToolbar();
                        if (toolbar != null && toolbar.getToolboardManager() != null
                                && toolbar != null && toolbar.getToolboardManager() != null) {
                            SettingsManager.getInstance().setTabMode(1);
                            SettingsManager.getInstance().hasPendingWrites(16);
                            YanTabProvider.favoriteDirty = true;
                            toolbar.getToolboardManager().openBoard(13, false, false);
                        }
                    }
                }, 600L);
            }
        };
        // The observer is unregistered in onDestroy.
        getContentResolver().registerContentObserver(YanFavoriteProvider.CONTENT_URI, true, favoriteObserver);
    }

    private void registerPrivacyReceiver() {
        // Called first in onCreate, before startup, so privacy changes are received even while
        // terminating. The receiver is registered on the application context, and the
        // SKINSTORE_START broadcast goes out just before it.
        sendBroadcast(new Intent("com.tencent.qqpinyin.intent.action.SKINSTORE_START"));
        privacyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as not agreed: the clipboard listener is detached and the
                // voice float window dismissed.
                if (!intent.getBooleanExtra("agree_input_protocol", false)) {
                    QQPYInputMethodService.this.detachClipboardListener();
                    MagicVoicePanelManager.dismissFloatWindow();
                } else {
                    QQPYInputMethodService.this.registerClipboardListener();
                    FoldDeviceDetector.detectFoldDevice(context);
                    // After agreement the fold state is detected again. A folded device takes the
                    // portrait screen info and the landscape flag, an unfolded one applies the
                    // default style, and the skin controller re-runs its configuration change.
                    if (FoldDeviceDetector.isFoldDevice()) {
                        if (FoldDeviceDetector.isFolded(context)) {
                            ScreenInfo.getInstance().updatePortrait(context);
                            DisplayModeHelper.setLandscapeFlag(true);
                        } else {
                            ScreenInfo.getInstance().getStyle().apply(context);
                            DisplayModeHelper.setLandscapeFlag(false);
                        }
                        if (QQPYInputMethodService.this.skinPlatform != null) {
                            QQPYInputMethodService.this.skinPlatform.onConfigurationChanged(context.getResources().getConfiguration());
                        }
                    }
                }
            }
        };
        // The intent filter matches only the privacy_state_changed action.
        getApplicationContext().registerReceiver(privacyReceiver, new IntentFilter("com.tencent.qqpinyin.privacy_state_changed"));
    }

    private void sendEngineComplete() {
        // Tells other components that engine and skin startup have finished. Message 1007 sends it
        // once.
        sendBroadcast(new Intent("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE"));
    }

    private void registerClipboardListener() {
        // Any earlier listener is removed first, so repeated agreement broadcasts leave exactly
        // one listener. The returned manager is captured by the new listener.
        final ClipboardManager clipboard = detachClipboardListener();
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                BaseBoardPanel toolboard = ToolboardManager.getCurrentBoard();
                // While the expression board (type 13) is open, clipboard changes only clear
                // ExpressionInputController's last text and are otherwise ignored.
                if (toolboard != null && 13 == toolboard.getPanelType()) {
                    ExpressionInputController.clearLastText();
                    return;
                }
                ClipData clip = null;
                try {
                    clip = ClipboardMonitor.getPrimaryClip(clipboard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (clip != null) {
                    ClipData.Item item = clip.getItemAt(0);
                    if (item != null && item.getText() != null) {
                        String text = item.getText().toString();
                        // A clip equal to ExpressionInputController's last text clears that marker
                        // and is not processed further.
                        if (!text.equals(ExpressionInputController.getLastText())) {
                            // Repeats of the last handled text are dropped, so one copy is handled
                            // only once even if the system notifies more than once.
                            if (!TextUtils.isEmpty(QQPYInputMethodService.this.lastClipText)
                                    && text.equals(QQPYInputMethodService.this.lastClipText)) {
                                return;
                            }
                            int textLen = 0;
                            if (text != null) {
                                try {
                                    // The size limit is measured in UTF-8 bytes, not characters.
                                    // For example, 100 CJK characters are 300 bytes.
                                    textLen = text.getBytes("utf-8").length;
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (SettingsManager.getInstance().isCandClipOpen()) {
                                QQPYInputMethodService.this.skinPlatform.showClipboard(text, QQPYInputMethodService.this.isInputViewShown());
                            }
                            QQPYInputMethodService.this.lastClipText = text;
                            // Syncing requires the clip setting, a size of 1 to 131072 bytes (128
                            // KiB) and text that ClipboardFilter does not reject. lastClipText is
                            // updated above even when the clip is not synced.
                            if (SettingsManager.getInstance().isClipOpen()
                                    && text != null && textLen <= 131072 && textLen > 0
                                    && !ClipboardFilter.isFiltered(text)) {
                                TaskExecutor.submit(new ClipboardSyncTask(QQPYInputMethodService.this.getContentResolver(), text));
                            }
                        } else {
                            ExpressionInputController.clearLastText();
                        }
                    }
                }
            }
        };
        try {
            ClipboardMonitor.addPrimaryClipChangedListener(clipboard, clipListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ClipboardManager detachClipboardListener() {
        // Returns the clipboard manager even when no listener was registered, so the caller can
        // reuse it.
        ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
        if (clipListener != null) {
            ClipboardMonitor.removePrimaryClipChangedListener(clipboard, clipListener);
        }
        return clipboard;
    }

    @Override
    public void onDestroy() {
        // The EventBus and screen-time registrations are always released, even when startup never
        // finished.
        EventBus.getDefault().unregister(this);
        screenTimeTracker.unregister();
        // If startup has not completed, only the engine proxy is released and the process exits.
        // The receiver, settings and report teardown below is skipped.
        if (isTerminating()) {
            IMProxy.releaseInstance();
            super.onDestroy();
            System.exit(0);
            return;
        }

        // The engine is stopped and the user dictionary saved before the skin controller is
        // released.
        IMProxy.GetInstance().IMTerminate();
        IMProxy.GetInstance().SaveUserDict("QQ-IME:onDestroy", true);
        IMAdaptSogou.getInstance().SymbolProcessTerminate();

        if (skinPlatform != null) {
            skinPlatform.refreshHotExpressions();
            try {
                skinPlatform.release();
                skinPlatform = null;
            } catch (Exception e) {
            }
        }

        detachClipboardListener();
        if (networkReceiver != null) {
            networkReceiver.unregister(getApplicationContext());
        }
        // unregisterSafely tolerates receivers that were never registered, for example when
        // message 1009 had not fired yet.
        unregisterSafely(shutdownReceiver);
        unregisterSafely(screenReceiver);
        unregisterSafely(alarmReceiver);
        unregisterSafely(skinReceiver);
        unregisterSafely(wifiReceiver);
        unregisterSafely(expReceiver);
        unregisterSafely(privacyReceiver);
        Analytics.record(this, 2);

        // Cancels queued text scans, imports and delayed board openings, so none of them runs
        // against the released skin controller.
        if (serviceHandler != null) {
            serviceHandler.removeCallbacksAndMessages(null);
        }
        if (favoriteObserver != null) {
            getContentResolver().unregisterContentObserver(favoriteObserver);
        }
        appSettings.hasPendingWrites(16);
        IMProxy.releaseInstance();
        appSettings.setDictState(false);
        PingbackLogger.getInstance(getApplicationContext()).saveLog();
        ReportManager.getInstance(getApplicationContext()).stop();
        ReportManager.getInstance(getApplicationContext()).flushQueue();
        JsonLogger.JsonLoggerHolder.getInstance(getApplicationContext()).save(0L);
        WordStatistics.getInstance().saveIfDirty();
        SettingsManager.getInstance().setFlag(22, false);
        SettingsManager.getInstance().hasPendingWrites(16);
        SettingsManager.getInstance().hasPendingWrites(1);
        super.onDestroy();
        AppContext.setInputMethodService(null);
        // The process always exits after teardown, so a new service instance starts from a fresh
        // process.
        System.exit(0);
    }

    private void unregisterSafely(BroadcastReceiver receiver) {
        // Null receivers are skipped, and the exception unregisterReceiver throws for an
        // unregistered receiver is discarded.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    /* ── Keyboard view creation ── */

    private View createKeyboardView() {
        // Works out the placeholder's size from the short screen side (screenW) and the long side
        // (screenH), independent of the current orientation.
        int[] screenSize = ScreenAspectChecker.getScreenSize(this, false);
        int screenW = Math.min(screenSize[0], screenSize[1]);
        int screenH = Math.max(screenSize[0], screenSize[1]);
        float screenWidthF = screenW;
        // For a 1080 px short side: landHeight = 1080 / 720 * 554 = 831.
        int landHeight = (int) (screenWidthF / 720.0F * 554.0F);
        // Integer arithmetic: for 1080 px, (540 + 8) / 15 = 36, then 36 * 19 + 6 = 690.
        int portHeight = (screenW / 2 + 8) / 15 * 19 + 6;

        SettingsStore store = new SettingsStore(this);
        int skinSize = store.getSkinSize();
        // Indexed by skinSize - 1, so skinSize must be 1 to 9: 1 gives 1.2, 5 gives 1.0 and 9
        // gives 0.8.
        float[] sizeFactors = new float[]{1.2F, 1.15F, 1.1F, 1.05F, 1.0F, 0.95F, 0.9F, 0.85F, 0.8F};
        int layoutType = store.getLastKeyboardType();
        boolean isOneHand = store.isOneHandEnabled();
        int orientation = this.getResources().getConfiguration().orientation;

        int keyboardHeight;
        boolean isLandscape;

        // Orientation 1 is ORIENTATION_PORTRAIT, whose heights derive from landHeight; orientation
        // 2, landscape, uses portHeight.
        if (1 == orientation) {
            float baseHeight = landHeight;
            float portScale = baseHeight / 554.0F;
            float scaleFactor;
            if (isOneHand) {
                store.getOneHandPortWidthResize();
                scaleFactor = portScale * store.getOneHandPortHeightResize();
            } else {
                store.getAdjustWidthResize();
                scaleFactor = portScale * sizeFactors[skinSize - 1];
            }
            // Example with landHeight 831 and skinSize 5: height 831, portScale 1.5, layout 34
            // gives (int)(1.5 * 319) = 478 and layout 30 gives 963.
            keyboardHeight = (int) (baseHeight * sizeFactors[skinSize - 1]);
            if (34 == layoutType) {
                keyboardHeight = (int) (scaleFactor * 319.0F);
            } else if (30 == layoutType) {
                keyboardHeight = (int) (scaleFactor * 642.0F);
            }
            isLandscape = false;
        } else if (2 == orientation) {
            // Example with portHeight 690 and skinSize 5: portScale = 690 / 424 = 1.627, so layout
            // 34 gives about 449 px; other layouts keep 690.
            float baseHeight = portHeight;
            int sizeIndex = skinSize - 1;
            float portScale = baseHeight / 424.0F * sizeFactors[sizeIndex];
            keyboardHeight = (int) (baseHeight * sizeFactors[sizeIndex]);
            if (34 == layoutType) {
                keyboardHeight = (int) (portScale * 276.0F);
            }
            isLandscape = true;
        } else {
            // Any other orientation value leaves a zero-height placeholder.
            keyboardHeight = 0;
            isLandscape = false;
        }
        // In fold layout the height is scaled by ScreenScaler.getMinScale.
        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            keyboardHeight = (int) (keyboardHeight * ScreenScaler.getMinScale());
        }

        FrameLayout rootLayout = new FrameLayout(this);
        View placeholder = this.getLayoutInflater().inflate(R.layout.temp_keyboard, rootLayout, false);
        FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) placeholder.getLayoutParams();
        if (childParams == null) {
            childParams = new FrameLayout.LayoutParams(-1, -2);
        }

        // In one-hand mode the placeholder takes the stored floating size and position, and
        // FloatingKeyboardController.pendingShow stays true until message 1007 clears it.
        if (isOneHand) {
            FloatingKeyboardController.pendingShow = true;
            int anchorX;
            float scaledW;
            float scaledH;
            int anchorY;
            // In landscape the long side becomes screenW, so the margin math below uses the
            // landscape width.
            if (orientation == 1) {
                anchorX = store.getOneHandPortX();
                anchorY = store.getOneHandPortY();
                scaledW = screenWidthF * store.getOneHandPortWidthResize();
                scaledH = landHeight * store.getOneHandPortHeightResize();
            } else {
                anchorX = store.getOneHandLandX();
                anchorY = store.getOneHandLandY();
                scaledW = store.getOneHandLandWidthResize() * screenH;
                scaledH = portHeight * store.getOneHandLandHeightResize();
                screenW = screenH;
            }
            // Layout 34 fixes the height at 88 * (designDensity + 1) regardless of the stored
            // size; layout 30 makes it 16.5% taller.
            if (34 == layoutType) {
                scaledH = 88.0F * (ImeSkinController.designDensity + 1.0F);
            } else if (30 == layoutType) {
                scaledH *= 1.165F;
            }
            childParams.width = (int) scaledW;
            childParams.height = (int) scaledH;
            int visibleHeight = screenH - DensityUtils.getStatusBarHeight(this);
            // A negative stored X means no saved position, so the panel goes near the bottom
            // right. Example: screenW 1080 and width 800 give a left margin of 1080 - 880 = 200.
            if (anchorX < 0) {
                childParams.leftMargin = (int) (screenW - 1.1F * scaledW);
                childParams.topMargin = (int) (visibleHeight - 1.15F * scaledH);
            } else {
                // A saved X is clamped so the panel stays inside the width. For 1080 and 800, X
                // 500 becomes 280.
                childParams.leftMargin = Math.min(anchorX, (int) (screenW - scaledW));
                childParams.topMargin = anchorY;
            }
            // The right and bottom margins take the remaining space. Continuing the example, a
            // left margin of 200 leaves 1080 - 200 - 800 = 80 on the right.
            childParams.rightMargin = (int) (screenW - childParams.leftMargin - scaledW);
            childParams.bottomMargin = (int) (visibleHeight - childParams.topMargin - scaledH);
            WindowManager.LayoutParams wlp = this.getWindow().getWindow().getAttributes();
            wlp.width = -1;
            wlp.height = -1;
            wlp.x = 0;
            wlp.y = 0;
            // 0x10 is FLAG_NOT_TOUCHABLE, added while the full-window one-hand placeholder is up.
            wlp.flags |= 0x10;
            this.getWindow().getWindow().setAttributes(wlp);
            rootLayout.setBackgroundColor(Color.parseColor("#00000000"));
            DeprecatedViewHelper.setBackground(placeholder, DrawableFactory.createRoundedRectWithStroke(Color.parseColor("#f0f5f9"), 0.0F, Color.parseColor("#8f979a"), 1));
        } else {
            // The docked placeholder spans the full width at the computed height.
            FloatingKeyboardController.pendingShow = false;
            childParams.height = keyboardHeight;
            childParams.width = -1;
            rootLayout.setBackgroundColor(Color.parseColor("#8294a5"));
            if (!isLandscape) {
                int screenWidth = screenSize[0];
                int adjustLeft = store.getAdjustLeft();
                int adjustRight = store.getAdjustRight();
                float adjustW = screenWidthF * store.getAdjustWidthResize();
                float screenWidthFloat = screenWidth;
                // In portrait, a stored width adjustment that does not add up to the screen width,
                // with no right offset, is right-aligned. Example: width 1080, adjusted width 900
                // and offsets 0, 0 give a left padding of 180.
                if (adjustLeft + adjustRight + adjustW != screenWidthFloat && adjustRight == 0) {
                    adjustLeft = (int) (screenWidth - adjustRight - adjustW);
                }
                // The right padding is recomputed only when the sum still mismatches and the left
                // offset is 0. In the 180 example the sum now equals 1080, so the right padding
                // stays at the stored value.
                rootLayout.setPadding(adjustLeft, 0,
                        adjustLeft + adjustRight + adjustW != screenWidthFloat && adjustLeft == 0
                                ? (int) (screenWidth - adjustLeft - adjustW) : adjustRight, 0);
            }
        }

        // The loading animation starts as soon as the placeholder is built; message 1007 stops it.
        ImageView loadingView = (ImageView) placeholder.findViewById(R.id.iv_keyboard_loading);
        this.loadingAnimation = (AnimationDrawable) this.getResources().getDrawable(R.drawable.ic_keyboard_loading);
        AnimationDrawable loadingDrawable = this.loadingAnimation;
        if (loadingDrawable != null) {
            DeprecatedViewHelper.setBackground(loadingView, loadingDrawable);
            this.loadingAnimation.start();
        }
        rootLayout.addView(placeholder, childParams);
        return rootLayout;
    }

    /* ── Input lifecycle ── */

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        // Work happens only after startup, while the expression panel is not suspended. Otherwise
        // the editor info is still recorded and the rest of the method runs.
        prepareEditorInfo(editorInfo);
        this.editorInfo = editorInfo;
        ExpressionInputController.setEditorInfo(editorInfo);
        boolean expressionPaused;
        if (skinPlatform != null
                && skinPlatform.getComponents() != null
                && skinPlatform.getComponents().getExpressionPanel() != null) {
            expressionPaused = skinPlatform.getComponents().getExpressionPanel().isSuspended();
        } else {
            expressionPaused = false;
        }
        // setupInputSession configures the engine and keyboard for this editor before the mode
        // checks below read state it sets.
        if (!isTerminating() && !expressionPaused) {
            setupInputSession(editorInfo);
            // The game editor opens in the keyboard mode that onFinishInput saved for it.
            if (ExpressionInputController.isGameEditor() && keyboardMode != appSettings.getGameKeyboardMode()) {
                onKeyboardViewChange(null);
            }
            // Mode 1001 needs privacy agreement. Without it the service falls back to mode 1000
            // without animation; with it the GameInputPresenter panel's animation is switched off.
            if (keyboardMode == 1001) {
                if (!PrivacyStateUtils.checkAndReportAgreement(getApplicationContext())) {
                    keyboardMode = 1000;
                    showKeyboardForMode(false);
                } else if (floatingPanel != null) {
                    floatingPanel.setAnimation(false);
                }
            }
        }
        if (skinPlatform != null
                && skinPlatform.getComponents() != null
                && skinPlatform.getComponents().getExpressionPanel() != null) {
            // A suspended panel refreshes candidates with no span; otherwise the connection is
            // refreshed and, in emoji mode, a text scan is scheduled.
            if (expressionPaused) {
                refreshCandidatesView(-1, -1);
            } else {
                inputConnection = getCurrentInputConnection();
                if (candidatesManager != null && candidatesManager.isEmojiModeActive()) {
                    scheduleTextScan(-1, -1);
                }
            }
            // For the game editor, resume is posted 100 ms later, and any earlier pending resume
            // is removed first, so quick restarts leave only one.
            if (ExpressionInputController.isGameEditor()) {
                if (editorRunnable == null) {
                    editorRunnable = new Runnable() {
                        @Override
                        public void run() {
                            skinPlatform.getComponents().getExpressionPanel().resume();
                        }
                    };
                }
                Handler mainHandler = uiHandler;
                if (mainHandler != null) {
                    mainHandler.removeCallbacks(editorRunnable);
                    uiHandler.postDelayed(editorRunnable, 100L);
                }
            } else {
                skinPlatform.getComponents().getExpressionPanel().resume();
            }
        }
        setCandidatesViewShown(true);
        VoiceInputManager.create(skinPlatform.getComponents()).onAutoStartCheck();
        // The decor view's window token is published for other windows and cleared again in
        // onFinishInputView.
        WindowTokenHolder.getInstance().setToken(getWindow().getWindow().getDecorView().getWindowToken());
        super.onStartInputView(editorInfo, restarting);
        // Runs on every input view start, but checkContactsImport lets an import through at most
        // once a day.
        checkContactsImport();
    }

    private void showKeyboardForMode(boolean animate) {
        // Mode 1000 puts the normal input view back. If the floating keyboard is active it is also
        // re-centred and revealed, with an animation from the current centre X when asked.
        if (keyboardMode == 1000) {
            if (FloatingKeyboardController.isFloatingActive()) {
                setCandidatesView(candidatesManager.getInputView());
                // When automatic positioning is off, the candidate client returns to the centre
                // GameBoardView last saved.
                if (!GameBoardView.positionAuto) {
                    skinPlatform.getComponents().getCandidateClient().setCenter(
                            GameBoardView.getCenterX(), GameBoardView.getCenterY());
                }
                if (animate) {
                    candidatesManager.getInputView().startAnimation(
                            ImeAnimations.getShowAnimation(skinPlatform.getComponents().getCandidateClient().getCenterX()));
                }
                skinPlatform.getComponents().getCandidateClient().revealPanel();
            } else {
                setCandidatesView(candidatesManager.getInputView());
            }
            candidatesManager.refreshHandwriteMode();
        } else {
            // Returns early if the GameInputPresenter panel is already showing, so repeated
            // switches to 1001 do not rebuild it.
            if (floatingPanel == null) {
                floatingPanel = new GameInputPresenter(skinPlatform.getComponents());
            } else if (floatingPanel.isActive()) {
                return;
            }
            // The floating popup is dismissed and, when animating, the input view plays the hide
            // animation towards the candidate client's centre.
            if (FloatingKeyboardController.isFloatingActive()) {
                FloatingKeyboardController.dismissPopup();
                if (animate) {
                    candidatesManager.getInputView().startAnimation(
                            ImeAnimations.getHideAnimation(skinPlatform.getComponents().getCandidateClient().getCenterX()));
                }
            }
            candidatesManager.dismissPopup();
            // The swap is posted instead of run directly, so it happens on a later message, after
            // the dismissals above.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skinPlatform.resetInput();
                    setCandidatesView(floatingPanel.getParentView());
                }
            }, 1L);
        }
    }

    private void setupInputSession(EditorInfo editorInfo) {
        // Prepares the engine and keyboard for a new editor. The hardware and soft keyboard
        // branches configure IMAdaptSogou differently, then both reach the common reset below.
        InputController.getInstance((SkinComponents) null).dismissTimedTips(true);
        Calculator.getInstance().setActive(true);
        inputConnection = getCurrentInputConnection();
        skinPlatform.setSuspended(true);

        // The hardware path needs startup to have handled one input already, a keyboard not
        // reported hidden and a QWERTY keyboard type. A tablet with a docked QWERTY keyboard takes
        // it, a plain touch phone does not.
        if (!initPending
                && AppContext.getAppContext().getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES
                && this.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b857");
            skinPlatform.getCandidateController().setHardKeyboard(true);
            IMAdaptSogou.getInstance().configKeyboard(editorInfo, true);
            skinPlatform.switchKeyboardFor(editorInfo);
            // The switch-keyboard tip appears 50 ms later, after switchKeyboardFor has run.
            serviceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputController.getInstance((SkinComponents) null).showSwitchKeyboardTip(skinPlatform.getComponents(), false);
                }
            }, 50L);
        } else {
            // Soft-keyboard path: the skin controller gets the editor info and the
            // hardware-keyboard state is cleared.
            IMAdaptSogou.getInstance().configKeyboard(editorInfo, false);
            skinPlatform.onStartInputView(editorInfo);
            skinPlatform.getCandidateController().setHardKeyboard(false);
        }

        initPending = false;
        updateInputViewShown();
        updateFullscreenMode();
        candidatesManager.getInputView().refreshKeyboardView();
        ((ComposeView) skinPlatform.getComponents().getAnimator().getStatusView()).clearCanvas();
        skinPlatform.getComponents().getAnimator().resetState();
        IMAdaptSogou.getInstance().setClientPackageName(editorInfo);
        IMAdaptSogou.getInstance().ClearSATrackerLength();
        IMProxy.GetInstance().setSentenceStart();
        // Calendar field 11 is HOUR_OF_DAY, passed as a char, so the engine receives 0 to 23.
        IMProxy.GetInstance().setTime((char) Calendar.getInstance().get(11));
        // getTextBeforeCursor returns an empty string when there is no connection, so an empty
        // field and a missing connection both take this branch.
        if (getTextBeforeCursor(0).length() == 0) {
            IMProxy.GetInstance().setParameter(30, 1);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b318");
        }
        ReportManager.getInstance(getApplicationContext()).reportAliveAsync();
        skinPlatform.getComponents().getCandidateClient().onResume();

        // When floating is neither enabled nor active, a leftover transparency is reset to 255
        // (opaque) and the animator counts follow.
        if (!FloatingKeyboardController.isFloatingEnabled()
                && !FloatingKeyboardController.isFloatingActive()
                && FloatingKeyboardController.getAlphaValue() != 255) {
            FloatingKeyboardController.resetAlphaValue();
            skinPlatform.getComponents().getAnimator().setRowCount(255);
            skinPlatform.getComponents().getAnimator().setMaxCount(255);
        }
        // Handwriting that was in progress in the previous editor is cleared so strokes do not
        // carry over.
        if (SettingsManager.getInstance().isKeyboardHandwriting()) {
            HandwriteTouchView handwriteView = skinPlatform.getComponents().getAnimator().getHandwriteView();
            if (handwriteView != null && handwriteView.getHWState() != HWView.HWState.HW_IDLE) {
                handwriteView.clearAndReset();
            }
        }
        candidatesManager.applyEditorInfo(editorInfo);
        PrivacyDialogs.showPrivacyPrompt(getApplicationContext(), skinPlatform.getComponents());
    }

    /* ── Selection & event processing ── */

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
            int newSelEnd, int candidatesStart, int candidatesEnd) {
        // Before startup completes, only the platform bookkeeping in super runs.
        if (isTerminating()) {
            super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
            return;
        }
        // Example: new selection 3..7 gives length 4; a plain caret gives 0.
        selectionLength = Math.abs(newSelEnd - newSelStart);
        selectionEnd = newSelEnd;
        selectionStart = newSelStart;
        QQPYInputMethodService.candidatesStart = candidatesStart;
        QQPYInputMethodService.candidatesEnd = candidatesEnd;
        Calculator.getInstance().calculateAt(skinPlatform.getComponents(), newSelStart, newSelEnd);

        if (skinPlatform != null) {
            // The skin gets newSelEnd minus the smaller old bound. For example, old 5..5 and new 6
            // give 1, one character typed or moved.
            skinPlatform.updateState(newSelEnd - (oldSelStart <= oldSelEnd ? oldSelStart : oldSelEnd));
            if (skinPlatform.getComponents() != null) {
                VoiceInputManager.create(skinPlatform.getComponents())
                        .onUpdateSelection(newSelStart, newSelEnd, candidatesStart, candidatesEnd);
            }
        }

        inputConnection = getCurrentInputConnection();
        // With the context cache enabled, up to 50 characters each side are read. The cache keeps
        // them only if the total is 2 to 30: "hi" plus " there" (8) is kept, 40 characters clear
        // it.
        if (inputConnection != null && appSettings.isEditorContextCacheEnabled()) {
            CharSequence before = inputConnection.getTextBeforeCursor(50, 0);
            CharSequence after = inputConnection.getTextAfterCursor(50, 0);
            String context = (before == null ? "" : before.toString()) + (after == null ? "" : after.toString());
            int len = context.length();
            if (len >= 2 && len <= 30) {
                contextBuffer.setLength(0);
                contextBuffer.append(context);
            } else {
                contextBuffer.setLength(0);
            }
        }

        TranslateManager.getInstance().onInputEvent(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // Runs after super, so candidate refresh sees the selection the platform has already
        // recorded.
        refreshCandidatesView(candidatesStart, candidatesEnd);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEmojiModeEvent(EmojiModeEvent event) {
        // EventBus calls this on the main thread whenever emoji mode changes. The scan uses no
        // span, so nothing is cut from the text.
        if (event != null) {
            scheduleTextScan(-1, -1);
        }
    }

    private void refreshCandidatesView(int candidatesStart, int candidatesEnd) {
        // Chooses at most one candidate-bar refresh per selection change. Each early return below
        // is a case where none applies.
        if (!PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())) {
            return;
        }
        // While the candidate bar is showing, only the emoji scan may run, and only in emoji mode.
        if (candidatesManager != null && candidatesManager.isShowing()) {
            if (candidatesManager.isEmojiModeActive()) {
                scheduleTextScan(candidatesStart, candidatesEnd);
            }
            return;
        }
        // Landscape (2), an exposed hardware keyboard, an open translator or a shown keyboard all
        // stop the refresh.
        if (2 == getResources().getConfiguration().orientation) {
            return;
        }
        if (getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES) {
            return;
        }
        if (DefaultInputController.isTranslatorActive() && TranslateManager.getInstance().isOpen()) {
            return;
        }
        if (candidatesManager != null && candidatesManager.isKeyboardShown()) {
            return;
        }
        // Expression candidates are requested when allowed and when either only the CrazyDoutu tab
        // applies, or both tabs apply and voice has no results.
        if (ExpressionInputController.isExpressionAllowed()
                && (ExpTabHelper.isCrazyDoutuTabOnly()
                        || ExpTabHelper.isBothTabsShown() && !VoiceManager.getInstance().hasResults())) {
            scheduleCloudCandidate(candidatesStart, candidatesEnd);
            return;
        }
        // Otherwise, with only the magic-voice tab and a text-expression editor, a voice search
        // around the cursor runs.
        if (ExpTabHelper.isMagicVoiceTabOnly() && ExpressionInputController.isTextExpEditor()) {
            if (skinPlatform != null && skinPlatform.getComponents() != null) {
                VoiceManager.getInstance().searchAroundCursor(0, 0, candidatesStart, candidatesEnd);
            }
        }
    }

    private void scheduleTextScan(int candidatesStart, int candidatesEnd) {
        // Debounced at 300 ms: each call removes the queued 2001 first. Three updates 100 ms apart
        // therefore produce a single scan 300 ms after the last.
        inputConnection = getCurrentInputConnection();
        serviceHandler.removeMessages(2001);
        Message msg = serviceHandler.obtainMessage(2001, candidatesStart, candidatesEnd);
        serviceHandler.sendMessageDelayed(msg, 300L);
    }

    private void scheduleCloudCandidate(int candidatesStart, int candidatesEnd) {
        // The connection is refreshed first, because message 2000 reads the field in the
        // background.
        inputConnection = getCurrentInputConnection();
        if (candidatesManager == null || !ExpressionInputController.isExpressionAllowed()) {
            return;
        }
        serviceHandler.removeMessages(2000);
        Message msg = serviceHandler.obtainMessage(2000, candidatesStart, candidatesEnd);
        // Delayed by 300 ms only during an expression search with the CrazyDouTu view not showing;
        // every other case sends at once. Any queued 2000 is replaced either way.
        if (candidatesManager.isExpSearchActive()) {
            if (candidatesManager.isCrazyDouTuShowing()) {
                serviceHandler.sendMessage(msg);
            } else {
                serviceHandler.sendMessageDelayed(msg, 300L);
            }
        } else {
            serviceHandler.sendMessage(msg);
        }
    }

    public void recordCommittedText(String text) {
        // text must not be null. Pieces of 2 to 30 characters are appended, so several commits can
        // push the buffer past 30; any shorter or longer piece empties it. Example: "hello"
        // appends, "a" resets.
        int length = text.length();
        if (length >= 2 && length <= 30) {
            committedBuffer.append(text);
        } else {
            committedBuffer.setLength(0);
        }
    }

    @Override
    public void onUpdateExtractedText(int token, ExtractedText text) {
        super.onUpdateExtractedText(token, text);
    }

    @Override
    public void onStartInput(final EditorInfo attribute, boolean restarting) {
        // A non-null editor's package is recorded for screen-time tracking before any other work.
        this.editorInfo = attribute;
        if (attribute != null) {
            screenTimeTracker.recordInput(attribute.packageName);
        }
        ExpressionInputController.setEditorInfo(attribute);
        boolean expressionPaused = false;
        if (skinPlatform != null
                && skinPlatform.getComponents() != null
                && skinPlatform.getComponents().getExpressionPanel() != null) {
            expressionPaused = skinPlatform.getComponents().getExpressionPanel().isSuspended();
            // A suspended expression panel skips the reset below and makes the next
            // onShowInputRequested keep the hint text.
            if (expressionPaused) {
                skipShowRequest = true;
            }
        }
        // Skipped while terminating; message 1007 calls this method again once startup ends.
        if (!isTerminating() && !expressionPaused) {
            resetInputState(attribute);
        }
        updateTinkerState(attribute);
        super.onStartInput(attribute, restarting);
        // A pending expression is delivered 200 ms later, and only if this editor's package equals
        // its remark. The runnable checks again because the field can change or clear in the
        // meantime.
        if (attribute != null) {
            ExpItem item = pendingExpItem;
            if (item != null && !TextUtils.isEmpty(item.remark) && !TextUtils.isEmpty(attribute.packageName)) {
                serviceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only a match sends the item and clears pendingExpItem. A non-matching
                        // editor leaves it waiting for a later start.
                        if (attribute != null && QQPYInputMethodService.this.pendingExpItem != null
                                && !TextUtils.isEmpty(QQPYInputMethodService.this.pendingExpItem.remark)
                                && !TextUtils.isEmpty(attribute.packageName)) {
                            if (attribute.packageName.equals(QQPYInputMethodService.this.pendingExpItem.remark)) {
                                sendExpItemToPackage(QQPYInputMethodService.this.pendingExpItem,
                                        QQPYInputMethodService.this.pendingExpItem.remark);
                                QQPYInputMethodService.this.pendingExpItem = null;
                            }
                        }
                    }
                }, 200L);
            }
        }
    }

    private void updateTinkerState(EditorInfo editorInfo) {
        // The flag is true when the editor belongs to another app, false for this app's own
        // fields. A null editor leaves it unchanged.
        if (editorInfo != null) {
            String packageName = editorInfo.packageName;
            if (getPackageName().equals(packageName)) {
                TinkerHelper.setOtherAppEditing(false);
            } else {
                TinkerHelper.setOtherAppEditing(true);
            }
        }
    }

    private void resetInputState(EditorInfo editorInfo) {
        // The skin input and any active voice input are reset, and the engine learns the new
        // client package.
        if (skinPlatform != null) {
            if (skinPlatform != null) {
                skinPlatform.resetInput();
            }
            IMAdaptSogou.getInstance().setClientPackageName(editorInfo);
            if (skinPlatform.getComponents() != null) {
                VoiceInputManager.create(skinPlatform.getComponents()).cancelIfActive();
            }
        }
        if (contextBuffer.length() >= 2 && contextBuffer.length() <= 30) {
            contextBuffer.toString().replaceAll("\\r|\\n", "#%#");
        }
        // Context reporting is re-armed and the context cache emptied for the new editor.
        // editorInfo's package is then stored as lastPackageName.
        SettingsManager.getInstance().setContextReported(false);
        contextBuffer.setLength(0);
        lastPackageName = editorInfo.packageName;
    }

    @Override
    public void onStartCandidatesView(EditorInfo info, boolean restarting) {
        super.onStartCandidatesView(info, restarting);
    }

    @Override
    public void onFinishCandidatesView(boolean finishingComposing) {
        // Successive input in the engine ends when the candidates view finishes, except during
        // startup.
        super.onFinishCandidatesView(finishingComposing);
        if (!isTerminating()) {
            IMAdaptSogou.getInstance().endSuccessiveInput();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        // The window token is cleared on every finish, including during startup, since it belongs
        // to a window that is going away.
        WindowTokenHolder.getInstance().setToken(null);
        if (!isTerminating()) {
            onFinishInputCleanup();
            IMAdaptSogou.getInstance().endSuccessiveInput();
            if (keyboardMode == 1001 && floatingPanel != null) {
                floatingPanel.setAnimation(false);
            }
            saveRecentsAsync();
        }
        super.onFinishInputView(finishingInput);
    }

    private void onFinishInputCleanup() {
        // Suspends the calculator and skin, resets input and finishes voice input. The
        // committed-text buffer is then handled and tool panels and the welcome dialog are closed.
        Calculator.getInstance().setActive(false);
        if (skinPlatform != null) {
            skinPlatform.setSuspended(false);
            skinPlatform.resetInput();
            if (skinPlatform.getComponents() != null) {
                VoiceInputManager.create(skinPlatform.getComponents()).onFinishInput();
            }
        }
        // When the commit-context cache is enabled and the buffer is out of range, it is refilled
        // from up to 50 characters each side of the cursor, kept only if the total is 2 to 30.
        if (SettingsManager.getInstance().isCommitContextCacheEnabled()
                && (committedBuffer.length() < 2 || committedBuffer.length() > 30)) {
            InputConnection conn = getCurrentInputConnection();
            if (conn != null) {
                CharSequence before = conn.getTextBeforeCursor(50, 0);
                CharSequence after = conn.getTextAfterCursor(50, 0);
                String context = (before == null ? "" : before.toString()) + (after == null ? "" : after.toString());
                int len = context.length();
                if (len >= 2 && len <= 30) {
                    committedBuffer.setLength(0);
                    committedBuffer.append(context);
                } else {
                    committedBuffer.setLength(0);
                }
                if (committedBuffer.length() >= 2) {
                    committedBuffer.length();
                }
            }
        }
        // The buffer is emptied here whatever happened above, so each input session starts with no
        // committed text.
        committedBuffer.setLength(0);
        candidatesManager.dismissToolPanels();
        PrivacyDialogs.dismissWelcomeDialog();
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Fullscreen (extract) mode needs all of: the platform allowing it, an editor that is not
        // TYPE_NULL and lacks IME_FLAG_NO_EXTRACT_UI, floating off, mode not 1001, and a hidden
        // hardware keyboard. Every false path also hides the extract area.
        if (!super.onEvaluateFullscreenMode()) {
            hideExtractArea();
            return false;
        } else if (this.getCurrentInputEditorInfo() != null && (this.getCurrentInputEditorInfo().inputType == EditorInfo.TYPE_NULL || (this.getCurrentInputEditorInfo().imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0)) {
            // Example: a landscape field with IME_FLAG_NO_EXTRACT_UI returns false even where the
            // platform would go fullscreen.
            hideExtractArea();
            return false;
        } else if (!FloatingKeyboardController.isFloatingEnabled() && keyboardMode != 1001) {
            // Even with everything else met, an exposed hardware keyboard disables fullscreen.
            if (this.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
                return true;
            } else {
                hideExtractArea();
                return false;
            }
        } else {
            hideExtractArea();
            return false;
        }
    }

    private void hideExtractArea() {
        // A missing extract area or a different view type throws, and the exception is discarded.
        try {
            FrameLayout extractArea = (FrameLayout) this.getWindow().getWindow().getDecorView().findViewById(android.R.id.extractArea);
            extractArea.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onFinishInput() {
        // The Alt counter is reset when input ends. For the one game package named here, the
        // current keyboard mode is saved so onStartInputView can restore it.
        if (!isTerminating()) {
            shiftState = 0;
            if (editorInfo != null && "com.tencent.tmgp.sgame".equals(editorInfo.packageName)
                    && keyboardMode != SettingsManager.getInstance().getGameKeyboardMode()) {
                SettingsManager.getInstance().setGameKeyboardMode(keyboardMode);
            }
        }
        super.onFinishInput();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Before startup, with no editor, or for a TYPE_NULL (0) editor, keys go straight to the
        // platform.
        if (isTerminating() || editorInfo == null || editorInfo.inputType == 0) {
            return super.onKeyDown(keyCode, event);
        }
        altPressed = false;
        // 57 and 58 are KEYCODE_ALT_LEFT and KEYCODE_ALT_RIGHT and cycle shiftState 0, 1, 2, 0.
        // Alt with Shift held toggles hardware keyboard mode instead of reaching the skin.
        if (keyCode == 57 || keyCode == 58) {
            switch (shiftState) {
                case 0:
                    shiftState = 1;
                    break;
                case 1:
                    shiftState = 2;
                    break;
                default:
                    shiftState = 0;
                    break;
            }
            // The cycle above has already advanced before this toggle, so the counter moves even
            // when the toggle fires.
            if (event.isShiftPressed()) {
                skinPlatform.toggleHardKeyboard();
                return super.onKeyDown(keyCode, event);
            }
        }
        // 59 and 60 are KEYCODE_SHIFT_LEFT and KEYCODE_SHIFT_RIGHT; they mark altPressed so
        // onKeyUp forwards releases. Shift with Alt held also toggles the mode.
        if (keyCode == 59 || keyCode == 60) {
            altPressed = true;
            if (event.isAltPressed()) {
                skinPlatform.toggleHardKeyboard();
                return super.onKeyDown(keyCode, event);
            }
        }
        // 29 to 54 are KEYCODE_A to KEYCODE_Z.
        if (keyCode >= 29 && keyCode <= 54) {
            KeyLayoutSize.fromSettings(appSettings).getPrimary();
            if (!skinPlatform.getComponents().getAnimator().isHardKeyboardMode()) {
                // When IME type 1 disallows English input, letters typed before hard-keyboard mode
                // starts go to the platform untouched.
                if (IMAdaptSogou.mCurIMEType == 1 && !appSettings.isEnglishInputAllowed()) {
                    return super.onKeyDown(keyCode, event);
                }
                // Otherwise the first letter switches the skin into hard-keyboard mode. The same
                // key is replayed to the skin 50 ms later and consumed here.
                skinPlatform.simulateHardKeyboard();
                serviceHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        skinPlatform.onKeyDown(keyCode, event);
                    }
                }, 50L);
                return true;
            }
            // In hard mode with English disallowed and no Alt, the letter's Unicode character is
            // committed directly instead of going to the engine.
            if (IMAdaptSogou.mCurIMEType == 1 && !appSettings.isEnglishInputAllowed() && !event.isAltPressed()) {
                skinPlatform.getComponents().getInputController().commitString("" + (char) event.getUnicodeChar());
                return true;
            }
        } else {
            // Keys other than letters reach the skin only in hard-keyboard mode.
            if (!skinPlatform.getComponents().getAnimator().isHardKeyboardMode()) {
                return super.onKeyDown(keyCode, event);
            }
            int candidateCount = IMAdaptSogou.getInstance().getCandidatesInfo().totalSize();
            // With IME type 1 and no candidates, forward delete (112), delete (67) and the D-pad
            // keys (19 to 23) go to the platform, so they edit the field instead of a composition.
            if (IMAdaptSogou.mCurIMEType == 1
                    && candidateCount == 0
                    && (keyCode == 112 || keyCode == 67 || keyCode == 20 || keyCode == 19
                            || keyCode == 21 || keyCode == 22 || keyCode == 23)) {
                return super.onKeyDown(keyCode, event);
            }
        }
        InputController.getInstance((SkinComponents) null).dismissHardEnTip();
        // When the window was not requested and the hardware keyboard is hidden, the key is not
        // treated as typing.
        if (!isShowInputRequested() && getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            return super.onKeyDown(keyCode, event);
        }
        // Alt+Space (62) is left to the platform unless the symbol view is visible (visibility 0).
        if (event.isAltPressed() && keyCode == 62 && candidatesManager != null
                && candidatesManager.getSymbolView() != null
                && candidatesManager.getSymbolView().getVisibility() != 0) {
            return super.onKeyDown(keyCode, event);
        }
        // Modifier presses themselves never reach the skin; only their state effects above apply.
        if (keyCode == 57 || keyCode == 58 || keyCode == 59 || keyCode == 60) {
            return super.onKeyDown(keyCode, event);
        }
        // The skin gets the remaining keys, and anything it does not consume falls through to the
        // platform.
        if (skinPlatform.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Before startup, key-ups go only to the platform.
        if (isTerminating()) {
            return super.onKeyUp(keyCode, event);
        }
        // A one-shot Alt (state 1) ends when any other key is released; a locked Alt (2) stays.
        // Example: one Alt tap, then 'a' released, returns the state to 0.
        if (keyCode != 57 && keyCode != 58 && shiftState == 1) {
            shiftState = 0;
        }
        // Key-ups reach the skin only while altPressed is set, which is after a Shift-key press in
        // the same onKeyDown chain.
        if (altPressed) {
            skinPlatform.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only with an existing skin controller and a non-null configuration. During startup the
        // configuration is stored for message 1007 to replay.
        if (skinPlatform != null && newConfig != null) {
            DisplayModeHelper.applyConfiguration(this);
            // This branch is the only one that calls super.
            if (isTerminating()) {
                super.onConfigurationChanged(newConfig);
                ExpressionInputController.setEditorInfo(getCurrentInputEditorInfo());
                pendingConfiguration = newConfig;
            } else {
                ExpressionInputController.setEditorInfo(getCurrentInputEditorInfo());
                candidatesManager.setHintText(false, "");
                candidatesManager.cancelExpSearch();
                ThirdExpressionManager.dismissTipsDialog();
                updateFullscreenMode();
                updateInputViewShown();
                skinPlatform.onConfigurationChanged(newConfig);
                candidatesManager.getInputView().refreshKeyboardView();
                refreshCloudCandidate();
                InputController.getInstance((SkinComponents) null).dismissAllTips();
                if (skinPlatform.getComponents().getBalloonManager() != null) {
                    skinPlatform.getComponents().getBalloonManager().refresh();
                }
                updateFullscreenLayout(isFullscreenMode());
                PrivacyDialogs.refreshPrivacyDialog(getApplicationContext(), skinPlatform.getComponents());
            }
        }
    }

    @Override
    public void onConfigureWindow(Window window, boolean inputViewStarted, boolean inputViewHidden) {
        // During startup the window is left as super configures it; afterwards the candidate
        // layout follows inputViewStarted.
        super.onConfigureWindow(window, inputViewStarted, inputViewHidden);
        if (isTerminating()) {
            return;
        }
        updateFullscreenLayout(inputViewStarted);
    }

    public void updateFullscreenLayout(boolean fullscreen) {
        // The window is kept at MATCH_PARENT height. The candidates area then wraps content in
        // fullscreen and fills the window otherwise, and the keyboard view updates its gravity to
        // match.
        if (-1 != this.getWindow().getWindow().getAttributes().height) {
            this.getWindow().getWindow().setLayout(-1, -1);
        }
        // Fullscreen here means the caller's value, which onConfigureWindow takes from
        // inputViewStarted.
        if (fullscreen) {
            setCandidateLayoutSize(-1, -2);
        } else {
            setCandidateLayoutSize(-1, -1);
        }
        if (hasKeyboardView()) {
            skinPlatform.getCandidateController().getInputView().updateGravity(fullscreen);
        }
    }

    public void setCandidateLayoutSize(int width, int height) {
        // Resizes both the platform candidatesArea frame and its parent LinearLayout. A missing
        // frame or a different parent type throws.
        FrameLayout layoutCd = (FrameLayout) getWindow().getWindow().getDecorView().findViewById(android.R.id.candidatesArea);
        LinearLayout candidates = (LinearLayout) layoutCd.getParent();
        ViewGroup.LayoutParams llp = candidates.getLayoutParams();
        // setLayoutParams runs only if either height differs from the request; widths alone never
        // cause an update.
        if (layoutCd.getLayoutParams().height != height || llp.height != height) {
            llp.width = width;
            llp.height = height;
            candidates.setLayoutParams(llp);
            ViewGroup.LayoutParams lp = layoutCd.getLayoutParams();
            lp.width = width;
            lp.height = height;
            layoutCd.setLayoutParams(lp);
        }
    }

    public void setCandidatesVisible(boolean visible) {
        // Showing needs an input view on screen or an exposed hardware keyboard, and a
        // hidden-state visibility other than VISIBLE. Hiding happens only when that visibility is
        // VISIBLE.
        if (visible) {
            if ((isInputViewShown() || getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
                    && getCandidatesHiddenVisibility() != View.VISIBLE) {
                setCandidatesViewShown(true);
            }
        } else if (getCandidatesHiddenVisibility() == View.VISIBLE) {
            setCandidatesViewShown(false);
        }
    }

    /* ── Window lifecycle ── */

    @Override
    public void onWindowHidden() {
        // After startup, hiding the window reports shown time, cancels searches and popups,
        // finishes skin input and starts background saves. skinPlatform and its components are
        // dereferenced without checks, relying on startup having completed.
        if (isTerminating()) {
            return;
        }
        reportShownDuration();
        FavoriteExpManager.isDirty = true;
        FavoriteExpManager.isSyncing = true;
        skinPlatform.getCandidateController().setHintText(false, "");
        serviceHandler.removeMessages(2000);
        skinPlatform.getCandidateController().cancelExpSearch();
        VoiceManager.getInstance().cancelSearch();
        skinPlatform.onInputViewHidden();
        ToolboardManager.dismissHandwriteTip();
        skinPlatform.getComponents().getAnimator().getToolbar().dismissTip();
        if (skinPlatform.getComponents() != null) {
            if (skinPlatform.getComponents().getBalloonManager() != null) {
                skinPlatform.getComponents().getBalloonManager().refresh();
            }
            if (skinPlatform.getComponents().getBalloonManager() != null) {
                skinPlatform.getComponents().getBalloonManager().onCancel();
            }
            if (skinPlatform.getComponents().getAnimator() != null) {
                skinPlatform.getComponents().getAnimator().hideSymbolPanel();
            }
            if (skinPlatform.getComponents().getBalloonDisplay() != null) {
                skinPlatform.getComponents().getBalloonDisplay().onCancel();
            }
        }
        skinPlatform.onFinishInput();
        refreshCloudCandidate();
        if (skinPlatform.getComponents() != null) {
            if (skinPlatform.getComponents().getMessageHandler() != null) {
                skinPlatform.getComponents().getMessageHandler().handleCallback(1013, 0x1103, 0);
            }
            if (skinPlatform.getComponents().getCandidateView() != null) {
                skinPlatform.getComponents().getCandidateView().hideBalloon();
            }
            if (skinPlatform.getComponents().getSkinConfig() != null) {
                skinPlatform.getComponents().getSkinConfig().release();
            }
            EasterManager.getInstance().reload();
            com.tencent.qqpinyin.easter2.EasterManager.getInstance().stopAnimations();
        }
        // The user dictionary is saved and symbol processing stopped in the background only once
        // ImeSetup.status reaches 50.
        if (ImeSetup.status >= 50) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    IMProxy.GetInstance().SaveUserDict("QQ-SaveDictThread", false);
                    IMAdaptSogou.getInstance().SymbolProcessTerminate();
                }
            });
        }
        // 3600000 ms is one hour, passed as the sync interval for the log save.
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).saveLogSyncIntervalTime(3600000L);
        // Statistics, reports and logs are saved on TaskExecutor so hiding the window is not
        // blocked by file or network work.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                WordStatistics.getInstance().saveIfDirty();
                ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).maybeReport(3600000L);
                JsonLogger.JsonLoggerHolder.getInstance(QQPYInputMethodService.this.getApplicationContext()).save(3600000L);
                ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).reportData();
                if (QQPYInputMethodService.this.skinPlatform != null) {
                    QQPYInputMethodService.this.skinPlatform.checkHotExpressions();
                }
            }
        });
        // State 2 marks the keyboard hidden for native code; onWindowShown sets 1.
        keyboardShownState = 2;
        IMProxy.GetInstance().postKeyboardShownStateToNative(keyboardShownState);
        if (skinPlatform.getComponents().getInputController().isTranslatorEnabled()
                && TranslateManager.getInstance().isOpen()) {
            TranslateManager.getInstance().setTranslateOpen(false);
            TranslateManager.getInstance().clearInput();
        }
        // The bitmap cache is cleared only when TinkerHelper asks for it.
        if (TinkerHelper.needClearBitmapCache()) {
            QQPYInputMethodApplication.clearBitmapCache();
        }
        super.onWindowHidden();
        hideStatusIcon();
    }

    private void reportShownDuration() {
        // The shown time is converted to whole seconds. Only 2 to 43199 s (under 12 hours) are
        // logged. Example: shown for 5.5 s logs 5, while 1.9 s rounds to 1 and is dropped.
        hiddenTime = System.currentTimeMillis();
        int duration = (int) ((hiddenTime - shownTime) / 1000L);
        // shownTime is 0 until the window has been shown once, which gives a huge duration that
        // this range rejects.
        if (duration > 1 && duration < 43200) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b406", duration);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b407");
        }
    }

    private void saveRecentsAsync() {
        // Recents are written only if either manager flagged changes, on TaskExecutor.
        if (YanRecentsManager.isNeedSave || EmojiRecentsManager.mNeedUpdate) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    YanRecentsManager.getInstance(QQPYInputMethodService.this.getApplicationContext())
                            .saveRecents(skinPlatform.getComponents());
                    EmojiRecentsManager.getInstance(QQPYInputMethodService.this.getApplicationContext())
                            .saveRecents();
                }
            });
        }
    }

    @Override
    public void onWindowShown() {
        // Until the setting says the welcome toast was shown, each window show displays the long
        // toast built from the encoded text.
        if (!appSettings.isWelcomeToastShown()) {
            ToastUtil.makeText(getApplicationContext(),
                    BytesUtil.decode("IFFR6L6T5YWl5rOV6KKr5oG25oSP56+h5pS5LCDor7fkuIvovb3lrpjmlrnniYjmnKwg"),
                    1).show();
        }
        // The shown state is set even during startup, though it reaches native code only from
        // onWindowShownInternal.
        keyboardShownState = 1;
        if (!isTerminating()) {
            onWindowShownInternal();
        }
        // The insets-listener cleanup runs only for the one manufacturer matched below.
        if (isOppoDevice()) {
            dedupeInsetsListeners();
        }
    }

    private boolean isOppoDevice() {
        // Compares the manufacturer from DeviceProfile with the single literal here, ignoring
        // case.
        return "oppo".equalsIgnoreCase(DeviceProfile.Holder.get(getApplicationContext()).getManufacturer());
    }

    private void onWindowShownInternal() {
        // Makes the candidates area and its parent visible before super. It then reports daily
        // alive status, notifies skin and native code, and starts the shown-time clock for
        // reportShownDuration.
        setCandidatesViewShown(true);
        showCandidatesArea();
        super.onWindowShown();
        if (!ReportManager.getInstance(getApplicationContext()).isAliveToday()) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).reportAlive();
                }
            });
        }
        skinPlatform.onInputViewShown();
        IMProxy.GetInstance().postKeyboardShownStateToNative(keyboardShownState);
        // shownTime is set here and read by reportShownDuration on hide.
        shownTime = System.currentTimeMillis();
        if (editorInfo != null) {
            PageHitRecorder.getInstance().recordPageHit(getApplicationContext(), editorInfo.packageName);
        }
        // With auto layout enabled, both animator flags follow privacy agreement: true with it,
        // false without.
        if (SettingsManager.getInstance().isAutoLayoutEnabled()) {
            if (PrivacyStateUtils.checkAndReportAgreement(getApplicationContext())) {
                skinPlatform.getComponents().getAnimator().setFlags(true, true);
            } else {
                skinPlatform.getComponents().getAnimator().setFlags(false, false);
            }
        }
        SkinStoreManager.reportInstall(getApplicationContext());
    }

    private void showCandidatesArea() {
        // Lookup failures are logged and a missing area is ignored. Only the parent's visibility
        // changes, and only when it is not already VISIBLE.
        View candidatesArea;
        try {
            candidatesArea = this.getWindow().getWindow().getDecorView().findViewById(android.R.id.candidatesArea);
        } catch (Exception e) {
            e.printStackTrace();
            candidatesArea = null;
        }
        if (candidatesArea == null) {
            return;
        }
        View parentView = (View) candidatesArea.getParent();
        if (parentView != null && parentView.getVisibility() != View.VISIBLE) {
            parentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onExtractedTextClicked() {
        // In fullscreen, a tap on the extracted text is taken as a voice touch-up instead of the
        // platform's default handling.
        if (isFullscreenMode()) {
            if (skinPlatform != null && skinPlatform.getComponents() != null) {
                VoiceInputManager.create(skinPlatform.getComponents()).onTouchUp();
            }
        } else {
            super.onExtractedTextClicked();
        }
    }

    /* ── Touchable insets for floating / game mode ── */

    @Override
    public void onComputeInsets(Insets outInsets) {
        // Reports which part of the full-screen window takes touches and how far app content is
        // inset. There are four cases: mode 1001 panel, floating keyboard, docked keyboard, and
        // placeholder.
        if (keyboardMode == 1001) {
            if (floatingPanel == null) {
                return;
            }
            int width = floatingPanel.getInputWidth();
            int height = floatingPanel.getInputHeight();
            int x = floatingPanel.getInputLocationX();
            int y = floatingPanel.getInputLocationY();
            // Example: a panel at (100, 1500) sized 600 x 400 gives a touchable region of (100,
            // 1500, 700, 1900).
            outInsets.touchableRegion.set(x, y, width + x, height + y);
            // 3 is TOUCHABLE_INSETS_REGION, so touches outside the region pass to the app below.
            outInsets.touchableInsets = 3;
            Rect visibleRect = new Rect();
            getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            // Setting content and visible insets one pixel above the bottom of the visible frame
            // leaves app content essentially unresized by the floating panel.
            outInsets.visibleTopInsets = visibleRect.height() - 1;
            outInsets.contentTopInsets = visibleRect.height() - 1;
        } else if (FloatingKeyboardController.isFloatingEnabled()
                && getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            boolean isPubgGame;
            // Floating keyboard: the region is the candidate client's bounds extended upward by
            // the animator state height when positive, otherwise by the skin scale.
            if (!isTerminating() && FloatingKeyboardController.isFloatingEnabled()) {
                RectF candidateBounds = new RectF(skinPlatform.getComponents().getCandidateClient().getBounds());
                int skinScale = 0;
                int alphaBarHeight = 0;
                try {
                    skinScale = (int) SkinManager.getInstance().getSkinScale();
                    alphaBarHeight = skinPlatform.getComponents().getAnimator().getState();
                } catch (Exception e) {
                }
                // Example: top 900 with animator state 60 gives 840; with state 0 and skin scale
                // 30 it gives 870.
                if (alphaBarHeight > 0) {
                    candidateBounds.top -= alphaBarHeight;
                } else if (skinScale > 0) {
                    candidateBounds.top -= skinScale;
                }
                outInsets.touchableRegion.set((int) candidateBounds.left, (int) candidateBounds.top,
                        (int) candidateBounds.right, (int) candidateBounds.bottom);
                outInsets.touchableInsets = 3;
                Rect visibleRect = new Rect();
                getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                String pkgName = editorInfo == null ? null : editorInfo.packageName;
                // For the two game packages named here, the visible top inset is fixed at 200 px
                // instead of near the bottom.
                isPubgGame = "com.tencent.tmgp.pubgm".equals(pkgName) || "com.tencent.tmgp.pubgmhd".equals(pkgName);
                if (isPubgGame) {
                    outInsets.visibleTopInsets = 200;
                } else {
                    outInsets.visibleTopInsets = visibleRect.height() - 1;
                }
                outInsets.contentTopInsets = visibleRect.height() - 1;
            } else {
                Rect visibleRect = new Rect();
                getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                outInsets.visibleTopInsets = visibleRect.height() - 1;
                outInsets.contentTopInsets = visibleRect.height() - 1;
                // During startup, touchable insets 0 (TOUCHABLE_INSETS_FRAME) use the window
                // frame.
                outInsets.touchableInsets = 0;
            }
        } else if (hasKeyboardView() && !isTerminating()) {
            InputView keyboardView = skinPlatform.getCandidateController().getInputView();
            int skinScale = (int) SkinManager.getInstance().getSkinScale();
            Rect keyboardRect = keyboardView.getKeyboardRectInScreen();
            // The docked keyboard region runs from its top plus the skin scale down to its bottom
            // plus fullscreen padding. Example: top 1200 and scale 30 put the content and visible
            // insets at 1230.
            keyboardRect.bottom += keyboardView.getFullscreenPadding();
            super.onComputeInsets(outInsets);
            outInsets.touchableRegion.set(keyboardRect.left, keyboardRect.top + skinScale, keyboardRect.right, keyboardRect.bottom);
            outInsets.touchableInsets = 3;
            outInsets.contentTopInsets = keyboardRect.top + skinScale;
            outInsets.visibleTopInsets = keyboardRect.top + skinScale;
        } else {
            // Before the keyboard exists, the placeholder's bounds set the region; with no
            // placeholder either, nothing is changed.
            View view = candidatesView;
            if (view == null) {
                return;
            }
            super.onComputeInsets(outInsets);
            outInsets.touchableRegion.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            outInsets.touchableInsets = 3;
            outInsets.contentTopInsets = view.getTop();
            outInsets.visibleTopInsets = view.getTop();
        }
    }

    private boolean hasKeyboardView() {
        // True only once the skin controller, its candidate controller and that controller's input
        // view all exist.
        if (skinPlatform != null && skinPlatform.getCandidateController() != null) {
            return skinPlatform.getCandidateController().getInputView() != null;
        }
        return false;
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        // Before init, nothing is done. Afterwards the hint is cleared unless skipShowRequest is
        // set; the flag is reset in either case.
        if (skinPlatform != null) {
            // skipShowRequest lasts for exactly one request.
            if (skipShowRequest) {
                skipShowRequest = false;
            } else if (skinPlatform.getCandidateController() != null) {
                skinPlatform.getCandidateController().setHintText(false, "");
            }
            if (skinPlatform != null && skinPlatform.getComponents() != null) {
                if (!isTerminating() && FloatingKeyboardController.isFloatingEnabled()) {
                    skinPlatform.getComponents().getCandidateClient().onPause();
                }
                skinPlatform.getComponents().getMessageHandler().handleCallback(5044, 0, 0);
                TranslateManager.getInstance().closeTranslate();
                VoiceInputManager.create(skinPlatform.getComponents()).onTouchUp();
            }
        }
        // Returning true means every request, explicit or implicit, shows the window.
        return true;
    }

    /* ── Text and key API for keyboard components ── */

    public void commitTextToInput(CharSequence text, int newCursorPosition) {
        // The cloud-candidate layout is refreshed before committing. Without a connection the text
        // is dropped.
        refreshCloudCandidate();
        inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.commitText(text, newCursorPosition);
        }
    }

    private void refreshCloudCandidate() {
        // Each link of the chain is checked, so this is a no-op before init.
        if (skinPlatform != null) {
            SkinComponents components = skinPlatform.getComponents();
            if (components != null) {
                CloudCandManager cloudCandidates = components.getCloudCandidates();
                if (cloudCandidates != null) {
                    cloudCandidates.showLayout();
                }
            }
        }
    }

    public void setComposingTextToInput(CharSequence text, int newCursorPosition) {
        // The connection field is refreshed on each call; with no connection nothing happens.
        inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.setComposingText(text, newCursorPosition);
        }
    }

    public void sendKeyEventToInput(KeyEvent event) {
        inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.sendKeyEvent(event);
        }
    }

    public boolean canMoveCursor(int keyCode) {
        // Blocks arrow moves that would go nowhere: left or up (21, 19) at position 0, and right
        // or down (22, 20) at the end of the extracted text. With no connection it allows the
        // move; with no extracted text it refuses.
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            ExtractedText extractedText = connection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText == null) {
                return false;
            }
            // An active selection always allows the move, since the key collapses it.
            if (extractedText.selectionStart != extractedText.selectionEnd) {
                return true;
            }
            // Example: caret at 0 with LEFT returns false; caret at 0 with RIGHT in "abc" returns
            // true.
            if ((keyCode == 21 || keyCode == 19) && extractedText.selectionStart == 0) {
                return false;
            }
            if ((keyCode == 22 || keyCode == 20) && extractedText.text != null
                    && extractedText.selectionStart == extractedText.text.length()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param keyCode   The {@link KeyEvent} keyCode
     * @param metaState menu: 1; shift: 2; alt: 3.
     * @param action    down: 1; up: 2; click: 3.
     */
    public void sendKeyCodeEvent(int keyCode, int metaState, int action) {
        // Enter (66) becomes a newline through sendKeyChar, whatever the meta state and action.
        if (66 == keyCode) {
            sendKeyChar('\n');
            return;
        }
        // Arrow keys are dropped when canMoveCursor says the cursor cannot move.
        if ((keyCode != 21 && keyCode != 22 && keyCode != 20 && keyCode != 19)
                || canMoveCursor(keyCode)) {
            KeyEvent metaDown;
            KeyEvent metaUp;
            // The meta key is sent as its own down and up around the main key, not as meta state
            // on it. Example: LEFT with metaState 2 and action 3 sends Shift down, Left down, Left
            // up, Shift up.
            switch (metaState) {
                case 1:
                    metaDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
                    metaUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
                    break;
                case 2:
                    metaDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
                    metaUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
                    break;
                case 3:
                    metaDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ALT_LEFT);
                    metaUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ALT_LEFT);
                    break;
                default:
                    metaDown = null;
                    metaUp = null;
                    break;
            }
            KeyEvent keyEvent;
            KeyEvent up;
            switch (action) {
                case 1:
                    keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                    up = null;
                    break;
                case 2:
                    keyEvent = null;
                    up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
                    break;
                case 3:
                    switch (keyCode) {
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 122:
                        case 123:
                            // Clicks on arrows and MOVE_HOME/MOVE_END (122, 123) use explicit
                            // timestamps and flags.
                            long now = SystemClock.uptimeMillis();
                            // Flags 22 combine FLAG_SOFT_KEYBOARD, FLAG_KEEP_TOUCH_MODE and
                            // FLAG_EDITOR_ACTION.
                            keyEvent = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, 22);
                            up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, 22);
                            break;
                        default:
                            keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
                            up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
                            break;
                    }
                    break;
                default:
                    keyEvent = null;
                    up = null;
                    break;
            }
            // An unknown action leaves both key events null, so only the meta pair, if any, is
            // sent.
            InputConnection connection = getCurrentInputConnection();
            if (connection != null) {
                if (metaDown != null) {
                    connection.sendKeyEvent(metaDown);
                }
                if (keyEvent != null) {
                    connection.sendKeyEvent(keyEvent);
                }
                if (up != null) {
                    connection.sendKeyEvent(up);
                }
                if (metaUp != null) {
                    connection.sendKeyEvent(metaUp);
                }
            }
        }
    }

    public void performContextAction(int id) {
        // Cut and copy are sent only when text is selected, on API 9 and later; every other id is
        // always sent. Without a connection nothing happens.
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            if ((id != android.R.id.cut && id != android.R.id.copy)
                    || Build.VERSION.SDK_INT < 9
                    || !TextUtils.isEmpty(getSelectedTextFrom(connection, 0))) {
                connection.performContextMenuAction(id);
            }
        }
    }

    private CharSequence getSelectedTextFrom(InputConnection connection, int flags) {
        return connection.getSelectedText(flags);
    }

    public void performEditorActionInput(int actionCode) {
        // Sends the editor action (for example IME_ACTION_SEND) when a connection exists.
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.performEditorAction(actionCode);
        }
    }

    public void moveSelectionToStart(int moveType, boolean reset) {
        // Extends the selection to the start of the text, relying on the cached selection.
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            // The length of up to 200000 characters before the cursor gives the caret's offset
            // when no selection is cached.
            CharSequence beforeText = inputConnection.getTextBeforeCursor(200000, 0);
            int beforeLength = beforeText != null ? beforeText.length() : 0;
            if (reset) {
                if (moveType == 0) {
                    // With a cached selection, the anchor stays at selectionStart and the end
                    // moves to 0. Otherwise the caret itself is the anchor. Example: caret at 12
                    // gives setSelection(12, 0). Any other combination collapses to 0.
                    if (selectionLength != 0) {
                        inputConnection.setSelection(selectionStart, 0);
                    } else {
                        inputConnection.setSelection(beforeLength, 0);
                    }
                } else {
                    inputConnection.setSelection(0, 0);
                }
            } else {
                inputConnection.setSelection(0, 0);
            }
        }
    }

    public void restoreSelection() {
        // Collapses the selection at the cached end and clears the cached length, even without a
        // connection.
        InputConnection inputConnection = getCurrentInputConnection();
        if (inputConnection != null) {
            inputConnection.setSelection(selectionEnd, selectionEnd);
        }
        selectionLength = 0;
    }

    public void moveSelectionToEnd(int moveType, boolean reset) {
        // Moves or extends the selection to the end of the text, using the total length read
        // around the cursor.
        InputConnection conn = getCurrentInputConnection();
        if (conn != null) {
            CharSequence afterCursor = conn.getTextAfterCursor(200000, 0);
            CharSequence beforeCursor = conn.getTextBeforeCursor(200000, 0);
            int beforeLen = beforeCursor != null ? beforeCursor.length() : 0;
            int afterLen = afterCursor != null ? afterCursor.length() : 0;
            // The cached selectionEnd becomes the total length. Example: 12 before and 8 after
            // give 20, and with no selection and moveType 0, reset selects 12..20.
            selectionEnd = beforeLen + afterLen;
            if (reset) {
                if (moveType == 0) {
                    // Without reset, the caret simply moves to the end.
                    if (selectionLength != 0) {
                        conn.setSelection(selectionStart, selectionLength + selectionEnd);
                    } else {
                        conn.setSelection(beforeLen, selectionEnd);
                    }
                } else {
                    conn.setSelection(0, selectionEnd);
                }
            } else {
                conn.setSelection(selectionEnd, selectionEnd);
            }
        }
    }

    public void hideKeyboardWindow() {
        // Asks the platform to hide and then hides the window directly.
        requestHideSelf(0);
        hideWindow();
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    /**
     * The hardware Alt key's state, which each Alt press cycles: 0 off, 1 for the next key, 2
     * locked. Keys then type the characters printed on them as alternates.
     */
    public int getAltState() {
        return shiftState;
    }

    /**
     * @param beforeLength amount of characters to be deleted before the selection
     * @param afterLength amount of characters to be deleted after the selection
     */
    public void deleteSurroundingInput(int beforeLength, int afterLength) {
        if (getCurrentInputConnection() != null) {
            getCurrentInputConnection().deleteSurroundingText(beforeLength, afterLength);
        }
    }

    @Override
    public void onViewClicked(boolean isFocused) {
        super.onViewClicked(isFocused);
        isTerminating();
    }

    public int getCursorPosition() {
        // Returns the absolute caret position, startOffset plus selectionStart. Example: 100 and 5
        // give 105. -1 means no connection or no extracted text.
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            ExtractedText extractedText = connection.getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText == null) {
                return -1;
            }
            return extractedText.startOffset + extractedText.selectionStart;
        }
        return -1;
    }

    /* ── Misc ── */

    private void sendExpItemToPackage(ExpItem expItem, String remark) {
        // Sends the expression to the remark package through ThirdExpressionManager, then logs one
        // event for every send and a second one chosen by the target package.
        if (TextUtils.isEmpty(remark) || expItem == null) {
            return;
        }
        ThirdExpressionManager.sendExp(expItem, skinPlatform.getComponents(), 0, remark, false);
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b358");
        if ("com.tencent.mm".equals(remark)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b375");
        } else if (ExpressionInputController.isQqPackage(remark)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b374");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b376");
        }
    }

    private void refreshContactsAsync() {
        // On TaskExecutor: reloads the contact cache from the app data file, starts ReportManager
        // and stores the signature check result in signCheckPassed.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ContactCacheStore.getInstance().clear();
                ContactCacheStore.getInstance()
                        .load(com.tencent.qqpinyin.util.FileUtils.getAppDataDir(QQPYInputMethodService.this.getApplicationContext())
                                + QQPYInputMethodService.this.getString(R.string.contact_buffer_file));
                ReportManager.getInstance(QQPYInputMethodService.this.getApplicationContext()).start();
                QQPYInputMethodService.signCheckPassed = TSTCheckZipSignByPassBug.check();
            }
        });
    }

    public String getTextBeforeCursor(int flags) {
        // Reads up to 10000 characters inside a batch edit. Returns an empty string when there is
        // no connection or no text.
        String text = "";
        InputConnection connection = getCurrentInputConnection();
        if (connection != null) {
            connection.beginBatchEdit();
            CharSequence before = connection.getTextBeforeCursor(10000, flags);
            if (before != null) {
                text = before.toString();
            }
            connection.endBatchEdit();
        }
        return text;
    }

    private void checkContactsImport() {
        // Runs at most once every 86400000 ms (24 hours), only when auto-update is on and
        // READ_CONTACTS is granted (0 means PERMISSION_GRANTED). Example: an import 20 hours ago
        // skips this one.
        if (!appSettings.isContactAutoUpdate()) {
            return;
        }
        long cachedTime = SettingsManager.getInstance().getLastContactsImportTime();
        // The clock starts from the stored import time. A time in the future gives a negative
        // difference and also skips.
        if (System.currentTimeMillis() - cachedTime < 86400000L) {
            return;
        }
        // The time is recorded before the import is queued, so a failed import still waits a full
        // day.
        if (PermissionChecker.checkSelfPermission(this.getApplicationContext(),
                "android.permission.READ_CONTACTS") == 0) {
            SettingsManager.getInstance().setLastContactsImportTime(System.currentTimeMillis());
            serviceHandler.removeMessages(12);
            serviceHandler.sendEmptyMessageDelayed(12, 100L);
        }
    }

    @Override
    public int getInputMethodWindowRecommendedHeight() {
        // While floating is enabled, no height is recommended to the platform.
        if (FloatingKeyboardController.isFloatingEnabled()) {
            return 0;
        }
        return super.getInputMethodWindowRecommendedHeight();
    }

    /* Loads the bundled custom dictionary into the engine once. */
    private void loadCustomDict() {
        // Runs only when neither the import nor the check flag is set, and the whole read happens
        // on TaskExecutor.
        if (!appSettings.isImportSysCustomDict() && !appSettings.isCustomDictChecked()) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    InputStream inputStream = null;
                    InputStreamReader reader = null;
                    BufferedReader br = null;
                    try {
                        inputStream = QQPYInputMethodService.this.getApplicationContext().getAssets().open("CustomDict.txt");
                        if (inputStream == null) {
                            return;
                        }
                        // The asset is read as UTF-16LE, one entry per line.
                        reader = new InputStreamReader(inputStream, "UTF-16LE");
                        br = new BufferedReader(reader);
                        String line = br.readLine();
                        // A leading byte-order mark (U+FEFF) is stripped from the first line, so
                        // the first word does not begin with it.
                        if (line != null && line.length() > 0 && line.charAt(0) == '\ufeff') {
                            line = line.substring(1);
                        }
                        for (; line != null; line = br.readLine()) {
                            // Each line has the form word=frequency,code, for example "词=100,ci".
                            // Lines without both "=" and "," are skipped.
                            int index = line.indexOf("=");
                            int index2 = line.indexOf(",");
                            if (index != -1 && index2 != -1) {
                                try {
                                    String word = line.substring(0, index);
                                    // The frequency must fit a short (-32768 to 32767). Otherwise
                                    // parseShort throws, the line is logged and skipped, and the
                                    // next line is read.
                                    short freq = Short.parseShort(line.substring(index + 1, index2));
                                    String tabCode = line.substring(index2 + 1);
                                    IMProxy.GetInstance().addSpecialCand(word, tabCode, freq, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // resources are released below
                    } finally {
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                            if (br != null) {
                                br.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            // The import mark is set in finally, after success, IO failure or
                            // OutOfMemoryError alike, provided the closes succeed.
                            QQPYInputMethodService.this.appSettings.markImportSysCustomDict();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /* Removes duplicate insets listeners registered on the decor view's observer. */
    public void dedupeInsetsListeners() {
        // Uses reflection to reach the private list inside the decor view's ViewTreeObserver. The
        // whole attempt is abandoned, with the exception logged, if any class or field is missing.
        try {
            ViewTreeObserver observer = getWindow().getWindow().getDecorView().getViewTreeObserver();
            Class<?> observerClass = observer.getClass();
            Class<?> cowArrayClass = Class.forName("android.view.ViewTreeObserver$CopyOnWriteArray");
            if (cowArrayClass == null) return;
            Field mDataField = cowArrayClass.getDeclaredField("mData");
            Field listenersField = observerClass.getDeclaredField("mOnComputeInternalInsetsListeners");
            if (mDataField == null || listenersField == null) return;
            mDataField.setAccessible(true);
            listenersField.setAccessible(true);
            Object cowArray = listenersField.get(observer);
            if (cowArray == null) return;
            List dataList = (List) mDataField.get(cowArray);
            if (CollectionUtils.size(dataList) > 1) {
                // With more than one entry, the list is rebuilt from a HashSet. This drops entries
                // that are equal, but the original order of listeners is not kept.
                HashSet set = new HashSet<>(dataList);
                dataList.clear();
                dataList.addAll(set);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareEditorInfo(EditorInfo editorInfo) {
    }

    @Override
    public View onCreateCandidatesView() {
        // Returning null leaves the candidates area empty at creation. Message 1008 installs the
        // placeholder and 1007 the real view through setCandidatesView.
        return null;
    }
}
