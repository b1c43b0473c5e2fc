package com.tencent.qqpinyin.controller;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.HandwriteTouchViewR;
import com.tencent.qqpinyin.easter.EasterEggManager;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.ExpressionUtils;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.pingback.action.logger.PingbackLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.ctrl.SkinCtrlView;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.layout.mode.KeyboardModeUtils;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.translator.TranslateManager;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.util.TimeLogger;
import java.util.Queue;

/**
 * Routes skin control key presses to the input engine, the candidate view and keyboard switching,
 * and logs pingback events along the way.
 */
public class ImeController implements ControlCallback {
    private InputController composer;  private IMAdaptSogou imAdapter;
    private Handler mainHandler;
    private CandidateController candidateView;    private boolean cloudEnabled;
    boolean expandMode;
    boolean candidatesShown;
    private com.tencent.qqpinyin.skin.interfaces.SkinPanelHost candFactory;
    private com.tencent.qqpinyin.skin.interfaces.ControlProvider composition;
    private String composingText = "";
    private com.tencent.qqpinyin.task.CloudCandTask pendingTask = null;
    private ImeSession inputSession;
    private SkinPanelBase inputState;
    private IMProxy imProxy;
    private boolean commitBlocked = false;  private EditorInfo editorInfo;
    private int inputFlags;    private boolean allowSwitch = true;
    private boolean enabled = true;
    private boolean adjustingKeyboard;
    NumberPadCtrl numberPadCtrl;

    Queue<PendingEvent> eventQueue;
    boolean busy;
    private SettingsManager settings;
    private SkinComponents host;
    private boolean candidateActive;
    private boolean autoSpaceOpen;
    boolean ignoreNextShift;

