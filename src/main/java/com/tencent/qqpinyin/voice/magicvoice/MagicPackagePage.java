/*
 * Shows a voice-clip panel: a horizontal tab strip of categories above a pager with one vertical
 * list per category. The first tab can be a "my voice" list of the user's own recordings, and the
 * remaining tabs list downloadable voice package items. loadPackageItems builds packageItems from
 * MagicVoicePanelManager. initViews then shows a network error, an editor tip, a progress bar, or
 * builds CategoryAdapter, PagerAdapter and one list adapter per page. Taps either preview audio
 * through VoicePlayer or send it through VoiceBoard, depending on the current editor, and download
 * missing files first through RequestManager. The adapters share playingIndex, loadTask and the
 * two state maps; changes set dirty, and onDestroy saves the maps only when dirty is set.
 */
package com.tencent.qqpinyin.voice.magicvoice;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.activity.guide.SplashActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.event.PayloadEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.quickphrase.PhraseCallback;
import com.tencent.qqpinyin.screenstyle.QQRelativeButtonLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleStyle;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.thirdexp.ExpImageUtils;
import com.tencent.qqpinyin.thirdexp.ExpViewPager;
import com.tencent.qqpinyin.thirdexp.gifrender.GifFrameConverter;
import com.tencent.qqpinyin.tip.AutoDismissPopupWindow;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.share.ShareSender;
import com.tencent.qqpinyin.util.share.SharePopup;
import com.tencent.qqpinyin.voice.VoiceBoard;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.voice.api.VoiceConstants;
import com.tencent.qqpinyin.voice.api.VoiceSharedPrefs;
import com.tencent.qqpinyin.voice.api.model.MyVoiceCategory;
import com.tencent.qqpinyin.voice.api.model.MyVoiceItem;
import com.tencent.qqpinyin.voice.api.model.VoiceCategory;
import com.tencent.qqpinyin.voice.api.model.VoiceCategoryBase;
import com.tencent.qqpinyin.voice.api.model.VoiceExtraInfo;
import com.tencent.qqpinyin.voice.api.model.VoiceFileInfo;
import com.tencent.qqpinyin.voice.api.model.VoicePackageItem;
import com.tencent.qqpinyin.translator.LoadingView;
import com.tencent.qqpinyin.widget.QProgressBarDot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;

/**
 * Acts as the click listener for the retry, more, multi-delete and multi-delete-cancel buttons,
 * all routed through onClick by view id. The inner adapters reach the outer fields directly, so
 * they share one playback slot and one set of state maps.
 */
public class MagicPackagePage implements View.OnClickListener {
    private Context context;
    private SkinComponents skinHost;
    protected View parentView;
    private LayoutInflater inflater;
    protected ToolboardSkin skinConfig;
    private VoiceBoard voiceBoard;
    private View rootView;
    /**
     * Task returned by VoicePlayer.play for the clip now playing. cancelLoadTask cancels and
     * clears it only while its status is RUNNING, and playVoice refuses to start a new clip while
     * it is running.
     */
    private AsyncTask loadTask;
    private MagicVoicePanelManager mManager;
    private View listContainer;
    private ExpViewPager detailViewPager;
    private RecyclerView cateList;
    /**
     * Package-private and assigned in initViews. onMagicVoiceEvent reads its visibility to decide
     * whether a reload is still waiting for data.
     */
    QProgressBarDot progressBar;
    private View moreButton;
    /**
     * Row position of the clip that is playing, or -1 for none. One value serves all three
     * adapters, so it only has meaning in the list currently shown. It is reset on hide, on
     * destroy and on every tab click, and bindHolder compares against it to show the volume
     * animation.
     */
    private int playingIndex = -1;
    /**
     * Adapter of the visible pager page. It is kept in step with the tab selection so that
     * showPage can redraw just that list.
     */
    private RecyclerView.Adapter currentAdapter;
    private AutoDismissPopupWindow translatePopup;
    private float screenWidth;
    private float screenHeight;
    /**
     * Smaller of the orientation-adjusted scaled screen sides. It serves as the size unit for
     * corner radii, stroke widths and item backgrounds throughout the page.
     */
    private float minScreenSize;
    /**
     * Static, so every instance shares the id of the most recently selected category. It is
     * written by both the tab click and setSelectedPosition.
     */
    static String selectedCategoryId = "-1";
    // Download modes: send right after the download, or preview-play it
    private final int playNow = 1;
    private final int playDeferred = 2;
    /**
     * Tab model, with "my voice" at index 0 when hasCommunityEntry is false and then the package
     * categories. The same list object is handed to CategoryAdapter and PagerAdapter, so tab
     * positions and page positions match. loadPackageItems clears and refills it in place.
     */
    public List<VoiceCategoryBase> packageItems = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private PagerAdapter pagerAdapter;
    /**
     * Set whenever packageStates, voiceInfoMap or a my-voice item is changed. onDestroy writes the
     * maps back through the provider only when this is true.
     */
    private boolean dirty = false;
    /**
     * Category id to read-state record, used for red dots. It is fetched from the manager in
     * initViews and stays null until the list state has been built once.
     */
    private Map<String, VoiceFileInfo> voiceInfoMap;
    /**
     * Package id to download and share state. The author field holds the downloaded file path,
     * mark holds the md5 of that file, and isNew unlocks share-locked items.
     */
    private Map<String, VoiceExtraInfo> packageStates;
    private List<VoiceCategory> packageList = new ArrayList<>();
    private List<MyVoiceItem> myVoiceItems = new ArrayList<>();
    private MyVoiceAdapter myVoiceAdapter;
    private Drawable indicatorDrawable;
    private View myVoiceView;
    /**
     * While true, row and send taps in the my-voice list toggle checks instead of playing or
     * sending. A long click enters the mode, and delete or cancel leaves it.
     */
    private boolean multiSelectMode;
    /**
     * Checked by the download callbacks, so that a download finishing after the page was hidden
     * still records its file but does no playback or UI work.
     */
    private volatile boolean pageShowing = false;
    /**
     * Supplies the share content for the SharePopup shown on share-locked items. The title and
     * both image fields return empty strings, and the thumbnail is built from a bundled icon.
     */
    private ShareSender shareHelper = new ShareSender() {
        private String getWeiboText(Context context) {
            String weiboText = "";
            String[] weiboArray = context.getResources().getStringArray(R.array.magic_package_share_weibo_array);
            try {
                // Picks a random template from the string array. An empty array makes nextInt
                // throw IllegalArgumentException, which is caught and leaves the text empty.
                weiboText = weiboArray[new Random().nextInt(weiboArray.length)];
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            // The chosen template gets the same share target URL that getTargetUrl returns,
            // substituted in by String.format.
            return String.format(weiboText, "https://share.magicvoice.example/topic/update/yuyinbao/?q=7.0");
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getFileTitle() {
            return getWeiboText(context);
        }

        @Override
        public String getImageUrl() {
            return "";
        }

        @Override
        public String getSummary() {
            return context.getString(R.string.magic_package_qq_weixin_share_content);
        }

        @Override
        public String getImagePath() {
            return "";
        }

        @Override
        public String getTargetUrl() {
            return "https://share.magicvoice.example/topic/update/yuyinbao/?q=7.0";
        }

        @Override
        public String getQzoneTitle() {
            return context.getString(R.string.magic_package_qq_weixin_share_content);
        }

        @Override
        public String getDescription() {
            return context.getString(R.string.magic_package_qq_weixin_share_content);
        }

        @Override
        public Bitmap getThumbnail() {
            // Decodes the share icon from the application resources and puts it on a white
            // background. makeSquareThumbnail then crops or pads it to a square thumbnail bitmap.
            Bitmap backgroundBitmap =
                    ExpImageUtils.whiteBackground(BitmapFactory.decodeResource(QQPYInputMethodApplication.getApplictionContext().getResources(),
                            R.drawable.magic_package_share_icon));

            return ShareUtils.makeSquareThumbnail(backgroundBitmap);
        }
    };
    private boolean hasCommunityEntry;
    private String communityUid;

    /**
     * Resolves the account uid, sizes the page for the orientation, registers for events and
     * inflates the root view. It then starts the volume animation conversion off the main thread.
     * Views are only looked up later, in initViews.
     */
    public MagicPackagePage(final SkinComponents skinHost, Context context,
                            MagicVoicePanelManager voiceManager, VoiceBoard voiceBoard) {
        this.context = context;
        this.mManager = voiceManager;
        this.skinHost = skinHost;
        // A logged-in user gets the community uid; otherwise the literal "local" is stored.
        if (AccountApi.Holder.getInstance(context).isLogin()) {
            communityUid = AccountApi.Holder.getInstance(context).getCommunityUid();
        } else {
            communityUid = "local";
        }

        this.voiceBoard = voiceBoard;
        inflater = LayoutInflater.from(context);
        skinConfig = SkinManager.getInstance().getToolboardConfig();

        // The orientation is read from the skin host's context, not the context passed in.
        int orientationMode = skinHost.getContext().getResources().getConfiguration().orientation;

        PointF screenSize = ScreenScaler.getScreenScale();
        // In portrait, or when the floating keyboard is on, the scale's x and y are taken as width
        // and height. Otherwise they are swapped, so width always holds the value matching the
        // keyboard's current horizontal axis.
        if (orientationMode == Configuration.ORIENTATION_PORTRAIT ||
                FloatingKeyboardController.isFloatingEnabled()) {
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } else {
            screenWidth = screenSize.y;
            screenHeight = screenSize.x;
        }

        minScreenSize = Math.min(screenWidth, screenHeight);

        // EventBus throws if the same subscriber registers twice, so the check makes a repeated
        // construction path harmless. onDestroy undoes this.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Inflated with a null parent, so the root layout gets no parent layout params; the caller
        // attaches it.
        rootView = inflater.inflate(R.layout.magic_package_layout, null);

        // Runs on the task executor so that the file copy and the GIF re-encode stay off the main
        // thread. The result lands in the static volumeGifPath. Until that is set,
        // VoiceListAdapter.bindHolder loads the remote constant instead.
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String magicPackageVolumeGif = StorageUtil.getMagicPackageDir() + "volume.gif";
                // The asset is copied only when volume.gif is missing or empty. The copy lands
                // under its asset name and is then copied to volume.gif, so later runs skip this
                // step.
                if(!FileUtils.existsNonEmpty(magicPackageVolumeGif)){
                    FileUtils.copyAssetToDirectory(context,"voice/magic_package_volume.gif",StorageUtil.getMagicPackageDir());
                    FileUtils.copyFile(StorageUtil.getMagicPackageDir() + "magic_package_volume.gif",magicPackageVolumeGif);
                }
                GifFrameConverter convert = new GifFrameConverter() {
                    @Override
                    protected Bitmap transformFrame(Bitmap origin) {
                        // Every frame is tinted with the skin's text color for the selected state,
                        // falling back to Color.RED when the color list has no matching entry. The
                        // animation is set to repeat.
                        int[] state = new int[]{
                                android.R.attr.state_selected
                        };
                        return BitmapHelper.tintBitmap(origin, skinConfig.getTextColorList().getColorForState(state, Color.RED));
                    }
                };
                convert.setRepeat(true);
                volumeGifPath = convert.convertToGif(context,
                        magicPackageVolumeGif);
            }
        });

