package com.tencent.qqpinyin.input;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.client.CandidateViewController;
import com.tencent.qqpinyin.client.IconIndicatorView;
import com.tencent.qqpinyin.client.LevelSlider;
import com.tencent.qqpinyin.crash.CrashHandler;
import com.tencent.qqpinyin.expression.ExpressionManager2;
import com.tencent.qqpinyin.report.sogou.ReportManager;
import com.tencent.qqpinyin.report.sogou.SogouStatLogger;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMCandItem;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMInfoContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.AbstractPanel;
import com.tencent.qqpinyin.skin.interfaces.CtrlListener;
import com.tencent.qqpinyin.skin.interfaces.HandwritingHost;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skin.interfaces.TextCommitter;
import com.tencent.qqpinyin.skin.platform.SkinPlatformController;
import com.tencent.qqpinyin.task.CloudCandController;
import com.tencent.qqpinyin.task.MessageTask;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.InputEditorUtil;
import com.tencent.qqpinyin.util.Pair2;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ZipUtil;
import java.io.File;
import java.util.List;

/**
 * 输入状态输入的事件处理类
 */
public final class InputController
    implements CtrlListener
{

    private HandwritingHost handwritingHost;
    private IMProxy imProxy;
    private IMAdaptSogou imAdapter;
    AbstractPanel currentState;
    private KeyHandler keyHandler;
    private CandidateController candidatePanel;
    private ImeSession imSession;
    private int inputFlags;
    private SettingsManager settings;
    public SkinPlatformController platformController;
    private IconIndicatorView clientSession;
    InputStateTracker stateTracker;
    SkinHost skinContext;
    private TextCommitter textCommitter;
    private int cursorPosition = 0;
    private String lastCommit = "";
    private boolean enabled2 = true;
    private CloudCandController pendingTask = null;
    private boolean busy = false;
    private int retryCount = 0;
    private boolean acceptingInput = true;
    final int defaultMode;
    private boolean composing;
    boolean suspended;
    boolean candidatesShown;
    private CharSequence lastCandidateText;
    private int keyRepeatCount;
    final int initialMode;
    private boolean candidatesEnabled;
    private boolean pendingReset;

    private final class CandidateListener
        implements LevelSlider.LevelSliderListener
    {

        /**
         * The input view must be a CandidateViewController when this listener is built. The
         * reference is captured once and is not re-read.
         */
        private CandidateViewController client = (CandidateViewController) InputController.this.skinContext.getInputView();

        public CandidateListener()
        {
        }

        @Override
        public final void onLevelChanged()
        {
            CandidateViewController.noOp();
            client.getLevelSlider().getWidth();
            int j = client.getLevelSlider().getSelectedMode();
            // The slider index is zero-based, but the stored level is one-based. For example,
            // index 2 saves level 3.
            settings.setCandidateLevel(client.getLevelSlider().getSelectedIndex() + 1);
            applyCandWidth(j);
        }

        @Override
        public final void onTrackingStarted()
        {
            CandidateViewController.noOp();
        }

        @Override
        public final void onDismissed()
        {
            client.hideScreenStyle();
        }

        @Override
        public final void onDismissedWithLevel()
        {
            // Same as onLevelChanged, but the style view is hidden before the level is saved.
            CandidateViewController.noOp();
            client.hideScreenStyle();
            client.getLevelSlider().getWidth();
            int j = client.getLevelSlider().getSelectedMode();
            settings.setCandidateLevel(client.getLevelSlider().getSelectedIndex() + 1);
            applyCandWidth(j);
        }
    }

    /**
     * 同步消息队列.非同步调用等待队列中处理完毕
     */
    final class MessageLoopTask
        extends MessageTask
    {

        Handler handler;
        Object payload;
        InputController owner;

        public final void setPayload(Object obj)
        {
            payload = obj;
        }

        @Override
        public final void run()
        {
            try
            {
                while(true)
                {
                    InputController.onLoopIteration(owner);
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    message.obj = payload;
                    postMessage(message);
                    synchronized(owner.lock)
                    {
                        owner.lock.wait();
                        // The handler is published only after the wait returns, under the same
                        // lock.
                        currentHandler = handler;
                    }
                }
            }
            catch(InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
                return;
            }
        }

        protected MessageLoopTask()
        {
            super(null, null);
        }
    }

    /**
     * 检测当前输入法apk中资源文件是否有重复的问题
     */
    final class PackageCheckTask
        implements Runnable
    {

        @Override
        public final void run()
        {
            // The result is OR-ed in, so once a duplicate entry is found the flag stays true.
            InputController.this.dupPackage |= InputController.hasDuplicateZipEntry(InputController.this.skinContext.getComposer().getContext().getPackageResourcePath());
        }
    }

    final class PendingEvent
    {

        int code;
        Object arg1;
        Object arg2;

        public PendingEvent(int i, Object obj, Object obj1)
        {
            code = i;
            arg1 = obj;
            arg2 = obj1;
        }
    }

    /**
     * Routes one input event to the session and returns a pair of flags. The pair is (false,
     * false) when there is no session, when input is not being accepted, or when the event code is
     * not 1, 2, 3 or 100.
     */
    private Pair2<Boolean, Boolean> dispatchEvent(int event, Object obj)
    {
        Pair2<Boolean, Boolean> result = new Pair2<>(false, false);
        if(imSession != null && acceptingInput)
        {
            // In state 12 only a StateHolder whose index is not 70 gets through. Anything else
            // resets the composition and returns unhandled before the switch runs.
            if(currentState.getState() == 12)
            {
                if(!(obj instanceof StateHolder))
                {
                    resetComposition();
                    return new Pair2<>(false, false);
                }
                if(((StateHolder) obj).index == 70)
                {
                    resetComposition();
                    return new Pair2<>(false, false);
                }
            }
            switch(event)
            {
            case 1:
            {
                StateHolder holder = (StateHolder) obj;
                // processKey runs only after handleTouch accepts the touch. A rejected touch
                // leaves the result at (false, false).
                if(imSession.handleTouch(holder.value, holder.index, ((Integer) holder.lockA).intValue(), ((Integer) holder.lockB).intValue()))
                {
                    long ret = imSession.processKey(holder.value, holder.index, ((Integer) holder.lockA).intValue(),
                            ((Integer) holder.lockB).intValue(), holder.mode);
                    // A return of 514 means unhandled. A return of 515 counts as fully handled
                    // only in state 30; in any other state it gives (false, true).
                    if(ret == 514L)
                        result = new Pair2<>(Boolean.valueOf(false), Boolean.valueOf(false));
                    else if(ret == 515L)
                    {
                        if(currentState.getState() == 30)
                            result = new Pair2<>(Boolean.valueOf(true), Boolean.valueOf(true));
                        else
                            result = new Pair2<>(Boolean.valueOf(false), Boolean.valueOf(true));
                    }
                    else
                        result = new Pair2<>(Boolean.valueOf(true), Boolean.valueOf(true));
                }
                break;
            }
            case 2:
            {
                int total = imSession.getCandidateTotal();
                StateHolder holder = (StateHolder) obj;
                boolean forceHandled;
                // For index 184 in the total 30/34 or candidatesEnabled case, an active
                // composition is discarded here without calling the engine. With no composition,
                // forceHandled makes the final result (true, true) unless the engine returns 514.
                if(holder.index == 184 && (total == 30 || total == 34 || candidatesEnabled))
                {
                    if(composing)
                    {
                        imSession.getContext().GetCommit().Clear();
                        skinContext.getComposer().setComposingText("");
                        // A failure in finishComposingText is caught so that resetComposition and
                        // the flag resets below still run.
                        try
                        {
                            skinContext.getComposer().getInputConnection().finishComposingText();
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        resetComposition();
                        composing = false;
                        if(candidatesEnabled)
                            setTempHwMode(false);
                        result = new Pair2<>(true, true);
                        break;
                    }
                    forceHandled = true;
                } else
                {
                    forceHandled = false;
                }
                if(imSession.handleTouch(holder.value, holder.index, ((Integer) holder.lockA).intValue(), ((Integer) holder.lockB).intValue()))
                {
                    // The reporting and special-buffer checks run only for indices 165 and 164
                    // with lockB equal to 2.
                    if((holder.index == 165 || holder.index == 164) && ((Integer) holder.lockB).intValue() == 2)
                    {
                        InputViewHolder viewHolder = (InputViewHolder) skinContext.getKeyboardManager().getCurrentView();
                        SettingsManager settingsManager = SettingsManager.getInstance();
                        int candidateType = imAdapter.getCandidateType((Integer) holder.lockA);
                        boolean pinyinSelecting = false;
                        if(candidateType == 128)
                        {
                            if(imSession != null)
                            {
                                IMContext context = imSession.getContext();
                                if(context != null)
                                {
                                    IMInfoContext infoContext = context.GetInfoContext();
                                    pinyinSelecting = infoContext != null && infoContext.mStateId == 5;
                                }
                            }
                            String eventKey = pinyinSelecting ? "b411" : "b410";
                            ReportManager.getInstance().recordEvent(eventKey);
                            EditorInfo info = ExpressionManager2.getEditorInfo();
                            String packageName;
                            if(info == null)
                                packageName = "";
                            else
                                packageName = info.packageName;
                            ReportManager.getInstance().recordEvent("b132");
                            if("com.tencent.mm".equals(packageName))
                            {
                                ReportManager.getInstance().recordEvent("b133");
                                ReportManager.getInstance().recordEvent("b135");
                            } else if(ExpressionManager2.isSupportedApp(packageName))
                            {
                                ReportManager.getInstance().recordEvent("b136");
                                ReportManager.getInstance().recordEvent("b138");
                            } else
                            {
                                ReportManager.getInstance().recordEvent("b139");
                                ReportManager.getInstance().recordEvent("b141");
                            }
                        } else if(candidateType == 352)
                        {
                            if(skinContext.getInputRecorder().isEnabled())
                                ReportManager.getInstance().recordEvent("b204");
                            else
                                ReportManager.getInstance().recordEvent("b208");
                        }
                        String mCandBuffer;
                        // An index outside candItems gives a null buffer. That skips recording,
                        // the core-info check and the crash-file copy.
                        if(((Integer) holder.lockA).intValue() >= 0 && ((Integer) holder.lockA).intValue() < candidatePanel.candItems.size())
                            mCandBuffer = candidatePanel.candItems.get((Integer) holder.lockA).mCandBuffer;
                        else
                            mCandBuffer = null;
                        if(skinContext.getInputRecorder().isRecording() && mCandBuffer != null)
                            skinContext.getInputRecorder().record(mCandBuffer);
                        // This buffer shows the core version and resets the engine context. It
                        // returns (true, true) without passing the key to processKey.
                        if(mCandBuffer != null && imAdapter.showCoreInfo(mCandBuffer))
                        {
                            settingsManager.setShowCoreInfo(true);
                            viewHolder.showCoreVersion(imProxy.getCoreVersion());
                            imAdapter.reset();
                            imAdapter.updateContext(imSession.getContext(), 0, 0, 0);
                            result = new Pair2<>(true, true);
                            break;
                        }
                        if(mCandBuffer != null && imAdapter.copyDataFilesForCrash(mCandBuffer))
                        {
                            // collects the core logs and native crash files into one zip on external storage
                            new Thread(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    InputController.this.imAdapter.reset();
                                    InputController.this.imAdapter.updateContext(InputController.this.imSession.getContext(), 0, 0, 0);
                                    String logDir = StorageUtils.getSdcardPath() + "/AcmeSoft/PinyinInput/Log/corelog/";
                                    String debugDir = StorageUtils.getSdcardPath() + "/AcmeSoft/PinyinInput/Log/debugCorelog/";
                                    FileUtils.copyDirectory(debugDir, QQPYInputMethodApplication.instance.getApplicationInfo().dataDir);
                                    FileUtils.copyFile(debugDir + "native_crash.txt", CrashHandler.NATIVE_CRASH_PATH);
                                    FileUtils.copyFile(debugDir + "activity_mini.txt", logDir + "activity_mini.txt");
                                    FileUtils.copyFile(debugDir + "activity.txt", logDir + "activity.txt");
                                    // Any previous archive is removed first, so the zip is built
                                    // only from the current debug directory.
                                    String zipPath = StorageUtils.getSdcardPath() + "/AcmeSoft/PinyinInput/Log/debugCorelog.zip";
                                    try
                                    {
                                        File file = new File(zipPath);
                                        if(file.isFile())
                                            file.delete();
                                        ZipUtil.zip(debugDir, zipPath);
                                    }
                                    catch(Exception exception)
                                    {
                                        exception.printStackTrace();
                                    }
                                    // The debug directory is deleted even when zipping failed,
                                    // because the exception is caught above.
                                    FileUtils.delete(debugDir, true);
                                }
                            }).start();
                        }
                        // While the core-info popup is showing, the key is swallowed as (false,
                        // false) before processKey runs.
                        if(settingsManager.isShowCoreInfo() && viewHolder.infoPopup != null && viewHolder.infoPopup.isShowing())
                        {
                            result = new Pair2<>(false, false);
                            break;
                        }
                    }
                    if(holder.index == 70 || holder.index == 152)
                        resetHandwriting();
                    long ret = imSession.processKey(holder.value, holder.index, ((Integer) holder.lockA).intValue(),
                            ((Integer) holder.lockB).intValue(), holder.mode);
                    if((total == 30 || total == 34) && obj instanceof List)
                    {
                        List list = (List) obj;
                        imSession.getContext().GetCommit().update(((CharSequence) list.get(0)).toString());
                    }
                    // Handwriting is reset once the engine no longer holds native composing text
                    // after index 165 or 184.
                    if((holder.index == 165 || holder.index == 184) && !imAdapter.haveComposingNative())
                        resetHandwriting();
                    if(holder.index == 165 && !TextUtils.isEmpty(SogouStatLogger.getInstance()
                            .getString(SogouStatLogger.KEY_PENDING_WORD)))
                    {
                        String mCompBuffer = imSession.getContext().GetComp().mCompBuffer;
                        String editText = skinContext.getCandidateView().getEditor().getEditText();
                        if(TextUtils.isEmpty(mCompBuffer) && !TextUtils.isEmpty(editText))
                            SogouStatLogger.getInstance().reportWord(editText);
                    }
                    if(total == 30 || total == 34 || candidatesEnabled)
                    {
                        if(holder.index != 165 && holder.index != 164)
                        {
                            if(holder.index == 152 || holder.index == 70)
                            {
                                if(handwritingHost.getHandwritingView() != null)
                                {
                                    handwritingHost.getHandwritingView().setResult("", 0L, 0L);
                                    imProxy.resetHWCommit();
                                    imAdapter.reset();
                                    imAdapter.updateContext(imSession.getContext(), 0, 0, 0);
                                }
                                if(composing && holder.index == 70)
                                {
                                    // This commits the text stored by event 3 and clears it, so it
                                    // is committed only once.
                                    textCommitter.commitText(lastCandidateText.toString());
                                    lastCandidateText = "";
                                }
                                skinContext.getInputView().refreshView();
                                if(candidatesEnabled)
                                    setTempHwMode(false);
                                if(composing)
                                    composing = false;
                            }
                        } else
                        {
                            if(handwritingHost.getHandwritingView() != null)
                                handwritingHost.getHandwritingView().setResult("", 0L, 0L);
                            skinContext.getInputView().refreshView();
                            if(candidatesEnabled)
                            {
                                setTempHwMode(false);
                                // pendingReset stays set until the next event 3 clears it.
                                pendingReset = true;
                            }
                            composing = false;
                        }
                    }
                    // Order matters here. 514 wins first, then forceHandled, then state 30 with
                    // the indicator showing. Index 167 is handled but gives false as the second
                    // flag.
                    if(ret == 514L)
                        result = new Pair2<>(Boolean.valueOf(false), Boolean.valueOf(false));
                    else if(forceHandled)
                        result = new Pair2<>(Boolean.valueOf(true), Boolean.valueOf(true));
                    else if(currentState.getState() == 30 && clientSession.isShowing())
                        result = new Pair2<>(Boolean.valueOf(false), Boolean.valueOf(false));
                    else if(holder.index == 167)
                        result = new Pair2<>(Boolean.valueOf(true), Boolean.valueOf(false));
                    else
                        result = new Pair2<>(Boolean.valueOf(true), Boolean.valueOf(true));
                }
                break;
            }
            case 3:
            {
                candidatesShown = false;
                // The first candidate is appended right away only when the engine info flag has
                // bit 4 set, and either auto-commit-first is on or the state is 34.
                // candidatesShown records whether this happened.
                if((SettingsManager.getInstance().isAutoCommitFirst() || currentState.getState() == 34)
                        && (imSession.getContext().GetInfoContext().mFlag & 4L) != 0L)
                {
                    IMCandItem imcanditem = new IMCandItem();
                    imSession.selectCandidateItem(0, imcanditem);
                    String mCandBuffer = imcanditem.mCandBuffer;
                    skinContext.getComposer().appendText(mCandBuffer);
                    candidatesShown = true;
                }
                if(pendingReset)
                    pendingReset = false;
                suspended = true;
                List list1 = (List) obj;
                // obj must be a non-empty List whose first element is a CharSequence. An empty
                // list throws here.
                lastCandidateText = (CharSequence) list1.get(0);
                if(candidatePanel != null && (candidatePanel.isExpressionActive() || candidatePanel.hasMoreCand()))
                {
                    candidatePanel.resetExpression(false, null);
                    candidatePanel.setHasMoreCand(false);
                }
                if(candidatePanel != null && candidatePanel.isPhraseMode())
                {
                    candidatePanel.resetPhrase(false, null);
                    resetComposition();
                }
                // Temporary handwriting mode is entered only outside states 30 and 34.
                if(currentState.getState() != 34 && currentState.getState() != 30)
                    setTempHwMode(true);
                imSession.setCandidateStrings(list1);
                result = new Pair2<>(true, true);
                break;
            }
            case 100:
            {
                imSession.refreshCandidates();
                result = new Pair2<>(true, true);
                break;
            }
            default:
                break;
            }
        } else
        {
            result = new Pair2<>(false, false);
        }
        return result;
    }

    // maps a key code to the engine's key id, 0 when the engine does not take it
    private int mapKeyCode(int keyCode)
    {
        // 164 is the default id returned by several branches below. Paths that break out of the
        // switch give 0.
        int result = 164;
        // Mapping has side effects: it can clear composing and turn on association. Calling it
        // twice for one key can give a different answer.
        switch(keyCode)
        {
        case 8:
            return 184;

        case 13:
            // Enter maps to 0 when flag bit 2 is clear and nothing is composing. In states 30 or
            // 34 while composing it maps to 164; otherwise it maps to 152.
            if((inputFlags & 2) == 0 && !composing)
                break;
            if(currentState != null && (currentState.getState() == 30 || currentState.getState() == 34) && composing)
                return result;
            return 152;

        case 32:
            if((inputFlags & 2) != 0)
            {
                // In state 14, space maps to 166 only when the field is not a password and nothing
                // is composing. Otherwise it maps to 164.
                if(currentState != null && currentState.getState() == 14)
                {
                    if(!isPasswordInput() && !composing)
                        result = settings.isAutoSpace() ? 166 : 166;
                    return result;
                }
                if(currentState != null && (currentState.getState() == 30 || currentState.getState() == 34))
                {
                    // In states 30 and 34, space clears composing and maps to 164 when it commits
                    // a candidate or when text was composing. Only an idle space with that setting
                    // off maps to 166.
                    if(settings.isSpaceCommitsCandidate())
                    {
                        if(composing)
                            composing = false;
                        return result;
                    }
                    if(composing)
                    {
                        composing = false;
                        return result;
                    }
                    return 166;
                }
                // In state 5 with no candidates, space maps to 0 so the engine does not take it.
                if(currentState.getState() == 5 && imAdapter.getCandidatesInfo().getCount() <= 0)
                    result = 0;
                return result;
            }
            // Without flag bit 2, space maps to 164 only when bit 4 is set, candidates exist and
            // space-commit is on.
            if((inputFlags & 4) != 0 && currentState != null && candidatePanel.candItems.size() > 0 && settings.isSpaceCommitsCandidate())
                return result;
            break;

        case 230:
            // In state 2 with state flag bit 1 this maps to 2. Every other case is reported where
            // it applies and maps to 150.
            if(currentState != null && currentState.getState() == 2 && (currentState.getFlags() & 1) != 0)
                return 2;
            if(currentState != null && currentState.getState() == 2 && (currentState.getFlags() & 2) != 0)
                ReportManager.getInstance().recordEvent("b390");
            else if(currentState != null && currentState.getState() == 31)
                ReportManager.getInstance().recordEvent("b391");
            return 150;

        case 4098:
            if((inputFlags & 2) != 0)
                return 2;
            if(settings.isAssociationEnabled() && !skinContext.getComposer().isInputRestricted())
            {
                // Association turns on only when at least one character precedes the cursor,
                // looking back at most 50 characters.
                String s = skinContext.getComposer().getTextBeforeCursor(50);
                if(s != null && s.length() > 0)
                    imAdapter.setAssociateAt(true);
            }
            return 145;

        case 4107:
            return (inputFlags & 2) != 0 ? 1 : 4107;

        default:
            break;
        }
        return 0;
    }

    /**
     * Keeps ASCII letters and digits unchanged and maps the apostrophe to 138. Every other
     * character becomes 0, including the listed ASCII, full-width and ideographic punctuation. For
     * example, 'a' (97) stays 97, '\'' (39) becomes 138 and '!' (33) becomes 0.
     */
    private static int filterKeyChar(int keychar)
    {
        // Every call sets the global stop flag, whatever character is passed.
        CloudCandController.globalStop = true;
        switch(keychar)
        {
        case 33: // '!'
        case 44: // ','
        case 46: // '.'
        case 63: // '?'
        case 12290:
        case 65281:
        case 65292:
        case 65311:
            keychar = 0;
            break;

        case 39: // '\''
            keychar = 138;
            break;

        default:
            if(keychar >= 97 && keychar <= 122 || keychar >= 65 && keychar <= 90 || keychar >= 48 && keychar <= 57)
                break;
            keychar = 0;
            break;
        }
        return keychar;
    }

    /**
     * When associate is true, the setting is flipped, saved and mirrored into autoCapEnabled. In
     * either case the state receives the command that matches the current setting: 33554432 when
     * on, 16777216 when off.
     */
    private void toggleEnglishMode(boolean associate)
    {
        if(associate)
        {
            settings.setEnglishAssociationAndCommit(!settings.isEnglishAssociation());
            settings.saveChanges(1);
            InputEditorUtil.autoCapEnabled = settings.isEnglishAssociation();
            ReportManager.getInstance().recordEvent("b8");
        }
        if(currentState != null)
        {
            if(settings.isEnglishAssociation())
                currentState.sendCommand(0, 501, 33554432, Boolean.valueOf(false));
            else
                currentState.sendCommand(0, 501, 16777216, Boolean.valueOf(false));
        }
    }

    private void showEnglishAssociateToast(boolean flag)
    {
        if(flag)
        {
            CharSequence charsequence = "\u5DF2\u5F00\u542F\u82F1\u6587\u8054\u60F3";
            int i = 0;
            SkinToastManager.getInstance(skinContext).showToast(charsequence, i);
            return;
        } else
        {
            CharSequence charsequence1 = "\u5DF2\u5173\u95ED\u82F1\u6587\u8054\u60F3";
            int j = 0;
            SkinToastManager.getInstance(skinContext).showToast(charsequence1, j);
            return;
        }
    }

    private void applyDefaultFlags()
    {
        // Selects 0x10 without forcing, so this does nothing when that bit is already set.
        int i = 16;
        boolean flag = false;
        updateFlags(i, flag);
    }

    /**
     * Only bits inside 0xf0 are considered, and i must contain at least one of them. The command
     * is sent only when flag forces it or not all bits of i are already set. The whole 0xf0 group
     * is replaced, not merged. For example, inputFlags 0x12 with i = 0x20 becomes 0x22.
     */
    private void updateFlags(int i, boolean flag)
    {
        if((i & 0xf0) != 0 && (flag || (inputFlags & i) != i) && currentState != null)
        {
            inputFlags &= ~0xf0;
            inputFlags |= i;
            currentState.sendCommand(0, 501, i, Integer.valueOf(0));
        }
    }
}
