package com.tencent.qqpinyin.controller;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.easter2.EasterManager;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.GridCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.geometry.FloatRect;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.util.ToastUtil2;
import java.util.Queue;
import java.util.Stack;

public class ImeController implements ControlCallback {
    private SkinPanelHost candFactory;

    private ControlProvider composition;

    private ImeSessionHolder skinListener;

    private IMAdaptSogou imAdapter;

    /**
     * the current input state
     */
    private SkinPanelBase inputState;

    private Queue<Integer> pendingKeys;

    private CandidateController candidateView;

    private CandidateController auxCandidates;

    private CandidateController candidateViewN;

    private ImeSession inputSession;

    private int inputFlags;

    private EditorInfo editorInfo;

    private int inputMode2;

    private SettingsManager settings;

    private int inputType;

    private SkinComponents host;

    private PanelManager layoutFactory;

    private CloudCandTask pendingTask = null;

    private boolean ready = false;

    private boolean committing = false;

    private boolean commitBlocked = false;

    /**
     * Panels shown by switchInputMode, newest on top.
     */
    private Stack<SkinPanelBase> keyboardStack = new Stack<>();

    private boolean handwriteActive = false;

    private boolean dirty = false;

    private final String[] separatorSymbols = {"-", "_", "/", "\\", "@"};

    NumberPadCtrl keyboardCtrl;

    Queue<PendingEvent> eventQueue;

    private IQSCtrl currentCtrl;

    private IQSCtrl activeCtrl2;

    boolean busy;

    private int maxLength;

    private boolean keyboardSwitched;

    boolean expandMode;

    private class ScaleListener implements KeyboardHeightSlider.AdjustListener {
        /**
         * Evaluated when the listener is constructed, so host must already be set and its animator
         * must be a CandidateInputController, or the cast throws.
         */
        private CandidateInputController client = (CandidateInputController) host.getAnimator();

        public ScaleListener() {
        }

        @Override
        public void onTouchUp() {
            client.hideFloatingPanel();
            handleCommand(5102);
        }

        @Override
        public void onReset() {
            client.placeholder();
            client.hideFloatingPanel();
            // Read before setSkinSize is called and passed on as the previous size.
            int prevW = client.getFloatingPanel().getWidth();
            int prevH = client.getFloatingPanel().getKeyboardHeight();
            // The stored size is the table index plus one, so index 0 is stored as 1.
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(prevW, prevH);
            handleCommand(5102);
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragUpdate() {
            client.placeholder();
        }

        @Override
        public void onDragEnd() {
            client.placeholder();
            int prevW = client.getFloatingPanel().getWidth();
            int prevH = client.getFloatingPanel().getKeyboardHeight();
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(prevW, prevH);
        }
    }

