package com.tencent.qqpinyin.controller;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.HandwriteClient;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.config.AppConfig;
import com.tencent.qqpinyin.easter.EasterManager;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiUtils;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.log.LogRecorder;
import com.tencent.qqpinyin.pingback.action.report.PingbackLogger;
import com.tencent.qqpinyin.quicksymbol.QuickSymbolHelper;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.Settings;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.CandidateCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.interfaces.CandidateFactory;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinLayout;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.render.DrawContext;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.InputTask;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.InputEditorHelper;
import com.tencent.qqpinyin.util.ToastUtil;
import java.util.Queue;

public class ImeController implements ControlCallback {
    private CandidateFactory candidateFactory;
    private SkinLayout skinLayout;
    private IMAdaptSogou imAdapter;
    private SkinPanelBase inputState;
    private Queue<Integer> keyQueue;
    private CandidateController candidateView;
    private CandidateController auxCandidates;
    private CandidateController extraCandidates;
    private ImeSession inputSession;
    private int lastOrientation;
    private EditorInfo editorInfo;
    private LogRecorder logRecorder;
    private int lastKeyCode;
    private Settings settings;
    private HandwriteClient handwriteClient;
    private int inputMode2;
    private SkinComponents host;
    private InputController composition;
    private String lastInput = "";
    private InputTask pendingTask = null;
    private boolean started = false;
    private int retryCount = 0;
    private boolean keyboardShown = false;
    private boolean inputViewShown = false;
    private boolean firstShow = true;
    private IQSCtrl focusedCtrl = null;
    private boolean switching = false;
    private boolean restarting = false;
    private boolean notifyEnabled = true;
    private boolean autoShow = true;
    private boolean packageChecked = false;
    private boolean composing;
    NumberPadCtrl numberPadCtrl;
    Queue<PendingEvent> pendingEvents;
    boolean modeChanged;
    boolean ignoreNextShift;
    boolean wordExpand;
    private boolean candidateActive;

    private class ScaleListener implements KeyboardHeightSlider.AdjustListener {
        private CandidateInputController client = (CandidateInputController) host.getAnimator();

        public ScaleListener() {}

        @Override
        public void onDragEnd() {
            client.refreshFloatingPanel();
            int width = client.getFloatingPanel().getWidth();
            int keyboardHeight = client.getFloatingPanel().getKeyboardHeight();
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(width, keyboardHeight);
        }

        @Override
        public void onDragUpdate() {
            client.refreshFloatingPanel();
        }

        @Override
        public void onTouchUp() {
            client.hideFloatingPanel();
            handleCommand(5102);
        }

        @Override
        public void onReset() {
            client.refreshFloatingPanel();
            client.hideFloatingPanel();
            int width = client.getFloatingPanel().getWidth();
            int keyboardHeight = client.getFloatingPanel().getKeyboardHeight();
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(width, keyboardHeight);
            handleCommand(5102);
        }

        @Override
        public void onDragStart() {}
    }

    class MessageLoopTask extends BaseTask {
        Handler handler2;
        Object payload;
        ImeController owner;

        public void setPayload(Object payload2) {
            payload = payload2;
        }

