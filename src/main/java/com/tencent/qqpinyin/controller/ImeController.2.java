package com.tencent.qqpinyin.controller;

import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.data.ExpressionItem;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.ExpressionParser;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.pingback.report.log.PingbackLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.cand.CandidateView;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.interfaces.BalloonHost;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.ImeSessionHolder;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.InputViewHost;
import com.tencent.qqpinyin.skin.interfaces.KeyValueStore;
import com.tencent.qqpinyin.skin.interfaces.PanelManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.touch.TouchPoint;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.CollectionUtil;
import com.tencent.qqpinyin.util.InputEditorHelper;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

public class ImeController implements ControlCallback {

    private ControlProvider composition;
    private SkinPanelHost candFactory;
    private ImeSessionHolder skinListener;
    private IMProxy imProxy;
    private IMAdaptSogou imAdapter;
    private SkinPanelBase inputState;
    private CandidateView candidateView;
    private CandidateView auxCadidateView;
    private CandidateView candidateViewN;
    private ImeSession inputSession;
    private int inputFlags;
    private EditorInfo editorInfo;
    private int inputType;
    private com.tencent.qqpinyin.settings.SettingsStore settings;
    public com.tencent.qqpinyin.skin.platform.PlatformContext platform;
    private com.tencent.qqpinyin.client.ClientManager clientManager;
    private int inputMode2;
    private SkinComponents host;
    private InputController composer;
    private PanelManager layoutFactory;
    private String composingText = "";
    private boolean autoCommit2 = true;
    private com.tencent.qqpinyin.task.PendingTask pendingTask = null;
    private boolean dirty = false;
    private int commitDelta = 0;
    private boolean committing = false;
    private boolean commitBlocked = false;
    private Stack<SkinPanelBase> keyboardStack = new Stack<>();
    private com.tencent.qqpinyin.skin.ctrl.PopupCtrl popupY = null;
    private com.tencent.qqpinyin.skin.ctrl.PopupCtrl emojiPanel = null;
    private IQSCtrl activeCtrl = null;
    private boolean allowSwitch = true;
    private boolean handwriteActive = false;
    private boolean ready = false;
    private boolean packageChecked = false;
    private final String[] commaSymbols = {",", ".", "?", "!", ":", ";", ")", "}", "]"};
    private boolean adjustingKeyboard;
    boolean flagI;
    NumberPadCtrl keyboardCtrl;
    private CountDownTimer adjustTimer;
    private boolean autoSpaceOpen;
    Queue<PendingEvent> eventQueue;
    private IQSCtrl currentCtrl;
    private IQSCtrl activeCtrl2;
    boolean busy;
    private CharSequence composingChars;
    private boolean flagAu;
    private boolean composingActive;
    private boolean candidateActive;
    private boolean cloudEnabled;

    private class ScaleListener implements com.tencent.qqpinyin.client.KeyboardAdjuster.AdjustListener {

        private CandidateInputController client = (CandidateInputController) host.getAnimator();

        public ScaleListener() {
        }

        @Override
        public void onTouchUp() {
            client.hideFloatingPanel();
            handleCommand(5102);
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragUpdate() {
            client.refreshLayout();
        }

        @Override
        public void onDragEnd() {
            client.refreshLayout();
            int mWidth = client.getFloatingPanel().getWidth();
            int mHight = client.getFloatingPanel().getKeyboardHeight();
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(mWidth, mHight);
        }

        @Override
        public void onReset() {
            client.refreshLayout();
            client.hideFloatingPanel();
            int mWidth = client.getFloatingPanel().getWidth();
            int mHight = client.getFloatingPanel().getKeyboardHeight();
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(mWidth, mHight);
            handleCommand(5102);
        }
    }

    class MessageLoopTask extends com.tencent.qqpinyin.task.LoopTask {
        Handler handler2;
        Object payload;
        ImeController owner;

        public void setPayload(Object payload) {
            this.payload = payload;
        }

