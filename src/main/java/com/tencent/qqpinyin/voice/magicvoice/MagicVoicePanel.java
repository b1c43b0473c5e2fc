/*
 * Runs a keyboard board where the user picks a voice effect from a four-column grid, records
 * speech, has VoicePlayer convert it, plays the result back, and then sends it to the current
 * editor or saves it to a personal voice list. Input arrives on three paths: button clicks in
 * onClick, grid taps reported by the adapter through accept, and VoicePlayer messages on
 * messageHandler, with icon-download and blacklist events coming over EventBus. Shared state is
 * recordState, the per-id VoiceItemState entries in itemInfos, and voiceItemMap, whose edits are
 * persisted on destroy when dataChanged is set. The constructor only inflates the layout, and
 * onShow builds the list and calls initViews, which creates listAdapter and binds the views that
 * most handlers use, so it must run first. onHide resets the session and onDestroy unregisters and
 * saves.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.event.PayloadEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.quickphrase.PhraseCallback;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.QQAutoShadowLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.widge.DonutProgress;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.BaseTransformation;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.voice.VoiceBoard;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.api.model.MagicVoice;
import com.tencent.qqpinyin.voice.api.model.MyVoiceItem;
import com.tencent.qqpinyin.widget.QProgressBarDot;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PhraseCallback so the grid adapter can report a tapped row as accept(null, 0,
 * position), and OnClickListener for the buttons wired in initViews.
 */
public class MagicVoicePanel implements View.OnClickListener, PhraseCallback {
  /**
   * Inflated once in the constructor and re-queried by initViews on every rebuild; it is the only
   * child of rootLayout.
   */
  View boardView;
  /**
   * Wrapper returned by getRootView; the host attaches this, not boardView.
   */
  private FrameLayout rootLayout;
  private Context context;
  private MagicVoicePanelManager voiceDataManager;
  private SkinComponents skinProvider;
  private VoiceBoard voiceBoard;
  /**
   * Built with messageHandler, so volume samples, conversion results and conversion errors from
   * this player arrive as MSG_VOLUME_CHANGED, MSG_CONVERT_DONE and MSG_CONVERT_ERROR.
   */
  private VoicePlayer voiceRecorder;
  private LayoutInflater inflater;
  RecyclerView recyclerView;
  /**
   * Grid contents: position 0 is a synthetic entry with id -1 for the user's own voice, followed
   * by the manager's voices, so a voice's list position equals the index stored in its
   * VoiceItemState.
   */
  private ArrayList<MagicVoice> voiceItems = new ArrayList<>();
  /**
   * Filled only by MSG_CONVERT_DONE, which creates an entry for a converted voice id when none
   * exists yet.
   */
  private SparseArray<MagicVoice> voiceItemById = new SparseArray<>();
  /**
   * The default of 40 is replaced in the constructor by 20 scaled design units.
   */
  private int fadingEdgeLength = 40;
  /**
   * Raw recording path captured when a conversion starts; deleted on record-again and on hide.
   */
  private String recordPath;
  /**
   * Holds one of the STATE_* constants and decides whether the record button records or sends, and
   * whether grid taps preview samples or replay conversions.
   */
  private int recordState = 0;
  /**
   * Compared with each conversion result so the same magicId is not uploaded twice in a row.
   */
  private String lastMagicId = "";
  /**
   * Per-axis scale factors from ScreenScaler that multiply design sizes into pixels; widthPx and
   * heightPx are swapped in landscape so they follow the board's own axes.
   */
  private float widthPx;
  private float heightPx;
  /**
   * Smaller of the two factors, used where one uniform scale is needed such as radii, stroke
   * widths and text sizes.
   */
  private float minSidePx;

  TextView stopButton;
  ImageView stopImage;
  TextView recordButton;
  View saveButton;
  View recordAgainButton;
  View animRoot;
  MagicVolumeView volumeView;
  TextView volumeTipText;

  /**
   * The record button shows recordBackground while idle and recordPressedBackground while a
   * converted result is waiting to be sent.
   */
  Drawable recordBackground;
  Drawable recordPressedBackground;

  protected ToolboardSkin skinColors;

  VoiceListAdapter listAdapter;

