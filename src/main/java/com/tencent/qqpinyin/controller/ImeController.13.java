package com.tencent.qqpinyin.controller;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.calculator.Calculator;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMOption;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.PreferenceStore;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.keyboard.KeyboardPanel;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.voice.VoiceInputManager;
import java.util.Queue;

/**
 * Routes keyboard, candidate and input-mode events between the skin panels, the candidate views
 * and the input engine.
 */
public class ImeController implements ControlCallback {

    /**
     * Applies keyboard-height slider drags to the floating panel, then stores the chosen size and
     * reports it.
     */
    private class ScaleListener implements KeyboardHeightSlider.AdjustListener {
        private CandidateInputController client;

        public ScaleListener() {
            // The client is looked up once here, so every later callback acts on the animator that
            // was current when the listener was built.
            this.client = (CandidateInputController) ImeController.this.host.getAnimator();
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragUpdate() {
            this.client.placeholder();
        }

        @Override
        public void onDragEnd() {
            this.client.placeholder();
            int width = this.client.getFloatingPanel().getWidth();
            int height = this.client.getFloatingPanel().getKeyboardHeight();
            // The setting is one-based: scale-table index 0 is stored as skin size 1.
            ImeController.this.settings.setSkinSize(this.client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            ImeController.this.onKeyboardSizeChanged(width, height);
        }

        @Override
        public void onTouchUp() {
            // Only hides the panel; the size is saved by onDragEnd or onReset, not here.
            this.client.hideFloatingPanel();
            ImeController.this.handleCommand(5102);
        }

        @Override
        public void onReset() {
            this.client.placeholder();
            // The panel is hidden before its size is read, and the size is then saved the same way
            // onDragEnd saves it.
            this.client.hideFloatingPanel();
            int width = this.client.getFloatingPanel().getWidth();
            int height = this.client.getFloatingPanel().getKeyboardHeight();
            ImeController.this.settings.setSkinSize(this.client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            ImeController.this.onKeyboardSizeChanged(width, height);
            ImeController.this.handleCommand(5102);
        }


    }

    class PackageCheckTask implements Runnable {
        @Override
        public void run() {
            // OR-ing keeps the flag sticky: once a check returns true, later runs cannot clear it.
            ImeController.this.packageChecked = ImeController.this.packageChecked | ImeController.this.checkZipDuplicateEntries(ImeController.this.host.getInputController().getInputService().getPackageResourcePath());
        }
    }

    class PendingEvent {
        Object arg1;
        Object arg2;
        int code;

        public PendingEvent(int code, Object arg1, Object arg2) {
            this.code = code;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    /**
     * Posts the payload as a what=1 message, then blocks on the owner's lock until notified, round
     * after round; an interrupt is the only way out.
     */
    class MessageLoopTask extends BaseTask {
        Handler handler2;
        Object payload;
        ImeController owner;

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
                    this.owner.updateCandidateStyle(255);
                    Message msg = this.handler2.obtainMessage();
                    msg.what = 1;
                    msg.obj = this.payload;
                    postMessage(msg);
                    // Wait until the owner signals on its lock before the next round
                    synchronized (this.owner.lockBytes) {
                        this.owner.lockBytes.wait();
                        activeHandler = this.handler2;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private PanelManager layoutFactory ;
    private ImeSessionHolder skinListener ;
    private SkinPanelBase inputState ;
    Queue<PendingEvent> eventQueue;
    private CandidateController candidateView ;
    private InputController inputController ;
    NumberPadCtrl keyboardCtrl ;
    private EditorInfo editorInfo ;
    private ControlProvider composition;
    private ImeSession inputSession ;
    private SkinComponents host ;
    private CandidateController candidateViewN ;
    private SettingsManager settings ;
    private CandidateController auxCandidates ;
    ElapsedTimer helperWindow ;
    boolean busy ;
    AlertDialog alertDialog; 
    private int inputType ;
    private SkinPanelHost candFactory;
    private IMProxy imProxy;
    private IMAdaptSogou imAdapter ;
    private String composingText = "";
    private CloudCandTask pendingTask = null;
    private Queue<Integer> pendingKeys;
    private boolean ready = false;
    private int commitDelta = 0;
    private boolean committing = false;
    private boolean dirty = false;
    private boolean enabled = true;
    private final String[] symbolSeparators = new String[]{"-", "_", "/", "\\", "@"};
    private boolean adjustingKeyboard = false;
    private int lastCommitLen;
    private boolean cloudEnabled;
    private int lastCommitShift;
    private boolean composingActive;
    private boolean candidateActive ;
    /**
     * Returns true only when the key was used for candidate navigation; false lets the caller pass
     * the key on.
     */
    private boolean handleHardwareKey(int keyCode, KeyEvent event) {
        boolean handled = true;
        int modifierFlags = this.settings.getModifierFlags();
        // Not consumed when there is no session, the session is in state 1, there is no candidate
        // view, or the candidates are not of type 0.
        if (this.inputSession == null
                || this.inputSession.getContext().GetInfoContext().mStateId == 1
                || this.candidateView == null
                || this.candidateView.getCandType() != 0) {
            return false;
        }
        // Android key codes 55/56 are comma/period, 61 is tab, 69/70 are minus/equals and 71/72
        // are the left/right brackets. Each is used only when its modifier bit is set (1, 8, 2 and
        // 4 respectively, with shift also enabling comma/period). Up, comma, minus and left
        // bracket send 5006; down, period, tab, equals and right bracket send 5005.
        switch (keyCode) {
            case 55:
                if (event.isShiftPressed() || (modifierFlags & 1) != 0) {
                    // The commit buffer is cleared both before and after the callback, so the
                    // callback neither sees nor leaves pending commit text.
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 56:
                if (event.isShiftPressed() || (modifierFlags & 1) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 61:
                if ((modifierFlags & 8) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 69:
                if ((modifierFlags & 2) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 70:
                if ((modifierFlags & 2) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 71:
                if ((modifierFlags & 4) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case 72:
                if ((modifierFlags & 4) != 0) {
                    this.inputSession.getContext().GetCommit().Clear();
                    this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    this.inputSession.getContext().GetCommit().Clear();
                    return handled;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                this.inputSession.getContext().GetCommit().Clear();
                this.candidateView.handleCallback(5006, Integer.valueOf(0), Integer.valueOf(0));
                updateState(1);
                this.inputSession.getContext().GetCommit().Clear();
                return handled;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                this.inputSession.getContext().GetCommit().Clear();
                this.candidateView.handleCallback(5005, Integer.valueOf(0), Integer.valueOf(0));
                updateState(1);
                this.inputSession.getContext().GetCommit().Clear();
                return handled;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                this.inputSession.getContext().GetCommit().Clear();
                // The commit is not cleared afterwards, so whatever the 5007 callback leaves in it
                // stays for the caller.
                this.candidateView.handleCallback(5007, Integer.valueOf(0), Integer.valueOf(0));
                updateState(1);
                return handled;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                this.inputSession.getContext().GetCommit().Clear();
                // Any cloud request in flight is dropped before the cursor moves.
                cancelCloudTask();
                // Type 4 candidates fall through to return false, leaving the key for the editor.
                if (this.candidateView.getCandType() != 4) {
                    this.candidateView.handleCallback(5004, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    return handled;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                this.inputSession.getContext().GetCommit().Clear();
                cancelCloudTask();
                if (this.candidateView.getCandType() != 4) {
                    this.candidateView.handleCallback(5003, Integer.valueOf(0), Integer.valueOf(0));
                    updateState(1);
                    return handled;
                }
                break;
        }
        return false;
    }

    /**
     * Switches to keyboard type position: dismisses boards, configures the engine, then rebuilds
     * the keyboard panel and both candidate views.
     */
    private void switchInputMode(int position, boolean immediate) {
        if (this.inputState != null
                && this.inputState.getRowCount2() == 34
                && this.host.getAnimator().isTouchActive()) {
            this.host.getAnimator().onLayoutChanged();
        }
        if (this.inputState != null
                && this.inputState.getRowCount2() == 30) {
            this.host.getAnimator().finishLayout();
        }
        ToolboardManager.dismissBoard();
        ToolboardManager.dismissHandwriteTip();
        VoiceInputManager.create(this.host).dismissPanels();
        this.inputType = position;
        int profileType = mapKeyType(position);
        ImeSession profile = this.skinListener.getSessionAt(profileType, 8);
        if (profile != null) {
            if (this.editorInfo != null) {
                // 4080 is 0xFF0, Android's variation mask, and 16 is the URI text variation.
                if ((this.editorInfo.inputType & 4080) == 16) {
                    if (position == 26 || position == 14) {
                        IMOption options = profile.getOption();
                        options.mFlag |= 0x1000000L;
                        options.mFlagEx &= ~4L;
                        profile.setOption(options);
                    }
                } else if (position == 14) {
                    IMOption options = profile.getOption();
                    // -16777217 equals ~0x1000000L, so this clears the bit the other branches set.
                    options.mFlag &= -16777217;
                    options.mFlagEx &= ~4L;
                    profile.setOption(options);
                }
            } else if (position == 26) {
                IMOption options = profile.getOption();
                options.mFlag |= 0x1000000L;
                options.mFlagEx &= ~4L;
                profile.setOption(options);
            } else if (position == 14) {
                IMOption options = profile.getOption();
                options.mFlag &= -16777217;
                options.mFlagEx &= ~4L;
                profile.setOption(options);
            }
            setCurrentSkinPanel(profile);
            int mode = mapModifierState(8);
            // toSogouMode also sets or clears double input, so it must run before setSogouIME.
            int sid = toSogouMode(position);
            getCurrentSkinPanel().getTimestamp();
            this.imAdapter.setSogouIME(mode, sid);
        } else {
            setCurrentSkinPanel((ImeSession) null);
        }
        this.inputState = new KeyboardPanel(this.host);
        this.inputState.getPanelStyle().setStyleFlags(this.inputController.getOrientationMode() | 8);
        this.inputState.getPanelStyle().setStyleMode(position);
        // The old candidate views are reset before they are replaced, so they hold no stale
        // session.
        if (this.candidateView != null) {
            this.candidateView.resetSession();
            this.candidateView.resetCandidatesAll();
        }
        this.candidateView = this.candFactory.createCandidate(this.inputState.getRowCount2(), 0, this.inputState.getColumnCount2());
        if (this.candidateView != null) {
            this.candidateView.resetCandidatesAll();
            this.candidateView.handleCallback(0, 501, candidateMode(1), Integer.valueOf(0));
            this.host.getAnimator().attachCandidate(this.candidateView);
            this.candidateView.setEditorInfo(this.editorInfo);
        }
        if (this.auxCandidates != null) {
            this.auxCandidates.resetCandidatesAll();
        }
        this.auxCandidates = this.candFactory.createCandidate(this.inputState.getRowCount2(), 1, this.inputState.getColumnCount2());
        if (this.auxCandidates != null) {
            this.auxCandidates.resetCandidatesAll();
            this.auxCandidates.handleCallback(0, 501, candidateMode(1), Integer.valueOf(0));
        }
        this.host.getAnimator().clearAuxCandidates();
        this.host.getAnimator().hideBottomCandidates();
        if (this.composition.getControl() != null) {
            this.composition.getControl().setText("", 0L, 0L);
        }
        this.host.getAnimator().hideComposition();
        this.host.getAnimator().hideSymbolPanel();
        dispatchCommand(1014, Integer.valueOf(100), Integer.valueOf(0));
        // Always passed config 8, so persistLayout can only store the keyboard layout from here.
        persistLayout(position, 8);
        this.host.getThemeLoader().attachPanel(this.inputState);
        this.host.getCandidateClient().resetPanel();
    }

    // Maps a keyboard type to the engine mode passed to setSogouIME
    private int toSogouMode(int position) {
        this.imAdapter.setDoubleInputOn(false);
        switch (position) {
            case 0:
                return 2;
            case 2:
            case 3:
                return 2;
            case 4:
                return 7;
            case 5:
                return 3;
            case 6:
            case 7:
            case 8:
            case 9:
                return 2;
            case 10:
            case 11:
                return 1;
            case 12:
                return -1;
            case 14:
                return 1;
            case 26:
                return 1;
            case 30:
                return 4;
            case 31:
                this.imAdapter.setDoubleInputOn(true);
                return 2;
            case 32:
                return 6;
            case 34:
                return 5;
            case 1002:
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Only the listed types are resized and saved; any other type is ignored. Type 31 always
     * stores 2, whatever value is passed.
     */
    public void saveKeyboardParam(int type, int value) {
        if (type == 31) {
            value = 2;
        }
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 30:
            case 31:
            case 34:
                this.layoutFactory.resizePanel(type, value);
                this.settings.setKeyboardParam(type, value);
                return;
            default:
                return;
        }
    }

    /**
     * Only type 14 is handled. If enabling it (flag 1) cannot create the panel, a toast is shown
     * and flag 2 is stored instead.
     */
    public void setKeyboardFlag(int type, int flag) {
        if (type == 14) {
            if (flag == 1 && this.layoutFactory.createPanel(14, 65537, 0) == null) {
                ToastUtil.makeText(this.host.getContext(), com.tencent.qqpinyin.R.string.no_t_enkeyboard, 0).show();
                this.layoutFactory.setPanelPosition(14, 2);
                this.settings.setKeyboardFlag(14, 2);
                return;
            }
            this.layoutFactory.setPanelPosition(type, flag);
            this.settings.setKeyboardFlag(type, flag);
        }
    }

    private void hideStatusIcon2() {
        this.host.getInputController().getInputService().hideStatusIcon();
    }

    public void closeSession() {
        finishComposition();
        this.host.getAnimator().hideSymbolPanel();
        this.host.getAnimator().resetCandidates();
        this.host.getCandidateView().clearComposition();
        if (this.helperWindow != null) {
            // The callback is notified once and then detached, so a later close will not notify it
            // again.
            this.helperWindow.notifyCallback();
            this.helperWindow.setCallback(null);
        }
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
            // Set to null so a later close skips the dismissal.
            this.alertDialog = null;
        }
    }

    /**
     * Every step tolerates missing parts, so this can run at any point in the session.
     */
    public void finishComposition() {
        if (this.composition != null && this.composition.getControl() != null) {
            String text = this.composition.getControl().getText();
            // Empty composition text is left untouched.
            if (text != null && text.length() > 0) {
                this.composition.getControl().setText("", 0L, 0L);
            }
            if (this.host.getCloudCandidates() != null) {
                this.host.getCloudCandidates().cancel();
            }
        }
        if (!(this.host == null || this.host.getAnimator() == null)) {
            this.host.getAnimator().hideComposition();
            if (this.candidateView != null && this.candidateView.getCandCount() > 0) {
                this.candidateView.resetCandidatesAll();
                if (this.candidateView.getCandType() == 0) {
                    this.host.getAnimator().attachCandidate(this.candidateView);
                } else if (this.candidateView.getCandType() == 4) {
                    this.host.getAnimator().clearAuxCandidates();
                }
                if (this.candidateViewN != null && this.inputState != null) {
                    IQSCtrl ctrl1 = this.inputState.findControl("keyboard_top_line");
                    IQSCtrl ctrl2 = this.inputState.findControl("keyboard_bottom_line");
                    this.host.getAnimator().showCandidateBetween(this.candidateViewN, ctrl1, ctrl2);
                }
            }
        }
        if (this.inputSession != null) {
            this.imProxy.resetHWCommit();
            this.inputSession.getTimestamp();
            updateStateFlags();
        }
        if (this.inputState != null) {
            this.inputState.handleEvent(0, 504, 4, Integer.valueOf(0));
        }
        if (this.candidateActive) {
            setTempHwInputing(false);
        }
        if (this.adjustingKeyboard) {
            setAdjusting(false);
        }
        if (this.cloudEnabled) {
            this.cloudEnabled = false;
        }
        // This static flag also changes candidateMode(1), so the next candidate view starts in
        // mode 1 rather than 4.
        CandidateController.contactPending = false;
        this.composingActive = false;
        Calculator.getInstance().setEnabled(false);
    }

    public void clearTipView() {
        if (this.keyboardCtrl != null) {
            this.keyboardCtrl.handleEvent(0, 1021, 0, null);
            // The reference is dropped, so a second call sends no event.
            this.keyboardCtrl = null;
        }
    }

    public void persistLayout(int position, int config) {
        // Only types accepted by isSpecialKeyType are stored, and never 1002 or 26.
        if (!isSpecialKeyType(position) || position == 1002 || position == 26) {
            return;
        }
        if (config == 8 || config == 4) {
            this.settings.setKeyboardLayout(position);
        } else if (position == 14) {
            this.settings.setCandidateLayout(2);
        } else {
            this.settings.setCandidateLayout(1);
        }
    }

    public int candidateMode(int mode) {
        // Mode 1 becomes 4 while a contact lookup is pending; modes 2 and 10 become 2; any other
        // mode becomes 4.
        switch (mode) {
            case 1:
                if (CandidateController.contactPending) {
                    return 4;
                }
                return 1;
            case 2:
                return 2;
            case 10:
                return 2;
            default:
                return 4;
        }
    }

    public void handleBackspace(int deleted) {
        boolean atSymbol = false;
        // An empty composing text counts as not ending in "@".
        if (this.composingText.length() > 0) {
            atSymbol = this.composingText.substring(this.composingText.length() - 1, this.composingText.length()).equals("@");
        }
        // Runs only for a type-14 panel with column bit 2 set and no trailing "@", or a type-26
        // panel, with the helper window not consumed and no symbol panel showing.
        if (this.inputState != null
                && (this.inputState.getRowCount2() == 14 && (this.inputState.getColumnCount2() & 2) != 0 && !atSymbol
                        || this.inputState.getRowCount2() == 26)
                && !this.helperWindow.isConsumed()
                && !this.host.getAnimator().isSymbolShowing()) {
            if (deleted > 0) {
                // A queued key takes the place of this deletion; the polled value is not used.
                if (this.pendingKeys.size() > 0) {
                    this.pendingKeys.poll().intValue();
                } else if (InputEditorHelper.getKeyboardType(this.editorInfo, this.host) != 1 && !this.candidateActive && !this.host.getClipboard().isEmpty()) {
                    finishComposition();
                }
                this.lastCommitShift = 0;
            } else if (-deleted != this.lastCommitShift) {
                finishComposition();
            } else {
                this.lastCommitShift = 0;
            }
            this.commitDelta = 0;
        }
        if (this.inputState != null && (this.inputState.getRowCount2() == 30 || this.inputState.getRowCount2() == 34)) {
            int commitLen = this.lastCommitLen;
        }
        // Candidates are refreshed whether or not the branch above ran.
        refreshCandidates();
    }

    /**
     * Keyboard types 10, 14 and 1002 choose a title by editor keyboard type; type 4 and unknown
     * types get the same title as each other.
     */
    private String getHintText() {
        switch (this.inputState.getRowCount2()) {
            case 2:
                return "\u6700\u8fd1";
            case 10:
            case 14:
            case 1002:
                int keyType = InputEditorHelper.getKeyboardType(this.editorInfo, this.host);
                if (keyType == 4) {
                    return "\u82f1\u6587";
                }
                switch (keyType) {
                    case 1:
                        return "\u7f51\u5740";
                    case 2:
                        return "\u90ae\u7bb1";
                    default:
                        return "\u82f1\u6587";
                }
            default:
                return "\u6700\u8fd1";
        }
    }

    /**
     * Falls back until it finds a title in the store. Keyboard types 1 and 2 drop to the type-4
     * title, which drops to the default title. The default title is returned as-is, which ends the
     * recursion.
     */
    private String resolveHintMode(String title) {
        if (title.equals("\u6700\u8fd1") || hasHintOption(title)) {
            return title;
        }
        if (title.equals("\u82f1\u6587")) {
            return resolveHintMode("\u6700\u8fd1");
        }
        if (title.equals("\u7f51\u5740")) {
            return resolveHintMode("\u82f1\u6587");
        }
        if (title.equals("\u90ae\u7bb1")) {
            return resolveHintMode("\u82f1\u6587");
        }
        return resolveHintMode("\u6700\u8fd1");
    }

    /**
     * Linear scan; t must be non-null, but null entries in the store are harmless because equals
     * is called on t.
     */
    private boolean hasHintOption(String t) {
        boolean exists = false;
        PreferenceStore store = this.host.getSkinDrawer();
        int count = store.getCount();
        for (int i = 0; i < count; i++) {
            if (t.equals(store.getStringAt(i))) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