        @Override
        public void run() {
            try {
                // Post the payload, then wait until the lock is notified before posting again.
                while (true) {
                    owner.updateCandidateStyle(255);
                    Message msg = handler2.obtainMessage();
                    msg.what = 1;
                    msg.obj = payload;
                    dispatchMessage(msg);
                    synchronized (owner.lockBytes) {
                        owner.lockBytes.wait();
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
            boolean checked = packageChecked;
            packageChecked = checked | checkZipDuplicateEntries(
                    host.getInputController().getInputService().getPackageResourcePath());
        }
    }

    class PendingEvent {
        int code;
        Object arg1;
        Object arg2;

        public PendingEvent(int code2, Object arg12, Object arg22) {
            code = code2;
            arg1 = arg12;
            arg2 = arg22;
        }
    }

    public boolean handleKey(int keyCode, Object arg) {
        switch (keyCode) {
            case 8: {
                if ((candidateView != null)
                        && ((candidateView.isEmojiSelected()) || (candidateView.isEmojiPending()))) {
                    if ((candidateView.isEmojiSelected()) || (candidateView.isEmojiPending())) {
                        candidateView.setEmojiPending(false, null);
                        candidateView.setEmojiSelected(false);
                    }
                    finishComposition();
                    return true;
                }

                if ((candidateView != null) && (candidateView.isEasterPending())) {
                    candidateView.setEasterPending(false, null);
                    finishComposition();
                    return true;
                }

                inputMode2 = 0;
                composition.sendKeyAction(KeyEvent.KEYCODE_DEL, 0, 3);
                if ((inputState.getKeyboardType() == 30) || (inputState.getKeyboardType() == 34)) {
                    handleCallback(1014, Integer.valueOf(100), Integer.valueOf(0));
                }
                return true;
            }
            case 9: {
                composition.sendKeyAction(KeyEvent.KEYCODE_TAB, 0, 3);
                return true;
            }
            case 12: {
                if (composing) {
                    getCurrentSkinPanel().getContext().GetCommit().Clear();
                    host.getInputController().commitText("", 1);
                    setComposing(false);
                    if (candidateActive) {
                        setCandidateActive(false);
                    }
                    try {
                        host.getInputController().finishInput();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SkinPanelBase panel = inputState;
                    if (panel != null && panel.getKeyboardType() == 12
                            && !Settings.getInstance().isCalculatorToastShown()
                            && AppConfig.getInstance().isCalculatorTipEnabled()) {
                        ToastUtil.makeText(host.getContext(), com.tencent.qqpinyin.R.string.calculator_toast, 0).show();
                        Settings.getInstance().setCalculatorToastShown(true);
                    }
                }
                inputState.getKeyboardType();
                finishComposition();
                handleCallback(1014, Integer.valueOf(100), arg);
                return true;
            }
            case 13: {
                resetInputState();
                handleCallback(1014, Integer.valueOf(100), Integer.valueOf(0));
                EditorInfo info = editorInfo;
                if (info != null) {
                    InputEditorHelper.handleEnterKey(info, composition);
                } else {
                    composition.sendKeyAction(KeyEvent.KEYCODE_ENTER, 0, 3);
                    imAdapter.endSuccessiveInput(new char[] {});
                }
                return true;
            }
            case 35: {
                return true;
            }
            case 36: {
                boolean selecting = inputMode2 == 2;
                composition.sendKeyToIme(0, selecting);
                return true;
            }
            case 37: {
                composition.sendKeyAction(KeyEvent.KEYCODE_DPAD_LEFT, inputMode2, 3);
                return true;
            }
            case 38: {
                composition.sendKeyAction(KeyEvent.KEYCODE_DPAD_UP, inputMode2, 3);
                return true;
            }
            case 39: {
                composition.sendKeyAction(KeyEvent.KEYCODE_DPAD_RIGHT, inputMode2, 3);
                return true;
            }
            case 40: {
                composition.sendKeyAction(KeyEvent.KEYCODE_DPAD_DOWN, inputMode2, 3);
                return true;
            }
            case 41: {
                inputMode2 = 2;
                return true;
            }
            case 48: {
                inputMode2 = 0;
                composition.commitCode(android.R.id.copy);
                return true;
            }
            case 49: {
                inputMode2 = 0;
                composition.commitCode(android.R.id.cut);
                return true;
            }
            case 50: {
                inputMode2 = 0;
                composition.commitCode(android.R.id.paste);
                return true;
            }
            case 51: {
                inputMode2 = 0;
                composition.commitCode(android.R.id.selectAll);
                return true;
            }
            case 52: {
                composition.sendKeyAction(KeyEvent.KEYCODE_DPAD_UP, 0, 3);
                return true;
            }
            case 53: {
                composition.sendKeyAction(KeyEvent.KEYCODE_DPAD_DOWN, 0, 3);
                return true;
            }
            case 54: {
                composition.commitCode(android.R.id.stopSelectingText);
                inputState.postMessage(0, 501, 1048576, Integer.valueOf(0));
                return true;
            }
            case 224: {
                toggleKeyboardMode();
                return true;
            }
            case 225: {
                IMContext context = getCurrentSkinPanel().getContext();
                if (inputState.getKeyboardType() != 34 && inputState.getKeyboardType() != 30 && !candidateActive) {
                    imAdapter.showFirstPage(context);
                }
                if (context.GetInfoContext().mFlag == 4L) {
                    imAdapter.updateQuicksymbol();
                }
                host.getHintManager().dismiss();
                host.getAnimator().clearCandidates();
                host.getCandidateBar().setExpandEnabled(false);
                // Carry the emoji and easter-egg state over to the new candidate views.
                boolean emojiSelected;
                boolean emojiPending;
                String emojiText;
                boolean easterPending;
                String easterText;
                if (candidateView != null) {
                    emojiSelected = candidateView.isEmojiSelected();
                    emojiPending = candidateView.isEmojiPending();
                    emojiText = candidateView.getEmojiText();
                    easterPending = candidateView.isEasterPending();
                    easterText = candidateView.getEasterText();
                    candidateView.detach();
                    if (arg instanceof Integer && ((Integer) arg).intValue() == 50) {
                        candidateView.resetScroll();
                    }
                } else {
                    easterText = "";
                    easterPending = false;
                    emojiSelected = false;
                    emojiText = "";
                    emojiPending = false;
                }
                candidateView = candidateFactory.create(inputState.getKeyboardType(), 0, inputState.getFlags());
                auxCandidates = candidateFactory.create(inputState.getKeyboardType(), 1, inputState.getFlags());
                candidateView.setEmojiSelected(emojiSelected);
                candidateView.setEmojiPending(emojiPending, emojiText);
                candidateView.setEmojiText(emojiText);
                candidateView.setEasterPending(easterPending, easterText);
                boolean refresh;
                if (arg instanceof Integer) {
                    Integer code = (Integer) arg;
                    if (code.intValue() == 100) {
                        refresh = false;
                    } else if (code.intValue() == 200) {
                        candidateView.setEmojiPending(false, emojiText);
                        candidateView.setEasterPending(false, easterText);
                        refresh = false;
                    } else {
                        refresh = true;
                    }
                } else {
                    refresh = true;
                }
                if (refresh) {
                    handleCallback(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCallback(1018, Integer.valueOf(3), Integer.valueOf(0));
                    if (context.GetComp().mKeyLen != 0L
                            && context.GetComp().mLen != 0L && !candidateView.isCompositionSuppressed()) {
                        notifyEnabled = false;
                        showComposition();
                        notifyEnabled = true;
                    } else {
                        host.getAnimator().hideComposingBar();
                        hideComposition();
                        candidateView.setComposingVisible(false);
                    }
                    if (candidateView.getCandType() != 4) {
                        ImeSession session = host.getSessionManager().getCurrentSession();
                        if (!(session != null && session.getContext().GetInfoContext().mStateId == 5
                                && candidateView.getCandType() == 0
                                && !Settings.getInstance().isSpaceCommitEnabled())) {
                            candidateView.getCandGrid().sendCommand(1025, null, Integer.valueOf(0));
                            int keyboardId = getCurrentSkinPanel().getKeyboardId();
                            if ((keyboardId == 30 || keyboardId == 34 || candidateActive) && composing) {
                                restoreKeyboard();
                            }
                            host.getAnimator().getStatusBar().update();
                        }
                    }
                }
                if (host.getAnimator().isPanelActive()) {
                    host.getAnimator().onSkinChanged();
                }
                if (context.GetInfoContext().mTempMode == 2 && settings.isExpandPhraseEnabled()) {
                    IQSCtrl wordCtrl = inputState.findChildByName("s_expend_word_keyboard");
                    IQSCtrl phraseCtrl = inputState.findChildByName("s_expend_phrase_keyboard");
                    if (wordCtrl != null) {
                        wordCtrl.setVisible(false);
                        wordCtrl.invalidate((DrawContext) null);
                    }
                    if (phraseCtrl != null) {
                        phraseCtrl.setSelected(false);
                        phraseCtrl.setVisible(true);
                        phraseCtrl.invalidate((DrawContext) null);
                    }
                }
                return true;
            }
            case 226: {
                if (inputState.getKeyboardType() != 34 && inputState.getKeyboardType() != 30 && !candidateActive) {
                    imAdapter.showFirstPage(getCurrentSkinPanel().getContext());
                }
                if (inputState.getKeyboardType() == 34 && host.getAnimator().isTouchActive()) {
                    host.getAnimator().onLayoutChanged();
                }
                int boardIndex = (Integer) arg;
                if (boardIndex == 0) {
                    if (candidateView == null) {
                        return true;
                    }
                    IMContext context = getCurrentSkinPanel().getContext();
                    host.getCandidateBar().setExpandEnabled(true);
                    boolean expanded = candidateView.isExpanded();
                    int keyboardId = host.getSessionManager().getCurrentSession().getKeyboardId();
                    if (getCurrentSkinPanel().getContext().GetInfoContext().mFlag == 4L) {
                        imAdapter.updateQuicksymbol();
                        if (!settings.isQuickSymbolPingbackSent()) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                    .log("");
                        }
                        candidateView = candidateFactory.create(5, 4, inputState.getFlags());
                        auxCandidates = candidateFactory.create(5, 5, inputState.getFlags());
                    } else {
                        candidateView = candidateFactory.create(inputState.getKeyboardType(), 4, inputState.getFlags());
                        auxCandidates = candidateFactory.create(inputState.getKeyboardType(), 5, inputState.getFlags());
                    }
                    if (inputState.findChildByName("s_expend_word") != null && candidateView != null
                            && inputState != null && (inputState.getFlags() & 1) != 0
                            && inputState.getKeyboardType() == 2 && keyboardId != 30) {
                        short tempMode = context.GetInfoContext().mTempMode;
                        if (tempMode != 2 && tempMode != 3) {
                            candidateView.setWordExpand(wordExpand, true);
                        } else {
                            candidateView.setWordExpand(wordExpand, false);
                        }
                    } else if (candidateView != null && inputState != null && (inputState.getFlags() & 2) != 0
                            && inputState.getKeyboardType() == 2 && keyboardId != 30) {
                        if (getCurrentSkinPanel().getContext().GetInfoContext().mTempMode == 2) {
                            candidateView.setWordExpand(wordExpand, false);
                        } else {
                            candidateView.setWordExpand(wordExpand, true);
                        }
                    } else if (candidateView != null) {
                        candidateView.setWordExpand(wordExpand, true);
                        candidateView.setEditorInfo(editorInfo);
                        candidateView.setExpanded(expanded);
                    }
                    handleCallback(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCallback(1018, Integer.valueOf(3), Integer.valueOf(0));
                    if (context.GetComp().mKeyLen != 0L
                            && context.GetComp().mLen != 0L && !candidateView.isCompositionSuppressed()) {
                        showComposition();
                    } else {
                        host.getAnimator().hideComposingBar();
                        hideComposition();
                        candidateView.setComposingVisible(false);
                    }
                    if (candidateActive) {
                        candidateView.enterFloatingMode();
                    }
                    if (context.GetInfoContext().mFlag == 4L) {
                        QuickSymbolHelper.getInstance((SkinComponents) null).attach(host);
                    }
                } else if (boardIndex == 1) {
                    if (auxCandidates == null || !auxCandidates.isShowing()) {
                        return true;
                    }
                    auxCandidates = candidateFactory.create(inputState.getKeyboardType(), 3, inputState.getFlags());
                    handleCallback(1019, Integer.valueOf(2), Integer.valueOf(0));
                    handleCallback(1018, Integer.valueOf(2), Integer.valueOf(0));
                }
                return true;
            }
            case 227: {
                if (host.getAnimator().isTouchActive()) {
                    host.getAnimator().onLayoutChanged();
                }
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    if (ToolboardManager.isAnyBoardShowing()) {
                        ToolboardManager.dismissBoard();
                    }
                    host.getAnimator().refreshView();
                    host.getCandidateClient().reset();
                    return true;
                }
                composition.hideInputView();
                return true;
            }
            case 233: {
                if (ignoreNextShift) {
                    ignoreNextShift = false;
                    return true;
                }

                boolean needLock = inputState.getKeyboardType() == 4;
                if (needLock) {
                    imAdapter.updatePinyinLock();
                    finishComposition();
                } else {
                    imAdapter.handleShiftKey();
                }
                applyKeyFlags(16);
                if (needLock) {
                    host.getAnimator().updateShiftState();
                }
                return true;
            }
            case 234: {
                if (ignoreNextShift) {
                    ignoreNextShift = false;
                    imAdapter.handleShiftKey();
                    applyKeyFlags(16);
                    return true;
                }

                imAdapter.handleShiftKey();
                applyKeyFlags(128);
                return true;
            }
            case 235: {
                if (ignoreNextShift) {
                    ignoreNextShift = false;
                    return true;
                }

                boolean needLock = inputState.getKeyboardType() == 4;
                if (needLock) {
                    finishComposition();
                    imAdapter.updatePinyinLock();
                    if (imAdapter.getlPinyinLockState()) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("");
                    }
                } else {
                    imAdapter.handleShiftKey();
                }
                applyKeyFlags(128);
                if (needLock) {
                    host.getAnimator().updateShiftState();
                }
                return true;
            }
            case 236:
            case 237: {
                short stateId = getCurrentSkinPanel().getContext().GetInfoContext().mStateId;
                if ((inputSession != null) && ((stateId == 2) || (stateId == 5))) {
                    finishComposition();
                }
                switchLanguage(true);
                return true;
            }
            case 4102: {
                InputController inputClient = composition;
                if (inputClient != null && inputClient.getInputService() != null) {
                    if (candidateView != null && candidateView.getCandType() == 4) {
                        host.getAnimator().clearCandidates();
                    }
                    Intent intent = new Intent("com.tencent.qqpinyin.action.WEBSITEMGR");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    composition.getInputService().startActivity(intent);
                }
                return true;
            }
            case 4103: {
                HandwriteClient client = this.handwriteClient;
                return client != null && client.getHWState() != HWView.HWState.HW_IDLE;
            }
            case 4104: {
                return false;
            }
            case 4105: {
                composition.commitCode(android.R.id.selectAll);
                composition.sendKeyAction(KeyEvent.KEYCODE_DEL, 0, 3);
                return true;
            }
            case 4106: {
                return true;
            }
            case 4610: {
                openSettings();
                return true;
            }
            case 4611: {
                openToolbox();
                return true;
            }
            case -1: {
                return true;
            }
            case 16: {
                return true;
            }
            case 32: {
                // Space: commit a pending emoji, easter egg or candidate before inserting a blank.
                if (settings.isSpaceCommitEnabled()) {
                    if ((candidateView != null)
                            && ((candidateView.isEmojiPending()) || (candidateView.isEmojiSelected()))) {
                        candidateView.setEmojiPending(false, null);
                        candidateView.setEmojiSelected(true);
                        String emojiText = candidateView.getEmojiText();
                        host.getEmojiHistory().add(emojiText);
                        String logText = EmojiUtils.isCustomEmoji(emojiText) ? "" : "";
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log(logText);
                        EmojiManager.refreshRecent();
                        return true;
                    }
                }
                if ((candidateView != null)
                        && ((candidateView.isEmojiPending()) || (candidateView.isEmojiSelected()))) {
                    if ((candidateView.isEmojiSelected()) || (candidateView.isEmojiPending())) {
                        candidateView.setEmojiPending(false, null);
                        candidateView.setEmojiSelected(false);
                    }
                    finishComposition();
                }
                if (settings.isSpaceCommitEnabled()) {
                    if ((candidateView != null) && (candidateView.isEasterPending())) {
                        String easterText = candidateView.getEasterText();
                        String easterKey = candidateView.getEasterKey();
                        candidateView.setEasterPending(false, easterText);
                        EasterManager.getInstance().trigger(easterText, easterKey);
                        candidateView.setEasterPending(false, null);
                        finishComposition();
                        return true;
                    }
                }
                if ((candidateView != null) && (candidateView.isEasterPending())) {
                    candidateView.setEasterPending(false, null);
                    finishComposition();
                }
                if (settings.isSpaceCommitEnabled()) {
                    CandidateController pendingCand = candidateView;
                    if (pendingCand != null && pendingCand.canCommit(pendingCand.getPendingCommit())) {
                        host.getInputController().commitCandidate(candidateView.getPendingCommit());
                        finishComposition();
                        return true;
                    }
                }
                candidateView.clearPendingState();
                if (composing) {
                    setComposing(false);
                    if (candidateActive) {
                        setCandidateActive(false);
                    }
                    resetCandidates(255);
                    finishComposition();
                    if (settings.isSpaceCommitEnabled()) {
                        IMContext context = getCurrentSkinPanel().getContext();
                        String firstCandidate = imAdapter.getCandidatesInfo().words.get(0)
                                .toString();
                        context.GetCommit().update(firstCandidate);
                        imAdapter.associate(firstCandidate);
                        imAdapter.updateContext(context, 164, 0, 2);
                    }
                } else {
                    ImeSession session = inputSession;
                    if (session != null
                            && session.getContext().GetInfoContext().mStateId != 1) {
                        handleCallback(1014, Integer.valueOf(100), Integer.valueOf(0));
                    }
                    if (candidateView.getCandGrid().getSize() > 0) {
                        if (settings.isSpaceCommitEnabled()) {
                            IQSCtrl ctrl = candidateView.getCandGrid().getCtrl(0);
                            if (ctrl instanceof CandidateCtrl) {
                                CandidateCtrl candCtrl = (CandidateCtrl) ctrl;
                                int textId = candCtrl.getTextId();
                                String text = host.getSkinResources().getStrings().get(candCtrl.getTextId());
                                if (textId >= 110000 && text.equals(host.getContext()
                                        .getString(com.tencent.qqpinyin.R.string.contact_plugin_import_title))) {
                                    handleCallback(6005, host.getSkinResources().getStrings().get(candCtrl.getDataId()), candCtrl);
                                    afterCommit();
                                    return true;
                                }
                            }
                        }
                        finishComposition();
                        composition.commitText(" ");
                    } else {
                        composition.commitText(" ");
                    }
                }
                imAdapter.endSuccessiveInput(new char[] {});
                lastInput = " ";
                afterCommit();
                return true;
            }
            case 46: {
                inputMode2 = 0;
                composition.sendForwardDelete();
                return true;
            }
            case 57: {
                host.getAnimator().setPageIndex(1);
                host.getAnimator().refreshView();
                if (host.getAnimator().isPanelActive()) {
                    host.getAnimator().onSkinChanged();
                }
                return true;
            }
            case 4865: {
                boolean isBoolean = arg instanceof Boolean;
                if (isBoolean && inputState != null && (inputState.getFlags() & 1) != 0
                        && inputState.getKeyboardType() == 2) {
                    Boolean value = (Boolean) arg;
                    boolean showWord = value;
                    wordExpand = value;
                    IQSCtrl wordCtrl = inputState.findChildByName("s_expend_word_keyboard");
                    IQSCtrl phraseCtrl = inputState.findChildByName("s_expend_phrase_keyboard");
                    inputState.findChildByName("s_navigation");
                    ImeSession session = host.getSessionManager().getCurrentSession();
                    short tempMode = getCurrentSkinPanel().getContext().GetInfoContext().mTempMode;
                    if (getCurrentSkinPanel().getContext().GetInfoContext().mStateId != 2
                            && tempMode != 3) {
                        return true;
                    }
                    if (settings.isExpandSwitchLocked()) {
                        return true;
                    }
                    if ((session.getContext().GetInfoContext().mCandMode & 2L) != 0L
                            && (session.getContext().GetInfoContext().mCandMode & 1L) != 0L) {
                        if (phraseCtrl != null) {
                            phraseCtrl.setSelected(true);
                            phraseCtrl.setVisible(true);
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setVisible(false);
                        }
                    } else if (!showWord) {
                        if (phraseCtrl != null) {
                            phraseCtrl.setVisible(true);
                            phraseCtrl.setSelected(false);
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setVisible(false);
                        }
                    } else {
                        if (phraseCtrl != null) {
                            phraseCtrl.setVisible(false);
                        }
                        if (wordCtrl != null) {
                            wordCtrl.setVisible(true);
                            wordCtrl.setSelected(true);
                        }
                    }
                } else if (isBoolean) {
                    wordExpand = (Boolean) arg;
                } else if (arg instanceof Integer) {
                    int command = (Integer) arg;
                    if (command == 4866) {
                        setExpandKeyboard(true);
                    } else if (command == 4867) {
                        setExpandKeyboard(false);
                    }
                }
                if (inputState != null && (inputState.getFlags() & 2) != 0
                        && inputState.getKeyboardType() == 2) {
                    return true;
                }
                int candType = candidateView.getCandType();
                candidateView = candidateFactory.create(inputState.getKeyboardType(), 0, inputState.getFlags());
                if (candidateView != null) {
                    candidateView.refresh();
                    host.getAnimator().attachCandidate(candidateView);
                }
                if (candidateView != null) {
                    candidateView = candidateFactory.create(inputState.getKeyboardType(), candType, inputState.getFlags());
                    candidateView.refresh();
                    handleCallback(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleCallback(1018, Integer.valueOf(3), Integer.valueOf(0));
                }
                return true;
            }
            default:
                return false;
        }
    }
}
