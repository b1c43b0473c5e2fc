/*
 * Drives the cloud-candidate tip shown above the candidate bar. start() records the input and up
 * to five reference words, then takes one of these routes: a delayed local expression or
 * alternative tip, a cloud result the core already holds, or a request submitted as a
 * CloudRequestTask after a 400 ms timer. That task's outcome comes back on the handler field as a
 * message code: 0 for words, 101 for failure with up to two retries, 102 to show the downloading
 * state, and 103 or 104 for the local tips. stop() aborts the request, restores the first
 * candidate cell's saved style and raises the static cancelled flag, which CloudRequestTask also
 * reads to drop stale work. saveState() must run while candidates is set for that restore to use a
 * real style id.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudCandManager;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.source.SelectionState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CloudCandTask {
    private Context context;
    private SkinComponents skinHost;
    private String currentInput;
    /**
     * word through word5 are the reference words: cloud results equal to any of them are left out
     * of the tip, and a match on word marks the first cell as a cloud hit.
     */
    private String word;
    private String word2;
    private String word3;
    private String word4;
    private String word5;
    private CloudCandManager tipController;
    /**
     * Counts retries after code 101 for the current input. start() and each successful reply reset
     * it to 0.
     */
    private int retryCount;
    private CandidateController candidates;
    private String primaryUrl;
    private String backupUrl;
    private boolean hasServerUrls;
    /**
     * Style id of the first candidate cell captured by saveState(). It stays -1 until then, and
     * stop() and applyCloudHit() bind it back.
     */
    private int savedState;
    private HttpTransport transport;
    private int port;
    /**
     * Holds the 400 ms pre-request timer so start(), stop paths and failure handling can cancel
     * it.
     */
    public CountDownTimer retryTimer;
    public boolean pending;
    private boolean expressionMode;
    private boolean alternativeMode;
    private Thread workerThread;
    private CloudRequestTask requestTask;
    /**
     * Static and shared with CloudRequestTask, which returns empty results when it is set. start()
     * clears it only for the expression, alternative and first-request paths.
     */
    public static boolean cancelled;
    /**
     * Set by stop() and cleared by start(). The handler and the timer ignore their work while it
     * is true.
     */
    private boolean stopped;
    private IMProxy imProxy;
    private Handler workHandler;

    /**
     * Bound to the looper of the thread that constructs this object, so every tip and candidate
     * update below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Late replies or delayed tip messages that arrive after stop() or cancellation are
            // discarded here.
            if (stopped || cancelled) {
                return;
            }
            switch (msg.what) {
                // A "pydata" bundle that lacks "ret" reads as 0 and is treated as success.
                // applyCloudHit runs before showCloudResults so the first cell's style is updated
                // against the same result array.
                case 0: {
                    retryCount = 0;
                    Bundle data = (Bundle) msg.obj;
                    try {
                        if (data.getBundle("pydata").getInt("ret") != 0) {
                            skinHost.getAnimator().hideCandidates();
                            stop();

                            if (retryTimer != null) {
                                retryTimer.cancel();
                            }
                        } else {
                            String origin = data.getBundle("pydata").getString("ori");
                            String[] result = data.getBundle("pydata").getStringArray("o");

                            applyCloudHit(origin, result);
                            showCloudResults(origin, result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Allows two retries, so three requests in total: failures with retryCount 0 and 1
                // resubmit, and the third failure (retryCount 2) hides the tip and stops.
                case 101: {
                    if (retryCount < 2) {
                        retryCount++;
                        startRequest();
                    } else {
                        skinHost.getAnimator().hideCandidates();
                        stop();

                        if (retryTimer != null) {
                            retryTimer.cancel();
                        }
                    }
                    break;
                }
                // Shows the downloading state only when the network is reported available;
                // otherwise the message does nothing.
                case 102: {
                    if (NetworkStateBroadcastReceiver.isNetworkAvailable()) {
                        tipController.setState(CloudTipView.STATE.DOWNING);
                        skinHost.getAnimator().showCandidates();
                    }
                    break;
                }
                // Codes 103 and 104 come from start() after 300 ms. When the tip cannot be built,
                // nothing is shown.
                case 103: {
                    if (showExpressionTip()) {
                        return;
                    }
                    break;
                }
                case 104: {
                    if (showAlternativeTip()) {
                        return;
                    }
                    break;
                }
            }
        }
    };

    public CloudCandTask(Context context, SkinComponents skinHost) {
        // Every string starts as "" so the equals() comparisons against results never meet null
        // before start() sets them. start() itself can still store null arguments.
        this.currentInput = "";
        this.word = "";
        this.word2 = "";
        this.word3 = "";
        this.word4 = "";
        this.word5 = "";
        this.primaryUrl = "";
        this.backupUrl = "";
        this.savedState = -1;
        this.port = 80;
        this.workerThread = null;
        this.requestTask = null;
        this.stopped = false;

        this.context = context;
        this.skinHost = skinHost;

        this.imProxy = IMProxy.GetInstance();
        this.retryCount = 0;
        this.pending = false;
        this.tipController = this.skinHost.getCloudCandidates();

        createTransport();
        loadServerUrls();

        // Each instance starts its own background looper. workHandler runs only code 102 there,
        // refreshing the network and sync state off the handler's thread.
        HandlerThread handlerThread = new HandlerThread("get_not_cloud_result");
        handlerThread.start();

        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 102: {
                        NetworkStateBroadcastReceiver.refreshNetworkState();
                        NetworkStateBroadcastReceiver.updateSyncAllowed();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Shows word as a single candidate with an empty label in the EXP state. It returns true only
     * when expressionMode is on and word is non-empty.
     */
    private boolean showExpressionTip() {
        if (expressionMode && !TextUtils.isEmpty(word)) {
            List<PinyinItem> candidates = new ArrayList<PinyinItem>();
            candidates.add(new PinyinItem("", word));

            tipController.setState(CloudTipView.STATE.EXP);
            tipController.setCandidates(candidates, false);
            skinHost.getAnimator().showCandidates();

            new StringBuilder().append(word);

            return true;
        }
        return false;
    }

    /**
     * When the tip controller is suspended, shows a fixed phrase in the ALTERNATIVE state.
     * Otherwise it needs alternativeMode and a non-empty word, builds one alternative candidate,
     * and returns true once it is shown.
     */
    private boolean showAlternativeTip() {
        if (tipController.isSuspended()) {
            List<PinyinItem> candidates = new ArrayList<PinyinItem>();
            candidates.add(new PinyinItem("", "我想你了"));

            tipController.setState(CloudTipView.STATE.ALTERNATIVE);
            tipController.setCandidates(candidates, false);
            skinHost.getAnimator().showCandidates();

            tipController.setSuspended(true);
            return true;
        }

        if (alternativeMode && !TextUtils.isEmpty(word)) {
            int cursor = IMAdaptSogou.getInstance().getComposer().getCursorPosition();
            CharSequence typedPrefix = null;

            // Composing text before the cursor is kept and later placed in front of the
            // alternative. For example, cursor 2 in composing "abcd" prefixes "ab".
            if (cursor > 0) {
                typedPrefix = IMAdaptSogou.getInstance().getComposer().getComposing().subSequence(0, cursor);
            }

            CharSequence alternativeWord = null;
            // If any reference word equals this marker, the candidate becomes today's date in that
            // form. MONTH gets +1 because Calendar months count from 0.
            if (word.equals("年月日") || word2.equals("年月日") || word3.equals("年月日")
                    || word4.equals("年月日") || word5.equals("年月日")) {
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);

                alternativeWord = year + "年" + month + "月" + day + "日";
            } else {
                List<CharSequence> alternativeCandidates = imProxy.getCloudAlternativeWord();

                // With no date marker and no alternative from the core, nothing is shown and
                // handleMessage carries on.
                if (alternativeCandidates == null || alternativeCandidates.size() == 0) {
                    return false;
                }

                alternativeWord = alternativeCandidates.get(0);
            }

            // The label code comes from the index of the first cloud info entry, or 0 when the
            // list is empty, which codeToYinJie turns into "-6".
            int yinjieCode = this.imProxy.getCloudInfo().size() > 0
                    ? ((SelectionState) this.imProxy.getCloudInfo().get(0)).index : 0;

            if (typedPrefix != null) {
                alternativeWord = typedPrefix.toString() + alternativeWord.toString();
            }

            List<PinyinItem> candidates = new ArrayList<PinyinItem>();
            String pinyinLabel = PinyinItem.codeToYinJie(yinjieCode);
            candidates.add(new PinyinItem(pinyinLabel, alternativeWord.toString()));

            tipController.setState(CloudTipView.STATE.ALTERNATIVE);
            tipController.setCandidates(candidates, false);
            skinHost.getAnimator().showCandidates();

            return true;
        }
        return false;
    }

    /**
     * hasServerUrls becomes true only when detectProxy returns an array. Its first two entries are
     * then passed on as host settings for the request. Otherwise they stay "".
     */
    private void loadServerUrls() {
        String[] urls = UpdateService.detectProxy();
        if (urls != null) {
            hasServerUrls = true;
            primaryUrl = urls[0];
            backupUrl = urls[1];
        }
    }

    private void createTransport() {
        this.transport = new HttpTransport();
    }

    /**
     * Aborts any earlier request before replacing it, so only the newest task can still report. If
     * construction or submission throws, no request is sent and no retry is scheduled.
     */
    private void startRequest() {
        if (this.requestTask != null) {
            this.requestTask.abort();
        }
        try {
            this.requestTask = new CloudRequestTask(this.context, handler, transport, hasServerUrls, primaryUrl, port)
                    .withUrl(currentInput);
            TaskExecutor.submit(this.requestTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the saved style on the first cell unless that cell shows the contact or correction
     * image. It also ends the downloading state, and clears CloudRequestTask's busy and waiting
     * flags so a later fetch can take the parsing path.
     */
    public void stop() {
        if (this.requestTask != null) {
            this.requestTask.abort();
        }

        if (this.candidates != null && this.candidates.getCandGrid() != null) {
            if (this.candidates.getCandGrid().loadStyleId(0) != CandidateController.contactImageId
                    && this.candidates.getCandGrid().loadStyleId(0) != CandidateController.correctImageId) {
                this.candidates.getCandGrid().bindStyle(0, savedState);
            }
        }

        if (this.tipController.getState() == CloudTipView.STATE.DOWNING) {
            tipController.setState(CloudTipView.STATE.NONE);
        }

        this.stopped = true;
        CloudRequestTask.cloudWaiting = false;
        CloudRequestTask.cloudBusy = false;

        cancelled = true;
    }

    /**
     * Each result is compared, after removeMispronounceTips, with the five reference words.
     * Non-matching ones become candidates: the tip controller's partial text goes in front, and
     * the label is the result's index. For results ["a","b"], word "a", partial text "x" and
     * unchanged cleaning, the candidates are [("1","xb")] and the word list is ["a","xb"].
     */
    private synchronized void showCloudResults(String origin, String[] result) {
        List<PinyinItem> candidates = new ArrayList<PinyinItem>();
        List<String> wordList = new ArrayList<String>();

        for (int idx = 0; idx < result.length; idx++) {
            String word = result[idx];
            String cleanedWord = IMAdaptSogou.getInstance().removeMispronounceTips(word);
            String alreadyTyped = "";

            if (tipController.getPartialText() != null) {
                alreadyTyped = tipController.getPartialText();
            }

            if (!cleanedWord.equals(this.word) && !cleanedWord.equals(this.word2)
                    && !cleanedWord.equals(this.word3) && !cleanedWord.equals(this.word4)
                    && !cleanedWord.equals(this.word5)) {
                word = alreadyTyped + word;
                String pinyinLabel = String.valueOf(idx);
                candidates.add(new PinyinItem(pinyinLabel, word));
            }

            wordList.add(word);
        }

        // When every result matched a reference word, the tip is reset to NONE and hidden rather
        // than shown empty.
        if (candidates.isEmpty()) {
            tipController.setState(CloudTipView.STATE.NONE);
            skinHost.getAnimator().hideCandidates();
        } else {
            tipController.setState(CloudTipView.STATE.DOWNED);
            tipController.setCandidates(candidates, true);
            skinHost.getAnimator().showCandidates();
        }

        if (wordList.size() > 0) {
            this.tipController.setWords(wordList, true);
        }
    }

    /**
     * Acts only when not stopped, origin is non-empty, candidates are set, no animation runs,
     * origin is the same String instance as currentInput (reference comparison) and the grid has
     * cells.
     */
    private synchronized void applyCloudHit(String origin, String[] result) {
        if (!stopped && !TextUtils.isEmpty(origin) && candidates != null && !skinHost.getAnimator().isAnimating()) {
            if (origin == currentInput && candidates.getCandGrid().getSize() > 0) {
                // Results before the first match rebind the saved style. A result equal to word
                // binds the "\\cloud_hit" style, default 7, unless the cell shows the contact or
                // correction image, and ends the scan.
                for (String r : result) {
                    if (r.equals(this.word)) {
                        int cloudHit = this.skinHost.getComponentRegistry().getKeyValueStore().getIntOrDefault("\\cloud_hit", 7);
                        if (candidates.getCandGrid().loadStyleId(0) != CandidateController.contactImageId
                                && candidates.getCandGrid().loadStyleId(0) != CandidateController.correctImageId) {
                            candidates.getCandGrid().bindStyle(0, cloudHit);
                        }
                        return;
                    }
                    candidates.getCandGrid().bindStyle(0, savedState);
                }
            }
        }
    }

    /**
     * Reads the style of cell 0 of the controller stored by start(). Before the first start()
     * nothing is saved and savedState stays -1.
     */
    public void saveState() {
        if (candidates != null) {
            this.savedState = this.candidates.getCandGrid().loadStyleId(0);
        }
    }

    /**
     * Resets the retry state, stores the input and words, and clears all pending messages on both
     * handlers so tips or retries from an earlier input cannot fire. It then queues a network
     * refresh 800 ms later. alternativeMode wins over expressionMode.
     */
    public void start(String input, CandidateController candidates, String word, String word2, String word3,
            String word4, String word5, boolean expressionMode, boolean alternativeMode, boolean firstExpression) {
        this.retryCount = 0;
        this.pending = false;

        this.currentInput = input;
        this.word = word;
        this.word2 = word2;
        this.word3 = word3;
        this.word4 = word4;
        this.word5 = word5;
        this.candidates = candidates;

        this.stopped = false;
        cancelled = false;
        this.expressionMode = expressionMode;
        this.alternativeMode = alternativeMode;

        if (this.retryTimer != null) {
            this.retryTimer.cancel();
        }

        this.handler.removeCallbacksAndMessages(null);
        this.workHandler.removeCallbacksAndMessages(null);
        this.workHandler.sendEmptyMessageDelayed(102, 800);

        if (alternativeMode) {
            if (requestTask != null) {
                requestTask.abort();
            }

            // Passes the last candidate index to the core before the alternative tip is built 300
            // ms later.
            imProxy.setParameter(28, this.candidates.getLastCandIndex());

            tipController.setState(CloudTipView.STATE.NONE);

            skinHost.getAnimator().showCandidates();
            handler.sendEmptyMessageDelayed(104, 300);
            return;
        }

        if (expressionMode) {
            if (requestTask != null) {
                requestTask.abort();
            }

            tipController.setState(CloudTipView.STATE.NONE);

            skinHost.getAnimator().showCandidates();
            handler.sendEmptyMessageDelayed(103, 300);
            return;
        }

        // From here cancelled stays true unless the first-request branch clears it, so a request
        // from an earlier input returns early.
        cancelled = true;

        if (NetworkStateBroadcastReceiver.isSyncAllowed()) {
            // When the core already holds a cloud result, it is copied to a String array and shown
            // at once, with no network request.
            boolean isCsdSync = imProxy.getCloudResultFromCore(7);
            if (isCsdSync) {
                List<CharSequence> css_word = imProxy.getCloudWord();
                String[] result = new String[css_word.size()];

                for (int i = 0; i < css_word.size(); i++) {
                    CharSequence charSequence = css_word.get(i);
                    result[i] = charSequence.toString();
                }

                applyCloudHit(input, result);
                showCloudResults(input, result);
            } else {
                // Only firstExpression schedules a request: code 102 shows the downloading state
                // at once and the timer submits the request after 400 ms. Without it, nothing is
                // requested.
                if (firstExpression) {
                    cancelled = false;
                    handler.sendEmptyMessage(102);
                    // A 400 ms countdown with 100 ms ticks. The ticks are ignored, and onFinish
                    // checks stopped and cancelled again because stop() or a newer start() may
                    // have run in between.
                    CountDownTimer timer = new CountDownTimer(400, 100) {
                        @Override
                        public void onTick(long arg0) {}

                        @Override
                        public void onFinish() {
                            if (stopped || cancelled) {
                                return;
                            }
                            startRequest();
                        }
                    };

                    retryTimer = timer;
                    retryTimer.start();
                }
            }
        } else {
            // When sync is not allowed the tip is hidden and the task stopped at once.
            skinHost.getAnimator().hideCandidates();
            stop();
        }
    }

    /**
     * A pair of label and word shown as one cloud candidate. showCloudResults sets the label to
     * the result index, and showAlternativeTip sets it from codeToYinJie.
     */
    public static class PinyinItem {
        private String yinJie;
        private String word;

        public PinyinItem(String yinJie, String word) {
            this.yinJie = yinJie;
            this.word = word;
        }

        public String getYinJie() {
            return yinJie;
        }

        public String getWord() {
            return word;
        }

        @Override
        public String toString() {
            return "pinyinStruct [yinJie=" + yinJie + ", word=" + word + "]";
        }

        /**
         * Maps 1 to "-5", 20 to "-3", 31 to 33 to "-4" and every other code to "-6".
         */
        public static String codeToYinJie(int code) {
            StringBuilder stringBuilder = new StringBuilder();

            switch (code) {
                case 1: {
                    stringBuilder.append(-5);
                    break;
                }
                case 20: {
                    stringBuilder.append(-3);
                    break;
                }
                case 31:
                case 32:
                case 33: {
                    stringBuilder.append(-4);
                    break;
                }
                default: {
                    stringBuilder.append(-6);
                }
            }

            return stringBuilder.toString();
        }
    }
}
