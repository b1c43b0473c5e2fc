package com.tencent.qqpinyin.input;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.IconIndicatorView;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.ExpressionManager2;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView;
import com.tencent.qqpinyin.skin.ctrl.PopupCtrl;
import com.tencent.qqpinyin.skin.ctrl.QSAbstractCtrl;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.CandidateCache;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputContext;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.skin.layout2.KeyboardPanel;
import com.tencent.qqpinyin.skin.platform.SkinPlatformController;
import com.tencent.qqpinyin.skin.transform.sound.SoundSkinManager;
import com.tencent.qqpinyin.skinstore.http.HttpClient2;
import com.tencent.qqpinyin.task.CloudCandController;
import com.tencent.qqpinyin.task.CloudQueryTask;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.util.InputEditorUtil;
import com.tencent.qqpinyin.util.Pair2;
import com.tencent.qqpinyin.util.TextUtil;
import com.tencent.qqpinyin.voice.VoiceInputController;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.Queue;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class InputController implements CtrlListener {
    private Composer composer;

    private InputContext skinCallback;

    DelayTimer imeHelper;

    AlertDialog dialog;

    boolean suspended;

    private InputSink inputSink;

    private boolean composing;

    private int keyRepeatCount;

    /**
     * monitor the input worker thread waits on
     */
    private byte[] lock;

    private CandidateController candidatePanel;

    boolean candidatesShown;

    private CandidateController candViewSub;

    private CandidateController secondaryCand;

    private CandidateCache skinConfig;

    private CloudCandController pendingTask = null;

    private boolean busy = false;

    private int retryCount = 0;

    private boolean flagK = false;

    /**
     * The working thread for input process.
     */
    private Thread workerThread;

    /**
     * The task to do the input process.
     */
    private MessageLoopTask loopTask;

    /**
     * The queue for all messages
     */
    Queue<PendingEvent> pendingMessages;

    private Queue<Integer> pendingKeys;

    public SkinPlatformController platform;

    private Stack<AbstractPanel> stateStack = new Stack<AbstractPanel>();

    SkinHost skinContext;

    AbstractPanel currentState;

    private IMProxy imProxy;

    private IMAdaptSogou imAdapter;

    private ImeSession imSession;

    private SettingsManager settings;

    private IconIndicatorView clientSession;

    private SkinLayout candidateView;

    private int cursorPosition = 0;

    private String lastCommit = "";

    private int lastCommitSize;

    private EditorInfo editorInfo;

    private boolean acceptingInput = true;

    private boolean enabled2 = true;

    private boolean longPressActive = false;

    private boolean dupPackage = false;

    final int defaultMode;

    final int initialMode;

    /**
     * latest input mode
     */
    private int inputMode2;

    private boolean cloudEnabled = true;

    private boolean candidatesEnabled;

    private boolean pendingReset;

    PopupCtrl msgTarget;

    /**
     * switch to a keyboard layout
     *
     * @param inputType indicating the new layout to switch to
     * @param silent true if no notice will popup
     */
    private void switchKeyboard(int inputType, boolean silent) {
        // dismiss active softboard window/popup, if any
        if (currentState != null && currentState.getMode() == 34
                && skinContext.getViewController().isSymbolPopupShown()) {
            skinContext.getViewController().hideSymbolPopup();
        }

        if (currentState != null && currentState.getMode() == 30) {
            skinContext.getViewController().hideHandwritePanel();
        }

        BoardManager.dismissBoard();
        BoardManager.dismissHandwritePopup();
        VoiceInputController.getInstance(skinContext).dismissPopup();

        // set new state parameters
        inputMode2 = inputType;
        // Several modes share one engine. For example, 26 and 1002 request engine 14, 34 requests
        // 30, and 2 requests 3.
        int imeMode = toKeyboardType(inputType);
        imSession = skinCallback.getEngineFor(imeMode, 8);

        // refresh engine option
        if (imSession != null) {
            if (editorInfo != null) {
                // In URI editors, keyboards 26 and 14 set bit 0x1000000 of mFlag. Elsewhere only
                // 14 clears it. Without editor info, 26 sets it and 14 clears it. Every branch
                // that touches the option clears bit 4 of mFlagEx. The changes take effect only
                // through setOption.
                if ((editorInfo.inputType & EditorInfo.TYPE_MASK_VARIATION) == EditorInfo.TYPE_TEXT_VARIATION_URI) {
                    if (inputType == 26 || inputType == 14) {
                        IMOption imeOption = imSession.getOption();
                        imeOption.mFlag |= 0x1000000L;
                        imeOption.mFlagEx &= ~4L;
                        imSession.setOption(imeOption);
                    }
                } else if (inputType == 14) {
                    IMOption imeOption = imSession.getOption();
                    imeOption.mFlag &= ~0x1000000L;
                    imeOption.mFlagEx &= ~4L;
                    imSession.setOption(imeOption);
                }
            } else {
                if (inputType == 26) {
                    IMOption imeOption = imSession.getOption();
                    imeOption.mFlag |= 0x1000000L;
                    imeOption.mFlagEx &= ~4L;
                    imSession.setOption(imeOption);
                } else if (inputType == 14) {
                    IMOption imeOption = imSession.getOption();
                    imeOption.mFlag &= ~0x1000000L;
                    imeOption.mFlagEx &= ~4L;
                    imSession.setOption(imeOption);
                }
            }
        } else {
            imSession = null;
        }

        // update input Callback State according to new mode.
        currentState = new KeyboardPanel(skinContext);
        // Bit 8 is always added to the editor's flags for the new panel.
        currentState.getState().extFlags = composer.getEditorFlags() | 8;
        currentState.getState().keyboardMode = inputType;

        // initialize candidate view
        if (candidatePanel != null) {
            candidatePanel.detach();
            candidatePanel.clear();
        }
        candidatePanel =
                skinConfig.createCandidatePanel(currentState.getMode(), 0, currentState.getFlags());
        if (candidatePanel != null) {
            candidatePanel.clear();
            // candTypeFor(1) reads the phrase flag of this panel's first item. It yields 4 only if
            // an item remains after clear(), otherwise 1.
            candidatePanel
                    .dispatchEvent(0, 501, candTypeFor(1), 0);
            skinContext.getViewController().showCandidates(candidatePanel);
            candidatePanel.setEditorInfo(editorInfo);
        }

        if (secondaryCand != null) {
            secondaryCand.clear();
        }
        secondaryCand =
                skinConfig.createCandidatePanel(currentState.getMode(), 1, currentState.getFlags());
        if (secondaryCand != null) {
            secondaryCand.clear();
            secondaryCand
                    .dispatchEvent(0, 501, candTypeFor(1), 0);
        }
        skinContext.getViewController().resetCandidateView();
        skinContext.getViewController().updateCandidateVisibility();

        // clear preedit strings.
        if (candidateView.getComposingView() != null) {
            candidateView.getComposingView().setComposingText("", 0L, 0L);
        }
        // notify skin manager
        skinContext.getViewController().clearPreview();
        skinContext.getViewController().dismissPopups();
        handleMessage2(1014, 100, 0);

        // update status bar icon
        updateKeyboardIcon(inputType);

        // persistent data and notice
        recordKeyboardUse(inputType, 8);

        // The notice appears only for keyboard 5, and only when silent is false.
        if (!silent && inputType == 5) {
            Toast
                    .makeText(skinContext.getContext(), com.tencent.qqpinyin.R.string.switch_keyboard_stroke_message,
                            200).show();
        }
        // this notify will be delivered to layout panel, and it will switch
        // layout view according to this changes.
        skinContext.getPanelSwitcher().switchPanel(currentState);
        skinContext.getToolbar().refresh();

        skinContext.getKeyTimer().reset();

    }

    // make a candidate category with given raw string type
    private int candTypeFor(int t) {
        int type = 0;
        // Raw types 2 and 10 map to 2. Type 1 maps to 4 when the first candidate carries the
        // phrase flag, otherwise to 1. Every other value, including 0, maps to 4.
        if (t == 2 || t == 10) {
            type = 2;
        } else if (t == 1) {
            type = hasPhraseFlag() ? 4 : 1;
        } else {
            type = 4;
        }
        return type;
    }

    // maps a keyboard mode to the engine mode requested from the input context
    private static int toKeyboardType(int mode) {
        // Modes 0, 6, 7, 8, 9 and 32 pass through unchanged. Any mode not listed becomes 0; for
        // example, 99 gives 0.
        switch (mode) {
            case 0:
            case 6:
            case 7:
            case 8:
            case 9:
            case 32:
                break;
            case 2:
                mode = 3;
                break;
            case 4:
                mode = 4;
                break;
            case 5:
                mode = 5;
                break;
            case 10:
                mode = 10;
                break;
            case 11:
                mode = 11;
                break;
            case 12:
                mode = 12;
                break;
            case 14:
            case 26:
            case 1002:
                mode = 14;
                break;
            case 30:
            case 34:
                mode = 30;
                break;
            case 31:
                mode = 31;
                break;
            default:
                mode = 0;
                break;
        }
        return mode;
    }

    /**
     * judge whether given mode is "TEXT / LATIN" keyboard.
     * 
     * @param candMode the keyboard mode to check
     * @return true if the keyboard usage is worth recording
     */
    private static boolean isTextKeyboard(int candMode) {
        // Returns true only for 2, 4, 5, 14, 30, 31 and 34. The default case being listed first
        // does not change the result.
        switch (candMode) {
            default:
                return false;

            case 2:
            case 4:
            case 5:
            case 14:
            case 30:
            case 31:
            case 34:
                break;
        }
        return true;
    }

    // update status bar icon
    private void updateKeyboardIcon(int mode2) {
        int id = com.tencent.qqpinyin.R.drawable.syb_icon;
        Composer h = skinContext.getComposer();
        // Modes without their own icon, such as 26, 30 and 34, keep syb_icon.
        switch (mode2) {
            case 2:
                id = com.tencent.qqpinyin.R.drawable.py_icon;
                break;
            case 4:
                id = com.tencent.qqpinyin.R.drawable.wb_icon;
                break;
            case 5:
                id = com.tencent.qqpinyin.R.drawable.bh_icon;
                break;
            case 12:
                id = com.tencent.qqpinyin.R.drawable.num_icon;
                break;
            case 14:
                id = com.tencent.qqpinyin.R.drawable.en_icon;
                break;
            case 31:
                id = com.tencent.qqpinyin.R.drawable.shuang_icon;
                break;

            default:
                break;
        }
        h.setStatusIcon(id);

    }

    private void hideStatusIcon2() {
        skinContext.getComposer().getService().hideStatusIcon();

    }

    /**
     * Resets the input state and hides the input views and the dialog.
     */
    public final void release() {
        // clear buffered variables
        resetComposition();
        skinContext.getViewController().dismissPopups();
        skinContext.getViewController().hideKeyboardView();
        skinContext.getPopupManager().dismissAll();

        if (imeHelper != null) {
            imeHelper.cancel();
            imeHelper.setListener(null);
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    private void resetComposition() {
        if (candidateView != null && candidateView.getComposingView() != null) {
            String tmpStr = null;
            tmpStr = candidateView.getComposingView().getComposingText();
            // The composing text is cleared only when non-empty. The cloud manager is cleared
            // whenever a composing view exists.
            if (tmpStr != null && tmpStr.length() > 0)
                candidateView.getComposingView().setComposingText("", 0L, 0L);

            if (skinContext.getCloudCandManager() != null)
                skinContext.getCloudCandManager().clear();
        }

        if (skinContext != null && skinContext.getViewController() != null) {
            skinContext.getViewController().clearPreview();
            // Only a panel that still holds items is cleared. Type 0 is shown again, type 4 resets
            // the candidate view, and any sub candidates are placed between the keyboard's top and
            // bottom lines.
            if (candidatePanel != null && candidatePanel.getCount() > 0) {
                candidatePanel.clear();
                final int type = candidatePanel.getCandType();
                if (type == 0) {
                    skinContext.getViewController().showCandidates(candidatePanel);
                } else if (type == 4) {
                    skinContext.getViewController().resetCandidateView();
                }
                if (candViewSub != null) {
                    if (currentState != null) {
                        final IQSCtrl top = currentState
                                .findCtrl("keyboard_top_line");
                        final IQSCtrl bottom = currentState
                                .findCtrl("keyboard_bottom_line");
                        skinContext.getViewController().showSubCandidates(candViewSub, top, bottom);
                    }
                }
            }
        }

        // The handwriting commit is reset before the engine session, and the input views are then
        // updated from the reset state.
        if (imSession != null) {
            imProxy.resetHWCommit();
            imSession.reset();

            // update input views
            updateInputState();
        }

        if (currentState != null) {
            currentState.dispatchEvent(0, 504, 4, 0);
        }

        if (candidatesEnabled) {
            setTempHwMode(false);
        }

        if (composing) {
            composing = false;
        }

        if (pendingReset) {
            pendingReset = false;
        }
    }

    /**
     * Dismisses the pending popup control, if any.
     */
    public final void dismissPending() {
        // The target is cleared after the 1021 event, so a second call does nothing.
        if (msgTarget != null) {
            msgTarget.dispatchEvent(0, 1021, 0, null);
            msgTarget = null;
        }
    }

    /**
     * The task for checking the duplication in the input method package.
     */
    final class PackageCheckTask implements Runnable {
        @Override
        public final void run() {
            // The flag is combined with |=, so once a duplicate is found it stays true across
            // later runs.
            dupPackage |= hasDuplicateZipEntry(skinContext.getComposer().getService().getPackageResourcePath());
        }
    }

    /**
     * Stores the last used keyboard in the settings.
     * 
     * @param inputType keyboard mode
     * @param flags the engine flags the keyboard was switched with
     */
    private void recordKeyboardUse(int inputType, int flags) {
        // Modes 26 and 1002 are never recorded. Flags 8 or 4 store the exact mode. Any other flags
        // store only a kind: 2 for mode 14, 1 for the rest.
        if (isTextKeyboard(inputType) && inputType != 1002
                && inputType != 26) {
            if (flags != 8 && flags != 4) {
                if (inputType == 14) {
                    settings.setLastKeyboardKind(2);
                } else {
                    settings.setLastKeyboardKind(1);
                }
            } else {
                settings.setLastKeyboardMode(inputType);
            }
        }

    }

    /**
     * Reacts to a cursor move in the editor while English input is active.
     * 
     * @param offset the distance the cursor moved
     */
    public final void onCursorMoved(int offset) {
        // True only when the last committed text ends with "@". An empty lastCommit gives false.
        boolean afterAt = lastCommit.length() > 0
                ? lastCommit.substring(lastCommit.length() - 1, lastCommit.length()).equals("@")
                : false;
        // Applies to English mode 14 with flag bit 2 (unless the last commit ended with "@") and
        // to mode 26, and only while the helper timer is idle and no text is being selected.
        // imeHelper must be non-null here.
        if (currentState != null
                && (currentState.getMode() == 14 && (currentState.getFlags() & 2) != 0 && !afterAt
                        || currentState.getMode() == 26)
                && !imeHelper.isRunning() && !skinContext.getViewController().isSelectingText()) {
            if (offset > 0) {
                // A forward move first consumes one queued key instead of resetting the
                // composition. Editor kind 1, temporary handwriting and the float panel also keep
                // the composition.
                if (pendingKeys.size() > 0) {
                    pendingKeys.poll().intValue();
                } else if (InputEditorUtil.getEditorKind(editorInfo, skinContext) != 1 && !candidatesEnabled
                        && !skinContext.getFloatPanel().isShowing()) {
                    resetComposition();
                }
                keyRepeatCount = 0;
            } else if (-offset != keyRepeatCount) {
                resetComposition();
            } else {
                keyRepeatCount = 0;
            }
            retryCount = 0;
        }
        if (currentState != null && (currentState.getMode() == 30 || currentState.getMode() == 34)
                && this.lastCommitSize > 0) {
            int size = this.lastCommitSize;
        }
        // Runs for every cursor move, whether or not the composition was touched.
        syncInputState();
    }

    /**
     * Requests cloud candidates for the current composition when the candidate bar allows it.
     */
    public final void requestCloudCandidates() {
        CloudTipView.STATE state = skinContext.getCloudCandManager().getState();
        // Stops here only when the cloud tip is shown, a request is busy, and the tip state is not
        // EXP, ALTERNATIVE or CANDPICTURE. In every other case the cloud state is rebuilt.
        if (!skinContext.getViewController().isCloudTipShown() || !busy || state == CloudTipView.STATE.EXP
                || state == CloudTipView.STATE.ALTERNATIVE || state == CloudTipView.STATE.CANDPICTURE) {
            // Cloud candidates are considered only for candidate types 0 and 4 on keyboard modes 2
            // and 31.
            boolean pinyinMode = (candidatePanel.getCandType() == 0 || candidatePanel.getCandType() == 4)
                    && currentState != null && (currentState.getMode() == 2 || currentState.getMode() == 31);
            CloudCandManager cloudManager = skinContext.getCloudCandManager();
            cloudManager.hideTip();
            cloudManager.showTip(null, false);
            cloudManager.setStarWord(false);
            // Any in-flight "more candidates" request is cancelled before a new request is built.
            if (HttpClient2.getInstance()
                    .isRequesting("http://config.example/input/android/exp/candidateMore?q=")) {
                HttpClient2.getInstance()
                        .cancel("http://config.example/input/android/exp/candidateMore?q=", true);
            }
            if (imSession != null && imAdapter != null && currentState != null && pinyinMode
                    && settings.isCloudInputEnabled()) {
                IMContext context = imSession.getContext();
                short tempMode = context.GetInfoContext().mTempMode;
                // Both bit 1 and bit 2 of mCandMode must be set. Temporary modes 2 and 4 and a
                // hidden composing view also suppress the request.
                boolean cloudCandMode = (context.GetInfoContext().mCandMode & 2L) != 0L
                        && (context.GetInfoContext().mCandMode & 1L) != 0L;
                if (!candidateView.getComposingView().isHidden() && tempMode != 2 && tempMode != 4
                        && cloudCandMode) {
                    cloudManager.setDigitInput(false);
                    // On mode 2 with flag bit 2, a composition of digits only gets no cloud
                    // request. The pending task is cancelled instead.
                    if ((currentState.getFlags() & 2) != 0 && currentState.getMode() == 2
                            && TextUtil.isDigitsOnly(context.GetComp().mCompBuffer)) {
                        cloudManager.setDigitInput(true);
                        cancelCloudTask();
                    } else {
                        cloudManager.prepareRequest();
                        new IMCandItem();
                        String raw0 = imAdapter.getCandidatesInfo().getItem(0).toString();
                        String cand0 = imAdapter.removeMispronounceTips(raw0);
                        String raw1 = imAdapter.getCandidatesInfo().getItem(1).toString();
                        String cand1 = imAdapter.removeMispronounceTips(raw1);
                        String raw2 = imAdapter.getCandidatesInfo().getItem(2).toString();
                        String cand2 = imAdapter.removeMispronounceTips(raw2);
                        String raw3 = imAdapter.getCandidatesInfo().getItem(3).toString();
                        String cand3 = imAdapter.removeMispronounceTips(raw3);
                        String raw4 = imAdapter.getCandidatesInfo().getItem(4).toString();
                        String cand4 = imAdapter.removeMispronounceTips(raw4);
                        String query = cloudManager.buildQuery(context.GetComp().mKeyBuffer);
                        String lastQuery = cloudManager.getLastQuery();
                        // This pending value holds only if the stream path below returns.
                        // Otherwise it is replaced further down by the expression/alternative
                        // decision.
                        cloudManager.setRequestPending(query != null && (cand0.length() > 1 || lastQuery != null));
                        boolean starWord = cand0.equals("\u661f\u661f");
                        // The star word is kept only when nothing is fixed in the composer and the
                        // current editor's package name matches. Otherwise starWord is cleared and
                        // the usual path continues.
                        if (starWord) {
                            int fixedCount = IMAdaptSogou.getInstance().getComposer().getFixedCount();
                            EditorInfo info = ExpressionManager2.getCurrentEditorInfo();
                            String packageName = info == null ? "" : info.packageName;
                            if (fixedCount <= 0 && "com.tencent.mm".equals(packageName)) {
                                cloudManager.setStarWord(true);
                            } else {
                                starWord = false;
                            }
                        }
                        if (!starWord) {
                            long candMode = imSession.getContext().GetInfoContext().mCandMode;
                            boolean streamReady;
                            // Freedom mode always uses the freedom stream. The full cloud stream
                            // with stream mode is used only when nothing is segmented or fixed and
                            // no request is busy. Every other case falls back to the freedom
                            // stream.
                            if (cloudManager.isCloudEnabled() && (2L & candMode) != 0L && (candMode & 1L) != 0L) {
                                if (cloudManager.isFreedomMode()) {
                                    streamReady = imProxy.getFreedomCloudStream();
                                    cloudManager.setStreamMode(false);
                                } else if (imAdapter.getComposer().getSegmentCount() <= 0
                                        && imAdapter.getComposer().getFixedCount() <= 0 && !busy) {
                                    streamReady = imProxy.getCloudStream();
                                    cloudManager.setStreamMode(true);
                                } else {
                                    streamReady = imProxy.getFreedomCloudStream();
                                    cloudManager.setStreamMode(false);
                                }
                            } else {
                                streamReady = false;
                            }
                            // A ready stream reuses or creates the task, stops its previous
                            // request, and asks without the expression and alternative hints. The
                            // return then skips the hint path below.
                            if (streamReady) {
                                if (pendingTask == null) {
                                    pendingTask = new CloudCandController(composer.getService(), skinContext);
                                }
                                pendingTask.stop();
                                pendingTask.request(query, candidatePanel, cand0, cand1, cand2, cand3, cand4,
                                        false, false, cloudEnabled);
                                return;
                            }
                        }
                        boolean freedomMode = cloudManager.isFreedomMode();
                        boolean expressionHint = SettingsManager.getInstance().isExpressionHintEnabled();
                        boolean restricted = skinContext.getComposer().isRestrictedInput();
                        boolean showExpression;
                        // The expression hint needs the first candidate to be an emoji keyword,
                        // the hint setting to be on, and the input to be unrestricted.
                        if (EmojiCache.isKeyword(cand0) && expressionHint && !restricted) {
                            showExpression = true;
                        } else {
                            showExpression = false;
                        }
                        boolean showAlternative;
                        if (!starWord && !imProxy.getCloudAlternativeResult()) {
                            showAlternative = false;
                        } else {
                            showAlternative = true;
                        }
                        cloudManager.setRequestPending(showExpression || showAlternative);
                        cloudManager.hideTip();
                        // A hint request is sent only when cloud is enabled, freedom mode is off
                        // and nothing is busy. Otherwise the tip is hidden and any task is
                        // cancelled.
                        if (cloudEnabled && !freedomMode && (showExpression || showAlternative) && !busy) {
                            if (pendingTask == null) {
                                pendingTask = new CloudCandController(composer.getService(), skinContext);
                            }
                            pendingTask.request(query, candidatePanel, cand0, cand1, cand2, cand3, cand4,
                                    showExpression, showAlternative, cloudEnabled);
                        } else {
                            skinContext.getViewController().hideCloudTip();
                            cancelCloudTask();
                        }
                    }
                } else {
                    skinContext.getViewController().hideCloudTip();
                    cancelCloudTask();
                }
            } else {
                skinContext.getViewController().hideCloudTip();
                cancelCloudTask();
            }
        }
    }

    private void cancelCloudTask() {
        if (pendingTask != null) {
            pendingTask.stop();
            pendingTask.clear();
            if (pendingTask.timer != null) {
                pendingTask.timer.cancel();
            }
        }
        // These static flags are reset even when no task exists, so a fresh query always starts
        // from a cleared state.
        CloudQueryTask.queryStarted = false;
        CloudQueryTask.resultReady = false;
    }

    // plays the key sound matching the pressed control
    private void playCtrlSound(IQSCtrl ctrl) {
        int keyId = ctrl.getAttribute(1);
        String keyName = skinContext.getSkinData().getStringTable().getString(keyId);
        if (skinContext.getSoundPlayer() != null) {
            SoundSkinManager soundSkin = SoundSkinManager.getInstance(composer.getService());
            boolean customSound = soundSkin.isEnabled();
            String soundFile = null;
            if (customSound) {
                soundFile = soundSkin.getSoundFile(((QSAbstractCtrl) ctrl).getSoundTag());
            }
            if (keyName.equals("\\key_backspace")) {
                skinContext.getSoundPlayer().playKeySound(keyName, 7, customSound, soundFile);
            } else if (keyName.equals("\\key_space")) {
                skinContext.getSoundPlayer().playKeySound(keyName, 6, customSound, soundFile);
            } else if (keyName.equals("\\key_enter")) {
                skinContext.getSoundPlayer().playKeySound(keyName, 8, customSound, soundFile);
            } else {
                skinContext.getSoundPlayer().playKeySound(keyName, 5, customSound, soundFile);
            }
        }
    }

    // hands the input to the worker thread and replays events queued during handwriting
    private int processInput(int inputType, Object arg) {
        Pair2<Boolean, Boolean> result = preprocessInput(inputType, arg);
        if (result.second.booleanValue()) {
            if (pendingTask != null) {
                pendingTask.active = false;
            }
            updateInputState();
            loopTask.setPayload(arg);
            // The worker thread is started only on the first accepted input, while it is not
            // alive. After that its loop waits on the lock, so each later input wakes it instead
            // of starting it again.
            if (workerThread.isAlive()) {
                loopTask.resetState();
                // Object.notifyAll may only be called while holding the lock's monitor, which is
                // why this call sits in a synchronized block. The payload is set before the
                // notify, so the woken loop posts the new payload.
                synchronized (lock) {
                    lock.notifyAll();
                }
            } else {
                workerThread.start();
            }
        }
        // Queued events are replayed only in handwriting mode 30, when the client session is not
        // busy and inputType is 3. Events are handled in queue order, and the queue is emptied
        // afterwards.
        if (currentState.getMode() == 30 && !clientSession.isBusy() && inputType == 3
                && pendingMessages.size() != 0) {
            while (true) {
                PendingEvent event = pendingMessages.poll();
                if (event == null) {
                    break;
                }
                // A queued 1013 event whose arg1 is 13 is replayed with arg1 12. For code 1013,
                // arg1 must be an Integer because of this cast.
                if (event.code == 1013 && ((Integer) event.arg1).intValue() == 13) {
                    handleMessage2(event.code, Integer.valueOf(12), event.arg2);
                    continue;
                }
                handleMessage2(event.code, event.arg1, event.arg2);
            }
            pendingMessages.clear();
        }
        // Returns 1 when the first flag of the preprocessing result is true, otherwise 0.
        return result.first.booleanValue() ? 1 : 0;
    }

    /**
     * Re-lays out the input views for the given layout level.
     * 
     * @param layout the layout level for adjustment
     */
    public final void getViews(int layout) {
        // The layout is applied before the views are laid out again. The board cache is then
        // dropped, so boards are rebuilt for the new size.
        platform.applyLayout(skinContext.getViewController().getKeyboardView().getWidth(), layout);
        skinContext.getViewController().relayoutViews();
        BoardManager.clearCache();
        skinContext.getPanelController().reload();
    }

    private boolean hasPhraseFlag() {
        boolean hasPhrase = false;
        if (candidatePanel != null && candidatePanel.candItems.size() > 0) {
            // Only bit 0x10 of the first candidate's phrase info counts. A null or empty panel
            // gives false.
            if ((candidatePanel.candItems.get(0).mPhraseInfo & 0x10L) != 0L) {
                hasPhrase = true;
            }
        }
        return hasPhrase;
    }

    /**
     * Releases the pinyin lock of the wubi keyboard and resets the mixed English input.
     */
    private void resetLockedInput() {
        // The pinyin lock is released only on the wubi keyboard, mode 4, by clearing flag 16
        // first. The mixed English input is always reset.
        if (imAdapter.getlPinyinLockState() && currentState.getMode() == 4) {
            updateFlags(16, false);
            imAdapter.resetForWubi();
        }
        imAdapter.resetForEngMixedInput();
    }

    /**
     * input rules that switch to a symbol mode, subject to some status checks.
     */
    private void switchToSymbolMode() {
        // Runs only when auto symbol is enabled and input is not restricted. The cloud candidate
        // is cleared before "@" reaches the engine.
        if (settings.isAutoSymbolEnabled() && !composer.isRestrictedInput()) {
            candidatePanel.setCloudCandidate(false, null);
            candidatePanel.setCloudVisible(false);
            imAdapter.handleSymbolNum("@", true);
            updateInputState();
            refreshViews(1);
            applyUpdateFlags(1);
        }
    }

    /**
     * Switches the temporary handwriting mode of the engine and the views.
     * 
     * @param enabled true to enable the temporary handwriting mode
     */
    private void setTempHwMode(boolean enabled) {
        // The engine is told only when the value changes. The proxy and the composer are told on
        // every call.
        if (this.candidatesEnabled != enabled) {
            imAdapter.setTempHwIMEMode(enabled);
        }
        this.candidatesEnabled = enabled;
        imProxy.setTempHWInputing(enabled);
        skinContext.getComposer().setTempHwMode(enabled);
    }

    /**
     * notify the logic of input method that a text key is inputting, so that the composition and
     * the predictions are cleared.
     * 
     * @param textKeyText text on the text input key
     */
    private void resetOnTextKey(String textKeyText) {
        // Clear, enter, backspace and space keys keep the composition. Any other text key ends it.
        if (!"\\key_clear".equals(textKeyText) && !"\\key_enter".equals(textKeyText)
                && !"\\key_backspace".equals(textKeyText) && !"\\key_space".equals(textKeyText)) {
            composing = false;
            if (candidatesEnabled) {
                setTempHwMode(false);
            }
            refreshViews(255);
            applyUpdateFlags(255);
            resetComposition();
            applyUpdateFlags(1);
        }
    }

    // returns true if the archive holds two entries with the same name
    static Boolean hasDuplicateZipEntry(String zipPath) {
        Boolean hasDuplication = false;
        LinkedHashMap<String, ZipEntry> map = new LinkedHashMap<String, ZipEntry>();
        try {
            FileInputStream fiz = new FileInputStream(zipPath);
            BufferedInputStream bis = new BufferedInputStream(fiz);
            ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry entry;
            // Stops at the first repeated entry name, which map.put reveals by returning the
            // earlier entry.
            while ((entry = zis.getNextEntry()) != null) {
                ZipEntry old = map.put(entry.getName(), entry);
                if (old != null) {
                    hasDuplication = true;
                    break;
                }
                // close the input stream of current entry
                zis.closeEntry();
            }
            // close the whole input stream
            zis.close();
            // close the file stream
            fiz.close();
        } catch (Exception e) {
            // Any failure while opening or reading leaves the result false, unless a duplicate was
            // already found.
            ;
        }

        return hasDuplication;
    }

    private final class LayoutAdjustListener implements LevelSlider.Listener {
        /**
         * This initializer runs when the listener is created and requires the view controller to
         * be a CandidateViewController.
         */
        private CandidateViewController viewController =
                (CandidateViewController) InputController.this.skinContext.getViewController();

        public LayoutAdjustListener() {}

        @Override
        public final void onApply() {
            CandidateViewController.dismissSlider();
            viewController.getSlider().getWidth();
            int level = viewController.getSlider().getLayoutLevel();
            // The stored height level is the slider position plus 1, so position 0 is stored as
            // level 1.
            InputController.this.settings.setKeyboardHeightLevel(viewController.getSlider().getPosition() + 1);
            InputController.this.getViews(level);
        }

        @Override
        public final void onCancel() {
            CandidateViewController.dismissSlider();
        }

        @Override
        public final void onRestore() {
            viewController.restoreLayout();
        }

        @Override
        public final void onRestoreAndApply() {
            CandidateViewController.dismissSlider();
            // The layout is restored before the slider level is read, so the level applied is the
            // restored one.
            viewController.restoreLayout();
            viewController.getSlider().getWidth();
            int level = viewController.getSlider().getLayoutLevel();
            InputController.this.settings.setKeyboardHeightLevel(viewController.getSlider().getPosition() + 1);
            InputController.this.getViews(level);
        }
    }

    final class PendingEvent {
        int code;

        Object arg1;

        Object arg2;

        /**
         * initialize an event for further handling
         */
        public PendingEvent(int code, Object arg1, Object arg2) {
            this.code = code;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    /**
     * The task for looping, it works as a basic worker for input process.
     * 
     */
    final class MessageLoopTask extends MessageTask {
        Object payload;

        Handler handler2;

        InputController owner;

        /**
         * set the message for further handling.
         * 
         * @param message the message to be handled
         */
        public final void setPayload(Object message) {
            this.payload = message;
        }

        /**
         * The major process.
         */
        @Override
        public final void run() {
            Message message;
            try {
                while (true) {
                    // Each pass prepares the input step, then posts a message with what 1 and the
                    // payload current at that moment, then blocks until processInput notifies the
                    // lock. An interrupt ends the loop.
                    InputController.prepareInputStep(owner);

                    message = handler2.obtainMessage();
                    message.what = 1;
                    message.obj = payload;

                    postMessage(message);

                    // Wait for notification
                    synchronized (owner.lock) {
                        // Object.wait must be called while holding the monitor, so it sits inside
                        // the same synchronized block the notifier uses.
                        owner.lock.wait();
                        handler = handler2;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        protected MessageLoopTask() {
            super(null, null);
        }
    }
}
