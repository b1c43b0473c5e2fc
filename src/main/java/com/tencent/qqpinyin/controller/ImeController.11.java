package com.tencent.qqpinyin.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.KeyboardHeightSlider;
import com.tencent.qqpinyin.data.ImeSetup;
import com.tencent.qqpinyin.data.PhraseItem;
import com.tencent.qqpinyin.expression.EmojiManager;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.pingback.core.log.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.WordStatistics;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.ctrl.PanelCtrl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.util.ChineseUtil;
import com.tencent.qqpinyin.util.CollectionUtils;
import java.util.List;
import java.util.Queue;

public class ImeController implements ControlCallback {
    private SkinComponents host;
    private InputController composer;
    private int inputType;
    private ImeSession inputSession;
    private SkinPanelBase inputState;
    private int inputMode;
    private int inputFlags;
    private IMAdaptSogou imAdapter;
    private CandidateController candidateView;
    private CandidateController auxCandidates;
    private ControlProvider composition;
    private SkinPanelHost candFactory;
    private String composingText = "";
    private CandidateController candidateViewN;
    boolean busy;
    /**
     * This allows a single append to composingText in modes 30 and 34.
     */
    private boolean autoCommit2 = true;
    private CloudCandTask pendingTask = null;
    private boolean ready = false;

    private class ScaleListener implements KeyboardHeightSlider.AdjustListener {
        private CandidateInputController client;

        public ScaleListener() {
            // The host animator is cast here, so a listener can only be built once host is set and
            // its animator is a CandidateInputController.
            this.client = (CandidateInputController) host.getAnimator();
        }

        /**
         * Touch-up only finishes the scale. The size is saved by onDragEnd and onReset.
         */
        @Override
        public void onTouchUp() {
            this.client.finishScale();
            handleCommand(5102);
        }

        @Override
        public void onDragUpdate() {
            this.client.updateScale();
        }

        @Override
        public void onReset() {
            // Reset both updates and finishes the scale, saves the new size like onDragEnd, then
            // sends 5102 like onTouchUp.
            this.client.updateScale();
            this.client.finishScale();
            int kw = this.client.getScaleView().getWidth();
            int kh = this.client.getScaleView().getKeyboardHeight();
            // The saved scale index is one more than the table index, so table index 0 is stored
            // as 1.
            settings.setScaleIndex(this.client.getScaleView().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(kw, kh);
            handleCommand(5102);
        }

        @Override
        public void onDragStart() {
        }

        @Override
        public void onDragEnd() {
            this.client.updateScale();
            int kw = this.client.getScaleView().getWidth();
            int kh = this.client.getScaleView().getKeyboardHeight();
            settings.setScaleIndex(this.client.getScaleView().getCurrentIndexInScaleTable() + 1);
            onKeyboardSizeChanged(kw, kh);
        }
    }

    class PackageCheckTask implements Runnable {

        @Override
        public void run() {
            // The result is OR-ed in, so once packageChecked is true a later run cannot clear it.
            boolean par = packageChecked;
            packageChecked = par | checkZipDuplicateEntries(host.getInputController().getInputService().getPackageResourcePath());
        }
    }

