package com.tencent.qqpinyin.controller;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.client.ToolbarViewNew;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.pingback.data.report.PingbackLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.ctrl.DualButtonCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.ctrl.SingleButtonCtrl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.platform.QSCanvas;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.widget.keyboard_actionbar.PrivacyDialogs;
import java.util.Queue;

public class ImeController implements ControlCallback{

    private SkinComponents host;


    private IMAdaptSogou imAdapter;
    private CloudCandTask pendingTask = null;

    private InputController composer;
    Queue<PendingEvent> eventQueue;

    boolean expandMode;
    private boolean delayedPending;
    private boolean candidateActive;

    private boolean adjustingKeyboard;

    private ImeSession inputSession;
    private SettingsManager settings;

    private IMProxy imProxy;

    private SkinPanelBase inputState;

    NumberPadCtrl keyboardCtrl;
    private ControlProvider composition;
    private CandidateController candidateView;
    private CandidateController auxCandidates;
    private boolean keyboardVisible;

    public boolean getKeyboardVisible() {
        return keyboardVisible;
    }

    public void setKeyboardVisible(boolean visible) {
        keyboardVisible = visible;
    }

    /**
     * Aligns the expand word and phrase controls with the candidate mode; with sync false it only
     * hides them.
     */
    public void updateExpendControls(boolean sync) {

        // Runs only for a layout with flag bit 0 in state 2, and only when the expand key is
        // enabled; otherwise no control changes.
        if (inputState == null || ( inputState.getLayoutFlags() & 1 ) == 0 || inputState.getStateId() != 2
                || settings.isExpendKeyDisabled())
            return;

        IQSCtrl expendWord = inputState.findCtrl("s_expend_word");
        IQSCtrl expendPhrase = inputState.findCtrl("s_expend_phrase");


        // With sync false both expand controls are hidden, and only those that were visible are
        // repainted.
        if (!sync) {
            if (expendWord != null) {
                if (expendWord.isCtrlVisible()) {
                    expendWord.setCtrlVisible(sync);
                    expendWord.invalidateCtrl(null);
                }
            }
            if (expendPhrase != null) {
                if (expendPhrase.isCtrlVisible()) {
                    expendPhrase.setCtrlVisible(sync);
                    expendPhrase.invalidateCtrl(null);
                }
            }
        } else {
            ImeSession imeSession = host.getViewConfig().getSession();
            // A visible word control is hidden together with the phrase control, and the method
            // returns without reading the candidate mode.
            if (expendWord != null && expendWord.isCtrlVisible()) {
                expendWord.setCtrlVisible(sync);
                expendWord.invalidateCtrl(null);
                if (expendPhrase != null) {
                    expendPhrase.setCtrlVisible(sync);
                    expendPhrase.invalidateCtrl(null);
                }
                //let iminput update the view
                imeSession.encodeKey(2, 169, 1, 0, -1);
                return;
            }
            // Both candidate mode bits 1 and 2 must be set to show the phrase control; with either
            // missing it stays hidden but selected. Every path here clears expandMode.
            if (((imeSession.getContext().GetInfoContext().mCandMode
                    & 2L) != 0L)
                    && (imeSession.getContext().GetInfoContext().mCandMode
                    & 1L) != 0L) {
                if (expendPhrase != null) {
                    expendPhrase.setCtrlVisible(true);
                    expendPhrase.setCtrlSelected(true);
                    expandMode = false;
                    expendPhrase.invalidateCtrl(null);
                }
                if (expendWord != null) {
                    expendWord.setCtrlVisible(true);
                    expendWord.setCtrlSelected(false);
                    expandMode = false;
                    expendWord.invalidateCtrl(null);
                }
            } else {
                if (expendPhrase != null) {
                    expendPhrase.setCtrlSelected(true);
                    expandMode = false;
                    expendPhrase.setCtrlVisible(false);
                    expendPhrase.invalidateCtrl(null);
                }
                if (expendWord != null) {
                    expendWord.setCtrlVisible(true);
                    expendWord.setCtrlSelected(false);
                    expandMode = false;
                    expendWord.invalidateCtrl(null);
                }
            }
        }
    }

