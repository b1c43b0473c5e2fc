/*
 * Hosts a skin store with three tabs (recommend, category, DIY) in a ViewPager driven by an
 * indicator, and routes arguments, broadcasts and events either to tab switches or to skin detail
 * and DIY screens. onAttach captures the application context and the parent navigator, onCreate
 * registers a broadcast receiver on that context, and onViewCreated builds the tabs before reading
 * arguments, because every tab switch is a no-op while tabIndicator is null. When the creation
 * arguments already switched the tab, argumentsHandled lets the next handleSkinArguments call skip
 * repeating that switch once. Delayed screen launches go through a main-looper handler whose
 * pending work onDestroy removes, along with the receiver and EventBus registrations.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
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
import android.widget.TextView;

import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.StateFlags;
import com.tencent.qqpinyin.network.UpdateService;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.AppProcessLauncher;
import com.tencent.qqpinyin.settings.LocalSkinInstallService;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.app.api.skin.SkinInterface;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.callback.SkinStoreNavigator;
import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.manager.SkinStorePrefs;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.FixedIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;
import com.tencent.qqpinyin.widget.flowview.AutoFlowable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SkinStoreNavigator so child tabs can request tab switches and read the used skin id,
 * with gotoMineFragment forwarded to the parent fragment; implements AutoFlowable by delegating to
 * whichever cached tab is current.
 */
public class SkinStoreFragment extends BaseFragment implements SkinStoreNavigator, AutoFlowable {


