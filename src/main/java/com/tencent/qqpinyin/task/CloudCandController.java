/*
 * Drives the cloud-candidate strip for one composing session: startQuery stores the query and mode
 * flags, then either shows a delayed expression or alternative tip through resultHandler, shows
 * cloud words the core already holds, or arms a 400 ms timer that starts a CloudQueryTask on its
 * own thread. The task posts back to resultHandler, which renders the words, retries up to twice
 * on what 101, or hides the strip and calls stop. A second handler on a background HandlerThread
 * refreshes network flags and can issue the candidate-picture HTTP request, whose success feeds
 * resultHandler what 106. The instance flag disabled and the static globalStop gate late results
 * in resultHandler and the retry timer; stop raises both and startQuery clears both.
 */
package com.tencent.qqpinyin.task;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.qqpinyin.data.KeyValuePair;
import com.tencent.qqpinyin.expression.CandPictureManager;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.network.transport.HttpTransport;
import com.tencent.qqpinyin.server.IMAdaptSogou;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.cand.cloudcand.CandExpPanel;
import com.tencent.qqpinyin.skin.cand.cloudcand.CloudTipView;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public final class CloudCandController
{
  /**
   * Static and read by CloudQueryTask on its worker thread; while true, a running task returns an
   * empty bundle at its next check and resultHandler ignores every message.
   */
  public static boolean globalStop = false;
  private CandidateController candManager;
  /**
   * Assigned only in the network path of startQuery; cancelled by startQuery and by each give-up
   * path, so a stale timer cannot start a task for an old query.
   */
  public CountDownTimer retryTimer;
  private IMProxy imProxy;
  /**
   * Sent with every query task and compared by reference in checkHit, so a hit is only marked when
   * the text passed there is this same String object.
   */
  private String originalText = "";
  private String keyword = "";
  private String alternativeWord = "";
  private String spelling = "";
  private String extraWord = "";
  private String excludedWord = "";
  public boolean searching;
  private Context context;
  private CandExpPanel cloudView;
  private SkinHost skinHost;
  private HttpTransport transport;
  private String deviceKey = "";
  private String deviceSecret = "";
  private boolean hasDeviceKey;
  private int retryCount;
  /**
   * Value of the candidate grid's first cell captured by saveCandIndex; stop and checkHit write it
   * back, and it stays -1 until saveCandIndex finds a candManager.
   */
  private int savedCandIndex = -1;
  private boolean expMode;
  private boolean alternativeMode;
  private boolean candPictureMode;
  private Handler netHandler;
  /**
   * Passed as the task's locationId argument and, when hasDeviceKey is set, given to the
   * transport's configure call.
   */
  private int textLimit = 80;

  private Thread workerThread = null;
  private CloudQueryTask networkTask = null;

  /**
   * Instance counterpart of globalStop: set by stop, cleared by startQuery.
   */
  private boolean disabled = false;
  /**
   * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
   * creates the controller; every view change in this class goes through it or through stop and
   * startQuery.
   */
  private Handler resultHandler = new Handler() { public final void handleMessage(Message message) {
    if ((CloudCandController.this.disabled) || (CloudCandController.globalStop)) {
      return;
    }
    // Codes: 0 result bundle from a task, 101 task failure, 102 downloading tip, 103 expression
    // tip, 104 alternative word, 106 candidate pictures ready; 105, sent while another task
    // decodes, is ignored.
    switch (message.what) {
    case 105:
    default:
      break;
    case 0:
      // A delivered result ends the retry chain, so the next failure starts again with two
      // retries.
      CloudCandController.this.retryCount = 0;
      Bundle bundle = (Bundle)message.obj;
      try {
        // ret 0 means words arrived; any other code hides the strip, stops the session and cancels
        // the timer. A malformed bundle throws, is printed and the message is dropped.
        switch (bundle.getBundle("pydata").getInt("ret")) {
        case 0:
          String ori = bundle.getBundle("pydata").getString("ori");
          String[] o = bundle.getBundle("pydata").getStringArray("o");
          CloudCandController.this.checkHit(ori, o);
          CloudCandController.this.showCloudResults(o);
          break;
        default:
          CloudCandController.this.skinHost.getViewManager().hideCandidates();
          CloudCandController.this.stop();
          if (CloudCandController.this.retryTimer != null) {
            CloudCandController.this.retryTimer.cancel();
          }
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    case 101:
      // With retryCount 0 or 1 a fresh task queries originalText again after cancelling the old
      // one; on the third failure the session is abandoned.
      if (CloudCandController.this.retryCount < 2) {
        CloudCandController.this.retryCount += 1;
        if (CloudCandController.this.networkTask != null) {
          CloudCandController.this.networkTask.cancelQuery();
        }
        CloudCandController.this.networkTask = new CloudQueryTask(CloudCandController.this.context, CloudCandController.this.resultHandler, CloudCandController.this.transport, CloudCandController.this.hasDeviceKey, CloudCandController.this.deviceKey, CloudCandController.this.textLimit).setQuery(CloudCandController.this.originalText);
        CloudCandController.this.workerThread = new Thread(CloudCandController.this.networkTask);
        CloudCandController.this.workerThread.start();
      }
      else {
        CloudCandController.this.skinHost.getViewManager().hideCandidates();
        CloudCandController.this.stop();
        if (CloudCandController.this.retryTimer != null) {
          CloudCandController.this.retryTimer.cancel();
        }
      }
      break;
    case 103:
      // Shows only the keyword as one expression entry with an empty yinJie; nothing happens if
      // expMode is off or the keyword is empty.
      if ((CloudCandController.this.expMode) && (!TextUtils.isEmpty(CloudCandController.this.keyword))) {
        List arrayList = new ArrayList();
        arrayList.add(new CloudCandController.PinyinStruct("", CloudCandController.this.keyword));
        CloudCandController.this.cloudView.setTipState(CloudTipView.STATE.EXP);
        CloudCandController.this.cloudView.setDataList(arrayList, false);
        CloudCandController.this.skinHost.getViewManager().showCandidates();
      }
      break;
    case 104:
      // When the tip is already shown, a fixed literal entry is shown instead of reading the core.
      if (CloudCandController.this.cloudView.getTipShown()) {
        List arrayList = new ArrayList();
        arrayList.add(new CloudCandController.PinyinStruct("", "我想你了"));
        CloudCandController.this.cloudView.setTipState(CloudTipView.STATE.ALTERNATIVE);
        CloudCandController.this.cloudView.setDataList(arrayList, false);
        CloudCandController.this.skinHost.getViewManager().showCandidates();
        CloudCandController.this.cloudView.setTipShown(true);
      }
      else if ((CloudCandController.this.alternativeMode) && (!TextUtils.isEmpty(CloudCandController.this.keyword))) {
        // The composer text up to the cursor goes in front of the first alternative. With the
        // cursor at 2 and text "abcd", "ab" is prepended.
        CharSequence fixedPrefix = null;
        int i = IMAdaptSogou.getInstance().getComposer().getCursorPosition();
        if (i > 0) {
          fixedPrefix = IMAdaptSogou.getInstance().getComposer().getComposing().subSequence(0, i);
        }
        List alternativeWords = CloudCandController.this.imProxy.getCloudAlternativeWord();
        // With no alternative words the strip is left as it is; the return skips the break.
        if ((alternativeWords == null) || (alternativeWords.size() == 0)) {
          return;
        }
        CharSequence alternative = (CharSequence)alternativeWords.get(0);
        int j = CloudCandController.this.imProxy.getCloudInfo().get(0).index;
        if (fixedPrefix != null) {
          alternative = fixedPrefix.toString() + alternative.toString();
        }
        List alternativeList = new ArrayList();
        StringBuilder yinJie;
        // The first cloud info entry's index picks a negative code used as yinJie: 1 gives -5, 20
        // gives -3, 31 to 33 give -4, anything else -6.
        switch (j) {
        case 1:
          yinJie = new StringBuilder().append(-5);
          break;
        case 20:
          yinJie = new StringBuilder().append(-3);
          break;
        case 31:
        case 32:
        case 33:
          yinJie = new StringBuilder().append(-4);
          break;
        default:
          yinJie = new StringBuilder().append(-6);
        }
        alternativeList.add(new CloudCandController.PinyinStruct(yinJie.toString(), alternative.toString()));
        CloudCandController.this.cloudView.setTipState(CloudTipView.STATE.ALTERNATIVE);
        CloudCandController.this.cloudView.setDataList(alternativeList, false);
        CloudCandController.this.skinHost.getViewManager().showCandidates();
      }
      break;
    case 106:
      // The list is built with the tip state set silently, and no showCandidates call is made
      // here.
      if ((CloudCandController.this.candPictureMode) && (!TextUtils.isEmpty(CloudCandController.this.keyword))) {
        CloudCandController.this.cloudView.setTipStateSilently(CloudTipView.STATE.CANDPICTURE);
        CloudCandController.this.cloudView.buildExpressionList();
        return;
      }
      break;
    case 102:
      // Reads the flag refreshed by netHandler's 102; with no network the downloading tip is not
      // shown.
      if (NetworkStateBroadcastReceiver.isNetworkAvailable()) {
        CloudCandController.this.cloudView.setTipState(CloudTipView.STATE.DOWNING);
        CloudCandController.this.skinHost.getViewManager().showCandidates();
      }break;
    }
  }
  };

  /**
   * Must run on a thread with a Looper, because resultHandler is created during field
   * initialisation; it also starts a dedicated HandlerThread for netHandler.
   */
  public CloudCandController(Context context, SkinHost skinHost)
  {
    this.context = context;
    this.skinHost = skinHost;
    this.imProxy = IMProxy.GetInstance();
    this.retryCount = 0;
    this.searching = false;
    this.cloudView = this.skinHost.getCloudCandidates();
    this.transport = new HttpTransport();
    // When a proxy pair is reported, hasDeviceKey makes every query task call configure with
    // deviceKey and textLimit.
    String[] proxy = UpdateService.detectProxy();
    if (proxy != null) {
      this.hasDeviceKey = true;
      this.deviceKey = proxy[0];
      this.deviceSecret = proxy[1];
    }
    HandlerThread thread = new HandlerThread("get_not_cloud_result");
    thread.start();
    this.netHandler = new Handler(thread.getLooper()) {
      public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
        // Sent 800 ms after every startQuery; refreshes the flags that isNetworkAvailable and
        // isSyncAllowed read.
        case 102:
          NetworkStateBroadcastReceiver.refreshNetworkState();
          NetworkStateBroadcastReceiver.updateSyncAllowed();
          break;
        // Refreshes the speed-up flag before reading it, then issues the picture request from this
        // background thread.
        case 106:
          NetworkStateBroadcastReceiver.updateSpeedUpAllowed();
          if ((CloudCandController.this.candPictureMode) && (NetworkStateBroadcastReceiver.isSpeedUpAllowed())) {
            CloudCandController.this.requestCandPicture();
          }
          break;
        }
      }
    };
  }

  /**
   * candManager must already be set by startQuery, or the grid access throws. Besides cancelling
   * the task, it resets CloudQueryTask's static decode flags, so a decode queued by another task
   * is not repeated.
   */
  public final void stop() {
    if (this.networkTask != null) {
      this.networkTask.cancelQuery();
    }

    // The contact and correction images are left in place; any other value is restored to
    // savedCandIndex.
    if ((this.candManager.getCandGrid().getValue(0) != CandidateController.contactImageId) && (this.candManager.getCandGrid().getValue(0) != CandidateController.correctImageId)) {
      this.candManager.getCandGrid().setValue(0, this.savedCandIndex);
    }
    if (this.cloudView.getTipState() == CloudTipView.STATE.DOWNING) {
      this.cloudView.setTipState(CloudTipView.STATE.NONE);
      this.skinHost.getViewManager().showCandidates();
    }
    this.disabled = true;
    CloudQueryTask.cloudPending = false;
    CloudQueryTask.cloudBusy = false;
    globalStop = true;
    this.cloudView.reset();
  }

  /**
   * Each word is compared, after removeMispronounceTips, with the keyword and the four other
   * stored words; matches are left out, the rest get the composing text prefixed and their array
   * index as yinJie. Example: words {a, kw, b}, keyword kw, composing text p gives entries (0, pa)
   * and (2, pb). allWords keeps every word in order, prefixed only when shown.
   */
  private synchronized void showCloudResults(String[] words) {
    List pinyinStructHitList = new ArrayList();
    List allWords = new ArrayList();
    int j = words.length;
    int i = 0;
    while (i < j) {
      String word = words[i];
      String plainWord = IMAdaptSogou.getInstance().removeMispronounceTips(word);
      String composingText = "";
      if (this.cloudView.getComposingText() != null) {
        composingText = this.cloudView.getComposingText();
      }
      if ((!plainWord.equals(this.keyword)) && (!plainWord.equals(this.alternativeWord)) && (!plainWord.equals(this.spelling)) && (!plainWord.equals(this.extraWord)) && (!plainWord.equals(this.excludedWord))) {
        word = composingText + word;
        pinyinStructHitList.add(new PinyinStruct(String.valueOf(i), word));
      }
      allWords.add(word);
      i += 1;
    }
    // Nothing left to show hides the strip, but setWords below still runs whenever the reply had
    // words.
    if (pinyinStructHitList.isEmpty()) {
      this.cloudView.setTipState(CloudTipView.STATE.NONE);
      this.skinHost.getViewManager().hideCandidates();
    } else {
      this.cloudView.setTipState(CloudTipView.STATE.DOWNED);
      this.cloudView.setDataList(pinyinStructHitList, true);
      this.skinHost.getViewManager().showCandidates();
    }
    if (allWords.size() > 0)
      this.cloudView.setWords(allWords, true);
  }

  /**
   * When the keyword is among the words, the first grid cell gets the hit icon from the key mapper
   * (7 by default) unless it holds the contact or correction image; for each word checked before
   * the match the cell is set back to savedCandIndex.
   */
  private synchronized void checkHit(String text, String[] words) {
    // identity check: only results for the query that is still current count
    if ((!this.disabled) && (!TextUtils.isEmpty(text)) && (this.candManager != null) && (text == this.originalText) && (this.candManager.getCandGrid().size() > 0))
    {
      for (String word : words) {
        if (word.equals(this.keyword)) {
          int hitIcon = this.skinHost.getCtrlManager().getKeyMapper().getIntValue("\\cloud_hit", 7);
          if ((this.candManager.getCandGrid().getValue(0) != CandidateController.contactImageId) && (this.candManager.getCandGrid().getValue(0) != CandidateController.correctImageId))
            this.candManager.getCandGrid().setValue(0, hitIcon);
          return;
        }
        this.candManager.getCandGrid().setValue(0, this.savedCandIndex);
      }
    }
  }

  /**
   * Does nothing until startQuery has set candManager; after that it records the first grid cell
   * for stop and checkHit to restore.
   */
  public final void saveCandIndex() {
    if (this.candManager != null)
      this.savedCandIndex = this.candManager.getCandGrid().getValue(0);
  }

  /**
   * Resets per-query state and drops timers and queued messages from the previous query.
   * alternativeMode takes precedence over expMode; with neither, cloud words the core already
   * holds are shown at once, and otherwise a network query is armed only in candPictureMode. If
   * sync is not allowed the strip is hidden and stop is called.
   */
  public final void startQuery(String originalText, CandidateController candManager, String keyword, String alternativeWord, String spelling, String extraWord, String excludedWord, boolean expMode, boolean alternativeMode, boolean candPictureMode) {
    this.retryCount = 0;
    this.searching = false;
    this.originalText = originalText;
    this.keyword = keyword;
    this.alternativeWord = alternativeWord;
    this.spelling = spelling;
    this.extraWord = extraWord;
    this.excludedWord = excludedWord;
    this.candManager = candManager;
    this.disabled = false;
    globalStop = false;
    this.expMode = expMode;
    this.alternativeMode = alternativeMode;
    this.candPictureMode = candPictureMode;

    if (this.retryTimer != null) {
      this.retryTimer.cancel();
    }
    // Clearing both handlers keeps a result or retry from the previous query from reaching the new
    // state.
    this.resultHandler.removeCallbacksAndMessages(null);
    this.netHandler.removeCallbacksAndMessages(null);
    // The 800 ms refresh updates the network and sync flags for later checks; this call still
    // reads the values from the last refresh.
    this.netHandler.sendEmptyMessageDelayed(102, 800L);

    if (alternativeMode) {
      if (this.networkTask != null) {
        this.networkTask.cancelQuery();
      }
      // The candidate controller's cloud parameter goes to the core as parameter 28 before message
      // 104 reads the alternative word.
      this.imProxy.setParameter(28, this.candManager.getCloudParameter());
      this.cloudView.setTipState(CloudTipView.STATE.NONE);
      this.skinHost.getViewManager().showCandidates();
      this.resultHandler.sendEmptyMessageDelayed(104, 300L);
    }
    else if (expMode) {
      if (this.networkTask != null) {
        this.networkTask.cancelQuery();
      }
      this.cloudView.setTipState(CloudTipView.STATE.NONE);
      this.skinHost.getViewManager().showCandidates();
      this.resultHandler.sendEmptyMessageDelayed(103, 300L);
    } else {
      // Raised before the core is asked, so any running task stops at its next check; it is
      // cleared again only when a network query is armed.
      globalStop = true;
      if (NetworkStateBroadcastReceiver.isSyncAllowed()) {
        if (this.imProxy.getCloudResultFromCore(7)) {
          List cloudWord = this.imProxy.getCloudWord();
          String[] cloudWords = new String[cloudWord.size()];
          for (int i = 0; i < cloudWord.size(); i++) {
            cloudWords[i] = cloudWord.get(i).toString();
          }
          checkHit(this.originalText, cloudWords);
          String queryText = this.originalText;
          showCloudResults(cloudWords);
        } else if (candPictureMode) {
          globalStop = false;
          this.resultHandler.sendEmptyMessage(102);
          // Fires once after 400 ms (the 100 ms ticks do nothing) and starts the first task,
          // unless stop ran or a newer startQuery cancelled it.
          this.retryTimer = new CountDownTimer(400L, 100L) {
            public final void onTick(long millisUntilFinished) {
            }

            public final void onFinish() {
              if ((CloudCandController.this.disabled) || (CloudCandController.globalStop)) {
                return;
              }
              if (CloudCandController.this.networkTask != null) {
                CloudCandController.this.networkTask.cancelQuery();
              }
              CloudCandController.this.networkTask = new CloudQueryTask(CloudCandController.this.context, CloudCandController.this.resultHandler, CloudCandController.this.transport, CloudCandController.this.hasDeviceKey, CloudCandController.this.deviceKey, CloudCandController.this.textLimit).setQuery(CloudCandController.this.originalText);
              CloudCandController.this.workerThread = new Thread(CloudCandController.this.networkTask);
              CloudCandController.this.workerThread.start();
            }
          };
          this.retryTimer.start();
        }
      } else {
        this.skinHost.getViewManager().hideCandidates();
        stop();
      }
    }
  }

  /**
   * Called from netHandler's thread with the keyword captured at call time. On success the pinned
   * expressions are stored and resultHandler what 106 builds the list, but only while
   * candPictureMode is still on.
   */
  public final void requestCandPicture()
  {
    String keyword = this.keyword;
    HttpCallback callback = new HttpCallback()
    {
      public final void onSuccess(Object result)
      {
        CandPictureManager.CandPictureExpData expData = (CandPictureManager.CandPictureExpData)result;
        super.onSuccess(expData);
        if (CloudCandController.this.candPictureMode) {
          CloudCandController.this.cloudView.setPinnedExps(expData.items);
          CloudCandController.this.resultHandler.sendEmptyMessage(106);
        }
      }

      public final void onFinish() {
        super.onFinish();
      }

      public final void onFailure(AppException exception) {
        super.onFailure(exception);
      }
    };
    // Cancelling by tag keeps only the latest keyword's request; the hasTag check then skips
    // adding while a request with this tag is still registered.
    RequestManager.getInstance().cancelByTag("http://config.example/input/android/exp/candidateMore?q=");

    if (!RequestManager.getInstance().hasTag("http://config.example/input/android/exp/candidateMore?q=")) {
      List params = new ArrayList();
      KeyValuePair p1 = new KeyValuePair();
      p1.setKey("keyword");
      p1.setValue(keyword);
      KeyValuePair p2 = new KeyValuePair();
      p2.setKey("deviceid");
      p2.setValue("");
      params.add(p1);
      params.add(p2);
      HttpRequest request = new HttpRequest("http://config.example/input/android/exp/candidateMore?q=", params);
      request.setTag("http://config.example/input/android/exp/candidateMore?q=");
      request.setCallback(callback);
      RequestManager.getInstance().addRequest(request.build());
    }
  }

  /**
   * Entry for the candidate panel: yinJie holds a result index, a negative alternative code or an
   * empty string, and word is the text shown.
   */
  public static final class PinyinStruct {
    private String yinJie;
    private String word;

    public PinyinStruct(String yinJie, String word) {
      this.yinJie = yinJie;
      this.word = word;
    }

    public final String getYinJie() {
      return this.yinJie;
    }

    public final String getWord() {
      return this.word;
    }

    public final String toString() {
      return "pinyinStruct [yinJie=" + this.yinJie + ", word=" + this.word + "]";
    }
  }
}
