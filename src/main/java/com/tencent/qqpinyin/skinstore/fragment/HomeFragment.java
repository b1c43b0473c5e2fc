/*
 * Hosts a four-tab home screen (quick phrases, skins, bubbles, voice packages) in a ViewPager
 * whose child fragments come from initDatas, and routes incoming argument bundles to the right tab
 * or detail screen. Routing runs twice: processArguments once when the activity is created, and
 * handeBundle whenever the host passes a bundle; the mIsChanged flag lets the first handeBundle
 * skip a tab switch that processArguments already made. Broadcast receivers registered in onCreate
 * and removed in onDestroy track the chosen skin, finished skin engine work, package installs and
 * completed downloads. Delayed work goes through mHandler so onDestroy can drop whatever is still
 * pending.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.app.api.skin.SkinInterface;
import com.tencent.qqpinyin.common.api.SkinInstallStateCallbackInterface;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.immersionbar.components.BaseImmersionFragment;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.report.sogou.PairedEventReport;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.AppProcessLauncher;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseListActivity;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseSearchActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinSearchActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.SkinDownloader;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.manager.SkinStorePrefs;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper.SkinShareInfo;
import com.tencent.qqpinyin.skinstore.callback.SkinStoreNavigator;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.FixedIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.home.widge.indicator.slidebar.ScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.slidebar.SlideScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.HomePrefUtils;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;
import com.tencent.qqpinyin.widget.flowview.AutoFlowable;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;

/**
 * Tab positions are fixed by initDatas: 0 quick phrases, 1 skin store, 2 bubble list, 3 voice
 * packages; the goto methods, the search button and the visibility logging all rely on these
 * indices.
 */
@RouterSchema("app/HomeFragment")
public class HomeFragment extends BaseImmersionFragment implements View.OnClickListener, SkinStoreNavigator, AutoFlowable {
    private static final String SP_KEY_SETTING_RED_POINT = "sp_key_setting_red_point";

    /**
     * Fallback tab titles, used when the resource array is missing or does not have exactly four
     * entries.
     */
    private static final String[] LABELS = new String[]{"萌语", "皮肤", "气泡", "语音包"};

    /**
     * Application context taken in onAttach, so it stays usable for preferences and providers
     * after the activity is gone.
     */
    private Context mContext;
    private Dialog mProgressDialog;

    private View mSettingRedPoint;
    private ViewPager mViewPager;
    private ImageView mIvSearch;
    private IndicatorPagerHelper indicatorViewPager;
    private HomeListener mOnHomeListener;

    private TabPagerAdapter mViewPagerAdapter;
    /**
     * Id of the skin in use: loaded from the account in onCreate, updated by the skin broadcasts,
     * and handed to skin search.
     */
    private long mSkinUsedId;
    private DialogFragment mDialogFragment;
    private NetworkStateBroadcastReceiver mNetworkReceiver;
    private String mTypeId;

    private String mTo;
    private boolean mIsFromLauncher;
    /**
     * True when processArguments already switched tabs; the next matching branch in handeBundle
     * clears it instead of switching a second time.
     */
    private boolean mIsChanged;

