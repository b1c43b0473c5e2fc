package com.tencent.qqpinyin.controller;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.client.KeyboardMode;
import com.tencent.qqpinyin.client.KeyboardViewController;
import com.tencent.qqpinyin.pingback.stat.upload.PingbackLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.PanelPreference;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SymbolPanelSettings;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.FloatingCtrl;
import com.tencent.qqpinyin.skin.ctrl.PunctuationCtrl;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.CandidateFactory;
import com.tencent.qqpinyin.skin.interfaces.ComposingHost;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeHost;
import com.tencent.qqpinyin.skin.interfaces.InputEngine;
import com.tencent.qqpinyin.skin.interfaces.InputListener;
import com.tencent.qqpinyin.skin.interfaces.KeyboardConfig;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.panel.PanelHistory;
import com.tencent.qqpinyin.skin.style.panel.PanelTypeRules;
import com.tencent.qqpinyin.stroke.StrokeInputState;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.translator.Translator;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoiceManager;
import java.util.Queue;
import java.util.Stack;

/**
 * Switches keyboard panels, keeps a stack of the panels shown, and sets engine options for the
 * active panel type and flags.
 */
public class ImeController implements ControlCallback {
    private CandidateFactory candidateFactory;
    private ComposingHost composingHost;
    private InputListener inputListener;
    private IMProxy imProxy;
    private IMAdaptSogou imAdapter;
    private SkinPanelBase currentPanel;
    private CandidateController mainCandidate;
    private CandidateController secondCandidate;
    private CandidateController punctuationCandidate;
    private InputEngine engine;
    private int displayFlags;
    private EditorInfo editorInfo;
    private int panelType;
    private SettingsManager settings;
    FloatingWindow floatingWindow;
    AlertDialog dialog;
    private ImeHost host;
    private KeyboardConfig keyboardConfig;
    private PanelManager panelManager;
    private CloudCandTask pendingTask = null;
    private boolean started = false;
    /**
     * Panels in the order they were shown, most recent on top; no two entries share a panel type
     * and low flag byte.
     */
    private Stack<SkinPanelBase> panelStack = new Stack<>();
    FloatingCtrl floatingCtrl;
    Queue<PendingEvent> pendingEvents;
    boolean waiting;
    boolean extractViewShown;

    /**
     * The view controller is read from the host when this listener is built, so the host must
     * already have one by then.
     */
    private class ResizeListener implements KeyboardHeightSlider.Listener {
        private KeyboardViewController viewController = (KeyboardViewController) ImeController.this.host.getViewController();

        public ResizeListener() {}

        @Override
        public void onResizeConfirmed() {
            viewController.stopResizing();
            int width = viewController.getHeightSlider().getWidth();
            int keyboardHeight = viewController.getHeightSlider().getKeyboardHeight();
            // The stored scale index is one-based: table index 0 is saved as 1, index 3 as 4.
            ImeController.this.settings.setKeyboardScaleIndex(viewController.getHeightSlider().getCurrentIndexInScaleTable() + 1);
            ImeController.this.onKeyboardSizeChanged(width, keyboardHeight);
        }

        @Override
        public void onResizeCanceled() {
            viewController.stopResizing();
        }

        @Override
        public void onResizeClosed() {
            viewController.hideResizeBar();
            ImeController.this.postEvent(5102);
        }

        @Override
        public void onResizeDone() {
            viewController.stopResizing();
            viewController.hideResizeBar();
            int width = viewController.getHeightSlider().getWidth();
            int keyboardHeight = viewController.getHeightSlider().getKeyboardHeight();
            ImeController.this.settings.setKeyboardScaleIndex(viewController.getHeightSlider().getCurrentIndexInScaleTable() + 1);
            ImeController.this.onKeyboardSizeChanged(width, keyboardHeight);
            ImeController.this.postEvent(5102);
        }

        @Override
        public void onResizeStarted() {}
    }

    class RefreshWorker extends BaseTask {
        Handler handler;
        Object payload;
        ImeController owner;

        public void setPayload(Object newPayload) {
            payload = newPayload;
        }