  /**
   * Created without a Looper argument, so it runs on the thread that constructs the panel;
   * VoicePlayer posts to it from the background.
   */
  Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Conversion failed: shows the message with the code from arg1 and puts the record UI back
        // to idle, without the saved-result buttons.
        case MSG_CONVERT_ERROR: {
          voiceBoard.releaseAudioHooks();
          String error = (String) msg.obj;
          Toast.makeText(context, error + "(" + msg.arg1 + ")", Toast.LENGTH_SHORT).show();
          showRecordingState(false);
          recordAgainButton.setVisibility(View.GONE);
          volumeView.stop();
          recognizing = false;
          recordButton.setText(R.string.magic_voice_record);
          // Zeroing the shared elapsed time stops startCountDown from creating a timer and makes
          // bound rows hide their timer text.
          MagicVolumeView.elapsedMillis = 0L;
          DeprecatedViewHelper.setBackground(recordButton, recordBackground);
          recordState = STATE_INIT;
          stopImage.setVisibility(View.GONE);
          // Rebinding the selected row only when it is not playing clears a download spinner
          // without cutting off audio that is still running.
          if (listAdapter != null) {
            MagicVoice selected = listAdapter.getSelectedItem();
            int position = voiceItems.indexOf(selected);
            VoiceItemState state = getItemState(selected);
            if (!state.playing) {
              state.playing = false;
              state.downloading = false;
              listAdapter.notifyItemChanged(position);
            }
          }
          break;
        }
        case MSG_VOLUME_CHANGED:
          // Each sample is appended to the volume visualiser while recording.
          volumeView.addVolume(((Float) msg.obj).floatValue());
          break;
        case MSG_CONVERT_DONE: {
          // Results that arrive after onHide are dropped so a hidden panel does not switch into
          // the send state.
          if (!active) {
            break;
          }
          VoicePlayer.ConvertResult result = (VoicePlayer.ConvertResult) msg.obj;
          showRecordingState(false);
          recordAgainButton.setVisibility(View.VISIBLE);
          volumeView.stop();
          recognizing = false;
          // From here the record button acts as a send button; onClick checks STATE_SHOW_LAST to
          // choose sending over recording.
          recordButton.setText(R.string.magic_voice_send);
          DeprecatedViewHelper.setBackground(recordButton, recordPressedBackground);
          recordState = STATE_SHOW_LAST;
          stopImage.setVisibility(View.GONE);
          // Uploads only when the magicId differs from the previous one, so replaying or
          // re-sending the same conversion does not upload again.
          if (!lastMagicId.equals(result.magicId)) {
            voiceDataManager.uploadContent(context, result.magicId, result.magicData);
          }
          lastMagicId = result.magicId;
          // Ensures a placeholder entry exists for the converted voice id. getItemState keys state
          // by id, so this entry and the grid item with the same id share one VoiceItemState.
          MagicVoice cached = voiceItemById.get(result.voiceId);
          if (cached == null) {
            cached = new MagicVoice();
            cached.id = result.voiceId;
            voiceItemById.put(result.voiceId, cached);
          }
          if (cached != null) {
            getItemState(cached).recordedFile = voiceRecorder.getOutputPath();
          }
          // The grid item for the converted voice gets the converted file together with its
          // duration and md5, which the save and send paths check.
          MagicVoice converted = listAdapter.findVoiceById(result.voiceId);
          if (converted != null) {
            getItemState(converted).recordedFile = voiceRecorder.getOutputPath();
            getItemState(converted).duration = voiceRecorder.getDuration();
            getItemState(converted).md5 = voiceRecorder.getMd5();
          }
          // The own-voice entry (id -1) gets the raw recording rather than the converted output,
          // so selecting it replays the unmodified audio; its duration is one more than the
          // converted one.
          MagicVoice myVoice = listAdapter.findVoiceById(-1);
          if (myVoice != null) {
            getItemState(myVoice).recordedFile = voiceRecorder.getRecordPath();
            getItemState(myVoice).duration = voiceRecorder.getDuration() + 1L;
            getItemState(myVoice).md5 = voiceRecorder.getMd5();
          }
          // Stops any earlier playback before the new result auto-plays, and marks the row playing
          // so bindItem shows the volume animation.
          cancelPlayback();
          final int position = voiceItems.indexOf(cached);
          if (!getItemState(listAdapter.getItemAt(position)).playing) {
            getItemState(listAdapter.getItemAt(position)).playing = true;
            listAdapter.notifyItemChanged(position);
          }
          // Starts the board's audio monitor with no callbacks if none is active; the completion
          // callback below calls releaseAudioHooks when playback ends.
          if (!voiceBoard.hasAudioMonitor()) {
            voiceBoard.startAudioMonitor(null, null);
          }
          // Restarts the elapsed-time display that writes into the playing row's timer text.
          cancelCountDown();
          startCountDown();
          // The task is kept in loadTask so cancelPlayback can stop it. The callback clears the
          // playing flag for the captured position and skips the update when that position is -1.
          loadTask = VoicePlayer.play(getItemState(converted).recordedFile, new Runnable() {
            @Override
            public void run() {
              voiceBoard.releaseAudioHooks();
              if (position != -1 && getItemState(listAdapter.getItemAt(position)).playing) {
                getItemState(listAdapter.getItemAt(position)).playing = false;
                listAdapter.notifyItemChanged(position);
              }
            }
          });
          // A fresh conversion can be saved, so the save button is shown and enabled again.
          if (saveButton != null) {
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setEnabled(true);
          }
          break;
        }
        default:
          break;
      }
    }
  };

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The stop button ends recording and begins conversion; startRecognition ignores the tap
      // unless recording is in progress.
      case R.id.stop_btn:
        startRecognition();
        break;
      case R.id.save_voice_btn:
        // Saving is capped at 100 personal voices, counted from the manager's list before any
        // other check.
        if (voiceDataManager.getVoiceItems().size() >= 100) {
          String text = context.getString(R.string.magic_voice_my_voice_out_of_size,
                  100);
          Toast.makeText(context, text, Toast.LENGTH_SHORT
          ).show();
          return;
        }

        MagicVoice magicVoice = listAdapter.getSelectedItem();

        // A result can only be saved after a completed conversion has filled in its file, a
        // non-zero duration and an md5.
        if (TextUtils.isEmpty(getItemState(magicVoice).recordedFile)
                || getItemState(magicVoice).duration == 0
                || TextUtils.isEmpty(getItemState(magicVoice).md5)) {
          Toast.makeText(context, "空数据，收录失败", Toast.LENGTH_SHORT
          ).show();
          return;
        }
        // The saved flag stops a second save of the same conversion; startRecording and onHide
        // clear it.
        if (getItemState(magicVoice).saved) {
          Toast.makeText(context, "重复收录", Toast.LENGTH_SHORT
          ).show();
          saveButton.setEnabled(false);
          return;
        }

        // The item takes its duration, md5 and content from the selected voice's state; remoteUrl
        // names the copy target in the package directory, for example "my_" plus the current
        // millisecond time plus ".pcm".
        MyVoiceItem myVoiceItem = new MyVoiceItem(getItemState(magicVoice).duration);
        final String path = getItemState(magicVoice).recordedFile;
        myVoiceItem.duration = getItemState(magicVoice).duration;
        myVoiceItem.md5 = getItemState(magicVoice).md5;

        // Position 0 is the own-voice entry, whose content is its bundled icon path; other voices
        // use the downloaded icon path stored in voiceItemMap.
        if (listAdapter.getSelectedPosition() == 0) {
          myVoiceItem.voiceContent = magicVoice.iconPath;
        } else {
          myVoiceItem.voiceContent = getVoiceFilePath(magicVoice);
        }
        myVoiceItem.fileUrl = magicVoice.picUrl;
        myVoiceItem.dirty = true;
        myVoiceItem.remoteUrl = StorageUtil.getMagicPackageDir()
                + "my_"
                + System.currentTimeMillis()
                + ".pcm";

        // && binds tighter than ||, so this fails when the path is empty, when the md5 is empty,
        // or when both voiceContent and fileUrl are empty.
        if (TextUtils.isEmpty(path)
                || TextUtils.isEmpty(myVoiceItem.md5)
                || TextUtils.isEmpty(myVoiceItem.voiceContent) && TextUtils.isEmpty(myVoiceItem.fileUrl)) {
          Toast.makeText(context, "空数据，收录失败", Toast.LENGTH_SHORT
          ).show();
          break;
        }
        // On success the recorded file is copied to remoteUrl on a TaskExecutor thread, away from
        // the main thread; path and myVoiceItem are captured by the runnable.
        if (voiceDataManager.addMyVoice(myVoiceItem)) {
          getItemState(magicVoice).saved = true;
          TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
              FileUtils.copyFile(path, myVoiceItem.remoteUrl);
            }
          });
          // The first successful save shows a one-time popup tip instead of the fly animation; the
          // persisted flag makes later saves animate and toast.
          if (!SettingsManager.getInstance().isMagicVoiceSaveTipShown()) {
            voiceBoard.showPopupLayout(R.layout.magic_voice_save_tip);
            SettingsManager.getInstance().setMagicVoiceSaveTipShown(true);
          } else {
            playSaveAnimation();
            Toast.makeText(context, "收录成功，在我的语音包中查看", Toast.LENGTH_SHORT
            ).show();
          }
          MagicVoiceStatistics.getInstance().addVoiceSave(listAdapter.getSelectedItem().id,
                  listAdapter.getSelectedItem().name, 1);
        } else {
          // When the manager rejects the item, the first-time tip still takes priority and leaves
          // through break, so the save button stays enabled; otherwise the rejection is reported
          // as a duplicate.
          if (!SettingsManager.getInstance().isMagicVoiceSaveTipShown()) {
            voiceBoard.showPopupLayout(R.layout.magic_voice_save_tip);
            SettingsManager.getInstance().setMagicVoiceSaveTipShown(true);
            break;
          }
          Toast.makeText(context, "重复收录", Toast.LENGTH_SHORT
          ).show();
        }
        // After an accepted or duplicate save, the button is disabled until the next conversion
        // re-enables it.
        if (saveButton != null) {
          saveButton.setEnabled(false);
        }

        break;

      case R.id.record_again_btn:
        PingbackLogger.logEvent("c138");
        // The previous raw recording is removed before a new take starts, and the state returns to
        // idle so startRecording runs from a clean state.
        if (!TextUtils.isEmpty(recordPath)) {
          new File(recordPath).delete();
        }
        recordState = STATE_INIT;
        cancelPlayback();
        startRecording();
        listAdapter.notifyItemChanged(listAdapter.getSelectedPosition());

        break;
      case R.id.record_btn:
        // While the player is updating data, both recording and sending are refused.
        if (voiceRecorder.isUpdating()) {
          Toast.makeText(context, "正在更新数据请稍候重试", Toast.LENGTH_SHORT).show();
          return;
        }
        // In STATE_SHOW_LAST this button sends the result; in any other state it starts a new
        // recording.
        if (recordState == STATE_SHOW_LAST) {
          MagicVoiceStatistics.getInstance().addVoiceSend(listAdapter.getSelectedItem().id,
                  listAdapter.getSelectedItem().name, 1);
          PingbackLogger.logKeyValue("c137", ExpressionInputController.getEditorPackage());
          // For the chat-type editors, sending goes through a tip (volume muted, headset
          // connected, or the general guide), and the tip's callback replays the result through
          // playCurrent. Playback is cancelled right after the tip is shown.
          if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor())
                  && voiceBoard.isVolumeMuted()) {
            voiceBoard.showVolumeUpTip(new Runnable() {
              @Override
              public void run() {
                playCurrent();
              }
            });
            cancelPlayback();
          } else if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor())
                  && voiceBoard.isHeadsetConnected()) {
            voiceBoard.showHeadsetTip(new Runnable() {
              @Override
              public void run() {
                playCurrent();
              }
            });
            cancelPlayback();
          } else if (ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) {
            voiceBoard.showGuideTip(new Runnable() {
              @Override
              public void run() {
                playCurrent();
              }
            });
            cancelPlayback();
          } else if (ExpressionInputController.isQqEditor()) {
            cancelPlayback();
            voiceBoard.recognizeVoiceFile(getItemState(listAdapter.getSelectedItem()).recordedFile);
            resetRecordUi();
          } else if (ExpressionInputController.isSpecialEditor()) {
            cancelPlayback();
            voiceBoard.sendVoiceResult(voiceRecorder.getOutputPath(),
                    voiceRecorder.getMd5(),
                    voiceRecorder.getDuration());
            resetRecordUi();
          }

        } else {
          startRecording();
        }
        break;
      case R.id.retry_btn:
        // When a stored data version exists and nothing is loading or downloading, the version is
        // reset to -1 before data is requested again and the views are rebuilt.
        if (VoiceSharedPrefs.getInstance(context).getMagicVoiceVersion() > -1
                && !voiceDataManager.isVoiceDownloading()
                && !voiceDataManager.isVoiceLoading()) {
          VoiceSharedPrefs.getInstance(context).setMagicVoiceVersion(-1);
        }
        prepareVoiceData();
        initViews();
        break;
    }
  }

  /**
   * Returns the record area to idle after a send. Unlike the conversion-error path it also hides
   * the save button and resets the player's state.
   */
  private void resetRecordUi() {
    voiceRecorder.resetState();
    showRecordingState(false);
    recordAgainButton.setVisibility(View.GONE);
    saveButton.setVisibility(View.GONE);
    recognizing = false;
    recordButton.setText(R.string.magic_voice_record);
    MagicVolumeView.elapsedMillis = 0;
    DeprecatedViewHelper.setBackground(recordButton, recordBackground);
    recordState = STATE_INIT;
    stopImage.setVisibility(View.GONE);
  }

  /**
   * Reached from the stop button and from the volume view's first callback. Recording is stopped
   * whenever the player is busy, but the UI only moves on when recording is in progress and no
   * conversion is already running.
   */
  private void startRecognition() {
    if (voiceRecorder.isProcessing()) {
      voiceRecorder.stopRecording();
    }
    if (recognizing) {
      return;
    }

    if (recordState != STATE_RECORDING) {
      return;
    }

    volumeTipText.setText(R.string.magic_voice_recognizing);
    volumeView.startScrolling();
    recognizing = true;
    recordState = STATE_RECOGNIZING;
    // While converting, the stop area shows the selected voice's downloaded icon as a circle. The
    // file name plus the night-mode flag forms the transformation's cache key, which keeps tinted
    // and untinted crops apart in Glide's caches. With no icon path, null is passed to load.
    File originalFile = null;
    String name = "";
    if (!TextUtils.isEmpty(getVoiceFilePath(listAdapter.getSelectedItem()))) {
      originalFile = new File(getVoiceFilePath(listAdapter.getSelectedItem()));
      name = originalFile.getName();
    }
    ((RequestBuilder) ((RequestBuilder) Glide.with(context)
            .load(originalFile).placeholder(R.drawable.voice_photo_occupancy)).transform(new RoundCornerTransform(name + NightModeFilter.isNightModeActive()))).into(stopImage);
    // The stop button is made unclickable and blank so a second tap cannot interrupt the
    // conversion.
    stopButton.setClickable(false);
    stopButton.setText("");
    stopImage.setVisibility(View.VISIBLE);
  }

  /**
   * Action icon colours from the skin, used as three states of the save icon and two of the repeat
   * icon; onHide treats a non-null value as proof that initViews reached the full grid setup.
   */
  int[] themeColors;

  ImageView saveIcon;
  ImageView repeatIcon;
  TextView saveText;
  TextView recordAgainText;

  /**
   * Registers for EventBus events (guarded so a second panel construction does not register
   * twice), creates the player bound to messageHandler, and turns design units into pixel sizes.
   */
  public MagicVoicePanel(
          SkinComponents skinProvider,
          Context context,
          MagicVoicePanelManager voiceDataManager,
          VoiceBoard voiceBoard) {
    this.context = context;
    this.voiceDataManager = voiceDataManager;
    this.skinProvider = skinProvider;
    this.voiceBoard = voiceBoard;
    this.skinColors = SkinManager.getInstance().getToolboardConfig();
    this.blacklisted = VoiceSharedPrefs.getInstance(this.context).isMagicVoiceInBlackList();
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    this.rootLayout = new FrameLayout(this.context);
    this.voiceRecorder = new VoicePlayer(this.context, messageHandler);

    this.inflater = LayoutInflater.from(this.context);
    // The orientation comes from the skin provider's context. In landscape, unless the floating
    // keyboard is on, the screen scale's x and y are swapped.
    int orientation = skinProvider.getContext().getResources().getConfiguration().orientation;
    PointF scaleResult = ScreenScaler.getScreenScale();
    if (orientation == Configuration.ORIENTATION_PORTRAIT || FloatingKeyboardController.isFloatingEnabled()) {
      widthPx = scaleResult.x;
      heightPx = scaleResult.y;
    } else {
      widthPx = scaleResult.y;
      heightPx = scaleResult.x;
    }
    minSidePx = Math.min(widthPx, heightPx);

    // For example, heightPx 2.0 and widthPx 1.5 give firstRowTop 44, rowSpacing 20, horizontalGap
    // 24, edgeInset 48 and a fading edge of 40 pixels.
    firstRowTop = (int) (22 * heightPx);
    rowSpacing = (int) (10 * heightPx);
    horizontalGap = (int) (16 * widthPx);
    edgeInset = (int) (32 * widthPx);
    fadingEdgeLength = (int) (20 * heightPx);
    // Inflated without a parent so rootLayout's own layout params apply when it is added.
    boardView = inflater.inflate(R.layout.magic_voice_list_layout, null);
    rootLayout.addView(boardView);
  }

  /**
   * Callback target for the send tips. The first runnable plays the selected voice's converted
   * file unless a playback task is already running or nothing is selected; the second cancels
   * playback and releases the audio hooks.
   */
  private void playCurrent() {
    voiceBoard.startAudioMonitor(new Runnable() {
      @Override
      public void run() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
          return;
        }
        if (listAdapter.getSelectedItem() == null) {
          return;
        }

        loadTask = VoicePlayer.play(getItemState(listAdapter.getSelectedItem()).recordedFile, new Runnable() {
          @Override
          public void run() {
            voiceBoard.releaseAudioHooks();
          }
        });
      }
    }, new Runnable() {
      @Override
      public void run() {
        cancelPlayback();
        voiceBoard.releaseAudioHooks();
      }
    });
  }

  /**
   * Asks the shared manager to fetch the voice list and re-check the blacklist when the list is
   * empty or the stored service app id or key is missing, then prepares the player in every case.
   */
  private void prepareVoiceData() {
    if (voiceDataManager.getVoiceList().isEmpty()
            || TextUtils.isEmpty(VoiceSharedPrefs.getInstance(context).getMagicVoiceAppId())
            || TextUtils.isEmpty(VoiceSharedPrefs.getInstance(context).getMagicVoiceAppKey())) {
      // voice list or service credentials missing: fetch them again
      MagicVoicePanelManager.getInstance().refreshVoiceData();
      MagicVoicePanelManager.getInstance().checkBlackList(context);
    }
    voiceRecorder.prepare();
  }

  /**
   * Get-or-create lookup keyed by voice id, so distinct MagicVoice objects with the same id share
   * one state. The voice must be non-null because its id is read directly.
   */
  public VoiceItemState getItemState(MagicVoice voice) {
    VoiceItemState voiceItemState = itemInfos.get(voice.id);
    if (voiceItemState == null) {
      voiceItemState = new VoiceItemState();
      itemInfos.put(voice.id, voiceItemState);
    }
    return voiceItemState;
  }

  /**
   * Per-voice UI and result state. playing and downloading drive the row overlays; progressBar is
   * the row's bound progress view; recordedFile, duration and md5 describe the latest conversion
   * for this voice; index is the position in voiceItems.
   */
  public class VoiceItemState {
    public boolean playing;
    public long duration;
    public String md5;
    public float progress;
    public DonutProgress progressBar;
    public boolean downloading;
    public String recordedFile;
    public boolean saved;
    public int index;
  }

  /**
   * Glide transformation that crops the bitmap into a bordered circle scaled by minSidePx and
   * applies the night-mode tint. equals, hashCode and updateDiskCacheKey all derive from cacheKey,
   * so Glide treats two instances with the same key as the same transformation and reuses cached
   * output.
   */
  public class RoundCornerTransform extends BaseTransformation {
    String cacheKey;

    public RoundCornerTransform(String cacheKey) {
      this.cacheKey = cacheKey;
    }

    @Override
    protected Bitmap transform(Context eContext, BitmapPool pool,
        Bitmap toTranform, int outWidth, int outHeight) {
      Bitmap bitmap = BitmapHelper.cropCircleWithBorder(toTranform, minSidePx);
      return NightModeFilter.tintBitmap(bitmap);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof RoundCornerTransform
              && TextUtils.equals(((RoundCornerTransform) o).cacheKey, cacheKey);
    }

    @Override
    public int hashCode() {
      // Prefixing the key with the class-level constant keeps these hashes and disk keys apart
      // from other transformations that use the same file names.
      return (MAGIC_VOICE_CACHE + cacheKey).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
      // CHARSET is the charset constant inherited through Glide's Key contract, which this base
      // transformation follows.
      messageDigest.update((MAGIC_VOICE_CACHE + cacheKey)
              .getBytes(CHARSET));
    }
  }

  public static final String MAGIC_VOICE_CACHE = "com.tencent.qqpinyin.voice.magicvoice.RoundTransform";
  /**
   * Get-or-create on voiceItemMap, the manager's persisted metadata map; new entries are added to
   * that map. voiceItemMap is null until loadVoiceList has run.
   */
  MagicVoice getVoiceItem(int id) {
    MagicVoice item = voiceItemMap.get(id);
    if (item == null) {
      item = new MagicVoice();
      item.id = id;
      voiceItemMap.put(id, item);
    }
    return item;
  }

  /**
   * A voice counts as new only when the server marks it with isNew 1 and the stored entry is
   * missing or not marked 1. For example, a server flag of 1 with no stored entry shows the badge,
   * and accept stores isNew 1 on the first tap, which clears it.
   */
  private boolean isNewVoice(MagicVoice item) {
    int v = item.isNew;
    if (v == 1) {
      if (voiceItemMap.get(item.id) == null || voiceItemMap.get(item.id).isNew != 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the stored audioPath for this id, or an empty string when there is no stored entry;
   * accept and the preview path play from it.
   */
  private String getVoiceTitle(MagicVoice magicVoice) {
    if (voiceItemMap.get(magicVoice.id) == null) {
      return "";
    }
    return voiceItemMap.get(magicVoice.id).audioPath;
  }

  /**
   * Returns the stored md5 for this id, or empty; accept compares it with the server md5 to decide
   * whether to download the audio again.
   */
  private String getVoiceSubtitle(MagicVoice magicVoice) {
    if (voiceItemMap.get(magicVoice.id) == null) {
      return "";
    }
    return voiceItemMap.get(magicVoice.id).md5;
  }

  /**
   * Returns the stored picMd5 for this id, or empty; loadVoiceList compares it with the server
   * value to decide whether to download the icon again.
   */
  private String getVoiceIcon(MagicVoice magicVoice) {
    if (voiceItemMap.get(magicVoice.id) == null) {
      return "";
    }
    return voiceItemMap.get(magicVoice.id).picMd5;
  }

  /**
   * Returns the stored iconPath for this id, or empty; it is the local icon file used for the
   * circle crops and for saving.
   */
  private String getVoiceFilePath(MagicVoice magicVoice) {
    if (voiceItemMap.get(magicVoice.id) == null) {
      return "";
    }
    return voiceItemMap.get(magicVoice.id).iconPath;
  }

  /**
   * Rebuilds the grid list from the manager. An empty manager list returns early and leaves the
   * current grid untouched. Otherwise the own-voice entry goes to position 0 and each server voice
   * follows at i + 1, with its index stored in its state.
   */
  public void loadVoiceList() {
    voiceItemMap = voiceDataManager.getVoiceMap();
    List<MagicVoice> voiceItems = voiceDataManager.getVoiceList();
    if (voiceItems.isEmpty()) {
      return;
    }

    MagicVoice myVoice = new MagicVoice();
    myVoice.id = -1;
    myVoice.name = context.getString(R.string.magic_voice_my_voice);
    // The own-voice entry borrows the mark of the first server voice.
    if (!MagicVoicePanelManager.getInstance().getVoiceList().isEmpty()) {
      myVoice.mark = MagicVoicePanelManager.getInstance().getVoiceList().get(0).mark;
    }
    myVoice.iconPath = FileUtils.getAppDataDir(context) + "/voice/myVoice.png";
    getItemState(myVoice).index = 0;
    (this.voiceItems).clear();
    (this.voiceItems).add(myVoice);

    for (int i = 0; i < voiceItems.size(); i++) {
      // Each item goes through copy() before it is stored in the grid list.
      MagicVoice voice = voiceItems.get(i).copy();
      getItemState(voice).index = i + 1;
      (this.voiceItems).add(voice);

      // The icon is downloaded again when the local file is missing or empty, or when its stored
      // picMd5 no longer matches the server's.
      if (!FileUtils.existsNonEmpty(getVoiceFilePath(voice))
              || !TextUtils.equals(getVoiceIcon(voice), voice.picMd5)) {
        downloadImage(voice);
      }
    }
  }

  public VoicePlayer getVoiceRecorder() {
    return voiceRecorder;
  }

  public void downloadImage(final MagicVoice voice) {
    // Requests are tagged by URL, so a second call for an icon already in flight returns here.
    if (RequestManager.getInstance().hasTag(voice.picUrl)) {
      return;
    }

    Request request = new Request<Void>(
            QQPYInputMethodApplication.getApplictionContext(), voice.picUrl);

    request.addHeader("Cache-Control", "no-cache");
    request.setTag(voice.picUrl);
    request.setRetryEnabled(false);
    request.setFromCache(true);

    // Lightweight carrier with only id and picMd5; the result handler adds iconPath, and
    // onMagicVoiceEvent merges these fields into voiceItemMap on the main thread.
    final MagicVoice pic = new MagicVoice();
    pic.id = voice.id;
    pic.picMd5 = voice.picMd5;

    FileResponseHandler fileResponseHandler = new FileResponseHandler() {

      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onResult(FileEntity result) {
        // An empty result posts a failure (arg1 1), the same as onError does; only a non-empty
        // file path posts a success (arg1 0).
        if (result != null && !TextUtils.isEmpty(result.data)) {
          pic.iconPath = result.data;
          EventBus.getDefault().post(new PayloadEvent(MSG_ITEM_LOADED, 0, pic));
        } else {
          EventBus.getDefault().post(new PayloadEvent(MSG_ITEM_LOADED, 1, pic));
        }
      }

      @Override
      public void onProgress(int gotSize, int totalSize, int speed) {
        super.onProgress(gotSize, totalSize, speed);
      }

      @Override
      public void onError(AppException exception) {
        EventBus.getDefault().post(new PayloadEvent(MSG_ITEM_LOADED, 1, pic));
        // Maps the request error type to a code sent through the player: 2 offline, 5 timeout, 6
        // server, 7 IO; other types send nothing.
        if (AppException.ErrorType.OFFLINE == exception.type) {
          voiceRecorder.sendError(2, "无网络");
        } else if (AppException.ErrorType.TIMEOUT == exception.type) {
          voiceRecorder.sendError(5, "超时");
        } else if (AppException.ErrorType.SERVER == exception.type) {
          voiceRecorder.sendError(6, "服务器异常");
        } else if (AppException.ErrorType.IO == exception.type) {
          voiceRecorder.sendError(7, "IO异常");
        }
      }
    };
    // Each icon is saved as pic_<id>.png under the app data voice directory.
    fileResponseHandler.setDownloadPath(FileUtils.getAppDataDir(context)
        + "/voice/pic_"
        + voice.id + ".png");

    request.setRetryEnabled(false);
    request.setCallback(fileResponseHandler);
    RequestManager.getInstance().addRequest(request);
  }

  public void downloadAudio(final MagicVoice voice) {
    // Deduplicated by audio URL as for icons. downloading is set before the request so the next
    // bind shows the spinner at once.
    if (RequestManager.getInstance().hasTag(voice.url)) {
      return;
    }
    final int voiceId = voice.id;
    getItemState(voice).downloading = true;
    Request request = new Request<Void>(
            QQPYInputMethodApplication.getApplictionContext(), voice.url);

    request.addHeader("Cache-Control", "no-cache");
    request.setTag(voice.url);
    request.setRetryEnabled(false);
    request.setFromCache(true);
    // Connect and read timeouts of 4000 ms each.
    request.setTimeouts(4000, 4000);

    FileResponseHandler fileResponseHandler = new FileResponseHandler() {

      @Override
      public void onStart() {
        super.onStart();
      }

      @Override
      public void onResult(FileEntity result) {
        // The voice is looked up by id in the current list, since initViews or loadVoiceList may
        // have rebuilt it; results for a hidden panel are dropped.
        final MagicVoice selectedVoice = listAdapter.findVoiceById(voiceId);
        if (selectedVoice == null) {
          return;
        }
        if (!active) {
          return;
        }
        // Records the downloaded audio path and the server md5 in voiceItemMap and sets
        // dataChanged, so onDestroy persists them and the next tap skips the download.
        final MagicVoice pic = getVoiceItem(selectedVoice.id);
        pic.md5 = selectedVoice.md5;
        pic.audioPath = result.data;
        pic.selected = true;
        dataChanged = true;

        getItemState(selectedVoice).downloading = false;
        // While a conversion result is shown, a finished sample download only redraws its row and
        // does not auto-play over the result.
        if (recordState == STATE_SHOW_LAST) {
          listAdapter.notifyItemChanged(getItemState(selectedVoice).index);
          return;
        }

        // Auto-plays only when the finished voice is still the selected one, so switching away
        // during the download cancels the preview.
        if (listAdapter.getSelectedPosition()
                == getItemState(selectedVoice).index) {
          cancelPlayback();
          voiceBoard.startAudioMonitor(null, null);
          getItemState(listAdapter.getSelectedItem()).playing = true;

          loadTask = VoicePlayer.play(pic.audioPath, new Runnable() {
            @Override
            public void run() {
              voiceBoard.releaseAudioHooks();
              if (getItemState(selectedVoice).playing) {
                getItemState(selectedVoice).playing = false;
                listAdapter.notifyItemChanged(getItemState(selectedVoice).index);
              }
            }
          });
        }
        listAdapter.notifyItemChanged(getItemState(selectedVoice).index);
      }

      @Override
      public void onProgress(int gotSize, int totalSize, int speed) {
        super.onProgress(gotSize, totalSize, speed);
        final MagicVoice selectedVoice = listAdapter.findVoiceById(voiceId);
        if (selectedVoice == null) {
          return;
        }
        // Percentage as a float, for example 512 of 2048 bytes gives 25.0. Floating-point division
        // by a totalSize of zero gives Infinity or NaN rather than an exception.
        float progress = (gotSize * 100.0f / totalSize);
        getItemState(selectedVoice).progress = progress;
        getItemState(selectedVoice).downloading = true;
        // A row bound while downloading hands its progress view to the state, so updates go
        // straight to the view; otherwise the row is rebound so bindItem can attach one.
        if (getItemState(selectedVoice).progressBar != null) {
          getItemState(selectedVoice).progressBar.setProgress(progress);
        } else {
          listAdapter.notifyItemChanged(getItemState(selectedVoice).index);
        }
      }

      @Override
      public void onError(AppException exception) {
        // Uses the same error-code mapping as the icon download, then clears the spinner for the
        // voice if it is still in the list.
        if (AppException.ErrorType.OFFLINE == exception.type) {
          voiceRecorder.sendError(2, "无网络");
        } else if (AppException.ErrorType.TIMEOUT == exception.type) {
          voiceRecorder.sendError(5, "超时");
        } else if (AppException.ErrorType.SERVER == exception.type) {
          voiceRecorder.sendError(6, "服务器异常");
        } else if (AppException.ErrorType.IO == exception.type) {
          voiceRecorder.sendError(7, "IO异常");
        }
        final MagicVoice selectedVoice = listAdapter.findVoiceById(voiceId);
        if (selectedVoice == null) {
          return;
        }
        getItemState(selectedVoice).downloading = false;
        listAdapter.notifyItemChanged(getItemState(selectedVoice).index);
      }
    };
    // Each sample is saved as audio_<id>.pcm under the voice directory.
    fileResponseHandler.setDownloadPath(StorageUtil.getVoiceDir()
        + "audio_" + voice.id + ".pcm");

    request.setRetryEnabled(false);
    request.setCallback(fileResponseHandler);
    RequestManager.getInstance().addRequest(request);
  }

  public View getRootView() {
    return rootLayout;
  }

  /**
   * Set whenever an entry in voiceItemMap changes; onDestroy writes the map back through
   * saveChanges only when it is true.
   */
  boolean dataChanged = false;

  /**
   * Marks the panel active, which MSG_CONVERT_DONE, downloads and accept all check. A blacklisted
   * panel only rebuilds the list and views. Otherwise data is prepared, loaded from the database
   * when empty, and the grid is rebuilt when it holds at most the own-voice entry.
   */
  public void onShow() {
    active = true;
    MagicVoiceStatistics.getInstance().addVoiceEnterCount(1);
    if (this.blacklisted) {
      refreshVoiceList();
    } else {
      prepareVoiceData();
      if (voiceDataManager.getVoiceList().isEmpty()) {
        voiceDataManager.loadVoiceFromDb();
      }
      if (voiceItems.size() <= 1) {
        refreshVoiceList();
      }
      // The low-volume toast appears only when the legal tip is not shown.
      if (!voiceBoard.showMagicVoiceLawTip(boardView)) {
        if (voiceBoard.isVolumeLow()) {
          Toast.makeText(context, R.string.magic_voice_low_volume_tip, Toast.LENGTH_SHORT).show();
        }
      }
      if (listAdapter != null) {
        listAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Deletes files in the voice cache directory whose last modification is more than one day
   * (86,400,000 ms) old.
   */
  private void cleanOldRecordings() {
    final long DAY_1 = 24L * 60L * 60L * 1000L;
    String recordCacheDir = StorageUtil.getVoiceCacheDir();
    File recordCache = new File(recordCacheDir);
    if (!recordCache.exists()) {
      return;
    }
    long now = System.currentTimeMillis();
    File[] files = recordCache.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (now - files[i].lastModified() > DAY_1) {
        files[i].delete();
      }
    }
  }

  /**
   * Returns at once when already inactive, so repeated hides are harmless. The session ends:
   * animations stop, the player stops, every item's result and flags are cleared, and the raw
   * recording is deleted.
   */
  public void onHide() {
    if (!active) {
      return;
    }

    MagicVolumeView.elapsedMillis = 0L;
    active = false;

    stopAnimations();

    voiceRecorder.stop();
    for (MagicVoice voice : voiceItems) {
      getItemState(voice).duration = 0;
      getItemState(voice).md5 = "";
      getItemState(voice).recordedFile = "";
      getItemState(voice).playing = false;
      getItemState(voice).downloading = false;
      getItemState(voice).saved = false;
    }
    if (!TextUtils.isEmpty(recordPath)) {
      new File(recordPath).delete();
    }
    recordState = STATE_INIT;
    voiceRecorder.resetState();

    if (recordButton != null) {
      recordButton.setText(R.string.magic_voice_record);
      DeprecatedViewHelper.setBackground(recordButton, recordBackground);
    }

    if (recordAgainButton != null) {
      recordAgainButton.setVisibility(View.GONE);
    }

    // saveButton exists after any initViews call, but a non-null themeColors means the full grid
    // setup has run.
    if (saveButton != null && themeColors != null) {
      saveButton.setVisibility(View.GONE);
    }

    cancelPlayback();

    // The selection returns to the persisted voice id; position 1, the first server voice, is the
    // fallback when that id is not in the list.
    if (listAdapter != null) {
      int savedSelectedId = SettingsManager.getInstance().getMagicVoiceSelectedId();
      int pos = 1;
      for (int i = 0; i < voiceItems.size(); i++) {
        if (voiceItems.get(i).id == savedSelectedId) {
          pos = i;
          break;
        }
      }
      listAdapter.setSelectedPosition(pos);
      listAdapter.notifyDataSetChanged();
    }

  }

  public void onPause() {
  }

  /**
   * Unregisters from EventBus, persists metadata changes, stops the player and playback, then
   * prunes old cached recordings.
   */
  public void onDestroy() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }

    if (dataChanged) {
      voiceDataManager.saveChanges(voiceItemMap);
    }
    this.active = false;
    this.voiceRecorder.stop();
    cancelPlayback();
    cleanOldRecordings();
  }

  /**
   * Returns true when a playback task was pending or running and cancels it with interruption.
   * Otherwise only the countdown timer is cancelled, so a true result leaves any timer running.
   * accept uses the result to make a second tap stop playback.
   */
  private boolean cancelPlayback() {
    boolean playing = loadTask != null
            && (loadTask.getStatus() == AsyncTask.Status.PENDING
            || loadTask.getStatus() == AsyncTask.Status.RUNNING);
    if (playing) {
      loadTask.cancel(true);
      loadTask = null;
    } else {
      cancelCountDown();
    }
    return playing;
  }

  /**
   * Read once from shared preferences in the constructor; when true, initViews shows the blacklist
   * layout.
   */
  boolean blacklisted;
  /**
   * EventBus event codes. MSG_BLACKLIST_GOT shares the value 2 with MSG_CONVERT_ERROR, but the two
   * travel on different channels (EventBus here, messageHandler there).
   */
  protected static final int MSG_ITEM_LOADED = 1;
  private static final int MSG_BLACKLIST_GOT = 2;

  /**
   * Runs on the main thread through EventBus. Icon results merge the downloaded path and picMd5
   * into voiceItemMap; failures (arg1 1) and empty paths are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMagicVoiceEvent(PayloadEvent event) {
    if (event == null) {
      return;
    }
    switch (event.what) {
      case MSG_ITEM_LOADED:
        if (event.arg1 == 1) {
          return;
        }
        MagicVoice voice = (MagicVoice) event.payload;
        if (voice == null || TextUtils.isEmpty(voice.iconPath)) {
          return;
        }
        final MagicVoice pic = getVoiceItem(voice.id);
        pic.iconPath = voice.iconPath;
        pic.picMd5 = voice.picMd5;
        pic.selected = true;
        dataChanged = true;

        int position = voiceItems.indexOf(voice);
        if (listAdapter != null) {
          listAdapter.notifyItemChanged(position);
        }
        break;
      case MSG_BLACKLIST_GOT:
        // A blacklist result only rebuilds the panel while the grid holds at most the own-voice
        // entry; a populated grid is left as it is.
        if (voiceItems.size() > 1) {
          return;
        }
        voiceRecorder.prepare();
        loadVoiceList();
        initViews();
        break;
    }

  }

  private void refreshVoiceList() {
    loadVoiceList();
    initViews();
  }

  /**
   * The view must be a RelativeLayout that holds animate_icon, magic_package_text and animate_1,
   * because playSaveAnimation casts it and looks these up.
   */
  public void setAnimationRoot(View animRoot) {
    this.animRoot = animRoot;
  }

  /**
   * Record flow: INIT, then RECORDING in startRecording, RECOGNIZING in startRecognition, and
   * SHOW_LAST when MSG_CONVERT_DONE arrives; errors, sending, reset, record-again and onHide
   * return it to INIT.
   */
  private static final int STATE_INIT = 0;
  private static final int STATE_RECORDING = 1;
  private static final int STATE_RECOGNIZING = 2;
  private static final int STATE_SHOW_LAST = 3;

  /**
   * Pixel offsets used by itemDecoration, computed once in the constructor from the scale factors.
   */
  private int firstRowTop;
  private int rowSpacing;
  private int horizontalGap;
  private int edgeInset;

  /**
   * Switches between the recording layout (volume view, tip and stop button) and the grid layout.
   * The false branch shows the record-again button, so callers with no result to redo hide it
   * again afterwards; the save button is hidden only by the true branch.
   */
  private void showRecordingState(boolean recording) {
    if (recording) {
      volumeView.setVisibility(View.VISIBLE);
      volumeTipText.setVisibility(View.VISIBLE);
      stopButton.setVisibility(View.VISIBLE);
      recordButton.setVisibility(View.GONE);
      recyclerView.setVisibility(View.GONE);
      saveButton.setVisibility(View.GONE);
      recordAgainButton.setVisibility(View.GONE);
    } else {
      volumeView.setVisibility(View.GONE);
      volumeTipText.setVisibility(View.GONE);
      stopButton.setVisibility(View.GONE);
      recordButton.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.VISIBLE);
      recordAgainButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Picks one of five states: blacklist notice, no network, load failure or loading dots, the
   * record grid for supported editors, or an unsupported-editor tip. The network, load and
   * unsupported branches return before the buttons and grid are wired. The blacklist branch falls
   * through, so the setup below still runs while the grid and bottom bar stay hidden.
   */
  private View initViews() {
    recordButton = boardView.findViewById(R.id.record_btn);
    stopButton = boardView.findViewById(R.id.stop_btn);
    stopImage = boardView.findViewById(R.id.stop_img);
    volumeView = (MagicVolumeView) boardView.findViewById(R.id.magic_volume);
    volumeTipText = (TextView) boardView.findViewById(R.id.volume_top_tip);
    saveButton = boardView.findViewById(R.id.save_voice_btn);
    recordAgainButton = boardView.findViewById(R.id.record_again_btn);
    this.recyclerView = (RecyclerView) boardView.findViewById(R.id.grid);
    QProgressBarDot progressBar = (QProgressBarDot) boardView.findViewById(R.id.progress_bar);
    View bottomBar = boardView.findViewById(R.id.bottom_bar);
    QQAutoShadowLayout shadowLayout = (QQAutoShadowLayout) boardView.findViewById(R.id.record_btn_bg);

    boolean isNetworkAv = DictConfigClient.isNetworkAvailable(context);
    // Every state view is hidden first so that only the chosen one is visible after a rebuild.
    progressBar.setVisibility(View.GONE);
    bottomBar.setVisibility(View.GONE);
    recyclerView.setVisibility(View.GONE);

    if (boardView.findViewById(R.id.network_error) != null) {
      boardView.findViewById(R.id.network_error).setVisibility(View.GONE);
    }
    if (boardView.findViewById(R.id.qq_weixin_tip) != null) {
      boardView.findViewById(R.id.qq_weixin_tip).setVisibility(View.GONE);
    }
    if (boardView.findViewById(R.id.load_fail) != null) {
      boardView.findViewById(R.id.load_fail).setVisibility(View.GONE);
    }
    if (boardView.findViewById(R.id.black_list_stub) != null) {
      boardView.findViewById(R.id.black_list_stub).setVisibility(View.GONE);
    }

    if (blacklisted) {
      // After inflation a ViewStub leaves the view hierarchy, so the stub lookup returns null on
      // later calls and the null check lets initViews run repeatedly.
      ViewStub ttpinyinStub = (ViewStub) boardView.findViewById(R.id.black_list_stub);
      if (ttpinyinStub != null) {
        ttpinyinStub.inflate();
      }
      boardView.findViewById(R.id.black_list_layout).setVisibility(View.VISIBLE);
      ((ImageView)boardView.findViewById(R.id.black_list_iv)).setColorFilter(skinColors.getTipIconColor());
      ((TextView)boardView.findViewById(R.id.black_list_tv)).setTextColor(skinColors.getTipTextColor());
      VoiceSharedPrefs.getInstance(context).setMagicVoiceInBlackListShown(true);
    } else if (!isNetworkAv) {
      ViewStub ttpinyinStub = (ViewStub) boardView.findViewById(R.id.network_error_stub);
      if (ttpinyinStub != null) {
        ttpinyinStub.inflate();
      }
      boardView.findViewById(R.id.network_error).setVisibility(View.VISIBLE);
      ((ImageView)boardView.findViewById(R.id.network_error_iv)).setColorFilter(skinColors.getTipIconColor());
      ((TextView)boardView.findViewById(R.id.network_error_tv)).setTextColor(skinColors.getTipTextColor());
      return boardView;
    } else if (voiceDataManager.getVoiceList().isEmpty()) {
      ViewStub ttpinyinStub = (ViewStub) boardView.findViewById(R.id.load_fail_stub);
      if (ttpinyinStub != null) {
        ttpinyinStub.inflate();
      }
      // While data is still loading or downloading, the progress dots replace the failure message.
      if (!voiceDataManager.isVoiceLoading()
          && !voiceDataManager.isVoiceDownloading()) {
        boardView.findViewById(R.id.load_fail).setVisibility(View.VISIBLE);
      } else {
        boardView.findViewById(R.id.load_fail).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
      }
      TextView loadFailButton = (TextView) boardView.findViewById(R.id.retry_btn);
      // Retry button colours: ck[0] normal and ck[1] pressed, as rounded rects with a radius of 6
      // scaled units.
      int ck[] = skinColors.getRetryButtonColors();
      DeprecatedViewHelper.setBackground(loadFailButton, DrawableFactory.createPressedSelector(
          DrawableFactory.createRoundedRect(ck[0], minSidePx * 6),
          DrawableFactory.createRoundedRect(ck[1],minSidePx * 6)));
      loadFailButton.setTextColor(skinColors.getPrimaryButtonTextColor());
      loadFailButton.setOnClickListener(this);
      ((ImageView)boardView.findViewById(R.id.load_fail_iv)).setColorFilter(skinColors.getTipIconColor());
      ((TextView)boardView.findViewById(R.id.load_fail_tv)).setTextColor(skinColors.getTipTextColor());
      return boardView;
    } else if (ExpressionInputController.isChatEditor()
        || ExpressionInputController.isDingTalkEditor()
        || ExpressionInputController.isSogouExpressionEditor()
        || ExpressionInputController.isSpecialEditor()) {
      bottomBar.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.VISIBLE);
      recordAgainButton.setVisibility(View.GONE);
      stopImage.setVisibility(View.GONE);
      volumeView.setVisibility(View.GONE);
      volumeTipText.setVisibility(View.GONE);
      stopButton.setVisibility(View.GONE);
      recordButton.setVisibility(View.VISIBLE);
      saveButton.setVisibility(View.GONE);
    } else {
      ViewStub ttpinyinStub = (ViewStub) boardView.findViewById(R.id.qq_weixin_stub);
      if (ttpinyinStub != null) {
        ttpinyinStub.inflate();
      }
      boardView.findViewById(R.id.qq_weixin_tip).setVisibility(View.VISIBLE);
      ((ImageView)boardView.findViewById(R.id.qq_weixin_tip_iv)).setColorFilter(NightModeFilter.getNightBackgroundColor());
      ((TextView)boardView.findViewById(R.id.qq_weixin_tip_tv)).setTextColor(skinColors.getTipTextColor());
      return boardView;
    }


    boardView.findViewById(R.id.split_line).setBackgroundColor(skinColors.getLineColor());
    stopButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    recordButton.setOnClickListener(this);
    recordAgainButton.setOnClickListener(this);

    // The default skin uses fixed blue normal and pressed fills for the send state, with x and y
    // radii of 40 scaled units for each of the four corners; other skins take both backgrounds
    // from the skin.
    if (BoardSwitches.defaultSkinActive) {
      ToolboardSkin colors = skinColors;
      int checkedC = 0xFF3399FF;
      int pressedC = 0xFF2D89E5;
      recordBackground = colors.createRecordButtonBackground(widthPx, heightPx);
      float[] radii = new float[] {widthPx * 40, heightPx * 40,
          widthPx * 40, heightPx * 40, widthPx * 40,
          heightPx * 40, widthPx * 40, heightPx * 40};
      Drawable checked = DrawableFactory.createRoundedRectRadii(checkedC, radii);
      Drawable pressed = DrawableFactory.createRoundedRectRadii(pressedC, radii);
      recordPressedBackground = DrawableFactory.createPressedSelectedCheckedSelector(checked, pressed);
    } else {
      recordBackground = skinColors.createRecordButtonBackground(widthPx, heightPx);
      recordPressedBackground = skinColors.createRecordButtonBackground(widthPx, heightPx);
    }

    recordButton.setTextColor(skinColors.getPrimaryButtonTextColor());
    shadowLayout.setShadowDistance(minSidePx * 4);
    shadowLayout.setShadowColor(0x195A82FB);
    shadowLayout.setShadowAngle(90f);
    shadowLayout.setShadowRadius(minSidePx * 8);
    bottomBar.setBackgroundColor(skinColors.getBottomBarColor());
    recordButton.setText(R.string.magic_voice_record);
    DeprecatedViewHelper.setBackground(recordButton, recordBackground);

    // Stop button: transparent fill with a stroke of 2 scaled units, stroke and text colours from
    // ck[0] normal and ck[1] pressed.
    int[] ck = skinColors.getStopButtonColors();
    stopButton.setTextColor(ColorBlendUtils.createPressedColorStateList(ck[0], ck[1]));
    DeprecatedViewHelper.setBackground(stopButton, DrawableFactory.createPressedSelector(DrawableFactory.createRoundedRectWithStroke(0x00FF0000,
            minSidePx * 40, ck[0], (int) (minSidePx * 2)),
            DrawableFactory.createRoundedRectWithStroke(0x00FF0000,
                minSidePx * 40, ck[1], (int) (minSidePx * 2))));

    volumeTipText.setTextColor(skinColors.getTipTextColor());
    repeatIcon = boardView.findViewById(R.id.record_again_iv);
    recordAgainText = boardView.findViewById(R.id.record_again_tv);
    saveIcon = boardView.findViewById(R.id.save_voice_iv);
    saveText = boardView.findViewById(R.id.save_voice_tv);

    // The save button stays disabled until a conversion completes.
    this.saveButton.setEnabled(false);

    themeColors = skinColors.getActionIconColors();
    saveIcon.setImageDrawable(DrawableFactory.createPressedEnabledSelector(
        BitmapHelper.createResourceDrawable(context, R.drawable.magic_voice_save_icon, themeColors[0]),
        BitmapHelper.createResourceDrawable(context, R.drawable.magic_voice_save_icon, themeColors[1]),
        BitmapHelper.createResourceDrawable(context, R.drawable.magic_voice_save_icon, themeColors[2])));

    saveText.setTextColor(ColorBlendUtils.createEnabledPressedColorStateList(themeColors[0],
        themeColors[1], themeColors[2]));

    repeatIcon.setImageDrawable(DrawableFactory.createPressedSelector(
        BitmapHelper.createResourceDrawable(context, R.drawable.magic_voice_icon_repeat, themeColors[0]),
        BitmapHelper.createResourceDrawable(context, R.drawable.magic_voice_icon_repeat, themeColors[1])));

    recordAgainText.setTextColor(ColorBlendUtils.createPressedColorStateList(themeColors[0],
        themeColors[1]));

    // Four columns, each item spanning one.
    final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return 1;
      }
    });

    // Removing before adding keeps a single decoration when initViews runs again after a retry or
    // refresh.
    recyclerView.removeItemDecoration(itemDecoration);
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setLayoutManager(gridLayoutManager);
    // Restores the persisted selection, falling back to position 1, the first server voice.
    int selectedPosition = 1;
    int savedSelectedId = SettingsManager.getInstance().getMagicVoiceSelectedId();
    for (int i = 0; i < voiceItems.size(); i++) {
      if (voiceItems.get(i).id == savedSelectedId) {
        selectedPosition = i;
        break;
      }
    }
    // A new adapter is made on each rebuild over the same voiceItems list.
    listAdapter = new VoiceListAdapter(voiceItems, selectedPosition);
    ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    recyclerView.setAdapter(listAdapter);

    recyclerView.setVerticalFadingEdgeEnabled(true);
    recyclerView.setDrawingCacheBackgroundColor(skinColors.getBottomBarColor());
    recyclerView.setFadingEdgeLength(fadingEdgeLength);

    // Glide requests pause while the list is settling (state 2) and resume in the other scroll
    // states.
    recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != 2) {
          Glide.with(context).resumeRequests();
        } else {
          Glide.with(context).pauseRequests();
        }
      }
    });

    // Grid taps reach accept through this callback.
    listAdapter.setItemListener(this);

    return boardView;
  }

  /**
   * Caches the row's views; inflateHolder styles them once per holder.
   */
  public class VoiceItemViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    ImageView imageView;
    ImageView newMark;
    ImageView checkMark;
    ImageView volumeGif;
    View container;
    View gifContainer;
    DonutProgress progressView;
    QQAutoShadowLayout shadowLayout;
    TextView volumeText;

    public VoiceItemViewHolder(View view) {
      super(view);
      nameText = (TextView) view.findViewById(R.id.name);
      imageView = (ImageView) view.findViewById(R.id.image);
      newMark = (ImageView) view.findViewById(R.id.new_mark);
      checkMark = (ImageView) view.findViewById(R.id.check_mark);
      volumeGif = (ImageView) view.findViewById(R.id.volume_gif);
      container = view.findViewById(R.id.container);
      gifContainer = view.findViewById(R.id.gif_container);
      progressView = (DonutProgress) view.findViewById(R.id.progress);
      shadowLayout = (QQAutoShadowLayout) view.findViewById(R.id.item_shadow_bg);
      volumeText = (TextView) view.findViewById(R.id.volume_text);
    }
  }

  /**
   * Selection-aware adapter over the panel's voiceItems. getItemAt, getSelectedItem and
   * findVoiceById read voiceItems directly, which initViews passes in as items.
   */
  class VoiceListAdapter extends RecyclerView.Adapter {
    private List<MagicVoice> items;
    private int selectedPosition = 0;
    private PhraseCallback itemListener;
    private ImageView currentImage;

    /**
     * bindItem stores the row position as a tag under R.id.container. A missing or non-Integer tag
     * drops the tap; otherwise the position is reported to accept.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (v.getTag(R.id.container) == null) {
          return;
        }
        int position = 0;
        try {
          position = (Integer) v.getTag(R.id.container);
        } catch (Exception ex) {
          return;
        }
        if (itemListener != null) {
          itemListener.accept(null, 0, position);
        }
      }
    };

    VoiceListAdapter(List<MagicVoice> items, int selectedPosition) {
      this.items = items;
      this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
      this.selectedPosition = position;
    }

    public int getSelectedPosition() {
      return this.selectedPosition;
    }

    public void setItemListener(PhraseCallback listener) {
      this.itemListener = listener;
    }

    public MagicVoice getItemAt(int position) {
      if (position >= 0 && position < voiceItems.size()) {
        return voiceItems.get(position);
      }
      return null;
    }

    /**
     * selectedPosition must be a valid index; ArrayList.get throws otherwise.
     */
    public MagicVoice getSelectedItem() {
      return voiceItems.get(selectedPosition);
    }

    /**
     * The image view of the selected row at its last bind; playSaveAnimation uses it as the
     * starting point of the fly animation.
     */
    public ImageView getCurrentImage() {
      return currentImage;
    }

    /**
     * Linear scan by id; -1 finds the own-voice entry.
     */
    public MagicVoice findVoiceById(int id) {
      for (MagicVoice voice : voiceItems) {
        if (voice.id == id) {
          return voice;
        }
      }
      return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
      bindItem((VoiceItemViewHolder) v, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return inflateHolder(parent, viewType);
    }

    /**
     * Styling that does not depend on the item is done once here: the dark overlay, text colour,
     * tinted badges, shadow and night filter.
     */
    public VoiceItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
      View layout = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.magic_voice_list_item, parent, false);
      VoiceItemViewHolder holder = new VoiceItemViewHolder(layout);

      DeprecatedViewHelper.setBackground(holder.gifContainer, DrawableFactory.createRoundedRect(0x7F000000,
              minSidePx * 102));

      holder.nameText.setTextColor(skinColors.getTextColor());

      holder.newMark.setImageDrawable(
              NightModeFilter.tintDrawable(context.getResources().getDrawable(R.drawable.default_sub_new)));

      holder.checkMark.setImageDrawable(
              NightModeFilter.tintDrawable(context.getResources().getDrawable(R.drawable.ic_skin_checked_icon)));

      holder.shadowLayout.setShadowColor(ColorBlendUtils.multiplyAlpha(0xFF969CA6, 0.2f));
      holder.shadowLayout.setShadowRadius(minSidePx * 8);
      holder.shadowLayout.setShadowAngle(90f);
      holder.shadowLayout.setShadowDistance((int) (minSidePx * 2));

      holder.imageView.setColorFilter(NightModeFilter.getNightBackgroundColor());

      holder.container.setOnClickListener(itemClickListener);

      return holder;
    }

    public void bindItem(VoiceItemViewHolder holder, int position) {
      final MagicVoice voice = items.get(position);
      // The position tag read by itemClickListener is refreshed on every bind, so recycled rows
      // report their current position.
      holder.container.setTag(R.id.container, position);

      // The own-voice entry (id -1) shows the bundled portrait; server voices load picUrl with a
      // white border of 2 scaled units.
      if (voice.id == -1) {
        ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                .load(Integer.valueOf(R.drawable.magic_voice_portrait))
                .placeholder(R.drawable.voice_photo_occupancy))
                .error(R.drawable.voice_photo_occupancy))
                .into(holder.imageView);
      } else {
        ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                .load(voice.picUrl)
                .placeholder(R.drawable.voice_photo_occupancy))
                .error(R.drawable.voice_photo_occupancy))
                .transform(new BorderTransformation(minSidePx * 2, 0xFFFFFFFF)))
                .into(holder.imageView);
      }

      // Binding the selected row also records its image view for the save animation.
      if (selectedPosition == position) {
        holder.checkMark.setVisibility(View.VISIBLE);
        holder.nameText.setSelected(true);
        currentImage = holder.imageView;
      } else {
        holder.checkMark.setVisibility(View.INVISIBLE);
        holder.nameText.setSelected(false);
      }

      if (isNewVoice(voice)) {
        holder.newMark.setVisibility(View.VISIBLE);
      } else {
        holder.newMark.setVisibility(View.INVISIBLE);
      }

      // The dark overlay covers a row while it is playing or downloading.
      if (getItemState(voice).playing || getItemState(voice).downloading) {
        holder.gifContainer.setVisibility(View.VISIBLE);
      } else {
        holder.gifContainer.setVisibility(View.INVISIBLE);
      }

      // A downloading row hands its progress view to the state so onProgress can update it
      // directly; other rows clear the reference so a recycled view is not driven by an old
      // download.
      if (getItemState(voice).downloading) {
        holder.progressView.setVisibility(View.VISIBLE);
        getItemState(voice).progressBar = holder.progressView;
      } else {
        holder.progressView.setVisibility(View.INVISIBLE);
        getItemState(voice).progressBar = null;
      }

      if (getItemState(voice).playing) {
        holder.volumeGif.setVisibility(View.VISIBLE);
        holder.gifContainer.setVisibility(View.VISIBLE);

        // The timer text appears only when a recording length is known.
        if (MagicVolumeView.elapsedMillis != 0) {
          holder.volumeText.setVisibility(View.VISIBLE);
        } else {
          holder.volumeText.setVisibility(View.GONE);
          holder.volumeText.setText("");
        }

        // timerText follows the most recently bound playing row, and startCountDown writes into
        // it.
        timerText = holder.volumeText;
        Glide.with(context).load("file:///android_asset/voice/voice_animat_sound.gif")
                .into(holder.volumeGif);
      } else {
        holder.volumeText.setVisibility(View.GONE);
        holder.volumeText.setText("");
        holder.volumeGif.setVisibility(View.INVISIBLE);
        Glide.with(context).clear(holder.volumeGif);
      }


      holder.nameText.setText(voice.name);
    }


    @Override
    public int getItemCount() {
      return items.size();
    }
  }

  /**
   * Without the microphone permission on API 23 or later, asks for it through PermissionManager
   * and stops there; the user has to tap record again once it is granted.
   */
  private void startRecording() {
    if (Build.VERSION.SDK_INT >= 23 && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.RECORD_AUDIO)
            && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
      String[] permissions = {Manifest.permission.RECORD_AUDIO};
      PermissionManager.from(AppContext.getAppContext())
              .request(permissions)
              .setFallbackStrategy(new DelegatingStrategy("权限申请", "用于录制音频进行语音输入、语音变声。"))
              .setStrategy(new ActivityStrategy("权限申请", "请在设置-应用-示例输入法中开启“麦克风”权限。"))
              .execute();
      return;
    }

    // Starts a conversion for the selected voice only when the player is idle, and keeps the raw
    // recording path for later deletion.
    if (!voiceRecorder.isProcessing()) {
      MagicVoiceStatistics.getInstance().addVoiceChange(listAdapter.getSelectedItem().id,
              listAdapter.getSelectedItem().name, 1);
      voiceRecorder.startConversion(listAdapter.getSelectedItem(), false);
      recordPath = voiceRecorder.getRecordPath();
    }

    // Starting a new take clears every voice's previous result, progress and flags, so earlier
    // conversions can no longer be replayed or saved.
    for (MagicVoice voice : voiceItems) {
      getItemState(voice).recordedFile = null;
      getItemState(voice).downloading = false;
      getItemState(voice).progress = 0;
      getItemState(voice).progressBar = null;
      getItemState(voice).playing = false;
      getItemState(voice).saved =false;
    }

    MagicVolumeView.elapsedMillis = 0;

    cancelPlayback();
    // Starts the board's audio monitor with no callbacks before showing the recording layout.
    voiceBoard.startAudioMonitor(null, null);

    showRecordingState(true);

    // The volume view is stopped, then its countdown starts. Its first callback triggers
    // startRecognition; the second swaps in the magic_voice_volume_50s_tip text.
    volumeView.stop();
    volumeView.startCountdown();
    stopButton.setClickable(true);
    stopButton.setText(R.string.magic_voice_stop);
    stopImage.setVisibility(View.GONE);

    recordState = STATE_RECORDING;
    if (this.saveButton != null) {
      this.saveButton.setEnabled(false);
    }

    volumeTipText.setText(R.string.magic_voice_recording);
    volumeView.setCallbacks(new Runnable() {
      @Override
      public void run() {
        startRecognition();
      }
    }, new Runnable() {
      @Override
      public void run() {
        volumeTipText.setText(R.string.magic_voice_volume_50s_tip);
      }
    });
  }


  /**
   * Public way to return the record area to idle; it stops the player only if it is busy and,
   * unlike resetRecordUi, leaves the save button as it is.
   */
  public void reset() {
    if (voiceRecorder.isProcessing()) {
      voiceRecorder.stop();
    }
    recordState = STATE_INIT;
    volumeView.stop();
    recognizing = false;
    showRecordingState(false);
    recordButton.setText(R.string.magic_voice_record);
    DeprecatedViewHelper.setBackground(recordButton, recordBackground);
    recordAgainButton.setVisibility(View.GONE);
    stopImage.setVisibility(View.GONE);
  }

  /**
   * Gives every cell horizontalGap on both sides and widens the outer side of edge columns to
   * edgeInset. Positions 0 to 3 get firstRowTop, later rows rowSpacing. For example, position 4 is
   * column 0 with top rowSpacing and left edgeInset; position 3 is column 3 with top firstRowTop
   * and right edgeInset.
   */
  RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
    final int columnCount = 4;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      final int position = parent.getChildAdapterPosition(view);
      outRect.left = horizontalGap;
      outRect.right = horizontalGap;
      if (position < 4) {
        outRect.top = firstRowTop;
      } else {
        outRect.top = rowSpacing;
      }
      int column = position % columnCount;
      if (column == 0) {
        outRect.left = edgeInset;
      } else if (column == columnCount - 1) {
        outRect.right = edgeInset;
      }
    }
  };

  /**
   * Handles a grid tap at index2. Taps out of range, during conversion, or while hidden are
   * ignored; otherwise the voice is selected, its new badge cleared, and its sample or converted
   * result played or toggled off.
   */
  @Override
  public void accept(Object tag, int index1, int index2) {
    if (index2 >= voiceItems.size()) {
      return;
    }

    if (voiceRecorder.isProcessing()) {
      Toast.makeText(context, "音色处理中，请稍候切换", Toast.LENGTH_SHORT).show();
      return;
    }

    if (!active) {
      return;
    }

    MagicVoice magicVoice = listAdapter.getItemAt(index2);
    // Before a result exists, tapping the own-voice entry only prompts the user to record;
    // selection still proceeds below.
    if (recordState != STATE_SHOW_LAST) {
      if (magicVoice.id == -1) {
        Toast.makeText(context, R.string.magic_voice_record_pls, Toast.LENGTH_SHORT).show();
      }
    }

    // Storing isNew 1 in the metadata entry makes isNewVoice false from now on, and dataChanged
    // lets onDestroy persist it.
    if (isNewVoice(magicVoice)) {
      MagicVoice voiceItem = getVoiceItem(magicVoice.id);
      voiceItem.isNew = 1;
      voiceItem.selected = true;
      dataChanged = true;
    }

    // The persisted id is what initViews and onHide restore the selection from.
    SettingsManager.getInstance().setMagicVoiceSelectedId(magicVoice.id);

    if (voiceBoard.isVolumeMuted()) {
      Toast.makeText(context, R.string.magic_voice_low_volume_tip, Toast.LENGTH_SHORT).show();
    }

    // A server voice needs a local sample whose stored md5 matches the server md5; otherwise the
    // sample is downloaded, with the cache directories created first.
    if (magicVoice.id != -1
            && (!FileUtils.existsNonEmpty(getVoiceTitle(magicVoice))
            || !TextUtils.equals(magicVoice.md5,
            getVoiceSubtitle(magicVoice)))) {
      FileUtils.createDirectory(StorageUtil.getVoiceDir());
      FileUtils.createDirectory(StorageUtil.getMagicPackageDir());
      FileUtils.createDirectory(StorageUtil.getVoiceCacheDir());
      downloadAudio(magicVoice);

      // Outside the result state the tap only moves the selection and returns; the download's
      // onResult plays the sample if the voice is still selected.
      if (recordState != STATE_SHOW_LAST) {
        int origPos = listAdapter.getSelectedPosition();
        listAdapter.setSelectedPosition(index2);
        getItemState(listAdapter.getItemAt(origPos)).downloading = false;
        getItemState(listAdapter.getItemAt(origPos)).playing = false;
        listAdapter.notifyItemChanged(origPos);
        listAdapter.notifyItemChanged(index2);
        return;
      }
    }

    // Tapping the selected voice while it plays stops it (cancelPlayback returns true, so autoPlay
    // is false). Tapping another voice moves the selection and always plays.
    boolean stopped = cancelPlayback();
    boolean autoPlay = true;
    if (listAdapter.getSelectedPosition() == index2) {
      autoPlay = !stopped;
      if (stopped) {
        getItemState(magicVoice).playing = false;
      }
    } else {
      int origPos = listAdapter.getSelectedPosition();
      listAdapter.setSelectedPosition(index2);
      getItemState(listAdapter.getItemAt(origPos)).playing = false;
      listAdapter.notifyItemChanged(origPos);
      autoPlay = true;
    }

    voiceRecorder.stop();
    if (autoPlay) {
      cancelCountDown();
      // In the result state, a voice with no converted file of its own triggers a new conversion
      // of the last recording with that voice, and its result arrives through MSG_CONVERT_DONE.
      // The own-voice entry without a recording only prompts.
      if (recordState == STATE_SHOW_LAST) {
        if (TextUtils.isEmpty(getItemState(magicVoice).recordedFile)) {
          if (magicVoice.id == -1) {
            Toast.makeText(context, R.string.magic_voice_record_pls, Toast.LENGTH_SHORT).show();
            return;
          } else {
            if (timerText != null) {
              timerText.setText("");
              timerText.setVisibility(View.GONE);
            }
            MagicVoiceStatistics.getInstance().addVoiceChange(magicVoice.id,
                    magicVoice.name, 1);
            voiceRecorder.startConversion(magicVoice, true);
          }
        } else {
          // The save button is offered again only for results not yet saved.
          if (!getItemState(magicVoice).saved) {
            if (saveButton != null) {
              saveButton.setVisibility(View.VISIBLE);
              saveButton.setEnabled(true);
            }
          }
          voiceBoard.startAudioMonitor(null, null);
          startCountDown();
          loadTask = VoicePlayer.play(getItemState(magicVoice).recordedFile, new Runnable() {
            @Override
            public void run() {
              voiceBoard.releaseAudioHooks();
              if (getItemState(magicVoice).playing) {
                getItemState(magicVoice).playing = false;
                listAdapter.notifyItemChanged(index2);
              }
            }
          });
        }
        // The row is marked playing even while a conversion is pending, so the overlay shows at
        // once.
        getItemState(magicVoice).playing = true;
      } else {
        // Outside the result state the downloaded sample is previewed when present; otherwise the
        // row is marked not playing.
        if (FileUtils.existsNonEmpty(getVoiceTitle(magicVoice))) {
          voiceBoard.startAudioMonitor(null, null);
          startCountDown();
          loadTask = VoicePlayer.play(getVoiceTitle(magicVoice), new Runnable() {
            @Override
            public void run() {
              voiceBoard.releaseAudioHooks();
              if (getItemState(magicVoice).playing) {
                getItemState(magicVoice).playing = false;
                listAdapter.notifyItemChanged(index2);
              }
            }
          });
          getItemState(magicVoice).playing = true;
        } else {
          getItemState(magicVoice).playing = false;
        }
      }
    }
    listAdapter.notifyItemChanged(index2);
  }

  /**
   * Elapsed-time timer shown during playback, cancelled by cancelCountDown and cancelPlayback.
   */
  CountDownTimer recordTimer;
  TextView timerText;
  private void cancelCountDown() {
    if (recordTimer != null) {
      recordTimer.cancel();
      recordTimer = null;
    }
  }

  /**
   * Counts down the recorded length in one-second ticks and prints the elapsed seconds. For
   * example, elapsedMillis 12000 with 8900 ms left gives round(3.1) = 3, shown as "0:03", and 15
   * seconds shows as "0:15". Nothing starts when no length is known.
   */
  private void startCountDown() {
    if (MagicVolumeView.elapsedMillis > 0) {
      recordTimer = new CountDownTimer(MagicVolumeView.elapsedMillis, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
          int passedSeconds = Math.round((MagicVolumeView.elapsedMillis - millisUntilFinished) / 1000.0f);
          String timerTxt2 = passedSeconds < 10 ? "0:0" + passedSeconds : "0:" + passedSeconds;
          if (timerText != null) {
            timerText.setText(timerTxt2);
          }
        }

        @Override
        public void onFinish() {
        }
      };
      recordTimer.start();
    }
  }

  /**
   * True between onShow and onHide or onDestroy; callbacks check it so they do not touch the UI
   * while the panel is hidden.
   */
  boolean active = false;
  /**
   * Persisted per-voice metadata (downloaded audio and icon paths, md5s, new flags) keyed by id,
   * taken from the manager in loadVoiceList.
   */
  Map<Integer, MagicVoice> voiceItemMap;
  /**
   * Session-only UI state per voice id, created on demand by getItemState.
   */
  SparseArray<VoiceItemState> itemInfos = new SparseArray<>();
  /**
   * Handler codes for messages from VoicePlayer.
   */
  private static final int MSG_VOLUME_CHANGED = 7;
  private static final int MSG_CONVERT_ERROR = 2;
  private static final int MSG_CONVERT_DONE = 28;

  /**
   * Current playback or loading task from VoicePlayer.play, checked and cancelled by
   * cancelPlayback and playCurrent.
   */
  private AsyncTask loadTask;

  /**
   * The save animation chains pressSet, then releaseSet, then hintSet with marginAnimator;
   * stopAnimations cancels any of them that is still running.
   */
  AnimatorSet pressSet;
  AnimatorSet releaseSet;
  AnimatorSet hintSet;
  ValueAnimator marginAnimator;

  ImageView animIcon;
  TextView packageText;

  ImageView pulseIcon;
  boolean recognizing = false;
  AccelerateDecelerateInterpolator decelerateInterpolator = new AccelerateDecelerateInterpolator();
  LinearInterpolator linearInterpolator = new LinearInterpolator();
  /**
   * Hides the flying and pulsing icons, restores the package label to 36 scaled units, and cancels
   * whichever animation in the chain is still running.
   */
  private void stopAnimations() {
    if (animIcon != null) {
      animIcon.setVisibility(View.GONE);
    }
    if (pulseIcon != null) {
      pulseIcon.setVisibility(View.INVISIBLE);
    }
    if (packageText != null) {
      packageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  minSidePx * 36);
    }
    if (pressSet != null && pressSet.isRunning()) {
      pressSet.cancel();
    }
    if (releaseSet != null && releaseSet.isRunning()) {
      releaseSet.cancel();
    }
    if (hintSet != null && hintSet.isRunning()) {
      hintSet.cancel();
    }
    if (marginAnimator != null && marginAnimator.isRunning()) {
      marginAnimator.cancel();
    }
  }
  /**
   * Flies the selected voice's icon along a two-segment path to the package label, then pulses a
   * marker over the label. Needs animRoot from setAnimationRoot and a grid with at least one
   * visible child.
   */
  private void playSaveAnimation() {
    stopAnimations();
    RelativeLayout root = (RelativeLayout) animRoot;
    ImageView selectedIcon = listAdapter.getCurrentImage();
    animIcon = (ImageView) root.findViewById(R.id.animate_icon);
    packageText = (TextView) animRoot.findViewById(R.id.magic_package_text);
    pulseIcon = (ImageView) animRoot.findViewById(R.id.animate_1);

    int[] start = new int[2];
    recyclerView.getChildAt(listAdapter.getSelectedPosition());
    recyclerView.findViewHolderForAdapterPosition(listAdapter.getSelectedPosition());
    animRoot.findViewById(R.id.top_bar);

    // The adapter position of the first visible child decides whether the selected item has
    // scrolled off the top.
    View firstVisibleItem = recyclerView.getChildAt(0);
    int firstVisibleItemPosition = recyclerView.getChildLayoutPosition(firstVisibleItem);
    boolean fadeInAnimation = false;
    int margin;
    int height;

    // When the selected row is attached, the flight starts from its image, with its size and
    // on-screen location and its drawable copied.
    if (selectedIcon != null && recyclerView.findViewHolderForAdapterPosition(listAdapter.getSelectedPosition()) != null) {
      margin = selectedIcon.getWidth();
      height = selectedIcon.getHeight();
      selectedIcon.getLocationInWindow(start);
      animIcon.setVisibility(View.VISIBLE);
      animIcon.setImageDrawable(selectedIcon.getDrawable());
    } else {
      // For an off-screen selection, the start is estimated from the visible child in the same
      // column, moved down three row heights. A selection above the first visible row skips the
      // flight and only pulses.
      if (listAdapter.getSelectedPosition() < firstVisibleItemPosition) {
        animIcon.setVisibility(View.GONE);
        fadeInAnimation = true;
      } else {
        animIcon.setVisibility(View.VISIBLE);
      }
      int column = listAdapter.getSelectedPosition() % 4;
      start[0] = (int) recyclerView.getChildAt(column).getX();
      start[1] = (int) (recyclerView.getChildAt(column).getY() + recyclerView.getChildAt(column).getHeight() * 3);
      margin = recyclerView.getChildAt(column).findViewById(R.id.image).getWidth();
      height = recyclerView.getChildAt(column).findViewById(R.id.image).getHeight();

      // The estimated case loads the icon again: the bundled portrait for the own-voice entry,
      // otherwise the circle crop of the downloaded icon file.
      File item = null;
      String cacheKey = "";
      MagicVoice voice = listAdapter.getItemAt(listAdapter.getSelectedPosition());
      if (!TextUtils.isEmpty(getVoiceFilePath(voice))) {
        item = new File(getVoiceFilePath(voice));
        cacheKey = item.getName();
      }
      if (voice.id == -1) {
        ((RequestBuilder)Glide.with(context)
                .load(Integer.valueOf(R.drawable.magic_voice_portrait)).placeholder(R.drawable.voice_photo_occupancy)).into(animIcon);
      } else {
        ((RequestBuilder) ((RequestBuilder)Glide.with(context)
                .load(item).placeholder(R.drawable.voice_photo_occupancy)).transform(new RoundCornerTransform(cacheKey))).into(animIcon);
      }
    }
    // The path starts at the centre of the source image.
    int[] firstAnimateStart = new int[] {start[0] + margin / 2, start[1] + height / 2};

    animIcon.setColorFilter(NightModeFilter.getNightBackgroundColor());
    animIcon.setX(start[0]);
    animIcon.setY(start[1]);

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animIcon.getLayoutParams();
    params.width = margin;
    params.height = height;
    animIcon.setLayoutParams(params);
    pulseIcon.setColorFilter(NightModeFilter.getNightBackgroundColor());
    int[] textStart = new int[2];
    packageText.getLocationInWindow(textStart);
    int[] controlPoint = new int[2];
    int[] destination = new int[2];
    int[] finalAnimEnd = new int[2];
    // The bend point lies 76 scaled units sideways and 44 down from the start, toward the left for
    // the last column so the path stays on the board, and toward the right otherwise.
    if (listAdapter.getSelectedPosition() % 4 == 3) {
      controlPoint[0] = (int) (firstAnimateStart[0] - 76 * widthPx);
      controlPoint[1] = (int) (firstAnimateStart[1] + 44 * heightPx);
    } else {
      controlPoint[0] = (int) (firstAnimateStart[0] + 76 * widthPx);
      controlPoint[1] = (int) (firstAnimateStart[1] + 44 * heightPx);
    }

    // The path ends at the centre of the package label.
    destination[0] = textStart[0] + packageText.getWidth() / 2;
    destination[1] = textStart[1] + packageText.getHeight() / 2;
    finalAnimEnd[0] = destination[0] + 10;
    finalAnimEnd[1] = destination[1] - 10;

    // Two straight segments, start to bend and bend to label, measured with PathMeasure so the
    // animators can move by distance along the path.
    Path path = new Path();
    path.reset();
    path.moveTo(firstAnimateStart[0], firstAnimateStart[1]);
    path.lineTo(controlPoint[0], controlPoint[1]);
    path.lineTo(destination[0], destination[1]);
    final PathMeasure pathMeasure = new PathMeasure();
    pathMeasure.setPath(path, false);

    float totalLength = pathMeasure.getLength();
    // Length of the first segment; with both scales at 1.0 it is sqrt(76² + 44²) = sqrt(7712),
    // about 87.8 pixels. The first animator covers distance 0 up to this value and returnAnimator
    // covers the rest of the path.
    float firstAnimLength = (float) Math.sqrt(76 * widthPx * 76 * widthPx + 44 * heightPx * 44 * heightPx);

    ValueAnimator animator = ValueAnimator.ofFloat(0, firstAnimLength);
    animator.setRepeatCount(0);
    animator.setDuration(333L);
    animator.setInterpolator(linearInterpolator);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float distance = (Float) animation.getAnimatedValue();
        float[] topPoint = new float[2];
        float[] tan = new float[2];
        pathMeasure.getPosTan(distance, topPoint, tan);
        // getPosTan gives a point on the path, and the icon is offset by half its size so its
        // centre follows the path.
        animIcon.setX(topPoint[0] - animIcon.getWidth() / 2);
        animIcon.setY(topPoint[1] - animIcon.getHeight() / 2);
      }
    });

    // The icon fades from 1 to 0.8 during the first 333 ms leg.
    ValueAnimator animatorAlpha = ValueAnimator.ofFloat(1, 0.8f);
    animatorAlpha.setRepeatCount(0);
    animatorAlpha.setDuration(333L);
    animatorAlpha.setInterpolator(linearInterpolator);
    animatorAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float scaleValue = (Float) animation.getAnimatedValue();
        animIcon.setAlpha(scaleValue);
      }
    });
    // The icon snaps down to 0.41 scale in 66 ms, then shrinkAnimator2 grows it to 0.63 over 267
    // ms once the first group finishes.
    ValueAnimator shrinkAnimator = ValueAnimator.ofFloat(1, 0.41f);
    shrinkAnimator.setRepeatCount(0);
    shrinkAnimator.setDuration(66L);
    shrinkAnimator.setInterpolator(linearInterpolator);
    shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float scaleValue = (Float) animation.getAnimatedValue();
        animIcon.setScaleX(scaleValue);
        animIcon.setScaleY(scaleValue);
      }
    });

    ValueAnimator shrinkAnimator2 = ValueAnimator.ofFloat(0.41f, 0.63f);
    shrinkAnimator2.setRepeatCount(0);
    shrinkAnimator2.setDuration(267L);
    shrinkAnimator2.setInterpolator(linearInterpolator);
    shrinkAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float scaleValue = (Float) animation.getAnimatedValue();
        animIcon.setScaleX(scaleValue);
        animIcon.setScaleY(scaleValue);
      }
    });

    // The second leg runs from the bend to the label in 660 ms with ease-in-out, while the icon
    // fades out and shrinks from 0.63 to 0.26.
    ValueAnimator returnAnimator = ValueAnimator.ofFloat(firstAnimLength, totalLength);
    returnAnimator.setRepeatCount(0);
    returnAnimator.setDuration(660L);
    returnAnimator.setInterpolator(decelerateInterpolator);
    returnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float distance = (Float) animation.getAnimatedValue();
        float[] topPoint = new float[2];
        float[] tan = new float[2];
        pathMeasure.getPosTan(distance, topPoint, tan);
        animIcon.setX(topPoint[0] - animIcon.getWidth() / 2);
        animIcon.setY(topPoint[1] - animIcon.getHeight() / 2);
      }
    });

    ValueAnimator returnAlphaAnimator = ValueAnimator.ofFloat(0.8f, 0);
    returnAlphaAnimator.setRepeatCount(0);
    returnAlphaAnimator.setDuration(660L);
    returnAlphaAnimator.setInterpolator(linearInterpolator);
    returnAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float scaleValue = (Float) animation.getAnimatedValue();
        animIcon.setAlpha(scaleValue);
      }
    });

    ValueAnimator returnShrinkAnimator = ValueAnimator.ofFloat(0.63f, 0.26f);
    returnShrinkAnimator.setRepeatCount(0);
    returnShrinkAnimator.setDuration(660L);
    returnShrinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
    returnShrinkAnimator.setInterpolator(linearInterpolator);
    returnShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float scaleValue = (Float) animation.getAnimatedValue();
        animIcon.setScaleX(scaleValue);
        animIcon.setScaleY(scaleValue);
      }
    });

    // The label text grows from 36 to 38 scaled units and back, two 66 ms runs; it starts after an
    // 861 ms delay.
    ValueAnimator resizeAnimator = ValueAnimator.ofFloat(36 * minSidePx, 38 * minSidePx);
    resizeAnimator.setRepeatCount(1);
    resizeAnimator.setDuration(66L);
    resizeAnimator.setRepeatMode(ValueAnimator.REVERSE);
    resizeAnimator.setInterpolator(linearInterpolator);
    resizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float scaleValue = (Float) animation.getAnimatedValue();
        packageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  scaleValue);
      }
    });

    // Pulse marker: fade in over 66 ms, hold for 363 ms (this animator has no listener, so alpha
    // stays 1), fade out over 66 ms, about 495 ms in all.
    ValueAnimator pulseAlphaAnimator = ValueAnimator.ofFloat(0, 1);
    pulseAlphaAnimator.setRepeatCount(0);
    pulseAlphaAnimator.setDuration(66L);
    pulseAlphaAnimator.setInterpolator(linearInterpolator);
    pulseAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float scaleValue = (Float) animation.getAnimatedValue();
        pulseIcon.setAlpha(scaleValue);
      }
    });

    ValueAnimator pulseAlphaAnimator2 = ValueAnimator.ofFloat(0, 1);
    pulseAlphaAnimator2.setRepeatCount(0);
    pulseAlphaAnimator2.setDuration(363L);
    pulseAlphaAnimator2.setInterpolator(linearInterpolator);

    ValueAnimator pulseAlphaAnimator3 = ValueAnimator.ofFloat(1, 0);
    pulseAlphaAnimator3.setRepeatCount(0);
    pulseAlphaAnimator3.setDuration(66L);
    pulseAlphaAnimator3.setInterpolator(linearInterpolator);
    pulseAlphaAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Float scaleValue = (Float) animation.getAnimatedValue();
        pulseIcon.setAlpha(scaleValue);
      }
    });

    // At the same time the marker's bottom margin grows from 18 to 34 scaled units over 99 ms.
    marginAnimator = ValueAnimator.ofInt((int) (18*heightPx),(int)( 34*heightPx));
    marginAnimator.setRepeatCount(0);
    marginAnimator.setDuration(99L);
    marginAnimator.setInterpolator(linearInterpolator);
    marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        Integer scaleValue = (Integer) animation.getAnimatedValue();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pulseIcon.getLayoutParams();
        params.bottomMargin = scaleValue;
        pulseIcon.setLayoutParams(params);
      }
    });

    pressSet = new AnimatorSet();
    // The first group (shrink, fade, first leg) runs together and is followed by the regrow; about
    // 600 ms in total.
    pressSet.play(shrinkAnimator).with(animatorAlpha).with(animator).before(shrinkAnimator2);
    releaseSet = new AnimatorSet();
    releaseSet.play(returnAnimator).with(returnAlphaAnimator).with(returnShrinkAnimator);
    hintSet = new AnimatorSet();
    hintSet.playSequentially( pulseAlphaAnimator, pulseAlphaAnimator2, pulseAlphaAnimator3);

    pressSet.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {

        // The second leg starts only when the first group ends normally; a cancelled pressSet also
        // ends, so it would start releaseSet too.
        releaseSet.start();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }
    });
    releaseSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The marker starts invisible (alpha 0) and is revealed by hintSet's fade-in.
        pulseIcon.setVisibility(View.VISIBLE);
        pulseIcon.setAlpha(0);
        hintSet.start();
        marginAnimator.start();
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }
    });

    hintSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // The marker is hidden whether the pulse finishes or is cancelled.
        pulseIcon.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        pulseIcon.setVisibility(View.INVISIBLE);
      }
    });

    // When the selected item is above the visible area there is nothing to fly, so only the pulse
    // runs.
    if (fadeInAnimation) {
      pulseIcon.setVisibility(View.VISIBLE);
      pulseIcon.setAlpha(0);
      hintSet.start();
      marginAnimator.start();
    } else {
      resizeAnimator.setStartDelay(861L);
      resizeAnimator.start();
      // Posting defers the start until after the pending layout, so the new layout params are
      // applied and animIcon.getWidth() in the update listeners gives the real size for centring.
      animIcon.post(new Runnable() {
        @Override
        public void run() {
          pressSet.start();
        }
      });

    }
  }

}