        // When the preference is true, loadPackageItems leaves out the "my voice" tab, so tab
        // index 0 is then the first package category.
        hasCommunityEntry = VoiceSharedPrefs.getInstance(context).isMagicVoiceInBlackList();
    }


    /**
     * Static, so it survives page recreation and is written from the executor thread. Readers
     * treat null as "not converted yet".
     */
    private static String volumeGifPath;

    public View getRootView() {
        return rootView;
    }


    /**
     * Delivered on the main thread. Only events with what == 3 pass. Among those, a reload happens
     * when arg1 is 0, when at most the "my voice" tab exists, or when the progress bar is showing.
     * Example: arg1 = 1, five tabs loaded and the progress bar GONE means the event is ignored and
     * the current lists stay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicVoiceEvent(PayloadEvent event) {
        if (event == null) {
            return;
        }
        if (event.what != 3 || (event.arg1 != 0 && packageItems.size() > 1 && progressBar.getVisibility() != View.VISIBLE)) {
            return;
        }
        loadPackageItems();
        initViews();

        reportStatistics();
    }

    /**
     * Takes a fast path when data beyond "my voice" is loaded and the manager reports neither a
     * user change nor a dirty package. That path refreshes the my-voice list, reselects the tab
     * and restores the float container without rebuilding views. Otherwise it asks the manager for
     * fresh data and rebuilds with initViews.
     */
    public void showPage() {
        pageShowing = true;
        if (voiceBoard.isVolumeLow()) {
            Toast.makeText(context, R.string.magic_package_low_volume_tip, Toast.LENGTH_SHORT).show();
        }

        // Counts one entry into the page, on every call, before either path is taken.
        MagicVoiceStatistics.getInstance().addPackageEnterCount(1);

        if (packageItems.size() > 1 &&
                    !MagicVoicePanelManager.getInstance().isUserChanged() && !MagicVoicePanelManager.getInstance().isPackageDirty()) {
            // Keeps the last MyVoiceCategory found; loadPackageItems adds at most one, at index 0.
            MyVoiceCategory category = null;
            for (VoiceCategoryBase item : packageItems) {
                if (item instanceof MyVoiceCategory) {
                    category = (MyVoiceCategory) item;
                }
            }
            // myVoiceAdapter and myVoiceView are only set once PagerAdapter has built pages, so
            // before that this refresh is skipped.
            if (category != null && myVoiceAdapter != null && myVoiceView != null) {
                myVoiceItems = mManager.getVoiceItems();
                category.items = myVoiceItems;
                updateEmptyView(myVoiceView, category.items);
                RecyclerView cateList = (RecyclerView) myVoiceView.findViewById(R.id.list);
                // setItems replaces the adapter's own copy and clears checks. Setting the adapter
                // again then makes the list rebind every row from that copy.
                myVoiceAdapter.setItems(myVoiceItems);
                cateList.setAdapter(myVoiceAdapter);
            }
            selectDefaultTab();

            // && binds tighter than ||, so the test reads: the list container is visible, or the
            // editor tip exists and is visible. The tip popup is shown only in the second case.
            if (listContainer != null && listContainer.getVisibility() == View.VISIBLE || rootView.findViewById(R.id.qq_weixin_tip) != null && rootView.findViewById(R.id.qq_weixin_tip).getVisibility() == View.VISIBLE) {
                voiceBoard.getFloatContainer().setVisibility(View.VISIBLE);
                if (rootView.findViewById(R.id.qq_weixin_tip) != null && rootView.findViewById(R.id.qq_weixin_tip).getVisibility() == View.VISIBLE) {
                    InputController.getInstance(skinHost).showMagicPackageTip(skinHost);
                }
            }


            if (currentAdapter != null) {
                currentAdapter.notifyDataSetChanged();
            }
        } else {
            // A user change triggers a network refresh and a dirty package triggers a database
            // reload. Otherwise local data is loaded, and a network refresh is requested only when
            // nothing beyond the "my voice" tab came back.
            if (MagicVoicePanelManager.getInstance().isUserChanged()) {
                MagicVoicePanelManager.getInstance().refreshPackageData(true);
            } else if (MagicVoicePanelManager.getInstance().isPackageDirty()) {
                MagicVoicePanelManager.getInstance().loadPackageFromDb();
            } else {
                loadPackageItems();
                if (packageItems.size() <= 1) {
                    MagicVoicePanelManager.getInstance().refreshPackageData(true);
                }
            }
            initViews();
        }

        // Statistics are sent only when at least one package category is present.
        if (packageItems.size() > 1) {
            reportStatistics();
        }
    }

    /**
     * Sends one pingback value "a-b-c": a is the my-voice items whose status is not 1, b those
     * with status 1, and c the number of package categories. Example: statuses [1, 0, 0] and 4
     * categories give "2-1-4".
     */
    private void reportStatistics() {
        int count0 = 0;
        int count1 = 0;
        int count2 = packageList.size();
        for (MyVoiceItem item : myVoiceItems) {
            if (item.status == 1) {
                count1++;
            } else {
                count0++;
            }
        }
        CClassPingbackLogger.getInstance(context).logWithKeyValue("", count0 + "-" + count1 + "-" + count2);
    }

    /**
     * Does nothing until initViews has built the pager, tab list and category adapter. Pager page,
     * current adapter, tab scroll and tab highlight are always moved together so they stay on the
     * same index.
     */
    private void selectDefaultTab() {
        if (detailViewPager == null || cateList == null || categoryAdapter == null) {
            return;
        }

        int defaultPosition = 0;
        // The first time "my voice" has entries, a one-time tip popup is shown and tab 0 is
        // forced. The preference is then set so this branch runs once.
        if (myVoiceItems != null && !myVoiceItems.isEmpty() && !VoiceSharedPrefs.getInstance(context).isMagicPackageMyVoiceTipShow()) {
            voiceBoard.showPopupLayout(R.layout.magic_my_voice_tip);
            VoiceSharedPrefs.getInstance(context).setMagicPackageMyVoiceTipShow(true);

            detailViewPager.setCurrentItem(0);
            currentAdapter = pagerAdapter.getAdapters().get(0);
            cateList.scrollToPosition(0);
            categoryAdapter.setSelectedPosition(0);
            return;
        }

        // With no saved tab and at least two tabs, the default is position 1, otherwise position
        // 0. A saved id matching a tab overrides both. Example: saved "" with 4 tabs gives 1; a
        // saved id absent from the tabs gives 0; a saved id at index 3 gives 3.
        String currentTabId = VoiceSharedPrefs.getInstance(context).getMagicPackageCurrentTabId();
        if (packageItems.size() < 2 || !currentTabId.isEmpty()) {
            defaultPosition = 0;
        } else {
            defaultPosition = 1;
        }

        for (int i = 0; i < packageItems.size(); i++) {
            if (packageItems.get(i).cateId.equals(currentTabId)) {
                defaultPosition = i;
                break;
            }
        }
        currentAdapter = pagerAdapter.getAdapters().get(defaultPosition);
        detailViewPager.setCurrentItem(defaultPosition);
        cateList.scrollToPosition(defaultPosition);
        categoryAdapter.setSelectedPosition(defaultPosition);
    }

    /**
     * Returns early when already hidden, so repeated calls are harmless. It stops playback and
     * makes the float container INVISIBLE, which keeps its layout space.
     */
    public void onHide() {
        if (!pageShowing) {
            return;
        }
        pageShowing = false;

        cancelLoadTask();
        playingIndex = -1;

        voiceBoard.getFloatContainer().setVisibility(View.INVISIBLE);

    }


    /**
     * The manager prepares its list first. The adapter keeps its own list filled by its
     * constructor or setItems, so this notify redraws rows from that list.
     */
    public void refreshMyVoice() {
        mManager.prepareVoiceList();
        if (myVoiceAdapter != null) {
            myVoiceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters from EventBus and stops playback. The state maps are saved only if something
     * changed them since they were fetched.
     */
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        cancelLoadTask();
        playingIndex = -1;
        pageShowing = false;
        if (dirty) {
            IMagicVoiceInterface.MagicVoiceProvider2.getInstance(context).saveMagicPackageInfo(voiceInfoMap, packageStates);
        }
    }

    /**
     * Clears every check and redraws all rows, so bindHolder hides the delete boxes and shows the
     * send buttons again.
     */
    private void exitMultiSelect() {
        multiSelectMode = false;
        myVoiceAdapter.clearChecked();
        myVoiceAdapter.notifyDataSetChanged();
    }


    /**
     * Swaps the normal chrome (top tabs, close button, float container) for the multi-delete bar
     * and back. A long click shows the bar; delete and cancel hide it.
     */
    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            voiceBoard.getMultiDeleteContainer().setVisibility(View.VISIBLE);
            voiceBoard.getTopTabContainer().setVisibility(View.GONE);
            voiceBoard.getCloseButton().setVisibility(View.GONE);
            voiceBoard.getFloatContainer().setVisibility(View.GONE);
        } else {
            voiceBoard.getMultiDeleteContainer().setVisibility(View.GONE);
            voiceBoard.getTopTabContainer().setVisibility(View.VISIBLE);
            voiceBoard.getCloseButton().setVisibility(View.VISIBLE);
            voiceBoard.getFloatContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call repeatedly: each call looks views up again and hides every state view before
     * choosing exactly one state in this order. The order is network error when offline, an editor
     * tip when none of the four editor checks match, a progress bar when packageItems is empty,
     * and otherwise the full tab and pager UI.
     */
    private void initViews() {
        listContainer = rootView.findViewById(R.id.list_container);
        detailViewPager = (ExpViewPager) rootView.findViewById(R.id.detail_viewpager);
        cateList = (RecyclerView) rootView.findViewById(R.id.cate_list);
        progressBar = (QProgressBarDot) rootView.findViewById(R.id.progress_bar);
        View bottomDividerLine = rootView.findViewById(R.id.bottom_divide_line);
        View verticalDividerLine = rootView.findViewById(R.id.vertical_divider);
        moreButton = rootView.findViewById(R.id.more_btn);
        TextView moreButtonTv = (TextView) rootView.findViewById(R.id.more_btn_tv);
        ImageView moreRedPoint = (ImageView) rootView.findViewById(R.id.more_btn_red_dot);
        View helpButtonContainer = rootView.findViewById(R.id.help_btn_container);
        // Builds a vertical gradient between two fixed colors with a white stroke. The corner
        // radius is 9 × minScreenSize and the stroke width is minScreenSize truncated to int. The
        // one drawable serves as the red dot on the more button and on every category tab.
        int[] gradientColors = new int[]{0xFFFF7E00, 0xFFF03939};
        indicatorDrawable = DrawableFactory.createVerticalGradientWithStroke(gradientColors,
                9 * minScreenSize, Color.WHITE, (int) (minScreenSize * 1));
        moreRedPoint.setImageDrawable(indicatorDrawable);


        // Resets every state view first, so a rebuild after a state change does not leave an older
        // view visible underneath.
        listContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        boolean networkAvailable = DictConfigClient.isNetworkAvailable(context);
        if (rootView.findViewById(R.id.network_error) != null) {
            rootView.findViewById(R.id.network_error).setVisibility(View.GONE);
        }
        if (rootView.findViewById(R.id.qq_weixin_tip) != null) {
            rootView.findViewById(R.id.qq_weixin_tip).setVisibility(View.GONE);
        }

        if (rootView.findViewById(R.id.qq_weixin_tip) != null) {
            rootView.findViewById(R.id.qq_weixin_tip).setVisibility(View.GONE);
        }
        voiceBoard.getFloatContainer().setVisibility(View.INVISIBLE);
        if (!networkAvailable) {
            // A ViewStub removes itself from the hierarchy when inflated, so later lookups return
            // null. The null check lets repeated calls reuse the already inflated network_error
            // view.
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.network_error_stub);
            if (stub != null) {
                stub.inflate();
            }
            rootView.findViewById(R.id.network_error).setVisibility(View.VISIBLE);
            ImageView errorImg = (ImageView) rootView.findViewById(R.id.network_error_iv);
            errorImg.setColorFilter(skinConfig.getTipIconColor());
            TextView errorTv = (TextView) rootView.findViewById(R.id.network_error_tv);
            errorTv.setTextColor(skinConfig.getTipTextColor());
        } else if (!ExpressionInputController.isChatEditor() && !ExpressionInputController.isDingTalkEditor() && !ExpressionInputController.isSogouExpressionEditor() && !ExpressionInputController.isSpecialEditor()) {
            // Reached when the network is up but the current editor matches none of the four
            // editor checks. It shows a fixed tip instead of the lists.
            ViewStub stub = (ViewStub) rootView.findViewById(R.id.qq_weixin_stub);
            if (stub != null) {
                stub.inflate();
            }
            rootView.findViewById(R.id.qq_weixin_tip).setVisibility(View.VISIBLE);
            ImageView errorImg = (ImageView) rootView.findViewById(R.id.qq_weixin_tip_iv);
            errorImg.setColorFilter(NightModeFilter.getNightBackgroundColor());
            TextView errorTv = (TextView) rootView.findViewById(R.id.qq_weixin_tip_tv);
            errorTv.setTextColor(skinConfig.getTipTextColor());
            errorTv.setText(R.string.magic_pack_weixin_qq_tip);

            // The float container and the tip popup appear only when package categories were
            // loaded.
            if (!packageList.isEmpty()) {
                voiceBoard.getFloatContainer().setVisibility(View.VISIBLE);
                InputController.getInstance(skinHost).showMagicPackageTip(skinHost);
            }
        } else if (packageItems.isEmpty()) {
            // Stays visible until data arrives. onMagicVoiceEvent treats a visible progress bar as
            // a reason to reload even when arg1 is not 0.
            progressBar.setVisibility(View.VISIBLE);
        } else {
            voiceBoard.getFloatContainer().setVisibility(View.VISIBLE);


            // The multi-delete bar belongs to VoiceBoard, not to this layout. It is styled and
            // wired here each time the list state is built.
            QQRelativeButtonLayout multiDeleteBtn = (QQRelativeButtonLayout) voiceBoard.getMultiDeleteContainer().findViewById(R.id.multi_delete_btn);
            ImageView multiDeleteIv = (ImageView) voiceBoard.getMultiDeleteContainer().findViewById(R.id.multi_delete_btn_iv);
            TextView multiDeleteTv = (TextView) voiceBoard.getMultiDeleteContainer().findViewById(R.id.multi_delete_btn_tv);
            View multiDeleteCancelBtn = voiceBoard.getMultiDeleteContainer().findViewById(R.id.multi_delete_cancel_btn);
            View multiCancelSplitLine = voiceBoard.getMultiDeleteContainer().findViewById(R.id.multi_delete_cancel_split_line);
            TextView multiDeleteCancelTv = (TextView) voiceBoard.getMultiDeleteContainer().findViewById(R.id.multi_delete_cancel_tv);

            // The two delete icon colors feed a pressed-state selector for the icon and pressed
            // color lists for both labels.
            int[] colors = skinConfig.getDeleteIconColors();
            multiDeleteIv.setImageDrawable(DrawableFactory.createPressedSelector(BitmapHelper.createResourceDrawable(context, R.drawable.ic_face_panel_del, colors[0]),
                    BitmapHelper.createResourceDrawable(context, R.drawable.ic_face_panel_del, colors[1])));
            multiDeleteTv.setTextColor(ColorBlendUtils.createPressedColorStateList(colors[0], colors[1]));
            multiDeleteCancelTv.setTextColor(ColorBlendUtils.createPressedColorStateList(colors[0], colors[1]));
            multiCancelSplitLine.setBackgroundColor(skinConfig.getDividerColor());

            multiDeleteCancelBtn.setOnClickListener(this);
            multiDeleteBtn.setOnClickListener(this);


            listContainer.setVisibility(View.VISIBLE);
            // The maps are fetched before the adapters are created, because needRedDot, isLocked
            // and getVoicePath read them while binding rows.
            voiceInfoMap = mManager.getPackageMap();
            packageStates = mManager.getCategoryMap();
            categoryAdapter = new CategoryAdapter(packageItems);
            // Tab click callback. data is the tab position, checked against the page count before
            // the pager, current adapter and tab scroll are moved. The category id is saved so
            // selectDefaultTab can restore this tab next time.
            categoryAdapter.setItemListener(new PhraseCallback() {
                @Override
                public void accept(Object o, int what, int data) {
                    if (data < pagerAdapter.getCount()) {
                        detailViewPager.setCurrentItem(data);
                        currentAdapter = pagerAdapter.getAdapters().get(data);
                        cateList.smoothScrollToPosition(data);
                        VoiceSharedPrefs.getInstance(context).setMagicPackageCurrentTabId(packageItems.get(data).cateId);
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            cateList.setLayoutManager(layoutManager);
            cateList.setAdapter(categoryAdapter);
            // Turning off change animations stops notifyItemChanged from cross-fading a tab each
            // time the selection moves.
            SimpleItemAnimator animator = (SimpleItemAnimator) cateList.getItemAnimator();
            if (animator != null) {
                animator.setSupportsChangeAnimations(false);
            }
            // All pages and list adapters are built here at once from the same packageItems list
            // the tab strip uses.
            pagerAdapter = new PagerAdapter(context, packageItems);
            detailViewPager.setAdapter(pagerAdapter);
            detailViewPager.setSlideable(false);

            // Must run after both adapters exist, because it reads pagerAdapter.getAdapters() and
            // moves the tab selection.
            selectDefaultTab();

            // With the default skin the pager gets the list background color; other skins leave
            // its background unchanged.
            if (BoardSwitches.isDefaultSkinActive()) {
                detailViewPager.setBackgroundColor(skinConfig.getListBackgroundColor());
            }
            verticalDividerLine.setBackgroundColor(skinConfig.getDividerColor());
            bottomDividerLine.setBackgroundColor(skinConfig.getDividerColor());
            cateList.setBackgroundColor(skinConfig.getListBackgroundColor());
            helpButtonContainer.setBackgroundColor(skinConfig.getListBackgroundColor());
            ViewUtils.setBackground(moreButton, skinConfig.getButtonBackground(minScreenSize));
            moreButton.setOnClickListener(this);
            moreButtonTv.setTextColor(skinConfig.getMoreTextColor());

            // The red dot on the more button follows a preference, which the more button's click
            // clears.
            if (VoiceSharedPrefs.getInstance(context).isMagicPackageMoreBtnRed()) {
                moreRedPoint.setVisibility(View.VISIBLE);
            } else {
                moreRedPoint.setVisibility(View.GONE);
            }

            // Shows the more-button tip once. It is posted 10 ms later so the button has a window
            // position. The flag is set at once, so if showTranslateTip returns early the tip is
            // not tried again.
            if (!VoiceSharedPrefs.getInstance(context).isMagicPackageMoreTipShown()) {
                moreButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTranslateTip(skinHost, moreButton, context.getString(R.string.magic_package_more_tips));
                    }
                }, 10);
                VoiceSharedPrefs.getInstance(context).setMagicPackageMoreTipShown(true);
            }
        }
    }

    /**
     * Replaces the tab content in place, so CategoryAdapter and PagerAdapter keep pointing at the
     * same list. A rebuild of the views is still needed to show the change.
     */
    private void loadPackageItems() {
        packageList = mManager.getPackageList();
        packageItems.clear();
        // The "my voice" category is created fresh each time, holding the manager's current voice
        // items, and always goes first.
        if (!hasCommunityEntry) {
            myVoiceItems = mManager.getVoiceItems();
            MyVoiceCategory category = new MyVoiceCategory(context.getString(R.string.magic_voice_my_voice_package));
            category.items = myVoiceItems;
            packageItems.add(category);
        }
        packageItems.addAll(packageList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Asks the manager for a network refresh, then rebuilds from whatever data is
            // available now.
            case R.id.retry_btn:
                MagicVoicePanelManager.getInstance().refreshPackageData(true);
                loadPackageItems();
                initViews();
                break;
            case R.id.more_btn:
                // Clears the more-button red dot preference, opens the voice package store, closes
                // the toolboard and dismisses the emoji tip before logging the click.
                VoiceSharedPrefs.getInstance(context).setMagicPackageMoreBtnRed(false);
                SplashActivity.openVoicePackageStore(context);
                ToolboardManager.dismissBoard();
                InputController.getInstance(skinHost).dismissEmojiStickTip();
                CClassPingbackLogger.getInstance(context).log("");
                break;
            case R.id.multi_delete_btn:
                // Walks the adapter's own list with an iterator so checked items can be removed
                // while looping. The null footer entry is skipped. The removed items are handed to
                // the manager, then the page's empty view is checked against myVoiceItems.
                ArrayList<MyVoiceItem> itemsForDelete = new ArrayList<>();
                Iterator<MyVoiceItem> iterator = myVoiceAdapter.getItems().iterator();
                while (iterator.hasNext()) {
                    MyVoiceItem item = iterator.next();
                    if (item == null) {
                        continue;
                    }
                    if (myVoiceAdapter.isChecked(item.id)) {
                        iterator.remove();
                        itemsForDelete.add(item);
                    }
                }
                mManager.deleteVoiceItems(itemsForDelete);
                myVoiceAdapter.notifyDataSetChanged();
                if (myVoiceItems.isEmpty()) {
                    updateEmptyView(myVoiceView, myVoiceItems);
                }
                // Leaves multi-select and restores the normal chrome, whether or not anything was
                // deleted.
                exitMultiSelect();
                setBottomBarVisible(false);
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                break;
            case R.id.multi_delete_cancel_btn:
                exitMultiSelect();
                setBottomBarVisible(false);
                break;
        }
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    /**
     * Only a RUNNING task is cancelled and cleared; a finished task reference stays, which
     * playVoice also treats as free.
     */
    private void cancelLoadTask() {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Empty paths are ignored. Two callbacks go to startAudioMonitor: the first starts playback,
     * unless a task is already running, and records a play statistic; the second cancels playback.
     * Both release the audio hooks.
     */
    private void playVoice(final String pkgId,final String cateId, final String voicePath) {
        if (TextUtils.isEmpty(voicePath)) {
            return;
        }
        voiceBoard.startAudioMonitor(new Runnable() {
            @Override
            public void run() {
                if (loadTask == null ||
                        loadTask.getStatus() != AsyncTask.Status.RUNNING) {
                    MagicVoiceStatistics.getInstance().addPackagePlay(pkgId,cateId, 1);
                    loadTask = VoicePlayer.play(voicePath, new Runnable() {
                        @Override
                        public void run() {
                            voiceBoard.releaseAudioHooks();
                        }
                    });
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                cancelLoadTask();
                voiceBoard.releaseAudioHooks();
            }
        });
    }

    /**
     * Marks the item as downloading and redraws its row, then requests the clip unless a request
     * with the same URL tag is already queued. On success the file path and md5 go into the
     * package state, and mode decides whether the clip is sent or previewed.
     */
    private void downloadAndPlayVoice(final VoiceListAdapter adapter, final int selectedPosition, final int mode, final String content) {
        final VoicePackageItem item = adapter.getVoiceAt(selectedPosition);
        item.selected = true;
        adapter.notifyItemChanged(selectedPosition);
        // A duplicate tap only re-marks the row; the request already in flight will clear the mark
        // when its callbacks run.
        if (RequestManager.getInstance().hasTag(item.url)) {
            return;
        }
        // No-cache header, retries off, cache allowed and 4000 ms connect and read timeouts. The
        // URL doubles as the tag used for the duplicate check above.
        Request request = new Request<>(QQPYInputMethodApplication.getApplictionContext(), item.url);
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
            public void onResult(FileEntity result) {
                // The handler stores result.data as the package's file path and the item md5 as
                // its mark. A later md5 mismatch in the row click then forces a new download.
                // checked and dirty make onDestroy persist this.
                String pkgId = item.pkgId;
                VoiceExtraInfo state = getPackageState(pkgId);
                state.author = result.data;
                state.mark = item.md5;
                state.checked = true;
                item.selected = false;
                dirty = true;
                // A hidden page keeps the recorded file but skips playback and row updates.
                if (!pageShowing) {
                    return;
                }
                // Send mode. In the chat or DingTalk editors a muted volume, a connected headset
                // or neither shows the matching tip, and playVoice runs only from the tip's
                // callback. The isQqEditor branch hands the file to recognition. The special
                // editor sends the file with the item text and duration -1.
                if (mode == playNow) {
                    if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) && voiceBoard.isVolumeMuted()) {
                        voiceBoard.showVolumeUpTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice(item.pkgId, categoryAdapter.getSelectedItem().cateName, getVoicePath(item));
                            }
                        });
                        cancelLoadTask();
                    } else if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) && voiceBoard.isHeadsetConnected()) {
                        voiceBoard.showHeadsetTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice("" + item.pkgId, categoryAdapter.getSelectedItem().cateName, getVoicePath(item));
                            }
                        });
                        cancelLoadTask();
                    } else if (ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) {
                        cancelLoadTask();
                        voiceBoard.showGuideTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice("" + item.pkgId, categoryAdapter.getSelectedItem().cateName, getVoicePath(item));
                            }
                        });
                    } else if (ExpressionInputController.isQqEditor()) {
                        voiceBoard.recognizeVoiceFile(getVoicePath(item));
                    } else if (ExpressionInputController.isSpecialEditor()) {
                        voiceBoard.sendVoiceResult(getVoicePath(item), content, -1L);
                    }
                } else if (mode == playDeferred) {
                    // Preview mode. The row becomes the playing row and any other playback is
                    // stopped. Playback reads the path just stored in the package state, and its
                    // completion resets playingIndex to -1 and redraws the row.
                    playingIndex = selectedPosition;
                    cancelLoadTask();
                    voiceBoard.startAudioMonitor(null, null);
                    MagicVoiceStatistics.getInstance().addPackagePlay(item.pkgId, categoryAdapter.getSelectedItem().cateName, 1);
                    loadTask = VoicePlayer.play(getPackageState(pkgId).author, new Runnable() {
                        @Override
                        public void run() {
                            voiceBoard.releaseAudioHooks();
                            playingIndex = -1;
                            adapter.notifyItemChanged(selectedPosition);
                        }
                    });
                }
                adapter.notifyItemChanged(selectedPosition);
            }

            @Override
            public void onProgress(int wroteSize, int readSize, int totalSize) {
                super.onProgress(wroteSize, readSize, totalSize);
                if (!pageShowing) {
                    return;
                }
                item.selected = true;
            }

            // Offline, timeout, server and IO errors map to codes 2, 5, 6 and 7 for
            // VoicePlayer.getErrorMessage; any other type shows no toast. The downloading mark is
            // cleared either way, but the row is redrawn only while the page is showing.
            @Override
            public void onError(AppException e) {
                String errorStr = null;
                if (AppException.ErrorType.OFFLINE == e.type) {
                    errorStr = VoicePlayer.getErrorMessage(2, "");
                } else if (AppException.ErrorType.TIMEOUT == e.type) {
                    errorStr = VoicePlayer.getErrorMessage(5, "");
                } else if (AppException.ErrorType.SERVER == e.type) {
                    errorStr = VoicePlayer.getErrorMessage(6, "");
                } else if (AppException.ErrorType.IO == e.type) {
                    errorStr = VoicePlayer.getErrorMessage(7, "");
                }
                if (errorStr != null) {
                    Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                }

                item.selected = false;
                if (pageShowing) {
                    adapter.notifyItemChanged(selectedPosition);
                }
            }
        };
        // The file name is built from the package id only, so a re-download after an md5 change
        // writes to the same file.
        handler.setDownloadPath(StorageUtil.getMagicPackageDir() + "audio_" + item.pkgId + ".pcm");
        request.setRetryEnabled(false);
        request.setCallback(handler);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * For an empty list it inflates the empty stub once, shows and tints the empty view and hides
     * the list. Otherwise it hides the empty container, which is null when the stub was never
     * inflated, and shows the list.
     */
    private void updateEmptyView(View view, List<MyVoiceItem> items) {
        RecyclerView cateList = (RecyclerView) view.findViewById(R.id.list);
        if (items.isEmpty()) {
            ViewStub stub = (ViewStub) view.findViewById(R.id.my_voice_empty_stub);
            if (stub != null) {
                stub.inflate();
            }
            view.findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
            View emptyContainer = view.findViewById(R.id.empty_bg);
            ImageView emptyImg = (ImageView) emptyContainer.findViewById(R.id.empty_img);
            emptyImg.setColorFilter(NightModeFilter.getNightBackgroundColor());
            TextView emptyTv1 = (TextView) emptyContainer.findViewById(R.id.empty_tv1);
            // tintColor adjusts the fixed colors for night mode; the card behind them gets a
            // tinted white rounded background with radius 10 × minScreenSize.
            emptyTv1.setTextColor(NightModeFilter.tintColor(0xFF666A78));
            TextView emptyTv2 = (TextView) emptyContainer.findViewById(R.id.empty_tv2);
            emptyTv2.setTextColor(NightModeFilter.tintColor(0xFF666A78));
            ViewUtils.setBackground(emptyContainer, DrawableFactory.createRoundedRect(NightModeFilter.tintColor(0xFFFFFFFF),
                    10 * minScreenSize));
            cateList.setVisibility(View.GONE);

        } else {
            View emptyContainer = view.findViewById(R.id.empty_container);
            if (emptyContainer != null) {
                emptyContainer.setVisibility(View.GONE);
            }
            cateList.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Tab strip adapter over packageItems. It tracks the selected position and the selected view,
     * so a click can move the highlight at once without waiting for a rebind.
     */
    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<VoiceCategoryBase> items;
        private View selectedView;
        int selectedPosition;

        CategoryAdapter(List<VoiceCategoryBase> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CategoryViewHolder) holder, position);
        }

        /**
         * Styling and the shared click listener are applied once per holder; bindHolder only sets
         * per-position data.
         */
        public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_package_cate_list_item, parent, false);
            CategoryViewHolder holder = new CategoryViewHolder(view);
            ViewUtils.setBackground(holder.container, skinConfig.getButtonBackground(minScreenSize));
            holder.container.setOnClickListener(clickListener);
            holder.textView.setTextColor(skinConfig.getCategoryTextColor());
            holder.redDot.setImageDrawable(indicatorDrawable);
            holder.redDot.setColorFilter(NightModeFilter.getNightBackgroundColor());
            return holder;
        }

        PhraseCallback itemListener;

        /**
         * The position comes from the tag set in bindHolder, and a missing or non-integer tag ends
         * the click. It stops playback, moves the highlight, and clears the red dot by recording
         * the category version. It then tells itemListener, which moves the pager.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index;
                try {
                    index = (Integer) v.getTag(R.id.container);
                } catch (Exception exception) {
                    return;
                }
                cancelLoadTask();
                playingIndex = -1;

                // The listener is set on the container itself, and View.findViewById returns the
                // view itself when the id matches, so container is v here.
                View container = v.findViewById(R.id.container);
                View redDot = v.findViewById(R.id.iv_red_dot);
                if (container != null) {
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    container.setSelected(true);
                    selectedView = container;

                    selectedPosition = index;
                    VoiceCategoryBase item = getItem(index);
                    selectedCategoryId = item.cateId;
                    // Opening an updated category records its version in the read-state record and
                    // hides the dot at once; dirty makes the record persist.
                    if (needRedDot(item)) {
                        getVoiceInfo((VoiceCategory) item).timestamp = ((VoiceCategory) item).version;
                        getVoiceInfo((VoiceCategory) item).checked = true;
                        dirty = true;
                        if (redDot != null) {
                            redDot.setVisibility(View.GONE);
                        }
                    }
                }
                if (itemListener != null) {
                    itemListener.accept(null, R.id.container, index);
                }
            }
        };

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The position tag is what the click listener reads back. The dot uses INVISIBLE so tab
         * widths stay the same. The selected row's container is remembered so the next click can
         * unselect it.
         */
        public void bindHolder(CategoryViewHolder holder, int position) {
            holder.container.setTag(R.id.container, position);
            holder.textView.setText(items.get(position).cateName);
            holder.redDot.setVisibility(needRedDot(items.get(position)) ? View.VISIBLE : View.INVISIBLE);
            if (selectedPosition == position) {
                holder.container.setSelected(true);
                selectedView = holder.container;
            } else {
                holder.container.setSelected(false);
            }
        }

        // A red dot marks a category updated within the last week that the user has not opened yet
        private boolean needRedDot(VoiceCategoryBase item) {
            // Only package categories with redPoint == 1 can show a dot.
            if (!(item instanceof VoiceCategory)) {
                return false;
            }
            VoiceCategory category = (VoiceCategory) item;
            if (category.redPoint != 1) {
                return false;
            }
            // version is compared as seconds, with 604800 seconds being seven days. Example: now
            // 1,000,000 and version 500,000 differ by 500,000, so the check continues; version
            // 300,000 differs by 700,000 and gets no dot.
            long currentTimestamp = System.currentTimeMillis() / 1000;
            if (currentTimestamp - category.version > 604800L) {
                return false;
            }
            // With no record for the category, the dot shows. With a record, it shows only when
            // the stored timestamp differs from the current version, so a new version brings the
            // dot back.
            if (voiceInfoMap.get(category.cateId) == null) {
                return true;
            }
            if (getVoiceInfo(category).timestamp != category.version) {
                return true;
            }

            return false;
        }

        /**
         * Selects a tab from code. It marks the category as read the same way a click does, then
         * redraws the old and new rows so bindHolder moves the highlight.
         */
        void setSelectedPosition(int index) {
            int previousSelectedPosition = selectedPosition;
            selectedPosition = index;
            VoiceCategoryBase item = getItem(index);
            selectedCategoryId = item.cateId;
            if (item instanceof VoiceCategory) {
                VoiceCategory category = (VoiceCategory) item;
                if (category.redPoint == 1 && needRedDot(item)) {
                    getVoiceInfo(category).timestamp = category.version;
                    getVoiceInfo((VoiceCategory) item).checked = true;
                    dirty = true;
                }
            }
            if (previousSelectedPosition != index) {
                notifyItemChanged(previousSelectedPosition);
            }
            notifyItemChanged(index);
        }


        public void setItemListener(PhraseCallback itemListener) {
            this.itemListener = itemListener;
        }


        /**
         * Returns null for positions outside the list instead of throwing.
         */
        public VoiceCategoryBase getItem(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        /**
         * Used by the statistics calls to label plays and sends with the current tab's name; it
         * reads by selectedPosition with no range check.
         */
        VoiceCategoryBase getSelectedItem() {
            return items.get(selectedPosition);
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            View container;
            TextView textView;
            ImageView redDot;

            CategoryViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                textView = (TextView) itemView.findViewById(R.id.text);
                redDot = (ImageView) itemView.findViewById(R.id.iv_red_dot);
            }
        }
    }

    /**
     * Lists the user's recordings followed by a footer row. Checks for multi-select live in
     * checkedMap keyed by item id, and one click listener serves the row, send button and delete
     * box, told apart by which tag is set.
     */
    class MyVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<MyVoiceItem> items = new ArrayList<>();
        /**
         * Lets the anonymous listeners below notify this adapter, since inside them this refers to
         * the listener.
         */
        MyVoiceAdapter self;
        /**
         * Index 0 colors the footer text, and index 1 highlights the count inside it.
         */
        int[] tipColors;
        /**
         * The row, send button and delete box each carry the position under a different tag id,
         * and the first tag found decides the action. In multi-select mode the row and send taps
         * only toggle the check and redraw the row.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.container) != null) {
                    int position;
                    try {
                        position = (Integer) v.getTag(R.id.container);
                    } catch (Exception exception) {
                        return;
                    }
                    MyVoiceItem item = getItemAt(position);
                    if (multiSelectMode) {
                        if (isChecked(item.id)) {
                            setChecked(item.id, false);
                        } else {
                            setChecked(item.id, true);
                        }
                        self.notifyItemChanged(position);
                        return;
                    }
                    // remoteUrl is checked as a local file path; downloadMyVoice stores the
                    // downloaded file's data there. A missing file with status 1 is downloaded and
                    // then previewed; other statuses only show a toast.
                    if (TextUtils.isEmpty(item.remoteUrl) || !FileUtils.existsNonEmpty(item.remoteUrl)) {
                        if (item.status == 1) {
                            downloadMyVoice(self, position, playDeferred);
                        } else {
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        toggleVoicePlayback(position, item);
                    }
                } else if (v.getTag(R.id.send_tv) != null) {
                    int position;
                    try {
                        position = (Integer) v.getTag(R.id.send_tv);
                    } catch (Exception exception) {
                        return;
                    }
                    MyVoiceItem item = getItemAt(position);
                    if (multiSelectMode) {
                        if (isChecked(item.id)) {
                            setChecked(item.id, false);
                        } else {
                            setChecked(item.id, true);
                        }
                        self.notifyItemChanged(position);
                        return;
                    }
                    // A send is counted before the file check. An empty remoteUrl with status 1
                    // downloads first in send mode. Otherwise the same editor-specific order as
                    // package sends applies, using the recording's fileId and duration for the
                    // special editor.
                    MagicVoiceStatistics.getInstance().addPackageSend(item.id + "", categoryAdapter.getSelectedItem().cateName, 1);
                    PingbackLogger.logKeyValue("", ExpressionInputController.getEditorPackage());
                    if (TextUtils.isEmpty(getItemAt(position).remoteUrl)) {
                        if (item.status == 1) {
                            downloadMyVoice(self, position, playNow);
                        } else {
                            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        }
                    } else if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) && voiceBoard.isVolumeMuted()) {
                        voiceBoard.showVolumeUpTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice(items.get(position).id + "",categoryAdapter.getSelectedItem().cateName, items.get(position).remoteUrl);
                            }
                        });
                        cancelLoadTask();
                    } else if ((ExpressionInputController.isChatEditor() ||
                            ExpressionInputController.isDingTalkEditor()) && voiceBoard.isHeadsetConnected()) {
                        voiceBoard.showHeadsetTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice(items.get(position).id + "",categoryAdapter.getSelectedItem().cateName, items.get(position).remoteUrl);
                            }
                        });
                        cancelLoadTask();
                    } else if (ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) {
                        cancelLoadTask();
                        voiceBoard.showGuideTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice(items.get(position).id + "", categoryAdapter.getSelectedItem().cateName, items.get(position).remoteUrl);
                            }
                        });
                    } else if (ExpressionInputController.isQqEditor()) {
                        voiceBoard.recognizeVoiceFile(items.get(position).remoteUrl);
                    } else if (ExpressionInputController.isSpecialEditor()) {
                        voiceBoard.sendVoiceResult(items.get(position).remoteUrl, items.get(position).fileId, items.get(position).duration);
                    }
                } else if (v.getTag(R.id.delete_container) != null) {
                    int position;
                    try {
                        position = (Integer) v.getTag(R.id.delete_container);
                    } catch (Exception exception) {
                        return;
                    }
                    MyVoiceItem item = getItemAt(position);
                    if (isChecked(item.id)) {
                        setChecked(item.id, false);
                    } else {
                        setChecked(item.id, true);
                    }
                    self.notifyItemChanged(position);
                }
            }
        };

        /**
         * Any current playback is cancelled first. Tapping the playing row stops it, and any other
         * row starts playing. The completion callback resets playingIndex only if it still points
         * at this row. Example: row 2 plays, row 4 is tapped, playingIndex becomes 4, and row 2's
         * later completion leaves 4 alone.
         */
        private void toggleVoicePlayback(final int position, final MyVoiceItem item) {
            cancelLoadTask();
            if (playingIndex == position) {
                playingIndex = -1;
                self.notifyItemChanged(position);
            } else {
                playingIndex = position;
                self.notifyItemChanged(position);
                voiceBoard.startAudioMonitor(null, null);
                MagicVoiceStatistics.getInstance().addPackagePlay(item.id + "", categoryAdapter.getSelectedItem().cateName, 1);
                loadTask = VoicePlayer.play(item.remoteUrl, new Runnable() {
                    @Override
                    public void run() {
                        voiceBoard.releaseAudioHooks();
                        if (playingIndex == position) {
                            playingIndex = -1;
                        }
                        self.notifyItemChanged(position);
                    }
                });
            }
        }

        /**
         * Only the row container starts multi-select. The first long click enters the mode with
         * that item checked, shows the delete bar and redraws every row. Later long clicks toggle
         * checks. Returning true consumes the event, so no click fires after it.
         */
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getTag(R.id.container) != null) {
                    int position;
                    try {
                        position = (Integer) v.getTag(R.id.container);
                    } catch (Exception exception) {
                        return false;
                    }
                    MyVoiceItem item = getItemAt(position);
                    if (!multiSelectMode) {
                        multiSelectMode = true;
                        setChecked(item.id, true);
                        setBottomBarVisible(true);
                        self.notifyDataSetChanged();
                    } else {
                        if (isChecked(item.id)) {
                            setChecked(item.id, false);
                        } else {
                            setChecked(item.id, true);
                        }
                        self.notifyItemChanged(position);
                    }
                    return true;
                }
                return false;
            }
        };

        public List<MyVoiceItem> getItems() {
            return items;
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the source list
         * do not show until setItems is called.
         */
        MyVoiceAdapter(List<MyVoiceItem> items) {
            this.items.addAll(items);
            // A trailing null entry renders the count tip footer
            if (!this.items.isEmpty()) {
                this.items.add(null);
            }
            self = this;
            tipColors = skinConfig.getTipColors();
        }

        /**
         * Ids never set count as unchecked.
         */
        boolean isChecked(long id) {
            Boolean checked = checkedMap.get(id);
            if (checked == null) {
                return false;
            }
            return checked;
        }

        void setChecked(long id, boolean checked) {
            checkedMap.put(id, checked);
        }

        /**
         * Keyed by item id rather than position, so checks stay on the right items when removals
         * shift positions.
         */
        HashMap<Long, Boolean> checkedMap = new HashMap<>();

        /**
         * Replaces the content, drops all checks and re-adds the footer. It does not notify;
         * showPage sets the adapter again afterwards.
         */
        void setItems(List<MyVoiceItem> items) {
            this.items.clear();
            this.items.addAll(items);
            checkedMap.clear();
            if (!this.items.isEmpty()) {
                this.items.add(null);
            }
        }

        void clearChecked() {
            checkedMap.clear();
        }

        @Override
        public MyVoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MyVoiceViewHolder) holder, position);
        }

        /**
         * The delete box uses a selector between two transparent rounded rectangles with radius 8
         * × minScreenSize. They differ only in stroke width, 1 when normal and 2 when selected, so
         * checked rows get a thicker border.
         */
        public MyVoiceViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_package_my_list_item, parent, false);
            MyVoiceViewHolder holder = new MyVoiceViewHolder(view);
            ViewUtils.setBackground(holder.container, skinConfig.getItemBackground(minScreenSize));
            ViewUtils.setBackground(holder.sendView, skinConfig.getItemSelectedBackground(minScreenSize));
            holder.sendView.setTextColor(skinConfig.getTitleTextColor());
            holder.textView.setTextColor(skinConfig.getTextColorList());
            holder.tipText.setTextColor(tipColors[0]);
            holder.container.setOnClickListener(clickListener);
            holder.container.setOnLongClickListener(longClickListener);
            holder.deleteContainer.setOnClickListener(clickListener);

            holder.sendView.setOnClickListener(clickListener);
            holder.imageView.setColorFilter(NightModeFilter.getNightBackgroundColor());

            Drawable selectedDrawable = DrawableFactory.createRoundedRectWithStroke(0x00FFFFFF,
                    8 * minScreenSize, 0x663399FF, 2);
            Drawable normalDrawable = DrawableFactory.createRoundedRectWithStroke(0x00FFFFFF,
                    8 * minScreenSize, 0x663399FF, 1);
            Drawable drawable = DrawableFactory.createSelectedSelector(normalDrawable, selectedDrawable);
            ViewUtils.setBackground(holder.deleteContainer, drawable);
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The last position is the footer, the null entry the constructor and setItems append. The
         * count shown is items.size() - 1; three recordings give four entries and the footer at
         * position 3 shows 3. The span with the second tip color starts at offset 7 and is as long
         * as the count's digits.
         */
        public void bindHolder(MyVoiceViewHolder holder, final int position) {
            if (position == items.size() - 1) {
                holder.container.setVisibility(View.GONE);
                holder.tipContainer.setVisibility(View.VISIBLE);
                holder.deleteContainer.setVisibility(View.GONE);
                String num = "" + (items.size() - 1);
                SpannableStringBuilder text = new SpannableStringBuilder("" + num + "/100 条  长按可删除 -");
                text.setSpan(new ForegroundColorSpan(tipColors[1]), 7, 7 + num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tipText.setText(text);
                return;
            }
            MyVoiceItem item = items.get(position);
            // Tags carry the position to the shared click and long-click listeners.
            holder.container.setTag(R.id.container, position);
            holder.sendView.setTag(R.id.send_tv, position);
            holder.deleteContainer.setTag(R.id.delete_container, position);
            holder.container.setVisibility(View.VISIBLE);
            holder.tipContainer.setVisibility(View.GONE);


            holder.textView.setText(items.get(position).fileId);
            if (playingIndex == position) {
                holder.textView.setSelected(true);
                holder.textView.setEnabled(true);
            } else {
                holder.textView.setSelected(false);
                holder.textView.setEnabled(true);
            }

            // Status 1 items show the community icon and flag. favorite is set while
            // downloadMyVoice runs, so here it shows the loading view. Other items load fileUrl
            // through Glide with a white border 2 × minScreenSize wide over a placeholder.
            if (item.status == 1) {
                holder.imageView.setImageResource(R.drawable.app_voice_community_icon);
                holder.flagIv.setVisibility(View.VISIBLE);
                if (item.favorite) {
                    holder.loadingView.setVisibility(View.VISIBLE);
                } else {
                    holder.loadingView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.flagIv.setVisibility(View.INVISIBLE);
                holder.loadingView.setVisibility(View.INVISIBLE);
                Glide.with(context).load(item.fileUrl).placeholder(R.drawable.voice_photo_occupancy)
                        .transform(new BorderTransformation(minScreenSize * 2f, Color.WHITE)).into(holder.imageView);
            }

            // The playing row shows the bundled sound animation from the app assets.
            if (playingIndex == position) {
                holder.gifContainer.setVisibility(View.VISIBLE);
                Glide.with(context).load("file:///android_asset/voice/voice_animat_sound.gif").into(holder.volumeGif);
            } else {
                holder.gifContainer.setVisibility(View.INVISIBLE);
            }

            // Multi-select swaps the send button for the delete box; checked items select the box
            // and show the check mark.
            if (multiSelectMode) {
                holder.sendView.setVisibility(View.INVISIBLE);
                holder.deleteContainer.setVisibility(View.VISIBLE);
                if (isChecked(item.id)) {
                    holder.deleteContainer.setSelected(true);
                    holder.checkMarkIv.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteContainer.setSelected(false);
                    holder.checkMarkIv.setVisibility(View.GONE);
                }
            } else {
                holder.sendView.setVisibility(View.VISIBLE);
                holder.deleteContainer.setVisibility(View.GONE);
            }
        }


        /**
         * Returns null outside the range and also for the footer, whose entry is null.
         */
        public MyVoiceItem getItemAt(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        class MyVoiceViewHolder extends RecyclerView.ViewHolder {
            View container;
            TextView textView;
            TextView sendView;
            ImageView imageView;
            TextView tipText;
            View tipContainer;
            ImageView volumeGif;
            View gifContainer;
            View deleteContainer;
            ImageView checkMarkIv;
            ImageView flagIv;
            View loadingView;

            MyVoiceViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                textView = (TextView) itemView.findViewById(R.id.text);
                sendView = (TextView) itemView.findViewById(R.id.send_tv);
                imageView = (ImageView) itemView.findViewById(R.id.img);
                tipText = (TextView) itemView.findViewById(R.id.tip_text);
                tipContainer = itemView.findViewById(R.id.tip_container);
                volumeGif = (ImageView) itemView.findViewById(R.id.volume_gif);
                gifContainer = itemView.findViewById(R.id.gif_container);
                deleteContainer = itemView.findViewById(R.id.delete_container);
                checkMarkIv = (ImageView) itemView.findViewById(R.id.check_mark_iv);
                flagIv = (ImageView) itemView.findViewById(R.id.iv_flag);
                loadingView = itemView.findViewById(R.id.voice_loading);
            }
        }
    }

    /**
     * List for one package category. selectedPosition is the last tapped row, and lastClickTime
     * debounces taps. Package items keep their download state in packageStates, and isLocked gates
     * share-only items.
     */
    class VoiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<VoicePackageItem> items = new ArrayList<>();
        VoiceListAdapter self;
        PhraseCallback itemListener;
        int selectedPosition;
        RecyclerView recyclerView;
        long lastClickTime = 0;

        VoiceListAdapter(List<VoicePackageItem> items, RecyclerView recyclerView) {
            this.items.addAll(items);
            self = this;
            this.recyclerView = recyclerView;
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice, magic package and cache directories are created before any tap can
                // start a download into them.
                FileUtils.createDirectory(StorageUtil.getVoiceDir());
                FileUtils.createDirectory(StorageUtil.getMagicPackageDir());
                FileUtils.createDirectory(StorageUtil.getVoiceCacheDir());
                long currentTime = System.currentTimeMillis();
                // Taps closer than 500 ms to the last accepted tap are dropped, and only accepted
                // taps move lastClickTime. Example: accepted at 1000, 1300 and 1450 dropped, 1600
                // accepted.
                if (currentTime - lastClickTime < 500) {
                    return;
                }
                lastClickTime = currentTime;
                int position;

                if (v.getTag(R.id.container) != null) {
                    try {
                        position = (Integer) v.getTag(R.id.container);
                    } catch (Exception exception) {
                        return;
                    }
                } else if (v.getTag(R.id.send_tv) != null) {
                    try {
                        position = (Integer) v.getTag(R.id.send_tv);

                    } catch (Exception exception) {
                        return;
                    }
                } else {
                    return;
                }

                // A locked item opens a share popup instead of playing or sending. When the popup
                // reports an action, one event is logged for actions 1 to 5. isNew and checked are
                // then set on the package state, which isLocked reads as unlocked, and dirty makes
                // it persist.
                final VoicePackageItem pkg = getVoiceAt(position);
                if (isLocked(pkg)) {
                    SharePopup sharePopup = new SharePopup(context, skinHost) {
                        @Override
                        protected String getTitle() {
                            return context.getString(R.string.quick_phrase_detail_share_hint);
                        }

                        @Override
                        protected ShareSender getSender() {
                            return shareHelper;
                        }

                        @Override
                        protected void onShareDone(int action, boolean done) {
                            switch (action) {
                                case 1:
                                    PingbackLogger.logEvent(new String[]{""});
                                    break;
                                case 2:
                                    PingbackLogger.logEvent(new String[]{""});
                                    break;
                                case 3:
                                    PingbackLogger.logEvent(new String[]{""});
                                    break;
                                case 4:
                                    PingbackLogger.logEvent(new String[]{""});
                                    break;
                                case 5:
                                    PingbackLogger.logEvent(new String[]{""});
                                    break;
                            }
                            getPackageState(pkg.pkgId).isNew = true;
                            getPackageState(pkg.pkgId).checked = true;
                            dirty = true;
                        }

                        @Override
                        protected boolean hasHeadImage() {
                            return true;
                        }
                    };
                    sharePopup.show(skinHost.getAnimator().getKeyboardView());
                    return;
                }

                // Row tap: informs the listener, moves the selection and redraws the previous row.
                // A download is needed when there is no path, the file is missing or empty, or the
                // stored mark differs from the item md5.
                if (v.getTag(R.id.container) != null) {
                    if (itemListener != null) {
                        itemListener.accept(null, R.id.container, position);
                    }
                    int previous = self.selectedPosition;
                    self.selectedPosition = position;
                    self.notifyItemChanged(previous);

                    if (TextUtils.isEmpty(getVoicePath(pkg)) || !FileUtils.existsNonEmpty(getVoicePath(pkg))
                            || (packageStates.get(pkg.pkgId) != null &&
                            getPackageState(pkg.pkgId).mark != null &&
                            !TextUtils.equals(getPackageState(pkg.pkgId).mark, pkg.md5))) {
                        downloadAndPlayVoice(self, position, playDeferred, pkg.text);
                    } else {
                        // With a current file the row toggles playback like the my-voice list: the
                        // same row stops, another row starts. Completion clears playingIndex only
                        // if it still points at this row.
                        cancelLoadTask();
                        if (playingIndex == position) {
                            playingIndex = -1;
                            self.notifyItemChanged(position);
                        } else {
                            playingIndex = position;
                            self.notifyItemChanged(position);
                            voiceBoard.startAudioMonitor(null, null);
                            MagicVoiceStatistics.getInstance().addPackagePlay(pkg.pkgId, categoryAdapter.getSelectedItem().cateName, 1);
                            final int finalPos = position;
                            loadTask = VoicePlayer.play(getVoicePath(pkg), new Runnable() {
                                @Override
                                public void run() {
                                    voiceBoard.releaseAudioHooks();
                                    if (finalPos == playingIndex) {
                                        playingIndex = -1;
                                    }
                                    self.notifyItemChanged(finalPos);
                                }
                            });
                        }
                    }

                } else if (v.getTag(R.id.send_tv) != null) {
                    // Send tap: moves the selection, logs the send for the current editor and
                    // counts it for the tab. With no stored path it downloads in send mode;
                    // otherwise it follows the editor-specific order used after downloads.
                    int previous = self.selectedPosition;
                    self.selectedPosition = position;
                    if (itemListener != null) {
                        itemListener.accept(null, R.id.send_tv, position);
                    }
                    PingbackLogger.logKeyValue("", ExpressionInputController.getEditorPackage());
                    MagicVoiceStatistics.getInstance().addPackageSend(pkg.pkgId, categoryAdapter.getSelectedItem().cateName, 1);
                    self.notifyItemChanged(previous);
                    if (TextUtils.isEmpty(getVoicePath(pkg))) {
                        cancelLoadTask();
                        downloadAndPlayVoice(self, position, playNow, getVoiceText(pkg));
                    } else if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) && voiceBoard.isVolumeMuted()) {
                        voiceBoard.showVolumeUpTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice("" + pkg.pkgId,categoryAdapter.getSelectedItem().cateName, getVoicePath(pkg));
                            }
                        });
                    } else if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) && voiceBoard.isHeadsetConnected()) {
                        cancelLoadTask();
                        voiceBoard.showHeadsetTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice("" + pkg.pkgId, categoryAdapter.getSelectedItem().cateName, getVoicePath(pkg));
                            }
                        });
                    } else if (ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) {
                        cancelLoadTask();
                        voiceBoard.showGuideTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice("" + pkg.pkgId, categoryAdapter.getSelectedItem().cateName, getVoicePath(pkg));
                            }
                        });
                    } else if (ExpressionInputController.isQqEditor()) {
                        voiceBoard.recognizeVoiceFile(getVoicePath(pkg));
                    } else if (ExpressionInputController.isSpecialEditor()) {
                        voiceBoard.sendVoiceResult(getVoicePath(pkg), getVoiceText(pkg), -1L);
                    }
                }
            }
        };

        @Override
        public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VoiceViewHolder) holder, position);
        }

        public VoiceViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.magic_package_list_item, parent, false);
            VoiceViewHolder holder = new VoiceViewHolder(view);
            ViewUtils.setBackground(holder.container, skinConfig.getItemBackground(minScreenSize));
            ViewUtils.setBackground(holder.sendView, skinConfig.getItemSelectedBackground(minScreenSize));
            holder.sendView.setTextColor(skinConfig.getTitleTextColor());
            holder.textView.setTextColor(skinConfig.getTextColorList());
            holder.container.setOnClickListener(clickListener);
            holder.sendView.setOnClickListener(clickListener);

            // The loading view gets a transparent first color followed by the skin loading color
            // twice, and a circle animation.
            int[] colorArray = new int[]{0x00FFFFFF, skinConfig.getLoadingColor(), skinConfig.getLoadingColor()};
            holder.progress.setColors(colorArray);
            holder.progress.setLoadingAnimation(AnimationUtils.loadAnimation(context, R.anim.circle_animation));

            // A negative attribute in a state set means "state absent", so the lock icon takes the
            // text color for the disabled state. The first frame takes the text color for enabled
            // and not selected, with Color.RED as the fallback for both.
            int[] state = new int[]{
                    -android.R.attr.state_enabled
            };
            holder.lockIcon.setColorFilter(skinConfig.getTextColorList().getColorForState(state, Color.RED));

            int[] selectedState = new int[]{
                    -android.R.attr.state_selected,
                    android.R.attr.state_enabled
            };
            holder.firstFrame.setColorFilter(skinConfig.getTextColorList().getColorForState(selectedState, Color.RED));
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Locked rows show only the lock and the share label and disable the text, then return
         * before any playback state is drawn. Unlocked rows show the send label, a spinner while
         * item.selected marks a download, and the animation on the playing row.
         */
        public void bindHolder(VoiceViewHolder holder, final int position) {
            VoicePackageItem item = items.get(position);
            holder.container.setTag(R.id.container, position);
            holder.sendView.setTag(R.id.send_tv, position);
            holder.textView.setText(items.get(position).text);

            if (isLocked(item)) {
                holder.firstFrame.setVisibility(View.INVISIBLE);
                holder.volumeGif.setVisibility(View.INVISIBLE);
                holder.progress.setVisibility(View.INVISIBLE);
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.sendView.setText(R.string.share);
                holder.textView.setSelected(false);
                holder.textView.setEnabled(false);

                return;
            }
            holder.sendView.setText(R.string.magic_voice_send);
            holder.lockIcon.setVisibility(View.INVISIBLE);


            if (item.selected) {
                holder.progress.setVisibility(View.VISIBLE);
            } else {
                holder.progress.setVisibility(View.INVISIBLE);
            }

            if (playingIndex == position) {
                holder.volumeGif.setVisibility(View.VISIBLE);
                // The locally tinted animation is used once the executor has converted it; before
                // that the remote constant is loaded.
                if (volumeGifPath == null) {
                    Glide.with(context).load(VoiceConstants.magicPackageVolumeGifUrl).into(holder.volumeGif);
                } else {
                    Glide.with(context).load(new File(volumeGifPath)).into(holder.volumeGif);
                }

                holder.firstFrame.setVisibility(View.INVISIBLE);
                holder.textView.setSelected(true);
                holder.textView.setEnabled(true);
                holder.container.setSelected(true);
            } else {
                holder.container.setSelected(false);
                if (item.selected) {
                    holder.firstFrame.setVisibility(View.INVISIBLE);
                    holder.volumeGif.setVisibility(View.INVISIBLE);
                } else {
                    holder.firstFrame.setVisibility(View.VISIBLE);
                    holder.volumeGif.setVisibility(View.INVISIBLE);
                }
                // Clearing the Glide request on non-playing rows stops a recycled holder from
                // keeping an animation from an earlier binding.
                Glide.with(context).clear(holder.volumeGif);
                holder.textView.setSelected(false);
                holder.textView.setEnabled(true);
            }
        }

        // Share-locked items stay locked until the user has shared them once
        private boolean isLocked(VoicePackageItem item) {
            // Only items with forceShare == 1 can be locked. They stay locked until a state exists
            // for the package with isNew set. The existence check comes first, so a mere lookup
            // does not add an entry to packageStates.
            if (item.forceShare == 1) {
                VoiceExtraInfo voiceExtraInfo = packageStates.get(item.pkgId);
                if (voiceExtraInfo == null) {
                    return true;
                }
                return !getPackageState(item.pkgId).isNew;
            }
            return false;
        }

        /**
         * Returns null outside the range; callers in the click path use the position read from a
         * bound tag.
         */
        public VoicePackageItem getVoiceAt(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        class VoiceViewHolder extends RecyclerView.ViewHolder {
            View container;
            TextView textView;
            TextView sendView;
            ImageView imageView;
            ImageView lockIcon;
            LoadingView progress;
            ImageView volumeGif;
            ImageView firstFrame;

            VoiceViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.container);
                textView = (TextView) itemView.findViewById(R.id.text);
                sendView = (TextView) itemView.findViewById(R.id.send_tv);
                imageView = (ImageView) itemView.findViewById(R.id.img);
                lockIcon = (ImageView) itemView.findViewById(R.id.lock_iv);
                progress = (LoadingView) itemView.findViewById(R.id.progress);
                volumeGif = (ImageView) itemView.findViewById(R.id.volume_gif);
                firstFrame = (ImageView) itemView.findViewById(R.id.first_frame);
            }
        }
    }


    /**
     * Returns null when the package has no state, without creating one. Otherwise it returns the
     * author field, where the download handler stores the file path.
     */
    private String getVoicePath(VoicePackageItem item) {
        VoiceExtraInfo state = packageStates.get(item.pkgId);
        if (state == null) {
            return null;
        }
        return getPackageState(item.pkgId).author;
    }

    private String getVoiceText(VoicePackageItem item) {
        return item.text;
    }

    /**
     * Downloads a my-voice recording whose status is 1. localPath serves as both the request URL
     * and the duplicate-check tag. favorite marks the download in progress, the result goes into
     * remoteUrl, and the file is written to the manager's path for the item id.
     */
    private void downloadMyVoice(final MyVoiceAdapter adapter, final int selectedPosition, final int mode) {
        final MyVoiceItem item = adapter.getItemAt(selectedPosition);
        item.favorite = true;
        adapter.notifyItemChanged(selectedPosition);
        if (RequestManager.getInstance().hasTag(item.localPath)) {
            return;
        }
        Request request = new Request<>(QQPYInputMethodApplication.getApplictionContext(), item.localPath);
        request.addHeader("Cache-Control", "no-cache");
        request.setTag(item.localPath);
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
                // The result is stored on the item itself rather than in a state map; dirty is
                // still set.
                item.remoteUrl = result.data;
                item.favorite = false;
                dirty = true;
                if (!pageShowing) {
                    return;
                }
                // Send mode follows the same editor order as package sends, but with the
                // recording's remoteUrl and fileId. Preview mode starts playback on this row and
                // resets playingIndex when it ends.
                if (mode == playNow) {
                    if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) && voiceBoard.isVolumeMuted()) {
                        voiceBoard.showVolumeUpTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice(item.id + "",categoryAdapter.getSelectedItem().cateName, item.remoteUrl);
                            }
                        });
                        cancelLoadTask();
                    } else if ((ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) && voiceBoard.isHeadsetConnected()) {
                        voiceBoard.showHeadsetTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice(item.id + "",categoryAdapter.getSelectedItem().cateName, item.remoteUrl);
                            }
                        });
                        cancelLoadTask();
                    } else if (ExpressionInputController.isChatEditor() || ExpressionInputController.isDingTalkEditor()) {
                        cancelLoadTask();
                        voiceBoard.showGuideTip(new Runnable() {
                            @Override
                            public void run() {
                                playVoice(item.id + "",categoryAdapter.getSelectedItem().cateName, item.remoteUrl);
                            }
                        });
                    } else if (ExpressionInputController.isQqEditor()) {
                        voiceBoard.recognizeVoiceFile(item.remoteUrl);
                    } else if (ExpressionInputController.isSpecialEditor()) {
                        voiceBoard.sendVoiceResult(item.remoteUrl, item.fileId, -1L);
                    }
                } else if (mode == playDeferred) {
                    playingIndex = selectedPosition;
                    cancelLoadTask();
                    voiceBoard.startAudioMonitor(null, null);
                    MagicVoiceStatistics.getInstance().addPackagePlay(item.id + "",categoryAdapter.getSelectedItem().cateName, 1);
                    loadTask = VoicePlayer.play(item.remoteUrl, new Runnable() {
                        @Override
                        public void run() {
                            voiceBoard.releaseAudioHooks();
                            playingIndex = -1;
                            adapter.notifyItemChanged(selectedPosition);
                        }
                    });
                }
                adapter.notifyItemChanged(selectedPosition);
            }

            @Override
            public void onProgress(int wroteSize, int readSize, int totalSize) {
                super.onProgress(wroteSize, readSize, totalSize);
                if (!pageShowing) {
                    return;
                }
                item.favorite = true;
            }

            @Override
            public void onError(AppException e) {
                // Error codes and toasts match the package download handler. The in-progress mark
                // is cleared either way, and the row is redrawn only while the page is showing.
                String errorStr = null;
                if (AppException.ErrorType.OFFLINE == e.type) {
                    errorStr = VoicePlayer.getErrorMessage(2, "");
                } else if (AppException.ErrorType.TIMEOUT == e.type) {
                    errorStr = VoicePlayer.getErrorMessage(5, "");
                } else if (AppException.ErrorType.SERVER == e.type) {
                    errorStr = VoicePlayer.getErrorMessage(6, "");
                } else if (AppException.ErrorType.IO == e.type) {
                    errorStr = VoicePlayer.getErrorMessage(7, "");
                }
                if (errorStr != null) {
                    Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
                }
                item.favorite = false;
                if (pageShowing) {
                    adapter.notifyItemChanged(selectedPosition);
                }
            }
        };
        handler.setDownloadPath(MagicVoicePanelManager.getInstance().getVoiceFilePath(item.id));
        request.setRetryEnabled(false);
        request.setCallback(handler);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Shows a bubble tip above the anchor. It returns early when a hardware keyboard is not
     * hidden, when a tip is already showing, when the text is empty, or when the keyboard view has
     * no window token. All sizes are fixed numbers multiplied by the minimum screen scale.
     */
    private void showTranslateTip(SkinComponents skinHost, final View anchor, String tipText) {
        Resources resources = context.getResources();
        if (resources.getConfiguration().hardKeyboardHidden
                != Configuration.HARDKEYBOARDHIDDEN_YES) {
            return;
        }
        if (translatePopup != null
                && translatePopup.isShowing()) {
            return;
        }

        if (TextUtils.isEmpty(tipText)) {
            return;
        }

        // The width is derived from the text's display length. Example at scale 1 with a display
        // length of 10 and a shadow radius of 7: viewWidth = (10 × 28 + 40) + 2 × 7 = 334 and
        // viewHeight = 72 + 14 = 86.
        long width = StringHelper.getDisplayLength((CharSequence) tipText);
        float scale = ScreenScaler.getMinScale();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.translate_set_tip_layout, null);
        BubbleTextView contentText = (BubbleTextView) contentView.findViewById(R.id.text);
        contentText.setArrowDirection(BubbleStyle.ArrowDirection.Down);
        contentText.setArrowWidth(14 * scale);
        contentText.setArrowHeight(8 * scale);
        contentText.setCornerRadius(6 * scale);
        contentText.setArrowPosPolicy(BubbleStyle.ArrowPosPolicy.TargetCenter);
        contentText.setArrowTo(anchor);
        contentText.setFillColor(NightModeFilter.tintColor(0xFF3399FF));
        contentText.setText(tipText);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * scale);
        contentText.setTextColor(NightModeFilter.tintColor(Color.WHITE));
        int shadowRadius = (int) (7 * scale);
        contentText.setShadow(true, shadowRadius, (int) (3 * scale), 0x4C3399FF);

        int viewWidth = (int) ((width * 28 + 40) * scale) + 2 * shadowRadius;
        int viewHeight = (int) (72 * scale) + 2 * shadowRadius;

        translatePopup = new AutoDismissPopupWindow(contentView,
                viewWidth, viewHeight, false);
        // The popup does not take input-method focus, and the transparent background lets outside
        // touches reach it.
        translatePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // dismiss popup window when click outside of it
        translatePopup.setOutsideTouchable(true);
        translatePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

        View parent = skinHost.getAnimator().getKeyboardView();
        int w = parent.getWidth();
        int[] parentOffset = new int[2];
        parent.getLocationInWindow(parentOffset);
        int[] offset = new int[2];
        anchor.getLocationInWindow(offset);
        // The anchor's window position is offset by the keyboard view's window position before
        // placing the popup.
        offset[0] += parentOffset[0];
        offset[1] += parentOffset[1];
        // The bubble's right edge is aligned with the anchor's right edge. If that passes the
        // keyboard width, it is pulled back to leave a 10 × scale margin. Example: anchor at 900,
        // 100 wide, keyboard 1080 wide gives x = 666, which fits. y sits viewHeight above the
        // anchor, lowered by 17 × scale so the arrow overlaps it.
        int x = offset[0] + anchor.getWidth() - viewWidth;
        if (x + viewWidth > w) {
            x = w - viewWidth - (int) (10 * scale);
        }
        int y = (int) (offset[1] - viewHeight + 17 * scale);
        IBinder windowToken = parent.getWindowToken();
        if (windowToken == null) {
            return;
        }
        translatePopup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT,
                x, y);
    }

    /**
     * Get-or-create: a missing entry is created and put into packageStates, so any call adds an
     * entry that onDestroy may later save.
     */
    private VoiceExtraInfo getPackageState(String pkgId) {
        VoiceExtraInfo info = packageStates.get(pkgId);
        if (info == null) {
            info = new VoiceExtraInfo(pkgId);
            packageStates.put(pkgId, info);
        }
        return info;
    }

    /**
     * Get-or-create for the category's read-state record. A new record is built from the category
     * id and version with checked set, and is put into voiceInfoMap.
     */
    private VoiceFileInfo getVoiceInfo(VoiceCategory category) {
        VoiceFileInfo info = voiceInfoMap.get(category.cateId);
        if (info == null) {
            info = new VoiceFileInfo(category.cateId, category.version);
            info.checked = true;
            voiceInfoMap.put(category.cateId, info);
        }
        return info;
    }


    /**
     * Builds every page view and list adapter once in the constructor. instantiateItem and
     * destroyItem only attach and detach those prebuilt views. POSITION_NONE makes the pager drop
     * and re-add pages whenever it is notified.
     */
    public class PagerAdapter extends android.support.v4.view.PagerAdapter {
        Context ctx;
        List<RecyclerView.Adapter> adapters;
        List<VoiceCategoryBase> items;
        ArrayList<View> pageViews = new ArrayList<>();

        public PagerAdapter(Context ctx, List<VoiceCategoryBase> items) {
            super();
            this.ctx = ctx;
            this.items = items;
            populatePages();
        }

        /**
         * One page per category in items order, so adapters and pageViews share indexes with the
         * tabs. The my-voice page also sets myVoiceView and myVoiceAdapter on the outer page,
         * which showPage and the multi-delete handler use. Other pages show their category's
         * packages, with the empty view hidden.
         */
        private void populatePages() {
            adapters = new ArrayList<>();
            for (final VoiceCategoryBase item : items) {
                View pageView = inflater.inflate(R.layout.magic_package_list, null);
                final RecyclerView cateList = (RecyclerView) pageView.findViewById(R.id.list);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                cateList.setLayoutManager(layoutManager);
                if (item instanceof MyVoiceCategory) {
                    MyVoiceCategory category = (MyVoiceCategory) item;
                    updateEmptyView(pageView, category.items);
                    myVoiceView = pageView;
                    myVoiceAdapter = new MyVoiceAdapter(category.items);
                    cateList.setAdapter(myVoiceAdapter);
                    SimpleItemAnimator animator = (SimpleItemAnimator) cateList.getItemAnimator();
                    if (animator != null) {
                        animator.setSupportsChangeAnimations(false);
                    }
                    adapters.add(myVoiceAdapter);
                } else {
                    VoiceCategory category = (VoiceCategory) item;
                    if (pageView.findViewById(R.id.empty_container) != null) {
                        pageView.findViewById(R.id.empty_container).setVisibility(View.GONE);
                    }
                    VoiceListAdapter adapter = new VoiceListAdapter(category.packages, cateList);
                    cateList.setAdapter(adapter);
                    SimpleItemAnimator animator = (SimpleItemAnimator) cateList.getItemAnimator();
                    if (animator != null) {
                        animator.setSupportsChangeAnimations(false);
                    }
                    adapters.add(adapter);
                }
                pageViews.add(pageView);
            }
        }

        /**
         * Index-aligned with the tab positions; selectDefaultTab and the tab listener read the
         * adapter for a tab from here.
         */
        List<RecyclerView.Adapter> getAdapters() {
            return adapters;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Pages are keyed by the view itself, because instantiateItem returns the page view.
            return v == o;
        }
    }

}