    /**
     * Each pass refreshes the candidate style with 255 and posts message 1 carrying payload to
     * callbackHandler. The loop runs until the thread is interrupted.
     */
    class RefreshTask extends BaseTask {
        Handler callbackHandler;
        Object payload;
        ImeController controller;

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            try {
                while (true) {
                    controller.updateCandidateStyle(255);
                    Message message = callbackHandler.obtainMessage();
                    message.what = 1;
                    message.obj = payload;
                    postMessage(message);
                    // blocks until the controller signals the next refresh
                    synchronized (controller.syncLock) {
                        // wait() must hold syncLock's monitor, hence the synchronized block. An
                        // interrupt while waiting ends the task.
                        controller.syncLock.wait();
                        boundHandler = callbackHandler;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        /**
         * The task is created with no arguments for BaseTask; callbackHandler, payload and
         * controller must be set before run().
         */
        protected RefreshTask() {
            super(null, null);
        }
    }

    class PackageCheckTask implements Runnable {
        @Override
        public void run() {
            // Because of |=, packageValid stays true once any check passes; later runs can set it
            // but never clear it.
            packageValid |= checkPackage(host.getInputController().getAppContext().getPackageResourcePath());
        }
    }

    /**
     * The key name is resolved first, then special keys are handled, then the parsed key type
     * decides the dispatch. Several branches return early and skip everything after them.
     */
    public void onKeyEvent(IQSCtrl ctrl) {
        int codeStateValue = 0;
        codeStateValue = ctrl.getStateValue(1);
        // The key's name comes from state value 1 through the string table; all checks below
        // compare against these names.
        String ctrlCode = host.getComponentRegistry().getStringTable().getName(codeStateValue);
        // handleKeyCommand does not end processing; the key still runs through everything below.
        if (adjustingKeyboard || candidateActive) {
            handleKeyCommand(ctrlCode);
        }

        if ("\\key_backspace".equals(ctrlCode))
        {
            SettingsManager.getInstance().setBackspaceUsed(true);

            // With the clipboard active, backspace closes the composition and picks bounds instead
            // of deleting; setBackspaceUsed has already been recorded.
            boolean copyNew = host.getClipboard().isActive();
            if (copyNew)
            {
                finishComposition();
                candidateView.pickBounds();
                return;
            }
        }

        if ("\\key_enter".equals(ctrlCode)) {
            composer.commitSurroundingText();
        }


        if ("\\key_quickface".equals(ctrlCode))
        {
            // On row 34, the quick-face key attaches the handwriting view when one exists.
            if (inputState.getRowCount2() == 34) {

                HandwriteTouchViewR touch = host.getAnimator().getHandwriteView();
                if (touch != null) {
                    touch.attach(host);
                }

            } else {

                boolean selectCand = host.getCandidateView().isShowing();
                // Elsewhere, the quick-face key opens the toolbar only when no candidates are
                // showing and autoSpaceOpen is set.
                if (!selectCand && autoSpaceOpen) {
                    finishComposition();
                    handleToolbarKey(ctrlCode);
                }
            }

        } else if ("\\key_smile_search".equals(ctrlCode)) {

            finishComposition();
            handleToolbarKey(ctrlCode);

        } else if ("\\key_smile_search_shuangpin".equals(ctrlCode)) {

            if (inputSession != null) {
                IMContext imc = inputSession.getImContext();
                int stateId = imc.GetInfoContext().mStateId;
                // Skipped while the engine state is 2.
                if (stateId != 2) {
                    finishComposition();
                    handleToolbarKey(ctrlCode);
                }
            }

        } else if ("\\key_smile_search_stroke".equals(ctrlCode)
                || "\\key_smile_search_wubi".equals(ctrlCode)) {

            finishComposition();
            handleToolbarKey(ctrlCode);

        } else if ("\\key_folded_merge_split".equals(ctrlCode)) {
            finishComposition();
            DisplayModeHelper.toggleFoldMode(host);

        } else if ("\\key_folded_switch_char_digit".equals(ctrlCode)) {

            finishComposition();
            DisplayModeHelper.switchToAltMode(host);

        }

        // b47 is logged for every key that gets this far; only the backspace-with-clipboard path
        // returned before it.
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b47");

        if (inputSession != null) {

            IMContext imc = inputSession.getImContext();
            // mFlag must equal 4 exactly here, not merely have bit 4 set.
            if (imc.GetInfoContext().mFlag == 4L
                    && ("\\method_qwerty_english".equals(ctrlCode)
                    ||
                    "\\switch_previous_chinese".equals(ctrlCode))
                    && (inputState.getColumnCount2() & 1) != 0)
            {
                finishComposition();
            }

            String mCompBuffer = inputSession.getImContext().GetComp().mCompBuffer;
            // A bare "0" with nothing composed on rows 2 or 14 is written as text and ends the
            // key; it never reaches the parser. TextUtils.isEmpty also covers a null buffer.
            if ("0".equals(ctrlCode) && TextUtils.isEmpty(mCompBuffer)
                    && (inputState.getRowCount2() == 2
                    || inputState.getRowCount2() == 14)) {

                composer.commitString("0");
                finishComposition();
                updateState(1);

                return;
            }
        }

        if (ctrlCode.equals("\\key_fullscreen"))
        {
            // With the accessibility helper enabled the layout is not changed. Short-circuiting
            // keeps the helper from being queried below API level 14.
            if (Build.VERSION.SDK_INT >= 14 && host.getAccessibilityHelper().isEnabled()) {
                return;
            }
            host.getAnimator().setFullscreen(true);
            // Full screen requests 34 and half screen requests 30; both OR 0x10 into the
            // orientation mode.
            sendEvent(1011,
                    Integer.valueOf(34),
                    Integer.valueOf(host.getInputController().getOrientationMode() | 0x10));
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b77");
        }
        else if (ctrlCode.equals("\\key_halfscreen")) {
            if (Build.VERSION.SDK_INT >= 14 && host.getAccessibilityHelper().isEnabled()) {
                return;
            }
            host.getAnimator().setFullscreen(false);
            host.getAnimator().resetLayout();
            sendEvent(1011,
                    Integer.valueOf(30),
                    Integer.valueOf(host.getInputController().getOrientationMode() | 0x10));
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b77");
        }
        else if (ctrlCode.equals("\\key_translate")) {
            // The clipboard text is read before finishComposition, then copied into the translator
            // field with the cursor placed at its end.
            String copyNew = host.getClipboard().getText();
            finishComposition();
            host.getAnimator().showTranslator(true, false);
            TranslateManager.getInstance().setShowing(true);
            TranslateManager.getInstance().getEditText().setText(copyNew);

            int currentLen = TranslateManager.getInstance().getEditText().length();
            TranslateManager.getInstance().getEditText().setSelection(currentLen);
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b660");
        }

        // This runs for every key that did not return above, including the full-screen and
        // translate keys.
        onKeyInput(ctrlCode);

        TimeLogger.getInstance().recordEvent(ctrlCode);

        String key = ctrlCode;

        // a key without a code may still be the switch-to-English key
        if (TextUtils.isEmpty(ctrlCode))
        {
            int columnCount = ctrl.getColumnCount();

            if ("s_a_switchEn".equals(host.getComponentRegistry().getStringTable().getName(columnCount))) {
                key = "\\method_qwerty_english";
            } else {
                key = "";
            }
        }

        // Option bit changes apply only with a session and either column bit 0 set or row 34.
        if (inputSession != null
                && ((inputState.getColumnCount2() & 1) != 0
                ||
                inputState.getRowCount2() == 34))
        {
            if (key.equals("\\key_quicksymbol"))
            {
                IMOption option = inputSession.getOption();

                // 0x200000 equals 2097152, so this comparison tests that single bit. The option is
                // written back only when the bit actually changes.
                if ((option.mFlag & 0x200000L) == 2097152L)
                {
                    option.mFlag &= ~0x200000L;
                    inputSession.setOption(option);
                }

            }
            else if (key.equals("\\key_quickface")) {


                if (inputState.getRowCount2() == 34) {
                    // On row 34, the quick-face key also clears the shown-candidates flag and the
                    // composing text.
                    candidatesShown = false;
                    composingText = "";
                }

                IMOption option = inputSession.getOption();
                // This is the same bit as in the quick-symbol branch, but set here instead of
                // cleared. Bit 4 of mFlagEx is cleared in the same write, so both changes reach
                // the session in one setOption call.
                if ((option.mFlag & 0x200000L) != 2097152L)
                {
                    option.mFlag = 0x200000L | option.mFlag;
                    option.mFlagEx &= ~4L;
                    inputSession.setOption(option);

                }
            }
        }

        // Only parse types 1 to 4 are handled; any other type does nothing.
        KeyMapping.ParseResult result = host.getSkinLayout().parse(key);

        switch (result.type)
        {
            case 1:
            {
                boolean modifierPresent = false;

                // A mapped code of 0 skips gesture dispatch and goes straight to the 1013
                // fallback.
                int code = mapActionCode(result.code);

                if (inputSession != null && code != 0)
                {
                    GestureState gs = new GestureState();
                    gs.pressCount = 2;
                    gs.pressIndex = code;

                    // Code 164 is sent as 165 and, like 166, carries the current candidate code as
                    // pressLock. Codes 145 and 4107 carry fixed locks, and every other code sends
                    // zero locks.
                    if (code == 164)
                    {
                        gs.pressIndex = 165;
                        gs.pressLock = candidateView.getCurrentCode();
                        gs.releaseLock = 2;
                    }
                    else if (code == 166)
                    {
                        gs.pressLock = candidateView.getCurrentCode();
                        gs.releaseLock = 2;

                    } else if (code == 145) {
                        gs.pressLock = 2;
                        gs.releaseLock = 0;
                    } else if (code == 4107) {
                        gs.pressLock = 1;
                        gs.releaseLock = 0;
                    } else {
                        gs.pressLock = 0;
                        gs.releaseLock = 0;
                    }

                    if (result.code == 32)
                    {
                        // Only the first candidate item decides contact state; bit 0x10 of its
                        // phrase info selects its mExtendBuffer as contact info. contactPending is
                        // static, so the flag is shared by every user of CandidateController.
                        if (candidateView.candItems.size() > 0) {
                            IMCandItem object = candidateView.candItems.get(0);
                            if ((object.mPhraseInfo & 0x10L) != 0L) {
                                CandidateController.contactInfo = candidateView.candItems
                                        .get(0).mExtendBuffer;
                                CandidateController.contactPending = true;
                            } else {
                                CandidateController.contactPending = false;
                            }

                            if (candidateView.getCandGrid().getCtrlCount() > 0
                                    && settings.isSmartCandEnabled()) {

                                IQSCtrl ctrl2 = candidateView.getCandGrid().getCtrl(0);
                                if (ctrl2 instanceof DualButtonCtrl) {
                                    DualButtonCtrl dualCtrl2 = (DualButtonCtrl) ctrl2;
                                    int stateId = dualCtrl2.getMode();
                                    String viewKey = host.getComponentRegistry().getStringTable()
                                            .getName(dualCtrl2.getMode());
                                    if (stateId >= 110000
                                            && viewKey.equals(host.getContext()
                                                    .getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
                                        sendEvent(6005,
                                                host.getComponentRegistry().getStringTable()
                                                        .getName(dualCtrl2.getLabelIndex()),
                                                dualCtrl2);
                                        // This break leaves the whole switch. Once the contact
                                        // import event is sent, neither the 1014 dispatch nor the
                                        // 1013 fallback runs for this key.
                                        break;
                                    }
                                }
                            }

                            String candBuffer = object.mCandBuffer;
                            ImeSession session = host.getViewConfig().getSession();
                            boolean composingEmpty = session.getImContext() != null
                                    && session.getImContext().GetComp() != null
                                    && session.getImContext().GetComp().mSelCaret == 0L;
                            // Emoji candidates take two presses while nothing is composed. The
                            // first press only records the candidate as pending, and processing
                            // continues below. The second press sends it through the expression
                            // sender, resets the session and leaves the switch.
                            if (composingEmpty
                                    && (ExpressionUtils.isEmoji(candBuffer)
                                    || candidateView.isEmojiPending()
                                    || candidateView.isEmojiSelected()))
                            {
                                if (candidateView.isEmojiPending() || candidateView.isEmojiSelected()) {
                                    candidateView.setEmojiPending(false, null);
                                    candidateView.setEmojiSelected(true);
                                    String emoji = candidateView.getEmojiText();
                                    host.getExpressionSender().send(emoji);
                                    // Animated emoji log b300; all others log b109.
                                    String action = ExpressionUtils.isAnimated(emoji) ? "b300" : "b109";
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(action);
                                    EmojiManager.recordCommit();
                                    if (inputSession != null) {
                                        inputSession.reset();
                                        updateStateFlags();
                                    }
                                    candidateView.resetEmoji();
                                    sendEvent(1019, Integer.valueOf(255), Integer.valueOf(0));
                                    sendEvent(1018, Integer.valueOf(255), Integer.valueOf(0));
                                    break;
                                }
                                candidateView.setEmojiPending(true, candBuffer);
                                candidateView.setEmojiSelected(false);
                            } else if (candidateView.isEmojiSelected()
                                    || candidateView.isEmojiPending()) {
                                candidateView.setEmojiPending(false, null);
                                candidateView.setEmojiSelected(false);
                            }

                            IQSCtrl ctrl3;
                            String secondLabel;
                            // The second candidate's label is looked up only when easter eggs are
                            // enabled and there are at least two candidate controls; otherwise it
                            // stays null.
                            if (settings.isEasterEggEnabled() && candidateView.getCandGrid().getCtrlCount() > 1
                                    && (ctrl3 = candidateView.getCandGrid().getCtrl(1)) instanceof DualButtonCtrl) {
                                DualButtonCtrl dualCtrl3 = (DualButtonCtrl) ctrl3;
                                secondLabel = host.getComponentRegistry().getStringTable().getName(dualCtrl3.getMode());
                            } else {
                                secondLabel = null;
                            }
                            // A keyword is armed as pending when the second candidate differs from
                            // it. It is also armed when there is no second label but at least one
                            // candidate control exists.
                            if (EasterEggManager.getInstance().isKeyword(candBuffer) && secondLabel != null
                                    && !secondLabel.equals(candBuffer)) {
                                candidateView.setEasterPending(true, candBuffer);
                            } else if (EasterEggManager.getInstance().isKeyword(candBuffer) && secondLabel == null
                                    && settings.isEasterEggEnabled()
                                    && candidateView.getCandGrid().getCtrlCount() > 0) {
                                candidateView.setEasterPending(true, candBuffer);
                            } else {
                                if (candidateView.isEasterPending() && settings.isSmartCandEnabled()) {
                                    // Keyword and extra are read before the pending state is
                                    // cleared. The trigger then finishes the composition and
                                    // leaves the switch without dispatching the key.
                                    String keyword = candidateView.getEasterKeyword();
                                    String extra = candidateView.getEasterExtra();
                                    candidateView.setEasterPending(false, keyword);
                                    EasterEggManager.getInstance().trigger(keyword, extra);
                                    candidateView.setEasterPending(false, null);
                                    finishComposition();
                                    break;
                                }
                                if (candidateView.isEasterPending()) {
                                    candidateView.setEasterPending(false, null);
                                }
                            }

                            // A pending commit that the candidate view accepts is written straight
                            // to the editor, and the key ends here.
                            if (candidateView.shouldCommitDirect(candidateView.getPendingCommit())) {
                                host.getInputController().commitString(candidateView.getPendingCommit());
                                finishComposition();
                                break;
                            }
                            if (!candidateView.matchesCandidate(candBuffer)) {
                                candidateView.clearPending();
                            }
                        }

                        // This repeats the check above but also runs when there are no candidate
                        // items. When items exist and the earlier check matched, its break means
                        // this point is not reached.
                        if (candidateView.getCandGrid().getCtrlCount() > 0
                                && settings.isSmartCandEnabled())
                        {
                            IQSCtrl ctrl2 = candidateView
                                    .getCandGrid().getCtrl(0);
                            if (ctrl2 instanceof DualButtonCtrl)
                            {
                                DualButtonCtrl dualCtrl2 = (DualButtonCtrl)ctrl2;
                                int stateId = dualCtrl2.getMode();
                                String viewKey = host.getComponentRegistry().getStringTable().getName(dualCtrl2.getMode());
                                if (stateId >= 110000
                                        && viewKey
                                        .equals(host.getContext()
                                                .getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
                                    sendEvent(6005,
                                            host.getComponentRegistry().getStringTable()
                                                    .getName(dualCtrl2.getLabelIndex()),
                                            dualCtrl2);
                                    break;
                                }
                            }
                        }
                    }

                    if (result.code == 8)
                    {
                        ImeSession session = host.getViewConfig().getSession();
                        boolean composingEmpty = session.getImContext() != null
                                && session.getImContext().GetComp() != null
                                && session.getImContext().GetComp().mSelCaret == 0L;
                        // This is the opposite condition from the code-32 path: emoji state is
                        // dropped only while something is still composed.
                        if (!composingEmpty
                                && (candidateView.isEmojiSelected()
                                ||
                                candidateView.isEmojiPending()))
                        {
                            candidateView.setEmojiPending(false, null);
                            candidateView.setEmojiSelected(false);
                        }

                        if ((inputFlags & 4) != 0
                                && candidateView.isEasterPending())
                        {
                            candidateView.setEasterPending(false, null);
                        }

                        if ((inputFlags & 2) != 0
                                && candidateView.isEasterPending())
                        {
                            candidateView.setEasterPending(false, null);
                        }
                    }

                    // The state is read before the key is dispatched below, so the logging after
                    // dispatch sees the engine state the key was pressed in. It stays -1 when any
                    // link of the chain is null, and -1 never equals 5, so that counts as the "not
                    // 5" case.
                    short acceptCand = -1;
                    if (host.getViewConfig() != null
                            && host.getViewConfig().getSession() != null
                            && host.getViewConfig().getSession().getImContext() != null
                            && host.getViewConfig().getSession().getImContext().GetInfoContext() != null)
                    {
                        acceptCand = host.getViewConfig().getSession().getImContext().GetInfoContext().mStateId;
                    }

                    if (sendEvent(1014, Integer.valueOf(2), gs) == 1)
                    {
                        if (result.code == 32)
                        {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b49");
                        }

                        if (result.code == 13)
                        {
                            cancelRepeat();
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b50");
                        }

                        if (result.code == 32
                                || result.code == 13)
                        {
                            if (inputState.getRowCount2() == 2
                                    && (inputState.getColumnCount2() & 2) != 0)
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b38");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b36");
                                if (acceptCand != 5) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b39");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b40");
                                }
                            } else
                            if (inputState.getRowCount2() == 2
                                    && (inputState.getColumnCount2() & 1) != 0)
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b44");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b42");
                                if (acceptCand != 5) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b45");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b46");
                                }
                            }
                        }

                        if (result.code == 8)
                        {
                            // The cast assumes code-8 keys always come from a SkinCtrlView; any
                            // other IQSCtrl throws ClassCastException here.
                            SkinCtrlView skinPanelView = (SkinCtrlView)ctrl;
                            skinPanelView.stopRepeat();
                            if (inputState.getRowCount2() == 2
                                    && (inputState.getColumnCount2() & 2) != 0)
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b32");
                            }
                            else
                            if (inputState.getRowCount2() == 2
                                    && (inputState.getColumnCount2() & 1) != 0) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b30");
                            }
                        }