        @Override
        public void run() {
            // Each round refreshes all keys and posts the current payload, so a setPayload before
            // the next wake-up changes the next message only.
            try {
                // Refreshes the keys, posts the payload and then waits until it is woken up again
                while (true) {
                    owner.refreshKeys(255);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = payload;
                    postMessage(message);
                    // wait() must run while holding workerLock, or it throws
                    // IllegalMonitorStateException; a spurious wake-up also starts another round.
                    synchronized (owner.workerLock) {
                        owner.workerLock.wait();
                        boundHandler = handler;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        protected RefreshWorker() {
            super(null, null);
        }
    }

    class ResourceCheckTask implements Runnable {
        @Override
        public void run() {
            ImeController controller = ImeController.this;
            boolean ready = controller.resourceReady;
            ImeController self = ImeController.this;
            // The non-short-circuit | still calls checkResourcePath when resourceReady is already
            // true, and once true the flag stays true.
            controller.resourceReady = ready | self.checkResourcePath(self.host.getService().getContext().getPackageResourcePath());
        }
    }

    /**
     * Holds one event and its two arguments.
     */
    class PendingEvent {
        int what;
        Object arg1;
        Object arg2;

        public PendingEvent(int what, Object arg1, Object arg2) {
            this.what = what;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    /**
     * Reads the engine option, changes its flag bits for the panel type and flags, and writes it
     * back with setOption; nothing applies until that call.
     */
    private void applyEngineOptions(InputEngine targetEngine, int panelFlags, int type) {
        // Type 32 and every type other than 14 and 2 get the same handling: only mFlagEx bits 8
        // and 4 are cleared.
        if (type != 32) {
            if (type == 14) {
                IMOption option = targetEngine.getOption();
                option.mFlag &= ~0x1000000L;
                // Type 14 always starts with mFlag bit 0x1000000 and mFlagEx bit 8 cleared.
                option.mFlagEx = ~8L & option.mFlagEx;
                if (!isFloatingKeyboard()) {
                    option.mFlagEx |= 0x20L;
                } else {
                    option.mFlagEx &= ~0x20L;
                }
                // With panel flag bit 2, the input kind picks at most one of mFlag bits 0x200 and
                // 0x1000000; kind 4, any other kind, and no bit 2 clear both.
                if ((panelFlags & 2) != 0) {
                    int inputKind = InputEditorHelper.getInputKind(editorInfo, host);
                    if (inputKind != 4) {
                        switch (inputKind) {
                            case 1:
                                option.mFlag &= ~0x200L;
                                option.mFlag |= 0x1000000L;
                                break;
                            case 2:
                                option.mFlag &= ~0x1000000L;
                                option.mFlag |= 0x200L;
                                break;
                            default:
                                option.mFlag &= ~0x1000000L;
                                option.mFlag &= ~0x200L;
                                break;
                        }
                    } else {
                        option.mFlag &= ~0x1000000L;
                        option.mFlag &= ~0x200L;
                    }
                } else {
                    option.mFlag &= ~0x1000000L;
                    option.mFlag &= ~0x200L;
                }
                // Panel flag bit 1 selects mFlag 0x400000 over 0x40; without it 0x40 is set and
                // mFlagEx bit 4 is also cleared.
                if ((panelFlags & 1) != 0) {
                    option.mFlag |= 0x400000L;
                    option.mFlag &= ~0x40L;
                } else {
                    option.mFlag &= ~0x400000L;
                    option.mFlag |= 0x40L;
                    option.mFlagEx &= ~4L;
                }
                targetEngine.setOption(option);
            } else if (type == 2) {
                IMOption option = targetEngine.getOption();
                option.mFlag &= ~0x1000000L;
                option.mFlag &= ~0x200L;
                // Type 2 sets mFlagEx bit 8 either way; bit 1 only decides whether bit 4 is kept.
                if ((panelFlags & 1) != 0) {
                    option.mFlagEx = 8L | option.mFlagEx;
                } else {
                    option.mFlagEx = 8L | option.mFlagEx;
                    option.mFlagEx &= ~4L;
                }
                targetEngine.setOption(option);
            } else {
                IMOption option = targetEngine.getOption();
                option.mFlagEx = ~8L & option.mFlagEx;
                option.mFlagEx &= ~4L;
                targetEngine.setOption(option);
            }
        } else {
            IMOption option = targetEngine.getOption();
            option.mFlagEx = ~8L & option.mFlagEx;
            option.mFlagEx &= ~4L;
            targetEngine.setOption(option);
        }
    }

    private boolean showPanel(int switchMode, int flags) {
        // In floating mode bits 16 to 19 are replaced with 0x10000; for example 0x20012 becomes
        // 0x10012.
        if (KeyboardMode.isFloating()) {
            flags = flags & ~0xf0000 | 0x10000;
        }
        this.host.getViewController().dismissPopups();
        this.host.getTipManager().dismiss();
        ToolboardManager.closeAll();
        ToolboardManager.reset();
        VoiceInputManager.getInstance(this.host).stop();
        Translator.getInstance().close();
        MagicVoiceManager.getInstance().detach(this.host);
        InputEngine currentEngine = this.host.getEngineManager().getCurrentEngine();
        if (currentEngine != null && currentEngine.getSession().GetInfoContext().mTempMode != 1) {
            currentEngine.getSession().GetInfoContext().mTempMode = 1;
        }
        // Type 34 falls back to type 30 when the wide keyboard is off.
        if (panelType == 34 && !SettingsManager.getInstance().isWideKeyboardEnabled()) {
            panelType = 30;
        }
        SkinPanelBase panel = panelManager.createPanel(panelType, flags, 0);
        if (panel == null) {
            // Orientation 2 is landscape; a type 30 panel that can't be built there is retried as
            // type 34.
            if (panelType == 30 && this.host.getContext().getResources().getConfiguration().orientation == 2) {
                panel = panelManager.createPanel(34, flags, 0);
                if (panel == null) {
                    return false;
                }
            } else if ((panelType != 1002 || this.host.getContext().getResources().getConfiguration().orientation != 2) && panel == null) {
                return false;
            }
        }
        ImeHost imeHost = this.host;
        if (imeHost != null && imeHost.getHintPopup() != null) {
            this.host.getHintPopup().dismiss();
        }
        if (panel != null) {
            // Depending on the switch mode, the stack is either reset to this panel alone or this
            // panel is moved to the top.
            if (shouldResetStack(switchMode)) {
                panelStack.clear();
                panelStack.push(panel);
            } else {
                int size = panelStack.size();
                if (size > 0) {
                    // Drop an earlier entry of the same panel type and layout before pushing it again
                    int index = 0;
                    SkinPanelBase duplicate;
                    while (true) {
                        if (index >= size) {
                            duplicate = null;
                            break;
                        }
                        // Only the low byte of the flags is compared; 0x101 and 0x001 count as the
                        // same layout, and only the first match is removed.
                        if (panelStack.get(index).getPanelType() == panel.getPanelType() && (panelStack.get(index).getPanelFlags() & 0xff) == (panel.getPanelFlags() & 0xff)) {
                            duplicate = panelStack.get(index);
                            break;
                        }
                        index++;
                    }
                    if (duplicate != null) {
                        panelStack.remove(duplicate);
                    }
                    panelStack.push(panel);
                } else {
                    panelStack.push(panel);
                }
            }
            currentPanel = panel;
            // prepare runs before both getCandidate calls, for the same type and flags.
            candidateFactory.prepare(currentPanel.getPanelType(), 0, currentPanel.getPanelFlags());
            mainCandidate = candidateFactory.getCandidate(currentPanel.getPanelType(), 0, currentPanel.getPanelFlags());
            CandidateController candidate = mainCandidate;
            if (candidate != null) {
                candidate.reset();
                // Both candidate bars are reset and given mode flags before any key refresh below.
                mainCandidate.onMessage(0, 501, getModeFlags(1), Integer.valueOf(0));
                this.host.getViewController().setCandidateController(mainCandidate);
                mainCandidate.setEditorInfo(editorInfo);
            }
            secondCandidate = candidateFactory.getCandidate(currentPanel.getPanelType(), 1, currentPanel.getPanelFlags());
            CandidateController secondary = secondCandidate;
            if (secondary != null) {
                secondary.reset();
                secondCandidate.onMessage(0, 501, getModeFlags(1), Integer.valueOf(0));
            }
            this.host.getViewController().resetCandidateBar();
            this.host.getViewController().resetComposingBar();
            if (composingHost.getComposingView() != null) {
                composingHost.getComposingView().setText("", 0L, 0L);
            }
            this.host.getViewController().hideMoreCandidates();
            this.host.getViewController().hideToolbarPopup();
            this.host.getViewController().hideSymbolPopup();
            this.host.getViewController().hideSidePanel();
            this.host.getViewController().hideExtraPanel();
            this.host.getCandidateWindow().hide();
            this.host.getKeyboardView().onPanelSwitching();
            FloatingWindow window = this.floatingWindow;
            if (window != null) {
                // The listener is cleared after close so the closed window calls back nothing.
                window.close();
                this.floatingWindow.setListener(null);
            }
            AlertDialog shownDialog = this.dialog;
            if (shownDialog != null && shownDialog.isShowing()) {
                this.dialog.dismiss();
                // The reference is dropped so a later switch doesn't dismiss the same dialog
                // again.
                this.dialog = null;
            }
            resetPanelState();
            // Only the low 16 bits go on, so the floating bits set above are not passed here.
            applyPanelFlags(switchMode, flags & 0xffff);
            if (currentPanel.getPanelType() == 14 || currentPanel.getPanelType() == 1002) {
                onPinyinPanelShown();
            }
            // A floating control is told 1021 and released on every switch; a new one must be
            // attached afterwards.
            FloatingCtrl ctrlToRelease = floatingCtrl;
            if (ctrlToRelease != null) {
                ctrlToRelease.onMessage(0, 1021, 0, null);
                floatingCtrl = null;
            }
            // Type 34 shows punctuation at the side, types with flag bit 1 or type 30 show it
            // inline, and the rest hide it and drop the punctuation candidate.
            if (currentPanel.getPanelType() == 34) {
                IQSCtrl ctrl = currentPanel.findCtrl("keyboard_punctuation");
                if (ctrl instanceof PunctuationCtrl) {
                    if (punctuationCandidate == null) {
                        // The punctuation candidate is built once and reused while panels keep a
                        // punctuation control.
                        punctuationCandidate = new CandidateController(null, this.host, 6, 0);
                    }
                    punctuationCandidate.bindPunctuationCtrl((PunctuationCtrl) ctrl);
                    IQSCtrl rightLine = currentPanel.findCtrl("keyboard_right_line");
                    punctuationCandidate.layoutSide();
                    this.host.getViewController().hideExtraPanel();
                    this.host.getViewController().clearPunctuationPanel();
                    this.host.getViewController().prepareSidePunctuation();
                    this.host.getViewController().showSidePunctuation(punctuationCandidate, rightLine);
                }
            } else if ((panel.getPanelFlags() & 1) == 0 && currentPanel.getPanelType() != 30) {
                this.host.getViewController().clearPunctuationPanel();
                this.host.getViewController().hidePunctuationPanel();
                punctuationCandidate = null;
            } else {
                IQSCtrl ctrl = currentPanel.findCtrl("keyboard_punctuation");
                if (ctrl instanceof PunctuationCtrl) {
                    if (punctuationCandidate == null) {
                        punctuationCandidate = new CandidateController(null, this.host, 6, 0);
                    }
                    this.host.getViewController().setPunctuationMode(1);
                    this.host.getViewController().clearPunctuationPanel();
                    this.host.getViewController().prepareInlinePunctuation();
                    punctuationCandidate.bindPunctuationCtrl((PunctuationCtrl) ctrl);
                    punctuationCandidate.layoutInline();
                    IQSCtrl topLine = currentPanel.findCtrl("keyboard_top_line");
                    IQSCtrl bottomLine = currentPanel.findCtrl("keyboard_bottom_line");
                    this.host.getViewController().showInlinePunctuation(punctuationCandidate, topLine, bottomLine);
                } else {
                    this.host.getViewController().clearPunctuationPanel();
                    this.host.getViewController().hidePunctuationPanel();
                    punctuationCandidate = null;
                }
            }
            refreshKeys(255);
            updateKeyStates(239);
            // 1025 is sent unless the engine is in state 5 with no candidates and the bar not
            // pinned; type 30 never gets it.
            if ((currentEngine != null && currentEngine.getSession().GetInfoContext().mStateId == 5 && mainCandidate.getCandidateCount() == 0
                    && !SettingsManager.getInstance().isCandidateBarPinned() ? 0 : 1) != 0 && currentPanel.getPanelType() != 30) {
                mainCandidate.getContainerCtrl().dispatch(1025, null, Integer.valueOf(0));
            }
            CandidateController mainCand = mainCandidate;
            if (mainCand != null) {
                // The low nibble of displayFlags goes to the candidates; the panel gets both
                // nibbles separately, for example 0x23 as 0x3 and then 0x20.
                mainCand.onMessage(0, 501, displayFlags & 0xf, Integer.valueOf(0));
            }
            CandidateController secondCand = secondCandidate;
            if (secondCand != null) {
                secondCand.onMessage(0, 501, displayFlags & 0xf, Integer.valueOf(0));
            }
            updateCapsLock(false);
            settings.setKeyboardState(1);
            currentPanel.onMessage(0, 501, displayFlags & 0xf, Integer.valueOf(0));
            currentPanel.onMessage(0, 501, displayFlags & 0xf0, Integer.valueOf(0));
            this.host.getViewController().setCurrentPanel(currentPanel);
            if (currentPanel.getPanelType() == 30) {
                this.host.getViewController().showFullKeyboardExtras(currentPanel);
            } else if (currentPanel.getPanelType() == 34) {
                this.host.getViewController().showSidePanel();
            } else {
                this.host.getViewController().hideSidePanel();
                this.host.getViewController().hideExtraPanel();
            }
            this.host.getKeyboardView().onPanelSwitched();
            dispatchCommand(1013, Integer.valueOf(4865), Boolean.valueOf(extractViewShown));
            this.host.getGuideManager().update();
            this.host.getStatusBar().refresh();
            // The panel is marked ready only after every view, guide and status update above.
            this.host.getViewController().setPanelReady(true);
            return true;
        }
        return false;
    }

    /**
     * Returns 1 when a symbol panel is shown or the action is unknown, otherwise the dispatch
     * result or 0.
     */
    public int switchKeyboard(int action, Object arg) {
        switch (action) {
            case 1:
                break;
            case 2:
                {
                    InputEngine current = engine;
                    if (current != null && current.getSession().GetInfoContext().mStateId == 2) {
                        SkinPanelBase panel = currentPanel;
                        if (panel != null && (panel.getPanelType() == 30 || currentPanel.getPanelType() == 34) && (currentPanel.getPanelType() != 14 || (currentPanel.getPanelFlags() & 2) == 0)) {
                            return 0;
                        }
                    }
                    break;
                }
            // Goes back: type 14 and 1002 follow panel history, other panels return to the panel
            // under them on the stack.
            case 3:
                {
                    SkinPanelBase panel = currentPanel;
                    if (panel != null && panel.getPanelType() == 29) {
                        host.getService().performContextMenuAction(android.R.id.stopSelectingText);
                    }
                    SkinPanelBase shown = currentPanel;
                    if (shown != null && (shown.getPanelType() == 14 || currentPanel.getPanelType() == 1002)) {
                        PanelHistory.Record record = panelManager.getLastRecord();
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("b12");
                        // With no history, falls back to type 2 with the service flags plus bit 1.
                        if (record == null) {
                            return dispatchCommand(1011, Integer.valueOf(2), Integer.valueOf(host.getService().getPanelFlags() | 1));
                        }
                        if (record.type != 30) {
                            int type = record.type;
                        }
                        Integer integer = record.type;
                        int serviceFlags = host.getService().getPanelFlags();
                        return dispatchCommand(1011, integer, Integer.valueOf(record.flags | serviceFlags));
                    }
                    // Removes the current panel so the one below it becomes the target.
                    if (panelStack.size() > 0) {
                        panelStack.pop();
                    }
                    SkinPanelBase previous = null;
                    if (panelStack.size() != 0) {
                        previous = panelStack.peek();
                    }
                    if (previous != null) {
                        if (previous.getPanelType() != 30) {
                            previous.getPanelType();
                        }
                        Integer integer = previous.getPanelType();
                        int serviceFlags = host.getService().getPanelFlags();
                        // The earlier panel's low flag byte is combined with the service flags.
                        return dispatchCommand(1011, integer, Integer.valueOf(previous.getPanelFlags() & 0xff | serviceFlags));
                    }
                    // With an empty stack, the preferred panel from settings is used.
                    PanelPreference preference = PanelPreference.from(settings);
                    if (preference.getPanelType() != 30) {
                        preference.getPanelType();
                    }
                    return dispatchCommand(1011, Integer.valueOf(preference.getPanelType()), Integer.valueOf(preference.getPanelFlags() | keyboardConfig.getFlags()));
                }
            case 4:
                {
                    SkinPanelBase panel = currentPanel;
                    if (panel != null) {
                        int panelFlags = panel.getPanelFlags();
                        // Turns bit 1 on and bit 2 off, for example 0x12 becomes 0x11; if bit 1 is
                        // already set, nothing is dispatched.
                        if ((panelFlags & 1) == 0) {
                            return dispatchCommand(1011, Integer.valueOf(2), Integer.valueOf(panelFlags & ~2 | 1));
                        }
                    }
                    break;
                }
            case 5:
                {
                    SkinPanelBase panel = currentPanel;
                    if (panel != null) {
                        int panelFlags = panel.getPanelFlags();
                        // Mirror of the case above: 0x11 becomes 0x12.
                        if ((panelFlags & 2) == 0) {
                            return dispatchCommand(1011, Integer.valueOf(2), Integer.valueOf(panelFlags & ~1 | 2));
                        }
                    }
                    break;
                }
            case 6:
                {
                    int currentType = host.getSkinManager().getCurrentPanel().getPanelType();
                    int flags;
                    if (KeyboardMode.isFloating()) {
                        // 65552 is 0x10010: the floating bit 0x10000 plus bit 0x10 used in the
                        // other branch.
                        flags = 65552;
                    } else {
                        flags = keyboardConfig.getFlags() | 0x10;
                    }
                    int symbolType;
                    if (PanelTypeRules.isCompactPanel(currentType, host.getSkinManager().getCurrentPanel().getPanelFlags())) {
                        symbolType = 1003;
                    } else if (currentType == 30 && !settings.isWideKeyboardEnabled()) {
                        symbolType = 1001;
                    } else {
                        symbolType = 1000;
                    }
                    // The choice is recorded before creation, so it is kept even if the panel
                    // can't be built.
                    SymbolPanelSettings.getInstance().setLastPanel(symbolType, flags);
                    SkinPanelBase symbolPanel = panelManager.createPanel(symbolType, flags, 0);
                    if (symbolPanel != null) {
                        if (currentType == 4 && imAdapter.getlPinyinLockState()) {
                            processFunctionKey(16);
                        }
                        // Composing is cleared when there is no native composing or the type is 4
                        // or 5, except type 12 while stroke input is active.
                        if ((!imAdapter.haveComposingNative() || currentType == 5 || currentType == 4)
                                && (currentType != 12 || !StrokeInputState.getInstance().isActive())) {
                            clearComposing();
                        }
                        hideCandidates();
                        String text = filterText(getCurrentText());
                        try {
                            // A null pointer while showing the panel is only logged; the floating
                            // setup below still runs and 1 is returned.
                            host.getViewController().showSymbolPanel(symbolPanel, text);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        if (isFloatingKeyboard()) {
                            IQSCtrl ctrl = symbolPanel.findCtrl("pnl_symbol");
                            if (ctrl != null && ctrl instanceof SymbolPanelCtrl) {
                                ((SymbolPanelCtrl) ctrl).handleCommand(-3, Integer.valueOf(0), Integer.valueOf(0));
                            }
                        }
                        if (!host.getViewController().isSymbolKeyboardLocked() && isFloatingKeyboard()) {
                            host.getViewController().setSymbolKeyboardActive(true);
                            ((KeyboardViewController) host.getViewController()).attachFloatingCtrl(symbolPanel, floatingCtrl);
                        } else {
                            host.getViewController().setSymbolKeyboardActive(false);
                        }
                        return 1;
                    }
                    break;
                }
            case 7:
                {
                    int configFlags = keyboardConfig.getFlags();
                    PanelPreference preference = PanelPreference.from(settings);
                    int type = preference.getPanelType();
                    int preferredFlags = preference.getPanelFlags();
                    return dispatchCommand(1011, Integer.valueOf(type), Integer.valueOf(configFlags | preferredFlags));
                }
            default:
                return 1;
        }
        return 0;
    }

    public SkinPanelBase getCurrentPanel() {
        return currentPanel;
    }

    public SkinPanelBase popPanel() {
        // An empty stack gives null instead of EmptyStackException.
        if (panelStack.size() < 1) {
            return null;
        }
        return panelStack.pop();
    }
}
