/*
 * Shows the skins a user's friends are using, falling back to a hot-skin list, and hosts a try-out
 * and share panel over that list. start() launches it for a result; onCreate wires the header, two
 * broadcast receivers, the loading/empty/retry container, the share icons and the keyboard tasks,
 * then loadSkinList fetches data and puts one of two fragments into the container. setSkinDetail,
 * a skin-switch callback, reveals the panel with any promotion, and the keyboard's appearance,
 * seen through ResizeLayout resize events, fades the panel in. The flags fromTry, skipResume,
 * dataLoaded and keyboardHidden together decide when the keyboard is reshown on resume and when
 * the panel collapses. onClick handles sharing, promotion jumps and an APK download whose progress
 * drives the same buttons.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.expression.ExpManager;
import com.tencent.qqpinyin.expression.ApkInstaller;
import com.tencent.qqpinyin.report.sogou.PairedEventReport;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.bean.SkinList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.fragment.BaseSkinSwitchFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinFriendLookingFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinHotRecommendFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.ProgressState;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinRequests;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.util.ShareHelper;
import com.tencent.qqpinyin.util.ColorUtil;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.voice.AppChecker;
import com.tencent.qqpinyin.widget.ResizeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

/**
 * 朋友也在用
 */
public class SkinFriendLookingActivity extends BaseFragmentActivity implements View.OnClickListener, BaseSkinSwitchFragment.SkinSwitchCallback {
    /**
     * Skin id the lists mark as selected; read from the "used_skin_id" extra (0 when absent) and
     * overwritten by SWITCH_SKIN or DETAIL_SKIN broadcasts, so a list built later reflects the
     * latest switch.
     */
    private long usedSkinId;
    /**
     * Registered once in onCreate and unregistered in onDestroy; it only updates usedSkinId.
     */
    private BroadcastReceiver switchReceiver;

    /**
     * Swaps the fragment container between loading, empty, retry and content views; built in
     * onCreate and driven by the callbacks in loadSkinList.
     */
    private LoadingAndRetryManager loadRetryHelper;
    /**
     * Progress overlay inside shareRoot; showProgress reveals it and the keyboard's appearance
     * hides it again through hideProgress.
     */
    private View progressLayout;
    private ProgressBar progressBar;
    /**
     * Overlay holding the try-out field and share icons; made visible by setSkinDetail and
     * showProgress, and set GONE when the keyboard hides while the collapse conditions in the
     * resize listener hold.
     */
    View shareRoot;
    /**
     * Fills shareInfo from SHARE_SKIN broadcasts for the whole activity lifetime.
     */
    private BroadcastReceiver shareReceiver;
    /**
     * Stays null until a SHARE_SKIN broadcast arrives with key_is_share true; the share clicks
     * then set its title and content text before handing it to SkinShareHelper.
     */
    SkinShareHelper.SkinShareInfo shareInfo;
    /**
     * False only when WeChat, QQ and Weibo are all reported missing; gates the share icon row.
     */
    boolean shareEnabled;
    EditText tryEditText;
    LinearLayout shareContainer;
    ResizeLayout resizeLayout;
    InputMethodManager inputMethodManager;
    TextView tryEmptyView;
    TextView progressText;
    ProgressBar downloadProgress;
    Button downloadButton;
    /**
     * Detail passed in by the latest setSkinDetail call; the promotion clicks and download
     * callbacks read its recommendInfo.
     */
    SkinDetailBean skinDetail;
    private TextView shareToView;
    /**
     * Set true in onCreate and before leaving for a promotion link, so the next onResume clears it
     * instead of reshowing the keyboard and the resize listener does not collapse the panel while
     * it is set.
     */
    boolean fromTry;//是否去试用
    /**
     * Set true each time the keyboard appears and false on each share click; the panel collapses
     * on keyboard hide only while this is true and fromTry is false.
     */
    boolean keyboardHidden;//键盘是否已弹出
    /**
     * Recorded only when setSkinDetail sees a urlType 3 promotion, so onDestroy knows which
     * download's observers to detach.
     */
    private String downloadUrl;
    /**
     * Format argument for every share string; replaced on each setSkinDetail call.
     */
    private String source = "1";
    /**
     * One-shot flag set by markSkipResume and cleared by the next onResume, which then skips
     * reshowing the keyboard.
     */
    private boolean skipResume;
    /**
     * Becomes true at the end of setSkinDetail; onResume reshows the keyboard only after that,
     * since before it the panel has nothing to show.
     */
    private boolean dataLoaded;
    private Runnable showKeyboardTask;
    private Runnable hideKeyboardTask;