        protected MessageLoopTask() {
            super(null, null);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    owner.updateCandidateStyle(255);
                    Message message = this.handler2.obtainMessage();
                    message.what = 1;
                    message.obj = this.payload;
                    this.dispatchMessage(message);
                    synchronized (owner.lockBytes) {
                        owner.lockBytes.wait();
                        handler = handler2;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    class PackageCheckTask implements Runnable {
        @Override
        public void run() {
            packageChecked |= checkZipDuplicateEntries(host.getInputController().getContext().getPackageResourcePath());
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

    @Override
    public int handleCallback(int action, Object param1, Object param2) {
        int result = 1;
        if (packageChecked) {
            return 1;
        }
        // While keyboard type 30 is busy, events are queued for later
        if (inputState != null && clientManager != null) {
            if (inputState.getRowCount2() == 30 && clientManager.isBusy()) {
                eventQueue.add(new PendingEvent(action, param1, param2));
                return 1;
            }
        }
        switch (action) {
            case 1048:
                ToolboardManager.dismissBoard();
                finishComposition();
                host.getAnimator().hideToolboard();
                if (candidateView != null) {
                    candidateView.setHintText((String) param1);
                }
                updateState(1);
                host.getAnimator().setPageIndex(16777216);
                break;

            case 1049:
                reloadCandidates();
                break;

            case 1050:
                if (candidateView != null) {
                    try {
                        if (candidateView.getCandidateList().getCount() <= 0
                                || candidateView.getCandidateList().getTypeAt(0) == CandidateView.calculatorResultId) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                        }
                    } catch (Exception e) {
                    }
                    candidateView.showResult((String) param1, (String) param2);
                }

                updateState(1);
                com.tencent.qqpinyin.state.CandidateState.getInstance().setActive(true);
                host.getAnimator().setPageIndex(16777216);
                break;
            case 1051:
                if (candidateView != null) {
                    candidateView.setPlainText((String) param1);
                }

                updateState(1);
                com.tencent.qqpinyin.state.CandidateState.getInstance().setActive(false);
                host.getAnimator().setPageIndex(16777216);
                break;
            case 1018:
                updateState(((Integer) param1).intValue());
                break;
            case 1019:
                updateCandidateStyle(((Integer) param1).intValue());
                break;
            case 1000: {
                IQSCtrl ctrl = (IQSCtrl) param1;
                int ctrlVal = ctrl.getStateValue(1);
                String key = this.host.getComponentRegistry().getKeyValueStore().getStringAt(ctrlVal);
                short tmpMode = 1;
                if (TextUtils.equals("\\key_quickface", key)) {
                    this.host.getAnimator().onQuickFaceKey();
                }

                if (this.inputSession != null) {
                    tmpMode = this.inputSession.getEngine().GetInfoContext().mTempMode;
                }

                if (tmpMode != 2 && (TextUtils.equals("\\switch_previous_chinese", key) || TextUtils.equals("\\method_qwerty_english", key))) {
                    this.activeCtrl = ctrl;
                    this.prepareLanguageSwitch();
                    if (this.adjustingKeyboard) {
                        this.setAdjusting(false);
                        if (this.candidateActive) {
                            this.setTempHwInputing(false);
                        }

                        this.updateState(255);
                        this.finishComposition();
                    }
                }

                cancelRepeat();
                this.committing = false;
                this.currentCtrl = ctrl;
                if (this.host.getKeyPopup() != null) {
                    this.host.getKeyPopup().dismiss();
                }

                BalloonHost bv = this.host.getBalloonHost();
                bv.showBalloon(this.inputState.getRowCount2(), this.inputState.getColumnCount2(), ctrl, this.getPreviewStyle());
                boolean isSwipBorad = (this.inputState.getColumnCount2() & 2) != 0;
                if (isSwipBorad) {
                    bv.showBalloonWithOptions((TouchPoint) param2, ctrl, true, com.tencent.qqpinyin.settings.SettingsStore.getInstance().isSwipeBalloonEnabled());
                } else if (this.inputState.getRowCount2() != 34) {
                    bv.showBalloonWithOptions((TouchPoint) param2, ctrl, true, false);
                }

                this.handleCtrlEvent(action, ctrl);
                this.playKeySound(ctrl);

                com.tencent.qqpinyin.voice.VoiceKeyHandler.getInstance(this.host).onKeyPress(ctrl, (TouchPoint) param2);
                com.tencent.qqpinyin.client.KeyTouchHandler.getInstance(this.host).onKeyPress(ctrl, (TouchPoint) param2);
                if (inputSession != null && inputSession.getEngine().GetComp() != null) {
                    String strCompValue = inputSession.getEngine().GetComp().mCompBuffer;
                    long flag = this.inputSession.getEngine().GetInfoContext().mFlag;
                    if (TextUtils.equals("\\key_quickface", key)) {
                        if (this.inputState.getRowCount2() == 34) {
                            this.autoSpaceOpen = true;
                        } else if (TextUtils.isEmpty(strCompValue) && flag != 4L) {
                            this.autoSpaceOpen = true;
                        }
                    }
                }

                this.handleKeyDown(ctrl);
                break;
            }
            case 1001: {
                this.onKeyRelease();
                if (this.handwriteActive && this.host.getBalloonManager().isShowing()) {
                    this.host.getBalloonManager().dismiss();
                } else {
                    IQSCtrl ctrl = (IQSCtrl) param1;
                    int ctrlVal = ctrl.getStateValue(1);
                    String key = this.host.getComponentRegistry().getKeyValueStore().getStringAt(ctrlVal);
                    char keyChar = (key != null && key.length() > 0) ? key.charAt(0) : 0;
                    if (IMAdaptSogou.mCurIMEType == 2 || IMAdaptSogou.mCurIMEType == 7) {
                        if (keyChar >= 'a' && keyChar <= 'z' && IMAdaptSogou.mCurIMEMode == 131074 && this.imAdapter.mQwertyCorrectOn) {
                            this.imAdapter.correctKeyResponse(param1, param2, this.inputState.getOffsetX());
                        }
                    }

                    if (key != null && !this.handwriteActive && (TextUtils.equals("\\switch_previous_chinese", key) || TextUtils.equals("\\method_qwerty_english", key))) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    }

                    BalloonHost bx = this.host.getBalloonHost();
                    bx.showBalloonFor((TouchPoint) param2, ctrl);
                    if (param1 instanceof IQSCtrl) {
                        this.handleCtrlEvent(action, ctrl);
                    }

                    com.tencent.qqpinyin.voice.VoiceKeyHandler.getInstance(this.host).onKeyRelease();
                    com.tencent.qqpinyin.client.KeyTouchHandler.getInstance(this.host).onKeyRelease(ctrl, (TouchPoint) param2);
                }
                break;
            }
            case 1002: {
                BalloonHost bz = this.host.getBalloonHost();
                if (!this.handwriteActive && (!this.committing || !bz.isBalloonDismissed())) {
                    this.onKeyEvent((IQSCtrl) param1);
                }
                break;
            }
            case 1003:
                if (!this.committing) {
                    this.handleInput(this.host.getComponentRegistry().getKeyValueStore().getStringAt(((IQSCtrl) param1).getStateValue(16)), 16);
                }
                break;
            case 1004:
                if (!this.committing) {
                    this.handleInput(this.host.getComponentRegistry().getKeyValueStore().getStringAt(((IQSCtrl) param1).getStateValue(256)), 256);
                }
                break;
            case 1005:
                if (!this.committing) {
                    KeyValueStore kvs = this.host.getComponentRegistry().getKeyValueStore();
                    IQSCtrl ctrl = (IQSCtrl) param1;
                    String strCtrl = kvs.getStringAt(ctrl.getStateValue(4096));
                    if (com.tencent.qqpinyin.settings.SettingsStore.getInstance().getLongPressMode() != 1) {
                        this.logCandidateInput(strCtrl);
                        this.handleInput(strCtrl, 4096);
                    }

                    if (this.isCommaKey(ctrl)) {
                        this.handleInputText(strCtrl);
                    }
                }
                break;
            case 1006:
                if (!this.committing && (com.tencent.qqpinyin.settings.SettingsStore.getInstance().isSwipeLongPressEnabled() || (this.inputState.getColumnCount2() & 2) == 0)) {
                    this.handleInput(this.host.getComponentRegistry().getKeyValueStore().getStringAt(((IQSCtrl) param1).getStateValue(65536)), 65536);
                }
                break;
            case 1011: {
                if (this.handwriteActive) {
                    this.handwriteActive = false;
                }

                boolean imeBug = false;
                if (FloatingKeyboardController.isFloatingEnabled() && this.inputState != null) {
                    this.host.getClientHelper().onKeyboardSwitch(this.inputState.getRowCount2(),
                            this.inputState.getColumnCount2(), ((Integer) param1).intValue(),
                            ((Integer) param2).intValue());
                } else if (this.inputState == null) {
                    imeBug = true;
                }

                if (this.host != null && this.inputState != null) {
                    this.host.getExpressionPanel().onKeyboardSwitch(this.inputState.getRowCount2(),
                            this.inputState.getColumnCount2(), ((Integer) param1).intValue(),
                            ((Integer) param2).intValue());
                }

                Integer keyboardType = (Integer) param1;
                Integer keyboardFlags = (Integer) param2;
                if (this.applyKeyboardType(keyboardType.intValue(), keyboardFlags.intValue())) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        this.host.getAccessibilityHelper().onKeyboardSwitch(keyboardType, keyboardFlags);
                    }

                    InputEditorHelper.updateActionKey(this.editorInfo, this.host, this.inputFlags, true);
                    InputEditorHelper.applyEditorInfo(this.editorInfo, this.host);
                    this.refreshCandidates();
                    result = 1;
                } else {
                    result = 0;
                }

                this.inputFlags &= -16;
                this.inputFlags |= 1;
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    if (!FloatingKeyboardController.isPopupShowing() && !imeBug) {
                        this.host.getClientHelper().refreshKeyboard();
                    }

                    this.host.getClientHelper().updateLayout();
                }

                this.host.getAnimator().setSwitching(false);
                int switchType = this.mapKeyType(keyboardType.intValue());
                if (switchType == 14 && (keyboardFlags.intValue() & 2) != 0) {
                    this.host.getAnimator().getToolbar().collapse();
                    com.tencent.qqpinyin.tip.EditorTipManager.getInstance((SkinComponents) null).showEditorTip(this.host, this.editorInfo);
                }

                if (this.composer != null && this.composer.isInputLocked()) {
                    this.handleCallback(7001, Integer.valueOf(0), Integer.valueOf(0));
                }

                org.greenrobot.eventbus.c.a().d(new com.tencent.qqpinyin.event.KeyboardTypeEvent(switchType));
                break;
            }
            case 1012: {
                List<ExpressionItem> emojiEntries = null;
                boolean handleEntries = false;
                this.resetInputState();
                List<ExpressionItem> entries;
                if ("".equals(param2)) {
                    entries = ExpressionParser.parse(this.host.getSkinDrawer().mapExpression((String) param1));
                    if (CollectionUtil.isNotEmpty(entries)) {
                        EmojiManager.prepare();
                        this.host.getExpressionPanel().showExpressions(entries);
                        handleEntries = true;
                    }
                } else if ("".equals(param2)) {
                    IMCandItem candItem = this.candidateView.candItems.get(0);
                    String expression = "";
                    if (candItem != null) {
                        expression = candItem.mCandBuffer;
                    }

                    this.finishComposition();
                    if (!TextUtils.isEmpty(expression)) {
                        String mappedExpression = this.host.getSkinDrawer().mapExpression(expression);
                        if (TextUtils.isEmpty(mappedExpression)) {
                            this.composer.commitString(expression);
                        } else {
                            emojiEntries = ExpressionParser.parse(mappedExpression);
                        }
                    }

                    entries = ExpressionParser.parse(this.host.getSkinDrawer().mapExpression((String) param1));
                    if (CollectionUtil.isNotEmpty(entries)) {
                        if (CollectionUtil.isNotEmpty(emojiEntries)) {
                            entries.addAll(0, emojiEntries);
                        }

                        EmojiManager.prepare();
                        this.host.getExpressionPanel().showExpressions(entries);
                        handleEntries = true;
                    }
                }

                if (!handleEntries) {
                    if ("clip_data".equals(param2)) {
                        com.tencent.qqpinyin.expression.ClipboardCommitter.commitText(this.host, (String) param1);
                    } else {
                        this.composer.commitString((String) param1);
                    }
                }
                break;
            }
            case 1013:
                try {
                    result = this.handleKey(((Integer) param1).intValue(), param2) ? 1 : 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                }
                break;
            case 1014:
                result = this.dispatchEvent(((Integer) param1).intValue(), param2);
                break;
            case 1015: {
                GestureState state = (GestureState) param1;
                try {
                    result = this.handleKeyEvent(state.keyCode, (KeyEvent) state.keyEvent, ((Boolean) param2).booleanValue()) ? 1 : 0;
                } catch (NullPointerException e) {
                }

                if (Build.VERSION.SDK_INT >= 14 && this.host.getAccessibilityHelper().getCandidateProvider() != null) {
                    this.host.getAccessibilityHelper().getCandidateProvider().setCandidateView(this.candidateView);
                }
                break;
            }
            case 1016:
                this.onKeyRelease();
                if (!this.handwriteActive) {
                    IQSCtrl ctrl = (IQSCtrl) param1;
                    int ctrlVal = ctrl.getStateValue(16);
                    String key = this.host.getComponentRegistry().getKeyValueStore().getStringAt(ctrlVal);
                    if (this.inputState.getRowCount2() != 34 && !com.tencent.qqpinyin.client.KeyTouchHandler.getInstance(this.host).isHandling()) {
                        this.host.getBalloonHost().moveBalloon((TouchPoint) param2);
                    }

                    com.tencent.qqpinyin.voice.VoiceKeyHandler.getInstance(this.host).onKeyMove((TouchPoint) param2);
                    if (param1 instanceof IQSCtrl) {
                        this.handleCtrlEvent(action, ctrl);
                    }

                    if (this.inputState.getRowCount2() != 30 && this.inputState.getRowCount2() != 34) {
                        try {
                            com.tencent.qqpinyin.client.KeyTouchHandler.getInstance(this.host).onKeyMove((IQSCtrl) param1, (TouchPoint) param2);
                            if (this.candidateView != null && (this.candidateView.isPanelOpen() || this.candidateView.isPanelPinned()) && (this.candidateView.isPanelPinned() || this.candidateView.isPanelOpen())) {
                                this.candidateView.closePanel();
                                this.candidateView.setPanelDirty(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (this.currentCtrl != null && TextUtils.equals("\\key_clear", key)) {
                        if (this.candidateView != null && (this.candidateView.isPanelOpen() || this.candidateView.isPanelPinned())) {
                            if (this.candidateView.isPanelPinned() || this.candidateView.isPanelOpen()) {
                                this.candidateView.setPanelOpen(false, null);
                                this.candidateView.setPanelPinned(false);
                            }

                            this.finishComposition();
                        }

                        if (this.candidateView != null && this.candidateView.isSubPanelOpen()) {
                            this.candidateView.setSubPanelOpen(false, null);
                            this.finishComposition();
                        }
                    }
                } else {
                    TouchPoint point = (TouchPoint) param2;
                    this.host.getBalloonManager().onTouchMove(new Point(point.x, point.y), 0);
                }
                break;
            case 1017: {
                this.host.getAnimator().setSwitching(true);
                int type = this.layoutFactory.getCurrentLayout().type;
                ((Integer) param1).intValue();
                int newStyle = this.inputType;
                if (newStyle != 14) {
                    if (type != 31 && type != 4) {
                        newStyle = 2;
                    } else {
                        newStyle = type;
                    }
                }

                this.switchInputMode(newStyle, ((Boolean) param2).booleanValue());
                break;
            }
            case 1021:
                result = this.dispatchEvent2(((Integer) param1).intValue(), param2);
                break;
            case 1022:
                this.commitText((String) param1, false, true);
                break;
            case 5020: {
                String commitText = (String) param1;
                if (this.inputState.getRowCount2() == 14) {
                    if (this.candidateActive) {
                        this.handleKeyCommand("");
                    } else if (this.cloudEnabled && !this.settings.isIntelligentOff()) {
                        this.finishComposition();
                        if (this.candidateView != null) {
                            this.candidateView.resetView();
                        }
                    }
                    this.commitText(commitText, false, false);
                    KeyMapping.ParseResult parseResult = this.host.getSkinLayout().findResource(commitText);
                    if (parseResult.type == 4) {
                        byte[] bytes = commitText.getBytes();
                        if (bytes[0] >= 48 && bytes[0] <= 57) {
                            this.imAdapter.endSuccessiveInput(new char[0]);
                        } else {
                            this.imAdapter.endSuccessiveInput((commitText + '\u0000').toCharArray());
                        }

                        boolean isDoNotIntellect = com.tencent.qqpinyin.settings.SettingsStore.getInstance().isIntelligentOff();
                        String compText = this.host.getInputController().getTextBeforeCursor(50);
                        if (compText != null && compText.length() > 1) {
                            if ((this.inputState.getColumnCount2() & 1) != 0 && commitText.equals("@")) {
                                this.updateCloudCandidates();
                            } else if ((this.inputState.getColumnCount2() & 2) != 0 && commitText.equals("@") && !isDoNotIntellect) {
                                this.updateCloudCandidates();
                            }
                        }
                    }
                } else {
                    if (this.candidateView != null && (this.inputFlags & 2) != 0) {
                        if ((this.inputState.getRowCount2() == 5 || this.inputState.getRowCount2() == 2) && this.candidateView.cancelPress() == -1) {
                            break;
                        }
                        this.candidateView.commitSelected();
                    }

                    this.resetInputState();
                    this.finishComposition();
                    if (commitText.equals("@")) {
                        String compText = this.host.getInputController().getTextBeforeCursor(50);
                        if (compText != null && compText.length() > 0) {
                            this.updateCloudCandidates();
                        }
                    } else {
                        byte[] bytes = commitText.getBytes();
                        if (bytes[0] >= 48 && bytes[0] <= 57) {
                            this.imAdapter.endSuccessiveInput(new char[0]);
                        } else {
                            this.imAdapter.endSuccessiveInput((commitText + '\u0000').toCharArray());
                        }
                    }
                    this.handleSkinKey(commitText, (Integer) param2);
                }
                break;
            }
            case 5021:
                this.committing = true;
                break;
            case 5022:
                if (this.host.getBalloonHost().isBalloonDismissed()) {
                    this.committing = false;
                }
                break;
            case 5030: {
                this.committing = true;
                if (!(param1 instanceof com.tencent.qqpinyin.skin.ctrl.ButtonCtrl)) {
                    break;
                }
                IQSCtrl ctrl2 = (IQSCtrl) param1;
                if (isCommaKey(ctrl2)) {
                    this.handleInputText(this.host.getComponentRegistry().getKeyValueStore().getStringAt(ctrl2.getStateValue(4096)));
                } else {
                    this.playKeySound(ctrl2);

                    this.onKeyEvent(ctrl2);
                }

                break;
            }
            case 5032:
                if (param2 == null || !(param2 instanceof EditorInfo)) {
                    this.editorInfo = null;
                } else {
                    if (this.editorInfo != null && InputEditorHelper.isEditorChanged(this.editorInfo, (EditorInfo) param2)) {
                        this.onEditorChanged(true);
                    }

                    this.editorInfo = (EditorInfo) param2;
                }

                if (candidateView != null) {
                    candidateView.setEditorInfo(editorInfo);
                }
                if (param1 != null && param1 instanceof Boolean) {
                    this.flagAu = ((Boolean) param1).booleanValue();
                } else {
                    this.flagAu = true;
                }

                InputEditorHelper.updateActionKey(this.editorInfo, this.host, this.inputFlags, true);
                InputEditorHelper.applyEditorInfo(this.editorInfo, this.host);
                this.refreshCandidates();
                if (!FloatingKeyboardController.isFloatingEnabled() && (com.tencent.qqpinyin.settings.SettingsStore.getInstance().getPromotionCount() > 0 ||
                        com.tencent.qqpinyin.settings.SettingsStore.getInstance().getPromotionInterval() > 0)) {
                    this.host.getClientAdapter().show();
                }
                break;
            case 5033:
                result = this.showKeyboard(((Integer) param1).intValue(),
                        ((Integer) param2).intValue()) ? 1 : 0;
                InputEditorHelper.applyEditorInfo(this.editorInfo, this.host);
                InputEditorHelper.updateActionKey(this.editorInfo, this.host, this.inputFlags, true);
                break;
            case 5034:
                if (this.imAdapter != null && this.inputState != null && this.imAdapter.getlPinyinLockState() &&
                        this.inputState.getRowCount2() == 4) {
                    this.applyKeyFlags(16);
                }

                if (((Integer) param1).intValue() == 5034) {
                    this.candidateView.setPanelOpen(false, null);
                }

                this.finishComposition();
                break;
            case 5035: {
                if (this.inputSession != null) {
                    short mStateId = this.inputSession.getEngine().GetInfoContext().mStateId;
                    if (mStateId == 2 || mStateId == 10) {
                        break;
                    }
                }

                this.committing = true;
                if (com.tencent.qqpinyin.widget.keyboard_actionbar.ActionBarHelper.isShowing(this.host)) {
                    break;
                }

                com.tencent.qqpinyin.voice.VoiceKeyHandler voiceHandler = com.tencent.qqpinyin.voice.VoiceKeyHandler.getInstance(this.host);
                int flags = this.inputFlags;
                if ((flags & 4) != 0) {
                    if (this.settings.isVoiceKeyInput()) {
                        this.onKeyEvent((IQSCtrl) param1);
                    }

                    this.handleKey(12, (Object) null);
                    if (voiceHandler.isActive()) {
                        voiceHandler.stopInput(1);
                    }
                    break;
                }

                if ((flags & 1) == 0) {
                    if (Build.VERSION.SDK_INT >= 14 && this.host.getAccessibilityHelper().isTouchExploring()) {
                        break;
                    }

                    if (this.inputState == null) {
                        break;
                    }

                    if (this.inputState.getRowCount2() != 30 && this.inputState.getRowCount2() != 34 && !this.candidateActive) {
                        if (this.inputState.getRowCount2() == 5) {
                            if (this.candidateView.cancelPress() == -1) {
                                this.onKeyEvent((IQSCtrl) param1);
                            } else {
                                this.onKeyEvent((IQSCtrl) param1);
                                this.handleKey(12, (Object) null);
                            }
                        } else {
                            this.onKeyEvent((IQSCtrl) param1);
                        }
                    } else if (this.adjustingKeyboard) {
                        this.updateState(255);

                        try {
                            this.host.getInputController().finishComposingText();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        this.imProxy.resetHWCommit();
                        this.setAdjusting(false);
                        if (this.candidateActive) {
                            this.setTempHwInputing(false);
                        }
                    }

                    if (this.inputState.getRowCount2() == 5) {
                        break;
                    }

                    this.handleKey(12, (Object) null);
                    break;
                }

                if ((flags & 2) == 0 && voiceHandler.isActive()) {
                    voiceHandler.stopInput(1);
                }
                break;
            }
            case 5036:
                if (this.adjustTimer != null) {
                    this.adjustTimer.cancel();
                }
                break;
            case 5037:
                this.handwriteActive = false;
                break;
            case 5038:
                if (this.skinListener != null) {
                    this.setCurrentSkinPanel(this.skinListener.getSession());
                    this.applyFlags(this.inputSession,
                            ((Integer) param1).intValue(),
                            ((Integer) param2).intValue());
                    this.updateStateFlags();
                    this.inputSession.activate();
                }
                break;
            case 5042: {
                com.tencent.qqpinyin.client.balloon.BalloonHint2 bh = this.host.getBalloonDisplay();
                if (bh != null && bh.isShowing() && bh.isLocked()) {
                    this.dirty = false;
                } else {
                    this.dirty = true;
                    this.refreshCandidates2();
                    this.dirty = false;
                }
                break;
            }
            case 5043:
                if (!this.flagI && this.adjustingKeyboard) {
                    this.setAdjusting(false);
                    this.updateState(255);

                    try {
                        this.host.getInputController().finishComposingText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    this.imProxy.resetHWCommit();
                }

                if (((Integer) param1).intValue() == 1) {
                    this.flagI = true;
                } else {
                    this.flagI = false;
                }

                this.setAdjusting(true);
                break;
            case 5044:
                if (this.adjustingKeyboard) {
                    this.setAdjusting(false);
                    if (this.candidateActive) {
                        this.setTempHwInputing(false);
                    }

                    this.imProxy.resetHWCommit();
                    this.finishComposition();
                    this.updateCandidateStyle(255);
                    this.updateState(255);

                    try {
                        this.host.getInputController().finishComposingText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5045:
                this.updateCloudCandidates();
                break;
            case 5046: {
                this.finishComposition();
                InputViewHost root = this.host.getAnimator();
                if (root != null) {
                    ToolbarViewNew toolbar = root.getToolbar();
                    if (toolbar != null) {
                        toolbar.setVisibility(0);
                    }
                }

                if (this.candidateView != null) {
                    this.candidateView.resetView();
                }
                break;
            }
            case 5051: {
                int type = this.layoutFactory.findKeyboardType(this.inputType);
                boolean isOther = false;
                if (type == 0) {
                    type = this.settings.getDefaultKeyboardType();
                }

                this.switchInputMode(type, isOther);
                this.host.getAnimator().getToolbar().setItemState(23, type);
                break;
            }
            case 5052:
                IMProxy.GetInstance().IMEventHandler(2, 145, 2, 0, com.tencent.qqpinyin.skin.data.SkinData.context, -1);
                this.updateCandidateStyle(1);
                this.updateState(1);
                break;
            case 5031:
                if (this.keyboardStack != null) {
                    this.keyboardStack.clear();
                }
                break;
            case 5039: {
                this.host.getAnimator().setMode(HWView.MODE_OVERLAP);
                com.tencent.qqpinyin.handwrite.HandwriteView hwView = this.host.getAnimator().getHandwriteView();
                if (hwView != null && this.inputState != null) {
                    int rowCount = this.inputState.getRowCount2();
                    hwView.setVisibility(8);
                    if (rowCount != 30 && rowCount != 34 && rowCount != 12) {
                        hwView.setVisibility(0);
                        hwView.setListener(new VoiceResultHandler(this.host));
                        hwView.setKeyboard(this.inputState);
                        hwView.setCandidate(this.host.getAnimator().getCurrentCandidate());
                        hwView.requestLayout();
                    }
                }
                break;
            }
            case 5040: {
                com.tencent.qqpinyin.handwrite.HandwriteView hwView = this.host.getAnimator().getHandwriteView();
                if (hwView != null && hwView.getVisibility() == 0) {
                    hwView.setVisibility(8);
                }
                break;
            }
            case 5041:
                this.notifySoundPlay(param1);
                break;
            case 5101:
                if (this.candidateView != null && (this.candidateView.isPanelOpen() || this.candidateView.isPanelPinned()) &&
                        (this.candidateView.isPanelPinned() || this.candidateView.isPanelOpen())) {
                    this.candidateView.setPanelOpen(false, null);
                    this.candidateView.setPanelPinned(false);
                }

                if (this.candidateView != null && this.candidateView.isSubPanelOpen()) {
                    this.candidateView.setSubPanelOpen(false, null);
                }
                break;
            case 5100:
                this.host.getClientHelper().dismissPopup();
                break;
            case 5102:
                break;
            case 6000:
                this.finishComposition();
                this.composingText = String.valueOf(param2);
                if (this.pendingTask != null) {
                    this.pendingTask.active = false;
                }
                break;
            case 7001:
                if (this.editorInfo != null) {
                    EditorInfo copy = new EditorInfo();
                    copy.actionId = 3;
                    copy.imeOptions = 3;
                    copy.packageName = this.editorInfo.packageName;
                    InputEditorHelper.updateActionKey(copy, this.host, this.inputFlags, false);
                }
                break;
            case 7002:
                InputEditorHelper.updateActionKey(this.editorInfo, this.host, this.inputFlags, false);
                break;
            case 6002:
                if (param2 != null && "add".equals((String) param2)) {
                    this.composingText = this.composingText + (String) param1;
                } else {
                    this.composingText = (String) param1;
                }
                break;
            case 6003:
                this.composingText = "";
                this.autoCommit2 = true;
                break;
            case 6004:
                this.flagAu = false;
                if (this.inputState != null) {
                    this.applyKeyboardType(this.inputState.getRowCount2(), this.inputState.getColumnCount2());
                }

                InputEditorHelper.applyEditorInfo(this.editorInfo, this.host);
                InputEditorHelper.updateActionKey(this.editorInfo, this.host, this.inputFlags, true);
                this.refreshCandidates();
                break;
            case 6005: {
                IQSCtrl ctrl = (IQSCtrl) param2;
                this.finishComposition();
                ContactsPluginAction cs = (ContactsPluginAction) this.host.getSkinConfig().getPluginAction();
                cs.setCtrl(ctrl);
                cs.setEnabled(false);
                cs.onTrigger();
                break;
            }
            case 6006:
                if (this.inputSession != null && this.inputSession.getMode() != 5) {
                    this.finishComposition();
                    this.host.getAnimator().showCandidate(this.candidateView);
                    KeyMapping.ParseResult parseResult = this.host.getSkinLayout().findResource("\\switch_symbol_\u5e38\u7528");
                    this.applyFlagsSymbol(parseResult.code, parseResult.payload);
                }
                break;
            case 32:
                ToolboardManager.releaseBoard();
                this.host.getExpressionPanel().release();
                if (this.popupY != null) {
                    this.popupY.release();
                    this.popupY = null;
                }

                if (this.emojiPanel != null) {
                    this.emojiPanel.release();
                    this.emojiPanel = null;
                }

                com.tencent.qqpinyin.util.ImageCache.clear();
                if (this.candidateViewN != null) {
                    this.candidateViewN.release();
                    this.candidateViewN = null;
                }

                com.tencent.qqpinyin.toolboard.ToolboardResources.release();
                if ((com.tencent.qqpinyin.settings.SettingsStore.getInstance().getPromotionCount() > 0
                        || com.tencent.qqpinyin.settings.SettingsStore.getInstance().getPromotionInterval() > 0)
                        && !FloatingKeyboardController.isFloatingEnabled()) {
                    this.host.getClientAdapter().release();
                }

                if (FloatingKeyboardController.isFloatingEnabled()) {
                    this.host.getClientHelper().release();
                }
                break;
            default:
                break;
        }

        this.handleCommand(action);
        return result;
    }
}