    private Context appContext;
    private RequestPermissionDialog permissionDialog;
    /**
     * Id of the skin in use, read at view creation and replaced by SWITCH_SKIN or DETAIL_SKIN
     * broadcasts; buildTabs copies the value at build time into tab arguments, so later changes
     * reach the tabs only through getSkinUsedId.
     */
    private long usedSkinId;
    private IndicatorPagerHelper tabIndicator;
    private TabPagerAdapter tabAdapter;
    private Dialog progressDialog;
    /**
     * Fallback titles used when the string array resource has fewer than three entries; order
     * matches tab positions 0, 1 and 2.
     */
    private static final String[] tabNames = new String[]{"热门", "分类", "DIY"};
    /**
     * Arguments waiting to open a skin detail screen; consumed and set to null either by the
     * ENGINE_COMPLETE broadcast or by handleSkinArguments while privacy state is not initialized.
     */
    private Bundle pendingBundle;
    /**
     * True when initFromArguments already switched the tab, so the next matching branch in
     * handleSkinArguments only clears the flag instead of switching again.
     */
    private boolean argumentsHandled;
    private SkinStoreNavigator callback;
    private String fromPage;
    private String toPage;
    private String bgId;
    private String isLocal;
    private String url;
    private String picUrl;
    private String text;
    /**
     * Parsed from bgId: 0 when bgId does not parse, unchanged when bgId is empty. Passed to every
     * DIY screen launch.
     */
    private int skinId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // Unchecked cast: the parent fragment must implement SkinStoreNavigator or this throws
        // ClassCastException; with no parent it is null and gotoMineFragment does nothing.
        callback = (SkinStoreNavigator) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE");
        filter.addAction("com.tencent.qqpinyin.action.QQ_USER_LOGIN");
        filter.addAction("com.tencent.qqinput.action.ACTION_GOTO_SKIN_DIY");
        // Registered on the application context, not the activity, so it must be unregistered in
        // onDestroy against that same context.
        appContext.registerReceiver(skinReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_store, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoLayoutScaler.applyScale(view);
        // Read before setupTabs because buildTabs copies this value into each tab's arguments.
        usedSkinId = SkinInterface.AccountManager.getInstance(appContext).getUsedSkinId();
        setupTabs(view, getActivity());

        // Runs after setupTabs so that the goto methods called by initFromArguments find a
        // non-null tabIndicator.
        pendingBundle = getArguments();
        argumentsHandled = initFromArguments();

        SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 24);
        EventBus.getDefault().register(this);
        AppProcessLauncher.openKeyboardSkin(appContext);
    }

    /**
     * 处理参数；
     *
     * @return 是否处理参数
     */
    private boolean initFromArguments() {
        // getArguments must be non-null here or this throws. Position 1 and 2 select category and
        // DIY, position 0 or key_to skin_store selects recommend. Example: position -1 with key_to
        // skin_store_diy returns false here, whereas handleSkinArguments maps the same input to
        // the DIY tab.
        Bundle arguments = getArguments();
        toPage = arguments.getString("key_to");
        int position = arguments.getInt("position", -1);
        boolean handled = true;
        if (1 == position) {
            gotoSkinCategoryPage();
        } else if (2 == position) {
            gotoSkinProductionPage();
        } else if ((position == 0) || "skin_store".equals(toPage)) {
            gotoSkinRecommendPage();
        } else {
            handled = false;
        }

        return handled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateFlags stateFlags) {
        // Forwards only when at least one flag is set; a StateFlags with both flags false is
        // dropped.
        if (stateFlags != null && (stateFlags.getEnabledFlag() || stateFlags.getVisibleFlag())) {
            AppProcessLauncher.updateUserProfile(appContext, stateFlags.getEnabledFlag(), stateFlags.getVisibleFlag());
        }
    }


    /**
     * Stores every routing field from the bundle, then switches the tab. Returns true when a tab
     * branch matched, when a pending skin detail was scheduled (checked only while privacy state
     * is uninitialized), or when bg_id is non-empty. Example: position 2 right after
     * initFromArguments also handled position 2 only clears argumentsHandled and still returns
     * true.
     */
    public boolean handleSkinArguments(Bundle bundle) {
        fromPage = bundle.getString("key_from");
        toPage = bundle.getString("key_to");
        bgId = bundle.getString("bg_id");

        isLocal = bundle.getString("key_is_local");
        url = bundle.getString("key_url");
        picUrl = bundle.getString("key_pic_url");
        text = bundle.getString("key_text");
        int position = bundle.getInt("position", -1);
        boolean handled = false;
        if (1 == position) {
            // Consumes the one-shot flag, so a later call with the same position does switch.
            if (argumentsHandled) {
                argumentsHandled = false;
            } else {
                gotoSkinCategoryPage();
            }
            handled = true;
        } else if (2 == position || "skin_store_diy".equals(toPage)) {
            if (argumentsHandled) {
                argumentsHandled = false;
            } else {
                gotoSkinProductionPage();
            }
            handled = true;
        } else if ((position == 0) || "skin_store".equals(toPage)) {
            if (argumentsHandled) {
                argumentsHandled = false;
            } else {
                gotoSkinRecommendPage();
            }
            handled = true;
        }
        if (!PrivacyStateUtils.isInitialized()) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // The pending bundle is dropped after this attempt, whether or not it scheduled
            // anything.
            boolean downloadSkin = pendingBundle != null && openSkinFromBundle(pendingBundle);
            pendingBundle = null;
            handled = handled ? handled : downloadSkin;
        }

        // A non-empty bg_id alone makes the call count as handled.
        handled = !TextUtils.isEmpty(bgId) || handled;

        // Runs on every call after the tab switch, so skinId is parsed before any DIY launch
        // scheduled here.
        applyBgIdAndDiy(appContext);
        return handled;
    }

    /**
     * A null argument keeps the existing pending bundle rather than clearing it.
     */
    public void setPendingBundle(Bundle bundle) {
        if (bundle != null)
            this.pendingBundle = bundle;
    }

    /**
     * Parses bgId into skinId, for example "123" gives 123 and "abc" gives 0. For a skin_store_diy
     * target it only notifies a skin update when getLastSkinSwitchTime is zero or less; otherwise
     * it posts the DIY launch to the handler, so it runs after the current message finishes.
     */
    private void applyBgIdAndDiy(Context context) {
        if (!TextUtils.isEmpty(bgId)) {
            try {
                skinId = Integer.parseInt(bgId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                skinId = 0;
            }
        }

        if (SettingsManager.getInstance().getLastSkinSwitchTime() <= 0) {
            if ("skin_store_diy".equals(toPage)) {
                AppProcessLauncher.notifySkinUpdate(appContext, true);
            }
        } else {
            if ("skin_store_diy".equals(toPage)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SkinDIYActivity.startAction(getActivity(), 0, skinId, 0);
                    }
                });
            }
        }
    }

    /**
     * A nonzero key_skin_id schedules a detail screen one second later and sends broadcast code
     * 137. The branch is chosen by the url field set earlier by handleSkinArguments, and only that
     * branch then reloads the detail fields from this bundle. With id 0 it falls back to a stored
     * id when SkinStorePrefs reports it valid; popSkinId runs inside the delayed runnable, not
     * immediately. Returns whether anything was scheduled.
     */
    private boolean openSkinFromBundle(Bundle bundle) {
        final long id = bundle.getLong("key_skin_id", 0);
        if (id != 0) {
            if (!TextUtils.isEmpty(url)) {
                isLocal = bundle.getString("key_is_local");
                url = bundle.getString("key_url");
                picUrl = bundle.getString("key_pic_url");
                text = bundle.getString("key_text");
                // Runnables call getActivity when they run, one second later; onDestroy removes
                // any that have not run yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SkinDetailActivity.startActionForActivity(getActivity(), id, isLocal, url, picUrl, text);
                    }
                }, 1000);
            }
            else
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A missing key_from is reported as share.
                        String from = TextUtils.isEmpty(fromPage) ? "share" : fromPage;
                        SkinDetailActivity.startAction(getActivity(), from, id, "");
                    }
                }, 1000);
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 137);
            return true;
        } else {
            if (SkinStorePrefs.getInstance(appContext).isSkinValid()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        long defaultId = SkinStorePrefs.getInstance(appContext).popSkinId();
                        SkinDetailActivity.startAction(getActivity(), "settings", defaultId, "");
                        SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 137);
                    }
                }, 1000);
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        appContext.unregisterReceiver(skinReceiver);
        // Drops queued detail and DIY launches so none runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        QQPYInputMethodApplication.clearBitmapCache();
    }

    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN".equals(action)
                    || "com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(action)) {
                // A missing extra sets the used id to 0.
                long skinUsedId = intent.getLongExtra("key_checked_skin_id", 0);
                setUsedSkinId(skinUsedId);
            } else if ("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE".equals(action)) {
                // Opens the pending bundle at most once, clearing it after use.
                if (pendingBundle != null) {
                    openSkinFromBundle(pendingBundle);
                    pendingBundle = null;
                }
            } else if ("com.tencent.qqpinyin.action.QQ_USER_LOGIN".equals(action)) {
                // Index 2 is the DIY tab; it is checked only if its fragment is cached and
                // implements CheckableView.
                Fragment fragment = tabAdapter.getCachedFragment(2);
                if (fragment != null && (fragment instanceof CheckableView)) {
                    CheckableView diyFragment = ((CheckableView) fragment);
                    diyFragment.setChecked(true);
                }
            } else if ("com.tencent.qqinput.action.ACTION_GOTO_SKIN_DIY".equals(action)) {
                SkinDIYActivity.startAction(getActivity(), 0, skinId, 0);
            }
        }
    };

    @SuppressWarnings("ConstantConditions")
    private void setupTabs(View root, final Context context) {
        FixedIndicatorView indicator = $(root, R.id.vp_skin_store_indicator);
        ViewPager vPager = $(root, R.id.vp_skin_store_content);
        // A limit of 2 on either side of the current page keeps all three tab pages alive while
        // swiping.
        vPager.setOffscreenPageLimit(2);
        tabIndicator = new IndicatorPagerHelper(indicator, vPager);

        List<Pair<String, Fragment>> tabs = buildTabs(context);
        tabAdapter = new TabPagerAdapter(context, getChildFragmentManager(), tabs);

        tabIndicator.setAdapter(tabAdapter);
        tabIndicator.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(View v, int selectItem, int preItem) {
                // Acts only while UpdateService reports a connection, and inspects the tab being
                // left (preItem), not the newly selected one.
                if (UpdateService.isConnected(appContext)) {
                    Fragment fragment = tabAdapter.getCachedFragment(preItem);
                    if (fragment != null && (fragment instanceof CheckableView)) {
                        CheckableView diyFragment = ((CheckableView) fragment);
                        if (!diyFragment.isChecked()) {
                            diyFragment.setChecked(false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public long getSkinUsedId() {
        return usedSkinId;
    }

    public void setUsedSkinId(long skinUsedId) {
        this.usedSkinId = skinUsedId;
    }

    /**
     * All three tabs share one arguments Bundle carrying key_used_id. The order fixes the
     * positions: 0 recommend, 1 category, 2 DIY, matching the goto methods, getHotTags and the
     * login broadcast handler.
     */
    private List<Pair<String, Fragment>> buildTabs(Context context) {
        Bundle arguments = new Bundle();
        arguments.putLong("key_used_id", usedSkinId);

        List<Pair<String, Fragment>> tabs = new ArrayList<>(3);

        Fragment recommendFragment = Fragment.instantiate(context, SkinRecommendFragment.class.getName(), arguments);
        Fragment categoryFragment = Fragment.instantiate(context, SkinCategoryFragment.class.getName(), arguments);
        Fragment diyFragment = Fragment.instantiate(context, SkinDIYFragment.class.getName(), arguments);
        String[] names = context.getResources().getStringArray(R.array.skin_store_tab_name);
        // With fewer than three resource names, names[2] would throw, so the built-in titles are
        // used instead.
        if (names == null || names.length < 3) {
            names = tabNames;
        }
        tabs.add(Pair.create(names[0], recommendFragment));
        tabs.add(Pair.create(names[1], categoryFragment));
        tabs.add(Pair.create(names[2], diyFragment));
        return tabs;
    }

    /**
     * Creates the dialog once and reuses it; it cannot be cancelled by touching outside or by
     * back. Showing is skipped when it is already visible or the activity is finishing, and
     * exceptions from show are logged.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(getActivity(), R.style.HotCateDictDialogStyle);
            progressDialog.setContentView(R.layout.dialog_skin_used_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }

        boolean showing = progressDialog.isShowing();
        if (!showing && !getActivity().isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissProgressDialog() {
        // cancel keeps the instance in progressDialog for the next showProgressDialog call.
        if (progressDialog != null && !getActivity().isFinishing()) {
            try {
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void gotoSkinCategoryPage() {
        // No-op until setupTabs has run.
        if (tabIndicator != null)
            tabIndicator.setCurrentItem(1, false);
    }

    @Override
    public void gotoSkinProductionPage() {
        if (tabIndicator != null)
            tabIndicator.setCurrentItem(2, false);
    }

    /**
     * 跳到推荐界面
     */
    public void gotoSkinRecommendPage() {
        if (tabIndicator != null)
            tabIndicator.setCurrentItem(0, false);
    }

    /**
     * 跳到"我的"界面
     */
    @Override
    public void gotoMineFragment() {
        if (callback != null)
            callback.gotoMineFragment();
    }

    @Override
    public void handeBundle(Bundle bundle) {
    }

    /**
     * Returns an empty list rather than null when the adapter or category tab is not available;
     * otherwise returns whatever the category fragment returns.
     */
    public ArrayList<SkinCategoryList.HotTag> getHotTags() {
        ArrayList<SkinCategoryList.HotTag> hotTags = new ArrayList<>();
        if (tabAdapter != null) {
            Fragment fragment = tabAdapter.getCachedFragment(1);
            if (fragment != null && (fragment instanceof SkinCategoryFragment)) {
                hotTags = ((SkinCategoryFragment) fragment).getHotTags();
            }
        }
        return hotTags;
    }

    /**
     * Runs on the main looper: what 15 shows and 24 dismisses the progress dialog; 20 expects a
     * Long skin id in obj and starts the install service with its string form.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 15:
                    showProgressDialog();
                    break;
                case 24:
                    dismissProgressDialog();
                    break;
                case 20:
                    Long msgId = (Long) msg.obj;
                    startSkinInstallService(appContext, String.valueOf(msgId));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passes the id as the string extra skin_id; a failure to start the service is logged and
     * swallowed.
     */
    public void startSkinInstallService(Context context, String skinId) {
        try {
            Intent intent = new Intent(context, LocalSkinInstallService.class);
            intent.putExtra("skin_id", skinId);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves tab titles and the prebuilt fragments from the pair list, where each pair's first is
     * the title and second is the page.
     */
    public static class TabPagerAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {

        private LayoutInflater inflater;
        private List<Pair<String, Fragment>> tabs;
        int selectedPosition = -1;
        /**
         * Scaled from 30 by AutoLayoutResolver and passed to createRoundedRect for both tab
         * backgrounds.
         */
        int textSize = AutoLayoutResolver.scaleHeight(30.0F);

        public TabPagerAdapter(Context context, FragmentManager fm, List<Pair<String, Fragment>> tabs) {
            super(fm);
            inflater = LayoutInflater.from(context);
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            // Styling happens only for a newly inflated view; a recycled convertView keeps its
            // colors and background and gets only a new title.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_skin_tab_type_tag_2, container, false);
                AutoLayoutScaler.applyScale(convertView);
                TextView textView = (TextView) convertView;
                textView.setTextColor(DrawableFactory.createSelectedColorList(0xFF202020, 0xFFFFFFFF));
                Drawable bg = DrawableFactory.createSelectedStateSelector(
                        DrawableFactory.createRoundedRect(0xFFF0F3F5, (float) textSize),
                        DrawableFactory.createRoundedRect(0xFF0084FF, (float) textSize)
                );
                DeprecatedViewHelper.setBackground(textView, bg);
            }

            TextView indicatorTitleView = (TextView) convertView;
            indicatorTitleView.setText(tabs.get(position).first);
            return convertView;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs == null ? null : tabs.get(position).second;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and rebuild it.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array finishes the host activity instead of reading grantResults[0].
        if (grantResults == null || grantResults.length == 0) {
            if (getActivity() != null)
                getActivity().finish();
            return;
        }
        switch (requestCode) {
            // On grant, the DIY screen with the current skinId starts only when permissionDialog
            // is non-null.
            case 220:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (permissionDialog != null)
                        permissionDialog.popupPermissiontoast(true, R.string.request_permission_deny_storage_explain_skin_diy);
                } else {
                    if (permissionDialog != null) {
                        permissionDialog.popupPermissiontoast(false, R.string.request_permission_deny_storage_explain_skin_diy);
                        SkinDIYActivity.startAction(getActivity(), 0, skinId, 0);
                    }
                }
                break;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 进入Pingback
        if (getUserVisibleHint()) {
            Context context = AppContextHolder.getInstance().getContext();
            if (context != null) {
                CClassPingbackLogger.getInstance(context).log("c28");
            }
        }
        // Visibility changes resume or pause auto-flow on the current tab.
        if (getUserVisibleHint()) {
            onResumeAutoFlow();
        } else {
            onPauseAutoFlow();
        }
    }

    @Override
    public void onResumeAutoFlow() {
        // tabIndicator is assigned in setupTabs just before tabAdapter, so it is non-null whenever
        // this check passes.
        if (tabAdapter != null) {
            int currentTabIndex = tabIndicator.getCurrentItem();
            Fragment fragment = tabAdapter.getCachedFragment(currentTabIndex);
            if (fragment != null && (fragment instanceof AutoFlowable)) {
                ((AutoFlowable) fragment).onResumeAutoFlow();
            }
        }
    }

    @Override
    public void onPauseAutoFlow() {
        if (tabAdapter != null) {
            // Pauses only the current tab; other cached tabs are left as they are.
            int currentTabIndex = tabIndicator.getCurrentItem();
            Fragment fragment = tabAdapter.getCachedFragment(currentTabIndex);
            if (fragment != null && (fragment instanceof AutoFlowable)) {
                ((AutoFlowable) fragment).onPauseAutoFlow();
            }
        }
    }

}
