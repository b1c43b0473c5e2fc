package com.tencent.qqpinyin.input;

import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.settings.BytePair;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.ctrl.NumberGridCtrl;
import com.tencent.qqpinyin.skin.ctrl.SymbolPanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.CandidateList;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputSink;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.layout2.SoftKeyboardManager;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.util.InputEditorUtil;
import java.util.Stack;

public final class InputController implements CtrlListener {
    private IMAdaptSogou imAdapter;

    private ImeSession imSession;

    private SettingsManager settings;
    SkinHost skinContext;
    private InputSink inputState;
    private Composer composer;
    private EditorInfo editorInfo;

    private String lastCommit = "";

    NumberGridCtrl msgTarget;

    private boolean enabled2 = true;
    boolean suspended;
    private Stack<AbstractPanel> stateStack = new Stack<>();

    private boolean active = true;

    final int defaultMode;
    final int initialMode;

    AbstractPanel currentState;

    final class MessageLoopTask extends MessageTask {
        InputController controller;
        Handler h;
        Object data;

        protected MessageLoopTask() {
            super(null, null);
        }

        @Override
        public final void run() {
            try {
                while (true) {
                    controller.updateInputMode();
                    Message m = h.obtainMessage();
                    m.what = 1;
                    m.obj = data;
                    sendMessage(m);
                    // The loop blocks here until another thread notifies on the same lock, so one
                    // message is sent per wake-up. An interrupt ends the loop for good.
                    synchronized (controller.lock) {
                        controller.lock.wait();
                        handler = h;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * The payload is read on each iteration, so a new value goes out with the next message,
         * not the current one.
         */
        public final void setPayload(Object param) {
            this.data = param;
        }
    }

    final class PendingEvent {
        int code;
        Object arg1;
        Object arg2;

        public PendingEvent(int code, Object arg1, Object arg2) {
            this.code = code;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    final class PackageCheckTask implements Runnable {
        @Override
        public final void run() {
            boolean dup = hasDuplicateZipEntry(
                    skinContext.getRenderContext().getContext().getPackageResourcePath());
            // Once a duplicate is found the flag stays set; this task never clears it.
            dupPackage |= dup;
        }
    }

    /**
     * Returns 1 when the panel is shown or the state is unknown, 0 when nothing applies, otherwise
     * the result of handleMessage2.
     */
    private int dispatchAction(int state) {
        switch (state) {
            case 1:
                return 0;
            case 6:
                int tmpState = this.skinContext.getLayoutManager().getCurrentPanel().getPanelId();
                // The ternary binds looser than "|", so with floating enabled the flags are
                // exactly 65552 (65536 | 16) and the candidate count is ignored; otherwise they
                // are 16 | count, e.g. count 3 gives 19.
                int stateFlags = FloatingKeyboardController.isFloatingEnabled() ? 65552 : 16 | composer.getCandidateCount();
                AbstractPanel pnl = composer.getCandidateCount() == 65536 && tmpState == 30 && !settings.isHwFullOpen() ?
                        this.inputState.getSlotAt(1001, stateFlags) : this.inputState.getSlotAt(1000, stateFlags);
                // Bails out before any composition or flag change when no slot matches.
                if (pnl == null) {
                    return 0;
                }
                // In panel 4 with the pinyin lock on, flag 16 is cleared before the composition
                // reset below.
                if (tmpState == 4 && this.imAdapter.getlPinyinLockState()) {
                    updateFlags(16, false);
                }

                // The composition is dropped when nothing is composing natively, or always for
                // panels 4 and 5.
                if ((!this.imAdapter.haveComposingNative())
                        || (tmpState == 5) || (tmpState == 4)) {
                    resetComposition();
                }
                updateInputMode();
                String ss;
                switch (this.currentState.getState()) {
                    case 2:
                        ss = "最近";
                        break;
                    case 10:
                    case 14:
                    case 1002:
                        switch (InputEditorUtil.getKeyboardType(this.editorInfo,
                                this.skinContext)) {
                            case 1:
                                ss = "网址";
                                break;
                            case 2:
                                ss = "邮箱";
                                break;
                            case 4:
                                ss = "英文";
                                break;
                            default:
                                ss = "英文";
                                break;
                        }
                        break;
                    default:
                        ss = "最近";
                        break;
                }
                // Fall back step by step until a tab the panel actually offers is found
                while (!ss.equals("最近")) {
                    boolean match = false;
                    CandidateList ctrl = this.skinContext.getTextManager();
                    int n = ctrl.getSize();
                    for (int i = 0; i < n; i++) {
                        if (ss.equals(ctrl.getStringAt(i))) {
                            match = true;
                            break;
                        }
                    }
                    if (match) {
                        break;
                    }
                    if (ss.equals("英文")) {
                        ss = "最近";
                    } else if (ss.equals("网址")) {
                        ss = "英文";
                    } else if (ss.equals("邮箱")) {
                        ss = "英文";
                    } else {
                        ss = "最近";
                    }
                }

                try {
                    this.skinContext.getViewManager().showPanel(pnl, ss);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // For password fields the symbol control gets message -3. The instanceof test also
                // skips a missing control.
                if (this.isPasswordInput()) {
                    IQSCtrl symbolCtrl = pnl.findCtrl("pnl_symbol");
                    if (symbolCtrl != null && symbolCtrl instanceof SymbolPanelCtrl) {
                        ((SymbolPanelCtrl) symbolCtrl).handleMessage2(-3,
                                Integer.valueOf(0), Integer.valueOf(0));
                    }
                }

                // Expansion and binding happen only for a collapsed view in a password field;
                // every other case collapses and refreshes.
                if (!this.skinContext.getViewManager().isExpanded() && this.isPasswordInput()) {
                    this.skinContext.getViewManager().setExpanded(true);
                    ((CandidateViewController) this.skinContext.getViewManager()).bindPanel(pnl,
                            this.msgTarget);
                } else {
                    this.skinContext.getViewManager().setExpanded(false);
                    this.skinContext.getViewManager().refresh();
                }

                return 1;
            case 7:
                stateFlags = composer.getCandidateCount();
                BytePair modePair = BytePair.of(settings);
                int s1 = modePair.getHigh();
                stateFlags |= modePair.getLow();
                return handleMessage2(1011, s1, stateFlags);
            case 4:
                if (this.currentState != null) {
                    stateFlags = this.currentState.getFlags();
                    if ((stateFlags & 1) == 0) {
                        // Clears bit value 2 and sets bit value 1, e.g. flags 6 become 4 | 1 = 5.
                        // The switch is only requested when bit 1 was clear, so a repeat call
                        // returns 0.
                        stateFlags = (stateFlags & -3) | 1;
                        return handleMessage2(1011,
                                2, stateFlags);
                    }
                }
                return 0;
            case 5:
                if (this.currentState != null) {
                    stateFlags = this.currentState.getFlags();
                    if ((stateFlags & 2) == 0) {
                        // Mirror of the previous case: clears bit 1 and sets bit 2, e.g. flags 5
                        // become 4 | 2 = 6.
                        stateFlags = (stateFlags & -2) | 2;
                        return handleMessage2(1011, 2,
                                stateFlags);
                    }
                }
                return 0;
            case 3:
                if (this.currentState != null && this.currentState.getState() == 29) {
                    skinContext.getRenderContext().performTextAction(android.R.id.stopSelectingText);
                }

                if (this.currentState != null &&
                        (this.currentState.getState() == 14 ||
                                this.currentState.getState() == 1002)) {
                    SoftKeyboardManager.KeyboardTypeItem firstSlot = inputState.getFirstSlot();
                    ReportManager.getInstance().report("b12");
                    // With no first slot, state 2 is requested with the display flags plus bit 1.
                    if (firstSlot == null) {
                        return handleMessage2(1011,
                                2, skinContext.getRenderContext().getDisplayFlags() | 1);
                    }

                    if (firstSlot.typeId != 30) {
                        int typeId = firstSlot.typeId;
                    }
                    return handleMessage2(1011, firstSlot.typeId,
                            skinContext.getRenderContext().getDisplayFlags() | firstSlot.typeMode);
                }

                // Drops the current top, then returns to the entry beneath it. When the stack
                // becomes empty, the mode comes from the settings pair instead.
                if (this.stateStack.size() > 0) {
                    this.stateStack.pop();
                }

                AbstractPanel topState = (this.stateStack.size() == 0) ? null : this
                        .stateStack.peek();
                if (topState != null) {
                    if (topState.getState() != 30) {
                        s1 = topState.getState();
                    }
                    return this.handleMessage2(1011,
                            topState.getState(), skinContext.getRenderContext().getDisplayFlags()
                                    | (topState.getFlags() & 0xff));
                }

                // Fallback: the high byte of the settings pair is the state, and its low byte OR
                // the candidate count forms the flags.
                modePair = BytePair.of(settings);
                s1 = modePair.getHigh();
                if (s1 != 30) {
                    s1 = modePair.getHigh();
                }
                stateFlags = modePair.getHigh();
                int modeFlags = modePair.getLow();
                modeFlags |= composer.getCandidateCount();
                return this
                        .handleMessage2(1011, stateFlags, modeFlags);
            case 2:
                if (imSession != null) {
                    if (imSession.getContext().GetInfoContext().mStateId
                            == 2) {
                        if (this.currentState != null) {
                            if (this.currentState.getState() == 30 ||
                                    this.currentState.getState() == 34) {
                                if (this.currentState.getState() != 14 ||
                                        (this.currentState.getFlags() & 2) == 0) {
                                    return 0;
                                }
                            }
                        }
                    }
                }
                return 0;
            default:
                return 1;
        }
    }


    public final AbstractPanel getCurrentState() {
        return this.currentState;
    }

    /**
     * Returns null on an empty stack instead of letting Stack.pop throw EmptyStackException.
     */
    public final AbstractPanel popState() {
        return this.stateStack.size() <= 0 ? null : this.stateStack.pop();
    }
}