    public void onKeyInput(String action) {
        if (action != null) {
            // Only the first character decides: anything but an ASCII letter or digit refreshes
            // candidates, so every backslash-prefixed key name does.
            char code = action.toLowerCase().charAt(0);

            if (!((code >= 'a' && code <= 'z') || (code >= '0' && code <= '9'))) {
                refreshCandidates();
            }
        }

        // Backspace and space keep the more panel and the filter open; any other key closes them,
        // and closing the filter also finishes the composition.
        if (candidateView != null && !"\\key_backspace".equals(action)
                && !"\\key_space".equals(action)) {
            if (candidateView.isMoreShown() || candidateView.isMorePending()) {
                candidateView.showMore(false, null);
                candidateView.setMorePending(false);
            }

            CandidateController cv = candidateView;
            if (cv != null && cv.isFilterShown()) {
                candidateView.showFilter(false, null);
                finishComposition();
            }
        }

        // Left navigation is handled only in state 5, or in state 2 with layout flag bit 0; the
        // candidate bar is shown again when its state is 0.
        if (inputState != null
                && action.equals("\\key_navigation_left")
                && (((inputState.getLayoutFlags() & 1) != 0
                    && inputState.getStateId() == 2)
                || inputState.getStateId() == 5))
        {
            host.getInputController().sendKeyEvent(21, false);
            if (candidateView.getState() == 0 ) {
                candidateView.prepare();
                host.getAnimator().showCandidate(candidateView);
            }

            if (inputState.getStateId() == 2){
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b93");
            }else if (inputState.getStateId() == 5) {
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b94");
            }
        }

        IQSCtrl expendWordKeyBoard = inputState.findCtrl("s_expend_word_keyboard");
        IQSCtrl expendPhraseKeyBoard = inputState.findCtrl("s_expend_phrase_keyboard");
        ImeSession imeSession = host.getViewConfig().getSession();
        // Phrase and single-word modes differ in the value passed to encodeKey (2 versus 1) and in
        // which keyboard control is selected; expandMode is true only after the single-word key.
        if (action.equals("\\key_phraseword")) {
            imeSession.encodeKey(2, 169, 2, 0, -1);
            if (expendWordKeyBoard != null) {
                expendWordKeyBoard.setCtrlSelected(false);
                expandMode = false;
            }
            if (expendPhraseKeyBoard != null) {
                expendPhraseKeyBoard.setCtrlVisible(true);
                expendPhraseKeyBoard.setCtrlSelected(true);
            }
            sendCommand(1019, Integer.valueOf(255), Integer.valueOf(0));
            sendCommand(1018, Integer.valueOf(255), Integer.valueOf(0));


        } else if (action.equals("\\key_singleword")) {
            imeSession.encodeKey(2, 169, 1, 0, -1);
            if (expendWordKeyBoard != null) {
                expendWordKeyBoard.setCtrlSelected(true);
                expandMode = true;
            }
            if (expendPhraseKeyBoard != null) {
                expendPhraseKeyBoard.setCtrlSelected(false);
            }
            sendCommand(1019, Integer.valueOf(255), Integer.valueOf(0));
            sendCommand(1018, Integer.valueOf(255), Integer.valueOf(0));

            // Single-word mode also hides the toolbar and cancels the pending cloud candidate
            // task.
            host.getAnimator().hideToolbar();
            cancelCloudTask();
        }
        // Marks backspace in state 5 for the adapter; other states and keys leave the flag
        // unchanged.
        if (inputSession!=null && action.equals("\\key_backspace") && inputSession.getContext().GetInfoContext().mStateId == 5) {
            imAdapter.mIsBackAssn = true;
        }
    }

