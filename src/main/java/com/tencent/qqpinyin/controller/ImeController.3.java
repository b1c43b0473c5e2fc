package com.tencent.qqpinyin.controller;

import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.KeyboardAdjuster;
import com.tencent.qqpinyin.client.KeyboardView2;
import com.tencent.qqpinyin.client.SwipeNavigator;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.pingback.action.base.PingbackLogger;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.DefaultInputController;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.util.InputEditorHelper;
import java.util.Queue;

public class ImeController implements ControlCallback {

    public ImeSkinController platform;
    private SkinPanelBase inputState;
    private ImeSession inputSession;
    private EditorInfo editorInfo;
    private int inputMode2;
    private int inputFlags;
    private SkinComponents host;
    private InputController composer;
    private SettingsManager settings;
    private boolean autoSpaceOpen;
    private String composingText = "";
    private Handler handler;
    private boolean cloudEnabled;
    private CandidateController candidateView;
    private boolean adjustingKeyboard;
    private boolean candidateActive;
    private CloudCandTask pendingTask = null;
    private static final int LOOP_MSG = 1;
    private static final int MSG_POPUP = 0;
    private static final int POPUP_DELAY = 1500;

    /**
     * Symbols in this table get a space after them when committed over an auto space.
     */
    private final String[] commaSymbols = new String[]{",", ".", "?", "!", ":", ";", ")", "}", "]"};
    /**
     * Symbols in this table replace an auto space without adding one after.
     */
    private final String[] symbolSeparators = new String[]{"-", "_", "/", "\\", "@"};

    private class ScaleListener implements KeyboardAdjuster.AdjustListener {
        private CandidateInputController client;

        public ScaleListener() {
            // The animator must be a CandidateInputController, or this cast throws when the
            // listener is created.
            client = ((CandidateInputController) host.getAnimator());
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragUpdate() {
            client.updateAdjustLayout();
        }

        @Override
        public void onDragEnd() {
            client.updateAdjustLayout();
            int kbWidth = client.getFloatingPanel().getWidth();
            int kbHeiht = client.getFloatingPanel().getKeyboardHeight();
            // The stored skin size is the scale-table index plus one. Index 0 is saved as 1.
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(kbWidth, kbHeiht);
        }

        @Override
        public void onTouchUp() {
            client.hideFloatingPanel();
            handleCommand(5102);
        }

        /**
         * The layout is refreshed and the panel hidden before the size is read, so the saved size
         * and the size callback match the reset layout.
         */
        @Override
        public void onReset() {
            client.updateAdjustLayout();
            client.hideFloatingPanel();
            int kbWidth = client.getFloatingPanel().getWidth();
            int kbHeiht = client.getFloatingPanel().getKeyboardHeight();
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(kbWidth, kbHeiht);
            handleCommand(5102);
        }
    }

