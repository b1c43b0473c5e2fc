/*
 * Shows a horizontal list of downloadable voice clips in a keyboard action-bar slot, lets the user
 * preview a clip or send it into the current editor, and runs the tips and audio monitoring around
 * sending. setPanelShown is the hub: showing inflates the layout through onResume, picks an inline
 * tip, and registers the event bus and headset/settings listeners; hiding undoes all of that and
 * cancels playback. Clip taps go through MagicVoiceAdapter.onClick, which uses a cached file when
 * present or downloads it through playVoice first. For chat-style editors, sending arms
 * startMonitoring so audioPath replays whenever another app records or takes audio focus.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.Manifest;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.BooleanValue;
import com.tencent.qqpinyin.event.ModeHolder;
import com.tencent.qqpinyin.event.ToggleStateEvent;
import com.tencent.qqpinyin.event.ToolbarItemAddedEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.QQRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpTabHelper;
import com.tencent.qqpinyin.thirdexp.gifrender.GifFrameConverter;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.WindowUtil;
import com.tencent.qqpinyin.voice.MagicVoiceItem;
import com.tencent.qqpinyin.voice.VoiceBoard;
import com.tencent.qqpinyin.voice.VoiceManager;
import com.tencent.qqpinyin.voice.api.VoiceConstants;
import com.tencent.qqpinyin.voice.magicvoice.MagicVolumeView;
import com.tencent.qqpinyin.voice.magicvoice.VoicePlayer;
import com.tencent.qqpinyin.widget.CustomShadowDrawable;
import com.tencent.qqpinyin.translator.LoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 魔音面板
public class MagicVoicePanel extends BaseActionBarView {

    /**
     * Clip chosen for sending in chat-style editors. startPlaybackAction replays this path, and
     * showGuideTip returns early while it is empty. Both send paths set it: the one that finds a
     * cached file and the one that finishes a download.
     */
    private String audioPath;
    /**
     * Screen scale from ScreenScaler.getMinScale, multiplied into every pixel size in this panel.
     * For example 8 * scale with scale 1.5 gives 12 px of item spacing. It stays 0 until onResume
     * runs, so sizes computed earlier come out as zero.
     */
    float scale;
    /**
     * Ends one monitoring session. startMonitoring creates it and stopMonitoring cancels and
     * clears it.
     */
    CountDownTimer timeoutTimer;
    // 正在播放的播放条目位置
    int playingPosition = -1;
    /**
     * Path of the tinted, repeating volume GIF that a background task in onResume produces.
     * bindHolder loads the remote GIF URL for the playing row while this is still null.
     */
    String cachedGifPath;
    /**
     * sendName and sendPosition hold the last sent clip for reportSend, which resets them to ""
     * and -1 after every call.
     */
    String sendName = "";
    /**
     * Preview counts keyed by clip name; reportPlayStats reports and then empties this map.
     */
    Map<String, Integer> playCounts = new HashMap<>();
    int sendPosition = -1;

    /**
     * These views are looked up from the layout inflated in onResume and stay null until then. The
     * show* methods null-check them, but setVoiceList dereferences listView directly, so it needs
     * onResume to have run first.
     */
    RecyclerView listView;
    TextView emptyTextView;

    View emptyContainer;
    LoadingView loadingView;
    /**
     * The list last given to setVoiceList, kept so onResume can reapply it to the new adapter.
     * showEmptyState leaves it untouched, so getVoiceCount still counts it while the empty state
     * is shown.
     */
    List<MagicVoiceItem> voiceItems;
    /**
     * Replaced by a new instance on every onResume. The item decoration reads this field at layout
     * time, so it measures against whichever adapter is current.
     */
    MagicVoiceAdapter adapter = new MagicVoiceAdapter();
    /**
     * Shared empty list that showEmptyState gives to the adapter, so voiceItems itself is not
     * cleared.
     */
    List<MagicVoiceItem> emptyList = new ArrayList<>();
    /**
     * The playback task returned by VoicePlayer.play. cancelPendingTask acts on it only while its
     * status is RUNNING.
     */
    AsyncTask pendingTask;
    /**
     * Post-download actions passed to playVoice: TYPE_SEND sends the clip or starts the tip flow,
     * TYPE_PLAY previews it.
     */
    private final int TYPE_SEND = 1;
    private final int TYPE_PLAY = 2;
    private QQRelativeLayout rootLayout;
    private View leftTabView;
    /**
     * tipsContainer hosts the inline use and stick tips. tipPopup is the single keyboard-sized
     * popup reused by the guide and volume tips; each of those dismisses the previous popup before
     * creating its own.
     */
    FrameLayout tipsContainer;
    PopupWindow tipPopup;
    /**
     * Fetched lazily in onResume. stopMonitoring, isHeadsetConnected and isVolumeLow all call it,
     * so they rely on onResume having run.
     */
    AudioManager audioManager;
    /**
     * Both fields are static, so the recording callback and the focus listener are shared by every
     * instance. startMonitoring or stopMonitoring on any panel replaces or removes whatever
     * registration is current.
     */
    private static AudioManager.AudioRecordingCallback recordingCallback;
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Set by showGuideTip and run once when that popup is dismissed. The close buttons clear it
     * first, so closing a tip that way does not start monitoring.
     */
    Runnable dismissAction;
    /**
     * True while the headset volume-up tip is shown. headsetReceiver swaps that tip only while
     * this flag is set.
     */
    boolean tipShowing;
    /**
     * Replays audioPath when another app starts recording or takes audio focus. The status check
     * stops a second, overlapping play while one is RUNNING, and the end of playback ends the
     * monitoring session.
     */
    Runnable startPlaybackAction = new Runnable() {
        @Override
        public void run() {
            if (pendingTask == null || pendingTask.getStatus() != AsyncTask.Status.RUNNING) {
                pendingTask = VoicePlayer.play(audioPath, new Runnable() {
                    @Override
                    public void run() {
                        stopMonitoring();
                    }
                });
            }
        }
    };
    /**
     * Counterpart run when all recordings end or focus comes back. It cancels playback and tears
     * down monitoring, so one stop ends the whole session until startMonitoring is called again.
     */
    Runnable stopPlaybackAction = new Runnable() {
        @Override
        public void run() {
            cancelPendingTask();
            stopMonitoring();
        }
    };

    public MagicVoicePanel() {
    }

    @Override
    protected void refresh() {
    }

    @Override
    public void onStartInput(EditorInfo info) {
    }

    @Override
    public boolean accepts(int mode) {
        return true;
    }

    @Override
    public int getType() {
        return 1005;
    }

    /**
     * Builds the panel from scratch each time it is called, not only on a lifecycle resume:
     * setPanelShown calls it when the parent is empty or rootLayout is null. It falls back to the
     * application context and fetches the AudioManager before anything here needs them.
     */
    @Override
    public void onResume() {
        if (context == null) {
            context = QQPYInputMethodApplication.getApplictionContext();
        }
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Both directories are created up front. The magic package dir receives the volume GIF
        // below, and the voice cache dir receives the downloads made in playVoice.
        FileUtils.createDirectory(StorageUtil.getMagicPackageDir());
        FileUtils.createDirectory(StorageUtil.getVoiceCacheDir());
        // A fresh layout on each call. The caller adds it to parent, and every view field below is
        // rebound to this new tree.
        rootLayout = (QQRelativeLayout) LayoutInflater.from(context).inflate(R.layout.magic_voice_panel, parent, false);
        ToolboardSkin config = SkinManager.getInstance().getToolboardConfig();
        DeprecatedViewHelper.setBackground(rootLayout, new ColorDrawable(config.getBackgroundColor()));
        scale = ScreenScaler.getMinScale();
        listView = rootLayout.findViewById(R.id.list_view);
        emptyTextView = rootLayout.findViewById(R.id.empty_tv);
        emptyContainer = rootLayout.findViewById(R.id.empty_container);
        loadingView = rootLayout.findViewById(R.id.loading);
        loadingView.setLoadingAnimation(AnimationUtils.loadAnimation(context, R.anim.circle_animation));
        loadingView.setHasBackgroundDrawable(true);

        tipsContainer = rootLayout.findViewById(R.id.tips_container);
        leftTabView = rootLayout.findViewById(R.id.ll_crazy_left_tab);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(manager);
        // 物品之间的间距
        final int spacing = (int) (8 * scale);
        // With scale 1.5 the spacing is 12. The first item gets left 0 and right 6, middle items
        // get 6 on each side, and the last item gets left 6 and right 12; every item gets 12 on
        // top and bottom. Adjacent items therefore sit 12 px apart. A one-item list gives that
        // item left 0 and right 12, because its position is both 0 and the last index.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
                // 横向LinearLayoutManager：
                // 第一个item左侧不需要spacing
                if (parent.getChildAdapterPosition(itemView) == 0) {
                    outRect.left = 0;
                } else {
                    // 中间itemd的左侧spacing为总spacing的一半
                    outRect.left = spacing / 2;
                }

                // 最后一个item右侧为总spacing
                if (parent.getChildAdapterPosition(itemView) == adapter.getItemCount() - 1) {
                    outRect.right = spacing;
                } else {
                    // 中间itemd的右侧spacing为总spacing的一半
                    outRect.right = spacing / 2;
                }
                // item的上下spacing为总spacing
                outRect.top = outRect.bottom = spacing;
            }
        });
        // Rounded white card behind the empty and loading states, tinted for night mode. refreshUi
        // repeats this so that a theme change is picked up.
        GradientDrawable normal = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(0xFFFFFFFF), 4 * scale);
        DeprecatedViewHelper.setBackground(emptyContainer, normal);
        adapter = new MagicVoiceAdapter();
        // Reapplies a list that arrived before this layout existed or before a rebuild.
        // setVoiceList also hides the empty container and shows the list.
        if (voiceItems != null) {
            setVoiceList(voiceItems);
        }
        listView.setAdapter(adapter);
        refreshUi();
        // Prepares the playing-state animation off the main thread. cachedGifPath is written from
        // this worker and read in bindHolder, so rows bound before it finishes fall back to the
        // remote URL.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String gifFilePath = StorageUtil.getMagicPackageDir() + "blue_volume.gif";
                // The asset is copied only when the target is missing or empty. The copy first
                // lands under its asset name and is then duplicated to blue_volume.gif, which
                // later runs reuse.
                if (!FileUtils.existsNonEmpty(gifFilePath)) {
                    FileUtils.copyAssetToDirectory(context, "voice/magic_package_volume.gif", StorageUtil.getMagicPackageDir());
                    FileUtils.copyFile(StorageUtil.getMagicPackageDir() + "magic_package_volume.gif", gifFilePath);
                }

                // Each frame is tinted one fixed blue and the output repeats, which gives the
                // looping indicator shown on the playing row.
                GifFrameConverter converter = new GifFrameConverter() {
                    @Override
                    protected Bitmap transformFrame(Bitmap frame) {
                        // 将播放动画修改为蓝色
                        int[] states = new int[1];
                        states[0] = android.R.attr.state_selected;
                        return BitmapHelper.tintBitmap(frame, 0xFF3399FF);
                    }
                };
                converter.setRepeat(true);
                cachedGifPath = converter.convertToGif(context, gifFilePath);
            }
        });
    }

    /**
     * Attaching shows the panel at once. setPanelShown does nothing while parent is still null.
     */
    @Override
    public void attach(SkinComponents skin, ViewGroup parent) {
        super.attach(skin, parent);
        setPanelShown(true);
    }

    /**
     * The gesture flag is not read; every dismissal takes the same hide path.
     */
    @Override
    public void dismiss(boolean gesture) {
        setPanelShown(false);
    }

    /**
     * Shows the panel only when the input context is not empty and the feature is enabled in
     * settings; otherwise it hides the panel. The return value tells the caller which of the two
     * happened.
     */
    @Override
    public boolean tryShow() {
        if (!ExpTabHelper.isInputContextEmpty(skin) && SettingsManager.getInstance().isMagicVoiceEnabled()) {
            setPanelShown(true);
            return true;
        } else {
            dismiss(false);
            return false;
        }
    }

    /**
     * Counts as showing only while the container id can be found under parent, so the answer comes
     * from the view tree rather than from a flag.
     */
    @Override
    public boolean isPanelShowing() {
        return parent != null && parent.findViewById(R.id.magic_voice_container) != null;
    }

    /**
     * A skin change runs the tip selection again before restyling, so a pending use or stick tip
     * is rebuilt with the current night-mode colours.
     */
    @Override
    public void onSkinChanged() {
        showCrazyUseTips();
        refreshUi();
    }

    @Override
    public void onThemeChanged() {
        refreshUi();
    }

    /**
     * A rebuild only hides the panel. The next show re-inflates everything through onResume.
     */
    @Override
    public void onRebuild() {
        dismiss(false);
    }

    /**
     * Central show/hide switch. The use-tip counter read here drives the tip flow. Starting from
     * 3, each hide lowers it: 3, 2, 1. The show that sees 1 shows a toast, the next hide makes it
     * 0, and the show after that has showCrazyUseTips present the use tip. Once a tip sets the
     * counter to -1 it is never lowered again, and the toast for 1 does not come back.
     */
    private void setPanelShown(boolean show) {
        if (parent == null) {
            return;
        }
        int remainingShows = SettingsManager.getInstance().getMagicVoiceUseTipCount();
        if (show) {
            // Re-inflates only when nothing is attached or the layout was never built. A repeated
            // show, such as attach followed by tryShow, keeps the current tree. onResume has to
            // run before addView because that is where rootLayout is created.
            if (parent.getChildAt(0) == null || rootLayout == null) {
                onResume();
                parent.removeAllViews();
                parent.setVisibility(View.VISIBLE);
                parent.addView(rootLayout);
            }
            if (remainingShows == 1) {
                String toastText = context.getString(R.string.magic_voice_open_toast);
                ToastUtil.getInstance(skin).show(toastText, Toast.LENGTH_SHORT);
            }
            showCrazyUseTips();
            // Both registrations check for duplicates, so repeated shows register only once.
            registerEventBus();
            registerHeadsetReceiver();
        } else {
            // 使用次数-1
            if (remainingShows > 0) {
                remainingShows--;
                SettingsManager.getInstance().setMagicVoiceUseTipCount(remainingShows);
            }
            // initialized is reset only when the panel was actually in the tree. The cleanup that
            // follows runs on every hide, even when nothing was showing.
            if(isPanelShowing()) {
                initialized = false;
                parent.removeAllViews();
                parent.setVisibility(View.GONE);
            }
            // Hiding stops any playback, drops the tip popup, detaches the listeners, clears the
            // last keyword match and flushes VoiceManager's counts.
            cancelPendingTask();
            WindowUtil.dismissPopupSafely(tipPopup);
            unregisterEventBus();
            unregisterHeadsetReceiver();
            VoiceManager.getInstance().lastMatched = "";
            VoiceManager.getInstance().reportCounts();
        }
        // In floating keyboard mode the candidate client is docked while the panel shows and
        // undocked when it hides.
        if (FloatingKeyboardController.isFloatingEnabled()) {
            skin.getCandidateClient().setDocked(show);
        }
    }

    /**
     * Stores and shows a result list and scrolls back to the first item. It dereferences listView,
     * so onResume must have run. The loading view's visibility is left as it was.
     */
    public void setVoiceList(List<MagicVoiceItem> voiceItems) {
        this.voiceItems = voiceItems;
        adapter.setItems(voiceItems);
        listView.scrollToPosition(0);
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.GONE);
        }
        listView.setVisibility(View.VISIBLE);
    }

    public int getVoiceCount() {
        return voiceItems == null ? 0 : voiceItems.size();
    }

    /**
     * Empty state: swaps in the shared empty list, hides the spinner and the list, and shows the
     * container with its text. The null checks allow this to be called before onResume.
     */
    public void showEmptyState() {
        adapter.setItems(emptyList);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the panel is in the tree and both the container and its text are visible.
     * showLoading hides the text, so this returns false while loading.
     */
    public boolean isEmptyShown() {
        if (parent == null || parent.findViewById(R.id.magic_voice_container) == null) {
            return false;
        } else {
            if (emptyContainer == null || emptyTextView == null) {
                return false;
            }
            return emptyContainer.getVisibility() == View.VISIBLE && emptyTextView.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * The loading state reuses the empty container but shows the spinner in place of the text.
     */
    public void showLoading() {
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.GONE);
        }
        if (emptyContainer != null) {
            emptyContainer.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between the two inline tips. Any nonzero use-tip counter, whether positive or -1,
     * hands over to showStickTips. Only a counter of exactly 0, reached through the decrements in
     * setPanelShown, shows the use tip, and each such showing logs one window impression.
     */
    private void showCrazyUseTips() {
        int totalShows = SettingsManager.getInstance().getMagicVoiceUseTipCount();
        if (totalShows != 0) {
            showStickTips();
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("window_show_count", 1);
            object.put("want_use_click_count", 0);
            object.put("dont_want_use_click_count", 0);
            PingbackLogger.logKeyValue("c174", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        float scale = ScreenScaler.getMinScale();
        tipsContainer.setVisibility(View.VISIBLE);
        tipsContainer.removeAllViews();
        View tipLayout = LayoutInflater.from(context).inflate(R.layout.include_crazy_doutu_use_tips, tipsContainer, false);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Top margin 12 * scale and a negative end margin of -8 * scale. With scale 2 the tip sits
        // 24 px down and overhangs the end edge by 16 px.
        final int rightMargin = (int) (-8 * scale);
        final int topMargin = (int) (12 * scale);
        layoutParams.topMargin = topMargin;
        MarginLayoutParamsCompat.setMarginEnd(layoutParams, rightMargin);
        tipsContainer.addView(tipLayout, layoutParams);

        // Night-mode tinted palette: white text, a half-transparent divider that also serves as
        // the pressed text colour, slightly transparent decline text, a two-colour gradient and a
        // translucent shadow.
        final int textColor = NightModeFilter.tintColor(0xFFFFFFFF);
        final int lineColor = NightModeFilter.tintColor(0x7FFFFFFF);
        int normalDoubtColor = NightModeFilter.tintColor(0xCCFFFFFF);
        final int gradientStart = NightModeFilter.tintColor(0xFFCF5BFF);
        final int gradientEnd = NightModeFilter.tintColor(0xFF588FFF);
        final int shadowColor = NightModeFilter.tintColor(0x4D8868FF);
        final int shadowRadius = (int) (8 * scale);
        final int shadowInset = 0;
        final int bottomShadowInset = (int) (4 * scale);

        View body = tipLayout.findViewById(R.id.ll_crazy_doutu_use_root);
        int[] colors = new int[]{gradientStart, gradientEnd};
        // Gradient body with corner radius 60 * scale, shadow radius 8 * scale, no side inset and
        // an extra 4 * scale bottom inset.
        CustomShadowDrawable.setShadowDrawable(body, colors, 60 * scale, shadowColor, shadowRadius, shadowInset, bottomShadowInset);

        View line = tipLayout.findViewById(R.id.v_crazy_doutu_use_line);
        DeprecatedViewHelper.setBackground(line, new ColorDrawable(lineColor));

        TextView allow = tipLayout.findViewById(R.id.tv_crazy_doutu_use_ok);
        allow.setText("再用用魔音");
        allow.setTextColor(ColorBlendUtils.createPressedColorStateList(textColor, lineColor));

        TextView decline = tipLayout.findViewById(R.id.tv_crazy_doutu_use_cancel);
        decline.setTextColor(ColorBlendUtils.createPressedColorStateList(normalDoubtColor, lineColor));

        // Accepting logs one want-use click, hides the tip (which also sets the counter to -1 and
        // resets the input state) and posts a ModeHolder event with mode 8.
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("window_show_count", 0);
                    object.put("want_use_click_count", 1);
                    object.put("dont_want_use_click_count", 0);
                    PingbackLogger.logKeyValue("c174", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dismissUseTips();
                ModeHolder holder = new ModeHolder();
                holder.setMode(8);
                EventBus.getDefault().post(holder);
            }
        });

        // Declining turns the feature off. The counter is set to -1 before setPanelShown(false),
        // so the hide step skips its decrement. Failures in the toast and toolbar refresh are
        // caught, so the pingback and the mode 9 ModeHolder event are still sent. When the
        // magic-voice tab is the only tab, the keyword is also committed back.
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissUseTips();
                SettingsManager.getInstance().setMagicVoiceUseTipCount(-1);
                setPanelShown(false);
                SettingsManager.getInstance().setMagicVoiceEnabled(false);
                try {
                    String alertText = "已关闭魔音";
                    ToastUtil.getInstance(null).show(alertText, Toast.LENGTH_SHORT);
                    ToolboardManager.dismissBoard();
                    skin.getAnimator().getToolbar().refreshItem(28);
                    ToolboardManager.clearBoardCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject object = new JSONObject();
                    object.put("window_show_count", 0);
                    object.put("want_use_click_count", 0);
                    object.put("dont_want_use_click_count", 1);
                    PingbackLogger.logKeyValue("c174", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ModeHolder holder = new ModeHolder();
                holder.setMode(9);
                EventBus.getDefault().post(holder);
                if (ExpTabHelper.isMagicVoiceTabOnly()) {
                    commitAndHide();
                }
            }
        });
    }

    /**
     * Shows the add-to-toolbar tip when the stick counter is exactly 0, the use counter is nonzero
     * and ToolBarConfig.canSelectItem(28) returns false. Each send tap lowers the stick counter
     * while it is positive, so a counter starting at 3 makes the tip eligible after three sends.
     * Returns true only when the tip was built.
     */
    private boolean showStickTips() {
        int stickShowCount = SettingsManager.getInstance().getMagicVoiceStickTipCount();
        int remainingShows = SettingsManager.getInstance().getMagicVoiceUseTipCount();
        if (stickShowCount == 0 && remainingShows != 0) {
            if (ToolBarConfig.canSelectItem(28)) {
                return false;
            }
            // Same placement, margins, palette and shadow as the use tip in showCrazyUseTips, on
            // the stick layout's own view ids.
            float scale = ScreenScaler.getMinScale();
            tipsContainer.setVisibility(View.VISIBLE);
            tipsContainer.removeAllViews();
            View tipLayout = LayoutInflater.from(context).inflate(R.layout.include_crazy_doutu_stick_tips, tipsContainer, false);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipLayout.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final int rightMargin = (int) (-8 * scale);
            final int topMargin = (int) (12 * scale);
            layoutParams.topMargin = topMargin;
            MarginLayoutParamsCompat.setMarginEnd(layoutParams, rightMargin);
            tipsContainer.addView(tipLayout, layoutParams);

            final int textColor = NightModeFilter.tintColor(0xFFFFFFFF);
            final int lineColor = NightModeFilter.tintColor(0x7FFFFFFF);
            int normalDoubtColor = NightModeFilter.tintColor(0xCCFFFFFF);
            final int gradientStart = NightModeFilter.tintColor(0xFFCF5BFF);
            final int gradientEnd = NightModeFilter.tintColor(0xFF588FFF);
            final int shadowColor = NightModeFilter.tintColor(0x4D8868FF);
            final int shadowRadius = (int) (8 * scale);
            final int shadowInset = 0;
            final int bottomShadowInset = (int) (4 * scale);

            View body = tipLayout.findViewById(R.id.ll_crazy_doutu_stick_root);
            int[] colors = new int[]{gradientStart, gradientEnd};
            CustomShadowDrawable.setShadowDrawable(body, colors, 60 * scale, shadowColor, shadowRadius, shadowInset, bottomShadowInset);

            View line = tipLayout.findViewById(R.id.v_crazy_doutu_stick_line);
            DeprecatedViewHelper.setBackground(line, new ColorDrawable(lineColor));

            // Icons are stateful drawables sized 36 x 36 times scale, with normal and pressed
            // colours that match the text.
            Drawable allowIcon = BitmapHelper.createScaledStatefulDrawable(context, R.drawable.ic_crazy_doutu_stick_icon, textColor, lineColor, scale, 36, 36);
            TextView allow = tipLayout.findViewById(R.id.tv_crazy_doutu_stick_ok);
            int stickGap = (int) (4 * scale);
            allow.setText("添加魔音到工具栏");
            allow.setCompoundDrawablePadding(stickGap);
            allow.setCompoundDrawablesWithIntrinsicBounds(allowIcon, null, null, null);
            allow.setTextColor(ColorBlendUtils.createPressedColorStateList(textColor, lineColor));

            ImageView decline = tipLayout.findViewById(R.id.iv_crazy_doutu_stick_cancel);
            Drawable declineIcon = BitmapHelper.createScaledStatefulDrawable(context, R.drawable.quick_phrase_close, normalDoubtColor, lineColor, scale, 36, 36);
            decline.setImageDrawable(declineIcon);

            // Adds the item to the toolbar. A failure there or in the input reset is caught, so
            // the ToolbarItemAddedEvent is still posted and the tip is still dismissed, which sets
            // the stick counter to -1.
            allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ToolBarConfig.addMagicVoiceItem();
                        resetInputState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventBus.getDefault().post(new ToolbarItemAddedEvent());
                    dismissStickTips();
                }
            });

            // Declining hides the tip for good (stick counter -1) and shows a long toast; the
            // feature itself stays on.
            decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissStickTips();
                    try {
                        Context context = MagicVoicePanel.this.context;
                        String declineGap = context.getResources().getString(R.string.crazy_doutu_stick_cancel_toast);
                        ToastUtil.getInstance(skin).show(declineGap, Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Setting -1 stops the use tip from coming back: showCrazyUseTips needs exactly 0, and
     * setPanelShown lowers only positive counts.
     */
    private void dismissUseTips() {
        if (tipsContainer != null) {
            tipsContainer.removeAllViews();
            tipsContainer.setVisibility(View.GONE);
        }
        SettingsManager.getInstance().setMagicVoiceUseTipCount(-1);
        resetInputState();
    }

    /**
     * -1 keeps the equals-zero check in showStickTips false from now on, because the send-tap
     * decrement only changes positive values.
     */
    private void dismissStickTips() {
        if (tipsContainer != null) {
            tipsContainer.removeAllViews();
            tipsContainer.setVisibility(View.GONE);
        }
        SettingsManager.getInstance().setMagicVoiceStickTipCount(-1);
    }

    /**
     * Hands a clip to the editor through a private command. It returns without doing anything when
     * it has just started a storage permission request or the path is empty, so after granting the
     * permission the user has to tap again.
     */
    public void sendVoice(String audioFilePath) {
        if (!checkStoragePermission()) {
            return;
        }
        if (TextUtils.isEmpty(audioFilePath)) {
            return;
        }
        new HttpAsyncTask<Object, Void, String>() {
            @Override
            protected String doInBackground(Object... params) {
                // The editor may give its expected sample rate in EditorInfo extras. 16000 is the
                // default and passes the file through unchanged; any other rate sends it through
                // VoiceBoard.convertToPcm.
                EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
                int sampleRate = 16000;
                if (editorInfo != null && editorInfo.extras != null) {
                    sampleRate = editorInfo.extras.getInt("SampleRate", 16000);
                    editorInfo.extras.getInt("Channels", 0);
                    editorInfo.extras.getInt("TimeLength", 0);
                }

                if (sampleRate == 16000) {
                    return audioFilePath;
                } else {
                    return VoiceBoard.convertToPcm(audioFilePath);
                }
            }

            @Override
            protected void onPostExecute(String s) {
                // The rate is read again on the main thread so that the recognition bundle carries
                // the same value. Nothing is sent if the skin or the input connection is gone, and
                // the command is wrapped in a batch edit.
                EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
                int sampleRate = 16000;
                if (editorInfo != null && editorInfo.extras != null) {
                    sampleRate = editorInfo.extras.getInt("SampleRate", 16000);
                }
                if (skin != null && skin.getInputController().getInputConnection() != null) {
                    InputConnection ic = skin.getInputController().getInputConnection();
                    ic.beginBatchEdit();
                    ic.performPrivateCommand("com.tencent.mobileqq_audioArgs", VoiceBoard.buildRecognitionBundle(s, sampleRate));
                    ic.endBatchEdit();
                }
                super.onPostExecute(s);
            }
        }.execute();
    }

    /**
     * 检查存储权限
     */
    private boolean checkStoragePermission() {
        // Storage permission is checked at runtime only on API 23 to 28; outside that range this
        // returns true without asking. A missing grant starts the request and returns false at
        // once, without waiting for the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionManager.from(AppContext.getAppContext()).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).setFallbackStrategy(
                        new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。")).setStrategy(
                        new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。")).execute();
                return false;
            }
        }
        return true;
    }

    /**
     * Restyles the panel and rewires the left tab, and does nothing before onResume. hasContent is
     * captured here, so a tab click reports the keyword state from the last refresh, not from the
     * time of the click.
     */
    private void refreshUi() {
        if (rootLayout != null) {
            ToolboardSkin config = SkinManager.getInstance().getToolboardConfig();
            DeprecatedViewHelper.setBackground(rootLayout, new ColorDrawable(config.getBackgroundColor()));
            String keyword = VoiceManager.getInstance().getKeyword();
            final boolean hasContent = !TextUtils.isEmpty(keyword) && VoiceManager.getInstance().containsKeyword(keyword);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // The tab click logs 1 when the empty state is visible and 0 otherwise, then commits
            // the keyword back and hides the panel.
            ExpTabHelper.setupTabs(leftTabView, 1, keyword, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEmptyShown()) {
                        PingbackLogger.logKeyValue("c177", "1");
                    } else {
                        PingbackLogger.logKeyValue("c177", "0");
                    }
                    buildClickReport(hasContent);
                    commitAndHide();
                }
            });
            GradientDrawable normal = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(0xFFFFFFFF), 4 * scale);
            DeprecatedViewHelper.setBackground(emptyContainer, normal);
        }
    }

    /**
     * Builds a small JSON report: count 1, and empty_count 1 when there was no matching keyword,
     * else 0. Returns an empty string if building the JSON fails.
     */
    private static String buildClickReport(boolean hasContent) {
        String report = "";
        try {
            JSONObject object = new JSONObject();
            object.put("count", 1);
            object.put("empty_count", hasContent ? 0 : 1);
            report = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return report;
    }

    /**
     * Only a RUNNING task is cancelled, with interruption, and then dropped. A task that is still
     * pending or has already finished keeps its reference.
     */
    public void cancelPendingTask() {
        if (pendingTask != null && pendingTask.getStatus() == AsyncTask.Status.RUNNING) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    /**
     * For "a/b/c.mp3" the last slash is at index 3, which gives "/c.mp3" with the slash kept. A
     * URL with no slash, or whose only slash is at index 0, is returned whole. Both the download
     * target and the cache check append this result to the voice cache dir, so they agree on the
     * path.
     */
    private String getFileName(String url) {
        // 从完整URL中提取文件名
        int slashIndex = url.lastIndexOf('/');
        return (slashIndex > 0 && slashIndex < url.length()) ? url.substring(slashIndex) : url;
    }

    long requestId = -1;

    /**
     * Downloads a clip into the voice cache, then sends or previews it depending on type.
     * requestId is captured per call, and each callback compares it with the field at callback
     * time and ignores the result if they differ. The row is marked loading before the duplicate
     * check, so a repeat tap on a URL already in flight shows the spinner and waits on the earlier
     * request.
     */
    public void playVoice(final MagicVoiceAdapter magicVoiceAdapter, final int position, final int type, final long requestId) {
        if (!VoiceManager.getInstance().checkStoragePermission()) {
            return;
        }
        final MagicVoiceItem item = magicVoiceAdapter.getItem(position);
        item.loading = true;
        magicVoiceAdapter.notifyItemChanged(position);
        // Each request is tagged with its URL, so this hasTag check is what prevents two downloads
        // of the same clip.
        if (RequestManager.getInstance().hasTag(item.url)) {
            return;
        }
        item.url.lastIndexOf('/');
        String fileName = getFileName(item.url);
        Request request = new Request(context, item.url);
        // Download settings: no retries, two 4000 ms timeouts and a no-cache header.
        request.addHeader("Cache-Control", "no-cache");
        request.setTag(item.url);
        request.setRetryEnabled(false);
        request.setFromCache(true);
        request.setTimeouts(4000, 4000);
        FileResponseHandler handler = new FileResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResult(FileEntity fileEntity) {
                if (MagicVoicePanel.this.requestId != requestId) {
                    // 忽略不是最后一次请求的结果
                    return;
                }
                // The download target is the cache path that the adapter checks, so later taps on
                // this clip find the file and skip playVoice.
                item.localPath = fileEntity.data;
                item.loading = false;
                // Order of the send branches. Chat-style editors get a tip flow in place of an
                // immediate send: the volume-up tip when a headset is on, the low-volume tip at or
                // below 10% volume, otherwise the guide tip. The special editor receives a media
                // command, the next editor check gets sendVoice, and any other editor only moves
                // the selection and hides. sendName and sendPosition are set before reportSend,
                // which clears them.
                if (type == TYPE_SEND) {
                    sendName = item.name;
                    sendPosition = position;
                    reportSend();
                    if (ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) {
                        audioPath = item.localPath;
                        if (isHeadsetConnected()) {
                            cancelPendingTask();
                            showVolumeUpTip();
                        } else if (isVolumeLow()) {
                            showLowVolumeTip();
                        } else {
                            showGuideTip();
                        }
                    } else if (ExpressionInputController.isSpecialEditor()) {
                        sendAudioToInput(item.localPath, item.name, -1);
                        skin.getInputController().sendSelection(1000, 1000);
                        dismiss(true);
                    } else if (ExpressionInputController.isQqEditor()) {
                        sendVoice(item.localPath);
                        skin.getInputController().sendSelection(1000, 1000);
                        dismiss(true);
                    } else {
                        skin.getInputController().sendSelection(1000, 1000);
                        dismiss(true);
                    }
                    // The input state is reset immediately and once more 100 ms later, posted on
                    // the keyboard view.
                    resetInputState();
                    skin.getAnimator().getKeyboardView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetInputState();
                        }
                    }, 100);
                } else if (type == TYPE_PLAY) {
                    playingPosition = position;
                    cancelPendingTask();
                    if (isVolumeLow()) {
                        Toast.makeText(context, "音量过小，请调大音量", Toast.LENGTH_SHORT).show();
                    }
                    Integer count = playCounts.get(item.name);
                    if (count == null) {
                        count = 0;
                    }
                    playCounts.put(item.name, count + 1);
                    reportPlayStats();
                    startMonitoring();
                    pendingTask = VoicePlayer.play(item.localPath, new Runnable() {
                        @Override
                        public void run() {
                            stopMonitoring();
                            playingPosition = -1;
                            magicVoiceAdapter.notifyItemChanged(position);
                        }
                    });
                }
                // Rebinds every row so the loading spinner gives way to the gif or the idle state.
                magicVoiceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int currentSize, int totalSize, int progress) {
                super.onProgress(currentSize, totalSize, progress);
                if (MagicVoicePanel.this.requestId != requestId) {
                    // 忽略不是最后一次请求的结果
                    return;
                }
                // Progress callbacks only keep the row in the loading state.
                item.loading = true;
            }

            @Override
            public void onError(AppException e) {
                if (item == null) {
                    return;
                }
                if (MagicVoicePanel.this.requestId != requestId) {
                    // 忽略不是最后一次请求的结果
                    return;
                }
                // Errors show a send-specific or preview-specific long toast and clear the loading
                // flag so the row goes back to idle.
                if (type == TYPE_SEND) {
                    String text = "发送失败，请检查网络后再试";
                    ToastUtil.getInstance(skin).show(text, Toast.LENGTH_LONG);
                } else {
                    String text = "网络异常，请检查后再试";
                    ToastUtil.getInstance(skin).show(text, Toast.LENGTH_LONG);
                }
                item.loading = false;
                magicVoiceAdapter.notifyItemChanged(position);
            }
        };
        // The file lands at the cache dir plus getFileName(url), the same path that onClick tests
        // with existsNonEmpty.
        handler.setDownloadPath(StorageUtil.getVoiceCacheDir() + fileName);
        request.setRetryEnabled(false);
        request.setCallback(handler);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    public class MagicVoiceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView fromText;
        ImageView firstFrame;
        View sendButton;
        TextView bgText;
        ImageView volumeGif;
        LoadingView loadingView;

        public MagicVoiceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            fromText = itemView.findViewById(R.id.from);
            firstFrame = itemView.findViewById(R.id.first_frame);
            sendButton = itemView.findViewById(R.id.send_btn);
            bgText = itemView.findViewById(R.id.btn_bg);
            volumeGif = itemView.findViewById(R.id.volume_gif);
            loadingView = itemView.findViewById(R.id.progress);
        }
    }

    // 魔音展示适配器
    class MagicVoiceAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * The current rows. setItems stores the caller's list reference as given.
         */
        List<MagicVoiceItem> items = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MagicVoiceViewHolder) holder, position);
        }

        @Override
        public MagicVoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        void setItems(List<MagicVoiceItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        /**
         * Returns null past the end of the list instead of throwing.
         */
        public MagicVoiceItem getItem(int position) {
            if (position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        /**
         * Styles each new row once: a pill-shaped send button with radius 22 * scale and a pressed
         * selector, a white card with radius 4 * scale, a tinted send icon with 8 * scale padding,
         * and night-mode text colours. This adapter is the click listener for both the send button
         * and the row body.
         */
        public MagicVoiceViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.voice_action_list_item, parent, false);
            MagicVoiceViewHolder holder = new MagicVoiceViewHolder(itemView);
            GradientDrawable normal = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(0xFFF0F3F5), 22 * scale);
            GradientDrawable pressed = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(0xFFCCD0D7), 22 * scale);
            DeprecatedViewHelper.setBackground(holder.bgText, DrawableFactory.createPressedSelector(normal, pressed));

            GradientDrawable itemNormal = DrawableFactory.createRoundedRect(NightModeFilter.tintColor(0xFFFFFFFF), 4 * scale);
            DeprecatedViewHelper.setBackground(itemView, itemNormal);

            int btnGap = (int) (8 * scale);
            holder.bgText.setCompoundDrawablePadding(btnGap);
            Drawable icon = BitmapHelper.createTintedDrawableFromResource(context, R.drawable.magic_voice_send_icon, NightModeFilter.tintColor(0xFF3C4048), scale);
            holder.bgText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            holder.bgText.setTextColor(NightModeFilter.tintColor(0xFF3C4048));
            holder.sendButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            holder.loadingView.setLoadingAnimation(AnimationUtils.loadAnimation(context, R.anim.circle_animation));
            holder.loadingView.setHasBackgroundDrawable(true);
            holder.nameText.setTextColor(NightModeFilter.tintColor(0xFF202020));
            // Being selected is what lets the name's marquee run; bindHolder sets how often it
            // repeats.
            holder.nameText.setSelected(true);
            holder.fromText.setTextColor(NightModeFilter.tintColor(0xFF969CA6));
            return holder;
        }

        /**
         * Three row states in priority order: loading shows the spinner only, playing shows the
         * looping gif with the marquee repeating forever (-1), and idle shows the first frame. The
         * marquee limit goes back to 0 on every bind, so a recycled holder does not keep
         * scrolling. The position tag on both views is how onClick finds the row.
         */
        public void bindHolder(MagicVoiceViewHolder holder, final int position) {
            holder.itemView.setTag(R.id.container, position);
            holder.sendButton.setTag(R.id.container, position);
            holder.nameText.setText(items.get(position).name);
            holder.fromText.setText("from: " + items.get(position).source);
            holder.nameText.setMarqueeRepeatLimit(0);
            if (items.get(position).loading) {
                holder.volumeGif.setVisibility(View.INVISIBLE);
                holder.firstFrame.setVisibility(View.INVISIBLE);
                holder.loadingView.setVisibility(View.VISIBLE);
                // Glide is cleared for rows that are not playing, so a recycled holder does not
                // keep animating a gif.
                Glide.with(context).clear(holder.volumeGif);
            } else if (playingPosition == position) {
                holder.volumeGif.setVisibility(View.VISIBLE);
                holder.firstFrame.setVisibility(View.INVISIBLE);
                holder.loadingView.setVisibility(View.INVISIBLE);
                if (cachedGifPath == null) {
                    Glide.with(context).load(VoiceConstants.magicPackageVolumeGifUrl).into(holder.volumeGif);
                } else {
                    Glide.with(context).load(new File(cachedGifPath)).into(holder.volumeGif);
                }
                holder.nameText.setMarqueeRepeatLimit(-1);
            } else {
                holder.firstFrame.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.INVISIBLE);
                Glide.with(context).clear(holder.volumeGif);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Handles both send taps and preview taps. Any running playback is cancelled before either
         * branch, and the cache path is computed the same way playVoice writes it.
         */
        @Override
        public void onClick(final View v) {
            Integer position = null;
            try {
                // A tag of the wrong type makes the cast throw, and the tap is ignored.
                position = (Integer) v.getTag(R.id.container);
            } catch (Exception e) {
                return;
            }
            if (position >= items.size()) {
                return;
            }
            cancelPendingTask();
            String fileName = getFileName(items.get(position).url);
            String path = StorageUtil.getVoiceCacheDir() + fileName;
            // Send tap: lowers the stick-tip counter while it is positive. A cached file is used
            // at once; otherwise playVoice downloads with TYPE_SEND and continues in onResult.
            if (v.getId() == R.id.send_btn) {
                int stickShowCount = SettingsManager.getInstance().getMagicVoiceStickTipCount();
                if (stickShowCount > 0) {
                    SettingsManager.getInstance().setMagicVoiceStickTipCount(stickShowCount - 1);
                }
                if (FileUtils.existsNonEmpty(path)) {
                    sendPosition = position;
                    sendName = items.get(position).name;
                    // Same editor dispatch as the download path in playVoice, except that every
                    // remaining editor here goes through sendVoice.
                    if (ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) {
                        audioPath = path;
                        if (isHeadsetConnected()) {
                            cancelPendingTask();
                            showVolumeUpTip();
                        } else if (isVolumeLow()) {
                            showLowVolumeTip();
                        } else {
                            showGuideTip();
                        }
                    } else if (ExpressionInputController.isSpecialEditor()) {
                        final String finalPath = path;
                        audioPath = finalPath;
                        sendAudioToInput(audioPath, sendName, -1);
                        skin.getInputController().sendSelection(1000, 1000);
                        dismiss(true);
                        updateInputAfterSend();
                    } else {
                        final String finalPath = path;
                        sendVoice(finalPath);
                        dismiss(true);
                        skin.getInputController().sendSelection(1000, 1000);
                        updateInputAfterSend();
                    }
                    reportSend();
                    resetInputState();
                } else {
                    playVoice(this, position, TYPE_SEND, requestId);
                }
            } else {
                // cancelPendingTask has already run by this point, so tapping the playing row
                // cancels its task and returns without starting it again.
                if (position == playingPosition) {
                    return;
                }
                if (FileUtils.existsNonEmpty(path)) {
                    if (isVolumeLow()) {
                        Toast.makeText(context, "音量过小，请调大音量", Toast.LENGTH_SHORT).show();
                    }
                    playingPosition = position;
                    Integer count = playCounts.get(items.get(position).name);
                    if (count == null) {
                        count = 0;
                    }
                    playCounts.put(items.get(position).name, count + 1);
                    reportPlayStats();
                    startMonitoring();
                    final int finalPosition = position;
                    // The completion clears playingPosition only if this row is still the playing
                    // one, so a row started later keeps its indicator.
                    pendingTask = VoicePlayer.play(path, new Runnable() {
                        @Override
                        public void run() {
                            stopMonitoring();
                            if (finalPosition == playingPosition) {
                                playingPosition = -1;
                            }
                            MagicVoiceAdapter.this.notifyDataSetChanged();
                        }
                    });
                    adapter.notifyDataSetChanged();
                } else {
                    playVoice(this, position, TYPE_PLAY, requestId);
                }
            }
        }
    }

    /**
     * Converts the clip on a background thread, then sends a media private command inside a batch
     * edit. The command carries a content type, the path as given, duration -1 and the clip name
     * as text. Empty paths are ignored.
     */
    private void sendAudioToInput(final String path, final String text, int duration) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        new HttpAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return VoiceBoard.convertToPcm(path);
            }

            @Override
            protected void onPostExecute(String s) {
                if (skin != null && skin.getInputController().getInputConnection() != null) {
                    InputConnection ic = skin.getInputController().getInputConnection();
                    ic.beginBatchEdit();
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_content", "voice/mp3");
                    bundle.putString("extra_value", path);
                    bundle.putLong("extra_value_duration", -1);
                    bundle.putString("extra_value_text", text);
                    ic.performPrivateCommand("media_input_aciton", bundle);
                    ic.endBatchEdit();
                }
                super.onPostExecute(s);
            }
        }.execute(path);
    }

    /**
     * Refreshes the keyboard after a send or a tip. It fires a message callback, invalidates the
     * candidate and keyboard views, shows the toolbar, then commits empty text and finishes
     * composing. Does nothing without a skin.
     */
    private void resetInputState() {
        if (skin != null) {
            skin.getMessageHandler().handleCallback(5034, 0, 0);
            if (skin.getAnimator().getCandidateView() != null) {
                skin.getAnimator().getCandidateView().invalidate();
            }

            skin.getAnimator().getKeyboardView().invalidate();
            skin.getAnimator().getToolbar().setVisibility(View.VISIBLE);
            skin.getInputController().commitText("", 1);
            skin.getInputController().finishComposing();
        }
    }

    /**
     * Reads the keyword before hiding and converts it with ExpTabHelper.convertToEmoji. It then
     * hides the panel, resets the expression tab to 0 and clears the status text, and shows the
     * converted keyword only if it is non-empty.
     */
    private void commitAndHide() {
        String current = VoiceManager.getInstance().getKeyword();
        current = ExpTabHelper.convertToEmoji(current);
        setPanelShown(false);
        SettingsManager.getInstance().setExpressionTab(0);
        skin.getAnimator().setStatusText("");
        if (!TextUtils.isEmpty(current)) {
            skin.getAnimator().setTextVisible(true, current);
        }
    }

    /**
     * Delivered on the main thread, and only between registerEventBus and unregisterEventBus,
     * which follow the panel's show and hide. Enabling only restyles; disabling hides the panel if
     * VoiceManager is showing results and restyles otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCrazyDoutuSwitchEventChange(BooleanValue enabled) {
        if (enabled == null) {
            return;
        }
        if (enabled.getValue()) {
            refreshUi();
        } else {
            if (VoiceManager.getInstance().isShowingResults()) {
                dismiss(true);
                VoiceManager.getInstance().lastMatched = "";
            } else {
                refreshUi();
            }
        }
    }

    /**
     * Only a disabled state does anything. When the magic-voice tab is alone, the keyword is
     * committed back; otherwise the panel hides and the last match is cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicVoiceSwitchEventChange(ToggleStateEvent state) {
        if (state == null) {
            return;
        }
        if (!state.isEnabled()) {
            if (ExpTabHelper.isMagicVoiceTabOnly()) {
                commitAndHide();
            } else {
                dismiss(true);
                VoiceManager.getInstance().lastMatched = "";
            }
        }
    }

    /**
     * The isRegistered check means repeated shows register only once. Failures are printed, not
     * thrown.
     */
    private void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty handler used only for its thread. The recording callback and the settings observer are
     * delivered through it, and headsetReceiver posts its delayed swap here. Built with the
     * no-argument constructor, it uses the looper of the thread that created the panel.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Removes everything startMonitoring set up. Each piece is nulled after removal, so repeat
     * calls do nothing more. The recording callback exists only on API 24 and up.
     */
    public void stopMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recordingCallback != null) {
                audioManager.unregisterAudioRecordingCallback(recordingCallback);
                recordingCallback = null;
            }
        }

        if (audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public void startMonitoring() {
        // Clearing first keeps at most one callback, one focus listener and one timer alive.
        stopMonitoring();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 有录音进行时播放魔音，录音全部结束时停止播放
            recordingCallback = new AudioManager.AudioRecordingCallback() {
                @Override
                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                    // An empty list means no app is recording any more.
                    if (configs.isEmpty()) {
                        if (stopPlaybackAction != null) {
                            stopPlaybackAction.run();
                        }
                    } else if (startPlaybackAction != null) {
                        startPlaybackAction.run();
                    }
                }
            };
            audioManager.registerAudioRecordingCallback(recordingCallback, handler);
        }

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Focus is handled the reverse of a normal player: losing focus to another app
                // starts the clip, and getting focus back stops playback and monitoring.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (stopPlaybackAction != null) {
                            stopPlaybackAction.run();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (startPlaybackAction != null) {
                            startPlaybackAction.run();
                        }
                        break;
                }
            }
        };
        // Transient focus on the music stream; the listener above fires only after this request.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Monitoring lasts 10000 ms, or MagicVolumeView.elapsedMillis if that is longer. The tick
        // interval equals the whole duration, so onFinish is the only timeout action.
        long duration = 10000;
        if (duration < MagicVolumeView.elapsedMillis) {
            duration = MagicVolumeView.elapsedMillis;
        }
        timeoutTimer = new CountDownTimer(duration, duration) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                stopMonitoring();
            }
        };
        timeoutTimer.start();
    }

    /**
     * Guide popup for chat-style editors. dismissAction is set before any check; when the popup is
     * dismissed other than by its close button, the panel hides, the selection moves and
     * startMonitoring begins, so the clip plays once another app records or takes focus. It
     * returns without a popup if either keyboard view has no window, audioPath is empty, or the
     * computed size is zero.
     */
    public void showGuideTip() {
        dismissAction = new Runnable() {
            @Override
            public void run() {
                dismiss(true);
                skin.getInputController().sendSelection(1000, 1000);
                startMonitoring();
            }
        };
        View keyboard = skin.getAnimator().getKeyboardView();
        if (keyboard == null || keyboard.getWindowToken() == null) {
            return;
        }
        View keyboardView = skin.getAnimator().getCandidateView();
        if (keyboardView == null || keyboardView.getWindowToken() == null) {
            return;
        }
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }
        // The popup covers the keyboard area: the keyboard's width by the sum of the keyboard,
        // candidate and panel heights. For example, a width of 1080 with heights 700 + 120 + 300
        // gives a 1080 x 1120 popup.
        final int tipWidth = keyboard.getWidth();
        final int tipHeight = keyboard.getHeight() + keyboardView.getHeight() + rootLayout.getHeight();
        if (keyboard == null || keyboard.getWindowToken() == null || tipWidth == 0 || tipHeight == 0) {
            return;
        }
        View tipView = LayoutInflater.from(context).inflate(R.layout.magic_voice_guide_tip, null);
        final ImageView gifView = tipView.findViewById(R.id.tip_gif);
        // The hand animation is loaded from assets and cleared again in onDismiss.
        Glide.with(context).load("file:///android_asset/voice/magic_voice_animat_hand.gif").into(gifView);
        ImageView imageView = tipView.findViewById(R.id.tip_img);
        if (ExpressionInputController.isDingTalkEditor()) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.magic_voice_play_dingding));
        } else {
            imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.magic_voice_play_wx));
        }
        ImageView closeButton = tipView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAction = null;
                WindowUtil.dismissPopupSafely(tipPopup);
            }
        });
        // Only one tip popup exists at a time: the previous one is dismissed before the field is
        // replaced.
        WindowUtil.dismissPopupSafely(tipPopup);
        tipPopup = new PopupWindow(tipView);
        tipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        tipPopup.setHeight(tipHeight);
        tipPopup.setWidth(tipWidth);
        tipPopup.setOutsideTouchable(true);
        // Shown 200 ms later, anchored top-left at the panel's window position read when the
        // runnable runs.
        keyboard.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int[] location = new int[2];
                rootLayout.getLocationInWindow(location);
                WindowUtil.showPopupSafely(tipPopup, rootLayout, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            }
        }, 200);
        tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Glide.with(context).clear(gifView);
                if (dismissAction != null) {
                    dismissAction.run();
                }
                dismissAction = null;
            }
        });
    }

    /**
     * Headset variant of the tip, with the guide's size and placement but headset text and image.
     * It sets tipShowing so that headsetReceiver can replace it after a disconnect. It does not
     * arm monitoring itself.
     */
    public void showVolumeUpTip() {
        View keyboard = skin.getAnimator().getKeyboardView();
        if (keyboard == null || keyboard.getWindowToken() == null) {
            return;
        }
        View keyboardView = skin.getAnimator().getCandidateView();
        if (keyboardView == null || keyboardView.getWindowToken() == null) {
            return;
        }
        final int tipWidth = keyboard.getWidth();
        final int tipHeight = keyboard.getHeight() + keyboardView.getHeight() + rootLayout.getHeight();
        if (keyboard == null || keyboard.getWindowToken() == null || tipWidth == 0 || tipHeight == 0) {
            return;
        }

        int layout = R.layout.magic_voice_volume_up_tip;
        View tipView = LayoutInflater.from(context).inflate(layout, null);
        TextView title = tipView.findViewById(R.id.tip1);
        TextView content = tipView.findViewById(R.id.tip2);
        ImageView imageView = tipView.findViewById(R.id.img);
        ImageView closeButton = tipView.findViewById(R.id.close_btn);
        title.setText(R.string.magic_voice_volume_tip1);
        content.setText(R.string.magic_voice_volume_earphone);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_photo_headset));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowUtil.dismissPopupSafely(tipPopup);
            }
        });
        WindowUtil.dismissPopupSafely(tipPopup);
        tipPopup = new PopupWindow(tipView);
        tipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        tipPopup.setHeight(tipHeight);
        tipPopup.setWidth(tipWidth);
        tipPopup.setOutsideTouchable(true);
        keyboard.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int[] location = new int[2];
                rootLayout.getLocationInWindow(location);
                WindowUtil.showPopupSafely(tipPopup, rootLayout, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            }
        }, 200);
        tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tipShowing = false;
            }
        });
        tipShowing = true;
    }

    /**
     * Low-volume variant with the turn-up image. lowVolumeTipShowing lets SettingsObserver swap it
     * once the volume rises above 10%, and its close button clears dismissAction.
     */
    public void showLowVolumeTip() {
        View keyboard = skin.getAnimator().getKeyboardView();
        if (keyboard == null || keyboard.getWindowToken() == null) {
            return;
        }
        View keyboardView = skin.getAnimator().getCandidateView();
        if (keyboardView == null || keyboardView.getWindowToken() == null) {
            return;
        }
        final int tipWidth = keyboard.getWidth();
        final int tipHeight = keyboard.getHeight() + keyboardView.getHeight() + rootLayout.getHeight();
        if (keyboard == null || keyboard.getWindowToken() == null || tipWidth == 0 || tipHeight == 0) {
            return;
        }
        int layout = R.layout.magic_voice_volume_up_tip;
        View tipView = LayoutInflater.from(context).inflate(layout, null);
        TextView title = tipView.findViewById(R.id.tip1);
        TextView content = tipView.findViewById(R.id.tip2);
        ImageView imageView = tipView.findViewById(R.id.img);
        ImageView closeButton = tipView.findViewById(R.id.close_btn);
        title.setText(R.string.magic_voice_volume_tip1);
        content.setText(R.string.magic_voice_low_volume_tip);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_photo_turn_up));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAction = null;
                WindowUtil.dismissPopupSafely(tipPopup);
            }
        });
        WindowUtil.dismissPopupSafely(tipPopup);
        tipPopup = new PopupWindow(tipView);
        tipPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        tipPopup.setHeight(tipHeight);
        tipPopup.setWidth(tipWidth);
        tipPopup.setOutsideTouchable(true);
        keyboard.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int[] location = new int[2];
                rootLayout.getLocationInWindow(location);
                WindowUtil.showPopupSafely(tipPopup, rootLayout, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            }
        }, 200);
        lowVolumeTipShowing = true;
        tipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lowVolumeTipShowing = false;
            }
        });
    }

    /**
     * True while the low-volume tip is up; that popup's dismiss listener clears it.
     */
    boolean lowVolumeTipShowing = false;

    /**
     * Observes every change under Settings.System, descendants included, while the panel is shown.
     * When the low-volume tip is visible and the volume is no longer low, it swaps to the headset
     * tip if a headset is on and to the guide tip otherwise.
     */
    class SettingsObserver extends ContentObserver {
        Context context;

        public SettingsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (lowVolumeTipShowing && tipPopup != null && tipPopup.isShowing()) {
                if (!isVolumeLow()) {
                    WindowUtil.dismissPopupSafely(tipPopup);
                    if (isHeadsetConnected()) {
                        showVolumeUpTip();
                    } else {
                        showGuideTip();
                    }
                }
            }
        }
    }

    boolean receiversRegistered = false;
    /**
     * Reacts only to disconnections: a Bluetooth state other than DISCONNECTED, or a wired plug
     * state other than 0, returns early. After a disconnect while the headset tip is showing, it
     * waits 1000 ms, checks again, and then shows the low-volume or the guide tip.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                if (state != BluetoothHeadset.STATE_DISCONNECTED) {
                    return;
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                int state = intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0);
                if (state != 0) {
                    return;
                }
            }
            if (tipShowing && tipPopup != null && tipPopup.isShowing()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The check after the delay skips the swap if the tip was closed in the
                        // meantime.
                        if (tipShowing && tipPopup != null && tipPopup.isShowing()) {
                            WindowUtil.dismissPopupSafely(tipPopup);
                            if (isVolumeLow()) {
                                showLowVolumeTip();
                            } else {
                                showGuideTip();
                            }
                        }
                    }
                }, 1000);
            }
        }
    };

    SettingsObserver settingsObserver;

    /**
     * Registers the headset broadcast receiver and the settings observer as a pair. The flag and
     * the synchronized modifier make repeated shows do nothing extra.
     */
    private synchronized void registerHeadsetReceiver() {
        if (receiversRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(headsetReceiver, filter);
        settingsObserver = new SettingsObserver(context, handler);
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
        receiversRegistered = true;
    }

    /**
     * Clears the flag first, then unregisters the same receiver and observer pair registered
     * above.
     */
    private synchronized void unregisterHeadsetReceiver() {
        if (!receiversRegistered) {
            return;
        }
        receiversRegistered = false;
        context.unregisterReceiver(headsetReceiver);
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    /**
     * True for a wired headset, or when Bluetooth A2DP audio is on.
     */
    public boolean isHeadsetConnected() {
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * Low means at or below 10% of the music stream's maximum. With a maximum of 15, volume 1
     * gives 0.067, which is low, and volume 2 gives 0.133, which is not.
     */
    public boolean isVolumeLow() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float percent = (currentVolume * 1.0f) / maxVolume;
        return percent <= 0.1f;
    }

    /**
     * Logs a search impression with time, user id, keyword, env and shown count. env comes from
     * two editor checks, with a third value as the fallback for every other editor. An empty
     * keyword returns early and JSON errors are swallowed.
     */
    public void reportSearch(String keyword, int count) {
        if (keyword.isEmpty()) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("time", System.currentTimeMillis());
            object.put("userId", UserManager.getInstance().getUserId());
            object.put("keyword", keyword);
            if (ExpressionInputController.isQqEditor()) {
                object.put("env", "qq");
            } else if (ExpressionInputController.isWeixinEditor()) {
                object.put("env", "weixin");
            } else {
                object.put("env", "dingding");
            }
            object.put("show", count);
            PingbackLogger.logKeyValue("c182", object.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Reports the gathered preview counts for the current keyword, with per-name counts and their
     * total, then clears playCounts even when nothing was reported. Both preview paths add one
     * play right before calling this, so each of their reports holds one entry: for clip A,
     * playList holds name A with playCount 1, and totalCount is 1.
     */
    public void reportPlayStats() {
        if (VoiceManager.getInstance().getCurrentKeyword().isEmpty() || playCounts.isEmpty()) {
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("time", System.currentTimeMillis());
                object.put("userId", UserManager.getInstance().getUserId());
                object.put("keyword", VoiceManager.getInstance().getCurrentKeyword());
                JSONArray array = new JSONArray();
                int playCount = 0;
                for (Map.Entry<String, Integer> entry : playCounts.entrySet()) {
                    JSONObject value = new JSONObject();
                    value.put("name", entry.getKey());
                    value.put("playCount", entry.getValue());
                    playCount += entry.getValue();
                    array.put(value);
                }
                object.put("totalCount", playCount);
                object.put("playList", array);
                if (ExpressionInputController.isQqEditor()) {
                    object.put("env", "qq");
                } else if (ExpressionInputController.isWeixinEditor()) {
                    object.put("env", "weixin");
                } else {
                    object.put("env", "dingding");
                }
                PingbackLogger.logKeyValue("c175", object.toString());
            } catch (Exception e) {

            }
        }
        playCounts.clear();
    }

    /**
     * Reports the sent clip's name and list position for the current keyword. sendName and
     * sendPosition are reset afterwards whether or not a report was made.
     */
    public void reportSend() {
        if (VoiceManager.getInstance().getCurrentKeyword().isEmpty() || sendName.isEmpty()) {
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("time", System.currentTimeMillis());
                object.put("userId", UserManager.getInstance().getUserId());
                object.put("keyword", VoiceManager.getInstance().getCurrentKeyword());
                object.put("sendName", sendName);
                object.put("sendPos", sendPosition);
                if (ExpressionInputController.isQqEditor()) {
                    object.put("env", "qq");
                } else if (ExpressionInputController.isWeixinEditor()) {
                    object.put("env", "weixin");
                } else {
                    object.put("env", "dingding");
                }
                PingbackLogger.logKeyValue("c181", object.toString());
            } catch (Exception e) {

            }
        }
        sendPosition = -1;
        sendName = "";
    }

    /**
     * Lighter refresh used after an immediate send. Exceptions are printed and swallowed, so a
     * failed refresh does not interrupt the send path.
     */
    private void updateInputAfterSend() {
        try {
            if (skin != null) {
                skin.getMessageHandler().handleCallback(5034, 0, 0);
                skin.getAnimator().getKeyboardView().invalidate();
                if (skin.getAnimator().getCandidateView() != null) {
                    // Unlike resetInputState, this leaves the toolbar and committed text alone.
                    skin.getAnimator().getCandidateView().invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
    }
}
