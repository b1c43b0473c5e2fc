package com.tencent.qqpinyin.input;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.HandwriteController;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.expression.EmojiCache;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.handwrite.HWView;
import com.tencent.qqpinyin.network.DictCatalogClient;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.report.sogou.SogouStatLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.share.EmojiShareManager;
import com.tencent.qqpinyin.skin.cand.CandidatePanel;
import com.tencent.qqpinyin.skin.ctrl.QSDualButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.CandidateProvider;
import com.tencent.qqpinyin.skin.interfaces.Composer;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.KeyboardPanel;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.util.InputEditorUtil;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.widget.QAlertDialog;

public final class InputController implements CtrlListener {

    private CandidateProvider skinConfig;

    KeyboardPanel currentState;

    private CandidatePanel candidatePanel;

    private CandidatePanel secondaryCand;

    private HandwriteController clientSession;

    SkinHost skinContext;

    private int pendingMode;

    private Composer composer;

    private EditorInfo editorInfo;

    private SettingsManager settings;

    private ImeSession imSession;
    private IMAdaptSogou imAdapter;

    private String lastCommit = "";
    private boolean active = true;
    private boolean paused = false;
    private boolean cloudEnabled = true;
    private boolean composing;

    boolean suspended;

    boolean capsChanged;

    boolean singleWordMode;

    private boolean candidatesEnabled;

    private int inputFlags;

    private final class CandidateListener implements LevelSlider.LevelSliderListener {
        private CandidateViewController client;

        public CandidateListener() {
            client = (CandidateViewController) skinContext.getViewManager();
        }

        @Override
        public final void onStart() {
            CandidateViewController.updateScreenStyle();
        }

        @Override
        public final void onApply() {
            CandidateViewController.updateScreenStyle();
            client.getScreenStylePanel().getWidth();
            int width = client.getScreenStylePanel().getSelectedWidth();
            int size = client.getScreenStylePanel().getSelectedLevel() + 1;
            settings.setSkinSize(size);
            applyCandWidth(width);
        }

        @Override
        public final void onDismiss() {
            client.hideScreenStyle();
        }

        @Override
        public final void onApplyAndDismiss() {
            CandidateViewController.updateScreenStyle();
            client.hideScreenStyle();
            client.getScreenStylePanel().getWidth();
            int width = client.getScreenStylePanel().getSelectedWidth();
            int size = client.getScreenStylePanel().getSelectedLevel() + 1;
            settings.setSkinSize(size);
            applyCandWidth(width);
        }

    }

    final class UpdateTask extends MessageTask {
        Handler handler;
        Object payload;
        InputController owner;

        public final void setPayload(Object payload) {
            this.payload = payload;
        }

