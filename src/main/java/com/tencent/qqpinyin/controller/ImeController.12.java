package com.tencent.qqpinyin.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.pingback.core.data.PingbackLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.toolboard.SoundPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.voice.VoiceInputManager;

/**
 * Routes hardware key events into the input engine and candidate bar. The methods return true when
 * the key was consumed and false when it should go on to the editor or the system.
 */
public class ImeController implements ControlCallback {
    private IMAdaptSogou imAdapter;
    private ImeSession inputSession;
    private SkinComponents host;
    private InputController composer;
    private PanelManager layoutFactory;
    private int inputType;
    private EditorInfo editorInfo;
    private SettingsManager settings;
    private com.tencent.qqpinyin.skin.cand.CandidateController candidateView;
    private SkinPanelHost candFactory;
    private SkinPanelBase inputState;
    private int inputFlags;
    private int backCount = 0;
    private CloudCandTask pendingTask = null;

    /**
     * Loops until interrupted. Each pass refreshes the candidate style, dispatches message 1
     * carrying the current payload, then blocks on controller.lockBytes until notified. wait()
     * needs that monitor held, hence the synchronized block. An interrupt ends the loop.
     */
    class MessageLoopTask extends BaseTask {
        Handler handler2;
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
                    Handler handler3 = handler2;
                    Message msg = handler3.obtainMessage();
                    msg.what = 1;
                    msg.obj = payload;
                    dispatchMessage(msg);
                    synchronized (controller.lockBytes) {
                        controller.lockBytes.wait();
                        handler = handler2;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        protected MessageLoopTask() {
            super(null, null);
        }
    }

    class PackageCheckTask implements Runnable {
        @Override
        public void run() {
            // The result is OR-ed in, so once a check has set it, a later check cannot clear it.
            packageChecked = packageChecked
                    | checkZipDuplicateEntries(host.getInputController().getService().getPackageResourcePath());
        }
    }

