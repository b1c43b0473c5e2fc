/*
 * Builds the voice keyboard panel: a pager of three pages (voice input, magic voice, voice
 * package), a tab bar, a close button and a floating-window toggle, all coloured from the
 * toolboard skin. The constructor registers a headset broadcast receiver and a system-settings
 * observer, creates the voice directories, then builds the pages. hide() undoes those
 * registrations and unregisters from EventBus, while dismiss() registers with EventBus so the
 * @Subscribe handlers only receive events between a dismiss() and the next hide(). The volume,
 * headset and guide tip popups share one popupWindow field and one dismissCallback, and the
 * receiver and observer switch from one tip to the next. It also halves recorded audio files into
 * a cached PCM file and hands file paths to the editor through InputConnection private commands,
 * and it keeps static audio-monitor hooks that a timer releases.
 */
package com.tencent.qqpinyin.voice;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.event.EmptyEventD;
import com.tencent.qqpinyin.event.MessageEvent;
import com.tencent.qqpinyin.event.PageSize;
import com.tencent.qqpinyin.event.PayloadEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.cand.CandidateController;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpViewPager;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.StreamUtils;
import com.tencent.qqpinyin.voice.api.VoiceConstants;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.fileutil.FileCopyUtil;
import com.tencent.qqpinyin.voice.magicvoice.MagicPackagePage;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoicePanelManager;
import com.tencent.qqpinyin.voice.magicvoice.MagicVoicePanel;
import com.tencent.qqpinyin.voice.magicvoice.MagicVolumeView;
import com.tencent.qqpinyin.widget.CustomServiceDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every tab, the close button and the float toggle, and implements
 * IVoiceView for the voice manager.
 */
public class VoiceBoard implements View.OnClickListener, IVoiceView {

    /**
     * Last orientation, location and style passed to updateSkin; a call that repeats all three
     * returns early. All three start at 0, so a first call of updateSkin(0, 0, 0) also changes
     * nothing.
     */
    protected int boardType = 0;
    protected int boardStyle = 0;
    protected int boardTheme = 0;
    protected SkinComponents host;
    /**
     * Set by each tip method and handed on when one tip replaces another; only the guide tip's
     * dismiss listener runs it, and it is then cleared.
     */
    Runnable dismissCallback;

    /**
     * Serves a fixed list of prebuilt page views; the page objects are the views themselves, so
     * isViewFromObject can compare identity.
     */
    public class VoicePagerAdapter extends PagerAdapter {
        ArrayList<View> pageList;

        VoicePagerAdapter(ArrayList<View> views) {
            pageList = views;
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same View instances are reused, so destroyItem must remove a view before it is
            // added again, because a view cannot have two parents.
            container.addView(pageList.get(position));
            return pageList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are destroyed and instantiated again instead of kept.
            return POSITION_NONE;
        }

    }

    /**
     * Single popup shared by the volume, headset and guide tips and by showPopupLayout; each of
     * them dismisses a showing popup before it replaces this field.
     */
    PopupWindow popupWindow = null;

    View topTabContainer;
    ImageView closeButton;
    View multiDeleteContainer;
    View floatContainer;

    View voice2textContainer;
    private ImageView magicPackageRedDot;
    private ImageView magicVoiceRedDot;
    View magicPackageContainer;
    View magicVoiceContainer;
    /**
     * Static, so the hooks outlive one VoiceBoard; the constructor calls releaseAudioHooks to
     * clear any left by an earlier instance.
     */
    private static AudioManager.AudioRecordingCallback audioRecordingCallback;
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * Limits how long startAudioMonitor keeps its hooks; onFinish releases them.
     */
    CountDownTimer countDownTimer;

    ExpViewPager viewPager;
    MagicPackagePage magicPackagePage;
    MagicVoicePanel magicVoicePage;
    VoiceBoardPanel voiceInputPage;

    private VoiceInputManager.VoiceState callback;
    VoiceLevelListener voiceData;
    /**
     * Both are read once in the constructor and not refreshed on later configuration changes.
     */
    private boolean isLegacyMode;
    private boolean isLandscape;

    float density;
    LayoutInflater inflater;
    protected Context context;
    protected View rootView;

    CheckBox floatCheckBox;
    TextView floatOpenText;
    TextView floatCloseText;
    CustomServiceDialog dialog;

    /**
     * The Handler binds to the looper of the thread that constructs the board; it exists only as
     * the delivery thread for settingsObserver and the recording callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
        }
    };

    AudioManager audioManager;
    /**
     * True from showVolumeUpTip until that popup is dismissed; the settings observer only acts
     * while it is set.
     */
    boolean volumeTipShowing = false;

    private SettingsObserver settingsObserver;