        @Override
        public final void run() {
            try {
                while (true) {
                    InputController.access$3800(owner);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = payload;
                    postMessage(message);
                    // wait until the owner signals the next update
                    synchronized (owner.lock) {
                        owner.lock.wait();
                        replyHandler = handler;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        protected UpdateTask() {
            super(null, null);
        }
    }

    final class PackageCheckTask implements Runnable {
        @Override
        public final void run() {
            InputController.this.dupPackage |= InputController.isPackageDuplicated(
                    skinContext.getRenderContext().getContext().getPackageResourcePath());
        }
    }

    final class PendingMessage {
        int type;
        Object arg1;
        Object arg2;

        public PendingMessage(int type, Object arg1, Object arg2) {
            this.type = type;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }
    }

    private boolean handleKeyEvent(int keyCode, Object event) {
        boolean result = true;
        switch (keyCode) {
            case -1: {
                break;
            }
            case 8: {
                SogouStatLogger.getInstance().recordPick("backspace");
                if (candidatePanel != null
                        && (candidatePanel.isExpressionSelecting() || candidatePanel.isExpressionSearching())) {
                    if (candidatePanel.isExpressionSelecting() || candidatePanel.isExpressionSearching()) {
                        candidatePanel.setExpressionSearching(false, null);
                        candidatePanel.setExpressionSelecting(false);
                    }
                    resetComposition();
                    break;
                }
                if (candidatePanel != null && candidatePanel.isExpressionSharing()) {
                    candidatePanel.setExpressionSharing(false, null);
                    resetComposition();
                    break;
                }
                pendingMode = 0;
                composer.setSelection(KeyEvent.KEYCODE_DEL, 0);
                if (currentState.getPanelType() == 30
                        || currentState.getPanelType() == 34) {
                    handleMessage2(1014, Integer.valueOf(100), Integer.valueOf(0));
                }
                break;
            }
            case 9: {
                composer.setSelection(KeyEvent.KEYCODE_TAB, 0);
                break;
            }
            case 12: {
                if (composing) {
                    IMContext oldContext = imSession.getContext();
                    oldContext.GetCommit().Clear();
                    skinContext.getRenderContext().setComposingText("");
                    composing = false;

                    if (candidatesEnabled) {
                        setTempHwMode(false);
                    }
                    try {
                        skinContext.getRenderContext().getInputConnection().finishComposingText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                resetComposition();
                handleMessage2(1014, Integer.valueOf(100), event);
                break;
            }
            case 13: {
                resetLockedInput();
                handleMessage2(1014, Integer.valueOf(100), Integer.valueOf(0));
                if (editorInfo != null) {
                    InputEditorUtil.performEditorAction(editorInfo, composer);
                } else {
                    composer.setSelection(KeyEvent.KEYCODE_ENTER, 0);
                    char[] b = {};
                    imAdapter.endSuccessiveInput(b);
                }
                break;
            }
            case 16: {
                break;
            }
            case 32: {
                if (settings.isChineseAssnSpaceSel() && candidatePanel != null
                        && (candidatePanel.isExpressionSearching() || candidatePanel.isExpressionSelecting())) {
                    candidatePanel.setExpressionSearching(false, null);
                    candidatePanel.setExpressionSelecting(true);
                    String f = candidatePanel.getExpressionText();
                    skinContext.getExpressionManager().select(f);
                    String slot = EmojiCache.isMediaExpression(f) ? "" : "";
                    ReportManager.getInstance().report(slot);
                    EmojiManager.reportOpenEvent(false);
                    break;
                }
                if (candidatePanel != null
                        && (candidatePanel.isExpressionSearching() || candidatePanel.isExpressionSelecting())) {
                    if (candidatePanel.isExpressionSelecting() || candidatePanel.isExpressionSearching()) {
                        candidatePanel.setExpressionSearching(false, null);
                        candidatePanel.setExpressionSelecting(false);
                    }
                    resetComposition();
                }
                if (settings.isChineseAssnSpaceSel() && candidatePanel != null && candidatePanel.isExpressionSharing()) {
                    String f = candidatePanel.getShareResource();
                    String meaning = candidatePanel.getShareMeaning();
                    candidatePanel.setExpressionSharing(false, f);
                    EmojiShareManager shareManager = EmojiShareManager.getInstance();
                    shareManager.shareEmojiTo(f, meaning);
                    candidatePanel.setExpressionSharing(false, null);
                    resetComposition();
                    break;
                }
                if (candidatePanel != null && candidatePanel.isExpressionSharing()) {
                    candidatePanel.setExpressionSharing(false, null);
                    resetComposition();
                }
                if (composing) {
                    composing = false;
                    if (candidatesEnabled) {
                        setTempHwMode(false);
                    }
                    applyUpdateFlags(0xFF);
                    resetComposition();

                    if (settings.isChineseAssnSpaceSel()) {
                        IMContext iMContext = imSession.getContext();
                        String commit = imAdapter.getCandidatesInfo().words.get(0).toString();
                        iMContext.GetCommit().update(commit);
                        imAdapter.associate(commit);
                        imAdapter.updateContext(iMContext, 164, 0, 2);
                    }
                } else {
                    if (imSession != null
                            && imSession.getContext().GetInfoContext().mStateId != 1) {
                        handleMessage2(1014, Integer.valueOf(100), Integer.valueOf(0));
                    }
                    if (candidatePanel.getCandidateContainer().getChildCount() > 0) {
                        if (settings.isChineseAssnSpaceSel()) {
                            IQSCtrl ctrl = candidatePanel.getCandidateContainer().getChild(0);
                            if (ctrl instanceof QSDualButtonCtrl) {
                                QSDualButtonCtrl buttonCtrl = (QSDualButtonCtrl) ctrl;
                                int id = buttonCtrl.getTextId();
                                String text0 = skinContext.getCtrlManager().getStrings()
                                        .get(buttonCtrl.getTextId());
                                if (id >= 110000
                                        && text0.equals(skinContext.getContext().
                                                getString(R.string.contact_plugin_import_title))) {
                                    handleMessage2(6005,
                                            skinContext.getCtrlManager().getStrings().get(buttonCtrl.getIconIndex()),
                                            buttonCtrl);
                                    SogouStatLogger.getInstance().recordPick("");
                                    updateInputMode();
                                    break;
                                }
                            }
                        }
                        resetComposition();
                    }
                    composer.commitText(" ");
                }
                SogouStatLogger.getInstance().recordPick("space");
                final char[] b = {};
                imAdapter.endSuccessiveInput(b);

                lastCommit = " ";
                updateInputMode();
                break;
            }
            case 35: {
                break;
            }
            case 36: {
                boolean selecting = (pendingMode == 2);
                composer.setFlagAtIndex(0, selecting);
                break;
            }
            case 37: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_LEFT, pendingMode);
                break;
            }
            case 38: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_UP, pendingMode);
                break;
            }
            case 39: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_RIGHT, pendingMode);
                break;
            }
            case 40: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_DOWN, pendingMode);
                break;
            }
            case 41: {
                pendingMode = 2;
                break;
            }
            case 46: {
                pendingMode = 0;
                composer.deleteSurrounding();
                break;
            }
            case 48: {
                pendingMode = 0;
                composer.setCursorPosition(android.R.id.copy);
                break;
            }
            case 49: {
                pendingMode = 0;
                composer.setCursorPosition(android.R.id.cut);
                break;
            }
            case 50: {
                pendingMode = 0;
                composer.setCursorPosition(android.R.id.paste);
                break;
            }
            case 51: {
                pendingMode = 0;
                composer.setCursorPosition(android.R.id.selectAll);
                break;
            }
            case 52: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_UP, 0);
                break;
            }
            case 53: {
                composer.setSelection(KeyEvent.KEYCODE_DPAD_DOWN, 0);
                break;
            }
            case 54: {
                composer.setCursorPosition(android.R.id.stopSelectingText);
                currentState.dispatchAction(0, 501, 1024 << 10, Integer.valueOf(0));
                break;
            }
            case 57: {
                skinContext.getViewManager().setReloadFlag(1);
                skinContext.getViewManager().closePopups();
                if (skinContext.getViewManager().isPopupShowing()) {
                    skinContext.getViewManager().dismissPopup();
                }
                break;
            }
            case 224: {
                if ((inputFlags & 2) != 0)
                    break;
                if ((inputFlags & 0x100) != 0) {
                    inputFlags &= ~0x100;
                    inputFlags |= 0x200;
                }
                else if ((inputFlags & 0x200) != 0) {
                    inputFlags &= ~0x200;
                    inputFlags |= 0x400;
                }
                else if ((inputFlags & 0x400) != 0) {
                    inputFlags &= ~0x400;
                    inputFlags |= 0x100;
                }

                inputFlags = currentState.dispatchAction(0, 501, 4, Integer.valueOf(inputFlags));
                break;
            }
            case 225: {
                IMContext ctx = imSession.getContext();
                if (currentState.getPanelType() != 34
                        && currentState.getPanelType() != 30
                        && !candidatesEnabled) {
                    imAdapter.showFirstPage(ctx);
                }
                if (ctx.GetInfoContext().mFlag == 4L) {
                    imAdapter.updateQuicksymbol();
                }
                skinContext.getSlotManager().clear();
                skinContext.getViewManager().dismissCandidateWindow();
                boolean old = false;
                boolean waiting = false;
                boolean needClear = false;
                String text = "";
                String ctxt = "";
                skinContext.getCloudCandidates().setExpanded(false);
                if (candidatePanel != null) {
                    old = candidatePanel.isExpressionSelecting();
                    waiting = candidatePanel.isExpressionSearching();
                    text = candidatePanel.getExpressionText();
                    needClear = candidatePanel.isExpressionSharing();
                    ctxt = candidatePanel.getShareResource();
                    candidatePanel.detach();
                    if (event instanceof Integer
                            && (((Integer) event).intValue() == 50)) {
                        candidatePanel.reset();
                    }
                }
                candidatePanel = skinConfig.getCandidate(
                        currentState.getPanelType(),
                        0,
                        currentState.getFlags());
                secondaryCand = skinConfig.getCandidate(
                        currentState.getPanelType(),
                        1,
                        currentState.getFlags());
                candidatePanel.setExpressionSelecting(old);
                candidatePanel.setExpressionSearching(waiting, text);
                candidatePanel.setExpressionText(text);
                candidatePanel.setExpressionSharing(needClear, ctxt);
                boolean cloudDraw = true;
                if (event instanceof Integer
                        && (((Integer) event).intValue() == 100)) {
                    cloudDraw = false;
                }
                if (cloudDraw) {
                    handleMessage2(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleMessage2(1018, Integer.valueOf(3), Integer.valueOf(0));
                    if (ctx.GetComp().mKeyLen == 0 || ctx.GetComp().mLen == 0
                            || candidatePanel.isCompositionHidden()) {
                        skinContext.getViewManager().hideCloudResult();
                        stopCloudTask();
                        candidatePanel.setCloudShown(false);
                    } else {
                        cloudEnabled = false;
                        refreshCloudCand();
                        cloudEnabled = true;
                    }
                    if (candidatePanel.getViewType() != 4) {
                        ImeSession mImeSession = skinContext
                                .getInputEngine()
                                .getEngine();
                        boolean doComposeSuggestionNeeded = mImeSession != null
                                && mImeSession.getContext().GetInfoContext().mStateId == 5
                                && candidatePanel.getViewType() == 0
                                        ? SettingsManager
                                                .getInstance()
                                                .isChineseAssnSpaceSel()
                                        : true;

                        if (doComposeSuggestionNeeded) {
                            candidatePanel
                                    .getCandidateContainer()
                                    .dispatch(1025, null, Integer.valueOf(0));
                            int candMode = imSession.getCandidateTotal();
                            if (candMode == 30
                                    || candMode == 34
                                    || candidatesEnabled) {
                                if (composing) {
                                    updateToneComposition();
                                }
                            }
                            skinContext.getViewManager().getComposeView().refresh();
                        }
                    }
                }

                if (skinContext.getViewManager().isPopupShowing()) {
                    skinContext.getViewManager().dismissPopup();
                }

                if (ctx.GetInfoContext().mTempMode == 2
                        && settings.isKeyboardKeyWord()) {
                    IQSCtrl engCtrl = currentState
                            .findCtrl("s_expend_word_keyboard");
                    IQSCtrl numberCtrl = currentState
                            .findCtrl("s_expend_phrase_keyboard");

                    if (engCtrl != null) {
                        engCtrl.setVisible(false);
                        engCtrl.refresh();
                    }

                    if (numberCtrl != null) {
                        numberCtrl.setChecked(false);
                        numberCtrl.setVisible(true);
                        numberCtrl.refresh();
                    }

                }
                break;
            }
            case 226: {
                SogouStatLogger.getInstance().setSlot(SogouStatLogger.SLOT_MORE_EVENT, "more");
                if (currentState.getPanelType() != 34
                        && currentState.getPanelType() != 30
                        && !candidatesEnabled) {
                    imAdapter.showFirstPage(imSession.getContext());
                }
                if (imSession.getContext().GetInfoContext().mFlag == 4L) {
                    imAdapter.updateQuicksymbol();
                }
                if (currentState.getPanelType() == 34
                        && skinContext.getViewManager().isCandidateExpanded()) {
                    skinContext.getViewManager().collapseCandidates();
                }
                int candidatesInfoId = (Integer) event;
                if (candidatesInfoId == 0) {
                    if (candidatePanel == null) {
                        break;
                    }
                    IMContext ctx = imSession.getContext();
                    skinContext.getCloudCandidates().setExpanded(true);
                    boolean old = candidatePanel.isExpanded();
                    int candMode = skinContext.getInputEngine().getEngine().getCandidateTotal();
                    candidatePanel = skinConfig.getCandidate(
                            currentState.getPanelType(),
                            4,
                            currentState.getFlags());
                    secondaryCand = skinConfig.getCandidate(
                            currentState.getPanelType(),
                            5,
                            currentState.getFlags());
                    if (currentState.findCtrl("s_expend_word") != null
                            && (candidatePanel != null)
                            && (currentState != null)
                            && ((currentState.getFlags() & 1) != 0)
                            && currentState.getPanelType() == 2
                            && (candMode != 30)) {
                        short tempMode = ctx.GetInfoContext().mTempMode;
                        if (tempMode != 2 && tempMode != 3) {
                            candidatePanel.setWordMode(singleWordMode, true);
                        } else {
                            candidatePanel.setWordMode(singleWordMode, false);
                        }
                    } else if ((candidatePanel != null) && (currentState != null)
                            && ((currentState.getFlags() & 2) != 0)
                            && (currentState.getPanelType() == 2)
                            && (candMode != 30)) {
                        if (imSession.getContext().GetInfoContext().mTempMode == 2) {
                            candidatePanel.setWordMode(singleWordMode, false);
                        } else {
                            candidatePanel.setWordMode(singleWordMode, true);
                        }
                    } else if ((candidatePanel != null)) {
                        candidatePanel.setWordMode(singleWordMode, true);
                        candidatePanel.setEditorInfo(editorInfo);
                        candidatePanel.setExpanded(old);
                    }

                    handleMessage2(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleMessage2(1018, Integer.valueOf(3), Integer.valueOf(0));
                    if (ctx.GetComp().mKeyLen == 0 || ctx.GetComp().mLen == 0
                            || candidatePanel.isCompositionHidden()) {
                        skinContext.getViewManager().hideCloudResult();
                        stopCloudTask();
                        candidatePanel.setCloudShown(false);
                    } else {
                        refreshCloudCand();
                    }

                    if (candidatesEnabled) {
                        candidatePanel.applyTempMode();
                    }
                } else if (candidatesInfoId == 1) {
                    if (secondaryCand == null
                            || !secondaryCand.isAvailable()) {
                        break;
                    }
                    secondaryCand = skinConfig
                            .getCandidate(currentState.getPanelType(),
                                    3,
                                    currentState.getFlags());
                    handleMessage2(1019, Integer.valueOf(2), Integer.valueOf(0));
                    handleMessage2(1018, Integer.valueOf(2), Integer.valueOf(0));
                }
                break;
            }
            case 227: {
                if (skinContext.getViewManager().isCandidateExpanded()) {
                    skinContext.getViewManager().collapseCandidates();
                }
                if (FloatingKeyboardController.isFloating()) {
                    if (BoardManager.isShowing()) {
                        BoardManager.dismiss();
                    }
                    skinContext.getViewManager().closePopups();
                    skinContext.getCandidateDisplay().show();
                } else
                    composer.clearComposing();

                break;
            }
            case 233: {
                if (capsChanged) {
                    capsChanged = false;
                    break;
                }
                final boolean resetNeeded = currentState.getPanelType() == 4;

                if (resetNeeded) {
                    imAdapter.updatePinyinLock();
                    resetComposition();
                } else {
                    imAdapter.handleShiftKey();
                }
                updateFlags(16, false);
                if (resetNeeded) {
                    skinContext.getViewManager().refreshKeyboard();
                }
                break;
            }
            case 234: {
                if (capsChanged == true) {
                    capsChanged = false;
                    imAdapter.handleShiftKey();
                    updateFlags(16, false);
                    break;
                } else {
                    imAdapter.handleShiftKey();
                    updateFlags(128, false);
                    break;
                }
            }
            case 235: {
                if (capsChanged) {
                    capsChanged = false;
                    break;
                }
                final boolean resetNeeded = currentState.getPanelType() == 4;
                if (resetNeeded) {
                    resetComposition();
                    imAdapter.updatePinyinLock();
                    if (imAdapter.getlPinyinLockState())
                        // 拼音锁定
                        ReportManager.getInstance().report("");
                } else {
                    imAdapter.handleShiftKey();
                }
                updateFlags(128, false);
                if (resetNeeded) {
                    skinContext.getViewManager().refreshKeyboard();
                }
                break;
            }
            case 236:
            case 237: {
                final short stateId = imSession.getContext().GetInfoContext().mStateId;
                if (imSession != null
                        && (stateId == 2 || stateId == 5)) {
                    resetComposition();
                }
                toggleEnglishMode(true);
                break;
            }
            case 4102: {
                if (composer != null) {
                    if (composer.getInputService() != null) {
                        if (candidatePanel != null
                                && candidatePanel.getViewType() == 4) {
                            skinContext.getViewManager().dismissCandidateWindow();
                        }
                        Intent intent = new Intent("com.tencent.qqpinyin.action.WEBSITEMGR");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        composer.getInputService().startActivity(intent);
                    }
                }
                break;
            }
            case 4103: {
                if (clientSession != null
                        && clientSession.getState() != HWView.HWState.HW_IDLE) {
                    result = true;
                } else {
                    result = false;
                }
                break;
            }
            case 4104: {
                result = false;
                break;
            }
            case 4105: {
                composer.setCursorPosition(android.R.id.selectAll);
                composer.setSelection(KeyEvent.KEYCODE_DEL, 0);
                break;
            }
            case 4106: {
                break;
            }
            // 设置面板
            case 4610: {
                final Context context = composer.getInputService();

                // 是否有网络连接
                if (!DictCatalogClient.isNetworkConnected(context)) {
                    QAlertDialog alertDialog = new QAlertDialog(context.getApplicationContext(),
                            context.getString(R.string.alert),
                            context.getString(R.string.no_network_message), 1);
                    alertDialog.setPareView(skinContext.getViewManager().getRootView());
                    alertDialog.show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(composer.getInputService(),
                            SettingsActivity.class);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                break;
            }
            case 4611: {
                int type = skinContext.getLayoutManager().getCurrentPanel().getPanelType();
                if (type == 34 || type == 30) {
                    SkinToastManager.getInstance(skinContext).showToast("手写面板不支持键盘大小调节功能", 100);
                } else {
                    // 屏幕阅读无障碍 TalkBack模式，无法屏幕尺寸调节
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ||
                            !skinContext.getAccessibility().isEnabled()) {
                        int hideType = skinContext.getContext().getResources().getConfiguration().hardKeyboardHidden;
                        int orientType = skinContext.getContext().getResources().getConfiguration().orientation;
                        // 横屏，启动横屏尺寸调节
                        if (hideType == Configuration.HARDKEYBOARDHIDDEN_YES && orientType == Configuration.ORIENTATION_LANDSCAPE) {
                            CandidateViewController view = ((CandidateViewController) skinContext
                                    .getViewManager());
                            view.showScreenStyle();
                            view.getScreenStylePanel()
                            .setListener(new CandidateListener());
                            // 竖屏，启动竖屏尺寸调节
                        } else if (hideType == Configuration.HARDKEYBOARDHIDDEN_YES && orientType == Configuration.ORIENTATION_PORTRAIT) {
                            skinContext.getKeyboardLayout().startResize();
                        }
                    } else {
                        SkinToastManager.getInstance(skinContext).showToast("TalkBack不支持键盘大小调节功能", 100);
                    }
                }
                break;
            }
            case 4865: {
                if (event instanceof Boolean
                        && (currentState != null)
                        && ((currentState.getFlags() & 1) != 0)
                        && currentState.getPanelType() == 2) {

                    boolean isBoolean = (Boolean) event;

                    singleWordMode = (Boolean) event;
                    IQSCtrl engCtrl = currentState
                            .findCtrl("s_expend_word_keyboard");
                    IQSCtrl numberCtrl = currentState
                            .findCtrl("s_expend_phrase_keyboard");
                    currentState.findCtrl("s_navigation");
                    ImeSession mImeSession = skinContext.getInputEngine().getEngine();
                    // 单字模式上报
                    if (singleWordMode == true) {
                        SogouStatLogger.getInstance().setSlot(
                                SogouStatLogger.SLOT_SINGLE_WORD_EVENT,
                                "singleword");
                    }
                    short mktid = imSession.getContext().GetInfoContext().mTempMode;
                    if (imSession.getContext().GetInfoContext().mStateId != 2
                            && mktid != 3) {
                        break;
                    }
                    if (settings.isDigitClear() == true) {
                        break;
                    }
                    if (((mImeSession.getContext().GetInfoContext().mCandMode & 2L) != 0L)
                            && ((mImeSession.getContext()
                                    .GetInfoContext().mCandMode & 1L) != 0L)) {
                        if (numberCtrl != null) {
                            numberCtrl.setChecked(true);
                            numberCtrl.setVisible(true);
                        }
                        if (engCtrl != null) {
                            engCtrl.setVisible(false);
                        }
                    } else if (!isBoolean) {
                        if (numberCtrl != null) {
                            numberCtrl.setVisible(true);
                            numberCtrl.setChecked(false);
                        }

                        if (engCtrl != null) {
                            engCtrl.setVisible(false);
                        }
                    } else {
                        if (numberCtrl != null) {
                            numberCtrl.setVisible(false);
                        }
                        if (engCtrl != null) {
                            engCtrl.setVisible(true);
                            engCtrl.setChecked(true);
                        }
                    }
                } else if (event instanceof Boolean) {
                    singleWordMode = (Boolean) event;
                } else if (event instanceof Integer) {
                    int action = (Integer) event;
                    if (action == 4866) {
                        updateExpendWords(true);
                    } else if (action == 4867) {
                        updateExpendWords(false);
                    }
                }

                if (singleWordMode == true) {
                    SogouStatLogger.getInstance().setSlot(
                            SogouStatLogger.SLOT_SINGLE_WORD_EVENT,
                            "singleword");
                }

                if ((currentState != null)
                        && ((currentState.getFlags() & 2) != 0)
                        && (currentState.getPanelType() == 2)) {
                    break;
                }
                int oldTotal = candidatePanel.getViewType();
                candidatePanel = skinConfig.getCandidate(
                        currentState.getPanelType(),
                        0,
                        currentState.getFlags());

                if (candidatePanel != null) {
                    candidatePanel.reload();
                    skinContext.getViewManager().setCandidatePanel(candidatePanel);
                }

                if (candidatePanel != null) {
                    candidatePanel = skinConfig.getCandidate(
                            currentState.getPanelType(), oldTotal,
                            currentState.getFlags());
                    candidatePanel.reload();
                    handleMessage2(1019, Integer.valueOf(3), Integer.valueOf(0));
                    handleMessage2(1018, Integer.valueOf(3), Integer.valueOf(0));
                }
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }
}
