package com.tencent.qqpinyin.controller;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.SwipeNavigator;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMInfoContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import java.util.List;

// This section of the controller covers key-event handling, event dispatch and key-code
// mapping. The members it calls that are declared in the other sections are listed here:
// private byte[] lockBytes
// public boolean isPasswordField()
// private boolean isCommaKey(IQSCtrl ctrl)
// private ImeSession getCurrentSkinPanel()
// private void setAdjusting(boolean adjusting)
// private void setTempHwInputing(boolean tempHwInputing)
// private void updateCandidateStyle(int style)
// public void finishComposition()
// public void resetInputState()
public class ImeController implements ControlCallback {
    private boolean ready = false;
    ElapsedTimer helperWindow;
    private int inputFlags;
    private boolean adjustingKeyboard;
    private CandidateController candidateView;
    private InputController composer;
    private ControlProvider composition;
    private IMAdaptSogou imAdapter;

    private boolean delayedPending;
    private CloudCandTask pendingTask = null;
    private ImeSession inputSession;
    private HwModeIndicator clientManager;
    private boolean cloudEnabled;
    private boolean autoCommit=true;
    boolean candidatesShown=false;
    boolean busy;
    private SkinPanelBase inputState;
    private IQSCtrl activeCtrl2;
    private SkinComponents host;
    private SettingsManager settings;
    private IMProxy imProxy;
    private boolean composingActive;
    private boolean candidateActive;
    private boolean allowSwitch = true;
    private boolean backspaceSuppressed = true;
    private CharSequence composingText;
    ActionCallback currentTask;

