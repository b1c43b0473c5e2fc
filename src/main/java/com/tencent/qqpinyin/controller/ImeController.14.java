package com.tencent.qqpinyin.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.client.CandidateInputController;
import com.tencent.qqpinyin.client.HwModeIndicator;
import com.tencent.qqpinyin.client.KeyboardHeightSlider.AdjustListener;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.expression.EmojiRepository;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMContext;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView;
import com.tencent.qqpinyin.skin.ctrl.AbstractCtrl;
import com.tencent.qqpinyin.skin.ctrl.NumberPadCtrl;
import com.tencent.qqpinyin.skin.interfaces.ControlCallback;
import com.tencent.qqpinyin.skin.interfaces.ControlProvider;
import com.tencent.qqpinyin.skin.interfaces.IQSCtrl;
import com.tencent.qqpinyin.skin.interfaces.ImeSession;
import com.tencent.qqpinyin.skin.interfaces.InputController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelBase;
import com.tencent.qqpinyin.skin.interfaces.SkinPanelHost;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skin.transform.sound.SoundManager;
import com.tencent.qqpinyin.source.CandidateList;
import com.tencent.qqpinyin.task.BaseTask;
import com.tencent.qqpinyin.task.CloudCandTask;
import com.tencent.qqpinyin.task.CloudRequestTask;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.ChineseUtil;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.util.ToastUtil2;
import com.tencent.qqpinyin.widget.QAlertDialog;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImeController implements ControlCallback {
    private ControlProvider controlProvider;
    private SkinPanelHost candFactory;
    private IMProxy imProxy;
    private IMAdaptSogou imAdapter;
    private boolean cloudEnabled2 = true;
    private CandidateController candidateView;
    private boolean adjustingKeyboard;
    public ImeSkinController platform;
    private HwModeIndicator clientManager;
    private boolean packageChecked = false;               //安装包中是否有重复条目
    private int currentMode;
    private SkinComponents host;
    private SettingsManager settings;
    private CloudCandTask pendingTask = null;
    private SkinPanelBase inputState;                          //输入法状态
    NumberPadCtrl keyboardCtrl;
    private ImeSession inputSession;
    private boolean ready = false;
    private CountDownTimer adjustTimer;
    private InputController composer;
    class PackageCheckTask implements Runnable{           //检查安装包中是否有重复条目的线程
        @Override
        public void run() {
            // OR-assign keeps the flag true once any run has found a duplicate.
            packageChecked |= checkZipDuplicateEntries(host.getInputController().getInputService().getPackageResourcePath());
        }
    }
    boolean busy;
    Queue<PendingEvent> eventQueue;                     //按键队列
    private MessageLoopTask loopTask;          //处理键盘消息的线程任务
    private Thread loopThread;                                //线程
    private byte[] lockBytes;       //线程同步锁
    private CharSequence composingText;
    private boolean composingActive;
    private boolean candidateActive;                               //是否处于临时手写输入
    private boolean autoSpaceOpen;
    /**
     * 跳转到自定义设置界面
     */
    public boolean openSettings() {
        Context mContext = composer.getInputService();
        if (!DictConfigClient.isNetworkAvailable(mContext)) {  //当前无网络
            // Without network the settings screen is not opened. The alert is attached to the
            // keyboard panel view and false is returned.
            QAlertDialog mQAlertDialog = new QAlertDialog(mContext.getApplicationContext(),
                    mContext.getString(R.string.alert),
                    mContext.getString(R.string.no_network_message),
                    1);
            mQAlertDialog.setPareView(host.getAnimator().getPanelView());
            mQAlertDialog.show();
            return false;
        } else {
            Intent intent = new Intent();
            intent.setClass(composer.getInputService(), SettingsActivity.class);
            // NEW_TASK is required when starting an activity from a non-activity context such as
            // the input service.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            return true;
        }
    }

    /**
     * 根据当前输入请求云候选
     */
    public void updateCloudCandidates() {
        // Nothing is shown or requested until the privacy agreement check passes.
        if (!PrivacyStateUtils.checkAndReportAgreement(QQPYInputMethodApplication.getApplictionContext())) {
            return;
        }
        CloudTipView.STATE currentState = host.getCloudCandidates().getState();
        // With candidates already visible and ready set, only the EXP and ALTERNATIVE tip states
        // are refreshed.
        if (host.getAnimator().isCandidateVisible() && ready && currentState != CloudTipView.STATE.EXP && currentState != CloudTipView.STATE.ALTERNATIVE) {
            return;
        }
        // Cloud lookup applies only to candidate types 0 and 4 on a panel whose row count is 2 or
        // 31.
        boolean isEmptyComposing = (candidateView.getCandType() == 0 ||
                candidateView.getCandType() == 4) &&
                inputState != null && (inputState.getRowCount2() == 2 || inputState.getRowCount2() == 31);

        CloudCandManager cloudCandidates = host.getCloudCandidates();
        String composingText4 = cloudCandidates.getPartialText();
        // With cloud disabled, pending partial text is left on screen untouched.
        if (!cloudEnabled2 && composingText4 != null && !composingText4.isEmpty()) {
            return;
        }
        cloudCandidates.refreshCtrl();
        cloudCandidates.setWords(null, false);
        cloudCandidates.setSuspended(false);
        if (inputSession != null && imAdapter != null && inputState != null && isEmptyComposing) {
            IMContext context = inputSession.getContext();
            String keyBuffer = cloudCandidates.normalizeInput(context.GetComp().mKeyBuffer);
            if (keyBuffer == null) {
                return;
            }
            short tempMode = context.GetInfoContext().mTempMode;
            // Both the 1 and 2 bits of mCandMode must be set. Temp modes 2 and 4 never get cloud
            // candidates.
            boolean isSupportCand = (context.GetInfoContext().mCandMode & 2L) != 0 && (context.GetInfoContext().mCandMode & 1L) != 0;
            if (!candFactory.getState().isLocked() && tempMode != 2
                    && tempMode != 4 && isSupportCand) {
                cloudCandidates.setLayoutHidden(false);
                // Chinese text already in the composition buffer, on row count 2 with column bit 2
                // set, hides the cloud row and stops any running request.
                if ((inputState.getColumnCount2() & 2) != 0 && inputState.getRowCount2() == 2
                        && ChineseUtil.isChineseText(context.GetComp().mCompBuffer)) {
                    cloudCandidates.setLayoutHidden(true);
                    cancelCloudTask();
                    return;
                }
                // Candidates 0 to 4 are read unconditionally, so the candidate list must be able
                // to supply five words here.
                CandidateList candidateList = imAdapter.getCandidatesInfo();
                String candWord0 = candidateList.getWord(0).toString();
                String candWord0_s = imAdapter.removeMispronounceTips(candWord0);
                String candWord1 = candidateList.getWord(1).toString();
                String candWord1_s = imAdapter.removeMispronounceTips(candWord1);
                String candWord2 = candidateList.getWord(2).toString();
                String candWord2_s = imAdapter.removeMispronounceTips(candWord2);
                String candWord3 = candidateList.getWord(3).toString();
                String candWord3_s = imAdapter.removeMispronounceTips(candWord3);
                String candWord4 = candidateList.getWord(4).toString();
                String candWord4_s = imAdapter.removeMispronounceTips(candWord4);

                cloudCandidates.setKeepVisible(keyBuffer != null && (candWord0_s.length() > 1 || composingText4 != null));
                // This first word suspends the cloud row, unless number predictions exist or the
                // editor lacks expression support. In those cases it is treated like any other
                // word.
                boolean isRecommendHide = candWord0_s.equals("星星");
                if (isRecommendHide) {
                    if (IMAdaptSogou.getInstance().getComposer().getNumPredictCount() > 0 || !ExpressionInputController.isEditorSupported()) {
                        isRecommendHide = false;
                    } else {
                        cloudCandidates.setSuspended(true);
                    }
                }

                if ((settings.isCloudStreamOn() && NetworkStateBroadcastReceiver.updateSyncAllowed()) &&
                        isRecommendHide == false && shouldUseCloudStream(cloudCandidates)) {
                    // One CloudCandTask is created lazily and reused for every later request.
                    // saveState runs before each streaming start.
                    if (pendingTask == null) {
                        pendingTask = new CloudCandTask(composer.getInputService(), host);
                    }
                    pendingTask.saveState();
                    pendingTask.start(keyBuffer, candidateView, candWord0_s, candWord1_s, candWord2_s, candWord3_s, candWord4_s, false, false, cloudEnabled2);
                } else {
                    boolean extended = cloudCandidates.isExtended();

                    boolean isCloudAlternativeOn = SettingsManager.getInstance().isCloudAlternativeOn();
                    boolean isHardKeyboard = host.getInputController().isInputLocked()
                            || host.getInputController().isTranslatorEnabled();
                    Boolean ExptrySuggestCursor = EmojiRepository.isMultiFrame(candWord0_s) && isCloudAlternativeOn && !isHardKeyboard;

                    // A date candidate in any of the first five positions counts as an alternative
                    // result.
                    boolean isDate = candWord0_s.equals("年月日") || candWord1_s.equals("年月日")
                            || candWord2_s.equals("年月日") || candWord3_s.equals("年月日") || candWord4_s.equals("年月日");

                    Boolean isAlternative = isRecommendHide == true || imProxy.getCloudAlternativeResult() || isDate;

                    cloudCandidates.setKeepVisible(ExptrySuggestCursor || isAlternative);
                    // The non-streaming request needs cloud enabled, a non-extended row, ready
                    // unset and no hard keyboard. Every other outcome hides the row and cancels
                    // the task.
                    if (cloudEnabled2 && !extended && (ExptrySuggestCursor || isAlternative)
                            && !ready && !imAdapter.getIsHardKeyboard()) {
                        if (pendingTask == null) {
                            pendingTask = new CloudCandTask(composer.getInputService(), host);
                        }
                        pendingTask.start(keyBuffer, candidateView, candWord0_s, candWord1_s, candWord2_s, candWord3_s, candWord4_s, ExptrySuggestCursor, isAlternative, cloudEnabled2);
                    } else {
                        host.getAnimator().hideCandidates();
                        cancelCloudTask();
                    }
                }
            } else {
                host.getAnimator().hideCandidates();
                cancelCloudTask();
            }
        } else {
            host.getAnimator().hideCandidates();
            cancelCloudTask();
        }
    }

    private boolean shouldUseCloudStream(CloudCandManager cloudCandidates) {
        long mCandMode = getCurrentSkinPanel().getContext().GetInfoContext().mCandMode;
        // Streaming needs the stream switch plus both low bits of mCandMode. Besides returning the
        // result, this sets the normal-stream flag. It is false for the extended row, or when
        // phrase or number predictions exist, or when ready is set; otherwise it is true.
        boolean streamAllowed = cloudCandidates.isStreamEnabled() && (2L & mCandMode) != 0 && (mCandMode & 1L) != 0;
        if (!streamAllowed) {
            return false;
        } else if (cloudCandidates.isExtended()) {
            boolean result = imProxy.getFreedomCloudStream();
            cloudCandidates.setNormalStream(false);
            return result;
        } else {
            if (imAdapter.getComposer().getPhrasePredictCount() > 0 || imAdapter.getComposer().getNumPredictCount() > 0 || ready) {
                boolean result = imProxy.getFreedomCloudStream();
                cloudCandidates.setNormalStream(false);
                return result;
            } else {
                boolean result = imProxy.getCloudStream();
                cloudCandidates.setNormalStream(true);
                return result;
            }
        }
    }

    /**
     * 取消云候选任务
     */
    public void cancelCloudTask() {
        if (pendingTask != null) {
            pendingTask.saveState();
            pendingTask.stop();
            if (pendingTask.retryTimer != null) {
                pendingTask.retryTimer.cancel();
            }
        }
        // The static waiting and busy flags are cleared even when no task has been created.
        CloudRequestTask.cloudWaiting = false;
        CloudRequestTask.cloudBusy = false;
    }

    /**
     * 播放 paramStr 对应的音效
     *
     * @param paramStr
     */
    private void notifySoundPlay(Object paramStr) {
        SoundManager instance = SoundManager.getInstance(composer.getInputService());
        if (instance.isSoundEnabled()) {
            String sound = instance.getSound((String) paramStr);
            host.getInputClient().playSound(sound);
        }
    }

    /**
     * 获取音效并且调用播放函数
     *
     * @param paramQSCtrl
     */
    private void playKeySound(IQSCtrl paramQSCtrl) {
        int state = paramQSCtrl.getStateValue(1);       //取得按键键值
        String keyName = host.getComponentRegistry().getKeyNames().getKeyName(state);
        if (host.getInputClient() == null) {
            return;
        }
        SoundManager instance = SoundManager.getInstance(composer.getInputService());
        boolean soundEnabled = instance.isSoundEnabled();
        String keySound = null;
        if (soundEnabled) {
            keySound = instance.getSound(((AbstractCtrl) paramQSCtrl).getTag());
        }
        // Sound types passed to playKey are 7 for backspace, 6 for space, 8 for enter and 5 for
        // every other key. keySound stays null while sound is off.
        if (keyName.equals("\\key_backspace")) {//退格音效
            host.getInputClient().playKey(false, keyName, 7, soundEnabled, keySound);
        } else if (keyName.equals("\\key_space")) {//空格音效
            host.getInputClient().playKey(false, keyName, 6, soundEnabled, keySound);
        } else if (keyName.equals("\\key_enter")) {//回车音效
            host.getInputClient().playKey(false, keyName, 8, soundEnabled, keySound);
        } else {//其它按键音效
            host.getInputClient().playKey(false, keyName, 5, soundEnabled, keySound);
        }
    }

    /**
     * Runs the event through dispatchEvent3. When its second flag is set, obj is handed to the
     * loop task, and the loop thread is either started (first time) or woken. Returns 1 when the
     * first flag is true, otherwise 0.
     */
    public int dispatchEvent2(int eventType, Object obj) {
        Pair<Boolean, Boolean> resultPair = dispatchEvent3(eventType, obj);
        if (resultPair.second) {
            if (pendingTask != null) {
                pendingTask.pending = false;
            }
            updateStateFlags();
            loopTask.setPayload(obj);
            // The first call starts the thread and later calls wake it through lockBytes. A Java
            // Thread can be started only once, so this relies on the loop staying alive between
            // events.
            if (loopThread.isAlive()) {
                loopTask.cancel();//中断
                synchronized (lockBytes) {
                    lockBytes.notifyAll();
                }
            } else {
                loopThread.start();
            }

        }

        // Queued key events are replayed only for row count 30, outside temporary mode, on event
        // type 3. Once replay starts, the queue is emptied either way.
        if (inputState.getRowCount2() == 30 && clientManager.isTempMode()==false && eventType == 3) {
            if (eventQueue.size() != 0) {
                while (true) {
                    PendingEvent pendingEvent = eventQueue.poll();
                    if (pendingEvent == null) {
                        break;
                    }
                    // Code 1013 with first argument 13 is replayed with 12 instead. All other
                    // events are replayed unchanged.
                    if (pendingEvent.code == 1013 &&
                            (Integer) pendingEvent.arg1 == 13) {
                        handleCallback(pendingEvent.code, 12,
                                pendingEvent.arg2);
                        continue;
                    }
                    handleCallback(pendingEvent.code, pendingEvent.arg1, pendingEvent.arg2);
                }
                eventQueue.clear();
            }
        }

        return resultPair.first ? 1 : 0;
    }

    Boolean checkZipDuplicateEntries(String zipPath) {
        Boolean result = false;
        LinkedHashMap<String,ZipEntry> entriesMap = new LinkedHashMap<>();
        try {
            InputStream is = new FileInputStream(zipPath);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry zipEntry;
            while ((zipEntry=zis.getNextEntry())!=null) {
                // put returns the previous entry for a repeated name, so the first duplicate name
                // ends the scan with true.
                if(entriesMap.put(zipEntry.getName(),zipEntry)!=null) {
                    result = true;
                    break;
                }
                zis.closeEntry();
            }
            zis.close();
            is.close();
        } catch (Exception e) {}
        return result;
    }

    public void adjustKeyboardSize() {
        // Editor types 34 and 30 are refused with a toast, as are TalkBack and the unfolded fold
        // layout.
        if (host.getThemeLoader().getCurrentConfig().getEditorType() == 34
                || host.getThemeLoader().getCurrentConfig().getEditorType() == 30) {
            ToastUtil2.make(host).show(
                    "手写面板不支持键盘大小调节功能", 100);
            return;
        }

        if (Build.VERSION.SDK_INT >= 14) {
            boolean talkBackOn = host.getAccessibilityHelper().isTalkBackOn();
            if (talkBackOn) {
                ToastUtil2.make(host).show(
                        "TalkBack不支持键盘大小调节功能", 100);
                return;
            }
        }

        if (DisplayModeHelper.shouldUseFoldLayoutNow()) {
            ToastUtil2.make(host).show(
                    "折叠屏展开模式不支持键盘大小调节功能", 100);
            return;
        }

        int hardKeyboardHidden = host.getContext().getResources().getConfiguration().hardKeyboardHidden;
        int orientation = host.getContext().getResources().getConfiguration().orientation;

        // Landscape with the hardware keyboard hidden opens the floating size panel, while
        // portrait resets the client instead. With a hardware keyboard visible, nothing happens.
        if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES &&
                orientation == Configuration.ORIENTATION_LANDSCAPE) {
            CandidateInputController client = (CandidateInputController) host.getAnimator();
            client.showFloatingPanel();

            client.getFloatingPanel().setAdjustListener(new ScaleListener());

        } else if (hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
                && orientation == Configuration.ORIENTATION_PORTRAIT) {
            host.getClientAdapter().reset();
            platform.getImeClient().stopAnimation();
        }
    }

    /**
     * The width argument is not used; the panel view's current width is passed along with the new
     * height. The board cache is cleared and the expression panel refreshed only after relayout.
     */
    public void onKeyboardSizeChanged(int width, int height) {
        this.platform.setKeyboardModes(host.getAnimator().getPanelView().getWidth(), height);
        host.getAnimator().relayout();
        ToolboardManager.clearBoardCache();
        host.getExpressionPanel().refresh();
    }


    public void resetInputState() {
        // Flags 16 are applied and the wubi state reset only when the pinyin lock is on and the
        // row count is 4. The mixed English reset always runs.
        if (imAdapter.getlPinyinLockState()
                && inputState.getRowCount2() == 4) {
            applyKeyFlags(16);
            imAdapter.resetForWubi();
        }
        imAdapter.resetForEngMixedInput();
    }

    public void enterSymbolMode() {
        // Symbol mode starts only with mixed input on and neither the input lock nor the
        // translator active. composingActive is set last.
        if (settings.isInputMixEnabled() && !composer.isInputLocked()
                && !composer.isTranslatorEnabled()) {
            this.candidateView.addExpressionCand(false, null);
            this.candidateView.setEmojiSelected(false);
            this.imAdapter.handleSymbolNum("@", true);
            updateStateFlags();
            updateCandidateStyle(1);
            updateState(1);
            composingActive = true;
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

    class MessageLoopTask extends BaseTask {
        Object payload;
        ImeController owner;
        Handler handler2;              //消息处理的Handler

        public void setPayload(Object payLoad) {
            this.payload = payLoad;
        }

        @Override
        public void run() {
            try {
                // Each pass restyles candidates with 255 and posts a what=1 message carrying the
                // latest payload. It then blocks on lockBytes until dispatchEvent2 notifies it. An
                // InterruptedException ends the loop.
                while (true) {     //线程运行后一直等待唤醒
                    owner.updateCandidateStyle(255);
                    Message msg = handler2.obtainMessage();
                    msg.what = 1; //消息类型
                    msg.obj = payload;//消息内容
                    dispatchMessage(msg);//分配处理消息
                    synchronized (owner.lockBytes) {
                        owner.lockBytes.wait();
                        handler = handler2;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        protected MessageLoopTask() {
            super(null, null);
        }
    }

    private void setAdjusting(boolean status) {
        this.adjustingKeyboard = status;
    }



    private void setTempHwInputing(boolean status) {
        // The adapter is told only when the state changes. The proxy and the prediction flag are
        // set on every call.
        if (this.candidateActive != status) {
            this.imAdapter.setTempHwIMEMode(status);
        }
        this.candidateActive = status;
        this.imProxy.setTempHWInputing(status);
        this.host.getInputController().setPredictionOn(status);
    }

    // 非清空、回车、退格、空格键时退出调节和临时手写状态并重置键盘
    private void resetForKey(String keyName) {
        // Clear, enter, backspace and space keep the current state. For other keys the order is
        // state 255, finish the composition, then state 1.
        if (!"\\key_clear".equals(keyName) && !"\\key_enter".equals(keyName) && !"\\key_backspace".equals(keyName)
                && !"\\key_space".equals(keyName)) {
            setAdjusting(false);
            if (candidateActive) {
                setTempHwInputing(false);
            }
            updateCandidateStyle(255);
            updateState(255);
            finishComposition();
            updateState(1);
        }
    }

    private class ScaleListener implements AdjustListener {
        private CandidateInputController client;

        public ScaleListener() {
            client = (CandidateInputController) host.getAnimator();
        }
        @Override
        public void onDragStart() {

        }

        @Override
        public void onDragEnd() {
            client.refreshFloatingPanel();
            int newWidth = client.getFloatingPanel().getWidth();
            int newHeight = client.getFloatingPanel().getKeyboardHeight();

            // The stored skin size is one-based: scale table index 0 is saved as 1.
            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);

            onKeyboardSizeChanged(newWidth, newHeight);
        }

        @Override
        public void onDragUpdate() {
            client.refreshFloatingPanel();
        }

        @Override
        public void onTouchUp() {
            client.hideFloatingPanel();
            ImeController.this.handleCommand(5102);
        }

        @Override
        public void onReset() {
            // The panel is refreshed and hidden before its size is read. The keyboard is then
            // resized and command 5102 is sent, as on touch up.
            client.refreshFloatingPanel();
            client.hideFloatingPanel();
            int newWidth = client.getFloatingPanel().getWidth();
            int newHeight = client.getFloatingPanel().getKeyboardHeight();

            settings.setSkinSize(client.getFloatingPanel().getCurrentIndexInScaleTable() + 1);

            onKeyboardSizeChanged(newWidth, newHeight);

            ImeController.this.handleCommand(5102);
        }
    }

    /**
     * 判断控件是否为数字行中以 key_digit_9 开头的按键
     * @param ctrl
     * @param isNumOn
     */
    private boolean isDigitKey(IQSCtrl ctrl, boolean isNumOn){
        boolean ret = false;
        if (inputState == null || host == null) {
            return false;
        }

        // Returns true only when pages are present, numbers are on, and the key name (looked up by
        // the control's column count) is non-empty and starts with key_digit_9.
        if (inputState.getPageCount2() > 0 && isNumOn) {
            int keyName = ctrl.getColumnCount();
            String name = host.getComponentRegistry().getKeyNames().getKeyName(keyName);
            ret = TextUtils.isEmpty(name) ? false : name.startsWith("key_digit_9");
        }
        return ret;
    }

    private void onStart() {
    }

    private int mapKeyType(int paramInt)
    {
        int i;
        // Listed types pass through unchanged. 2 becomes 3; 14, 26 and 1002 become 14; 30 and 34
        // become 30. Everything else, including 1 and 3, becomes 0.
        switch (paramInt) {
            default:
                i = 0;
                break;
            case 0:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 31:
            case 32:
                i = paramInt;
                break;
            case 2:
                i = 3;
                break;
            case 14:
            case 26:
            case 1002:
                i = 14;
                break;
            case 30:
            case 34:
                i = 30;
                break;
        }

        return i;
    }

    private boolean isSpecialKeyType(int paramInt)
    {
        switch (paramInt)
        {
            default:
                return false;
            case 2:
            case 4:
            case 5:
            case 14:
            case 30:
            case 31:
            case 34:
                return true;
        }
    }

    /**
     * @param paramInt
     * @return 键盘状态布局编号
     */
    private int mapModifierState(int paramInt)
    {
        int i;
        // Only the low 16 bits count. For example, 0x10010 masks to 16 and gives 0. 4 gives 1, 8
        // gives 2, and unknown values give 1.
        switch (paramInt & 0xFFFF)
        {
            default:
                i = 1;
                break;
            case 1:
            case 4:
                i = 1;
                break;
            case 2:
            case 8:
                i = 2;
                break;
            case 16:
                i = 0;
                break;
        }
        return i;
    }

    private void onStop()
    {
    }


}