    private int pendingFlag = 0;
    protected ToolboardSkin skinStyle;
    /**
     * Read once in the constructor; when isVoiceInputOnly is true the magic voice tab is hidden
     * and a saved tab of 1 is moved to 2.
     */
    boolean magicVoiceEnabled;
    boolean isVoiceInputOnly;
    /**
     * Acts only on disconnects: a Bluetooth headset state of 0 (disconnected) or a wired plug
     * state of 0 (unplugged); connect events return at once.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
                if (intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0) != 0) {
                    return;
                }
            } else if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction()) &&
                    intent.getIntExtra("android.media.extra.AUDIO_PLUG_STATE", 0) != 0) {
                return;
            }

            // Only reacts while the headset tip set by showHeadsetTip is still on screen.
            if (!earphoneTipShowing || popupWindow == null || !popupWindow.isShowing()) {
                return;
            }

            // With the headset gone, a low volume leads to the volume-up tip, which dismisses the
            // showing popup itself once it passes its early returns; otherwise the guide tip
            // follows.
            if (isVolumeLow()) {
                showVolumeUpTip(dismissCallback);
            } else {
                popupWindow.dismiss();
                showGuideTip(dismissCallback);
            }
        }
    };
    boolean earphoneTipShowing = false;

    /**
     * Order matters: the skin, inflater, density and rootView must exist before setupPages, which
     * binds views and colours them from skinStyle.
     */
    public VoiceBoard(
            VoiceInputManager.VoiceState callback,
            SkinComponents host,
            VoiceLevelListener viewData) {
        this.host = host;
        this.context = host.getContext();

        this.callback = callback;
        this.voiceData = viewData;

        this.skinStyle = SkinManager.getInstance().getToolboardConfig();

        inflater = LayoutInflater.from(context);
        // Scale used later by updateFloatToggle to size the toggle drawables.
        density = ScreenScaler.getMinScale();

        isLegacyMode = FloatingKeyboardController.isFloatingEnabled();
        isLandscape = host.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        rootView = inflater.inflate(R.layout.panel_voice, null);
        rootView.setClickable(true);
        IntentFilter filter = new IntentFilter();
//通过广播接收插上耳机和拔出耳机的事件
        filter.addAction("android.intent.action.HEADSET_PLUG");
//用来接收蓝牙耳机插上的事件
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        // Registered here and unregistered in hide(), together with the settings observer.
        context.registerReceiver(headsetReceiver, filter);
        registerSettingsObserver();
        // Clears static audio hooks and the timer left over from an earlier instance.
        releaseAudioHooks();


        // Each directory the voice pages and convertToPcm write into is created before any page is
        // built.
        FileUtils.createDirectory(StorageUtil.getVoiceDir());
        FileUtils.createDirectory(StorageUtil.getMagicPackageDir());
        FileUtils.createDirectory(StorageUtil.getVoiceCacheDir());
        FileUtils.createDirectory(FileUtils.getAppDataDir(context) + "/voice/");

        // The default portrait is written once and rewritten only when the file is missing or
        // empty.
        if (!FileUtils.existsNonEmpty(FileUtils.getAppDataDir(context) + "/voice/" + "myVoice.png")) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.magic_voice_portrait);
            FileUtils.saveDrawableToFile(drawable, FileUtils.getAppDataDir(context) + "/voice/" + "myVoice.png", Bitmap.CompressFormat.PNG);
        }
        magicVoiceEnabled = VoiceSharedPrefs.getInstance(context).isMagicVoiceInBlackList();
        isVoiceInputOnly = VoiceSharedPrefs.getInstance(context).isMagicVoiceInBlackListShown();

        // Runs last because it needs rootView, skinStyle and isVoiceInputOnly set above.
        setupPages();
    }

    /**
     * Page order is fixed: index 0 voice input, 1 magic voice, 2 voice package; selectTab's
     * indexes depend on this order.
     */
    private void setupPages() {
        bindViews(rootView);

        // Created before the other pages are shown, because selectTab calls onShow or onHide on it
        // in every branch.
        voiceInputPage = new VoiceBoardPanel(callback, host, this);
        voiceInputPage.setActionListener(voiceData);
        ArrayList<View> views = new ArrayList<View>();
        //1.添加第一页
        views.add(voiceInputPage.getView());

        //2.添加第二页
        magicVoicePage = new MagicVoicePanel(host, context, MagicVoicePanelManager.getInstance(), this);
        views.add(magicVoicePage.getRootView());
        magicVoicePage.setAnimationRoot(rootView);
        // When the magic voice tab is hidden, a saved tab of 1 is rewritten to 2 so selectTab does
        // not land on the hidden page.
        if (isVoiceInputOnly && SettingsManager.getInstance().getVoiceBoardTab() == 1) {
            SettingsManager.getInstance().setVoiceBoardTab(2);
        }

        //3.添加第三页
        magicPackagePage = new MagicPackagePage(host, context, MagicVoicePanelManager.getInstance(), this);
        views.add(magicPackagePage.getRootView());
        magicPackagePage.setParentView(rootView);

        //4.设置pageview
        viewPager = (ExpViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(new VoicePagerAdapter(views));
        // Swiping is turned off; pages change only through selectTab.
        viewPager.setScrollable(false);
        viewPager.setSlideable(false);
        // In the special editor tab 1 is forced and saveFlag is false, so the user's saved tab
        // stays as it was; elsewhere the saved tab opens and is saved again.
        selectTab(ExpressionInputController.isSpecialEditor() ? 1 : SettingsManager.getInstance().getVoiceBoardTab(), !ExpressionInputController.isSpecialEditor());

    }

    /**
     * Messages from the voice input flow go to the voice input page only.
     */
    @Override
    public void handleVoiceMessage(Message msg) {
        voiceInputPage.handleMessage(msg);
    }


    /**
     * Looks up the tab bar, close button and float toggle, colours them from skinStyle and the
     * night filter, then points every clickable part at onClick.
     */
    private void bindViews(View rootView) {
        closeButton = (ImageView) rootView.findViewById(R.id.close_btn);
        View topBar = rootView.findViewById(R.id.top_bar);

        TextView voice2textView = (TextView) rootView.findViewById(R.id.voice2text);
        View line0 = rootView.findViewById(R.id.voice2text_bottom_line);
        voice2textContainer = rootView.findViewById(R.id.voice2text_container);
        magicVoiceContainer = rootView.findViewById(R.id.magic_voice_container);
        magicPackageContainer = rootView.findViewById(R.id.magic_package_container);
        TextView magicVoiceView = (TextView) rootView.findViewById(R.id.magic_voice_text);
        View line2 = rootView.findViewById(R.id.magic_voice_bottom_line);
        TextView magicPackageText = (TextView) rootView.findViewById(R.id.magic_package_text);
        View line1 = rootView.findViewById(R.id.magic_package_bottom_line);

        magicPackageRedDot = (ImageView) rootView.findViewById(R.id.iv_red_dot);
        magicVoiceRedDot = (ImageView) rootView.findViewById(R.id.magic_voice_iv_red_dot);
        floatContainer = rootView.findViewById(R.id.package_float_container);
        floatCheckBox = (CheckBox) rootView.findViewById(R.id.package_float_check);
        floatOpenText = (TextView) rootView.findViewById(R.id.package_float__open);
        floatCloseText = (TextView) rootView.findViewById(R.id.package_float__close);

        // Both labels use white passed through the night-mode tint.
        floatOpenText.setTextColor(NightModeFilter.tintColor(Color.WHITE));
        floatCloseText.setTextColor(NightModeFilter.tintColor(Color.WHITE));
        topTabContainer = rootView.findViewById(R.id.top_tab_container);
        multiDeleteContainer = rootView.findViewById(R.id.multi_delete_container);

        // INVISIBLE keeps the float container's layout space while hiding it; GONE removes the
        // multi-delete bar from layout.
        multiDeleteContainer.setVisibility(View.GONE);
        floatContainer.setVisibility(View.INVISIBLE);

        View topBarTopLine = rootView.findViewById(R.id.top_bar_top_line);
        View topBarBottomLine = rootView.findViewById(R.id.top_bar_bottom_line);

        topBarTopLine.setBackgroundColor(skinStyle.getTopLineColor());
        topBarBottomLine.setBackgroundColor(skinStyle.getBottomLineColor());
        ColorDrawable zeroDrawable =null;
        // The default skin uses tinted white for the top bar; other skins use their top bar
        // colour, and without a skinStyle the background is set to null.
        if(BoardSwitches.defaultSkinActive){
            zeroDrawable  = new ColorDrawable(NightModeFilter.tintColor(Color.WHITE));
        }else {
            if(skinStyle!=null) {
                zeroDrawable  = new ColorDrawable(skinStyle.getTopBarColor());
            }
        }
        DeprecatedViewHelper.setBackground(topBar,zeroDrawable);

        // Index 0 is the normal tab colour and index 1 the active one, so the array needs at least
        // two entries.
        int[] colorConfig = skinStyle.getTabTextColors();
        int activeColor = colorConfig[1];
        voice2textView.setTextColor(ColorBlendUtils.createSelectedColorStateList(activeColor, colorConfig[0]));
        magicPackageText.setTextColor(ColorBlendUtils.createSelectedColorStateList(activeColor, colorConfig[0]));
        magicVoiceView.setTextColor(ColorBlendUtils.createSelectedColorStateList(activeColor, colorConfig[0]));

        // Each tab underline gets a selector built from transparent and the active colour, so it
        // follows its tab's selected state.
        DeprecatedViewHelper.setBackground(line0, ColorBlendUtils.createColorSelector(context.getResources().getColor(R.color.transparent), activeColor));
        DeprecatedViewHelper.setBackground(line1, ColorBlendUtils.createColorSelector(context.getResources().getColor(R.color.transparent), activeColor));
        DeprecatedViewHelper.setBackground(line2, ColorBlendUtils.createColorSelector(context.getResources().getColor(R.color.transparent), activeColor));

        // The close icon is tinted with the normal colour and, through the
        // pressed/selected/checked selector, with the active colour.
        Drawable normalDrawable = BitmapHelper.createResourceDrawable(
                context, R.drawable.toolbar_left_close, colorConfig[0]);

        Drawable tappedDrawable = BitmapHelper.createResourceDrawable(
                context, R.drawable.toolbar_left_close, colorConfig[1]);
        closeButton.setImageDrawable(DrawableFactory.createPressedSelectedCheckedSelector(normalDrawable, tappedDrawable));

        // A red dot shows while its flag in SettingsManager is set; selectTab clears the flag when
        // that tab is opened.
        if (SettingsManager.getInstance().shouldShowMagicPackageRedDot()) {
            magicPackageRedDot.setVisibility(View.VISIBLE);
            magicPackageRedDot.setColorFilter(NightModeFilter.getNightBackgroundColor());
        } else {
            magicPackageRedDot.setVisibility(View.GONE);
        }
        if (SettingsManager.getInstance().shouldShowMagicVoiceRedDot()) {
            magicVoiceRedDot.setVisibility(View.VISIBLE);
            magicVoiceRedDot.setColorFilter(NightModeFilter.getNightBackgroundColor());
        } else {
            magicVoiceRedDot.setVisibility(View.GONE);
        }
        // In voice-input-only mode the magic voice tab is removed from layout.
        if (isVoiceInputOnly){
            magicVoiceContainer.setVisibility(View.GONE);
        }

        // Builds the toggle drawables and syncs the checked state with the float window before the
        // listener is set.
        updateFloatToggle();

        floatCheckBox.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        voice2textContainer.setOnClickListener(this);
        magicVoiceContainer.setOnClickListener(this);
        magicPackageContainer.setOnClickListener(this);

    }

    /**
     * 切换标签页：0 语音输入，1 变声，2 语音包
     */
    private void selectTab(int index, boolean saveFlag) {
        // Each branch selects one tab container, moves the pager, shows its page and hides the
        // others. Any index other than 0 or 1 takes the package branch, and saveFlag stores the
        // index as it was given.
        if (index == 0) {
            voice2textContainer.setSelected(true);
            magicPackageContainer.setSelected(false);
            magicVoiceContainer.setSelected(false);
            voiceInputPage.onShow();
            magicPackagePage.onHide();
            viewPager.setCurrentItem(0);
            if (magicVoicePage != null) {
                magicVoicePage.onHide();
            }
            // Tab 0 is the only case that sets shouldShow false; the other two tabs set it true.
            MagicVoicePanelManager.shouldShow = false;
        } else if (index == 1) {
            magicVoiceContainer.setSelected(true);
            voice2textContainer.setSelected(false);
            magicPackageContainer.setSelected(false);
            viewPager.setCurrentItem(1);
            if (magicVoicePage != null) {
                magicVoicePage.onShow();
            }
            magicPackagePage.onHide();
            voiceInputPage.onHide();
            // Opening the magic voice tab hides its red dot and persists that it has been seen.
            magicVoiceRedDot.setVisibility(View.GONE);
            MagicVoicePanelManager.shouldShow = true;
            SettingsManager.getInstance().setShowMagicVoiceRedDot(false);
        } else {
            magicPackageContainer.setSelected(true);
            voice2textContainer.setSelected(false);
            magicVoiceContainer.setSelected(false);
            viewPager.setCurrentItem(2);
            // The package page is shown with showPage, not onShow.
            magicPackagePage.showPage();
            if (magicVoicePage != null) {
                magicVoicePage.onHide();
            }
            voiceInputPage.onHide();
            magicPackageRedDot.setVisibility(View.GONE);
            SettingsManager.getInstance().setShowMagicPackageRedDot(false);
            MagicVoicePanelManager.shouldShow = true;


        }
        // Saved tab is what the next setupPages and findView read back.
        if (saveFlag) {
            SettingsManager.getInstance().setVoiceBoardTab(index);
        }
    }


    /**
     * Looks up board_bg on each call and does nothing if the layout has no such view.
     */
    protected void setBoardBackground(Drawable drawable) {
        View boardBackground = rootView.findViewById(R.id.board_bg);
        if (boardBackground != null) {
            DeprecatedViewHelper.setBackground(boardBackground, drawable);
        }
    }

    /**
     * Restores the candidate bar, leaves EventBus, tears down the pages, closes any tip popup and
     * unregisters the receiver and observer registered in the constructor.
     */
    @Override
    public void hide() {
        showBoardView();
        SettingsManager.getInstance().hasPendingWrites(16);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Refreshes the host panel only while it is active.
        if (host.getAnimator().isPanelActive()) {
            host.getAnimator().onSkinChanged();
        }
        // Floating keyboards also need the candidate area refreshed.
        if (FloatingKeyboardController.isFloatingEnabled()) {
            host.getCandidateClient().requestRefresh();
        }
        if (magicVoicePage != null) {
            magicVoicePage.onDestroy();
        }
        magicPackagePage.onDestroy();
        voiceInputPage.stop();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // unregisterReceiver pairs with the registration in the constructor.
        context.unregisterReceiver(headsetReceiver);
        unregisterSettingsObserver();
    }

    @Override
    public void dismiss() {
        sendPlaybackCommand(1000);
        hideBoardView();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (host.getAnimator().isPanelActive()) {
            host.getAnimator().onLayoutChanged();
        }
        FloatingKeyboardController.dismissPopup();
        if (magicVoicePage != null) {
            magicVoicePage.onPause();
        }
        // The package page refreshes the user's own voice, while the magic voice page is only
        // paused and the voice input page released.
        magicPackagePage.refreshMyVoice();
        voiceInputPage.release();

        // Toolbar flag 5 is cleared only when it is set.
        if (SettingsManager.getInstance().isToolbarFlagSet(5)) {
            SettingsManager.getInstance().setToolbarFlag(5, false);
        }
    }

    /**
     * Does nothing outside the special editor or without an input connection; the command string
     * and bundle keys are sent exactly as written, with playState as a string, such as "1000" from
     * dismiss or "2000" after closing.
     */
    private void sendPlaybackCommand(int playState) {
        if (host == null || !ExpressionInputController.isSpecialEditor()) return;
        InputConnection ic = host.getInputController().getInputConnection();
        if (ic == null) return;
        ic.beginBatchEdit();
        Bundle b = new Bundle();
        b.putString("extra_content", "message");
        b.putString("extra_value", String.valueOf(playState));
        ic.performPrivateCommand("media_input_aciton", b);
        ic.endBatchEdit();
    }

    /**
     * Every branch searches the voice input page's view, whatever tab is saved, so ids that live
     * only on the other pages return null.
     */
    @Override
    public View findView(int id) {
        int flag = SettingsManager.getInstance().getVoiceBoardTab();
        if (flag == 0) {
            return voiceInputPage.getView().findViewById(id);
        } else if (flag == 1) {
            return voiceInputPage.getView().findViewById(id);
        } else {
            return voiceInputPage.getView().findViewById(id);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void updateProgress(int level, int bufferSize) {

    }

    @Override
    public void release() {

    }


    /**
     * Skips work when all three arguments match the cached ones; the cache is updated even when no
     * background ends up set.
     */
    public void updateSkin(int orientation, int boardLocation, int board_style) {
        if (orientation == boardType &&
                boardLocation == boardStyle &&
                board_style == boardTheme) {
            return;
        }
        boardType = orientation;
        boardStyle = boardLocation;
        boardTheme = board_style;
        if (skinStyle != null) {
            // A background drawn by the skin wins; only when it is null does the code fall back to
            // the skin bitmap.
            Drawable drawable = skinStyle.createBackground(orientation, boardLocation, board_style, host.getComponentRegistry().getImageManager());
            if (drawable != null) {
                setBoardBackground(drawable);
                return;
            }
        }
        Bitmap skinBg = BitmapHelper.getSkinBackground(context, host.getComponentRegistry().getImageManager());
        if (skinBg != null) {
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), skinBg);
            // The fallback bitmap gets the night-mode colour filter; if there is no bitmap either,
            // the old background stays.
            drawable.setColorFilter(NightModeFilter.getColorFilter());
            setBoardBackground(drawable);
        }
    }

    /**
     * Makes the candidate bar visible again and reopens the candidate close state; any exception
     * is printed and ignored.
     */
    private void showBoardView() {
        try {
            View candidateHead = host.getAnimator().getCandidateView();
            if (candidateHead != null) {
                candidateHead.setVisibility(View.VISIBLE);
            }
            CandidateController candidateController = host.getAnimator().getCurrentCandidate();
            if (candidateController != null) {
                candidateController.updateICloseState(true);
            }
            // Before API 11 the keyboard view is redrawn explicitly.
            if (Build.VERSION.SDK_INT < 11) {
                host.getAnimator().getKeyboardView().invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the candidate bar while the voice board is up; any exception is printed and ignored.
     */
    private void hideBoardView() {
        try {
            View candidateHead = host.getAnimator().getCandidateView();
            // Returns early when the bar is already hidden, so callback 5034 is sent once per
            // hide.
            if (candidateHead.getVisibility() == View.INVISIBLE) {
                return;
            }
            host.getMessageHandler().handleCallback(5034, 0, 0);
            if (candidateHead != null) {
                candidateHead.setVisibility(View.INVISIBLE);
            }
            CandidateController candidateController = host.getAnimator().getCurrentCandidate();
            if (candidateController != null) {
                candidateController.updateICloseState(false);
            }
            if (Build.VERSION.SDK_INT < 11) {
                View view = host.getAnimator().getKeyboardView();
                if (view != null) {
                    view.invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View getRootView(){
        return rootView;
    }

    public VoiceBoardPanel getVoicePage(boolean wait) {
        return voiceInputPage;
    }

    public View getTopTabContainer() {
        return topTabContainer;
    }

    public View getCloseButton() {
        return closeButton;
    }

    public View getFloatContainer() {
        return floatContainer;
    }

    public View getMultiDeleteContainer() {
        return multiDeleteContainer;
    }

    /**
     * Forwards the runnable to the voice input page.
     */
    public void setVoicePageCallback(Runnable callback) {
        voiceInputPage.setDismissCallback(callback);
    }


    /**
     * Checks only the music stream.
     */
    public boolean isVolumeMuted() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * True for a wired headset or Bluetooth A2DP output.
     */
    public boolean isHeadsetConnected() {
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * Low means at most 10% of the music stream's maximum: with max 15, volume 1 gives 0.067 and
     * is low, volume 2 gives 0.133 and is not.
     */
    public boolean isVolumeLow() {
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float percent = current * 1.0f / max;
        return (percent <= 0.1F);
    }

    /**
     * True while either static hook is held; releaseAudioHooks sets both back to null.
     */
    public boolean hasAudioMonitor() {
        return audioRecordingCallback != null || audioFocusListener != null;
    }

    /**
     * The recording callback exists only on API 24+, so it is released only there; each hook is
     * nulled after release, so later calls find nothing to do.
     */
    public void releaseAudioHooks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                audioRecordingCallback != null) {
            audioManager.unregisterAudioRecordingCallback(audioRecordingCallback);
            audioRecordingCallback = null;
        }

        if (audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Replaces any earlier hooks, then runs onMuted when another recording starts or audio focus
     * is lost and onUnmuted when recordings end or focus returns. Either runnable may be null. The
     * hooks stay until the timer fires or releaseAudioHooks is called.
     */
    public void startAudioMonitor(Runnable onMuted, Runnable onUnmuted) {
        releaseAudioHooks();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audioRecordingCallback = new AudioManager.AudioRecordingCallback() {
                @Override
                public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                    // An empty list means no recording session is active.
                    if (configs.isEmpty()) {
                        if (onUnmuted != null) {
                            onUnmuted.run();
                        }
                    } else {
                        if (onMuted != null) {
                            onMuted.run();
                        }
                    }
                }
            };
            // Callbacks arrive on the handler's thread.
            audioManager.registerAudioRecordingCallback(audioRecordingCallback, handler);
        }

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focus) {
                switch (focus) {
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        if (onUnmuted != null) {
                            onUnmuted.run();
                        }
                        break;
                    }
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                        if (onMuted != null) {
                            onMuted.run();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
        // Transient focus on the music stream; losing it in any of the three loss forms counts as
        // muted.
        audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);


        // 监听至少持续 10 秒，超时后自动释放
        final long durationInMS = 10000;
        // The timer runs for the larger of 10000 ms and MagicVolumeView.elapsedMillis; for
        // example, elapsedMillis 15000 gives 15000 ms and elapsedMillis 4000 gives 10000 ms.
        long interval = durationInMS;

        if (durationInMS < MagicVolumeView.elapsedMillis) {
            interval = MagicVolumeView.elapsedMillis;
        }

        // Using the same value for duration and interval makes the timer work as one delayed
        // release.
        countDownTimer = new CountDownTimer(interval, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Releases both hooks and cancels and nulls the timer itself.
                releaseAudioHooks();
            }
        };
        countDownTimer.start();
    }

    /**
     * Only API 23 through 28 need the runtime WRITE_EXTERNAL_STORAGE check; lower and higher
     * levels return true. When the permission is missing, a request is started and false is
     * returned, so callers stop at once instead of waiting for the answer.
     */
    private static boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            PermissionManager.from(AppContext.getAppContext())
                    .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                    .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                    .execute();

            return false;
        }
        return true;
    }

    /**
     * Checks permission and path, converts the file off the main thread when needed, then passes
     * the resulting path to the editor on the main thread through a private command.
     */
    public void recognizeVoiceFile(final String path) {
        if (!checkStoragePermission()) {
            return;
        }
        if (TextUtils.isEmpty(path)) return;
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                int sampleRate = 16000;
                int timeLength = 0;
                int channels = 0;
                // The sample rate comes from the editor's extras and defaults to 16000 when there
                // are no extras.
                EditorInfo info = ExpressionInputController.getEditorInfo();
                if (info != null && info.extras != null) {
                    sampleRate = info.extras.getInt("SampleRate", 16000);
                    channels = info.extras.getInt("Channels", 0);
                    timeLength = info.extras.getInt("TimeLength", 0);
                }
                // A 16000 rate sends the file as it is; any other rate, for example 32000, goes
                // through convertToPcm, which writes a file with half the bytes.
                if (sampleRate == 16000) {
                    return path;
                } else {
                    return convertToPcm(path);
                }
            }

            @Override
            protected void onPostExecute(String s) {
                sendToInput(s);
            }

            protected void sendToInput(String fp) {
                int sampleRate = 16000;
                // The rate is read again here, and this value goes into the bundle, not the one
                // read in doInBackground.
                EditorInfo info = ExpressionInputController.getEditorInfo();
                if (info != null && info.extras != null) {
                    sampleRate = info.extras.getInt("SampleRate", 16000);
                }
                if (host != null) {
                    InputConnection ic = host.getInputController().getInputConnection();
                    if (ic != null) {
                        ic.beginBatchEdit();
                        // buildRecognitionBundle copies the file to shared storage and points the
                        // bundle at the copy.
                        Bundle b = buildRecognitionBundle(fp, sampleRate);
                        ic.performPrivateCommand("com.tencent.mobileqq_audioArgs",
                                b);
                        ic.endBatchEdit();
                    }
                }
                super.onPostExecute(fp);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    /**
     * Copies path to the same relative place under the storage root: with path
     * "<appFiles>/voice/a.pcm" the copy is "<root>/voice/a.pcm". A path outside the app files dir
     * is appended whole after "<root>/". Copy errors are ignored and the bundle still names dest.
     */
    public static Bundle buildRecognitionBundle(String path, int sampleRate) {
        if (!checkStoragePermission()) {
            return null;
        }
        // Creates the voice cache dir under the storage root before the copy.
        FileUtils.createDirectory(StorageUtil.getStorageRoot() + VoiceConstants.voiceCacheDir);
        String fpath = path.replace(StorageUtil.getAppFilesDir() + "/", "");
        String dest = StorageUtil.getStorageRoot() + "/" + fpath;
        try {
            FileCopyUtil.copyFile(path, dest);
        } catch (Exception e) {
        }
        Bundle b = new Bundle();
        b.putString("PCMFilePath", dest);
        // Channels is always sent as 0, whatever the editor's extras say.
        b.putInt("Channels", 0);
        b.putInt("SampleRate", sampleRate);
        b.putString("InputMethodName", "com.tencent.qqpinyin");
        return b;
    }

    // 每 4 个字节只保留前 2 个字节
    public static byte[] downsamplePcm(byte[] pcm, int len) {
        // Null input or a length of 0 returns null.
        if (pcm == null || len == 0) {
            return null;
        }
        // Output holds len / 2 bytes; with len 6 it has 3 bytes.
        byte[] b = new byte[len / 2];
        int i = 0;
        while (true) {
            // Frames are copied only while i + 4 < len, so for len 8 only bytes 0 and 1 reach b[0]
            // and b[1], and b[2] and b[3] stay zero.
            if (i + 4 >= len) {
                break;
            } else {
                // Frame k, starting at byte 4k, writes its first two bytes to b[2k] and b[2k+1].
                for (int d = 0; d < 2; d++) b[i / 4 * 2 + d] = pcm[i + d];
                i += 4;
            }
        }
        return b;
    }


    /**
     * Runs convertToPcm in the background and then sends path, the file passed in, with text and a
     * duration of -1 as a "voice/mp3" media command to the editor.
     */
    public void sendVoiceResult(final String path, final String text, long duration) {
        if (TextUtils.isEmpty(path)) return;
        new HttpAsyncTask<String, Void, String>() {
            @Override
            protected String runInBackground(String... params) {
                return convertToPcm(path);
            }

            @Override
            protected void onResult(String s) {
                // Sends only when the host has an input connection at that time.
                if (host != null && host.getInputController().getInputConnection() != null) {
                    InputConnection inputConnection = host.getInputController().getInputConnection();
                    inputConnection.beginBatchEdit();
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_content", "voice/mp3");
                    bundle.putString("extra_value", path);
                    bundle.putLong("extra_value_duration", -1);
                    bundle.putString("extra_value_text", text);
                    inputConnection.performPrivateCommand("media_input_aciton", bundle);
                    inputConnection.endBatchEdit();
                }
                super.onResult(s);
            }
        }.start(path);
    }


    /**
     * Reads the file in 16000-byte chunks, halves each one with downsamplePcm and appends it to
     * sample.pcm in the voice cache dir. Every call overwrites that same file, and the path is
     * returned even when an exception stopped the copy partway.
     */
    public static String convertToPcm(String filePath) {
        long t = System.currentTimeMillis();
        File file = new File(filePath);
        byte[] buffer;
        FileOutputStream os = null;
        BufferedInputStream in = null;
        int p = (int) (file.length() / 2);
        String filename = file.getName();
        String path = file.getParent();
        path = StorageUtil.getVoiceCacheDir() + "/sample.pcm";
        try {
            os = new FileOutputStream(path);
            buffer = new byte[16000];
            in = new BufferedInputStream(new FileInputStream(file), buffer.length);
            int read;
            while ((-1 != (read = in.read(buffer)))) {
                byte[] b = downsamplePcm(buffer, read);
                os.write(b, 0, b.length);
                os.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whether or not the loop finished.
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(os);
        }
        return path;
    }

    /**
     * Needs a laid-out rootView and a keyboard view attached to a window; otherwise it returns
     * before touching the current popup. The tip covers the board's size and appears 200 ms later
     * at the keyboard view's window position.
     */
    public void showVolumeUpTip(Runnable callback) {
        dismissCallback = callback;
        int height = rootView.getHeight();
        int width = rootView.getWidth();
        final View anchor = host.getAnimator().getKeyboardView();
        if (anchor == null || anchor.getWindowToken() == null) return;
        if (width == 0 || height == 0) {
            return;
        }

        View popupView = inflater.inflate(R.layout.magic_voice_volume_up_tip, null);
        TextView text1 = (TextView) popupView.findViewById(R.id.tip1);
        TextView text2 = (TextView) popupView.findViewById(R.id.tip2);
        ImageView imgView = (ImageView) popupView.findViewById(R.id.img);
        ImageView closeBtn = (ImageView) popupView.findViewById(R.id.close_btn);
        text1.setText(R.string.magic_voice_volume_tip1);
        text2.setText(R.string.magic_voice_low_volume_tip);
        imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_photo_turn_up));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the button drops the pending callback, so no later tip can run it.
                dismissCallback = null;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // The old popup is closed before the field is replaced, so only one tip is ever held.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new PopupWindow(popupView);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setHeight(height);
        popupWindow.setWidth(width);
        popupWindow.setOutsideTouchable(true);
        // The delay gives the keyboard view time to report its window location; the runnable reads
        // the popupWindow field when it runs.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            }
        }, 200);
        volumeTipShowing = true;
        // Only the volume flag is reset here; dismissCallback is left for the next tip.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                volumeTipShowing = false;
            }
        });
    }

    /**
     * Watches Settings.System and its descendants; onChange rechecks the volume itself, so a
     * change to any system setting starts that check.
     */
    private void registerSettingsObserver() {
        settingsObserver = new SettingsObserver(context, handler);
        context.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);
    }

    private void unregisterSettingsObserver() {
        context.getContentResolver().unregisterContentObserver(settingsObserver);
    }

    /**
     * Moves on from the volume tip once the volume is no longer low.
     */
    class SettingsObserver extends ContentObserver {
        Context appContext;

        public SettingsObserver(Context context, Handler handler) {
            super(handler);
            appContext = context;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Acts only while the volume tip is on screen.
            if (volumeTipShowing && popupWindow != null && popupWindow.isShowing()) {
                if (!isVolumeLow()) {
                    popupWindow.dismiss();

                    // With a headset on, the headset tip comes next; otherwise the guide tip, both
                    // carrying dismissCallback.
                    if (isHeadsetConnected()) {
                        showHeadsetTip(dismissCallback);
                    } else {
                        showGuideTip(dismissCallback);
                    }
                }
            }
        }
    }

    /**
     * Same layout and placement rules as the volume tip, but with headset text and image; the flag
     * is set so headsetReceiver can react when the headset is removed.
     */
    public void showHeadsetTip(Runnable callback) {
        dismissCallback = callback;
        if (rootView == null) return;
        int height = rootView.getHeight();
        int width = rootView.getWidth();
        final View anchor = host.getAnimator().getKeyboardView();
        if (anchor == null || anchor.getWindowToken() == null) return;
        if (width == 0 || height == 0) {
            return;
        }

        View popupView = inflater.inflate(R.layout.magic_voice_volume_up_tip, null);
        TextView text1 = (TextView) popupView.findViewById(R.id.tip1);
        TextView text2 = (TextView) popupView.findViewById(R.id.tip2);
        ImageView imgView = (ImageView) popupView.findViewById(R.id.img);
        ImageView closeBtn = (ImageView) popupView.findViewById(R.id.close_btn);
        text1.setText(R.string.magic_voice_volume_tip1);
        text2.setText(R.string.magic_voice_volume_earphone);
        imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.voice_photo_headset));

        // Unlike the volume and guide tips, closing here keeps dismissCallback.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new PopupWindow(popupView);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setHeight(height);
        popupWindow.setWidth(width);
        popupWindow.setOutsideTouchable(true);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            }
        }, 200);

        // Clears the flag however the popup closes, so headsetReceiver stops reacting.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                earphoneTipShowing = false;
            }
        });
        earphoneTipShowing = true;
    }

    /**
     * Shows any layout over the board in the shared popup; the layout must contain R.id.btn, which
     * closes it. The keyboard view is cast to ViewGroup so it can supply layout params without
     * being attached to.
     */
    public void showPopupLayout(int layoutId) {
        if (rootView == null) return;
        int height = rootView.getHeight();
        int width = rootView.getWidth();
        final View anchor = host.getAnimator().getKeyboardView();
        if (anchor == null || anchor.getWindowToken() == null) return;
        if (width == 0 || height == 0) {
            return;
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View popupView = inflater.inflate(layoutId, (ViewGroup)anchor, false);

        popupWindow = new PopupWindow(popupView);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setHeight(height);
        popupWindow.setWidth(width);
        // A transparent background drawable is set on this popup only.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);

        popupView.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        // On foldable devices a tap anywhere on the popup also closes it.
        if (FoldDeviceDetector.isFoldDevice()){
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            }
        }, 200);
    }

    /**
     * Opens this package's overlay permission page; if starting it throws, the same intent, with
     * its package URI, is retried as the app details page, and a second failure is not caught.
     */
    public void openOverlaySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            context.startActivity(intent);
        }
    }


    /**
     * Replaces any showing dialog with one that explains the overlay permission; OK opens the
     * settings page and both buttons close the dialog.
     */
    void showFloatPermissionDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.magic_float_permission_dialog, null);
        final View dialogBg = dialogView.findViewById(R.id.dialog_bg);
        final View okBtn = dialogView.findViewById(R.id.ok_btn);
        final ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.close_btn);
        closeBtn.setColorFilter(0xFF969CA6);

        AutoLayoutResolver.applyScaled(dialogBg);
        // Corner radius is 6 scaled by screen height; the pressed colour is the blue blended with
        // a light black overlay.
        float radioMode = AutoLayoutResolver.scaleHeight(6f);
        int highLightColor = ColorBlendUtils.blendColors(0x1A000000, 0xFF3399FF);

        DeprecatedViewHelper.setBackground(okBtn, (DrawableFactory.createPressedSelectedCheckedSelector(
                DrawableFactory.createRoundedRect(0xFF3399FF, radioMode),
                DrawableFactory.createRoundedRect(highLightColor, radioMode))));
        // The dialog is tied to the keyboard view's window token, so the keyboard view must exist.
        dialog = new CustomServiceDialog(context, host.getAnimator().getKeyboardView().getWindowToken());
        dialog.setContentView(dialogView);
        dialog.show();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ok_btn:
                        openOverlaySettings(context);
                        dialog.dismiss();
                        break;
                    case R.id.close_btn:
                        dialog.dismiss();
                        break;
                }
            }
        };
        closeBtn.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);
    }

    /**
     * Replaces any showing dialog, then either runs the callback at once or asks for confirmation
     * first.
     */
    void showCloseConfirm(int message, final Runnable callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The action runs at once without asking if there is no magic voice page, or if the
        // recorder is neither recording nor holds a converted clip.
        if (magicVoicePage == null) {
            callback.run();
            return;
        }
        if (!magicVoicePage.getVoiceRecorder().isProcessing()
                && TextUtils.isEmpty(magicVoicePage.getVoiceRecorder().getOutputPath())) {
            callback.run();
            return;
        }
        // Cancel only closes the dialog; OK resets the magic voice page before running the
        // callback.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.offvoice_update_dialog2, null);
        View dialogBg = dialogView.findViewById(R.id.dialog_bg);
        AutoLayoutResolver.applyScaled(dialogBg);
        dialog = new CustomServiceDialog(context, host.getAnimator().getKeyboardView().getWindowToken());
        dialog.setContentView(dialogView);
        dialog.show();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_btn:
                        dialog.dismiss();
                        break;
                    case R.id.right_btn:
                        magicVoicePage.reset();
                        callback.run();
                        dialog.dismiss();
                        break;
                }
            }
        };

        TextView cancel_btn = (TextView) dialogView.findViewById(R.id.left_btn);
        cancel_btn.setOnClickListener(clickListener);
        TextView ok_btn = (TextView) dialogView.findViewById(R.id.right_btn);
        ok_btn.setOnClickListener(clickListener);
        TextView content2 = (TextView) dialogView.findViewById(R.id.content);
        // The message resource fills the dialog body, left-aligned.
        content2.setText(message);
        content2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        ok_btn.setText(R.string.ok);
        cancel_btn.setText(R.string.cancel);
    }

    /**
     * Shows the law tip only if it has never been shown and returns whether it is being shown;
     * shouldShow stays false until OK is tapped.
     */
    public boolean showMagicVoiceLawTip(View parentView) {
        if (SettingsManager.getInstance().isMagicVoiceLawTipShown()) {
            return false;
        }
        MagicVoicePanelManager.shouldShow = false;

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        View dialogView = LayoutInflater.from(context).inflate(R.layout.magic_voice_law_tip, null);

        final View dialogBg = dialogView.findViewById(R.id.dialog_bg);

        AutoLayoutResolver.applyScaled(dialogBg);
        final View okBtn = dialogView.findViewById(R.id.ok_btn);
        // The shown flag is saved when the dialog is built, before the user taps anything.
        SettingsManager.getInstance().setMagicVoiceLawTipShown(true);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MagicVoicePanelManager.shouldShow = true;
            }
        });
        ((TextView) okBtn).setTextColor(ColorBlendUtils.createPressedColorStateList(0xFF3399FF, 0xFF2E8AE6));

        // Corner radius is 6 scaled by screen height; the pressed state draws a faint dark fill.
        int mode = AutoLayoutResolver.scaleHeight(6f);
        ColorDrawable normalDrawable = new ColorDrawable(0x00FFFFFF);
        // 只有底部两个角是圆角
        float[] radii = new float[8];
        radii[0] = 0f;
        radii[1] = 0f;
        radii[2] = 0f;
        radii[3] = 0f;
        float radius = mode;
        radii[4] = radius;
        radii[5] = radius;
        radii[6] = radius;
        radii[7] = radius;
        DeprecatedViewHelper.setBackground(okBtn, DrawableFactory.createPressedSelector(normalDrawable, DrawableFactory.createRoundedRectRadii(0x0D000000, radii)));
        dialog = new CustomServiceDialog(context, host.getAnimator().getKeyboardView().getWindowToken());
        dialog.setContentView(dialogView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!SettingsManager.getInstance().isMagicVoiceLawTipShown()) {
                    ToolboardManager.dismissBoard();
                }
            }
        });
        // Shown 50 ms later and only if a board is still on screen at that time.
        parentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ToolboardManager.isAnyBoardShowing()) {
                    dialog.show();
                }
            }
        }, 50);
        return true;

    }

    /**
     * Picks the play image by editor, plays the hand animation from assets through Glide and
     * places the tip like the other tips. Its dismiss listener is the only place where
     * dismissCallback runs.
     */
    public void showGuideTip(Runnable callback) {
        dismissCallback = callback;
        if (rootView == null) return;
        int height = rootView.getHeight();
        int width = rootView.getWidth();
        final View anchor = host.getAnimator().getKeyboardView();
        if (anchor == null || anchor.getWindowToken() == null) return;
        if (width == 0 || height == 0) {
            return;
        }

        View popupView = inflater.inflate(R.layout.magic_voice_guide_tip, null);
        final ImageView gifView = (ImageView) popupView.findViewById(R.id.tip_gif);
        ImageView imgView = (ImageView) popupView.findViewById(R.id.tip_img);
        if (ExpressionInputController.isDingTalkEditor()) {
            imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.magic_voice_play_dingding));
        } else {
            imgView.setImageDrawable(context.getResources().getDrawable(R.drawable.magic_voice_play_wx));
        }
        Glide.with(context).load("file:///android_asset/voice/magic_voice_animat_hand.gif").into(gifView);

        ((ImageView) popupView.findViewById(R.id.close_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by the button drops the callback so it does not run on dismiss.
                dismissCallback = null;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        popupWindow = new PopupWindow(popupView);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setHeight(height);
        popupWindow.setWidth(width);
        popupWindow.setOutsideTouchable(true);
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            }
        }, 200);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the Glide load before the callback runs and then nulls it, so each
                // callback runs at most once.
                Glide.with(context).clear(gifView);
                if (dismissCallback != null) {
                    dismissCallback.run();
                }
                dismissCallback = null;
            }
        });
    }

    /**
     * Builds the two toggle looks from a rounded track and an icon: the checked one uses float
     * colour 1 with the icon on the left, the unchecked one uses colour 0 with the icon on the
     * right. With density 2 the sizes passed are 36f, 176 and 72.
     */
    private void updateFloatToggle() {
        int[] config = skinStyle.getFloatSwitchColors();
        int color0 = NightModeFilter.tintColor(Color.WHITE);
        int color1 = config[1];
        float scaleHeight = density * 18f;
        float scaleWidth = density * 88f;
        float scaleIcon = density * 36f;
        Bitmap parent = BitmapHelper.createRoundRectBitmap(color1, scaleHeight, (int) scaleWidth, (int) scaleIcon);


        Drawable[] layersChecked = {
                BitmapHelper.createGravityDrawable(context, parent, color1, Gravity.LEFT | Gravity.CENTER),
                BitmapHelper.createTintedDrawable(
                        context,
                        R.drawable.ic_crazy_doutu_switch_icon,
                        color0,
                        density,
                        36,
                        36,
                        Gravity.LEFT | Gravity.CENTER),
        };
        LayerDrawable layerDrawableChecked = new LayerDrawable(layersChecked);
        parent = BitmapHelper.createRoundRectBitmap(config[0], scaleHeight, (int) scaleWidth, (int) scaleIcon);

        Drawable[] layers = {
                BitmapHelper.createGravityDrawable(context, parent, config[0], Gravity.LEFT | Gravity.CENTER),
                BitmapHelper.createTintedDrawable(
                        context,
                        R.drawable.ic_crazy_doutu_switch_icon,
                        color0,
                        density,
                        36,
                        36,
                        Gravity.RIGHT | Gravity.CENTER),
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        StateListDrawable drawable = DrawableFactory.createCheckedStateSelector(layerDrawableChecked, layerDrawable);
        DeprecatedViewHelper.setBackground(floatCheckBox, drawable);
        // The initial checked state and labels follow whether the float window is currently
        // showing.
        boolean checked = MagicVoicePanelManager.getInstance().isFloatWindowShowing();
        floatCheckBox.setChecked(checked);
        if (checked) {
            floatCloseText.setVisibility(View.INVISIBLE);
            floatOpenText.setVisibility(View.VISIBLE);
        } else {
            floatCloseText.setVisibility(View.VISIBLE);
            floatOpenText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hands the screen to the symbol panel, hides the tab bar and sets windowHidden so the close
     * button shuts that panel instead of the board.
     */
    void onFloatHidden() {
        host.getAnimator().hideSymbolPanel();
        host.getMessageHandler().handleCallback(6006, 0, 0);
        topTabContainer.setVisibility(View.INVISIBLE);
        windowHidden = true;
    }

    /**
     * Set by onFloatHidden and cleared by onWindowEvent on the default size.
     */
    boolean windowHidden = false;

    @Override
    public void onClick(View view) {
        // Message 23 carries the clicked id and is posted only when the close action runs.
        final Message msg = new Message();
        msg.what = 23;
        msg.arg1 = view.getId();
        switch (view.getId()) {
            case R.id.close_btn:
                // While onFloatHidden has the symbol panel up, close shuts that panel instead of
                // closing the board.
                if (windowHidden) {
                    host.getAnimator().hideSymbolPanel();
                } else {
                    showCloseConfirm(R.string.magic_voice_close_tip, new Runnable() {
                        @Override
                        public void run() {
                            MagicVoicePanelManager.shouldShow = false;
                            EventBus.getDefault().post(new MessageEvent(msg));
                            host.getClipboard().dismissIfShown();
                            sendPlaybackCommand(2000);
                        }
                    });
                }
                break;
            case R.id.package_float_check:
                // On API 23+ without overlay permission the toggle is set back to unchecked and
                // the permission dialog is shown instead of the float window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    floatCheckBox.setChecked(false);
                    showFloatPermissionDialog();
                    return;
                }
                if (floatCheckBox.isChecked()) {
                    // scheduleShow is called only when the float window is not already up.
                    if (!MagicVoicePanelManager.getInstance().isFloatWindowShowing()) {
                        MagicVoicePanelManager.getInstance().scheduleShow(host);
                    }
                    floatCloseText.setVisibility(View.INVISIBLE);
                    floatOpenText.setVisibility(View.VISIBLE);
                } else {
                    MagicVoicePanelManager.dismissFloatWindow();
                    floatCloseText.setVisibility(View.VISIBLE);
                    floatOpenText.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.voice2text_container:
                // Leaving for the voice input tab is confirmed first when a magic voice recording
                // is in progress or held.
                showCloseConfirm(R.string.magic_voice_close_tip, new Runnable() {
                    @Override
                    public void run() {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b15");

                        selectTab(0, true);
                    }
                });
                break;
            case R.id.magic_voice_container:
                // The magic voice tab opens without confirmation.
                selectTab(1, true);
                break;
            case R.id.magic_package_container:
                showCloseConfirm(R.string.magic_voice_close_tip, new Runnable() {
                    @Override
                    public void run() {
                        selectTab(2, true);
                    }
                });
                break;
        }
    }

    /**
     * A page size equal to the default width and scale brings the tab bar back and clears
     * windowHidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWindowEvent(PageSize ev) {
        if (ev.width == PageSize.defaultWidth &&
                ev.height == PageSize.defaultScale) {
            topTabContainer.setVisibility(View.VISIBLE);
            windowHidden = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicVoiceEvent(PayloadEvent ev) {
        if (ev == null) {
            return;
        }
        // An event with what 4 unchecks the toggle and shows the closed label without touching the
        // float window.
        if (ev.what == 4) {
            floatCheckBox.setChecked(false);
            floatCloseText.setVisibility(View.VISIBLE);
            floatOpenText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Goes through the same path as tapping close, so it may show the confirm dialog or close the
     * symbol panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInputKeyboardEvent(EmptyEventD ee) {
        closeButton.performClick();
    }
}
