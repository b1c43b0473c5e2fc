/*
 * Hosts the skin store: a three-tab pager for hot, category and DIY pages, plus the launch helpers
 * that route callers to it through the home route with extras. Incoming intents go through
 * handleIntent, which picks a tab, starts the DIY data load and either handles skin deep links at
 * once or leaves a cloned intent in pendingIntent until an engine-complete broadcast replays it. A
 * main-looper handler shares its message codes between the file-import path, the progress dialog
 * and the skin-share launch. Receivers, the content observer, EventBus, the handler and the
 * permission dialog are all released in onDestroy.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.SettingsActivity;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.activity.UserCenterActivity;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.HotTagEvent;
import com.tencent.qqpinyin.event.LoginEvent;
import com.tencent.qqpinyin.event.PermissionChangeEvent;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.notifymessage.NotifyMessageStore;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.server.IMProxy;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.skinstore.callback.SkinStoreNavigator;
import com.tencent.qqpinyin.skinstore.helper.SkinDownloader;
import com.tencent.qqpinyin.skinstore.utils.UrlEncoder;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinStorePrefs;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.tinker.config.TinkerConfig;
import com.tencent.qqpinyin.util.DiyUtil;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.tencent.qqpinyin.report.sogou.PairedEventReport;

public class SkinStoreActivity extends BaseFragmentActivity implements View.OnClickListener, SkinStoreNavigator {

    /**
     * A page of the store that loads its data once; isLoaded tells whether that has happened.
     */
    public interface LoadablePage {
        boolean isLoaded();

        /**
         * Called with true when the login broadcast asks the DIY tab to refresh.
         */
        void loadData(boolean isRefresh);
    }

    /**
     * Intent extra read by skinReceiver for switch and detail broadcasts; when it is absent, the
     * used id becomes 0.
     */
    public static final String CHECKED_SKIN_ID_KEY = "key_checked_skin_id";
    public static final int REQUEST_DELAY = 500;

    /**
     * Titles in tab order; index 0 is the page opened by gotoHotPage, 1 by gotoSkinCategoryPage
     * and 2 by gotoSkinProductionPage, and index 2 is also the fragment the login broadcast
     * refreshes.
     */
    private static final String[] TAB_TITLES = {"推荐", "分类", "DIY"};

    private String fromSource;
    private SkinPagerAdapter pagerAdapter;
    private IndicatorPagerHelper indicator;

    private String toTarget;

    /**
     * Holds a clone of the latest onNewIntent intent until handleIntent or the engine-complete
     * broadcast consumes it and sets it back to null.
     */
    private Intent pendingIntent;

    private View notificationDot;

    private Dialog progressDialog;
    private RequestPermissionDialog permissionDialog = null;

    /**
     * Static, so the last non-empty hot-tag list is shared by every instance and read through
     * getHotTags; it stays null until the first non-empty HotTagEvent arrives.
     */
    private static List<SkinCategoryList.HotTag> hotTags;

    /**
     * Detail-link extras filled in by handleIntent; handleSkinIntent tests url and reloads all
     * four text fields from the intent it handles.
     */
    private String bgId;
    private String isLocal;
    private String url;
    private String picUrl;
    private String text;

    /**
     * Reports newly added or replaced packages and installs APKs when the platform download
     * manager finishes.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {

                String dataString = intent.getDataString();
                // Package broadcasts carry data such as "package:com.example.app"; the first 8
                // characters are the "package:" prefix, so substring(8) gives "com.example.app",
                // and the length check skips a string that is only the prefix.
                if (!TextUtils.isEmpty(dataString) && dataString.length() > 8) {
                    String packageName = dataString.substring(8);

                    PairedEventReport.getInstance().recordByKey(packageName);

                }
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // -1 is passed on when the broadcast carries no download id.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                SkinDownloader.installDownloadedApk(context, downloadId);
            }
        }
    };

    private long skinUsedId;
    /**
     * Handles store broadcasts: switch and detail record the checked skin id, engine-complete
     * replays the deferred intent exactly once, and a QQ login reloads the DIY tab.
     */
    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN".equals(action)
                    || "com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(action)) {
                long skinId = intent.getLongExtra(CHECKED_SKIN_ID_KEY, 0);
                setSkinUsedId(skinId);
            }  else if ("com.tencent.qqpinyin.skinstore.action.ENGINE_COMPLETE".equals(action)) {
                // Clearing pendingIntent after replay means a later engine-complete broadcast will
                // not open the same detail page again.
                if (pendingIntent != null) {
                    handleSkinIntent(pendingIntent);
                    pendingIntent = null;
                }
            } else if ("com.tencent.qqpinyin.action.QQ_USER_LOGIN".equals(action)) {
                Fragment skinListFragment = pagerAdapter.getFragment(2);
                // instanceof is already false for null, so only a fragment implementing
                // LoadablePage is refreshed.
                if (skinListFragment != null && skinListFragment instanceof LoadablePage) {
                    ((LoadablePage) skinListFragment).loadData(true);
                }
            }
        }
    };


    /**
     * Bound to the main looper, so every message and posted Runnable runs on the UI thread even
     * when it is sent from the TaskExecutor job in openFileUri.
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

                    // Message 20 must carry the skin id as a Long in obj; another type makes this
                    // cast throw.
                    final Long id = (Long) msg.obj;
                    new HttpAsyncTask<Long, Void, SkinInfo>() {
                        @Override
                        protected SkinInfo doInBackground(Long... params) {
                            return loadSkinInfo(params);
                        }

                        @Override
                        protected void onPostExecute(SkinInfo skinInfo) {
                            onSkinInfoLoaded(skinInfo);
                        }

                        protected SkinInfo loadSkinInfo(Long... params) {

                            SkinInfo skinInfo = null;
                            // Any exception during the lookup is printed and leaves skinInfo null,
                            // so the try activity is still launched, with a null share task.
                            try {
                                Long skinId = params[0];
                                skinInfo = SkinManager.getInstance().getSkinById(skinId);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }

                            return skinInfo;
                        }

                        protected void onSkinInfoLoaded(SkinInfo skinInfo) {
                            super.onPostExecute(skinInfo);
                            SkinShareHelper.SkinShareInfo task = null;
                            // A share task is built only for a skin that has a file path;
                            // otherwise null is passed to SkinHaveATryActivity.launch.
                            if (skinInfo != null && !TextUtils.isEmpty(skinInfo.filePath)) {
                                task = new SkinShareHelper.SkinShareInfo(skinInfo.skinName, String.valueOf(skinInfo.skinId), skinInfo.previewPath, skinInfo.hasSound);
                                task.shareContent = skinInfo.extraInfo;
                            }

                            // The progress dialog is closed before the next screen opens, whether
                            // or not the lookup found a skin.
                            dismissProgressDialog();
                            SkinHaveATryActivity.launch(SkinStoreActivity.this, task);
                        }
                    }.execute(id);

                    break;
            }
        }
    };

    /**
     * Constructed with the main handler, so onChange and the dot update run on the UI thread.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateNotificationDot();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin_store);
        // With no window background drawable, only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        // The home route is opened as soon as the content view is set.
        RouterBus.getInstance().build("home://HomeActivity").navigation(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The intent is cached before handleIntent runs so that handleIntent can clear
        // pendingIntent when it handles the skin part at once.
        cacheIntent(intent);
        handleIntent(intent, true);
    }

    private void cacheIntent(Intent intent) {
        if (intent != null) {
            // Cloned so that pendingIntent keeps its own copy of the extras until the replay.
            pendingIntent = (Intent) intent.clone();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HotTagEvent event) {
        List<SkinCategoryList.HotTag> temp = event.getHotTags();
        // A null or empty event list leaves the previous tags in place.
        if (temp != null && !temp.isEmpty()) {
            hotTags = temp;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (event != null) {
            User user = UserManager.getInstance().getCurrentUser();
            // User skins are saved only on a login or a change in user info, not on other login
            // events.
            if (event.isLogin() || event.isUserInfoChanged()) {
                SkinManager.getInstance().saveUserSkins(user);
            }
        }
    }

    public static List<SkinCategoryList.HotTag> getHotTags() {
        return hotTags;
    }

    private void handleIntent(Intent intent, boolean fromNew) {

        fromSource = intent.getStringExtra("key_from");
        toTarget = intent.getStringExtra("key_to");

        bgId = intent.getStringExtra("bg_id");
        isLocal = intent.getStringExtra("key_is_local");
        url = intent.getStringExtra("key_url");
        picUrl = intent.getStringExtra("key_pic_url");
        text = intent.getStringExtra("key_text");

        // key_index picks the tab: 1 opens categories; 0 opens hot only when the network is up and
        // the target is not DIY; 2, a "skin_store_diy" target or no network opens the DIY tab. For
        // example, -1 with the network up and any other target changes no tab.
        int favorId = intent.getIntExtra("key_index", -1);

        int position = intent.getIntExtra("position", 0);

        if (1 == favorId) {  // 跳转分类页
            gotoSkinCategoryPage();
        } else if(NetworkUtils.isNetworkAvailable(getApplicationContext()) && 2 != favorId && !"skin_store_diy".equals(toTarget)) {
            if (favorId == 0) {
                gotoHotPage();
            }
        } else {
            gotoSkinProductionPage();
        }

        /*无需延后时直接处理，否则等待引擎就绪的广播再处理pendingIntent*/
        if (!PrivacyStateUtils.isInitialized()) {
            handleSkinIntent(intent);
            pendingIntent = null;
        }

        loadDiyData(getApplicationContext());
        // The quick-phrase target also opens the try activity with the "position" extra, which
        // defaults to 0.
        if ("quick_phrase".equals(toTarget)) {
            SkinHaveATryActivity.start(this, position);
        }
    }

    private void loadDiyData(final Context context) {
        // A missing or non-numeric bg_id leaves the DIY editor's default background id at 0.
        int defaultId = 0;
        if (!TextUtils.isEmpty(bgId)) {
            try {
                defaultId = Integer.parseInt(bgId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // With DIY data already cached (version above 0), the editor opens at once from local
        // data; the fetch below still runs to refresh the cache.
        if (SettingsManager.getInstance().getDiyDataVersion() > 0 && "skin_store_diy".equals(toTarget)) {
            if (TextUtils.isEmpty(DiyUtil.getDiyDir())) return;
            SkinDIYActivity.startAction(this, 0, defaultId, 0);
        }

        final int finalDefaultId = defaultId;
        SkinStoreManager.loadDiySources(new JsonDataParser<SkinDIYData>() {
            @Override
            public void onResult(SkinDIYData result) {
                super.onResult(result);
                if (result != null) {
                    // The cached version is read again in the callback; data is saved and the
                    // version raised only when the server version is newer and it has backgrounds,
                    // so an empty list never replaces the cache.
                    long cacheId = SettingsManager.getInstance().getDiyDataVersion();
                    if (result.version > cacheId) {
                        if (CollectionUtils.isNotEmpty(result.backgrounds)) {
                            SkinDiyDataManager.getInstance(context).saveAll(result);
                            SettingsManager.getInstance().setDiyDataVersion(result.version);
                        }
                    }
                    // cacheId of 0 means nothing was cached before this fetch, so the editor opens
                    // only here in that case and opens just once overall; it still opens when the
                    // fetched backgrounds were empty.
                    if (cacheId == 0 && "skin_store_diy".equals(toTarget)) {  // 首次拉取到数据交给本地
                        // An empty DIY directory stops the editor from opening, in both this path
                        // and the cached one.
                        if (TextUtils.isEmpty(DiyUtil.getDiyDir())) return;
                        SkinDIYActivity.startAction(SkinStoreActivity.this, 0, finalDefaultId, 0);
                    }
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
            }
        });
    }

    /**
     * Chooses between three cases: a VIEW intent imports a skin file; a non-zero key_skin_id opens
     * that skin's detail page; otherwise a skin id saved in SkinStorePrefs, if valid, is popped
     * and shown. Each detail page opens after 1000 ms on the main handler, and onDestroy removes
     * any such page still waiting.
     */
    private void handleSkinIntent(Intent intent) {

        if (Intent.ACTION_VIEW.equals(intent.getAction())) { // 打开第三方皮肤文件
            openFileUri(intent, this);
            SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 137);
        } else {
            final long skinId = intent.getLongExtra("key_skin_id", 0);
            if (skinId != 0) { // 跳转皮肤详情
                // This check reads the url field left by the last handleIntent, not the intent
                // passed here; the fields are then refreshed from this intent before the delayed
                // launch captures them.
                if (!TextUtils.isEmpty(url)) {
                    isLocal = intent.getStringExtra("key_is_local");
                    url = intent.getStringExtra("key_url");
                    picUrl = intent.getStringExtra("key_pic_url");
                    text = intent.getStringExtra("key_text");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SkinDetailActivity.startActionForActivity(SkinStoreActivity.this, skinId, isLocal, url, picUrl, text);
                        }
                    }, 1000);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With no key_from extra the detail page is told the source is
                            // "share".
                            String from = TextUtils.isEmpty(fromSource) ? "share" : fromSource;
                            SkinDetailActivity.startAction(SkinStoreActivity.this, from, skinId, "");
                        }
                    }, 1000);
                }

                SettingProcessBroadcastReceiver.sendSettingBroadcast(getApplicationContext(), 137);
            } else if (SkinStorePrefs.getInstance(getApplicationContext()).isSkinValid()) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The id is popped only when the Runnable runs, so a page removed in
                        // onDestroy leaves it stored.
                        long skinId = SkinStorePrefs.getInstance(SkinStoreActivity.this.getApplicationContext()).popSkinId();
                        SkinDetailActivity.startAction(SkinStoreActivity.this, "settings", skinId, "");
                        SettingProcessBroadcastReceiver.sendSettingBroadcast(SkinStoreActivity.this.getApplicationContext(), 137);
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 100 closes the store; other results are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void handeBundle(Bundle extras) {

    }

    private void openFileUri(Intent intent, Context context) {
        Uri uri = intent.getData();
        // Only file: URIs are imported; content: and other schemes are ignored without feedback.
        if (uri != null && "file".equals(uri.getScheme())) {
            final String path = uri.getPath();

            // Installing runs on the TaskExecutor, off the UI thread, and the main handler is
            // given to SkinManager for the install and switch calls.
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    long skinId = 0;

                    // 导入文件，并安装皮肤
                    String ret = SkinManager.getInstance().installSkinFromHandler(handler, path, null);
                    if (!TextUtils.isEmpty(ret)) {
                        // Long.decode accepts decimal, 0x hex or leading-zero octal, so a return
                        // of "123" gives skin id 123.
                        skinId = Long.decode(ret);
                        SkinManager.getInstance().switchSkinWithCallback(handler, skinId, false);
                    } else {
                        // An empty result sends message 24, which the handler turns into
                        // dismissProgressDialog.
                        handler.sendEmptyMessage(24);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets the rest of teardown still run.
        try {
            unregisterReceiver(skinReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(packageReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Removes the delayed detail-page Runnables and pending messages so none of them runs
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if(contentObserver != null){
            getContentResolver().unregisterContentObserver(contentObserver);
        }

        if(permissionDialog != null){
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }

        // The application bitmap cache is cleared only when TinkerConfig reports it is enabled.
        if(TinkerConfig.isEnabled()) {
            //释放bitmap
            QQPYInputMethodApplication.clearBitmapCache();
        }

        super.onDestroy();
    }

    @Override
    public long getSkinUsedId() {
        return this.skinUsedId;
    }

    public void setSkinUsedId(long skinUsedId) {
        this.skinUsedId = skinUsedId;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.fl_head_icon:
            SettingProcessBroadcastReceiver.sendSettingBroadcast(QQPYInputMethodApplication.getApplictionContext(), 113);
            setKeepBackground(true);
            // The head icon opens the user center when logged in and otherwise starts login with a
            // null argument.
            if (AccountManager.getInstance(this).isLogin()) { // 进入个人中心
                Intent intent = new Intent(this, UserCenterActivity.class);
                startActivity(intent);
            } else { // 弹出登录框
                AccountManager.getInstance(this).login(null);
            }
            break;
        case R.id.iv_navigation_settings:
            setKeepBackground(true);
            Intent setting = new Intent();
            setting.setClass(this, SettingsActivity.class);
            startActivity(setting);
            break;
        case R.id.iv_navigation_my://本地皮肤
            SkinDIYMyActivity.start(SkinStoreActivity.this);
            break;
        default:
            break;
        }
    }

    public static void startSkinStore(Context context, int position) {

        // Position 3 targets "bubble_list" and any other value "skin_store"; key_index is always
        // 1, so handleIntent opens the category tab, and position is passed through for the
        // quick-phrase case.
        String to = position == 3 ? "bubble_list" : "skin_store";

        // NEW_TASK lets a non-activity context start the route, and CLEAR_TOP brings an existing
        // home instance forward so onNewIntent gets these extras.
        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 1)
                .with("key_to", UrlEncoder.encode(to))
                .with("position", position)
                .navigation(context);
    }

    /**
     * Here position becomes key_index and the quick-phrase position is -1; for example, 0 asks for
     * the hot tab and 1 for categories.
     */
    public static void startSkinStoreDefault(Context context, int position) {
        startHomeWithParams(context, position, "", -1, false, "");
    }

    public static void startSkinStoreFromLauncher(Context context, int position, boolean isFromLauncher) {
        startHomeWithParams(context, position, "", -1, isFromLauncher, "");
    }

    /**
     * position is sent as key_index (the tab), while pos4Quickphrase is sent as "position"; to and
     * param are URL-encoded first.
     */
    public static void startHomeWithParams(Context context, int position, String to, int pos4Quickphrase, boolean isFromLauncher, String param) {

        RouterBus.getInstance().build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", position)
                .with("key_to", UrlEncoder.encode(to))
                .with("position", pos4Quickphrase)
                .with("param", UrlEncoder.encode(param))
                .with("is_from_laucher", isFromLauncher)
                .navigation(context);
    }

    public void showProgressDialog() {
        // Created once on first use and reused; it is neither cancelable nor closed by outside
        // touches, so only message 24 or a direct dismiss call closes it.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            progressDialog.setContentView(R.layout.dialog_skin_used_progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        // No show is attempted while the activity is finishing, and any exception from show is
        // caught and printed.
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && !isFinishing()) {
            try {
                // cancel also fires any cancel listener set on the dialog, which a plain dismiss
                // would not.
                progressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pager adapter built from (title, fragment) pairs; the title fills the tab view and the
     * fragment is the page.
     */
    public static class SkinPagerAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {

        private LayoutInflater inflater;
        int layoutRes = R.layout.item_tab_top;

        private List<Pair<String, Fragment>> tabs;

        private TextView tabTextView;

        public SkinPagerAdapter(Context context, FragmentManager fm, List<Pair<String, Fragment>> tabs) {
            super(fm);

            inflater = LayoutInflater.from(context);
            this.tabs = tabs;
        }

        /**
         * This constructor leaves tabs and inflater null, so the adapter reports zero pages and
         * getItem returns null.
         */
        public SkinPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        public void setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {

            if (convertView == null) {
                // The root of layoutRes is cast to TextView, so any layout set through
                // setLayoutRes must have a TextView root.
                convertView = inflater.inflate(layoutRes, container, false);
                tabTextView = (TextView) convertView;

                // 屏幕自适应布局
                DensityUtils.adapt(tabTextView);
            }
            if (tabTextView != null) {
                tabTextView.setText(tabs.get(position).first);
            }

            return convertView;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs == null ? null : tabs.get(position).second;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed on notifyDataSetChanged
            // and rebuild its pages.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void gotoSkinCategoryPage() {
        // Every goto method does nothing until indicator is set.
        if (indicator != null) {
            indicator.setCurrentItem(1, false);
        }
    }

    @Override
    public void gotoSkinProductionPage() {
        if (indicator != null) {
            indicator.setCurrentItem(2, false);
        }
    }

    public void gotoHotPage() {
        if (indicator != null) {
            indicator.setCurrentItem(0, false);
        }
    }

    @Override
    public void gotoMineFragment() {

    }

    public void gotoMessageFragment() {
    }

    private void updateNotificationDot() {
        // INVISIBLE rather than GONE keeps the dot's space, so the header layout does not shift
        // when it hides.
        if (NotifyMessageStore.getInstance(this).countUnread(false) > 0) {
            notificationDot.setVisibility(View.VISIBLE);
        } else {
            notificationDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // An empty permission or result array, as when the request is interrupted, returns before
        // any index is read.
        if(grantResults == null || grantResults.length == 0 || permissions.length == 0) {
            return;
        }

        // A single storage request with code 203 that is granted reloads native IME params and
        // posts PermissionChangeEvent so subscribers can react.
        if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                requestCode == 203) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IMProxy.GetInstance().postIMEParamsToNative();
                EventBus.getDefault().post(new PermissionChangeEvent());
            }
        } else if(permissions.length > 2) {
            if(permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    IMProxy.GetInstance().postIMEParamsToNative();
                    EventBus.getDefault().post(new PermissionChangeEvent());
                } else {
                    permissionDialog = new RequestPermissionDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ,requestCode
                            , R.string.request_permission_title_storage_explain
                            , R.string.request_permission_deny_storage_explain);
                    // The warning dialog is built on every denial but is shown only when the
                    // system still offers a rationale, meaning the user has not chosen to stop
                    // being asked.
                    if(shouldShowRequestPermissionRationale(permissions[1])) {
                        permissionDialog.setRequestAgain(true);
                        permissionDialog.showWarningDialog();
                        permissionDialog.setButtonLeftVisible();
                    }
                }
            }
        }
    }
}