    public boolean handleShortcut(int keyCode, KeyEvent keyEvent) {
        // The mode switch below runs only for a Shift key (KEYCODE_SHIFT_LEFT/RIGHT) whose event
        // does not report Shift as pressed. Every other key is tested only against the Alt
        // shortcuts.
        if (keyCode != 59 && keyCode != 60 || keyEvent.isShiftPressed()) {
            if (keyCode == 62 && keyEvent.isAltPressed()) {
                // Alt is cleared first so it does not stick to the next key.
                composer.clearMetaStates(keyEvent.getMetaState());
                if (inputState != null) {
                    finishComposition();
                    GestureState gestureState = new GestureState();
                    gestureState.pressCount = 2;
                    gestureState.pressIndex = 145;
                    gestureState.pressLock = 2;
                    gestureState.releaseLock = 0;
                    gestureState.pressedId = -1;
                    handleCallback(1014, 2, gestureState);
                    return true;
                }
                // With no panel state the shortcut is not taken and the key passes on.
                return false;
            }
            // Alt+S opens settings.
            if (keyCode == 47 && keyEvent.isAltPressed()) {
                composer.clearMetaStates(keyEvent.getMetaState());
                if (inputState != null) {
                    finishComposition();
                    Intent intent = new Intent();
                    intent.setClass(this.host.getContext(), SettingsActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP (0x10000000 | 0x04000000).
                    // NEW_TASK is required when starting an activity from a non-activity context.
                    intent.setFlags(335544320);
                    this.host.getContext().startActivity(intent);
                    ToolboardManager.dismissBoard();
                    this.host.getAnimator().onLayoutChanged();
                    this.host.getInputController().hideInputView();
                    return true;
                }
                return false;
            }
            return false;
        }
        int defaultMode = this.layoutFactory.getPanelCount(this.inputType);
        // A panel count of 0 falls back to the default mode from settings.
        if (defaultMode == 0) {
            defaultMode = this.settings.getDefaultMode();
        }
        this.composer.clearMetaStates(keyEvent.getMetaState());
        // Pending enter text is committed before the mode changes, except for input type 14.
        if (this.inputSession != null && this.inputType != 14) {
            this.composer.commitString(this.imAdapter.getEnterCommiteText());
        }
        switchInputMode(defaultMode, false);
        this.host.getAnimator().getToolbar().setCursorPosition(23, defaultMode);
        return true;
    }

    private char toFullWidth(char c) {
        // Any exception, including a null inputState, returns the character unchanged.
        try {
            // Only these panel styles convert. Elsewhere, and for every character not listed, the
            // input is returned as is. For example, ',' becomes U+FF0C and '.' becomes U+3002, but
            // ':' stays ':'.
            if (this.inputState.getPanelStyle() == 2 || this.inputState.getPanelStyle() == 3 || this.inputState.getPanelStyle() == 4 || this.inputState.getPanelStyle() == 31 || this.inputState.getPanelStyle() == 5) {
                if (c == '!') {
                    return (char) 65281;
                }
                if (c == '\'') {
                    return (char) 8217;
                }
                if (c == ',') {
                    return (char) 65292;
                }
                if (c == '.') {
                    return (char) 12290;
                }
                if (c == ';') {
                    return (char) 65307;
                }
                return c == '?' ? (char) 65311 : c;
            }
            return c;
        } catch (Exception unused) {
            return c;
        }
    }

    private boolean handleKeyEvent(int keyCode, KeyEvent keyEvent, boolean isKeyDown) {
        short stateId;
        // The Menu key dismisses the popup but returns false, so the system still receives it.
        if (keyCode == 82) {
            if (host.getPopupManager().isShowing()) {
                host.getPopupManager().dismiss();
            }
            host.getAnimator().onMenuKey();
            return false;
        }
        if (keyCode == 66 && (inputFlags & 2) == 0 && editorInfo != null) {
            InputEditorHelper.updateSwitchState(editorInfo, composer);
            return true;
        }
        if (keyCode == 66 && (inputFlags & 2) == 0 && editorInfo == null) {
            composer.sendKeyAction(66, 0, 3);
            imAdapter.endSuccessiveInput(new char[]{'e', 'n', 't', 'e', 'r', 0});
            return true;
        }
        // While the sound panel is showing, volume up and down are swallowed.
        if (ToolboardManager.isAnyBoardShowing() && ToolboardManager.getCurrentBoard() != null && ToolboardManager.getCurrentBoard().getPanelType() == 12) {
            SoundPanel soundPanel = (SoundPanel) ToolboardManager.getCurrentBoard();
            if (keyCode == 24) {
                return true;
            }
            if (keyCode == 25) {
                return true;
            }
        }
        // Back and Escape close things in a fixed order: popups, then a tool board, then voice
        // input. Only after that are presses counted.
        if (keyCode == 4 || keyCode == 111) {
            handleKey(227, null);
            if (host.getPopupManager().isShowing()) {
                host.getPopupManager().dismiss();
            }
            ToolboardManager.hidePopups();
            if (ToolboardManager.isAnyBoardShowing()) {
                ToolboardManager.dismissBoard();
                return true;
            }
            if (VoiceInputManager.getInstance(host).isVoiceActive() && VoiceInputManager.getInstance(host).handleBackKey()) {
                return true;
            }
            // Without flag bit 2, or with the input view hidden, Back is passed on at once.
            if ((inputFlags & 2) == 0) {
                backCount = 0;
                onBackDismiss();
                return false;
            }
            if (!composer.getService().isInputViewShown()) {
                backCount = 0;
                onBackDismiss();
                return false;
            }
            // Back presses are counted; from the second one on the key is passed on.
            if (isKeyDown) {
                backCount++;
            }
            // For example, the first down sets the count to 1 and that down and its up are
            // consumed. The second down sets it to 2 and is passed on. Its up resets the count to
            // 0, dismisses, and is also passed on.
            if (backCount >= 2) {
                if (!isKeyDown) {
                    backCount = 0;
                    onBackDismiss();
                }
                return false;
            }
            return true;
        }
        if (keyCode == 23 && candidateView.getCandType() == 4) {
            return false;
        }
        if ((keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20) && host.getAnimator().isShowing()) {
            return false;
        }
        // Any key is passed on while the animator is showing, including the arrow keys above.
        if (host.getAnimator().isShowing()) {
            return false;
        }
        if (handleShortcut(keyCode, keyEvent)) {
            return true;
        }
        if (inputSession != null) {
            stateId = inputSession.getStatus().GetInfoContext().mStateId;
        } else {
            // With no session the engine is treated as idle (state 1).
            stateId = 1;
        }
        // Forward-delete is swallowed while composing.
        if (keyCode == 112 && stateId != 1) {
            return true;
        }
        int unicodeChar = keyEvent.getUnicodeChar();
        // Any key other than '1', Space or Delete cancels a pending emoji or easter candidate
        // before the key is handled.
        if (unicodeChar != 49 && keyCode != 62 && keyCode != 67) {
            if (candidateView.isEmojiSelected() || candidateView.isEmojiPending()) {
                candidateView.setEmojiPending(false, null);
                candidateView.setEmojiSelected(false);
                finishComposition();
            }
            if (candidateView != null && candidateView.isEasterPending()) {
                candidateView.setEasterPending(false, null);
                finishComposition();
            }
        }
        // Digit keys ('0' to '9') are always consumed from here on.
        if (unicodeChar >= 48 && unicodeChar <= 57) {
            // When idle, digits are committed directly. toFullWidth leaves digits unchanged. '1'
            // confirms a selected emoji or a pending easter item instead.
            if (stateId == 1) {
                if (unicodeChar == 49 && this.candidateView.isEmojiSelected()) {
                    String emojiText = this.candidateView.getEmojiText();
                    if (EmojiRepository.isMultiFrameJson(emojiText)) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b300");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b109");
                    }
                    EmojiManager.logEmojiShow();
                    this.host.getSetting().recordEmoji(emojiText);
                    return true;
                }
                if (unicodeChar == 49 && this.candidateView.isEasterPending()) {
                    String word = this.candidateView.getEasterText();
                    String easterHint = this.candidateView.getEasterHint();
                    this.candidateView.setEasterPending(false, word);
                    EasterManager.getInstance().sendEmoji(word, easterHint);
                    this.candidateView.setEasterPending(false, null);
                    finishComposition();
                    return true;
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                this.composer.commitString(String.valueOf(toFullWidth((char) unicodeChar)));
                return true;
            }
            if (unicodeChar > 48 && unicodeChar <= 57) {
                // Example: '3' (51) gives 3, which selects grid child 2. A digit above the
                // candidate count selects nothing but is still consumed.
                int intValue = Integer.valueOf(unicodeChar - 48).intValue();
                if (intValue <= this.candidateView.getCandCount()) {
                    DualButtonCtrl dualButtonCtrl = (DualButtonCtrl) this.candidateView.getCandGrid().getChild(Integer.valueOf(intValue).intValue() - 1);
                    String candText = this.host.getComponentRegistry().getViewConfig().getCandidateText(dualButtonCtrl.getMode());
                    if (EmojiRepository.isEmoji(candText)) {
                        this.candidateView.setEmojiPending(true, candText);
                        this.candidateView.setEmojiSelected(false);
                    } else {
                        // Emoji with a SoftBank code are committed at once and the session is
                        // closed. Plain emoji and easter items only become pending.
                        if (EmojiRepository.hasSoftBankCode(candText)) {
                            if (stateId == 2) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b108");
                            } else {
                                if (EmojiRepository.isMultiFrameJson(candText)) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b300");
                                } else {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b109");
                                }
                            }
                            this.candidateView.setEmojiPending(false, null);
                            this.candidateView.setEmojiSelected(true);
                            this.candidateView.setEmojiText(candText);
                            EmojiManager.logEmojiShow();
                            this.host.getSetting().recordEmoji(candText);
                            if (this.inputSession != null) {
                                this.inputSession.resetComposing();
                                closeSession();
                            }
                            this.candidateView.buildCandidates();
                            handleCallback(1019, 255, 0);
                            handleCallback(1018, 255, 0);
                            return true;
                        }
                        if (EasterManager.getInstance().hasItem(candText)) {
                            this.candidateView.setEasterPending(true, candText);
                        }
                    }
                    GestureState gestureState = new GestureState();
                    // Finds the first engine candidate whose buffer plus extension equals the
                    // chosen text. It stays -1 when there is no match or no adapter.
                    int size = this.candidateView.candItems.size();
                    int candIndex = -1;
                    if (size > 0 && imAdapter != null) {
                        int index = 0;
                        while (true) {
                            if (index < size) {
                                IMCandItem iMCandItem = this.candidateView.candItems.get(index);
                                if (candText.equals(iMCandItem.mCandBuffer + iMCandItem.mExtendBuffer)) {
                                    candIndex = index;
                                    break;
                                }
                                index++;
                            } else {
                                break;
                            }
                        }
                    }
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                    gestureState.pressCount = 2;
                    gestureState.pressIndex = 165;
                    gestureState.pressLock = candIndex;
                    gestureState.releaseLock = 2;
                    handleCallback(1014, 1, gestureState);
                    return true;
                }
            }
            // '0' toggles the expanded candidate view.
            if (unicodeChar == 48) {
                this.host.getCandidateBar().getMoreView().toggle(true, null, true);
            }
            return true;
        }
        int keyValue = this.filterInputChar(unicodeChar);
        // When the character filter yields 0, the key code mapping is used instead.
        if (keyValue == 0) {
            keyValue = this.mapKeyCode(keyCode);
        }
        if (inputSession != null && inputSession.getStatus().GetInfoContext().mStateId != 1 && candidateView != null && candidateView.getCandType() == 0) {
            // Shift+Tab moves up (KEYCODE_DPAD_UP) only when hard-key flag bit 8 is set. Otherwise
            // it is passed on.
            if (keyCode == 61 && keyEvent.isShiftPressed()) {
                if ((settings.getHardKeyFlags() & 8) == 0) {
                    return false;
                }
                keyCode = 19;
            }
            if (handleHardwareKey(keyCode, keyEvent)) {
                return true;
            }
        }
        // Shift plus an uppercase letter is swallowed unless the input type is 10.
        if (this.inputType != 10 && keyEvent.isShiftPressed() && keyEvent.getUnicodeChar() >= 65 && keyEvent.getUnicodeChar() <= 90) {
            return true;
        }
        if (stateId == 1) {
            // When idle, a printable character that is not a letter or digit is committed as
            // full-width punctuation.
            if (keyEvent.getUnicodeChar() != 0 && ((keyEvent.getUnicodeChar() < 48 || keyEvent.getUnicodeChar() > 57) && ((keyEvent.getUnicodeChar() < 97 || keyEvent.getUnicodeChar() > 122) && (keyEvent.getUnicodeChar() < 65 || keyEvent.getUnicodeChar() > 90)))) {
                // Shift+6 (KEYCODE_6) commits the two-character ellipsis "……".
                if (keyCode == 13 && keyEvent.isShiftPressed() && this.inputType != 14) {
                    composer.commitString("……");
                } else {
                    composer.commitString("" + toFullWidth((char) keyEvent.getUnicodeChar()));
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                return true;
            }
            if (this.inputType == 14 && keyCode == 67) {
                return false;
            }
        }
        if (candidateView != null && candidateView.getCandType() == 4) {
            // For candidate type 4 with flag bit 1 set, anything other than a lowercase letter or
            // Delete is swallowed.
            if ((keyEvent.getUnicodeChar() < 97 || keyEvent.getUnicodeChar() > 122) && keyCode != 67 && (inputFlags & 1) != 0) {
                return true;
            }
            if (keyCode == 62) {
                handleCallback(1013, 225, 0);
                return true;
            }
        }
        // Key value 137 is treated as Space, as the fallback below shows. With space-select
        // enabled it sends the pending easter item. Otherwise the item is dropped and handling
        // continues.
        if (keyValue == 137 && candidateView != null && candidateView.isEasterPending()) {
            if (settings.isSpaceSelectEnabled()) {
                String word = candidateView.getEasterText();
                String easterHint = candidateView.getEasterHint();
                candidateView.setEasterPending(false, word);
                EasterManager.getInstance().sendEmoji(word, easterHint);
                candidateView.setEasterPending(false, null);
                finishComposition();
                return true;
            }
            if (candidateView != null && candidateView.isEasterPending()) {
                candidateView.setEasterPending(false, null);
                finishComposition();
            }
        }
        if (keyValue == 137 && (candidateView.isEmojiSelected() || candidateView.isEmojiPending())) {
            // With space-select enabled, Space commits the emoji and closes the session. Otherwise
            // the emoji is dropped and handling continues.
            if (settings.isSpaceSelectEnabled()) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b109");
                this.candidateView.setEmojiPending(false, null);
                this.candidateView.setEmojiSelected(true);
                EmojiManager.logEmojiShow();
                this.host.getSetting().recordEmoji(this.candidateView.getEmojiText());
                if (this.inputSession != null) {
                    this.inputSession.resetComposing();
                    closeSession();
                }
                this.candidateView.buildCandidates();
                handleCallback(1019, 255, 0);
                handleCallback(1018, 255, 0);
                return true;
            } else {
                if (candidateView.isEmojiSelected() || candidateView.isEmojiPending()) {
                    candidateView.setEmojiPending(false, null);
                    candidateView.setEmojiSelected(false);
                }
                finishComposition();
            }
        }
        // In state 5, Enter (135) is re-sent as KEYCODE_ENTER. Space is re-sent as KEYCODE_SPACE
        // only when space-select is off. With it on, Space falls through to candidate selection.
        if ((keyValue == 137 || keyValue == 135) && stateId == 5) {
            KeyEvent keyEvent2 = null;
            if (keyValue == 135) {
                keyEvent2 = new KeyEvent(0, 66);
            } else if (!settings.isSpaceSelectEnabled()) {
                keyEvent2 = new KeyEvent(0, 62);
            }
            if (keyEvent2 != null) {
                handleCallback(1014, 100, 0);
                composer.sendKeyEvent(keyEvent2);
                return true;
            }
        }
        // Key value 184 acts as Delete. It only cancels a pending emoji or easter item and is
        // consumed.
        if (keyValue == 184 && candidateView != null && (candidateView.isEmojiSelected() || candidateView.isEmojiPending())) {
            if (candidateView.isEmojiSelected() || candidateView.isEmojiPending()) {
                candidateView.setEmojiPending(false, null);
                candidateView.setEmojiSelected(false);
            }
            finishComposition();
            return true;
        }
        if (keyValue == 184 && candidateView != null && candidateView.isEasterPending()) {
            candidateView.setEasterPending(false, null);
            finishComposition();
            return true;
        }
        GestureState gestureState2 = new GestureState();
        // Values 1 to 9 leave the gesture state at its defaults.
        if (keyValue <= 0 || keyValue > 9) {
            gestureState2.pressCount = 1;
            gestureState2.pressIndex = keyValue;
            gestureState2.pressLock = 0;
            gestureState2.releaseLock = 0;
        }
        // Space selects the current candidate, but not while a cloud candidate task is still
        // pending.
        if (keyValue == 137 && candidateView != null && (pendingTask == null || !pendingTask.pending)) {
            gestureState2.pressCount = 2;
            if (inputType == 14) {
                gestureState2.pressIndex = 166;
            } else {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                gestureState2.pressIndex = 165;
            }
            gestureState2.pressLock = candidateView.getCurrentCode();
            gestureState2.releaseLock = 2;
        }
        // The key counts as handled only when the callback returns 1.
        boolean handled = handleCallback(1014, 1, gestureState2) == 1;
        if (!handled) {
            GestureState gestureState3 = new GestureState();
            // Input type 5 re-sends the key value while composing. Otherwise the full-width form
            // of the character is passed.
            if (this.inputType == 5 && keyValue != 0 && keyValue != 138 && stateId != 1) {
                gestureState3.pressCount = 1;
                gestureState3.pressIndex = keyValue;
                gestureState3.pressLock = 0;
                gestureState3.releaseLock = 0;
            } else {
                gestureState3.pressCount = 2;
                gestureState3.pressIndex = 70;
                gestureState3.pressLock = (int) toFullWidth((char) keyEvent.getUnicodeChar());
                gestureState3.releaseLock = 0;
            }
            // Here Shift+6 passes U+2026 and commits a single "…".
            if (keyCode == 13 && keyEvent.isShiftPressed() && this.inputType != 14) {
                gestureState3.pressLock = 8230;
                handled = handleCallback(1014, 2, gestureState3) == 1;
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                this.composer.commitString("…");
            } else {
                handled = handleCallback(1014, 2, gestureState3) == 1;
            }
        }
        if (!handled) {
            KeyEvent keyEvent3 = null;
            // Unhandled Delete, Space and Enter values are turned back into real key events. They
            // are sent only for input type 5.
            if (keyValue == 184) {
                keyEvent3 = new KeyEvent(0, 67);
            } else if (keyValue == 137) {
                keyEvent3 = new KeyEvent(0, 62);
            } else if (keyValue == 135) {
                keyEvent3 = new KeyEvent(0, 66);
            }
            if (keyEvent.getUnicodeChar() != 0 && ((keyEvent.getUnicodeChar() < 48 || keyEvent.getUnicodeChar() > 57) && ((keyEvent.getUnicodeChar() < 97 || keyEvent.getUnicodeChar() > 122) && (keyEvent.getUnicodeChar() < 65 || keyEvent.getUnicodeChar() > 90)))) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b866");
                this.composer.commitString("" + toFullWidth((char) keyEvent.getUnicodeChar()));
                return true;
            }
            if (this.inputType == 5) {
                if (keyEvent.getUnicodeChar() >= 48 && keyEvent.getUnicodeChar() <= 57) {
                    return false;
                }
                if (keyCode == 67 || keyCode == 66 || keyCode == 62) {
                    this.composer.sendKeyEvent(keyEvent3);
                }
            }
            // Consumed only for input type 5 with a key value other than 0, 130 or 138. Otherwise
            // the editor gets the key.
            return this.inputType == 5 && keyValue != 0 && keyValue != 130 && keyValue != 138;
        }
        // For candidate type 4, every handled key except Delete refreshes the candidate bar.
        if (candidateView != null && candidateView.getCandType() == 4 && keyCode != 67) {
            handleCallback(1013, 225, 0);
        }
        if (keyEvent.isAltPressed()) {
            // Alt is cleared so it does not carry over to the next key.
            this.composer.clearMetaStates(keyEvent.getMetaState());
        }
        return true;
    }
}