    class MessageLoopTask extends BaseTask {
        Handler messageLoopHandler;
        Object payload;
        ImeController controller;

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        @Override
        public void run() {
            try {
                // The loop ends only through InterruptedException. Every return from wait starts
                // another round without checking any condition.
                while (true) {
                    controller.updateCandidateStyle(255);
                    Message msg = messageLoopHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = payload;
                    dispatchMessage(msg);

                    // block until the controller releases the lock for the next round
                    synchronized (controller.lockBytes) {
                        // wait must be called while holding the monitor. A notify sent before this
                        // thread reaches wait is lost, and the loop stays blocked.
                        controller.lockBytes.wait();
                        handler = messageLoopHandler;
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
            // Uses |=, so once packageChecked is true later runs cannot reset it.
            packageChecked |= checkZipDuplicateEntries(host.getInputController().getInputService().getPackageResourcePath());
        }
    }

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
     * Maps a typed character: punctuation gives 0, the apostrophe 150,
     * ASCII letters and digits themselves, anything else 0.
     */
    private int filterInputChar(int ch) {
        // Set on every call, before the character is classified, including for characters that
        // return 0.
        CloudCandTask.cancelled = true;

        // The listed marks return 0 just like the final fallback. This return only skips the range
        // checks.
        if (ch == '!' || ch == ',' || ch == '.' || ch == '?' || ch == 12290 || ch == 65281 || ch == 65292 || ch == 65311) {
            return 0;
        }
        if (ch == '\'') {
            // 150 lies outside the letter and digit ranges, so it cannot be confused with a
            // passed-through character.
            return 150;
        }

        if ((ch >= 'a' && ch <= 'z')) {
            return ch;
        }

        if (ch >= 'A' && ch <= 'Z') {
            return ch;
        }

        if (ch >= '0' && ch <= '9') {
            return ch;
        }

        return 0;
    }

    /**
     * Cycles the letter case state 0x100 -> 0x200 -> 0x400 -> 0x100 unless bit 2 is set.
     */
    private void cycleModifierFlags() {
        // The bits are tested in order, so only the lowest set bit moves, e.g. 0x300 becomes
        // 0x200. If none of the three is set, no bit is added but the panel is still notified, and
        // its return value replaces inputFlags.
        if ((inputFlags & 2) == 0) {
            if ((inputFlags & 0x100) != 0) {
                inputFlags &= ~0x100;
                inputFlags |= 0x200;
            } else if ((inputFlags & 0x200) != 0) {
                inputFlags &= ~0x200;
                inputFlags |= 0x400;
            } else if ((inputFlags & 0x400) != 0) {
                inputFlags &= ~0x400;
                inputFlags |= 0x100;
            }

            inputFlags = inputState.handleEvent(0, 501, 4, Integer.valueOf(inputFlags));
        }
    }

    private void switchLanguage(boolean flag) {
        applyLanguage(flag, false);
    }

    /**
     * When value is true, Chinese mode is toggled and saved. The panel is then told the current
     * mode: 33554432 for Chinese, 16777216 otherwise. A null inputState still lets the toggle
     * happen.
     */
    private void applyLanguage(boolean value, boolean switch_mode) {
        if (value) {
            settings.setChineseMode(!settings.isChineseModeOn());
            settings.isConfigFlagSet(1);
            InputEditorHelper.savedChineseMode = settings.isChineseModeOn();
            settings.saveChineseMode(settings.isChineseModeOn());
        }

        if (inputState != null) {
            if (settings.isChineseModeOn()) {
                inputState.handleEvent(0, 501, 33554432, Boolean.valueOf(switch_mode));
            } else {
                inputState.handleEvent(0, 501, 16777216, Boolean.valueOf(switch_mode));
            }
        }
    }

    private void showEnglishAssocToast(boolean association) {
        if (association) {
            ToastUtil2.create(host).show((CharSequence) "已开启英文联想", 0);
        } else {
            ToastUtil2.create(host).show((CharSequence) "已关闭英文联想", 0);
        }
    }

    private void applyKeyFlags(int flag) {
        setKeyFlagGroup(flag, false);
    }

    private void setKeyFlagGroup(int flags, boolean resetFlag) {
        // Acts only when flags has a bit in 0xf0 and either resetFlag is true or not all of those
        // bits are already set. The whole 0xf0 group is replaced, e.g. inputFlags 0x110 with flags
        // 0x20 becomes 0x120. With a null panel nothing changes.
        if ((flags & 0xf0) != 0 && (resetFlag || (inputFlags & flags) != flags)) {
            SkinPanelBase panel = inputState;
            if (panel != null) {
                inputFlags &= ~0xf0;
                inputFlags |= flags;
                panel.handleEvent(0, 501, flags, Integer.valueOf(0));
            }
        }
    }

    /**
     * Requires the mode to match the panel's row count and the second argument to match its column
     * count. A null panel or a row count of -1 counts as unchanged.
     */
    private boolean isLayoutChanged(int inputType, int inputMode) {
        SkinPanelBase panel = inputState;
        if (panel != null) {
            final int curRow = panel.getRowCount2();
            final int curCol = inputState.getColumnCount2();

            if (curRow == -1)
                return false;

            if (inputType != curRow)
                return true;

            if (inputMode != curCol)
                return true;
        }
        return false;
    }

    private ImeSession getCurrentSkinPanel() {
        return inputSession;
    }

    private void setCurrentSkinPanel(ImeSession session) {
        inputSession = session;
    }

    /**
     * switch current layout to special mode
     *
     * @param mode  keyboard mode
     * @param flags keyboard configurations
     * @return keyboard layout is matched or not
     */
    private boolean switchInputMode(int mode, int flags) {
        SkinManager.getInstance().setKeyboardSize(mode, flags);

        if (FloatingKeyboardController.isFloatingEnabled()) {
            // In floating mode the 0xf0000 field is forced to 0x10000, e.g. 0x30002 becomes
            // 0x10002. setKeyboardSize above still receives the caller's flags.
            flags = flags & ~0xf0000 | 0x10000;
        }

        if (host.getBalloonManager() != null && host.getBalloonManager().isShowing()) {
            host.getBalloonManager().dismiss();
            handwriteActive = false;
        }

        final EasterManager easter = EasterManager.getInstance();
        // isLayoutChanged compares against the outgoing panel, so this check has to run before
        // inputState is reassigned.
        if (!SettingsManager.getInstance().isFloatingDisabled() && isLayoutChanged(mode, flags)) {
            easter.incrementCount();
            easter.setForceSkip(true);
        } else {
            easter.setForceSkip(false);
        }

        if (mode == 12 || mode == 30 || mode == 34
                || (inputState != null && (inputState.getRowCount2() == 34 || inputState.getRowCount2() == 30))) {
            host.getAnimator().onTouchCancel2();
        }

        if ((inputFlags & 1) != 0) {
            expandMode = false;
        }

        // Both values describe the outgoing panel and must be read before inputState is replaced
        // further down.
        final boolean wasHandwriting = inputState != null && inputState.getRowCount2() == 12;
        maxLength = (inputFlags & 0xf0);

        inputMode2 = mode;
        if (inputMode2 == 34 && !SettingsManager.getInstance().isFullHandwritingOpen()) {
            inputMode2 = 30;
        }

        // ctrlId is derived from the requested mode, not from inputMode2, so a 34 that fell back
        // to 30 still maps as 34.
        int ctrlId = mapKeyType(mode);
        SkinPanelBase newPanel = layoutFactory.createPanel(inputMode2, flags, 0);

        // In landscape, a failed creation of panel 30 falls back to panel 34, while inputMode2
        // stays 30.
        if (newPanel == null && inputMode2 == 30
                && host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            newPanel = layoutFactory.createPanel(34, flags, 0);
        }

        if (newPanel != null) {
            setupHandWriteView(newPanel.getRowCount2());
        }

        if (ctrlId == 14) {
            int variation = editorInfo != null ? (editorInfo.inputType & 0xff0) : 0;
            if ((flags & 2) != 0 && (variation == 16 || variation == 128 || variation == 144)) {
                if (newPanel != null)
                    newPanel.setSelectedIndex(ctrlId);
            } else if (newPanel != null) {
                newPanel.setSelectedIndex(ctrlId);
            }
        }

        if (host != null && host.getInputAssistant() != null) {
            host.getInputAssistant().reset();
        }

        ImeSession session = skinListener.getSessionAt(ctrlId, flags);

        if (session != null) {
            final int optionFlags = flags;
            if (mode == 32) {
                IMOption imo = session.getOption();
                imo.mFlagEx &= ~8L;
                imo.mFlagEx &= ~4L;
                session.setOption(imo);
            } else if (mode == 14) {
                IMOption imo = session.getOption();
                imo.mFlag &= ~0x1000000L;
                imo.mFlagEx &= ~8L;
                // Each branch reads the option, edits its flag bits and writes it back with
                // setOption before the session becomes current.
                if (!isInputOptionEnabled()) {
                    imo.mFlagEx |= 0x20L;
                } else {
                    imo.mFlagEx &= ~0x20L;
                }

                // Bit 2 of flags lets the editor's caps type pick 0x1000000 or 0x200. Without it,
                // or for caps type 4, both bits are cleared.
                if ((optionFlags & 2) != 0) {
                    int capsType = InputEditorHelper.getEditorCapsType(editorInfo, host);
                    if (capsType != 4) {
                        switch (capsType) {
                            case 1:
                                imo.mFlag &= ~0x200L;
                                imo.mFlag |= 0x1000000L;
                                break;
                            case 2:
                                imo.mFlag &= ~0x1000000L;
                                imo.mFlag |= 0x200L;
                                break;
                            default:
                                imo.mFlag &= ~0x1000000L;
                                imo.mFlag &= ~0x200L;
                                break;
                        }
                    } else {
                        imo.mFlag &= ~0x1000000L;
                        imo.mFlag &= ~0x200L;
                    }
                } else {
                    imo.mFlag &= ~0x1000000L;
                    imo.mFlag &= ~0x200L;
                }

                // Bit 1 of flags selects 0x400000. Otherwise 0x40 is set and mFlagEx bit 4 is
                // cleared.
                if ((optionFlags & 1) != 0) {
                    imo.mFlag |= 0x400000L;
                    imo.mFlag &= ~0x40L;
                } else {
                    imo.mFlag &= ~0x400000L;
                    imo.mFlag |= 0x40L;
                    imo.mFlagEx &= ~4L;
                }
                session.setOption(imo);
            } else if (mode == 2) {
                IMOption imo = session.getOption();
                imo.mFlag &= ~0x1000000L;
                imo.mFlag &= ~0x200L;
                if ((optionFlags & 1) != 0) {
                    imo.mFlagEx |= 8L;
                } else {
                    imo.mFlagEx |= 8L;
                    imo.mFlagEx &= ~4L;
                }
                session.setOption(imo);
            } else {
                IMOption imo = session.getOption();
                imo.mFlagEx &= ~8L;
                imo.mFlagEx &= ~4L;
                session.setOption(imo);
            }

            setCurrentSkinPanel(session);
            // commitBlocked suppresses exactly one setSogouIME call and is cleared here. A switch
            // that finds no session leaves it set.
            if (!commitBlocked) {
                int sogouParam = mapModifierState(flags);
                final int sogouModeParam = toSogouMode(mode);
                getCurrentSkinPanel().getTimestamp();
                imAdapter.setSogouIME(sogouParam, sogouModeParam);
            }
            commitBlocked = false;

            updateStateFlags();
        } else {
            setCurrentSkinPanel(null);
        }

        // leaving handwriting restores the saved flag group, otherwise the default one is set
        if (wasHandwriting) {
            // maxLength holds the 0xf0 group saved before the switch. When that group was zero it
            // has no 0xf0 bit, so setKeyFlagGroup does nothing and the flags keep whatever the
            // session step left.
            setKeyFlagGroup(maxLength, true);
        } else {
            applyKeyFlags(0x10);
        }

        if (newPanel != null) {
            // Special key types discard the whole stack and start it again with the new panel
            // alone.
            if (isSpecialKeyType(mode)) {
                keyboardStack.clear();
                keyboardStack.push(newPanel);
            } else {
                int size = keyboardStack.size();
                if (size > 0) {
                    SkinPanelBase old = null;
                    for (int k = 0; k < size; k++) {
                        // Panels match when their row counts are equal and the low bytes of their
                        // column counts are equal. Only the first match is removed, so the stack
                        // keeps at most one entry per pair, with the newest on top.
                        if (keyboardStack.get(k).getRowCount2() == newPanel.getRowCount2()
                                && ((keyboardStack.get(k).getColumnCount2() & 0xff) == (newPanel.getColumnCount2() & 0xff))) {
                            old = keyboardStack.get(k);
                            break;
                        }
                    }

                    if (old != null) {
                        keyboardStack.remove(old);
                    }

                    keyboardStack.push(newPanel);

                } else {
                    keyboardStack.push(newPanel);
                }
            }

            // inputState must be assigned before the flag, candidate-mode and language events,
            // which all go to the new panel.
            inputState = newPanel;
            inputState.handleEvent(0, 501, (inputFlags & 0xf0), Integer.valueOf(0));
            inputState.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
            switchLanguage(false);

            host.getAnimator().addPanel(inputState);

            if (candidateView != null) {
                candidateView.resetSession();
                candidateView.resetCandidatesAll();
                host.getAnimator().showCandidate(candidateView);
            }

            candidateView = candFactory.createCandidate(inputState.getRowCount2(), 0, inputState.getColumnCount2());
            if (candidateView != null) {
                candidateView.resetCandidatesAll();
                candidateView.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
                host.getAnimator().showCandidate(candidateView);
                candidateView.setEditorInfo(editorInfo);
            }

            if (auxCandidates != null) {
                auxCandidates.resetCandidatesAll();
            }

            auxCandidates = candFactory.createCandidate(inputState.getRowCount2(), 1, inputState.getColumnCount2());
            if (auxCandidates != null) {
                auxCandidates.resetCandidatesAll();
                auxCandidates.handleEvent(0, 501, candidateMode(1), Integer.valueOf(0));
            }

            host.getAnimator().dismissAll();
            host.getAnimator().resetState();

            if (composition.getControl() != null) {
                composition.getControl().setComposingText("", 0L, 0L);
            }

            host.getAnimator().showToolbar();
            host.getAnimator().showSymbolPanel();
            hideStatusIcon2();

            if (inputState.getRowCount2() == 14 || inputState.getRowCount2() == 1002) {
                onStop();
            }

            // When the panel has a "keyboard_punctuation" GridCtrl, candidateViewN is created
            // once, reused, and sized to the punctuation panel. Otherwise it is dropped to null.
            if (inputState.getRowCount2() == 34) {
                final IQSCtrl container = inputState.findChildByName("keyboard_punctuation_panel");
                final IQSCtrl punctuation = inputState.findChildByName("keyboard_punctuation");
                if (!(punctuation instanceof GridCtrl)) {
                    host.getAnimator().finishLayout();
                    host.getAnimator().updateToolbar();
                    host.getAnimator().onTouchDown();
                    candidateViewN = null;
                } else {
                    if (candidateViewN == null) {
                        candidateViewN = new CandidateController(null, host, 6, 0);
                    }
                    // take over the size of the punctuation panel
                    if (container != null) {
                        final FloatRect bounds = candidateViewN.getBounds();
                        final FloatRect rect = container.getBounds();
                        bounds.height = rect.height;
                        bounds.width = rect.width;
                    }
                    candidateViewN.setCandGrid((GridCtrl) punctuation);
                    final IQSCtrl keyboard_right_line = inputState.findChildByName("keyboard_right_line");
                    candidateViewN.showSymbolCandidates();
                    host.getAnimator().finishLayout();
                    host.getAnimator().updateToolbar();
                    host.getAnimator().updateLayout();
                    host.getAnimator().showCandidateFor(candidateViewN, keyboard_right_line);
                }
            } else if ((newPanel.getColumnCount2() & 1) != 0 || inputState.getRowCount2() == 30) {
                final IQSCtrl container = inputState.findChildByName("keyboard_punctuation_panel");
                final IQSCtrl punctuation = inputState.findChildByName("keyboard_punctuation");
                if (!(punctuation instanceof GridCtrl)) {
                    host.getAnimator().updateToolbar();
                    host.getAnimator().onTouchDown();
                    candidateViewN = null;
                } else {
                    if (candidateViewN == null) {
                        candidateViewN = new CandidateController(null, host, 6, 0);
                    }
                    // take over the size of the punctuation panel
                    if (container != null) {
                        final FloatRect bounds = candidateViewN.getBounds();
                        final FloatRect rect = container.getBounds();
                        bounds.height = rect.height;
                        bounds.width = rect.width;
                    }

                    candidateViewN.setCandGrid((GridCtrl) punctuation);
                    if (inputState.getRowCount2() == 12) {
                        candidateViewN.getSubPanels();
                    } else {
                        candidateViewN.showCandidatesForMode();
                    }

                    final IQSCtrl keyboard = inputState.findChildByName("keyboard_top_line");
                    final IQSCtrl line2 = inputState.findChildByName("keyboard_bottom_line");
                    host.getAnimator().setPageIndex(1);
                    host.getAnimator().onTouchDown();
                    host.getAnimator().updateCandidateView();
                    host.getAnimator().showCandidateBetween(candidateViewN, keyboard, line2);
                }
            } else {
                host.getAnimator().finishLayout();
                host.getAnimator().updateToolbar();
                host.getAnimator().onTouchDown();
                candidateViewN = null;
            }

            // keyboardSwitched is false only until the first successful switch, so that first call
            // never persists anything. Only the low 16 bits of flags are stored, e.g. 0x10002 is
            // saved as 0x0002.
            if (keyboardSwitched) {
                int newFlags = (flags & 0xffff);
                persistLayout(mode, newFlags);
                setKeyboardFlag(mode, newFlags);
                saveKeyboardParam(mode, newFlags);
                setKeyboardVisible(false);
            }

            keyboardSwitched = true;

            settings.isConfigFlagSet(1);

            host.getThemeLoader().addPanel(inputState);

            // The theme loader's control gets event 2048 for row counts 30, 34, 14 and 4 only.
            if (inputState.getRowCount2() == 30) {
                host.getAnimator().detachPanel(inputState);
                host.getAnimator().startAnimation();
                host.getThemeLoader().getControl().handleEvent(0, 501, 2048, Integer.valueOf(0));
            } else if (inputState.getRowCount2() == 34) {
                host.getAnimator().onSkinChanged();
                host.getThemeLoader().getControl().handleEvent(0, 501, 2048, Integer.valueOf(0));
            } else {
                host.getAnimator().onLayoutChanged();
                host.getAnimator().finishLayout();
                if (inputState.getRowCount2() == 14) {
                    host.getThemeLoader().getControl().handleEvent(0, 501, 2048, Integer.valueOf(0));
                } else if (inputState.getRowCount2() == 4) {
                    host.getThemeLoader().getControl().handleEvent(0, 501, 2048, Integer.valueOf(0));
                }
            }

            if (SettingsManager.getInstance().isKeyboardHandwriting()) {
                handleCallback(5039, null, null);
            } else {
                handleCallback(5040, null, null);
            }

            // Entering row 12 hides the clipboard, and leaving row 12 shows it. A switch from 12
            // to 12 does both, ending with it shown.
            if (inputState != null && inputState.getRowCount2() == 12) {
                host.getClipboard().dismiss();
            }

            if (wasHandwriting) {
                host.getClipboard().show();
            }

            return true;
        }
        // Reached only when no panel could be created. inputState, the candidate views and
        // keyboardStack keep their old values, but the session, inputMode2 and the 0xf0 flag group
        // may already have changed. The language event is re-sent to the old panel without
        // toggling.
        switchLanguage(false);
        settings.isConfigFlagSet(1);
        return false;
    }
}