    /**
     * Nothing is logged when inputState is null, when the input is empty or when it is a backslash
     * command. In rows 2 and 14, column bit 2 picks between two codes.
     */
    private void logCandidateInput(String input) {
        if (this.inputState == null) {
            return;
        }
        if (!TextUtils.isEmpty(input)) {
            if (input.startsWith("\\")) {
                return;
            }
            switch (this.inputState.getRowCount2()) {
                case 2:
                    if ((inputState.getColumnCount2() & 2) != 0) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b582");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b581");
                    }
                    break;
                case 4:
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b584");
                    break;
                case 14:
                    if ((inputState.getColumnCount2() & 2) != 0) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b586");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b585");
                    }
                    break;
                case 31:
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b583");
                    break;
                default:
                    break;
            }
        }
    }

    private static final int P_COMMA = 1;
    private static final int P_SEPARATOR = 2;
    private static final int P_OTHER = 3;

    /**
     * handle skin panel commands.
     *
     * @param cmd command to be handled
     */
    private void handleCommand(int cmd) {
        switch (cmd) {
            // This group always turns animation off, cancels a pending popup and stops the current
            // animation.
            case 1000:
            case 1016:
            case 5021:
            case 5043:
                KeyboardView2.animEnabled = false;
                handler.removeMessages(MSG_POPUP);
                platform.getImeClient().stopAnimation();
                return;
            case 1005:
            case 1011:
            case 5022:
            case 5034:
            case 5046:
            case 5047:
            case 5048:
            case 5049:
            case 5050:
            case 5102:
            case 6004:
                int row = -1;
                KeyboardView2.animEnabled = false;
                handler.removeMessages(MSG_POPUP);
                // Every command in this group first cancels any pending popup. A new one is
                // scheduled only if all of these hold: key animation is on, the keyboard is shown,
                // the state id is 1, no floating keyboard is shown, and the handwriting view is
                // absent or idle.
                if (settings.isKeyAnimationEnabled()
                        && !host.getAnimator().isKeyboardHidden()
                        ) {
                    if (!isStateChanged() && !FloatingKeyboardController.isShown2()) {
                        if (platform.getImeClient().getHandwriteView() == null
                                || platform.getImeClient().getHandwriteView().getHWState() == HWView.HWState.HW_IDLE) {
                            if (inputState != null) {
                                row = inputState.getRowCount2();
                            }
                            boolean orientationMatched = composer != null && composer.getOrientationMode() == 131072;
                            // The delayed popup is not scheduled when the orientation mode is
                            // 131072 or when the row is 34, 30, 12 or 14.
                            if (!orientationMatched && row != 34 && row != 30 && row != 12 && row != 14) {
                                platform.getImeClient().stopAnimation();
                                // Any running animation is stopped before MSG_POPUP is queued
                                // again. The handler delay is in milliseconds, so the popup fires
                                // 1.5 s later unless another command removes it first.
                                handler.sendEmptyMessageDelayed(MSG_POPUP, POPUP_DELAY);
                            } else {
                                if (KeyboardView2.animEnabled) {
                                    platform.getImeClient().stopAnimation();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isStateChanged() {
        // A null session counts as unchanged. Otherwise any state id other than 1 counts as
        // changed.
        return inputSession == null ? false : inputSession.getEngine().GetInfoContext().mStateId != 1;
    }

    class MessageLoopTask extends BaseTask {
        Handler messageHandler;
        Object post;
        ImeController controller;


        protected MessageLoopTask() {
            super(null, null);
        }

        /**
         * Loops until interrupted. controller, messageHandler and lockBytes must be set before
         * run. Each round refreshes the candidate style and dispatches a LOOP_MSG carrying the
         * payload. It then blocks in wait(), which releases the lock, until another thread
         * notifies on lockBytes.
         */
        @Override
        public void run() {
            try {
                while (true) {
                    controller.updateCandidateStyle(255);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = LOOP_MSG;
                    msg.obj = post;
                    dispatchMessage(msg);
                    synchronized (controller.lockBytes) {
                        controller.lockBytes.wait();
                        taskHandler = messageHandler;
                    }
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }

        public void setPayload(Object value) {
            post = value;
        }
    }

    class PackageCheckTask implements Runnable {
        @Override
        public void run() {
            // The result is OR-ed in, so once packageChecked is true it stays true.
            packageChecked |= checkZipDuplicateEntries(host.getInputController().getInputService().getPackageResourcePath());
        }
    }

    /**
     * logging when user click split button.
     *
     * @param control button clicked.
     */
    private void logSplitButton(IQSCtrl control) {
        if (control instanceof DualButtonCtrl) {
            DualButtonCtrl dualButton = (DualButtonCtrl) control;
            String tag = dualButton.getTag();
            if ("s_e_split".equals(tag)) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b261");
            }
        }
    }

    /**
     * Whether the current editor is a password field.
     *
     * @return true if the field is a password field, else returns false
     */
    public boolean isPasswordField() {
        if (editorInfo == null) {
            return false;
        }
        // Only the text class is checked. A field whose class is number gives false even if its
        // variation is a password one. A null editorInfo also gives false.
        int type = editorInfo.inputType & InputType.TYPE_MASK_CLASS;
        int v = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        return type == InputType.TYPE_CLASS_TEXT &&
                (v == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || v == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * The flags are tested in order 0x10, 0x20, 0x80, so the first set bit decides the result.
     * With none of them set, the result is true.
     */
    private boolean shouldAutoCapitalize() {
        if ((inputFlags & 0x10) != 0) {
            return !host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_lower"));
        } else if ((inputFlags & 0x20) != 0) {
            return false;
        } else if ((inputFlags & 0x80) != 0) {
            return host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_capsLock"));
        }
        return true;
    }

    class PendingEvent {
        int code;
        Object arg1;
        Object arg2;

        public PendingEvent(int paramInt, Object paramObject1, Object paramObject2) {
            this.code = paramInt;
            this.arg1 = paramObject1;
            this.arg2 = paramObject2;
        }
    }

    Queue<PendingEvent> eventQueue;
    boolean ignoreNextShift;

    /**
     * res is used without a null check, so findResource must return a result for every key name.
     * The method always returns true.
     */
    private boolean handleSkinKey(String keyName, Integer gestureType) {
        ResourceParser.ParseResult res = host.getSkinLayout().findResource(keyName);
        switch (res.type) {
            case 1:
            {
                handleEvent(1013, Integer.valueOf(res.code), Integer.valueOf(0));
                break;
            }
            case 2:
            {
                handleCtrlCommand(res.code, res.payload);
                break;
            }
            case 3:
            {
                // The orientation mode is OR-ed into the key code, so the code must leave those
                // bits free.
                handleEvent(1011, res.payload, Integer.valueOf(res.code
                        | this.composer.getOrientationMode()));
                break;
            }
            case 4:
            {
                ((DefaultInputController) host.getInputController()).commitPlainString(keyName);
                // The raw key name becomes the last committed text. commitText and handleInput
                // later compare it with the text before the cursor.
                composingText = keyName;

                if (autoSpaceOpen) {
                    autoSpaceOpen = false;
                }
                // A lone "0" with an empty composition in rows 2 and 14 updates the state
                String mCompbuf = getCurrentSkinPanel().getEngine().GetComp().mCompBuffer;
                // inputState is dereferenced here, so it must be non-null for type-4 keys.
                if ("0".equals(composingText) && TextUtils.isEmpty(mCompbuf) && (inputState.getRowCount2() == 2 || inputState.getRowCount2() == 14)) {
                    updateState(1);
                }
                break;
            }
            default:
                break;
        }
        if (host.getSkinResources().isStateOn(
                host.getComponentRegistry().getResourceTable().findResource("s_lower"))
                || host.getSkinResources().isStateOn(
                host.getComponentRegistry().getResourceTable().findResource("s_lower_9"))) {
            ignoreNextShift = true;
        }
        // With flag 0x20 set, applyKeyFlags(16) is called unless a temporary caps state is on. If
        // one is on, the next shift is ignored instead.
        if ((inputFlags & 0x20) != 0) {
            if (!host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_capsTemp"))
                    && !host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_capsTemp_9"))) {
                applyKeyFlags(16);
            } else {
                ignoreNextShift = true;
            }
        }
        if (host.getSkinResources().isStateOn(
                host.getComponentRegistry().getResourceTable().findResource("s_capsLock"))
                || host.getSkinResources().isStateOn(
                host.getComponentRegistry().getResourceTable().findResource("s_capsLock_9"))) {
            ignoreNextShift = true;
        }
        return true;
    }

    /**
     * Only an exact match of the whole string counts. Multi-character input, or input not in
     * either table, gives P_OTHER.
     */
    private int punctuationType(String input) {
        for (String symb : this.commaSymbols) {
            if (symb.equals(input)) {
                return P_COMMA;
            }
        }
        for (String symb : this.symbolSeparators) {
            if (symb.equals(input)) {
                return P_SEPARATOR;
            }
        }
        return P_OTHER;
    }

    /**
     * commit text to the connection, adjusting auto spaces around punctuation.
     *
     * @param input the text to commit
     * @param isSystemCand passed on to the candidate view when the text is shown as selected
     * @param isException skips the gesture event when true
     * @return always false
     */
    private boolean commitText(String input, boolean isSystemCand, boolean isException) {
        // The gesture event is built only in row 14 with column bit 2 set. It also requires a
        // non-password field, English prediction on, and isException false.
        if (inputState.getRowCount2() == 14
                && (inputState.getColumnCount2() & 2) != 0
                && !isPasswordField()
                && SettingsManager.getInstance().isEnglishPredictEnabled()
                && !isException) {
            GestureState gs = new GestureState();
            gs.pressCount = 2;
            if (input != null && input.length() > 0) {
                gs.pressIndex = 70;
                // pressLock holds the UTF-16 code of the first character. Null or empty input sets
                // both pressIndex and pressLock to 0.
                gs.pressLock = (int) input.charAt(0);
            } else {
                gs.pressIndex = 0;
                gs.pressLock = 0;
            }
            gs.releaseLock = 0;
            // A result of 1 from event 1014 ends the commit here. The candidate view is not
            // updated, and events 1012 and 6002 are not sent for this input.
            if (handleEvent(1014, Integer.valueOf(2), gs) == 1) {
                {
                    return false;
                }
            }
        }
        if (candidateView != null) {
            candidateView.showSelectedCand(isSystemCand);
        }
        int columnCount2 = inputState.getColumnCount2();
        if (SettingsManager.getInstance().isAutoSpaceEnabled() && ((columnCount2 & 2) == 0 ||
                SettingsManager.getInstance().isEnglishPredictEnabled())) {
            if (!TextUtils.isEmpty(composingText) && composingText.length() > 1) {
                // Takes the character just before the last one of composingText. For "ok " (length
                // 3) this is substring(1, 2), which is "k". The length > 1 check keeps the start
                // index from going negative.
                String send = composingText.substring(composingText.length() - 2, composingText.length() - 2 + 1);
                String original = composer.getTextBeforeCursor2(composingText.length());
                boolean isStartWithComma = punctuationType(send) == P_COMMA;
                // Spacing is adjusted only when the text before the cursor still equals the last
                // committed text and that text ends with a space. A preceding comma-class
                // character also blocks the adjustment.
                if (!isStartWithComma && original.equals(composingText) && original.endsWith(" ")) {
                    switch (punctuationType(input)) {
                        // Comma-class input keeps a trailing space after itself, and the stored
                        // text loses its own trailing space. Separators below get the same trim
                        // but no added space.
                        case P_COMMA:
                            composer.sendSelection(1, 0);
                            if (composingText != null && composingText.endsWith(" ")) {
                                this.composingText = composingText.substring(0, composingText.length() - 1);
                            }
                            input = input + " ";
                            break;
                        case P_SEPARATOR:
                            composer.sendSelection(1, 0);
                            if (composingText != null && composingText.endsWith(" ")) {
                                this.composingText = composingText.substring(0, composingText.length() - 1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        handleEvent(1012, input, "emoji");
        handleEvent(6002, input, "add");
        if (inputState.getRowCount2() == 14
                && (inputState.getColumnCount2() & 1) != 0) {
            finishComposition();
        }
        // Every path through this method returns false, including the early return above.
        return false;
    }

    private boolean handleInput(String key, int count) {
        // A null key is rejected before any state changes. Every other path returns true.
        if (key == null) {
            return false;
        }
        if ("0".equals(key) && autoSpaceOpen) {
            autoSpaceOpen = false;
        }
        if (key.startsWith("\\")) {
            // The clear command acts only while swiping is not possible.
            if (key.equals("\\key_clear") && !SwipeNavigator.getInstance(host).canSwipe()) {
                int row = inputState.getRowCount2();
                int col = inputState.getColumnCount2();
                if (row == 2 && (col & 2) != 0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b34");
                } else if (row == 2 && (col & 1) != 0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b33");
                }
                if ((row == 14
                        && (col & 2) != 0)
                        || row == 26
                        || row == 30
                        || row == 34) {
                    // In these rows the composition length reported by the engine is passed to
                    // sendSelection before the stored text is checked.
                    long len = getCurrentSkinPanel().getEngine().GetComp().mLen;
                    composer.sendSelection((int) len, 0);
                }
                // composingText is cleared only when input flag 2 is off and the text before the
                // cursor still equals it.
                if ((inputFlags & 2) == 0) {
                    String before = composer.getTextBeforeCursor2(composingText.length());
                    if (before.equals(composingText)) {
                        composer.sendSelection(composingText.length(), 0);
                        composingText = "";
                    }
                }

                if (adjustingKeyboard) {
                    host.getInputController().commitText("", 1);
                    // Exceptions from finishComposing are caught, so the adjusting flag is always
                    // reset afterwards.
                    try {
                        host.getInputController().finishComposing();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setAdjusting(false);
                }
                if (candidateActive) {
                    setTempHwInputing(false);
                }

                finishComposition();

                if (candidateView != null && candidateView.getCandType() == 0) {
                    candidateView.resetPreCandidates();
                    host.getAnimator().refreshCandidateView(candidateView);
                }

                InputEditorHelper.updateEnterKeyLabel(editorInfo, host, inputFlags, false);
                host.getAnimator().invalidateKeyboard();
            }
            if (inputState != null && key.equals("\\key_navigation_right")) {
                if (((inputState.getColumnCount2() & 1) != 0
                        && inputState.getRowCount2() == 2)
                        || (inputState.getRowCount2() == 5)) {
                    host.getInputController().sendKeyWithShift(KeyEvent.KEYCODE_DPAD_RIGHT, false);
                    if (candidateView.getCandType() == 0) {
                        candidateView.resetPreCandidates();
                        host.getAnimator().refreshCandidateView(candidateView);
                    }
                }
            }
        } else {
            // Row 14 commits through commitText and returns early. The flag-driven finishing,
            // emoji, easter and caps handling below do not run for it.
            if (inputState.getRowCount2() == 14) {
                if (cloudEnabled && !settings.isEnglishPredictEnabled()) {
                    finishComposition();
                    if (candidateView != null) {
                        candidateView.resetCandidates();
                    }
                }

                commitText(key, false, false);
                if (key.equals("@") && !SettingsManager.getInstance().isEnglishPredictEnabled()) {
                    String tmp = host.getInputController().getTextBeforeCursor(50);
                    if (!TextUtils.isEmpty(tmp) && tmp.length() > 1) {
                        enterSymbolMode();
                    }
                }
                return true;
            }
            if ((inputFlags & 4) != 0) {
                finishComposition();
            }
            if (candidateView != null && (inputFlags & 2) != 0) {
                if ((this.inputState.getRowCount2() == 5
                        || this.inputState.getRowCount2() == 2)
                        && candidateView.cancelPress() == -1) {
                    return true;
                }
                if ((inputState.getColumnCount2() & 1) != 0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b57");
                } else if ((inputState.getColumnCount2() & 2) != 0) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b56");
                }
                candidateView.clearDisplayCand();
                finishComposition();
            }
            if (candidateView != null && (candidateView.isEmojiPending() || candidateView.isEmojiSelected())) {
                if (candidateView.isEmojiSelected() || candidateView.isEmojiPending()) {
                    candidateView.resetSession();
                    candidateView.updateICloseState(true);
                }
                finishComposition();
            }
            if (candidateView != null
                    && candidateView.isEasterPending()) {
                candidateView.setEasterPending(false, null);
                finishComposition();
            }

            if (host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_lower"))
                    || host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_lower_9"))) {
                ignoreNextShift = true;
            }
            if (host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_capsTemp"))
                    || host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_capsTemp_9"))) {
                ignoreNextShift = true;
            }
            if (host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_capsLock"))
                    || host.getSkinResources().isStateOn(
                    host.getComponentRegistry().getResourceTable().findResource("s_capsLock_9"))) {
                ignoreNextShift = true;
            }

            handleEvent(1012, key, Integer.valueOf(0));
            handleEvent(6002, key, "add");
            // "@" enters symbol mode only when more than one character precedes the cursor,
            // checking at most 50. Unlike other keys, "@" never finishes the composition here.
            if (key.equals("@")) {
                String tmp = host.getInputController().getTextBeforeCursor(50);
                if (!TextUtils.isEmpty(tmp) && tmp.length() > 1) {
                    enterSymbolMode();
                }
            } else {
                finishComposition();
            }
        }
        return true;
    }
    /**
     * determine whether the control is the comma key.
     *
     * @param control to be determine.
     * @return true if the control is the comma key else returns false.
     */
    private boolean isCommaKey(IQSCtrl control) {
        // A null control fails the instanceof test as well. The tags are compared ignoring case.
        if (control == null || !(control instanceof DualButtonCtrl)) {
            return false;
        }
        DualButtonCtrl btn = (DualButtonCtrl) control;
        String tag = btn.getTag();
        return ("key_en_26_commaCharacter_portrait".equalsIgnoreCase(tag))
                || ("key_en_26_commaAbc_portrait".equalsIgnoreCase(tag))
                || ("key_en_26_commaCharacter_land".equalsIgnoreCase(tag))
                || ("key_en_26_commaAbc_land".equalsIgnoreCase(tag));

    }
}