    /**
     * msg is a bit mask: 1 restyles the main candidates, 2 refreshes the auxiliary ones, 4 updates
     * the composition. Session state 30 forces the composition step even without bit 4.
     */
    private void updateCandidateStyle(int msg) {
        if ((msg & 1) > 0 && candidateView != null) {
            if (host.getAnimator().isPopupShowing()) {
                candidateView.getCandView().setTextScale(CandidateInputController.popupCandScale);
            } else {
                float textSize = SettingsManager.getInstance()
                        .getCandTextScale();
                if (inputSession != null
                        && inputSession.getContext().GetInfoContext().mFlag == 4L) {
                    // Flag 4 shrinks the configured candidate scale to 85%, e.g. a scale of 1.2
                    // becomes 1.02.
                    candidateView.getCandView().setTextScale((float) (textSize * 0.85));
                } else {
                    candidateView.getCandView().setTextScale(textSize);
                }
            }
            candidateView.refresh();
        }

        if ((msg & 2) > 0 && auxCandidates != null) {
            auxCandidates.refresh();
        }

        if (inputSession == null)
            return;

        if ( (msg & 4) > 0 || inputSession.getState() == 30) {

            if (composition.getCompositionView() == null)
                return;

            IMContext dec = inputSession.getContext();

            int state = inputState.getStateId();

            if (dec.GetComp().mLen > 0L) {
                // handwriting layout with the second column flag keeps the composition hidden
                int inputStateColum = inputState.getLayoutFlags();
                boolean showBaseView =((state == 14) && (inputStateColum & 2) != 0);

                // In these states the composition view is left untouched; only while the keyboard
                // is being adjusted in state 30, 34 or with an active candidate is the tone search
                // result written instead.
                if (showBaseView || state == 30 || state == 34 || candidateActive ){
                    if ((state == 30 || state == 34 || candidateActive) && adjustingKeyboard)
                        fillSearchResult();
                    return;
                }
                String str = dec.GetComp().mCompBuffer;
                // In state 5 one character is replaced by another, and a second substitution is
                // applied only when the canvas cannot paint the first glyph.
                if (state == 5) {
                    str = str.replace('\uff1f', '\uff0a');
                    if (!QSCanvas.isPaintableString("\u4e5b"))
                        str = str.replace('\u4e5b', '\u3125');
                }
                composition.getCompositionView().setComposition(str, dec.GetComp().mSelCaret, dec.GetComp().mCaretPos);
            } else {
                composition.getCompositionView().setComposition("", 0, 0);

                // With the floating keyboard the client's composing text is cleared as well.
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    host.getTouchEnabledClient().clearComposing();
                }

            }
        }
    }

    private void fillSearchResult() {
        // Nothing is shown unless tone search is enabled in settings.
        if (!SettingsManager.getInstance().isToneSearchEnabled())
            return;

        int index = 0;
        IQSCtrl triggerButton = candidateView.getCandView().getTriggerCtrl();
        if (triggerButton instanceof SingleButtonCtrl) {
            index = ((SingleButtonCtrl) triggerButton).loadFoldedIcon();
        } else if (triggerButton instanceof DualButtonCtrl)
            index = ((DualButtonCtrl) triggerButton).getMode();

        String candStr = host.getComponentRegistry()
                .getCandidateSource().getCandidateText(index);

        // Only indexes of 60000 or more are converted; a smaller index or a null text leaves the
        // composition as it is.
        if (index < 60000 || candStr == null || candStr.length() < 0)
            return;

        candStr = imProxy.IMDictConvertToneStringBuffer(candStr);

        // A null conversion result clears the composition instead of keeping the old text.
        if (candStr != null) {
            composition.getCompositionView().setComposition(candStr, 0, candStr.length());
        } else {
            composition.getCompositionView().setComposition("", 0, 0);
        }
        // Posts an update with bit 4, the composition bit used by updateCandidateStyle.
        updateState(4);
    }

    private void updateState(int msg) {
        postUpdate(msg, null);
    }


    private void handleToolbarKey(String action) {
        // The privacy prompt takes priority; while it shows, the key does nothing else.
        if (PrivacyDialogs.showWarmPrompt(host)) {
            return;
        }
        boolean isShowtipEnabled = false;
        boolean isFaceMode = "\\key_quickface".equals(action);
        int quickFaceStatus = SettingsManager.getInstance().getQuickFaceStatus();
        // Quick-face status 2 commits "0" straight to the editor and skips all guide and hint
        // handling.
        if (isFaceMode && quickFaceStatus == 2) {

            composer.commitString("0");
            return;
        }
        // Status 1 for the quick-face key, or for the search key, stores the guide status and
        // opens board 13.
        if (isFaceMode && quickFaceStatus == 1) {
            SettingsManager.getInstance().setEmojiGuideStatus(1);
            SettingsManager.getInstance().commit(16);
            isShowtipEnabled = true;
        }
        int searchEmojStatus = SettingsManager.getInstance().getSearchEmojiStatus();
        if ("\\key_smile_search".equals(action)
                && searchEmojStatus == 1) {
            SettingsManager.getInstance().setEmojiGuideStatus(1);
            SettingsManager.getInstance().commit(16);
            isShowtipEnabled = true;
        }
        if (isShowtipEnabled) {
            logKeyPingback(quickFaceStatus, searchEmojStatus, action);
            host.getAnimator().setHintText(false, "");
            final ToolbarViewNew toolbarView = host.getAnimator()
                    .getToolbar();
            if (toolbarView != null)
                toolbarView.post(new Runnable() {

                    @Override
                    public void run() {
                        toolbarView.getToolboardManager().openBoard(
                                13, false, false);
                    }
                });
        } else {
            // The hint is cleared only when the keyboard is shown and isLandscape is true; with
            // the keyboard hidden, outside the app's own editor, the key is remembered, logged and
            // the hint enabled.
            boolean isShowingTips = host.getAnimator()
                    .isLandscape();
            boolean isKeyboardShown = host.getInputController().isKeyboardShown();
            if (isKeyboardShown) {
                if (isShowingTips) {
                    host.getAnimator().setHintText(
                            !isKeyboardShown, "");
                }
            } else {
                if(!ExpressionInputController.isQqPinyinEditor()){
                    SettingsManager.getInstance().setLastToolbarKey(action);
                    logKeyPingback(quickFaceStatus, searchEmojStatus,action);
                    host.getAnimator().setHintText(
                            !isKeyboardShown, "");
                }

            }
            if (FloatingKeyboardController
                    .isFloatingEnabled()) {
                host.getTouchEnabledClient().refreshLayout();
            }
        }
    }

    /**
     * The quick-face and search keys log only when their status is 0; the other three search keys
     * always log. Every logged key marks the guide as shown and commits with 16.
     */
    private void logKeyPingback(int quickFaceStatus, int searchEmojStatus, String action) {

        if ("\\key_quickface".equals(action)) {
            //表情按钮
            switch (quickFaceStatus) {
                case 0:
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                            .log("b386");
                    SettingsManager.getInstance().setEmojiGuideShown(true);
                    SettingsManager.getInstance()
                            .commit(16);
                    break;
                default:
                    break;
            }

        } else if ("\\key_smile_search".equals(action)) {
            //搜表情按钮
            switch (searchEmojStatus) {
                case 0:
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                            .log("b388");
                    SettingsManager.getInstance().setEmojiGuideShown(true);
                    SettingsManager.getInstance()
                            .commit(16);
                    break;
                default:
                    break;
            }

        } else if ("\\key_smile_search_shuangpin".equals(action)){
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                    .log("b457");
            SettingsManager.getInstance().setEmojiGuideShown(true);
            SettingsManager.getInstance()
                    .commit(16);
        }  else if ("\\key_smile_search_wubi".equals(action)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                    .log("b458");
            SettingsManager.getInstance().setEmojiGuideShown(true);
            SettingsManager.getInstance()
                    .commit(16);
        } else if ("\\key_smile_search_stroke".equals(action)) {
            SettingsManager.getInstance().setEmojiGuideShown(true);
            PingbackLogger
                    .getInstance(QQPYInputMethodApplication.getApplictionContext())
                    .log("b509");
            SettingsManager.getInstance()
                    .commit(16);
        }

    }

    /**
     * The composition is finished before the candidates are cleared; nothing happens while the
     * candidate state is not showing.
     */
    private void clearCandidatesIfShowing() {
        if (host.getCandidateState().isShowing()) {
            finishComposition();
            candidateView.clearCandidates();
        }
    }


    class MessageLoopTask extends BaseTask {

        Handler loopHandler;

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
                    // 255 sets every bit, so the main candidates, the auxiliary candidates and the
                    // composition are all refreshed before each message.
                    owner.updateCandidateStyle(255);
                    Message m = loopHandler.obtainMessage();
                    m.what = 1;
                    m.obj = payload;
                    sendMessage(m);
                    // wait() must be called while holding the monitor of owner.lockBytes, or it
                    // throws IllegalMonitorStateException; the loop resumes only after another
                    // thread notifies on that same object.
                    synchronized (owner.lockBytes) {
                        owner.lockBytes.wait();
                        handler = loopHandler;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    private class ScaleListener implements KeyboardHeightSlider.AdjustListener {

        /**
         * This initializer runs on construction, so the animator must already be a
         * CandidateInputController or creating the listener throws ClassCastException.
         */
        private CandidateInputController client = ((CandidateInputController) host
                .getAnimator());

        public ScaleListener() {
        }

        @Override
        public void onTouchUp() {

            client.hideFloatingPanel();
            handleCommand(5102);
        }

        @Override
        public void onDragEnd() {
            /**
             * 获取缩放表情当前的宽高度并保存到设置中
             */
            client.refreshFloatingPanel();

            // Width and height are read only after the panel has been refreshed.
            int width = client.getFloatingPanel().getWidth();
            int height = client.getFloatingPanel()
                    .getKeyboardHeight();
            // The scale table index is zero-based but the stored skin size is one-based: index 0
            // is saved as 1.
            settings
                    .setSkinSize(
                            client.getFloatingPanel()
                                    .getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(width, height);
        }


        @Override
        public void onDragUpdate() {
            /**
             * 缩放更新
             */
            client.refreshFloatingPanel();
        }

        @Override
        public void onDragStart() {
            /**
             * 缩放开始
             */
        }

        @Override
        public void onReset() {
            client.refreshFloatingPanel();
            client.hideFloatingPanel();
            int width = client.getFloatingPanel().getWidth();
            int height = client.getFloatingPanel()
                    .getKeyboardHeight();
            settings
                    .setSkinSize(
                            client.getFloatingPanel()
                                    .getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(width, height);
            handleCommand(5102);
        }
    }

    class PackageCheckTask implements Runnable {
        @Override
        public void run() {
            // The |= keeps packageChecked true once any run reports duplicates; a later false
            // result does not clear it.
            packageChecked |= checkZipDuplicateEntries(host.getInputController().getInputService().getPackageResourcePath());
        }
    }

}