    /**
     * Receives two kinds of broadcast: package added or replaced, which reports the installed
     * package name, and download complete, which hands the download id to the installer.
     */
    private BroadcastReceiver mApkInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                // For the package scheme the data string has the form "package:<name>", so
                // substring(8) strips the eight-character prefix. The length guard returns early
                // when nothing follows the prefix.
                String packageName = intent.getDataString();
                if (TextUtils.isEmpty(packageName) || packageName.length() <= 8) {
                    return;
                }
                packageName = packageName.substring(8);
                PairedEventReport.getInstance().recordByKey(packageName);
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing extra gives -1, which is passed on as is.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                SkinDownloader.installDownloadedApk(context, downloadId);
            }
        }
    };
    private Bundle mBundle;
    /**
     * Switch and detail broadcasts update mSkinUsedId; a missing id extra yields 0.
     * Engine-complete runs any stored bundle through handleSkin once, then clears it so a later
     * broadcast does not repeat it.
     */
    private BroadcastReceiver mSkinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN".equals(action)
                    || "com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(action)) {
                long skinId = intent.getLongExtra("key_checked_skin_id", 0);
                setSkinUsedId(skinId);
            } else if ("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE".equals(action)) {
                if (mBundle != null) {
                    handleSkin(mBundle);
                    mBundle = null;
                }
            }
        }
    };
    private String mFrom;
    private String mIsLocal;
    private String mUrl;
    private String mPicUrl;
    private String mText;

    /**
     * Only posts delayed runnables, because handleMessage adds nothing to the base class;
     * onDestroy removes whatever is still queued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity.getApplicationContext();
        // The host activity must implement HomeListener, otherwise this cast throws
        // ClassCastException.
        mOnHomeListener = (HomeListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN");
        intentFilter.addAction("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN");
        intentFilter.addAction("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE");
        getActivity().registerReceiver(mSkinReceiver, intentFilter);

        // Package broadcasts carry a package: data URI and only match a filter with that scheme.
        // Download broadcasts carry no data, so they need a second, scheme-free filter on the same
        // receiver.
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        getActivity().registerReceiver(mApkInstallReceiver, intentFilter);

        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        getActivity().registerReceiver(mApkInstallReceiver, downloadFilter);

        mSkinUsedId = SkinInterface.AccountManager.getInstance(mContext).getLastUsedSkinId();

        SettingProcessBroadcastReceiver.sendSettingBroadcast(mContext, 24);

        Bundle args = getArguments();
        if (args != null) {
            mIsFromLauncher = args.getBoolean("is_from_laucher", false);
        }

        // Logs the once-only event before the reset, then the events for this session: an extra
        // one when opened from the launcher, and one every time.
        PingbackLogger.logOnce("c46");
        PingbackLogger.reset();
        if (mIsFromLauncher) {
            PingbackLogger.logEvent(new String[]{"c147"});
        }
        PingbackLogger.logEvent(new String[]{"c170"});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        AutoLayoutScaler.applyScale(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Created once and reused; it is registered on every start and unregistered on every stop,
        // so it is only active while the fragment is started.
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkStateBroadcastReceiver();
        }

        if (getContext() != null) {
            mNetworkReceiver.register(getContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mNetworkReceiver != null && getContext() != null) {
            mNetworkReceiver.unregister(getContext());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mIvSearch must be set first: the page-change listener from initIndicator toggles it, and
        // initTopView dereferences it without a null check.
        mIvSearch = $(view, R.id.iv_navigation_search);
        initIndicator(view, getContext());
        initTopView(view, getContext());
    }

    @Override
    protected View getStatusView() {
        return $(getView(), R.id.status_bar_view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so indicatorViewPager already exists; the result decides
        // whether the next handeBundle skips its tab switch.
        mIsChanged = processArguments();
    }

    /**
     * Picks the start tab from the key_to and position arguments and returns true if it switched.
     * For example, "voice_package_cate" goes to tab 3; a missing key_to with no position goes to
     * tab 1. A key such as "quick_phrase" with position 2 switches nothing and returns false.
     */
    private boolean processArguments() {
        Bundle args = getArguments();
        if (indicatorViewPager == null || args == null) {
            return false;
        }
        mTo = args.getString("key_to");
        int position = args.getInt("position", -1);
        mIsFromLauncher = args.getBoolean("is_from_laucher", false);
        if ("bubble_list".equals(mTo)) {
            gotoBubbleListPage();
            return true;
        } else if (!"skin_store".equals(mTo) && !"skin_store_diy".equals(mTo)
                && !"skin_store_detail".equals(mTo)) {
            if ("voice_package_store".equals(mTo)) {
                gotoVoicePackageStore();
                return true;
            } else if ("voice_package_cate".equals(mTo)) {
                gotoVoicePackageStore();
                return true;
            } else if ("voice_package_list".equals(mTo)) {
                gotoVoicePackageStore();
                return true;
            } else if ("voice_package_store".equals(mTo)) {
                gotoVoicePackageStore();
                return true;
            } else if (position == -1) {
                gotoSkinStore();
                return true;
            }
        } else {
            gotoSkinStore();
            return true;
        }
        return false;
    }

    /**
     * Each case waits 1000 ms on mHandler before acting. A local skin path starts a remote install
     * that drives the progress dialog. Otherwise a nonzero skin id opens its detail page, richer
     * when a URL is present, and a zero id opens the skin popped from SkinStorePrefs if one is
     * valid.
     */
    private void handleSkin(Bundle args) {
        if (args == null) {
            return;
        }
        String localSkinPath = args.getString("local_skin_path");

        if (!TextUtils.isEmpty(localSkinPath)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SkinInstallStateCallbackInterface.SkinInstallStateCallbackStub callback = new SkinInstallStateCallbackInterface.SkinInstallStateCallbackStub() {
                        @Override
                        public void onStart() throws RemoteException {
                            showProgress();
                        }

                        @Override
                        public void onSuccess() throws RemoteException {
                            hideProgress();
                        }

                        @Override
                        public void onInstalled(String shareTitle, String shareContent, String zipUrl, boolean isSpecial) throws RemoteException {
                            hideProgress();
                            SkinShareInfo info = new SkinShareInfo(shareContent, shareTitle, zipUrl, false);
                            info.isSpecial = isSpecial;
                            SkinHaveATryActivity.launch(getActivity(), info);
                        }

                        @Override
                        public void onFailed() throws RemoteException {
                            hideProgress();
                        }
                    };
                    RemoteServiceProxy.getInstance(getActivity()).installLocalSkin(localSkinPath, callback);
                }
            }, 1000);
        } else {
            final long skinId = args.getLong(KEY_SKIN_ID, 0);
            if (skinId != 0) {
                // With a URL the extra fields are stored in members, and the runnable reads them
                // when it fires; a second call within the delay would overwrite them.
                if (!TextUtils.isEmpty(args.getString(KEY_URL))) {
                    mIsLocal = args.getString(KEY_IS_LOCAL);
                    mUrl = args.getString(KEY_URL);
                    mPicUrl = args.getString(KEY_PIC_URL);
                    mText = args.getString(KEY_TEXT);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SkinDetailActivity.startActionForActivity(getActivity(), skinId, mIsLocal, mUrl, mPicUrl, mText);
                        }
                    }, 1000);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty mFrom is reported as "share".
                            String from = TextUtils.isEmpty(mFrom) ? "share" : mFrom;
                            SkinDetailActivity.startAction(getActivity(), from, skinId, "");
                        }
                    }, 1000);
                }
                SettingProcessBroadcastReceiver.sendSettingBroadcast(getActivity(), 137);
            } else {
                if (SkinStorePrefs.getInstance(getActivity()).isSkinValid()) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Pops inside the runnable, so the stored id is taken only when the
                            // screen actually opens.
                            long skinId = SkinStorePrefs.getInstance(getActivity()).popSkinId();
                            SkinDetailActivity.startAction(getActivity(), "settings", skinId, "");
                            SettingProcessBroadcastReceiver.sendSettingBroadcast(getActivity(), 137);
                        }
                    }, 1000);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate.
        getActivity().unregisterReceiver(mSkinReceiver);
        // One unregister call removes both filters registered for this receiver in onCreate.
        getActivity().unregisterReceiver(mApkInstallReceiver);

        // Drops pending handleSkin runnables so none opens a screen on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        AppProcessLauncher.stopService(mContext);
    }

    private void initIndicator(View rootView, @NonNull Context context) {
        FixedIndicatorView mIndicatorView = $(rootView, R.id.siv_skin_store_indicator);

        // All sizes go through AutoLayoutScaler so the bar and tabs scale with the screen width
        // like the rest of the layout.
        int mScrollBarMarginBottom = AutoLayoutScaler.scaleWidth(9f);
        float mScrollBarHeight = AutoLayoutScaler.scaleWidth(3f);

        SlideScrollBar scrollBar = new SlideScrollBar(getActivity(), 0xFF0084FF, mScrollBarMarginBottom, ScrollBar.Gravity.BOTTOM, mScrollBarHeight);
        scrollBar.setBottomMargin(AutoLayoutScaler.scaleWidth(36f));
        mIndicatorView.setScrollBar(scrollBar);

        int mTabWidth = AutoLayoutScaler.scaleWidth(90f);
        int mTabHeight = AutoLayoutScaler.scaleWidth(51f);

        mIndicatorView.setSplitMethod(2);
        mIndicatorView.setOnTransitionListener(new IndicatorColorBuilder()
                .build(mTabWidth, mTabHeight, true));

        mViewPager = $(rootView, R.id.vp_home_content);
        mViewPager.setOffscreenPageLimit(-1);

        // Ties the indicator and pager together; getCurrentItem and setCurrentItem are called
        // through this helper everywhere else in the class.
        indicatorViewPager = new IndicatorPagerHelper(mIndicatorView, mViewPager);

        List<Pair<String, Fragment>> fragments = initDatas(context);

        mViewPagerAdapter = new TabPagerAdapter(context, getChildFragmentManager(), fragments);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(View preItemView, int preItemIndex, int currentItemIndex) {
                // Tab 2, the bubble list, has no search page, so the button is hidden there.
                boolean isShow = currentItemIndex == 0 || currentItemIndex == 1 || currentItemIndex == 3;
                // 搜索按钮只在萌语、皮肤和语音包页显示
                if (mIvSearch != null) {
                    mIvSearch.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
        // The listener is registered before the adapter is set, so the visibility logic is already
        // in place when the helper switches pages.
        indicatorViewPager.setAdapter(mViewPagerAdapter);
    }


    private void initTopView(View rootView, Context context) {
        ImageView ivGotoSettings = $(rootView, R.id.iv_navigation_settings);

        mSettingRedPoint = $(rootView, R.id.v_navigation_settings_red);
        // The preference defaults to true, so the red point gets its background until settings has
        // been opened once; the radius is half of 36 scaled units.
        if (isShowSettingRedPoint()) {
            GradientDrawable pointBg = DrawableFactory.createRoundedRect(0xFFFF0000, AutoLayoutScaler.scaleWidth(36 / 2f));
            DeprecatedViewHelper.setBackground(mSettingRedPoint, pointBg);
        }

        //搜索
        Drawable drawable = BitmapHelper.createStatefulDrawableFromResource(context,
                R.drawable.ic_navigation_skin_search,
                0xFF202020,
                0x7F202020);
        mIvSearch.setImageDrawable(drawable);

        //设置
        ivGotoSettings.setImageDrawable(BitmapHelper.createStatefulDrawableFromResource(context,
                R.drawable.ic_navigation_settings,
                0xFF202020,
                0x7F202020));
        ivGotoSettings.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
    }


    @Override
    public long getSkinUsedId() {
        return mSkinUsedId;
    }

    public void setSkinUsedId(long id) {
        mSkinUsedId = id;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean isShowSettingRedPoint() {
        return HomePrefUtils.getHomeBooleanOrDefault(getActivity(), SP_KEY_SETTING_RED_POINT, true);
    }

    private void setShowSettingRedPoint(boolean isShow) {
        HomePrefUtils.setHomeBoolean(mContext, SP_KEY_SETTING_RED_POINT, isShow);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_navigation_search: //搜索
                // When the host is showing its base-mode tip, the search tap is ignored.
                if (mOnHomeListener != null && mOnHomeListener.isShowBaseModeWarmTip()) {
                    return;
                }
                int position = indicatorViewPager.getCurrentItem();
                if (position == 0) {    // 萌语tab，跳转到快捷短语搜索页
                    QuickPhraseSearchActivity.start(getActivity());
                } else if (position == 1) {
                    // Hot tags come from the skin store page if it exists; otherwise an empty list
                    // is passed.
                    Fragment fragment = mViewPagerAdapter.getFragment(1);
                    ArrayList datas = new ArrayList<>();
                    if (fragment != null && fragment instanceof SkinStoreFragment) {
                        datas = ((SkinStoreFragment) fragment).getHotTags();
                    }
                    SkinSearchActivity.launch(getActivity(), datas, mSkinUsedId);
                    PingbackLogger.logEvent(new String[]{"c35"});
                } else if (position == 3) {
                    RouterBus.getInstance().build("home://VoicePackageSearchActivity").navigation(getActivity());
                }
                break;
            case R.id.iv_navigation_settings:
                // The red point is cleared and persisted on the first settings tap, so later
                // launches skip its background.
                if (isShowSettingRedPoint()) {
                    mSettingRedPoint.setVisibility(View.GONE);
                    setShowSettingRedPoint(false);
                }
                PingbackLogger.logEvent(new String[]{"c34"});
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible, logs an event for the current tab. After that,
        // visibility either resumes or pauses auto-flow on the current child.
        if (getUserVisibleHint()) {
            Context context = AppContextHolder.getInstance().getContext();
            if (indicatorViewPager != null && context != null) {
                int position = indicatorViewPager.getCurrentItem();
                if (position == 0) {
                    CClassPingbackLogger.getInstance(context).log("c148");
                } else if (position == 1) {
                    CClassPingbackLogger.getInstance(context).log("c28");
                } else if (position == 2) {
                    CClassPingbackLogger.getInstance(context).log("c191");
                } else if (position == 3) {
                    CClassPingbackLogger.getInstance(context).log("c284");
                }
            }
        }
        if (getUserVisibleHint()) {
            onResumeAutoFlow();
        } else {
            onPauseAutoFlow();
        }
    }

    /**
     * Forwards to the current child if it implements AutoFlowable. indicatorViewPager is created
     * together with the adapter in initIndicator, so the adapter check covers it too.
     */
    @Override
    public void onResumeAutoFlow() {
        if (mViewPagerAdapter == null) {
            return;
        }
        int currentPage = indicatorViewPager.getCurrentItem();
        Fragment fragment = mViewPagerAdapter.getFragment(currentPage);
        if (fragment != null && fragment instanceof AutoFlowable) {
            ((AutoFlowable) fragment).onResumeAutoFlow();
        }
    }

    @Override
    public void onPauseAutoFlow() {
        if (mViewPagerAdapter == null) {
            return;
        }
        int currentPage = indicatorViewPager.getCurrentItem();
        Fragment fragment = mViewPagerAdapter.getFragment(currentPage);
        if (fragment != null && fragment instanceof AutoFlowable) {
            ((AutoFlowable) fragment).onPauseAutoFlow();
        }
    }

    /**
     * Creates the dialog lazily and reuses it; it cannot be cancelled by back or outside taps, so
     * only hideProgress closes it. The show call is skipped when the dialog is already up or the
     * activity is finishing.
     */
    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(getActivity(), R.style.HotCateDictDialogStyle);
            mProgressDialog.setContentView(R.layout.dialog_skin_used_progress);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        }

        if (!mProgressDialog.isShowing() && !getActivity().isFinishing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideProgress() {
        if (mProgressDialog != null && !getActivity().isFinishing()) {
            try {
                mProgressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void gotoMineFragment() {
        if (mOnHomeListener != null) {
            mOnHomeListener.gotoMineFragment(2);
        }
    }

    public void gotoMessageFragment() {
        if (mOnHomeListener != null) {
            mOnHomeListener.gotoMessageFragment();
        }
    }

    @Override
    public void gotoSkinCategoryPage() {

    }

    @Override
    public void gotoSkinProductionPage() {

    }

    /**
     * Routes a bundle from the host. Quick-phrase keys always switch to tab 0 and may open a
     * follow-up screen. Bubble and voice keys honour mIsChanged. Skin-store keys and unknown keys
     * fall through to the posted block below, which gives the bundle to the skin store page first.
     */
    @Override
    public void handeBundle(Bundle args) {
        if (indicatorViewPager == null || args == null) {
            return;
        }
        mTo = args.getString("key_to");
        mIsFromLauncher = args.getBoolean("is_from_laucher", false);
        if ("quick_phrase_store".equals(mTo)) {
            gotoQuickPhraseStore();
            return;
        } else if ("quick_phrase".equals(mTo)) {
            gotoQuickPhraseStore();
            int which = args.getInt("position", 0);
            SkinHaveATryActivity.launchQuickPhrase(getActivity(), which);
            return;
        } else if ("quick_phrase_cate".equals(mTo)) {
            gotoQuickPhraseStore();
            String cateId = args.getString("cateId");
            QuickPhraseDetailActivity.start(getActivity(), cateId);
            return;
        } else if ("quick_phrase_type".equals(mTo)) {
            mTypeId = args.getString("typeId");
            // Adds the shared theme off the main thread; the tab switch below happens right away,
            // and the word dialog is shown through mViewPager.post once the task finishes.
            new HttpAsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... strings) {
                    String themeId = strings[0];
                    return IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(mContext).addSharedTheme(themeId);
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    if (mViewPager != null) {
                        mViewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                showQuickPhraseWordDialog();
                            }
                        });
                    }
                }
            }.execute(mTypeId);
            gotoQuickPhraseStore();
            return;
        } else if ("quick_phrase_list".equals(mTo)) {
            gotoQuickPhraseStore();
            String mid = args.getString("mid");
            QuickPhraseListActivity.startWithMid(getActivity(), mid);
            return;
        } else if ("quick_phrase_mine".equals(mTo)) {
            return;
        } else if ("bubble_list".equals(mTo)) {
            if (mIsChanged) {
                mIsChanged = false;
            } else {
                gotoBubbleListPage();
            }
            return;
        } else if ("skin_store".equals(mTo) || "skin_store_diy".equals(mTo)
                || "skin_store_detail".equals(mTo)) {
            if (mIsChanged) {
                mIsChanged = false;
            } else {
                gotoSkinStore();
            }
        } else if ("voice_package_store".equals(mTo)) {
            if (mIsChanged) {
                mIsChanged = false;
            } else {
                gotoVoicePackageStore();
            }
            return;
        } else if ("voice_package_cate".equals(mTo)) {
            if (mIsChanged) {
                mIsChanged = false;
            } else {
                gotoVoicePackageStore();
            }
            // The detail or list screen opens whether or not the tab switch was skipped.
            String cateId = args.getString("cateId");
            RouterBus.getInstance().build("home://VoicePackageDetailActivity")
                    .with("cateId", cateId)
                    .navigation(getActivity());
            return;
        } else if ("voice_package_list".equals(mTo)) {
            if (mIsChanged) {
                mIsChanged = false;
            } else {
                gotoVoicePackageStore();
            }
            String mid = args.getString("mid");
            RouterBus.getInstance().build("home://VoicePackageListActivity")
                    .with("mid", mid)
                    .navigation(getActivity());
            return;
        } else if ("voice_package_store".equals(mTo)) {
            if (mIsChanged) {
                mIsChanged = false;
            } else {
                gotoVoicePackageStore();
            }
            return;
        }
        // 皮肤商店跳转以及未识别的跳转，都交给皮肤商店页处理
        if (mViewPager != null) {
            // Posted so the pager has attached its children before getFragment(1) is read. If the
            // skin store does not handle the bundle, the tab switch follows the same mIsChanged
            // rule as the other branches.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    final Fragment fragment = mViewPagerAdapter.getFragment(1);
                    boolean handled = false;
                    if (fragment != null && fragment instanceof SkinStoreFragment) {
                        SkinStoreFragment storeFragment = (SkinStoreFragment) fragment;
                        storeFragment.setPendingBundle(args);
                        handled = storeFragment.handleSkinArguments(args);
                    }
                    if (!handled) {
                        if (mIsChanged) {
                            mIsChanged = false;
                        } else {
                            gotoSkinStore();
                        }
                    }
                }
            });
        }
    }

    /**
     * Dismisses any showing instance, then reuses it and shows it again in the child fragment
     * manager. Exceptions from dismiss or show, such as showing after state is saved, are caught
     * and printed.
     */
    private void showQuickPhraseWordDialog() {
        try {
            if (mDialogFragment != null) {
                mDialogFragment.dismiss();
            }
            if (mDialogFragment == null) {
                mDialogFragment = (DialogFragment) Fragment.instantiate(mContext, QuickPhraseWordDialogFragment.class.getName());
            }
            mDialogFragment.show(getChildFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void gotoQuickPhraseStore() {
        if (indicatorViewPager != null) {
            indicatorViewPager.setCurrentItem(0, false);
        }
    }

    private void gotoSkinStore() {
        if (indicatorViewPager != null) {
            indicatorViewPager.setCurrentItem(1, false);
        }
    }

    private void gotoBubbleListPage() {
        if (indicatorViewPager != null) {
            indicatorViewPager.setCurrentItem(2, false);
        }
    }

    private void gotoVoicePackageStore() {
        if (indicatorViewPager != null) {
            indicatorViewPager.setCurrentItem(3, false);
            // Opening the voice tab also refreshes the package data and its red dot; these calls
            // run only when the pager exists.
            IMagicVoiceInterface.MagicVoiceProvider2.getInstance(mContext).updatePackage(null);
            IMagicVoiceInterface.MagicVoiceProvider2.getInstance(mContext).updateMagicPackageRedDot();
        }
    }

    private List<Pair<String, Fragment>> initDatas(@NonNull Context context) {
        String[] labels = context.getResources().getStringArray(R.array.home_top_indicator_label);
        if (labels == null || labels.length != LABELS.length) {
            labels = LABELS;
        }

        // The skin, quick-phrase and bubble pages receive the same argument bundle as this
        // fragment, so they can read the routing keys themselves. The voice page comes from the
        // router without it.
        Bundle arguments = getArguments();
        List<Pair<String, Fragment>> fragments = new ArrayList<>();
        Fragment qpFragment = Fragment.instantiate(context, QuickPhraseFragment.class.getName(), arguments);
        Fragment skinStoreFragment = Fragment.instantiate(context, SkinStoreFragment.class.getName(), arguments);
        Fragment bubbleListFragment = Fragment.instantiate(context, BubbleListFragment.class.getName(), arguments);
        Fragment voiceFragment = RouterBus.getInstance().build("home/VoicePackageFragment").getFragment();

        // List order sets the tab indices used throughout this class.
        fragments.add(Pair.create(labels[0], qpFragment));
        fragments.add(Pair.create(labels[1], skinStoreFragment));
        fragments.add(Pair.create(labels[2], bubbleListFragment));
        fragments.add(Pair.create(labels[3], voiceFragment));
        return fragments;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Tags are cleared before the scale is applied again, so the existing view tree is
        // rescaled for the new configuration.
        AutoLayoutScaler.clearAutoLayoutTags(getView());
        AutoLayoutScaler.applyScale(getView());
    }

    /**
     * Supplies a text tab view and a ready-made fragment for each (title, fragment) pair. A null
     * list gives a count of zero and null fragments.
     */
    public static class TabPagerAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {

        private LayoutInflater inflater;
        private List<Pair<String, Fragment>> tabs;

        public TabPagerAdapter(@NonNull Context context, FragmentManager manager, List<Pair<String, Fragment>> tabs) {
            super(manager);

            this.inflater = LayoutInflater.from(context);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup parent) {
            // The colour state list is set only when a view is inflated; reused views keep it,
            // while scaling, text and tag are applied on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_skin_store_tab_top, parent, false);
                ColorStateList selectedList = DrawableFactory.createSelectedColorList(0xFF666A78, 0xFF202020);
                ((TextView) convertView).setTextColor(selectedList);
            }
            AutoLayoutScaler.applyScale(convertView);

            TextView tabItemView = (TextView) convertView;
            tabItemView.setText(tabs.get(position).first);
            // The tag stores the tab index.
            tabItemView.setTag(position);
            return tabItemView;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs == null ? null : tabs.get(position).second;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so all pages are rebuilt.
            return PagerAdapter.POSITION_NONE;
        }

    }


    private static final String KEY_BG_ID = "bg_id";

    private static final String KEY_INDEX = "key_index";

    private static final String KEY_FROM = "key_from";
    /**
     * These keys are read by handleSkin: a nonzero skin id opens its detail page, and a non-empty
     * URL chooses the variant that also takes the local flag, picture URL and text.
     */
    private static final String KEY_SKIN_ID = "key_skin_id";
    private static final String KEY_IS_LOCAL = "key_is_local";
    private static final String KEY_URL = "key_url";
    private static final String KEY_PIC_URL = "key_pic_url";
    private static final String KEY_TEXT = "key_text";

}