    class PendingEvent {
        int code;
        Object arg1;
        Object arg2;
        public PendingEvent(int code, Object arg1, Object arg2) {
            this.code = code;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    /**
     * Loops until interrupted. Each pass posts message 1 with the payload, then blocks on
     * lockBytes until notified. controller and handler2 must be set before run starts.
     */
    class MessageLoopTask extends BaseTask {
        Handler handler2;
        Object payload;
        ImeController controller;
        protected MessageLoopTask() {
            super(null, null);
        }
        public void setPayload(Object payload) {
            this.payload = payload;
        }
        @Override
        public void run() {
            try {
                while (true) {
                    controller.updateCandidateStyle(255);
                    Message message = handler2.obtainMessage();
                    message.what = 1;
                    message.obj = payload;
                    dispatchMessage(message);
                    synchronized (controller.lockBytes) {
                        controller.lockBytes.wait();
                        // The handler is swapped only after a notify wakes the wait.
                        handler = handler2;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles press and repeat events for one control. Event 1000 records the pressed control and
     * arms auto-repeat, event 1016 reacts when the pointer is over a control other than the
     * recorded one, and any other event id stops the repeat. Always returns true, so the event
     * counts as consumed in every path.
     */
    private boolean handleKeyEvent(int eventId, IQSCtrl ctrl) {
        if (eventId == 1000) {
            activeCtrl2 = ctrl;
            if (activeCtrl2 != null) {
                int value = activeCtrl2.getStateValue(1);
                String action = null;
                if (host != null && host.getComponentRegistry() != null && host.getComponentRegistry().getKeyTable() != null) {
                    action = host.getComponentRegistry().getKeyTable().getKeyName(value);
                }
                final boolean isCommaKey = isCommaKey(activeCtrl2);
                // Keys other than comma, backspace and space are consumed here without arming a
                // repeat while the swipe navigator can swipe.
                if (!isCommaKey && action != null && !action.equals("\\key_backspace") &&
                        !action.equals("\\key_space") && SwipeNavigator.getInstance(host).canSwipe()) {
                    return true;
                }
                if (action != null) {
                    // Only comma, backspace, space, enter and navigate-left repeat. For any other
                    // named key the existing timer is kept but its callback is cleared, so a
                    // running timer fires nothing.
                    if (isCommaKey || action.equals("\\key_backspace") || action.equals("\\key_space") ||
                            action.equals("\\key_enter") || action.equals("\\key_navigation_left")) {
                        if (action.equals("\\key_space") && SettingsManager.getInstance().isSpaceRepeatDisabled()) {
                            return true;
                        }
                        // Repeat interval in milliseconds. It stays 50 unless the accessibility
                        // helper is present on API 14 and up.
                        int delay = 50;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && host != null && host.getAccessibilityHelper() != null) {
                            delay = host.getAccessibilityHelper().getRepeatInterval();
                        }
                        // Comma gets a delayed action instead of a toggle trigger. Only the toggle
                        // trigger receives the repeat interval.
                        currentTask = isCommaKey ? new DelayedKeyAction(ImeController.this, activeCtrl2) : new ToggleTrigger(ImeController.this, activeCtrl2, delay);
                        // Initial delay before repeating starts. When the accessibility helper
                        // still reports the 400 ms default, backspace starts sooner at 250 ms.
                        int duration = 400;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            if (host != null && host.getAccessibilityHelper() != null) {
                                duration = host.getAccessibilityHelper().getRepeatDelay();
                            }
                            if (duration == 400 && action.equals("\\key_backspace")) {
                                duration = 250;
                            }
                        }
                        // The timer is rebuilt only when its delay differs from the one just
                        // computed. Otherwise it is reused and only re-armed with the new
                        // callback.
                        if (helperWindow == null || helperWindow.getDurationMs() != duration) {
                            helperWindow = new ElapsedTimer(duration, 50L, currentTask);
                        }
                        helperWindow.setArmed(true);
                        helperWindow.setCallback(currentTask);
                        helperWindow.start2();

                        if (action.equals("\\key_backspace")) {
                            backspaceSuppressed = false;
                        }
                        // Backspace in state 5, and any repeatable key in row count 30 with state
                        // 1, block switching until cancelRepeat restores allowSwitch.
                        if (action.equals("\\key_backspace") && getCurrentSkinPanel() != null
                                && getCurrentSkinPanel().getContext().GetInfoContext().mStateId == 5) {
                            allowSwitch = false;
                        } else if (inputState.getRowCount2() == 30 && getCurrentSkinPanel().getContext().GetInfoContext().mStateId == 1) {
                            allowSwitch = false;
                        }
                    } else {
                        helperWindow.setCallback(null);
                    }
                }
            }
            return true;
        }
        if (eventId == 1016) {
            // With no recorded control or no current control there is nothing to compare, so the
            // repeat is stopped.
            if (activeCtrl2 == null || ctrl == null) {
                cancelRepeat();
                return true;
            }
            int value2 = activeCtrl2.getStateValue(1);
            // Starts as an empty string, so a missing key table falls through to the
            // not-repeatable return below without cancelling.
            String action2 = "";
            if (host != null && host.getComponentRegistry() != null && host.getComponentRegistry().getKeyTable() != null) {
                action2 = host.getComponentRegistry().getKeyTable().getKeyName(value2);
            }
            // This check comes before cancelRepeat, so a space with repeat disabled leaves the
            // timer state untouched.
            if ("\\key_space".equals(action2) && SettingsManager.getInstance().isSpaceRepeatDisabled()) {
                return true;
            }
            if (action2 == null || (!action2.equals("\\key_space") && !action2.equals("\\key_backspace")
                    && !action2.equals("\\key_enter") && !action2.equals("\\key_navigation_left"))) {
                return true;
            }
            // Still over the same control, so the repeat keeps running.
            if (activeCtrl2.equals(ctrl)) {
                return true;
            }
            cancelRepeat();
            // Once flag 0x2000000 is set, later moves return here and the flag is not set again
            // and the canvas is not redrawn.
            if ((activeCtrl2.getPageCount() & 0x2000000) == 0x2000000) {
                return true;
            }
            boolean shouldCheckDisabledTrack = false;
            if ("\\key_enter".equals(action2) || "\\key_navigation_left".equals(action2)) {
                shouldCheckDisabledTrack = true;
            } else if ("\\key_backspace".equals(action2) && SwipeNavigator.getInstance(host).canSwipe()) {
                shouldCheckDisabledTrack = true;
            }
            if (shouldCheckDisabledTrack) {
                activeCtrl2.setFlag(0x2000000);
                if (activeCtrl2 != null && activeCtrl2.getCanvas() != null) {
                    activeCtrl2.getCanvas().invalidate();
                }
            }
            return true;
        }
        cancelRepeat();
        return true;
    }

    /**
     * Does nothing when no timer was ever created. Otherwise it cancels the timer, notifies its
     * callback and puts allowSwitch and backspaceSuppressed back to their default of true.
     */
    private void cancelRepeat() {
        if (helperWindow != null) {
            helperWindow.cancel();
            helperWindow.notifyCallback();
            currentTask = null;
            allowSwitch = true;
            backspaceSuppressed = true;
            delayedPending = false;
        }
    }

    /**
     * Routes an event to the input session and returns a pair of flags. Both are false when the
     * session is missing, when autoCommit is off, or when the event id is not 1, 2, 3 or 100 and
     * no branch matched.
     */
    private Pair<Boolean, Boolean> dispatchEvent3(int eventId, Object data) {
        Pair<Boolean, Boolean> result = new Pair<>(false, false);
        if (inputSession == null) {
            return result;
        }
        if (!autoCommit) {
            return result;
        }
        // In row count 12 only GestureState data whose press index is not 70 gets through.
        // Anything else ends the composition, if one is active, and reports false, false.
        if (inputState.getRowCount2() == 12) {
            if (!(data instanceof GestureState)) {
                if (composingActive) {
                    finishComposition();
                }
                return new Pair(false, false);
            }
            GestureState gestureState = (GestureState) data;
            if (gestureState.pressIndex == 70) {
                if (composingActive) {
                    finishComposition();
                }
                return new Pair(false, false);
            }
        }
        switch (eventId) {
            case 1:
                // Case 1 expects GestureState data with Integer pressLock and releaseLock. Other
                // types fail at the cast.
                GestureState gestureState2 = (GestureState) data;
                if (inputSession.processKey(gestureState2.pressCount, gestureState2.pressIndex,
                        (Integer) gestureState2.pressLock, ((Integer) gestureState2.releaseLock).intValue())) {
                    long keyResult = inputSession.encodeKey(gestureState2.pressCount, gestureState2.pressIndex,
                            (Integer) gestureState2.pressLock, ((Integer) gestureState2.releaseLock).intValue(), gestureState2.pressedId);
                    // Encode result 514 reports nothing handled. Result 515 reports the first flag
                    // only in row count 30.
                    if (keyResult == 514L) {
                        return new Pair(false, false);
                    }
                    if (keyResult == 515L) {
                        if (inputState.getRowCount2() == 30) {
                            return new Pair(true, true);
                        }
                        return new Pair(false, true);
                    }
                    return new Pair(true, true);
                }
                break;
            case 2:
                int status = inputSession.getStatus();
                boolean handled = false;
                GestureState gestureState3 = (GestureState) data;
                // Index 184 counts as handled while the status is 30 or 34 or candidate input is
                // active.
                if (gestureState3.pressIndex == 184) {
                    if (status == 30 || status == 34 || candidateActive) {
                        handled = true;
                    }
                    if (handled) {
                        // While adjusting, the commit buffer is cleared and empty text is
                        // committed before the composition is finished. An exception from
                        // finishComposing is only logged, so the rest of the cleanup still runs.
                        if (adjustingKeyboard) {
                            inputSession.getContext().GetCommit().Clear();
                            host.getInputController().commitText("", 1);
                            try {
                                host.getInputController().finishComposing();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            finishComposition();
                            setAdjusting(false);
                            if (candidateActive) {
                                setTempHwInputing(false);
                            }
                            return new Pair(true, true);
                        }
                        handled = true;
                    }
                }
                if (inputSession.processKey(gestureState3.pressCount, gestureState3.pressIndex,
                        (Integer) gestureState3.pressLock, ((Integer) gestureState3.releaseLock).intValue())) {
                    // Indexes 165 and 164 with release lock 2 pick a candidate. The candidate text
                    // is read only when pressLock is a valid index into candItems, so the cloud
                    // submit and core-info check are skipped for out-of-range positions.
                    if ((gestureState3.pressIndex == 165 || gestureState3.pressIndex == 164)
                            && ((Integer) gestureState3.releaseLock).intValue() == 2) {
                        MijiInfoAction mijiAction = (MijiInfoAction) host.getSkinConfig().getCurrentAction();
                        SettingsManager settingsManager = SettingsManager.getInstance();
                        String candidateMemo = null;

                        int candidateType = imAdapter.getCandidateType((Integer) gestureState3.pressLock);
                        logPingbackEvent(candidateType);
                        if ((Integer) gestureState3.pressLock >= 0 && (Integer) gestureState3.pressLock < candidateView.candItems.size()) {
                            candidateMemo = candidateView.candItems.get((Integer) gestureState3.pressLock).mCandBuffer;
                        }
                        if (host.getCloudCandidates().isEnabled() && candidateMemo != null) {
                            host.getCloudCandidates().submit(candidateMemo);
                        }
                        // When the core-info check matches, the version dialog is shown and the
                        // adapter is reset and re-synced with the session context before
                        // returning.
                        if (candidateMemo != null && imAdapter.showCoreInfo(candidateMemo)) {
                            settingsManager.setCoreInfoShown(true);
                            mijiAction.showVersionDialog(imProxy.getCoreVersion());
                            imAdapter.reset();
                            imAdapter.updateContext(inputSession.getContext(), 0, 0, 0);
                            return new Pair(true, true);
                        } else if (settingsManager.isCoreInfoEnabled() && mijiAction.dialog != null && mijiAction.dialog.isShowing()) {
                            return new Pair(false, false);
                        }
                    }
                    // Indexes 70 and 152 reset the input state before the key is encoded.
                    if (gestureState3.pressIndex == 70 || gestureState3.pressIndex == 152) {
                        resetInputState();
                    }
                    long keyResult2 = inputSession.encodeKey(gestureState3.pressCount, gestureState3.pressIndex,
                            (Integer) gestureState3.pressLock, ((Integer) gestureState3.releaseLock).intValue(), gestureState3.pressedId);
                    if ((status == 30 || status == 34) && data instanceof List) {
                        List list = (List) data;
                        inputSession.getContext().GetCommit().update(((CharSequence) list.get(0)).toString());
                    }
                    // After indexes 165 and 184, the input state is reset only when the adapter
                    // has no composing text left.
                    if (gestureState3.pressIndex == 165 || gestureState3.pressIndex == 184) {
                        if (!imAdapter.haveComposingNative()) {
                            resetInputState();
                        }
                    }
                    if (status == 30 || status == 34 || candidateActive) {
                        if (gestureState3.pressIndex == 165 || gestureState3.pressIndex == 164) {
                            if (composition.getControl() != null) {
                                composition.getControl().setText("", 0L, 0L);
                            }
                            host.getAnimator().reset();
                            if (candidateActive) {
                                setTempHwInputing(false);
                                cloudEnabled = true;
                            }
                            setAdjusting(false);
                        } else if (gestureState3.pressIndex == 152 || gestureState3.pressIndex == 70) {
                            if (composition.getControl() != null) {
                                composition.getControl().setText("", 0L, 0L);
                                imProxy.resetHWCommit();
                                imAdapter.reset();
                                imAdapter.updateContext(inputSession.getContext(), 0, 0, 0);
                            }
                            // Index 70 while adjusting commits the buffered composing text, then
                            // empties it so it cannot be committed twice.
                            if (adjustingKeyboard && gestureState3.pressIndex == 70) {
                                composer.commitString(composingText.toString());
                                composingText = "";
                            }
                            host.getAnimator().reset();
                            if (candidateActive) {
                                setTempHwInputing(false);
                            }
                            if (adjustingKeyboard) {
                                setAdjusting(false);
                            }
                        }
                    }
                    // Result 514 is checked before handled, so it reports false, false even for a
                    // handled backspace.
                    if (keyResult2 == 514L) {
                        return new Pair(false, false);
                    }
                    if (handled) {
                        return new Pair(true, true);
                    }
                    if (inputState.getRowCount2() == 30 && clientManager.isShowing()) {
                        return new Pair(false, false);
                    }
                    // Index 167 reports only the first flag.
                    if (gestureState3.pressIndex == 167) {
                        return new Pair(true, false);
                    }
                    return new Pair(true, true);
                }
                break;
            // Case 3 expects a List whose first element is a CharSequence. That element becomes
            // composingText and the whole list becomes the session's candidates.
            case 3:
                busy = false;
                // When auto-commit applies, or in row count 34, and bit 4 of the info flag is set,
                // the candidate picked by selectCandidate(2, 0) is committed straight away and
                // busy is set.
                if ((SettingsManager.getInstance().isHandwritingAutoCommit() || inputState.getRowCount2() == 34) && (inputSession.getContext().GetInfoContext().mFlag & 4) != 0) {
                    IMCandItem candidate = new IMCandItem();
                    inputSession.selectCandidate(2, 0, candidate);
                    host.getInputController().commitString(candidate.mCandBuffer);
                    busy = true;
                }
                if (cloudEnabled) {
                    cloudEnabled = false;
                }
                candidatesShown = true;
                composingText = (CharSequence) ((List) data).get(0);
                if (candidateView != null && (candidateView.isMoreShown() || candidateView.isMoreExpanded())) {
                    candidateView.showMore(false, null);
                    candidateView.setMoreExpanded(false);
                }
                if (candidateView != null && candidateView.isSymbolShown()) {
                    candidateView.showSymbol(false, null);
                    finishComposition();
                }
                // Row counts 34 and 30 do not switch to temporary handwriting input.
                if (!(inputState.getRowCount2() == 34 || inputState.getRowCount2() == 30)) {
                    setTempHwInputing(true);
                }
                inputSession.setCandidates((List) data);
                return new Pair(true, true);
            case 100:
                inputSession.clear();
                return new Pair(true, true);
        }
        return result;
    }

    /**
     * Logs usage events only for argument 128 and argument 352. Any other value logs nothing.
     */
    private void logPingbackEvent(int arg) {
        if (arg == 128) {
            String actionName;
            ImeSession inputSession2 = inputSession;
            boolean isSymbolActive=false;
            if (inputSession2!=null) {
                IMContext context = inputSession.getContext();
                if (context!=null) {
                    IMInfoContext infoContext = context.GetInfoContext();
                    if (infoContext!=null&&infoContext.mStateId == 5) {
                        isSymbolActive=true;
                    }
                }
            }
            // Which event is logged first depends on whether the session is in state 5. A missing
            // session, context or info context counts as not state 5.
            if (isSymbolActive) {
                actionName = "b411";
            } else {
                actionName = "b410";
            }
            PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(actionName);
            EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
            // With no editor info the package name is empty.
            String packageName = editorInfo == null ? "" : editorInfo.packageName;
            // The general event is logged first, followed by one pair of events chosen by the
            // package name.
            String eventCode = "b132";
            PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(eventCode);
            if (ExpressionInputController.isWeixinPackage(packageName)) {
                PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b133");
                eventCode = "b135";
            } else if (ExpressionInputController.isQqPackage(packageName)) {
                PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b136");
                eventCode = "b138";
            } else {
                PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b139");
                eventCode = "b141";
            }
            PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(eventCode);
        } else if (arg==352) {
            // For 352 the logged event depends on whether cloud candidates are connected.
            if (!host.getCloudCandidates().isConnected()) {
                PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b208");
            } else {
                PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b204");
            }
        }
        return;
    }

    // Maps Android key codes to the engine's key codes.
    private int mapKeyCode(int arg) {
        // A return of 0 means the key has no engine mapping.
        switch (arg) {
            case KeyEvent.KEYCODE_DEL:
                return 184;
            case KeyEvent.KEYCODE_ENTER:
                return 135;
            case KeyEvent.KEYCODE_SEMICOLON:
                // Semicolon maps only while double input is on. Otherwise it is unmapped.
                if (imAdapter.getDoubleInputOn()) {
                    return 150;
                }
                return 0;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return 130;
            case KeyEvent.KEYCODE_SPACE:
                return 137;
            default:
                return 0;
        }
    }

    /**
     * Maps an action value to an engine key code, using the input flags, the row count and the
     * settings. A return of 0 means no mapping.
     */
    private int mapActionCode(int action) {
        if (action == 8) {
            return 184;
        } else if (action == 13) {
            // Action 13 maps only when input flag bit 2 is set or the keyboard is adjusting. It
            // maps to 164 only when adjusting in row count 30 or 34.
            if ((inputFlags & 2) != 0 || adjustingKeyboard) {
                if (inputState != null && (inputState.getRowCount2() == 30 || inputState.getRowCount2() == 34) && adjustingKeyboard) {
                    return 164;
                }
                return 152;
            }
        } else if (action == 32) {
            if ((inputFlags & 2) != 0) {
                if (inputState != null && inputState.getRowCount2() == 14) {
                    // In row count 14 the result is 166 whether or not space-select is enabled. It
                    // is 164 for password fields or while adjusting.
                    if (!isPasswordField() && !adjustingKeyboard) {
                        if (settings.isSpaceSelectEnabled()) {
                            return 166;
                        }
                        return 166;
                    }
                    return 164;
                }
                if (inputState != null && (inputState.getRowCount2() == 30 || inputState.getRowCount2() == 34)) {
                    // This mapping has a side effect: in row counts 30 and 34 it ends adjusting
                    // mode before returning 164.
                    if (settings.isSpaceCommitEnabled()) {
                        if (adjustingKeyboard) {
                            setAdjusting(false);
                        }
                        return 164;
                    }
                    if (adjustingKeyboard) {
                        setAdjusting(false);
                        return 164;
                    }
                    return 166;
                }
                // Row count 5 with no candidates leaves space unmapped.
                if (inputState.getRowCount2() == 5 && imAdapter.getCandidatesInfo().getCount() <= 0) {
                    return 0;
                }
                return 164;
            }
            // Without bit 2, space maps to 164 only when bit 4 is set, candidates exist and
            // space-commit is enabled.
            if ((inputFlags & 4) != 0 && inputState != null && candidateView.candItems.size() > 0 && settings.isSpaceCommitEnabled()) {
                return 164;
            }
        } else if (action == 230) {
            // Row count 2 with state flag bit 1 returns 2 without logging. All other cases return
            // 150 after any logging.
            if (inputState != null && inputState.getRowCount2() == 2 && (inputState.getStateFlags() & 1) != 0) {
                return 2;
            }
            if (inputState != null && inputState.getRowCount2() == 2 && (inputState.getStateFlags() & 2) != 0) {
                PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b390");
            } else if (inputState != null && inputState.getRowCount2() == 31) {
                PingbackLogger.Reporter.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b391");
            }
            return 150;
        } else if (action == 4098) {
            if ((inputFlags & 2) != 0) {
                return 2;
            }
            // Association is switched on only when input is not locked and up to 50 characters
            // before the cursor are non-empty.
            if (settings.isAssociateEnabled() && !host.getInputController().isInputLocked()) {
                String before = host.getInputController().getTextBeforeCursor2(50);
                if (before != null && before.length() > 0) {
                    imAdapter.setAssociateAt(true);
                }
            }
            return 145;
        } else if (action == 4107) {
            if ((inputFlags & 2) != 0) {
                return 1;
            }
            // Without input flag bit 2, action 4107 is passed through unchanged.
            return 4107;
        }
        return 0;
    }
}