    /**
     * Holds a command code and its two arguments.
     */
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
     * uiType is a bit mask. Bit 1 handles primary candidates and bit 2 aux candidates, which are
     * skipped when the session status is 30. Bit 4 handles cloud candidates and the composition
     * control, and bit 0x10 handles committing. The temp mode is forwarded to the panel on every
     * call.
     */
    private void dispatchStateUpdate(int uiType, Object source) {
        if (inputSession == null) {
            return;
        }

        IMContext context = inputSession.getContext();
        String commitSent;
        int diff;
        String commitSuffix;
        if ((uiType & 1) > 0 && candidateView != null) {
            if (candidateView.getCandType() == 0) {
                host.getAnimator().showLeftCandidates(candidateView);
            } else if (candidateView.getCandType() == 4) {
                if ((context.GetCand1().mFlag & 0x10L) != 0) {
                    host.getAnimator()
                            .showHorizontalCandidates(candidateView, true, 0, 0);
                } else {
                    host.getAnimator().hideCandidates();
                }
            }
        }
        if ((uiType & 2) > 0
                && inputSession.getStatus() != 30) {
            if (auxCandidates != null) {
                if (auxCandidates.getCandType() == 1) {
                    host.getAnimator().setCandidateFlags(1);
                    if ((context.GetCand2().mFlag & 0x10L) != 0) {
                        scheduleCandidateShow();
                    } else if (candidateViewN != null) {
                        IQSCtrl topLine = inputState.findCtrl("keyboard_top_line");
                        IQSCtrl bottomLine = inputState.findCtrl("keyboard_bottom_line");
                        View target = host.getAnimator().getContainerView();
                        if (target != null) {
                            // A pending delayed hideCandidateTask is removed first, so it cannot
                            // run after the right candidates are shown.
                            target.removeCallbacks(hideCandidateTask);
                        }
                        host.getAnimator().showRightCandidates(candidateViewN, topLine, bottomLine);
                    }
                } else if (auxCandidates.getCandType() == 5) {
                    host.getAnimator().setCandidateFlags(65536);
                    host.getAnimator().showExtendedCandidates(candidateView, true, auxCandidates, true, 0, 0, false);
                } else if (auxCandidates.getCandType() == 3) {
                    if ((context.GetCand2().mFlag & 0x10L) != 0) {
                        host.getAnimator().showSecondaryRow(auxCandidates, false,
                                0, 0);
                    } else {
                        host.getAnimator().hideCandidates();
                    }
                }
            }
        }
        if ((uiType & 4) > 0) {
            if (inputSession.getStatus() == 3 || inputSession.getStatus() == 31) {
                short tempStateId = inputSession.getContext().GetInfoContext().mTempMode;
                CloudTipView.STATE cloudStatus = host.getCloudCandidates().getState();
                // With no composition or a shown temp hint, the hint is cleared. Cloud candidates
                // are refreshed only in temp mode 1 with the tip in EXP or ALTERNATIVE. Otherwise
                // the tip is hidden and the pending cloud task is cancelled.
                if (context.GetComp().mKeyLen == 0 || context.GetComp().mLen == 0 || candidateView.isTempHintShown()) {
                    candidateView.setTempHintShown(false);
                    if (tempStateId == 1
                            && (cloudStatus == CloudTipView.STATE.EXP || cloudStatus == CloudTipView.STATE.ALTERNATIVE)) {
                        updateCloudCandidates();
                    } else {
                        host.getAnimator().hideCloudTip();
                        cancelCloudTask();
                    }
                } else {
                    updateCloudCandidates();
                }
            }
            if (composition.getCompositionCtrl() != null) {
                if ((context.GetComp().mFlag & 0x10L) != 0) {
                    if (composition.getCompositionCtrl().isExpanded()) {
                        short tempMode = host.getViewConfig().getSession().getContext().GetInfoContext().mTempMode;
                        long imsFlag = host.getViewConfig().getSession().getContext().GetInfoContext().mFlag;
                        // The expanded control stays open only in temp modes 4 and 1, and even
                        // then it collapses when the info flag equals 4.
                        if ((tempMode != 4 && tempMode != 1) || imsFlag == 4L) {
                            (composition.getCompositionCtrl()).collapse();
                        }
                    }
                    String firstWord;
                    firstWord = imAdapter.getCandidatesInfo().getCandidate(0).toString();
                    View view = host.getAnimator().findCandidateView(firstWord);
                    if (view != null) {
                        // When a view for the first candidate exists, its popup is dismissed and
                        // the composition control is shown 100 ms later, on that view's queue.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                host.getAnimator().dismissCandidatePopup();
                                host.getAnimator().showCompositionCtrl(composition.getCompositionCtrl());
                            }
                        }, 100);
                    } else {
                        host.getAnimator().showCompositionCtrl(composition.getCompositionCtrl());
                    }
                } else {
                    host.getAnimator().hideCompositionCtrl();
                    if (inputSession.getContext().GetInfoContext().mFlag != 4L) {
                        host.getAnimator().refreshComposing();
                    }
                    // source is either a KeyAction or a command Integer. Key code 184 and command
                    // 12 both lead to the special commit.
                    if (source != null) {
                        if (source instanceof KeyAction) {
                            KeyAction keyAction = (KeyAction) source;
                            if (keyAction.code == 184) {
                                host.getAnimator().handleSpecialCommit();
                            }
                        } else if (source instanceof Integer) {
                            Integer cmdCode = (Integer) source;
                            if (cmdCode == 12) {
                                host.getAnimator().handleSpecialCommit();
                            }
                        }
                    }
                }
            }
        }

        if ((uiType & 0x10) > 0) {
            int state = inputState.getMode();
            if ((state == 14 || state == 26) && !candidateActive) {
                // In modes 14 and 26 the commit buffer replaces the history text already sent to
                // the editor. For example, with history "ab" and commit "abcd", the buffer starts
                // with the history, so only "cd" is committed and diff is 0.
                if (context.GetComp().mHistoryLen <= context.GetCommit().getCommitBuffer().length()) {
                    if (!context.GetCommit().getCommitBuffer().startsWith(context.GetComp().mHistoryBuffer)) {
                        // Find how many trailing history characters the commit no longer matches
                        diff = -1;
                        commitSent = null;
                        // The loop looks for the longest history prefix the commit still begins
                        // with. Prefix lengths run from mHistoryLen-1 down to 1, never 0. With
                        // history "abc" and commit "abxy", i=1 matches "ab", so one character is
                        // deleted and "xy" is committed. If nothing matches, diff stays -1.
                        for (int i = 1; i < context.GetComp().mHistoryLen; ++i) {
                            if (context.GetCommit().getCommitBuffer().startsWith(
                                    context.GetComp().mHistoryBuffer.substring(0,
                                            (int) (context.GetComp().mHistoryLen - i)))) {
                                commitSuffix = context.GetCommit().getCommitBuffer()
                                        .substring(
                                                (int) (context.GetComp().mHistoryLen - i));
                                commitSent = commitSuffix;
                                diff = i;
                                break;
                            }
                        }
                    } else {
                        commitSent = context.GetCommit().getCommitBuffer().substring(
                                (int) context.GetComp().mHistoryLen);
                        diff = 0;
                    }

                    if (diff > 0) {
                        composer.deleteSurroundingText(diff, 0);
                        lastCommitShift = diff;
                        commitDelta = 0 - diff;
                    } else if (diff == 0) {
                        commitDelta = 0;
                        lastCommitShift = 0;
                    } else {
                        lastCommitShift = (int) context.GetComp().mHistoryLen;
                        // No shared prefix, so the whole history is deleted and the full buffer is
                        // committed. If the first delete left the last 500 characters before the
                        // cursor unchanged, the same delete is sent once more.
                        String precedingText = composer.getTextBeforeCursor(500);
                        composer.deleteSurroundingText((int) context.GetComp().mHistoryLen, 0);
                        if (precedingText.equals(composer.getTextBeforeCursor(500))) {
                            composer.deleteSurroundingText((int) context.GetComp().mHistoryLen, 0);
                        }
                        commitDelta = 0 - (int) context.GetComp().mHistoryLen;
                        commitSent = context.GetCommit().getCommitBuffer();
                    }

                    if (commitSent != null && commitSent.length() > 0) {
                        ++ImeSetup.status;
                        composingText = inputSession.getContext().GetCommit().getCommitBuffer();
                        // This overwrites the commitDelta set by the branches above whenever
                        // something is committed. Only a positive length is queued in pendingKeys.
                        commitDelta = commitSent.length();
                        if (commitDelta > 0) {
                            pendingKeys.add(commitDelta);
                        }
                        // Text is not committed while an emoji candidate is selected.
                        if (candidateView == null || !candidateView.isEmojiSelected()) {
                            composer.commitText(commitSent);
                        }

                        // Commits are recorded only when bit 4 of the info flag is set.
                        if ((context.GetInfoContext().mFlag & 4L) != 0) {
                            host.getSkinDrawer().recordCommit(0, commitSent);
                        }
                    }
                } else {
                    // The history is longer than the commit buffer, so only the surplus is
                    // deleted. For example, history length 5 with commit "abc" deletes 2
                    // characters and sets commitDelta to -2.
                    lastCommitShift = (int) (context.GetComp().mHistoryLen - context.GetCommit().getCommitBuffer().length());
                    composer.deleteSurroundingText((int) (context.GetComp().mHistoryLen - context.GetCommit().getCommitBuffer().length()), 0);
                    commitDelta = (int) (context.GetCommit().getCommitBuffer().length() - context.GetComp().mHistoryLen);
                    if (commitDelta > 0) {
                        pendingKeys.add(commitDelta);
                    }
                }
            } else {
                if (context.GetCommit().getCommitBuffer().length() > 0) {
                    ImeSetup.status++;

                    commitSuffix = context.GetCommit().getCommitBuffer();

                    if (candidateView == null || !candidateView.isEmojiSelected()) {
                        int mode = inputState.getMode();
                        int subMode = inputState.getSubMode();
                        if (mode == 2) {
                            if ((subMode & 2) != 0) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b35");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b28", commitSuffix.length());
                            } else if ((subMode & 1) != 0) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b41");
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b27", commitSuffix.length());
                            }
                        }
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).logClickData();
                        if (mode != 30 && mode != 34 && !candidateActive || !adjustingKeyboard) {
                            // If the committed text matches emojis, the expression panel shows
                            // them and command 6002 is sent instead of committing the text here.
                            List<PhraseItem> list = EmojiRepository
                                    .filterEmojis(host.getSkinDrawer().lookupEmoji(commitSuffix));

                            if (CollectionUtils.isNotEmpty(list)) {
                                EmojiManager.onEmojiMatched();
                                host.getExpressionPanel().showMatchedEmojis(list);
                                processCommand(6002, commitSuffix, "add");
                            } else {
                                composer.commitText(commitSuffix);
                            }
                        } else {
                            // This path commits with the extra argument 1 instead of the emoji
                            // lookup.
                            composer.commitText(commitSuffix, 1);
                        }
                        imAdapter.resetSuperKeyboardState();
                        // After a commit, a pending emoji with exactly one candidate and the
                        // setting enabled becomes the selected candidate.
                        if (candidateView.isEmojiPending() && SettingsManager.getInstance().isEmojiCandidateEnabled() && candidateView.getCandCount() == 1) {
                            candidateView.setEmojiSelected(true);
                            candidateView.refreshCandidates();
                        }

                        if (mode == 2
                                || mode == 31
                                || imAdapter.getlPinyinLockState() && mode == 4) {
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b201");
                            CloudCandManager cloudCandHost = host.getCloudCandidates();
                            if (cloudCandHost != null && cloudCandHost.isRequested()) {
                                if (cloudCandHost.hasCloudCandidate()) {
                                    if (cloudCandHost.isCloudHit()) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b204");
                                    } else {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b208");
                                    }
                                }
                                if (cloudCandHost.hasAlternative()) {
                                    if (cloudCandHost.isCloudHit()) {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b205");
                                    } else {
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b209");
                                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b210");
                                    }
                                }
                                // b203 is logged on a cloud hit and b207 otherwise. The cloud
                                // result is cleared after logging.
                                String sogouCloudOpType = "b203";
                                if (!cloudCandHost.isCloudHit()) {
                                    sogouCloudOpType = "b207";
                                }
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(sogouCloudOpType);
                                cloudCandHost.setResult(null);
                            }
                        }
                        if (mode != 30 && mode != 34 && !candidateActive || !adjustingKeyboard) {
                            WordStatistics.getInstance().addTodayCount(Integer.valueOf(commitSuffix.length()));
                        }
                    }
                    lastCommitLen = commitSuffix.length();
                    // In modes 30 and 34, with autoCommit2 set and text already present, the
                    // commit is appended once. After that autoCommit2 is false, so later commits
                    // replace composingText.
                    if ((inputState.getMode() != 30
                            && inputState.getMode() != 34)
                            || !autoCommit2
                            || !ChineseUtil.hasText(composingText)) {
                        composingText = commitSuffix;
                    } else {
                        composingText += commitSuffix;
                        autoCommit2 = false;
                    }
                    if ((context.GetInfoContext().mFlag & 4L) != 0) {
                        host.getSkinDrawer().recordCommit(0, commitSuffix);
                    }
                    // A normal commit leaves no pending shift.
                    lastCommitShift = 0;
                }
                // Click data is reset after every non-replace pass, even when nothing was
                // committed.
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).resetClickData();
            }
        }
        short tempStateId;
        tempStateId = inputSession.getContext().GetInfoContext().mTempMode;
        // Temp modes 3, 2 and 1 are sent to the panel as 1, 2 and 4. This is done only for
        // candidate type 0.
        if (candidateView != null
                && candidateView.getCandType() == 0) {
            if (tempStateId == 3) {
                inputState.dispatchCommand(0, 504,
                        1, Integer.valueOf(0));
            } else if (tempStateId == 2) {
                inputState.dispatchCommand(0, 504,
                        2, Integer.valueOf(0));
            } else if (tempStateId == 1) {
                inputState.dispatchCommand(0, 504,
                        4, Integer.valueOf(0));
            }
        }
    }

    /**
     * With backspaceSuppressed set, the aux candidates are shown at once. Otherwise
     * hideCandidateTask is posted after 200 ms. While delayedPending stays true, further calls
     * post nothing.
     */
    private void scheduleCandidateShow() {
        if (backspaceSuppressed) {
            host.getAnimator().showAuxCandidates(auxCandidates, 0, 0);
        } else if (!delayedPending) {
            delayedPending = true;
            host.getAnimator().getContainerView()
                    .postDelayed(hideCandidateTask, 200L);
        }
    }

    Runnable hideCandidateTask;
    private boolean delayedPending;
    private boolean commitBlocked = false;
    private Handler mainHandler;
    boolean expandMode;
    private int lastCommitShift;
    private Queue<Integer> pendingKeys;
    private int commitDelta = 0;
    private int lastCommitLen;
    private boolean candidateActive;
    private PanelCtrl popupY = null;
    NumberPadCtrl keyboardCtrl;
    /**
     * Starting as true, aux candidates are shown immediately until this is cleared.
     */
    private boolean backspaceSuppressed = true;
    private boolean adjustingKeyboard;
    Queue<PendingEvent> eventQueue;

    private void updateStateFlags() {
        if (inputSession == null) {
            return;
        }

        IMContext context = inputSession.getContext();
        int current = inputFlags;
        // The low four bits of inputFlags hold the state, and inputMode keeps the previous value.
        // For example, inputFlags 0x32 gives inputMode 2 and preserved 0x30. With stateId 1 it
        // becomes 0x31.
        inputMode = (current & 0xf);
        int preserved = current & ~0xf;
        short tempMode = context.GetInfoContext().mTempMode;
        short stateId = context.GetInfoContext().mStateId;
        // Order matters: stateId 2 or temp mode 2 or 3 wins before stateId 1 is checked. Only
        // state 1 drops queued pendingKeys. Both state 1 and the default state reset expandMode.
        if (stateId == 2 || tempMode == 3 || tempMode == 2) {
            current = preserved | 2;
        } else if (stateId == 1) {
            current = preserved | 1;
            if (pendingKeys != null && pendingKeys.size() > 0) {
                this.pendingKeys.clear();
            }
            expandMode = false;
        } else {
            current = preserved | 4;
            expandMode = false;
        }
        if (current != inputFlags) {
            inputFlags = current;
        }
        // Candidate type 4 with composition bit 0x10 clear sends command 1013 with 225 and 100.
        if (candidateView != null && candidateView.getCandType() == 4
                && (context.GetComp().mFlag & 0x10L) == 0) {
            processCommand(1013, Integer.valueOf(225), Integer.valueOf(100));
        }

        // The recomputed flags go to the panel. Each candidate view gets the value that
        // toCandidateState derives from stateId.
        if (inputState != null) {
            inputState.dispatchCommand(0, 501, inputFlags, Integer.valueOf(0));
        }
        if (candidateView != null) {
            candidateView.dispatchCommand(0, 501, toCandidateState(stateId), Integer.valueOf(0));
        }
        if (auxCandidates != null) {
            auxCandidates.dispatchCommand(0, 501, toCandidateState(stateId), Integer.valueOf(0));
        }

    }

    private void updateStateLite() {
        if (inputSession == null) {
            return;
        }

        IMContext context = inputSession.getContext();
        int current = inputFlags;
        inputMode = (current & 0xf);
        int preserved = current & ~0xf;
        // Unlike updateStateFlags, the low nibble becomes 1 only for stateId 1 and is 0 otherwise.
        // Only the panel is notified, not the candidate views.
        if (context.GetInfoContext().mStateId == 1) {
            preserved |= 1;
        }
        current = preserved;
        if (current != inputFlags) {
            inputFlags = current;
        }
        if (inputState != null) {
            inputState.dispatchCommand(0, 501, inputFlags, Integer.valueOf(0));
        }
    }

    class MessageLoopTask extends BaseTask {
        protected MessageLoopTask() {
            super(null, null);
        }

        Handler handler2;
        Object payload;
        ImeController controller;

        public void setPayload(Object value) {
            payload = value;
        }

        /**
         * This loops until interrupted. Each pass updates the candidate style with 255 and
         * dispatches a message with what 1 and the payload. It then waits on lockBytes for a
         * notify before switching handler to handler2. controller and handler2 must be set before
         * run.
         */
        @Override
        public void run() {
            try
            {
                do
                {
                    controller.updateCandidateStyle(255);
                    Message localMessage = handler2.obtainMessage();
                    localMessage.what = 1;
                    localMessage.obj = payload;
                    dispatchMessage(localMessage);
                    synchronized (controller.lockBytes) {
                        controller.lockBytes.wait();
                        handler = handler2;
                    }
                } while (true);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

    }

}