                        if (result.code == 12)
                        {
                            if (inputState.getRowCount2() == 2
                                    && (inputState.getColumnCount2() & 2) != 0)
                            {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b34");
                            }
                            else
                            if (inputState.getRowCount2() == 2
                                    && (inputState.getColumnCount2() & 1) != 0) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
                            }

                        }

                        if (result.code == 8)
                        {
                            if (inputSession != null
                                    && inputSession.getImContext().GetInfoContext().mStateId == 1 && allowSwitch) {
                                cancelRepeat();
                                if (result.code == 8)
                                {
                                    if (inputState.getRowCount2() == 2
                                            && (inputState.getColumnCount2() & 2) != 0)
                                    {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b31");
                                    }
                                    else
                                    if (inputState.getRowCount2() == 2
                                            && (inputState.getColumnCount2() & 1) != 0) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b29");
                                    }

                                }

                                if (result.code == 8)
                                {
                                    if (candidateView != null
                                            && (candidateView.isEmojiSelected()
                                            ||
                                            candidateView.isEmojiPending()))
                                    {
                                        candidateView.setEmojiPending(false, null);
                                        candidateView.setEmojiSelected(false);
                                        finishComposition();
                                    }

                                }
                                // Leaving the switch here keeps the 1013 fallback and the b31/b29
                                // logging at the end of the case from running a second time for
                                // this key.
                                break;
                            }
                        }
                        // The key is marked handled so the 1013 fallback below is skipped.
                        modifierPresent = true;
                    }

                    // A code-8 key that no handler took still ends the composition while contact
                    // information is pending. It is then treated as handled.
                    if (result.code == 8
                            && !modifierPresent
                            &&
                            CandidateController.contactPending)
                    {
                        finishComposition();
                        modifierPresent = true;
                    }

                    if (inputState.getRowCount2() == 30
                            && result.code == 8) {
                        if (inputSession != null
                                && inputSession.getImContext().GetInfoContext().mStateId == 1 && allowSwitch) {
                            cancelRepeat();
                        }
                    }
                }

                // This is the fallback dispatch. It is also reached when there is no session or
                // mapActionCode returned 0, because the gesture block above is skipped entirely in
                // those cases.
                if (!modifierPresent
                        && sendEvent(1013,
                        Integer.valueOf(result.code),
                        Integer.valueOf(result.code)) == 1) {
                    if (result.code == 12
                            && inputState.getRowCount2() == 2
                            && (inputState.getColumnCount2() & 1) != 0) {

                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
                    }

                }

                if (result.code == 8)
                {
                    if (inputState.getRowCount2() == 2
                            && (inputState.getColumnCount2() & 2) != 0) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b31");
                        break;
                    }
                    if (inputState.getRowCount2() == 2
                            && (inputState.getColumnCount2() & 1) != 0) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b29");
                    }

                }

                break;
            }

            case 2:
            {
                if (inputSession != null && key.startsWith("\\switch_")
                        && (inputFlags & 2) != 0)
                {
                    boolean swith = (inputState.getColumnCount2() & 1) != 0;
                    if (swith
                            &&
                            key.startsWith("\\switch_previous_chinese"))
                    {
                        int tmode = SettingsManager.getInstance().getLanguageSwitchMode();
                        // The switch mode packs two fields: bits 8-15 must equal 2 and bit 0 of
                        // the low byte must be set. For example 0x0201 passes, since (0x0201 &
                        // 0xff00) >> 8 is 2 and 0x01 & 1 is 1. 0x0200 and 0x0301 do not pass.
                        if (((tmode & 0xff00) >> 8) == 2
                                && (tmode & 0xff & 1) != 0)
                        {
                            if ((inputSession.getImContext().GetInfoContext().mFlag & 4L) != 0L)
                            {
                                switchKeyboard(result.code, result.payload);
                                updateStateFlags();
                                inputSession.sendCommand(2, 145, 2, 0, -1);
                            }
                            else
                            {
                                // This is the only shown path that sets commitBlocked, and it does
                                // so before the keyboard switch and language change.
                                commitBlocked = true;
                                switchKeyboard(result.code, result.payload);

                                updateStateFlags();
                                imAdapter.switchLanguage();

                                if (imAdapter.mSuperKeyboardOn
                                        &&
                                        IMProxy.isSuperMode(imAdapter.mSavedSuperIMEType))
                                {
                                    if (imAdapter.haveComposingNative()) {
                                        imProxy.handleInput(-221, 0, 0);
                                        imAdapter.updateSuggestions();
                                    }
                                }
                            }

                            updateCandidateStyle(255);
                            updateState(255);
                            imAdapter.setSogouIME(1, 2);
                            // The language toggle is complete here. The break skips the general
                            // switchKeyboard call below, so the keyboard is not switched twice.
                            break;
                        }
                    }


                    if (candidateView != null) {

                        // On rows 5 and 2, a cancelPress result of -1 ends the key here, before
                        // any keyboard switch.
                        boolean terminate = (inputState.getRowCount2() == 5
                                || inputState.getRowCount2() == 2)
                                && candidateView
                                .cancelPress() == -1;
                        if (terminate) {
                            break;
                        }
                        // enabled is cleared only around these composition-ending calls and set
                        // back to true right after them.
                        enabled = false;
                        if (inputState.getRowCount2() != 30 && inputState.getRowCount2() != 34
                                && (!imAdapter.haveComposingNative()
                                || result.code != 6
                                || inputState.getRowCount2() == 5
                                || inputState.getRowCount2() == 4)) {
                            candidateView.isSingleCandMode();
                        }
                        // Native composition survives only for code 6 on rows other than 5 and 4;
                        // every other switch ends the composition first.
                        if (!imAdapter.haveComposingNative()
                                || result.code != 6
                                || inputState.getRowCount2() == 5
                                || inputState.getRowCount2() == 4) {
                            finishComposition();
                        }
                        enabled = true;
                    }
                }

                if (inputState.getRowCount2() == 34
                        && host.getAnimator().isExpanded()) {
                    host.getAnimator().resetLayout();
                }

                if (result.code == 6) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b13");
                }

                switchKeyboard(result.code, result.payload);
                break;
            }
            case 3:
            {
                if (key.equals("\\method_qwerty_english")) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b12");

                    if (inputState.getRowCount2() == 2) {
                        // Both values are read once, before the commands below change engine
                        // state.
                        short tempStateId = getCurrentSkinPanel().getImContext().GetInfoContext().mTempMode;
                        int flages = getCurrentSkinPanel().getImContext().GetInfoContext().mStateId;

                        if (flages == 2
                                || tempStateId == 3) {
                            if (pendingTask != null) {
                                pendingTask.cancel();
                            }
                            if (tempStateId == 3) {
                                // Temp mode 3 is left with command 158 before the other commands
                                // are sent.
                                getCurrentSkinPanel().sendCommand(2, 158, 0, 0, -1);
                            }

                            if ((getCurrentSkinPanel().getImContext().GetInfoContext().mFlag
                                    & 4L) != 0L) {
                                // With engine flag bit 4 set, a previous keyboard of type 14
                                // decides the target. Flags bit 0 returns with orientation | 1 and
                                // command 145; flags bit 1 ends the composition and returns with
                                // orientation | 2.
                                if (host.getKeyboardManager().getPreviousKeyboard().type == 14
                                        &&
                                        (host.getKeyboardManager().getPreviousKeyboard().flags & 1) != 0)
                                {

                                    sendEvent(1011,
                                            Integer.valueOf(14),
                                            Integer.valueOf(
                                                    1 | host.getInputController()
                                                            .getOrientationMode()));
                                    getCurrentSkinPanel().sendCommand(2, 145, 2, 0, -1);

                                    updateStateFlags();
                                    updateCandidateStyle(255);
                                    updateState(255);
                                    break;
                                }

                                if (host.getKeyboardManager().getPreviousKeyboard().type == 14
                                        &&
                                        (host.getKeyboardManager().getPreviousKeyboard().flags & 2) != 0)
                                {

                                    candidateView.isSingleCandMode();
                                    finishComposition();
                                    enabled = true;
                                    sendEvent(1011,
                                          Integer.valueOf(14),
                                          Integer.valueOf(
                                                  host.getInputController()
                                                          .getOrientationMode() | 2));
                                    updateStateFlags();
                                    updateCandidateStyle(255);
                                    updateState(255);
                                    break;
                                }
                            }
                            getCurrentSkinPanel().sendCommand(2, 156, 0, 0, -1);
                            if (candidateView != null) {
                                candidateView.setAssociateHidden(true);
                            }
                            // mTempMode is read again here because commands 158 and 156 above may
                            // have changed it.
                            if (getCurrentSkinPanel().getImContext().GetInfoContext().mTempMode == 2
                                    && settings.isExpendKeyboardEnabled()) {
                                IQSCtrl wordKeybard = this.inputState
                                        .findCtrl("s_expend_word_keyboard");
                                IQSCtrl phraseKeybard = this.inputState
                                        .findCtrl("s_expend_phrase_keyboard");

                                if (wordKeybard != null) {
                                    wordKeybard.setVisible(false);
                                    expandMode = false;
                                    wordKeybard
                                            .hitTest((FloatRect) null);
                                }

                                if (phraseKeybard != null) {
                                    phraseKeybard.setChecked(false);
                                    phraseKeybard.setVisible(true);
                                    phraseKeybard
                                            .hitTest((FloatRect) null);
                                }

                            }

                            updateCandidateStyle(255);
                            updateState(255);
                            // This uses return rather than break: the key is fully handled, and
                            // the 1011 keyboard event at the end of this case must not follow.
                            return;
                        } else if (tempStateId == 2) {
                            // Temp mode 2 is left with command 158, and the phrase keyboard is
                            // then shown checked instead of unchecked.
                            getCurrentSkinPanel().sendCommand(2, 158, 0, 0, -1);
                            if (candidateView != null) {
                                candidateView.setAssociateHidden(true);
                            }
                            if (settings.isExpendKeyboardEnabled()) {
                                IQSCtrl wordKeybard = this.inputState
                                        .findCtrl("s_expend_word_keyboard");
                                IQSCtrl phraseKeybard = this.inputState
                                        .findCtrl("s_expend_phrase_keyboard");

                                if (wordKeybard != null) {
                                    wordKeybard.setVisible(false);
                                    expandMode = false;
                                    wordKeybard
                                            .hitTest((FloatRect) null);
                                }

                                if (phraseKeybard != null) {
                                    phraseKeybard.setChecked(true);
                                    phraseKeybard.setVisible(true);
                                    phraseKeybard
                                            .hitTest((FloatRect) null);
                                }

                            }

                            updateCandidateStyle(255);
                            updateState(255);
                            return;
                        }
                    }

                    KeyLayoutSize layoutQwerty = KeyLayoutSize
                            .fromSettingsType(settings, 2);
                    // -65536 is 0xFFFF0000, so this keeps the high 16 bits of the parsed code and
                    // drops the low 16. For example 0x00030005 becomes 0x00030000 before the
                    // qwerty layout's secondary value is ORed in on the next lines.
                    result.code &= -65536;
                    int cc = result.code;
                    result.code = layoutQwerty.getSecondary() | cc;
                }

                if (key.equals("\\method_digit_digit")) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b14");
                    // The condition reads as: digit preference is 2 and the panel row is 2 or 14.
                    if (!(settings.getDigitPreference() != 2
                            || (inputState.getRowCount2() != 2 && inputState
                            .getRowCount2() != 14)))
                    {
                        if ((inputState.getColumnCount2() & 1) != 0
                                && inputSession != null) {
                            int tempStateId = inputSession.getImContext().GetInfoContext().mTempMode;
                            int stateId = inputSession.getImContext().GetInfoContext().mStateId;
                            if (tempStateId == 3) {
                                inputSession.sendCommand(2, 158, 0, 0, -1);
                                updateExpendControls(true);

                                updateCandidateStyle(255);
                                updateState(255);
                                return;
                            } else if (stateId == 2
                                    || tempStateId == 2) {
                                if (pendingTask != null) {
                                    pendingTask.cancel();
                                }

                                if (tempStateId == 2) {
                                    inputSession.sendCommand(2, 158, 0, 0, -1);
                                }

                                inputSession.sendCommand(2, 157, 0, 0, -1);

                                // Temp mode is read again after commands 158 and 157 to choose
                                // between the two refresh paths.
                                if (inputSession.getImContext().GetInfoContext().mTempMode != 1) {
                                    updateExpendControls(false);
                                } else {
                                    updateStateLite();
                                }

                                updateStateFlags();
                                updateCandidateStyle(255);
                                updateState(255);
                                return;
                            }
                        }
                    }
                }

                // Unlike case 2, the composition is ended here only when inputFlags bit 2 is set,
                // and the native-composition exception does not apply.
                if (candidateView != null && (inputFlags & 2) != 0) {
                    boolean terminate = (inputState.getRowCount2() == 5
                            || inputState.getRowCount2() == 2)
                            && candidateView
                            .cancelPress() == -1;

                    if (terminate) {
                        break;
                    }

                    enabled = false;
                    if (inputState.getRowCount2() != 30 && inputState.getRowCount2() != 34) {
                        candidateView.isSingleCandMode();
                    }
                    finishComposition();
                    enabled = true;
                }

                if (inputState.getRowCount2() == 34
                        && host.getAnimator().isExpanded()) {
                    host.getAnimator().resetLayout();
                }

                // payload becomes the first argument, and result.code, possibly rebuilt above for
                // the English key, is ORed with the orientation mode.
                sendEvent(1011,
                  result.payload,
                  Integer.valueOf(result.code | composer
                  .getOrientationMode()));

                break;
            }

            case 4:
            {
                if (host.getAnimator() != null && host.getAnimator().isBusy())
                     break;

                String controlCode = key;
                // An empty code is passed as 0. Only a single-character code with a non-zero
                // filtered value takes the gesture path below.
                int modifier = this.filterInputChar(controlCode.length() > 0 ? (int) controlCode.charAt(0) : 0);

                // This is the row count of the keyboard manager's current keyboard. The checks
                // below use it separately from inputState's row count.
                int stateId = host.getKeyboardManager().getCurrentKeyboard().getRowCount2();
                boolean modificationHandled;
                if (controlCode.length() == 1 && modifier != 0) {
                    GestureState gs = new GestureState();

                    // These rows commit characters straight to the editor instead of sending them
                    // to the engine.
                    if (inputState.getRowCount2() == 1002
                            ||
                            inputState.getRowCount2() == 14
                                    && (inputState.getColumnCount2() & 1) == 0
                                    && !settings
                                    .isEnglishPredictEnabled())
                    {
                        int flags = inputFlags;
                        if ((flags & 0x10) != 0) {
                            if (host.getSkinResources().contains(
                                    host.getComponentRegistry().getStringTable()
                                            .getId("s_lower"))
                                    ||
                                    host.getSkinResources().contains(
                                            host.getComponentRegistry().getStringTable()
                                                    .getId("s_lower_9"))) {
                                controlCode = controlCode.toUpperCase();
                                ignoreNextShift = true;
                            }
                        } else if ((flags & 0x20) != 0) {
                            if (!host.getSkinResources().contains(
                                    host.getComponentRegistry().getStringTable()
                                            .getId("s_capsTemp"))
                                    &&
                                    !host.getSkinResources().contains(
                                            host.getComponentRegistry().getStringTable()
                                                    .getId("s_capsTemp_9"))) {
                                controlCode = controlCode.toUpperCase();
                                // 16 is the same value as the 0x10 bit tested first in this chain.
                                applyKeyFlags(16);
                            } else {
                                controlCode = controlCode.toUpperCase();
                                ignoreNextShift = true;
                            }
                        } else if ((flags & 0x80) != 0) {
                            if (!host.getSkinResources().contains(
                                    host.getComponentRegistry().getStringTable()
                                            .getId("s_capsLock"))
                                    &&
                                    !host.getSkinResources().contains(
                                            host.getComponentRegistry().getStringTable()
                                                    .getId("s_capsLock_9"))) {
                                controlCode = controlCode.toUpperCase();
                            } else {
                                ignoreNextShift = true;
                            }
                        }

                        boolean capture = false;
                        // With cloud enabled and English prediction off, the running composition
                        // is ended before the character is written.
                        if (cloudEnabled && !settings.isEnglishPredictEnabled()) {
                            capture = true;
                        }
                        if (capture) {
                            finishComposition();
                        }

                        composer.commitString(controlCode);
                        this.refreshCandidates2();
                        composingText = controlCode;
                        break;

                    } else if (inputState.getRowCount2() == 14) {
                        // The character is lowercased so uppercase letters also pass the letter
                        // range test below.
                        char c_begin = controlCode.toLowerCase()
                                .charAt(0);

                        // number-only editors accept digits only
                        if (editorInfo != null
                                && inputState.getRowCount2() == 14
                                && (editorInfo.inputType & 15) == 2
                                && ('0' > c_begin || c_begin > '9')) {
                            // 15 is InputType.TYPE_MASK_CLASS and 2 is TYPE_CLASS_NUMBER. Any
                            // non-digit, including '.' and '-', is dropped here without committing
                            // anything.
                            break;
                        }

                        gs.pressCount = 2;
                        gs.pressIndex = modifier;
                        gs.pressLock = 0;
                        gs.releaseLock = 0;

                        // 97-122 is 'a'-'z' and 48-57 is '0'-'9'. Other characters keep the zero
                        // locks set above.
                        if ((c_begin >= 97 && c_begin <= 122)
                                || (c_begin >= 48 && c_begin <= 57))
                        {
                            int flags = inputFlags;
                            if ((flags & 0x10) != 0) {
                                if (host.getSkinResources().contains(
                                        host.getComponentRegistry().getStringTable()
                                                .getId("s_lower"))
                                        ||
                                        host.getSkinResources().contains(
                                                host.getComponentRegistry().getStringTable()
                                                        .getId("s_lower_9"))) {
                                    ignoreNextShift = true;
                                }

                            } else if ((flags & 0x20) != 0) {
                                if (host.getSkinResources().contains(
                                        host.getComponentRegistry().getStringTable()
                                                .getId("s_capsTemp"))
                                        ||
                                        host.getSkinResources().contains(
                                                host.getComponentRegistry().getStringTable()
                                                        .getId("s_capsTemp_9"))) {
                                    ignoreNextShift = true;
                                }
                                if (candidateView.isInputActive())
                                {
                                    // Command 179 is sent only when the candidate view reports
                                    // active input and a session exists.
                                    ImeSession is1 = host.getViewConfig().getSession();
                                    if (is1 != null)
                                        is1.sendCommand(2, 179, 3, 0, -1);
                                }

                            } else if ((flags & 0x80) != 0) {
                                if (!host.getSkinResources().contains(
                                        host.getComponentRegistry().getStringTable()
                                                .getId("s_capsLock"))
                                        &&
                                        !host.getSkinResources().contains(
                                                host.getComponentRegistry().getStringTable()
                                                        .getId("s_capsLock_9"))) {
                                    if (candidateView != null && candidateView.is26PhraseMode()) {
                                        if (candidateView.is26PhraseMode()) {
                                            gs.pressLock = 142;
                                        }
                                    } else
                                        gs.pressLock = 142;
                                } else
                                    ignoreNextShift = true;
                            }
                        }

                    } else {
                        gs.pressCount = 2;
                        gs.pressIndex = modifier;
                        gs.pressLock = 0;
                        gs.releaseLock = 0;

                        int flags = inputFlags;
                        if ((flags & 0x10) != 0) {
                            if (host.getSkinResources().contains(
                                    host.getComponentRegistry().getStringTable()
                                            .getId("s_lower"))
                                    ||
                                    host.getSkinResources().contains(
                                            host.getComponentRegistry().getStringTable()
                                                    .getId("s_lower_9"))) {
                                ignoreNextShift = true;
                            }

                        } else if ((flags & 0x20) != 0) {
                            if (host.getSkinResources().contains(
                                    host.getComponentRegistry().getStringTable()
                                            .getId("s_capsTemp"))
                                    ||
                                    host.getSkinResources().contains(
                                            host.getComponentRegistry().getStringTable()
                                                    .getId("s_capsTemp_9"))) {
                                ignoreNextShift = true;
                            }

                            if (candidateView.isInputActive())
                            {
                                ImeSession is1 = host.getViewConfig().getSession();
                                if (is1 != null)
                                    is1.sendCommand(2, 179, 3, 0, -1);
                            }
                        }
                        else if ((flags & 0x80) != 0) {
                            if (!host.getSkinResources().contains(
                                    host.getComponentRegistry().getStringTable()
                                            .getId("s_capsLock"))
                                    &&
                                    !host.getSkinResources().contains(
                                            host.getComponentRegistry().getStringTable()
                                                    .getId("s_capsLock_9"))) {
                                if (candidateView != null
                                        && candidateView.is26PhraseMode()) {
                                    if (candidateView.is26PhraseMode()) {
                                        gs.pressLock = 142;
                                    }
                                } else
                                    gs.pressLock = 142;
                            } else {
                                ignoreNextShift = true;
                            }

                        }
                    }

                    // In direct-commit modes, symbols bypass the engine unless the session state
                    // is 2. With no session the state is taken as -1, so the symbol is committed
                    // directly.
                    boolean directMode = KeyboardModeUtils.isDirectCommitMode(inputState.getRowCount2(),
                            inputState.getColumnCount2());
                    boolean sym = InputEditorHelper.isSymbol(controlCode);
                    ImeSession session = inputSession;
                    short sessionState = session != null ? session.getImContext().GetInfoContext().mStateId : (short) -1;
                    if (directMode && sym && sessionState != 2)
                    {
                        composer.commitString(controlCode);
                        composingText = controlCode;
                        finishComposition();
                        updateCandidateStyle(1);
                        break;
                    }

                    // Keyboard row 12 never dispatches the gesture; the key goes to the fallback
                    // below.
                    if (stateId == 12) {
                        modificationHandled = false;
                    } else if (interceptKey(ctrl, sym)) {
                        modificationHandled = false;
                    } else if (sendEvent(1014, Integer.valueOf(2), gs) == 1) {
                        modificationHandled = true;
                    } else {
                        modificationHandled = false;
                    }
                } else {
                    modificationHandled = false;
                }

                if (!modificationHandled) {
                    // This is the complement of the direct-commit condition above: rows other than
                    // 1002, and row 14 only with column bit 0 set or English prediction on.
                    if (inputState.getRowCount2() != 1002
                            && (inputState.getRowCount2() != 14
                            || (inputState.getColumnCount2() & 1) != 0
                            || settings.isEnglishPredictEnabled())) {
                        if ((inputState.getRowCount2() == 14)
                                &&
                                (controlCode.equals(",") || controlCode.equals("."))) {

                            // On row 14, comma and period go through commitText rather than the
                            // engine.
                            commitText(controlCode, true, false);
                            break;
                        }

                        // An ellipsis character is committed as a whole and ends the composition.
                        if (controlCode.equals("\u2026")) {
                            composer.commitString(controlCode);
                            composingText = controlCode;
                            finishComposition();
                            updateCandidateStyle(1);
                            break;
                        }

                        int flags = inputFlags;
                        // Temp caps uppercases one character and then applies 16; caps lock (0x80)
                        // only uppercases.
                        if ((flags & 0x20) != 0) {
                            controlCode = controlCode.toUpperCase();
                            applyKeyFlags(16);
                        } else if ((flags & 0x80) != 0)
                        {
                            controlCode = controlCode.toUpperCase();
                        }

                        GestureState gs = new GestureState();
                        gs.pressCount = 2;

                        // pressIndex 70 carries the character itself as pressLock; an empty code
                        // sends zeros.
                        if (controlCode != null && controlCode.length() > 0) {
                            gs.pressIndex = 70;
                            gs.pressLock = (int) controlCode.charAt(0);
                        } else {
                            gs.pressIndex = 0;
                            gs.pressLock = 0;
                        }

                        gs.releaseLock = 0;

                        ImeSession is1 = host.getViewConfig().getSession();
                        // This logging runs only when the current keyboard row is 2 and something
                        // is composed (mLen > 0).
                        if (stateId == 2 && is1 != null) {
                            IMContext ic = is1.getImContext();

                            if (ic != null && ic.GetComp() != null
                                    && ic.GetComp().mLen > 0L) {

                                int inputstyle = host.getKeyboardManager().getCurrentKeyboard().getColumnCount2();

                                if ((inputstyle & 1) != 0) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b44");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b42");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b45");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b46");
                                } else if ((inputstyle & 2) != 0) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b38");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b36");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b39");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b40");
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b56");

                                }

                            }
                        }

                        if (sendEvent(1014,
                                Integer.valueOf(2),
                                gs) == 1) {
                            break;
                        }

                        // This point is reached only when the engine did not take the key.
                        composer.commitString(controlCode);
                        composingText = controlCode;

                        // pressIndex is 70 only for a non-empty code, so charAt(0) below always
                        // has a character to read.
                        if (gs.pressIndex == 70)
                        {
                            // The condition reads as: skip this for '@' when the keyboard row is
                            // 14 or 12.
                            if (stateId != 14 && stateId != 12
                                    || !controlCode.equals("@"))
                            {
                                if (com.tencent.qqpinyin.source.DigitUtils.isDigit(controlCode.charAt(0))) {
                                    // Digits all end successive input with the marker "num"; any
                                    // other character ends it with itself. Both arrays end with
                                    // '\0'.
                                    imAdapter.endSuccessiveInput(new char[]{
                                            'n', 'u', 'm', '\0'});
                                } else
                                {
                                    resetInputState();
                                    imAdapter.endSuccessiveInput(new char[]{
                                            controlCode.toCharArray()[0], '\0'});
                                }
                            } else {
                                String surrounding = host
                                        .getInputController().getTextBeforeCursor2(50);
                                // '@' enters symbol mode only when more than one character
                                // precedes the cursor, looking back at most 50 characters.
                                if (surrounding != null && surrounding.length() > 1) {
                                    enterSymbolMode();
                                }
                            }

                        }

                        this.refreshCandidates2();
                        break;
                    }

                    // On direct-commit rows the key reaches the editor unchanged, and the 6002
                    // event reports it as added.
                    composer.commitString(controlCode);

                    sendEvent(6002,
                            controlCode,
                            "add");
                    String surrounding = host.getInputController().getTextBeforeCursor2(50);

                    if (controlCode.equals("@")
                            &&
                            surrounding != null && surrounding.length() > 1) {
                        enterSymbolMode();
                        // Symbol mode keeps the composition open, so finishComposition is skipped.
                        break;
                    }
                    finishComposition();
                }

                break;
            }

            default:
                break;
        }

    }
}
