/*
 * Shows one voice-package category: it loads the category's detail by its id, fills a word list,
 * and plays each word's clip as raw PCM through an AudioTrack. Loading goes through
 * VoicePackageApi.loadCategoryDetail, whose callbacks switch the LoadingAndRetryManager between
 * loading, content and retry views and pass the result to the host activity, which must implement
 * VoicePackageDetailView. The word adapter and its click listener read and write this fragment's
 * playingIndex, shareIndex and playTask, so those fields are the playback state the three classes
 * share. Before a clip plays, startAudioMonitor takes transient audio focus, and the finish or
 * cancel callback gives it back through releaseAudioFocus.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.bean.VoicePackagCategoryWord;
import com.tencent.qqpinyin.home.bean.VoicePackageCategoryDetail;
import com.tencent.qqpinyin.home.fragment.contract.VoicePackageDetailView;
import com.tencent.qqpinyin.home.helper.VoicePackageApi;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.StreamUtils;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Random;

public class VoicePackageDetailFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; it receives the loading state, the detail data and the
     * request to shake its download button.
     */
    private VoicePackageDetailView callback;

    private View subView;
    private LoadingAndRetryManager loadingHelper;
    BaseRecyclerAdapter<VoicePackagCategoryWord> wordAdapter;
    private RecyclerView wordList;
    private View bottomView;
    /**
     * While false the list cannot scroll vertically and the bottom prompt may show; loadDetail
     * sets it true when the package exists locally for a logged-in user.
     */
    private boolean scrollEnabled;
    private String categoryId;
    /**
     * Joined into the playback pingback key; it stays null unless setExtraId is called, and string
     * concatenation then writes the text "null" into the key.
     */
    private String extraId;
    Context context;
    private TextView titleView;
    private ImageView iconView;
    private AudioManager.AudioRecordingCallback recordingCallback;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private CountDownTimer timeoutTimer;
    private AudioManager audioManager;
    /**
     * Value of the "from" argument; playWord maps "mine" to 2, "search" to 3 and anything else,
     * including null, to 1 for the pingback.
     */
    private String source;
    /**
     * Set in onPause and cleared in onResume, which then reloads the detail; a download that
     * completes while this is true does not start playback.
     */
    private boolean paused;
    /**
     * Adapter position of the clip now playing, -1 for none; the adapter draws the playing row
     * from it.
     */
    int playingIndex = -1;
    /**
     * Position of the row last shared from; unlockSelectedWord reads it when its two-second timer
     * ends, not when the timer is started.
     */
    int shareIndex = -1;
    /**
     * Current playback task; it can be null when the AudioTrack failed to start.
     */
    AsyncTask playTask;
    /**
     * Bound to the Looper of the thread that constructs the fragment and passed to
     * registerAudioRecordingCallback, so recording changes are delivered there; it handles no
     * messages itself.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either key may be missing, which leaves categoryId or source null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getString("cateId");
            source = arguments.getString("from");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement VoicePackageDetailView.
        callback = (VoicePackageDetailView) activity;
        context = getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_package_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoLayoutScaler.applyScale(view);
        initViews(view);
        initBottomView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when returning from a pause, not on the first resume; the first load starts
        // in onActivityCreated.
        if (paused) {
            paused = false;
            loadDetail();
        }
    }

    private void initViews(View view) {
        wordList = (RecyclerView) $(view, R.id.rv_voice_package_word);
        titleView = (TextView) $(view, R.id.tv_voice_package_title);
        titleView.getPaint().setFakeBoldText(true);
        iconView = (ImageView) $(view, R.id.iv_voice_package_icon);
        Drawable drawable = BitmapDrawableUtils.createStatefulDrawableFromResource(context, R.drawable.store_voice_package_list_icon, 0xFF202020, 0xFF202020);
        iconView.setImageDrawable(drawable);

        View topView = $(view, R.id.ll_voice_package_top);
        final float radius = AutoLayoutScaler.scaleWidth(30);
        ViewUtils.setBackground(topView, DrawableFactory.createRoundedRectRadii(0xFFFFFFFF,
                new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));

        // Vertical scrolling is allowed only after setScrollEnabled(true), even when the items
        // overflow the list.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return scrollEnabled && super.canScrollVertically();
            }
        };
        wordList.setLayoutManager(layoutManager);
        wordAdapter = new VoicePackageWordAdapter(this);
        wordList.setAdapter(wordAdapter);
        // Runs after each layout pass, by which time initBottomView has assigned bottomView. The
        // prompt shows only while scrolling is locked and the last item is not fully visible, e.g.
        // with 12 items and item 7 the last fully visible, 7 < 11 shows it.
        wordList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean needShowButton = layoutManager.findLastCompletelyVisibleItemPosition() < wordAdapter.getItemCount() - 1;
                if (needShowButton && !scrollEnabled) {
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Stops the focus timeout and any running playback when the fragment leaves the
        // foreground.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        cancelPlayTask();
    }

    private void initBottomView(View view) {
        bottomView = $(view, R.id.v_voice_package_bottom);
        View shadowView = $(view, R.id.v_voice_detail_shadow);
        GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0x00FFFFFF, 0xFFF6F8FA});
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ViewUtils.setBackground(shadowView, shadowDrawable);

        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.shakeDownloadButton();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading, empty and retry views are placed inside this sub-root, not over the whole
        // fragment view.
        View subRoot = $(getView(), R.id.ll_voice_detail_sub_root);
        loadingHelper = new LoadingAndRetryManager(subRoot, new LoadingAndRetryCallback() {
            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                applyTip(view, getString(R.string.skin_tip_empty), false);
            }

            // Styles the shared empty/retry layout and makes its button call loadDetail again, in
            // both the empty and the retry state.
            private void applyTip(View root, String tip, boolean showRetryButton) {
                float radius = AutoLayoutScaler.scaleWidth(15);
                ViewUtils.setBackground(root, DrawableFactory.createRoundedRectRadii(0xFFFFFFFF,
                        new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));

                ImageView emptyIcon = (ImageView) $(root, R.id.iv_empty);
                TextView emptyText = (TextView) $(root, R.id.tv_empty);
                TextView retryButton = (TextView) $(root, R.id.tv_empty_btn);

                AutoLayoutResolver.applyScaled(emptyIcon);
                AutoLayoutResolver.applyScaled(emptyText);
                AutoLayoutResolver.applyScaled(retryButton);

                emptyText.setText(tip);

                final float btnRadius = AutoLayoutResolver.scaleHeight(6);
                int pressed = ColorBlendUtils.blendColors(0xFF0084FF, 0x1A000000);
                Drawable normal = DrawableFactory.createRoundedRect(0xFF0084FF, btnRadius);
                Drawable disabled = DrawableFactory.createRoundedRect(pressed, btnRadius);
                ViewUtils.setBackground(retryButton, DrawableFactory.createPressedSelectedCheckedSelector(normal, disabled));

                Glide.with(root.getContext())
                        .load(R.drawable.ic_skin_detail_error)
                        .into(emptyIcon);

                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDetail();
                    }
                });
            }

            @Override
            public void onRetryViewCreated(View view) {
                applyTip(view, getString(R.string.skin_tip_retry), true);
            }
        });
        // First load; later loads come from onResume after a pause and from the retry button.
        loadDetail();
    }

    private void loadDetail() {
        // Each call starts a new request; nothing here cancels an earlier one that is still
        // running.
        VoicePackageApi.loadCategoryDetail(categoryId, new JsonDataParser<VoicePackageCategoryDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadingHelper != null) {
                    loadingHelper.showLoading();
                }
                if (callback != null) {
                    callback.showLoadingView();
                }
            }

            @Override
            public void onResult(VoicePackageCategoryDetail result) {
                super.onResult(result);
                // A null result leaves the loading view on screen; neither content nor retry is
                // shown.
                if (result == null) {
                    return;
                }

                if (loadingHelper != null) {
                    loadingHelper.showContent();
                }

                if (result != null) {
                    Boolean isLocalExist = false;
                    // Local presence is checked only for a logged-in user, so a logged-out user
                    // always gets forceShare "0" and a list that cannot scroll.
                    if (RemoteServiceProxy.getInstance(context).isLogin()) {
                        isLocalExist = IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).isExistPackageCateOnCurrentThread(categoryId);
                    }
                    // Flag on the detail object handed to the host through updateDetailInfo; it
                    // does not change the forceShare of the individual words the adapter reads.
                    result.forceShare = isLocalExist ? "1" : "0";
                    setScrollEnabled(isLocalExist);
                }

                // A null or empty package list leaves whatever data the adapter already holds.
                if (result != null && CollectionUtils.isNotEmpty(result.packages)) {
                    wordAdapter.setData(result.packages);
                }
                if (callback != null) {
                    callback.updateDetailInfo(result);
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                if (loadingHelper != null) {
                    // On failure the retry layout replaces the loading view inside the sub-root.
                    loadingHelper.showRetry();
                }
                if (callback != null) {
                    callback.showLoadingView();
                }
            }
        });
    }

    /**
     * Enabling also hides the bottom prompt at once; disabling leaves its visibility to the global
     * layout listener in initViews.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
        if (bottomView != null) {
            if (scrollEnabled) {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    final void cancelPlayTask() {
        // A task that is still pending or already finished is left alone and stays referenced.
        if (playTask != null && playTask.getStatus() == AsyncTask.Status.RUNNING) {
            // With true the worker thread is interrupted, and the task ends in onCancelled, so the
            // cancel runnable runs instead of the finish runnable.
            playTask.cancel(true);
            playTask = null;
        }
    }

    /**
     * Each part is undone at most once because its reference is nulled, so a second call, e.g.
     * from the timeout after the playback callback already ran, does nothing.
     */
    public void releaseAudioFocus() {
        // The recording callback exists only on API 24 and later, matching its registration in
        // startAudioMonitor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recordingCallback != null) {
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
                recordingCallback = null;
            }
        }

        if (focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Drops any earlier registrations first, so at most one recording callback, focus listener and
     * timer are live. onBusy and onFree may be null; both callers pass null, and the monitor then
     * only holds focus until released.
     */
    public void startAudioMonitor(final Runnable onBusy, final Runnable onFree) {
        releaseAudioFocus();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recordingCallback = new AudioManager.AudioRecordingCallback() {
                @Override
                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                    // Any active recording configuration counts as busy; an empty list means
                    // nothing is recording.
                    boolean isRecording = !configs.isEmpty();
                    if (isRecording) {
                        if (onBusy != null) {
                            onBusy.run();
                        }
                    } else {
                        if (onFree != null) {
                            onFree.run();
                        }
                    }
                }
            };
            audioManager.registerAudioRecordingCallback(recordingCallback, handler);
        }

        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (onFree != null) {
                            onFree.run();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (onBusy != null) {
                            onBusy.run();
                        }
                        break;
                }
            }
        };
        // Transient focus on the music stream, the same stream the AudioTrack in
        // playAudioWithCallbacks writes to.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Gives the audio focus back after ten seconds at the latest
        timeoutTimer = new CountDownTimer(10000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                releaseAudioFocus();
            }
        };
        timeoutTimer.start();
    }

    /**
     * Marks the row as loading, downloads the clip to a .pcm file and plays it when it arrives.
     * The url doubles as the request tag, so a second tap while the same url is still downloading
     * only refreshes the row.
     */
    public void playWord(final BaseRecyclerAdapter<VoicePackagCategoryWord> adapter, final int position) {
        final VoicePackagCategoryWord word = adapter.getItem(position);
        // selected means a download is pending; the click listener clears it when another row is
        // tapped, which makes onResult drop this clip.
        word.selected = true;
        adapter.notifyItemChanged(position);

        if (RequestManager.getInstance().hasTag(word.url)) {
            return;
        }
        Request request = new Request(context, word.url);
        request.addHeader("Cache-Control", "no-cache");
        request.setTag(word.url);
        request.setRetryEnabled(false);
        request.setFromCache(true);
        request.setTimeouts(4000, 4000);

        FileResponseHandler handler = new FileResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResult(FileEntity result) {
                // Skips playback if the user moved on (selected cleared) or the fragment is
                // paused; the downloaded file stays on disk but localPath is not recorded.
                if (!word.selected || paused) {
                    return;
                }
                // Remembered so later taps play the file directly instead of downloading again.
                word.localPath = result.data;
                word.selected = false;
                playingIndex = position;
                if (isVolumeLow()) {
                    showToast("音量过小，请调大音量");
                }

                // Focus is taken before playback starts and given back by the completion runnable,
                // or by the ten-second timer, whichever comes first.
                startAudioMonitor(null, null);
                // playAudio returns null when the track cannot start, after already running this
                // runnable.
                playTask = playAudio(result.data, new Runnable() {
                    @Override
                    public void run() {
                        releaseAudioFocus();

                        playingIndex = -1;
                        adapter.notifyItemChanged(position);

                        // Source code for the pingback: e.g. source "search", categoryId "15",
                        // extraId null and pkgId "88" log "3-15-null-88".
                        String id = "1";
                        if ("mine".equals(source)) {
                            id = "2";
                        } else if ("search".equals(source)) {
                            id = "3";
                        }
                        PingbackLogger.getInstance(context).logWithKeyValue("c292", id + "-" + categoryId + "-" + extraId + "-" + word.pkgId);
                    }
                });
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize, int speed) {
                super.onProgress(bytesWritten, totalSize, speed);
            }

            @Override
            public void onError(AppException exception) {
                if (word == null) {
                    return;
                }
                String msg = null;
                // Only these four error types produce a toast; any other type fails silently but
                // still clears the loading spinner below.
                if (AppException.ErrorType.OFFLINE == exception.type) {
                    msg = "网络连接异常，请检查后重试";
                } else if (AppException.ErrorType.TIMEOUT == exception.type) {
                    msg = "服务器繁忙，请稍后再试";
                } else if (AppException.ErrorType.SERVER == exception.type) {
                    msg = "服务器异常，请稍后再试";
                } else if (AppException.ErrorType.IO == exception.type) {
                    msg = "读取文件异常，请稍后再试";
                }
                if (msg != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                word.selected = false;
                adapter.notifyItemChanged(position);
            }
        };
        // The file name depends only on pkgId, so two words with the same pkgId share one file.
        String downloadPath = StorageUtil.getMagicPackageDir() + "audio_" + word.pkgId + ".pcm";
        handler.setDownloadPath(downloadPath);
        request.setRetryEnabled(false);
        request.setCallback(handler);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Low means at or below 10% of the stream's maximum, e.g. 1 of 15 gives 0.067 and is low, 2 of
     * 15 gives 0.133 and is not.
     */
    public boolean isVolumeLow() {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume * 1.f / maxVolume <= 0.1f;
    }

    /**
     * Picks one template at random and formats the share link into it; if the array is empty,
     * nextInt(0) throws, the exception is caught, and formatting the empty string yields "".
     */
    public String getWeiboShareText() {
        String format = "";
        String[] formats = context.getResources().getStringArray(R.array.magic_package_share_weibo_array_home);
        if (formats != null) {
            try {
                Random random = new Random();
                int nextInt = random.nextInt(formats.length);
                format = formats[nextInt];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        format = String.format(format, getShareLink());
        return format;
    }

    /**
     * The texts for this target and the two after it all come from the same string resource.
     */
    public String getWeixinShareText() {
        return context.getString(R.string.magic_package_qq_weixin_share_content);
    }

    public String getQqShareText() {
        return context.getString(R.string.magic_package_qq_weixin_share_content);
    }

    public String getQzoneShareText() {
        return context.getString(R.string.magic_package_qq_weixin_share_content);
    }

    /**
     * Waits two seconds after a share tap, then clears forceShare on the word at shareIndex,
     * unlocks it through the magic-voice provider, refreshes its row and logs pkgId-text; it runs
     * on every share tap whatever the share's outcome.
     */
    public void unlockSelectedWord() {
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The adapter or context may be gone by the time the delayed timer fires.
                if (wordAdapter == null || context == null) {
                    return;
                }
                VoicePackagCategoryWord word = wordAdapter.getItem(shareIndex);
                word.forceShare = "0";
                IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).unlockPackagePhrase(word.pkgId);
                wordAdapter.notifyItemChanged(shareIndex);

                PingbackLogger.getInstance(context).logWithKeyValue("c290", word.pkgId + "-" + word.text);
            }
        }.start();
    }

    /**
     * Sample rate for both the track and its minimum buffer size; the clips are read as 16 kHz
     * mono 16-bit data.
     */
    private final int sampleRate = 16000;

    /**
     * Finishing and cancelling run the same runnable.
     */
    public AsyncTask playAudio(final String audioFilePath, final Runnable onFinish) {
        return playAudioWithCallbacks(audioFilePath, onFinish, onFinish);
    }

    // Streams a raw 16 kHz mono 16-bit PCM file to an AudioTrack in the background
    public AsyncTask playAudioWithCallbacks(
            final String audioFilePath,
            final Runnable onFinish,
            final Runnable onCancel
    ) {
        // This size also sets the chunk size read from the file, so each write carries at most one
        // minimal buffer.
        final int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);
        // If the track cannot start, onCancel runs at once and null is returned, so callers must
        // accept a null task.
        try {
            track.play();
        } catch (IllegalStateException e) {
            if (onCancel != null) {
                onCancel.run();
            }
            return null;
        }
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                return streamFile(strings);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                finishPlayback(result);
            }

            // Runs instead of onPostExecute after cancel(true); both paths stop and release the
            // track before their callback.
            @Override
            protected void onCancelled(Boolean result) {
                cancelPlayback(result);
            }

            protected Boolean streamFile(String... strings) {
                String path = strings[0];
                // An empty path plays nothing; the task still completes normally and runs
                // onFinish.
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
                File mp3File = new File(path);

                byte[] buffer = new byte[minBufferSize];

                BufferedInputStream stream = null;
                try {
                    stream = new BufferedInputStream(new FileInputStream(mp3File), minBufferSize);
                    int n;
                    // In stream mode write blocks until the track accepts the data, so this loop
                    // runs at playback speed.
                    while (-1 != (n = stream.read(buffer))) {
                        // Checked once per chunk, so a cancel stops playback after the chunk being
                        // written.
                        if (isCancelled()) {
                            break;
                        }
                        // Decodes the chunk as little-endian 16-bit samples; an odd byte count
                        // drops the last byte here, e.g. 4095 bytes give 2047 samples, though all
                        // 4095 bytes are still written to the track.
                        short[] arr = new short[n / 2];
                        ByteBuffer.wrap(buffer, 0, n).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(arr);
                        calcDecibel(arr);
                        track.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeQuietly(stream);
                }

                return null;
            }

            protected void finishPlayback(Boolean result) {
                super.onPostExecute(result);
                try {
                    // Errors from stop or release are only logged so the callback below always
                    // runs.
                    track.stop();
                    track.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (onFinish != null) {
                    onFinish.run();
                }
            }

            protected void cancelPlayback(Boolean result) {
                super.onCancelled(result);
                try {
                    track.stop();
                    track.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        };
        // The thread-pool executor keeps playback from waiting behind other AsyncTasks on the
        // default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, audioFilePath);
        return task;
    }

    // Mean energy of the samples in decibels, 0 for empty or silent input
    public static double calcDecibel(short[] buffer) {
        if (buffer == null)
            return 0;

        int len = buffer.length;
        if (len <= 0)
            return 0;

        long v = 0;
        for (int i = 0; i < len; i++) {
            // Each square fits in an int (at most 32768 squared is 1,073,741,824) and the sum is
            // kept in a long; e.g. {100, -100} sums to 20000, the mean is 10000 and the result 40
            // dB.
            v += (buffer[i] * buffer[i]);
        }

        double x = (double) v / len;
        return (x > 0) ? (10.0 * Math.log10(x)) : 0;
    }

    public View getSubView() {
        return subView;
    }

    /**
     * Only read when building the playback pingback key.
     */
    public void setExtraId(String extraId) {
        this.extraId = extraId;
    }

    public String getShareTitle() {
        return "魔性语音包，伪音皮聊嗨翻天";
    }

    public String getShareImageUrl() {
        return "https://cdn.example/yuyin.jpg";
    }

    public String getShareLink() {
        return "https://share.example/topic/update/yuyinbao/?q=7.0";
    }

    public String getWeiboShareImageUrl() {
        return "https://cdn.example/yuiynbao.jpg";
    }
}