    /**
     * Starts this screen from a fragment with request code 2 so that fragment receives the
     * RESULT_OK set before finish, and logs a pingback event.
     */
    public static void start(Fragment fragment, long usedSkinId){
        Intent intent = new Intent(fragment.getContext(),SkinFriendLookingActivity.class);
        intent.putExtra("used_skin_id",usedSkinId);
        fragment.startActivityForResult(intent,2);
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b463");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_friend_looking);
        // A missing extra gives 0, which matches no list item unless one has skin id 0.
        usedSkinId = getIntent().getLongExtra("used_skin_id",0L);
        TextView back = (TextView) $(R.id.tv_skin_back);
        TextView title = (TextView) $(R.id.tv_skin_title);
        TextView right = (TextView) $(R.id.tv_skin_right);

        AutoLayoutResolver.applyScaled(title);
        AutoLayoutResolver.applyScaled(back);
        // The back label is an icon glyph, so the icon font is fetched from the cache or loaded on
        // first use before it is applied.
        Typeface typeface = TypefaceManager.getTypeface("QSIcon");
        if(typeface == null){
            typeface = TypefaceManager.loadTypeface("QSIcon", this);
        }
        back.setTypeface(typeface);
        back.setText(SkinStoreConstants.IconFont.BACK);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(R.string.skin_friend_looking_login_title);
        right.setVisibility(View.INVISIBLE);
        // Guard keeps a second receiver from being registered for the same activity.
        if(switchReceiver == null){
            switchReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN".equals(action)
                            || "com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(action)){
                        // Both actions carry the new id under the same key; an intent without it
                        // resets usedSkinId to 0.
                        usedSkinId = intent.getLongExtra("key_checked_skin_id", 0L);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN");
            filter.addAction("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN");
            registerReceiver(switchReceiver, filter);
        }
        // Empty and retry reuse one layout; the two view-created callbacks below set different
        // image and text to tell them apart.
        loadRetryHelper = LoadingAndRetryManager.create($(R.id.fl_friend_looking_container),new LoadingAndRetryCallback() {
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
                String tip = getString(R.string.friend_using_empty_label);
                ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_friends_using_empty_big);
                ((TextView) view.findViewById(R.id.tv_empty)).setText(tip);
            }

            @Override
            public void onRetryViewCreated(View view) {
                ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_skin_no_wifi);
                ((TextView) view.findViewById(R.id.tv_empty)).setText(getString(R.string.skin_tip_no_wifi));
                // Tapping anywhere on the retry view repeats the whole request, which shows the
                // loading view again through onStart.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadSkinList();
                    }
                });

            }
        });
        //进度条
        progressLayout = $(R.id.ll_progress);
        progressBar = (ProgressBar) $(R.id.pb_skin_loadding);
        //shareRoot
        shareRoot = $(R.id.fl_skin_share_root);
        ImageView weixinView = (ImageView) $(R.id.iv_share_weixin);
        ImageView friendsView = (ImageView) $(R.id.iv_share_friends);
        ImageView weiboView = (ImageView) $(R.id.iv_share_weibo);
        ImageView qqView = (ImageView) $(R.id.iv_share_qq);
        ImageView qqZoneView = (ImageView) $(R.id.iv_share_qqzone);
        weixinView.setOnClickListener(this);
        friendsView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        // Counts missing channels, with the two WeChat icons and the two QQ icons each counting as
        // one channel, so the count runs from 0 to 3; for example WeChat and Weibo missing gives 2
        // and sharing stays enabled.
        int disabledCount = 0;
        if(!ShareHelper.isWeChatInstalled(this)){
            weixinView.setVisibility(View.GONE);
            friendsView.setVisibility(View.GONE);
            disabledCount ++;
        }
        if(!ShareHelper.isQQInstalled(this)){
            qqView.setVisibility(View.GONE);
            qqZoneView.setVisibility(View.GONE);
            disabledCount ++;
        }
        if(!ShareHelper.isWeiboInstalled(this)){
            weiboView.setVisibility(View.GONE);
            disabledCount ++;
        }
        //当三个或三个以上渠道都被禁用时不显示分享
        shareEnabled = disabledCount < 3;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Makes the first onResume after creation consume the flag without posting the
        // show-keyboard task.
        fromTry = true;
        //去试一试
        tryEditText = (EditText) $(R.id.et_skin_have_try);
        shareContainer = (LinearLayout) $(R.id.ll_skin_share_container);
        resizeLayout = (ResizeLayout) $(R.id.resize_layout);
        tryEmptyView = (TextView) $(R.id.tv_have_try_empty);
        tryEmptyView.setOnClickListener(this);
        //设置字体
        AutoLayoutResolver.applyScaled(tryEditText);
        //默认隐藏shareContainer
        shareContainer.setVisibility(View.INVISIBLE);
        //开始隐藏键盘
        hideKeyboardTask = new Runnable() {
            @Override
            public void run() {
                inputMethodManager.hideSoftInputFromWindow(tryEditText.getWindowToken(), 0);
            }
        };
        // Posted rather than run directly so it runs after the field is attached and has a window
        // token.
        tryEditText.post(hideKeyboardTask);
        // The panel stays invisible until the keyboard appears; the resize listener then sets
        // alpha to 1.
        resizeLayout.setAlpha(0.0f);
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int i, int i1, int i2, int i3) {
                // A second argument at least as large as the fourth is taken as the keyboard being
                // hidden (type 1); anything smaller is taken as shown (type 2).
                int type = i1 >= i3 ? 1 : 2;//1代表键盘隐藏 2代表键盘显示
                if(type == 1){
                    tryEditText.setHint("");
                    // Collapses the panel only after the keyboard was seen shown and when the hide
                    // is not part of leaving for a promotion, so the hide triggered by a share
                    // click or a promotion jump leaves the panel in place.
                    if(keyboardHidden && !fromTry){
                        tryEditText.clearFocus();
                        resizeLayout.setAlpha(0.0f);
                        shareRoot.setVisibility(View.GONE);
                    }
                }else{
                    // Keyboard shown: the panel becomes usable, so the progress overlay goes away
                    // and the hint and share row are restored.
                    hideProgress();
                    tryEditText.setHint(getString(R.string.new_skin_have_a_try));
                    // The share row needs both a shareInfo from a SHARE_SKIN broadcast and at
                    // least one installed share app.
                    shareContainer.setVisibility(shareInfo != null && shareEnabled ? View.VISIBLE : View.INVISIBLE);
                    resizeLayout.setAlpha(1.0f);
                    tryEmptyView.setOnClickListener(SkinFriendLookingActivity.this);
                    keyboardHidden = true;
                    //每次出现键盘时都检查是否需显示皮肤音效提示
                    SettingsManager settings = SettingsManager.getInstance();
                    // Checked on every keyboard appearance; the setting is marked before the toast
                    // is shown.
                    if (settings.isFirstEnableSoundSkin() && settings.isSoundSkinHint()) {
                        settings.markSoundSkinEnabled();
                        Toast.makeText(SkinFriendLookingActivity.this, "已开启皮肤音效，点击“头像-音效设置”调节音量\n提示：需要开启手机“系统音量”",
                                Toast.LENGTH_LONG).show();
                    }
                    // Only the friends-list fragment gets its download state reset; a hot-skin
                    // fragment in the container is left as is.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_friend_looking_container);
                    if(fragment instanceof SkinFriendLookingFragment){
                        ((SkinFriendLookingFragment) fragment).resetDownloadState();
                    }
                }
            }
        });

        // Receives the skin the fragments want shared and stores it in shareInfo for the share
        // icons.
        shareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN".equals(action)){
                    String name = intent.getStringExtra("key_share_name");
                    String id = intent.getStringExtra("key_share_id");
                    String url = intent.getStringExtra("key_share_image");
                    String path = intent.getStringExtra("key_share_local_image");
                    // A missing type extra gives 0, and a missing key_is_share counts as not
                    // shared.
                    int type = intent.getIntExtra("key_share_skin_TYPE",0);
                    boolean shared = intent.getBooleanExtra("key_is_share", false);
                    // A false key_is_share hides the row but leaves any shareInfo from an earlier
                    // broadcast in place.
                    shareContainer.setVisibility(shared && shareEnabled ? View.VISIBLE : View.INVISIBLE);
                    if(shared){
                        shareInfo = new SkinShareHelper.SkinShareInfo();
                        shareInfo.skinName = name;
                        shareInfo.skinDir = id;
                        shareInfo.imageUrl = url;
                        shareInfo.skinType = type;
                        shareInfo.localPath = path;
                        shareInfo.shareImage = true;
                        shareInfo.shareSkin = true;
                    }
                }
            }
        };
        // Registered for the activity's lifetime; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN");
        registerReceiver(shareReceiver, filter);

        // Posted with a 200 ms delay by setSkinDetail and onResume; showing the keyboard is what
        // fires the resize listener that fades the panel in.
        showKeyboardTask = new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(tryEditText, 0);
            }
        };

        // On recreation no request is made; fragments restored by the fragment manager keep the
        // container's content.
        if(savedInstanceState == null){
            loadSkinList();
        }
    }

    /**
     * Fetches the friends-using list with request type 1; prepareList reshapes it in
     * processInBackground, onStart shows the loading view, and onSuccess or onFailure chooses what
     * the container shows.
     */
    private void loadSkinList() {
        SkinRequests.loadFriendsUsingList(new HttpCallback<SkinList>() {
            @Override
            public SkinList processInBackground(SkinList o) throws AppException {
                return prepareList(o);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadRetryHelper.showLoading();
            }

            // Resets the stored max to 0, stores the highest numeric usedCount, then overwrites
            // each usedCount with that item's friend count and drops items with none. Example:
            // counts "5", "abc", "12" with 2, 0 and 1 friends store 12, drop the second item and
            // leave "2" and "1". The max is taken before the overwrite.
            private SkinList prepareList(SkinList result)throws AppException {
                if (result != null) {
                    SettingsManager.getInstance().setFriendUsingSkinMaxCount(0);
                    if (ListUtils.isNotEmpty(result.friendsUsingSkins)) {
                        int maxUseCount = 0;
                        for (SkinRecommendList.SkinItem item : result.friendsUsingSkins) {
                            int count;
                            try {
                                // A null or non-numeric count parses as 0, so one bad item cannot
                                // fail the whole list.
                                count = Integer.parseInt(item.usedCount);
                            } catch (Exception e) {
                                e.printStackTrace();
                                count = 0;
                            }
                            maxUseCount = Math.max(count, maxUseCount);
                        }
                        SettingsManager.getInstance().setFriendUsingSkinMaxCount(maxUseCount);
                        // An explicit iterator is used so items can be removed while the list is
                        // walked.
                        for (Iterator<SkinRecommendList.SkinItem> iterator =  result.friendsUsingSkins.iterator(); iterator.hasNext(); ) {
                            SkinRecommendList.SkinItem item = iterator.next();
                            int userCount = ListUtils.size(item.friends);
                            item.usedCount = String.valueOf(userCount);
                            if (userCount == 0) {
                                iterator.remove();
                            }
                        }
                    }
                    // Runs for any non-null result, even when the friends list is empty or absent.
                    SettingsManager.getInstance().setFriendSkinListInfo(result.listInfo);
                    SettingsManager.getInstance().setFlag(16, true);
                }
                return super.processInBackground(result);
            }

            @Override
            public void onSuccess(SkinList result) {
                // The response can arrive after the user left; committing a fragment into a
                // finishing activity is skipped.
                if (isFinishing()) {
                    return;
                }
                if (result != null) {
                    if (ListUtils.isNotEmpty(result.friendsUsingSkins)) {
                        SettingsManager.getInstance().setFriendSkinListMark(result.listMark);
                        loadRetryHelper.showContent();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        Fragment fragment = null;
                        String tag = SkinFriendLookingFragment.class.getName();
                        Bundle bundle = new Bundle();
                        for (SkinRecommendList.SkinItem item : result.friendsUsingSkins) {
                            // Marks exactly the item whose id equals usedSkinId, so at most one
                            // item per matching id is flagged selected.
                            item.isSelected = item.skinId == usedSkinId;
                            if(item.isSelected){
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b468");
                            }
                        }
                        // Copied into an ArrayList because the Bundle only accepts an ArrayList of
                        // parcelables.
                        bundle.putParcelableArrayList("list", new ArrayList<SkinRecommendList.SkinItem>(result.friendsUsingSkins));
                        fragment = Fragment.instantiate(SkinFriendLookingActivity.this, tag, bundle);
                        transaction.replace(R.id.fl_friend_looking_container, fragment,tag);
                        // commitAllowingStateLoss lets the commit go through even if the response
                        // lands after the state was saved, where commit would throw.
                        transaction.commitAllowingStateLoss();
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b464");
                        return;
                    } else if (ListUtils.isNotEmpty(result.hotSkins)) {
                        SettingsManager.getInstance().setFriendSkinListMark(result.listMark);
                        loadRetryHelper.showContent();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        Fragment fragment = null;
                        String tag = SkinHotRecommendFragment.class.getName();
                        Bundle bundle = new Bundle();
                        for (SkinRecommendList.SkinItem item : result.hotSkins) {
                            item.isSelected = item.skinId == usedSkinId;
                        }
                        bundle.putParcelableArrayList("list", new ArrayList<SkinRecommendList.SkinItem>(result.hotSkins));
                        fragment = Fragment.instantiate(SkinFriendLookingActivity.this, tag, bundle);
                        transaction.replace(R.id.fl_friend_looking_container, fragment,tag);
                        transaction.commitAllowingStateLoss();
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b465");
                        return;
                    }
                }
                // Reached when the result is null or both lists are empty.
                loadRetryHelper.showEmpty();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b467");
            }

            @Override
            public void onFailure(AppException e) {
                super.onFailure(e);
                if (isFinishing()) {
                    return;
                }

                // Status code 90001 closes the screen with RESULT_OK instead of showing the retry
                // view; a null exception or any other code offers retry.
                if (e != null && 90001 == e.statusCode) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    loadRetryHelper.showRetry();
                }
            }
        }, 1);
    }

    /**
     * Lets the hosted fragments read the currently selected skin id.
     */
    @Override
    public long getUsedSkinId() {
        return usedSkinId;
    }

    @Override
    public void setSkinDetail(String source,SkinDetailBean skinDetailBean) {
        shareRoot.setClickable(true);
        shareRoot.setVisibility(View.VISIBLE);
        this.source = source;
        this.skinDetail = skinDetailBean;
        // recommendInfo is checked here, so the cases below can read it without their own null
        // checks.
        if(this.skinDetail != null && this.skinDetail.recommendType > 0 && this.skinDetail.recommendInfo != null){
            PairedEventReport.getInstance().recordShow(String.valueOf(skinDetail.skinId),skinDetail.skinName,skinDetail.recommendInfo.packageName);
            shareToView = (TextView) $(R.id.tv_share_to);
            switch (skinDetailBean.recommendType){
                case 1:
                    SkinDetailBean.RecommendInfo adAction = skinDetailBean.recommendInfo;
                    if(adAction != null) {
                        View luckDraw = $(R.id.fl_luck_draw_dialog);
                        //检查应用是否安装
                        final boolean isInstalled = AppChecker.isInstalled(getApplicationContext(),adAction.packageName);
                        // An installed app with urlType 3 needs no download, so only an empty try
                        // label is shown and the luck-draw frame is hidden.
                        if(isInstalled && adAction.urlType == 3){
                            tryEmptyView.setText("");
                            tryEmptyView.setVisibility(View.VISIBLE);
                            tryEmptyView.setOnClickListener(this);
                            shareToView.setVisibility(View.VISIBLE);
                            luckDraw.setVisibility(View.GONE);
                        }else{
                            $(R.id.ll_third_app_promote).setVisibility(View.VISIBLE);
                            tryEmptyView.setVisibility(View.GONE);
                            shareToView.setVisibility(View.VISIBLE);
                            luckDraw.setVisibility(View.VISIBLE);
                            luckDraw.setOnClickListener(this);

                            ImageView icon = (ImageView) $(R.id.iv_third_app_icon);
                            Picasso.with(this).load(adAction.imageUrl).into(icon);
                            downloadButton = (Button) $(R.id.btn_third_app_download);
                            progressText = (TextView) $(R.id.tv_third_app_download);
                            downloadProgress = (ProgressBar) $(R.id.pb_third_app_download);
                            // An empty buttonName keeps the layout's own button text.
                            if(!TextUtils.isEmpty(adAction.buttonName)){
                                downloadButton.setText(adAction.buttonName);
                            }
                            progressText.setOnClickListener(this);
                            downloadButton.setOnClickListener(this);
                            // Only urlType 3 promotions set up download state; other types show
                            // the button as laid out and are handled in onClick.
                            if(adAction.urlType == 3){
                                String filePath = ExpManager.getInstance().getApkPath(adAction.packageName);
                                downloadUrl = adAction.url;
                                // A non-empty APK already at the expected path skips straight to
                                // the install label.
                                if(FileUtils.existsNonEmpty(filePath)){
                                    progressText.setVisibility(View.GONE);
                                    downloadProgress.setVisibility(View.GONE);
                                    downloadButton.setVisibility(View.VISIBLE);
                                    downloadButton.setText(R.string.app_immediately_install);
                                }else if(RequestManager.getInstance().hasTag(adAction.url)){
                                    progressText.setVisibility(View.VISIBLE);
                                    downloadProgress.setVisibility(View.VISIBLE);
                                    downloadButton.setVisibility(View.GONE);
                                    RequestManager.getInstance().addObserver(adAction.url, new Observer() {
                                        public void update(Observable o, Object arg) {
                                            if(arg != null && arg instanceof ProgressState){
                                                ProgressState progressState = (ProgressState) arg;
                                                // State 1 reports progress, state 2 finishes with a
                                                // FileEntity to install, and state 3 fails with an
                                                // AppException in data.
                                                switch (progressState.state){
                                                    case 1:
                                                        downloadButton.setVisibility(View.GONE);
                                                        progressText.setVisibility(View.VISIBLE);
                                                        downloadProgress.setVisibility(View.VISIBLE);
                                                        // The 100L makes the product long, so large byte
                                                        // counts do not overflow int; 300 of 1200 gives
                                                        // 300*100/1200 = 25 percent.
                                                        downloadProgress.setProgress((int) (progressState.current * 100L / progressState.total));
                                                        break;
                                                    case 2:
                                                        FileEntity result = (FileEntity) progressState.data;
                                                        downloadProgress.setVisibility(View.GONE);
                                                        progressText.setVisibility(View.GONE);
                                                        downloadButton.setText(R.string.app_immediately_install);
                                                        downloadButton.setVisibility(View.VISIBLE);
                                                        if(result != null) {
                                                            String filePath = result.data;
                                                            PairedEventReport.getInstance().recordTertiary(String.valueOf(skinDetail.skinId),skinDetail.skinName,skinDetail.recommendInfo.packageName);
                                                            ApkInstaller.installApk(getApplicationContext(), filePath);
                                                        }
                                                        break;
                                                    case 3:
                                                        AppException result1 = (AppException) progressState.data;
                                                        // A cancel comes from tapping the progress text, so
                                                        // no failure toast is shown for it.
                                                        if(result1.type != AppException.ErrorType.CANCEL){
                                                            showToast(R.string.skin_download_fail);
                                                        }
                                                        progressText.setVisibility(View.GONE);
                                                        downloadProgress.setVisibility(View.GONE);
                                                        downloadButton.setVisibility(View.VISIBLE);
                                                        if(skinDetail != null && skinDetail.recommendInfo != null && !TextUtils.isEmpty(skinDetail.recommendInfo.buttonName)){
                                                            downloadButton.setText(skinDetail.recommendInfo.buttonName);
                                                        }else{
                                                            downloadButton.setText(R.string.skin_download);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    tryEmptyView.setVisibility(View.VISIBLE);
                    tryEmptyView.setOnClickListener(this);
                    shareToView.setVisibility(View.VISIBLE);
                    // Two colour states for the link label, built from opaque white and half-alpha
                    // white.
                    ColorStateList colorStateList = ColorBlendUtils.createColorStateList(Color.parseColor("#ffffffff"), Color.parseColor("#7fffffff"));
                    tryEmptyView.setTextColor(colorStateList);
                    String message = skinDetailBean.recommendInfo.text;
                    if(!TextUtils.isEmpty(message)){
                        SpannableString ss=new SpannableString(message);
                        UnderlineSpan span = new UnderlineSpan();
                        // The underline spans the whole message; an empty message leaves the
                        // label's existing text.
                        ss.setSpan(span, 0,message.length(), 0);
                        tryEmptyView.setText(ss);
                    }
                    break;
                case 3:
                    tryEmptyView.setVisibility(View.GONE);
                    ImageView luckDrawImg = (ImageView) $(R.id.iv_luck_draw_img);
                    luckDrawImg.setOnClickListener(this);
                    luckDrawImg.setVisibility(View.VISIBLE);
                    String url = skinDetailBean.recommendInfo.imageUrl;
                    Picasso.with(getApplicationContext()).load(url).into(luckDrawImg);
                    shareToView.setVisibility(View.VISIBLE);
                    break;
            }
        }else{
            // No usable promotion: just the plain try label.
            tryEmptyView.setVisibility(View.VISIBLE);
        }
        // Focus comes first so the delayed showSoftInput has a focused target; the keyboard
        // appearing then reveals the panel through the resize listener.
        tryEditText.requestFocus();
        tryEditText.postDelayed(showKeyboardTask, 200);
        // From here on onResume may reshow the keyboard.
        dataLoaded = true;
    }

    @Override
    protected void onResume() {
        if (fromTry || skipResume) {
            fromTry = false;
            skipResume = false;
        } else if (tryEditText != null && showKeyboardTask != null && dataLoaded) {
            tryEditText.postDelayed(showKeyboardTask, 200);
        }
        super.onResume();
    }

    @Override
    public boolean isSkinEditable() {
        return false;
    }

    @Override
    public Typeface getTypeface() {
        // No custom typeface is supplied to the fragments.
        return null;
    }

    @Override
    public void onSkinSwitched() {

    }

    @Override
    public void onSkinDetailRefreshed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(downloadUrl)) {
            RequestManager.getInstance().detachObservers(downloadUrl);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so both calls are wrapped.
        try {
            if (switchReceiver != null) {
                unregisterReceiver(switchReceiver);
            }
            if (shareReceiver != null) {
                unregisterReceiver(shareReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void showProgress() {
        if(progressLayout != null){
            shareRoot.setClickable(true);
            shareRoot.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the keyboard appears, so the overlay stays up only until then.
     */
    public void hideProgress() {
        if(progressLayout != null){
            progressLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_have_try_empty:
                //有跳转说明 先做跳转 且先隐藏键盘
            case R.id.iv_luck_draw_img:
            case R.id.btn_exp_ok:
                // With a promotion, the keyboard is hidden first and the jump runs 500 ms later,
                // after which the screen finishes with RESULT_OK whatever urlType was. Without one
                // the click only hides the keyboard.
                if(skinDetail != null && skinDetail.recommendType > 0 && skinDetail.recommendInfo != null) {
                    // Keeps the keyboard hide from collapsing the panel and stops the next
                    // onResume from reshowing the keyboard.
                    fromTry = true;
                    tryEditText.post(hideKeyboardTask);
                    tryEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PairedEventReport.getInstance().recordPrimary(String.valueOf(skinDetail.skinId),skinDetail.skinName,skinDetail.recommendInfo.packageName);
                            if (skinDetail != null) {
                                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b485");
                                SkinDetailBean.RecommendInfo action = skinDetail.recommendInfo;
                                if(action != null && !TextUtils.isEmpty(action.url)){
                                    // urlType 1 opens the in-app browser with a board event, 0 and
                                    // 2 open the url with ACTION_VIEW, and any other type opens
                                    // nothing before finishing.
                                    switch (action.urlType){
                                        case 1:
                                            BoardEventBean eventBean = new BoardEventBean();
                                            eventBean.actUrl = action.url;
                                            QQBrowserActivity.startWithBoard(SkinFriendLookingActivity.this, eventBean, false);
                                            break;
                                        case 0:
                                        case 2://外链
                                            try{
                                                Uri uri = Uri.parse(action.url);
                                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            break;
                                    }
                                }
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 500);
                }else{
                    tryEditText.post(hideKeyboardTask);
                }
                break;
            // urlType 3 promotions download or install an APK; every other type jumps to the link
            // like the try label does.
            case R.id.btn_third_app_download:
                if(skinDetail != null && skinDetail.recommendType > 0 && skinDetail.recommendInfo != null){
                    PairedEventReport.getInstance().recordPrimary(String.valueOf(skinDetail.skinId), skinDetail.skinName, skinDetail.recommendInfo.packageName);
                    if(skinDetail.recommendInfo.urlType == 3){
                        if(skinDetail != null){
                            SkinDetailBean.RecommendInfo adAction = skinDetail.recommendInfo;
                            if(adAction != null && !TextUtils.isEmpty(adAction.url)){
                                String filePath = ExpManager.getInstance().getApkPath(adAction.packageName);
                                // Checks run in order: storage mounted, enough space, an existing
                                // APK to install, and only then a new download.
                                if (!StorageUtils.isMounted()) {
                                    showToast(R.string.exp_sdcard_not_found_download);
                                } else if (!StorageUtils.hasEnoughSpace()) {
                                    showToast(R.string.exp_sdcard_not_enough);
                                } else if(FileUtils.existsNonEmpty(filePath)){
                                    //如果已经下载则安装
                                    ApkInstaller.installApk(getApplicationContext(), filePath);
                                }else {
                                    //请求下载
                                    final String url = adAction.url;
                                    // A request with this tag is already running, so a second tap
                                    // does not start a duplicate.
                                    if (RequestManager.getInstance().hasTag(url)) {
                                        return;
                                    }
                                    PairedEventReport.getInstance().recordSecondary(String.valueOf(skinDetail.skinId), skinDetail.skinName, skinDetail.recommendInfo.packageName);
                                    Request request = new Request<>(getApplicationContext(), url);
                                    // Tagging by url is what hasTag, cancelByTag, addObserver and
                                    // detachObservers look the download up by.
                                    request.tag = url;
                                    request.addHeader("Cache-Control", "no-cache");
                                    request.setFromCache(true);

                                    // Drives the same button, progress bar and text as the
                                    // observer in setSkinDetail, so both paths keep one look.
                                    HttpCallback callback = new HttpCallback() {

                                        @Override
                                        public void onSuccess(Object o) {
                                            FileEntity result = (FileEntity) o;
                                            downloadProgress.setVisibility(View.GONE);
                                            progressText.setVisibility(View.GONE);
                                            downloadButton.setText(R.string.app_immediately_install);
                                            downloadButton.setVisibility(View.VISIBLE);
                                            if (result != null) {
                                                String filePath = result.data;
                                                PairedEventReport.getInstance().recordTertiary(String.valueOf(skinDetail.skinId), skinDetail.skinName, skinDetail.recommendInfo.packageName);
                                                ApkInstaller.installApk(getApplicationContext(), filePath);
                                            }
                                        }

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            progressText.setVisibility(View.VISIBLE);
                                            downloadButton.setVisibility(View.GONE);
                                            downloadProgress.setVisibility(View.VISIBLE);
                                            downloadProgress.setProgress(0);
                                        }

                                        @Override
                                        public void onProgress(int state, int current, int total) {
                                            super.onProgress(state, current, total);
                                            downloadButton.setVisibility(View.GONE);
                                            progressText.setVisibility(View.VISIBLE);
                                            downloadProgress.setVisibility(View.VISIBLE);
                                            // The 100L widens current to long before multiplying;
                                            // 30,000,000 times 100 would overflow int but fits a
                                            // long.
                                            downloadProgress.setProgress((int) (current * 100L / total));
                                        }

                                        @Override
                                        public void onFailure(AppException e) {
                                            // A cancel from the progress text gets no toast; the
                                            // button text returns to buttonName or the default
                                            // download label.
                                            if(e.type != AppException.ErrorType.CANCEL){
                                                showToast(R.string.skin_download_fail);
                                            }
                                            progressText.setVisibility(View.GONE);
                                            downloadProgress.setVisibility(View.GONE);
                                            downloadButton.setVisibility(View.VISIBLE);
                                            if(skinDetail != null && skinDetail.recommendInfo != null && !TextUtils.isEmpty(skinDetail.recommendInfo.buttonName)){
                                                downloadButton.setText(skinDetail.recommendInfo.buttonName);
                                            }else{
                                                downloadButton.setText(R.string.skin_download);
                                            }
                                        }
                                    };
                                    // Saves to the same path existsNonEmpty checks, so a finished
                                    // file is installed directly on the next tap.
                                    callback.setDownloadPath(filePath);
                                    request.callback = callback;
                                    RequestManager.getInstance().addRequest(request);
                                }
                            }
                        }
                    }else {
                        fromTry = true;
                        tryEditText.post(hideKeyboardTask);
                        tryEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (skinDetail != null) {
                                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b485");
                                    SkinDetailBean.RecommendInfo action = skinDetail.recommendInfo;
                                    if(action != null && !TextUtils.isEmpty(action.url)){
                                        switch (action.urlType){
                                            case 1:
                                                BoardEventBean eventBean = new BoardEventBean();
                                                eventBean.actUrl = action.url;
                                                QQBrowserActivity.startWithBoard(SkinFriendLookingActivity.this, eventBean, false);
                                                break;
                                            case 0:
                                            case 2://外链
                                                try{
                                                    Uri uri = Uri.parse(action.url);
                                                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                break;
                                        }
                                    }
                                }
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, 500);
                    }
                }
                break;
            // Tapping the progress text cancels a running download and detaches its observers;
            // with nothing running for the url it does nothing.
            case R.id.tv_third_app_download:
                if(skinDetail != null) {
                    SkinDetailBean.RecommendInfo adAction = skinDetail.recommendInfo;
                    if(adAction != null && !TextUtils.isEmpty(adAction.url)){
                        String url = adAction.url;
                        if (RequestManager.getInstance().hasTag(url)) {
                            PairedEventReport.getInstance().recordCancel(String.valueOf(skinDetail.skinId),skinDetail.skinName,skinDetail.recommendInfo.packageName);
                            RequestManager.getInstance().cancelByTag(url);
                            RequestManager.getInstance().detachObservers(url);
                        }
                    }
                }
                break;
            // Clearing keyboardHidden keeps the keyboard hide caused by leaving for the share app
            // from collapsing the panel.
            case R.id.iv_share_weixin:
                keyboardHidden = false;
                if(shareInfo != null){
                    // Title and content are formatted from source and the skin name; with no
                    // shareInfo yet, null is passed to the helper unchanged.
                    shareInfo.shareContent = getResources().getString(R.string.friend_using_share_content,source,shareInfo.skinName);
                    shareInfo.shareTitle = getString(R.string.friend_using_share_title,source,shareInfo.skinName);
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b472");
                SkinShareHelper.shareToWeChatSession(this,shareInfo);
                break;
            case R.id.iv_share_friends:
                keyboardHidden = false;
                if(shareInfo != null){
                    shareInfo.shareContent = getResources().getString(R.string.friend_using_share_content,source,shareInfo.skinName);
                    shareInfo.shareTitle = getString(R.string.friend_using_share_title,source,shareInfo.skinName);
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b472");
                SkinShareHelper.shareToWeChatTimeline(this,shareInfo);
                break;
            case R.id.iv_share_weibo:
                keyboardHidden = false;
                if(shareInfo != null){
                    // Weibo takes its text in shareText with a separate format string, unlike the
                    // other channels' shareContent.
                    shareInfo.shareText = getResources().getString(R.string.friend_using_weibo_content,source,shareInfo.skinName);
                    shareInfo.shareTitle = getString(R.string.friend_using_share_title,source,shareInfo.skinName);
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b472");
                SkinShareHelper.shareToWeibo(this,shareInfo);
                break;
            case R.id.iv_share_qq:
                keyboardHidden = false;
                if(shareInfo != null){
                    shareInfo.shareContent = getResources().getString(R.string.friend_using_share_content,source,shareInfo.skinName);
                    shareInfo.shareTitle = getString(R.string.friend_using_share_title,source,shareInfo.skinName);
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b472");
                SkinShareHelper.shareToQq(this,shareInfo);
                break;
            case R.id.iv_share_qqzone:
                keyboardHidden = false;
                if(shareInfo != null){
                    shareInfo.shareContent = getResources().getString(R.string.friend_using_share_content,source,shareInfo.skinName);
                    shareInfo.shareTitle = getString(R.string.friend_using_share_title,source,shareInfo.skinName);
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b472");
                SkinShareHelper.shareToQzone(this,shareInfo);
                break;
        }

    }

    @Override
    public void markSkipResume() {
        skipResume = true;
    }

}
