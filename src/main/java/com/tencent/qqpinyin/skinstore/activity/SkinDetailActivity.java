/*
 * Shows one keyboard skin's details and lets the user apply, download, update, share, report or
 * delete it. onCreate reads the launch extras and looks up the installed SkinInfo, then takes one
 * of two paths: handleNetworkSkin fetches a SkinDetailBean from the server, and handleLocalSkin
 * works from the installed record alone. Both paths fill the name, author, effect icons, preview
 * fragment and main button label, and build mShareBean, which every share click uses. A press on
 * the main button goes through onClick. Depending on state it switches to the installed skin
 * (useSkin), installs it on a background executor that reports back through mHandler
 * (downloadAndInstall, then downloadSkin), starts an app update, asks the user to share first, or
 * starts login. Once a skin is applied, showKeyboard hides the detail card and shows a try-it edit
 * text with the soft keyboard. Many boolean fields carry state between these asynchronous steps
 * and the lifecycle callbacks.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evrovan.annotation.RouterSchema;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.activity.DownloadService;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.home.helper.MineHelper;
import com.tencent.qqpinyin.home.model.ResponseWrapper;
import com.tencent.qqpinyin.home.model.SkinId;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.immersionbar.OnKeyboardListener;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.PairedEventReport;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;
import com.tencent.qqpinyin.skinstore.fragment.SkinDetailFragment;
import com.tencent.qqpinyin.skinstore.helper.AppVersionUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.SkinDownloader;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStorePrefs;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.WindowUtil;
import com.tencent.qqpinyin.widget.QAlertDialog;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;
import com.tencent.qqpinyin.widget.ResizeLayout;
import com.tencent.qqpinyin.widget.ShadowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 皮肤详情页面
 */
@RouterSchema("skin://SkinDetailActivity")
public class SkinDetailActivity extends BaseFragmentActivity implements View.OnClickListener, LoginListener {

    /**
     * Intent extra holding the skin id as a long. When the extra is missing and no route param is
     * given, onCreate falls back to id 1.
     */
    private static final String KEY_SKIN_ID = "key_skin_id";
    /**
     * Intent extra naming where the page was opened from. Its value is stored in mFrom and
     * compared with the VALUE_FROM_* constants to choose auto-click, delete, login and statistics
     * behaviour.
     */
    public static final String KEY_FROM = "key_from";
    /**
     * Intent extra with the preview image used for sharing. When it is empty, the first server
     * preview URL or the installed skin's sourceUrl is used instead.
     */
    public static final String KEY_IMAGE_URL = "key_image_url";
    /**
     * Intent extra with the usage count text. onCreate stores "0" when it is missing or empty.
     */
    public static final String KEY_COUNT = "key_count";

    /**
     * Source values compared with mFrom. This one, VALUE_FROM_DIY_UNPUBLISH and
     * VALUE_FROM_SKIN_DOWNLOADED set mIsFromSkinHomePage, which adds the delete entry to the more
     * menu.
     */
    public static final String VALUE_FROM_SKIN_HOMEPAGE = "skin_homepage";
    /**
     * onCreate assigns this source whenever the intent carries a route "param". It is later
     * compared to set friendsSkin on share beans, to auto-click in handleSkinFromSetting and to
     * pick a statistics code.
     */
    public static final String VALUE_FROM_AD = "";
    public static final String VALUE_FROM_JS = "";
    public static final String VALUE_FROM_DIY_UNPUBLISH = "unpublish";//未发布皮肤详情
    public static final String VALUE_FROM_NEW_LABEL = "new_lable";
    public static final String VALUE_FROM_OTHER_LABEL = "other_lable";
    public static final String VALUE_FROM_SPLASH = "splash";//开机画面来源
    public static final String VALUE_FROM_SHARE = "share";//分享来源
    public static final String VALUE_FROM_FRIENDS_USING = "friends";//好友在用来源
    /**
     * The settings, activity and app sources make handleSkinFromSetting press the download button
     * automatically, unless the app itself needs an update first.
     */
    public static final String VALUE_FROM_SETTINGS = "settings";
    public static final String VALUE_FROM_ACTIVITY = "activity";
    public static final String VALUE_FROM_SELECTION = "selection";
    /**
     * Besides auto-clicking, this source clears mIsNeedLogin in handleNetworkSkin, so such skins
     * never ask for login.
     */
    public static final String VALUE_FROM_APP = "app";
    /**
     * Extras used by startActionForActivity. With a URL plus a picture or text, an already applied
     * skin goes straight to the try-it view, and the try-it banner reopens that URL.
     */
    public static final String KEY_IS_LOCAL = "key_is_local";
    public static final String KEY_URL = "key_activity_url";
    public static final String KEY_PIC_URL = "key_activity_pic_url";
    public static final String KEY_TEXT = "key_activity_text";
    /**
     * When the page is opened from the downloaded list, an offline server result still shows the
     * server detail instead of falling back, and deleting goes through deleteDownloadSkin.
     */
    public static final String VALUE_FROM_SKIN_DOWNLOADED = "skin_downloaded";//已下载皮肤进入皮肤详情

    private static final int SMALLER = 2;
    private static final int BIGGER = 1;
    /**
     * Boxed skin id for this page. It comes from the intent extra or from the parsed route param,
     * and also serves as the id for uploadSkinInfo.
     */
    private Long mSkinId;
    /**
     * Installed skin record for mSkinId, or null when the skin is not installed locally. A null
     * value pushes onCreate onto the network path.
     */
    private SkinInfo mImSkin;
    /**
     * Image URL passed into share beans and into downloadSkin. It is filled lazily from intent,
     * server previews or the installed skin.
     */
    private String mShareImageUrl;
    /**
     * Current account user. It is re-read from UserManager whenever a custom skin's owner is
     * compared.
     */
    private User mCurrentUser;

    private View mllSkinDetailContent;
    private View mProgressView;
    private ViewGroup mRootDetailView;
    private View mRootTopView;
    /**
     * Rows under the preview. handleLocalSkin shows exactly one of share, upload or not-audit for
     * custom skins; handleNetworkSkin's error path hides upload and not-audit.
     */
    private View mllSkinShare, mllShareContainer, mllSkinUpload, mllSkinNotAudit;
    private TextView mTvNotAuditTitle, mTvNotAuditDesc;
    private TextView mTvSkinName, mTvSkinAuthor,mtvShareTo3d;
    private Button btnDownload;
    private ProgressBar progressBar;
    private TextView textView,mTvAdName,mTvAdTag;
    /**
     * Share payloads. mShareBean describes this skin and is rebuilt by each load path and by the
     * share broadcast; mSkinRelationBean describes the related skin on the lovers card.
     */
    private SkinShareHelper.SkinShareInfo mShareBean, mSkinRelationBean;
    private String mFrom, mUsedCount;
    /**
     * True when at least one of QQ, WeChat or Weibo is installed. handleLocalSkin clears it for
     * default skins, which also hides the share rows.
     */
    private boolean isShowShareView;
    /**
     * While true, the keyboard-popup callback returns early, so the try-it area stays transparent.
     * It is set while a share-before-use gate is pending or the report page is opened, and cleared
     * when a download or switch starts.
     */
    private boolean mIsKeyBoardIntercept;
    /**
     * Whether this skin has been shared, persisted per skin id in SkinStorePrefs. Together with
     * mSkinDetail.isShared, it lets autoDownload press the button after the user returns from
     * sharing.
     */
    private boolean mIsSkinShared;
    /**
     * The value "1" opens the activity URL in the in-app browser; any other value hands it to an
     * ACTION_VIEW intent.
     */
    private String mIsLocal;
    private String mActivityUrl, mActivityPicUrl, mActivityText;

    /**
     * Server detail for the skin. It stays null until handleNetworkSkin's onResult runs, and stays
     * null for purely local skins, so most uses check it first.
     */
    private SkinDetailBean mSkinDetail;
    /**
     * 更新的皮肤id
     */
    private List<String> mUpdateSkinIds = new ArrayList<>();

    /**
     * True when the skin is installed and its id is in the pending update list. It forces the
     * network path, keeps the button enabled and routes a press to download rather than to
     * switching.
     */
    private boolean mIsUpdateSkin;
    private ImageView mIvAdImg;
    private ImageView mIvSkinLoversGirl, mIvSkinLoversDialog, mIvAuthorIcon;
    private RequestPermissionDialog mRequestPermissionDialog;
    private WaitingDialog mLoginProgressDialog;

    /**
     * Runnable that presses btnDownload with mIsAutoDownload set, so the login check in onClick
     * passes. autoDownload creates it once and reuses it; the share failure callbacks remove it
     * from the button queue.
     */
    private Runnable mClickTask;

    /**
     * 判断当前的用户是否需要登录
     */
    private boolean mIsNeedLogin;

    /**
     * Related-skin card. updateSkinLoverViews looks it up and animates it in.
     */
    private View mSkinLoversCard;

    /**
     * Entrance animations for the lovers card, girl image and dialogue bubble. onDestroy cancels
     * whichever were created.
     */
    private AnimatorSet mAnimationSet, mAnimationSet1, mAnimationSet2;

    /**
     * Related skin, from the server detail or looked up in onCreate. When non-null, hiding the
     * keyboard shows the lovers card instead of closing the page. relationType 1 also adds an
     * extra pingback.
     */
    public SkinDetailBean.RelationInfo mSkinRelation;

    /**
     * True for user-made skins. It controls extra pingbacks and, in useSkin, whether statistics
     * are recorded.
     */
    private boolean mIsUgc;

    /**
     * Install checks made once in initViews. QQ controls both the QQ and Qzone icons, and WeChat
     * controls both the chat and timeline icons, in every share panel.
     */
    private boolean mIsShowQQ, mIsShowWeiXin, mIsShowWeibo;

    private InputMethodManager mInputMethodManager;

    /**
     * Set to true in initHaveATryViews. The first onResume clears it without doing anything else.
     * The keyboard-hide callback closes the page only when this is false, so the keyboard being
     * hidden during start-up does not finish the activity.
     */
    private boolean isFirst;
    /**
     * Set when the keyboard pops up in try-it mode. Trial share icons and ad clicks clear it, so
     * that when the keyboard hides on leaving for another app, the page is not closed.
     */
    private boolean isKeyBoardShow;
    /**
     * Set once showKeyboard has run. onResume then shows the keyboard again after returning from
     * another screen.
     */
    private boolean isAertKeyBoard;
    /**
     * True when the running app version is below the skin's lowVersion. The button label becomes
     * the upgrade label, a press starts the app package download, and auto-clicks are suppressed.
     */
    private boolean isNeedUpdate;
    /**
     * Set only by mClickTask, so that the programmatic click skips the login requirement in
     * onClick.
     */
    private boolean mIsAutoDownload;
    /**
     * Set after a login started from this page succeeds. It lets the next button press skip both
     * the login check and the share-before-use gate.
     */
    private boolean mIsManualLogin;
    private boolean mIsHideDetail;
    private boolean mIsSendBroadCast;

    /**
     * Switches the content area between the loading, empty/retry and content views around the
     * network request.
     */
    private LoadingAndRetryManager mLoadingAndRetryManager;

    private View mVMore;
    private View mVShare;
    private TextView mTvShareTo;

    /**
     * mRunnable shows the soft keyboard for mEtext and mHideRunnable hides it. Both are posted on
     * mEtext and removed in onDestroy.
     */
    private Runnable mRunnable;
    private Runnable mHideRunnable;

    private EditText mEtext;

    private LinearLayout mSkinShareContainer;

    private ResizeLayout mResizeLayout;

    private View mRlSkinLoversShare;

    private Context mContext;

    /**
     * 应用商店下载管理
     */
    private PopupWindow mDownloadPopupWindow;
    /**
     * 从广告面板跳转到应用商店下载free apk的广告信息
     */
    private SkinDetailBean.SkinDetailAdInfo mAdInfo;

    /**
     * True when the intent carries a "uid" extra. It only adds a report when the applied-skin
     * message arrives.
     */
    private boolean mIsFromOtherHome;

    private String mTag;
    private SkinManager mSkinManager;
    private PopupWindow popupWindow;
    private PopupWindow mTrialWindow;//试用界面分享弹窗
    private View mTrialTopView;
    private boolean mIsFromSkinHomePage;// 是否是从我的皮肤主页面来
    private PopupWindow mShareWindow;
    /**
     * Most recent background task that switches or reloads a skin. onDestroy cancels it without
     * interrupting.
     */
    private HttpAsyncTask<Long, Integer, SkinInfo> mTask;
    /**
     * Guards the UGC download URL request in downloadAndInstall, so repeated presses do not start
     * it twice.
     */
    private boolean mIsLoadding;
    /**
     * Ids copied from a DETAIL_SKIN broadcast by mDownloadReceiver.
     */
    private long mUnCheckedId;
    private long mCheckedId;
    /**
     * Share-data receiver created by registerSkinShareReceiver when the try-it view opens. It is
     * unregistered in onDestroy only if it was created.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Main-thread handler that SkinManager reports to during install and switch, since
     * downloadSkin passes it in. Local steps also post to it. Each message code maps to a UI
     * outcome.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // -3, -1 and 22 all reset the download controls and close the page. 22 is also
                // posted when the failure dialog is dismissed.
                case -3:
                case -1:
                case 22:
                    resetAndFinish();
                    break;
                // 15 shows the full-screen progress view, which also stops root taps from closing
                // the page.
                case 15:
                    ShowProgress();
                    break;
                // 20 carries the applied skin id in obj. The installed record is reloaded off the
                // main thread, the share bean is rebuilt from it, and then the try-it keyboard
                // view opens.
                case 20: {
                    if (mIsFromOtherHome) {
                        MineHelper.reportC200(mContext, 2);
                    }
                    Long skinId = (Long) msg.obj;
                    mTask = new HttpAsyncTask<Long, Integer, SkinInfo>() {
                        @Override
                        protected SkinInfo doInBackground(Long... ids) {
                            try {
                                long id = ids[0];
                                // Any exception from the lookup becomes a null result, and
                                // onPostExecute then keeps the existing share bean.
                                return SkinManager.getInstance().getSkinById(id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(SkinInfo info) {
                            super.onPostExecute(info);
                            // Only records with a source URL replace mShareBean. The record's
                            // sizeLevel 1 becomes share type 13, matching the other bean builders.
                            if (info != null && !TextUtils.isEmpty(info.sourceUrl)) {
                                mShareBean = new SkinShareHelper.SkinShareInfo(info.skinName, String.valueOf(info.skinId), info.sourceUrl, info.isSelected);
                                mShareBean.isChecked = info.checked;
                                mShareBean.friendsSkin = VALUE_FROM_AD.equals(mFrom);
                                mShareBean.shareTitle = info.md5;
                                mShareBean.shareContent = info.extraInfo;
                                mShareBean.isSpecial = info.isCustomType();
                                mShareBean.isAltPingback = info.isSpecialType();
                                mShareBean.localPath = info.previewPath;
                                mShareBean.shareTag = info.tagText;
                                if (info.sizeLevel == 1) {
                                    mShareBean.skinType = 13;
                                }
                            }
                            // Runs whether or not the record was found, so the try-it view always
                            // follows a successful apply.
                            showKeyboard();
                        }

                        @Override
                        protected void onCancelled() {
                        }
                    };
                    mTask.execute(skinId);
                    break;
                }
                // 24 is posted when the install returns no id. Progress and the detail card are
                // hidden, but the page stays open.
                case 24:
                    hideProgress();
                    hideSkinDetailView();
                    break;
                // Hides the download progress bar and the detail card without finishing the page.
                case 1:
                    progressBar.setVisibility(View.GONE);
                    hideSkinDetailView();
                    break;
                // Shows a failure dialog anchored on btnDownload. Dismissing it posts 22, which
                // resets and finishes. Any exception while building the dialog is only printed,
                // and the detail card then stays hidden.
                case 2: {
                    hideProgress();
                    hideSkinDetailView();
                    try {
                            String title = mContext.getString(R.string.skin_download_fali_title);
                            String message = mContext.getString(R.string.skin_download_fail_msg);
                            QAlertDialog failedDialog = new QAlertDialog(getApplicationContext(), title, message, 1);
                            failedDialog.setPareView(btnDownload);
                            failedDialog.createAlertDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    sendEmptyMessage(22);

                                }
                            });
                            failedDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3: {
                    // finishPercent is a fraction from 0 to 1, scaled to whole percent; for
                    // example 0.374 becomes 37.4 and the int cast truncates it to 37.
                    int progress = (int) (msg.getData().getDouble("finishPercent") * 100);
                    progressBar.setProgress(progress);
                    break;
                }
                // 7 is posted when registering the download with the server fails. It shows the
                // no-network toast and closes the page.
                case 7:
                    closeSkinDetailPage(getString(R.string.skin_tip_no_wifi));
                    resetAndFinish();
                    break;
                // 8 shows the storage-missing toast and closes the page.
                case 8:
                    closeSkinDetailPage(getString(R.string.sdcard_not_exist));
                    resetAndFinish();
                    break;
                default:
                    break;
            }
        }

        // Shows the button again with the label matching the login state before finishing, so the
        // controls are consistent if the close animation is seen.
        private void resetAndFinish() {
            progressBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            btnDownload.setText((mIsNeedLogin && !AccountApi.Holder.getInstance(mContext).isLogin()) ? R.string.skin_login_use : R.string.skin_immediately_use);
            finishWithAnim();
        }
    };

    /**
     * Receives download service events and DETAIL_SKIN id updates. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DETAIL_SKIN only carries ids, so the receiver stores them and returns before the
            // message_key switch.
            if ("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(intent.getAction())) {
                mUnCheckedId = intent.getLongExtra("key_unchecked_skin_id", 0);
                mCheckedId = intent.getLongExtra("key_checked_skin_id", 0);
                return;
            }

            int messageKey = intent.getIntExtra("message_key", 0);
            switch (messageKey) {
                // Key 3 means the download finished. The skin's minimum app version is saved when
                // server detail exists, then the page closes without a toast.
                case 3: {
                    if (mSkinDetail != null) {
                        SkinStorePrefs.getInstance(getApplicationContext()).saveSkinInfo(Long.valueOf(mSkinDetail.skinId), mSkinDetail.lowVersion);
                    }
                    closeSkinDetailPage(null);
                    break;
                }
                // Key 4 means the download failed: a failure toast, then close.
                case 4: {
                    closeSkinDetailPage(getString(R.string.skin_download_fail));
                    break;
                }
                // Key 5 carries integer progress for the bar.
                case 5: {
                    final int progress = intent.getIntExtra("progress_key", 0);
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Closes the page with the fade transition, first showing the toast when its text is
     * non-empty. Null or empty closes silently.
     */
    private void closeSkinDetailPage(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            showToast(toast);
        }
        finishWithAnim();
    }

    /**
     * Builds the views first, then reads the launch extras, then decides between the local and
     * network detail paths.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skin_detail);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_skin_detail_share);
        // mContext and mInputMethodManager must be set before initViews, because initViews posts
        // mHideRunnable, which uses the input manager.
        mContext = getApplicationContext();
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews(savedInstanceState);
        Intent intent = getIntent();
        mFrom = intent.getStringExtra(KEY_FROM);
        // A route "param" is parsed as a SkinId response and wins over the id extra. It also
        // overrides the source.
        String param = intent.getStringExtra("param");
        if (TextUtils.isEmpty(param)) {
            mSkinId = intent.getLongExtra(KEY_SKIN_ID, 1);
        } else {
            mSkinId = ((SkinId) ResponseWrapper.parse(param, SkinId.class).getData()).getSkinId();
            mFrom = VALUE_FROM_AD;
            com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(getApplicationContext()).log("");
        }
        mIsFromSkinHomePage = VALUE_FROM_SKIN_HOMEPAGE.equals(mFrom) || VALUE_FROM_DIY_UNPUBLISH.equals(mFrom)
                || VALUE_FROM_SKIN_DOWNLOADED.equals(mFrom);
        mUsedCount = intent.getStringExtra(KEY_COUNT);
        // A missing count becomes "0".
        if (TextUtils.isEmpty(mUsedCount)) {
            mUsedCount = "0";
        }
        mShareImageUrl = intent.getStringExtra(KEY_IMAGE_URL);
        mIsLocal = intent.getStringExtra(KEY_IS_LOCAL);
        mActivityUrl = intent.getStringExtra(KEY_URL);
        mActivityPicUrl = intent.getStringExtra(KEY_PIC_URL);
        mActivityText = intent.getStringExtra(KEY_TEXT);
        mIsFromOtherHome = !TextUtils.isEmpty(intent.getStringExtra("uid"));
        // Registered before any download can start, so no progress or result broadcast is missed.
        registerDownloadReceiver();
        mSkinManager = SkinManager.getInstance();
        mImSkin = mSkinManager.loadSkin(mSkinId.longValue());

        // Ids that have a newer version pending. An installed skin in this list is treated as
        // needing an update.
        mUpdateSkinIds = SkinStorePrefs.getInstance(mContext).getUpdateSkinIds();
        mIsUpdateSkin = false;
        if (mImSkin != null) {
            String skinId = String.valueOf(mImSkin.skinId);
            mIsUpdateSkin = mUpdateSkinIds.contains(skinId);
            // For installed skins, updateTime is used as the key for the related-skin lookup. Its
            // square picture is preloaded so the lovers card can show it without waiting.
            if (mImSkin.updateTime > 0) {
                mSkinRelation = mSkinManager.getSkinDetailById(String.valueOf(mImSkin.updateTime));
                if (mSkinRelation != null) {
                    Glide.with(getApplicationContext()).load(mSkinRelation.picSquare).preload();
                }
            }
        }
        mCurrentUser = UserManager.getInstance().getCurrentUser();

        // The network path is taken when the skin is not installed, has a pending update, or is a
        // network-backed type. Otherwise only local data is used.
        boolean isNetwork = isNetWorkSkin();
        if (mImSkin == null || mIsUpdateSkin || isNetwork) {
            handleNetworkSkin(savedInstanceState);
        } else {
            handleLocalSkin(mImSkin, savedInstanceState);
        }

    }

    /**
     * Decides whether an installed skin still has to come from the server. That is true for paid
     * custom skins and for types 7 to 10 with a source URL. For example, an installed type 8 skin
     * with a source URL returns true, and a type 8 skin without one returns false.
     */
    private boolean isNetWorkSkin() {
        if (mImSkin != null) {
            if (mImSkin.isCustomType() && mImSkin.isPaid) {
                return true;
            }
            if ((mImSkin.skinType == 7
                    || mImSkin.skinType == 8
                    || mImSkin.skinType == 9
                    || mImSkin.skinType == 10) &&
                    !TextUtils.isEmpty(mImSkin.sourceUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds and styles every detail-card view, wires clicks to this activity, and sets up the
     * loading/retry manager. It then builds the share icons and the try-it area.
     * savedInstanceState is kept only for the retry button.
     */
    private void initViews(final Bundle savedInstanceState) {
        mRootDetailView = (ViewGroup) $(R.id.ll_skin_detail_root);
        mRootTopView = $(R.id.ll_skin_detail_top);
        mllSkinDetailContent = $(R.id.ll_skin_detail_content);
        mllShareContainer = $(R.id.ll_detail_share_container);
        // Being clickable keeps taps on the card from reaching the root view, whose click closes
        // the page.
        mllSkinDetailContent.setClickable(true);
        mllSkinShare = $(R.id.ll_detail_skin_share);
        mllSkinUpload = $(R.id.ll_skin_detail_upload);
        View btnUpload = $(R.id.tv_skin_detail_upload);
        int radiusSize = AutoLayoutResolver.scaleHeight(6);
        // The pressed color is made by compositing the second color over the button color, so the
        // pressed state is a shade of the normal one.
        int pressedColor = ColorBlendUtils.compositeOver(-16070566, 436207616);
        DeprecatedViewHelper.setBackground(btnUpload, DrawableFactory
                .createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRect(-16070566, radiusSize),
                        DrawableFactory.createRoundedRect(pressedColor, radiusSize))
        );
        btnUpload.setOnClickListener(this);

        // Tapping outside the card closes the page. ShowProgress and hideSkinDetailView remove
        // this listener.
        mRootDetailView.setOnClickListener(this);
        mllSkinNotAudit = $(R.id.ll_skin_detail_not_audit);
        mTvNotAuditTitle = $(R.id.tv_skin_not_audit_title);
        mTvNotAuditDesc = $(R.id.tv_skin_not_audit_desc);

        AutoLayoutResolver.applyScaled(mRootDetailView);
        AutoLayoutResolver.applyScaled(mRootTopView);
        AutoLayoutResolver.applyScaled(mllShareContainer);

        mTvSkinName = $(R.id.tv_skin_name);
        mTvSkinAuthor = $(R.id.tv_skin_author);
        btnDownload = $(R.id.btn_skin_detail_download);
        progressBar = $(R.id.pb_skin_detail);
        textView = $(R.id.tv_skin_detail_download);

        // The download button gets a stateful rounded background built from three colors, with the
        // same corner radius as the upload button.
        float radius = radiusSize;
        int p1 = ColorBlendUtils.compositeOver(-13395457, 436207616);
        StateListDrawable drawable = DrawableFactory.createPressedEnabledSelector(
                DrawableFactory.createRoundedRect(-13395457, radius),
                DrawableFactory.createRoundedRect(p1, radius),
                DrawableFactory.createRoundedRect(2134088191, radius));
        DeprecatedViewHelper.setBackground(btnDownload,drawable);

        View vClose = $(R.id.v_skin_detail_close);
        Drawable closeDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_skin_detail_close,
                -6906714, 2140576934);
        DeprecatedViewHelper.setBackground(vClose, closeDrawable);
        vClose.setOnClickListener(this);

        mVMore = $(R.id.v_skin_detail_more);
        Drawable moreDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_skin_detail_more,
                -6906714, 2140576934);
        DeprecatedViewHelper.setBackground(mVMore, moreDrawable);
        mVMore.setOnClickListener(this);
        // The more and share icons start hidden. Each load path calls getSkinDetailShowType and
        // then shows at most one of them.
        mVMore.setVisibility(View.GONE);

        mVShare = $(R.id.v_skin_detail_share);
        Drawable shareDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_skin_detail_share,
                -6906714, 2140576934);
        DeprecatedViewHelper.setBackground(mVShare, shareDrawable);
        mVShare.setOnClickListener(this);
        mVShare.setVisibility(View.GONE);

        mIvAuthorIcon = $(R.id.iv_author_icon);

        btnDownload.setOnClickListener(this);
        textView.setOnClickListener(this);
        mTvAdName = $(R.id.tv_skin_ad_name);
        AutoLayoutResolver.applyScaled(mTvAdName);
        // The ad button text uses a pressed color state list; its trailing arrow icon is scaled to
        // 32 units.
        mTvAdName.setTextColor(ColorBlendUtils.createPressedColorStateList(-13395457, 2134088191));
        int resizeMore = AutoLayoutResolver.scaleHeight(32);
        Drawable resizeDrawable = BitmapHelper.createScaledStatefulDrawable(getApplicationContext(),
                R.drawable.ic_skin_detail_ad_more, -13395457, 2134088191,
                1.0F, resizeMore, resizeMore);
        mTvAdName.setCompoundDrawablesWithIntrinsicBounds(null, null, resizeDrawable, null);
        GradientDrawable bottomDrawable = DrawableFactory.createRoundedRect(Color.WHITE, (float) AutoLayoutResolver.scaleHeight(47));
        DeprecatedViewHelper.setBackground(mTvAdName, bottomDrawable);
        mTvAdName.setOnClickListener(this);
        // Hidden until server detail with ad info arrives in handleNetworkSkin.
        mTvAdName.setVisibility(View.GONE);

        mTvAdTag = $(R.id.tv_skin_detail_ad_tag);
        int tagColor = -1711276033;
        DeprecatedViewHelper.setBackground(mTvAdTag, DrawableFactory.createRoundedRect(tagColor, (float) AutoLayoutResolver.scaleHeight(2)));
        AutoLayoutResolver.applyScaled(mTvAdTag);

        mIvAdImg = $(R.id.iv_skin_detail_ad_bg);

        View tvShareWeixin = $(R.id.tv_share_weixin);
        View tvShareFri = $(R.id.tv_share_friends);
        View tvShareWeibo = $(R.id.tv_share_weibo);
        View tvShareQq = $(R.id.tv_share_qq);
        View tvShareQQZone = $(R.id.tv_share_qqzone);
        mtvShareTo3d = $(R.id.tv_skin_3d_share_to);
        tvShareWeixin.setOnClickListener(this);
        tvShareFri.setOnClickListener(this);
        tvShareWeibo.setOnClickListener(this);
        tvShareQq.setOnClickListener(this);
        tvShareQQZone.setOnClickListener(this);

        mIsShowQQ = ShareUtils.isQqInstalled(this);
        mIsShowWeiXin = ShareUtils.isWeixinInstalled(this);
        mIsShowWeibo = ShareUtils.isWeiboInstalled(this);

        // Each share target is shown only when its app is installed.
        tvShareQq.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
        tvShareQQZone.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
        tvShareWeixin.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
        tvShareFri.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
        tvShareWeibo.setVisibility(mIsShowWeibo ? View.VISIBLE : View.GONE);

        mllShareContainer.setVisibility(View.GONE);

        // Without any share app, the share row keeps its space but is invisible, and the container
        // uses the alternate background color.
        isShowShareView = mIsShowWeiXin || mIsShowQQ || mIsShowWeibo;
        mllSkinShare.setVisibility(isShowShareView ? View.VISIBLE : View.INVISIBLE);
        if (isShowShareView) {
            DeprecatedViewHelper.setBackground(mllShareContainer, new ColorDrawable(Color.WHITE));
        } else {
            DeprecatedViewHelper.setBackground(mllShareContainer, new ColorDrawable(-436865547));
        }

        // Wraps the content area so it can be swapped for a loading or empty view while
        // handleNetworkSkin runs.
        mLoadingAndRetryManager = LoadingAndRetryManager.create(mllSkinDetailContent, new LoadingAndRetryCallback() {
            @Override
            public int loadingLayoutId() {
                return R.layout.include_skin_detail_loadding;
            }

            @Override
            public void onLoadingViewCreated(View loadingLayout) {
                super.onLoadingViewCreated(loadingLayout);
                AutoLayoutResolver.applyScaled((View) $(loadingLayout, R.id.pb_loadding));
            }

            @Override
            public int emptyLayoutId() {
                return R.layout.include_skin_detail_empty;
            }

            @Override
            public int emptyTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onRetryViewCreated(View retryView) {

            }

            @Override
            public void onEmptyViewCreated(View emptyView) {
                super.onEmptyViewCreated(emptyView);
                AutoLayoutResolver.applyScaled((View) $(emptyView, R.id.ll_empty_container));
                ImageView ivEmpty = $(emptyView, R.id.iv_empty);
                TextView tvBtn = $(emptyView, R.id.tv_empty_btn);
                int radiusSize = AutoLayoutResolver.scaleHeight(6);
                int pressedColor = ColorBlendUtils.compositeOver(-13395457, 436207616);
                DeprecatedViewHelper.setBackground(tvBtn, DrawableFactory
                        .createPressedSelectedCheckedSelector(
                                DrawableFactory.createRoundedRect(-13395457, radiusSize),
                                DrawableFactory.createRoundedRect(pressedColor, radiusSize))
                );
                Glide.with(emptyView.getContext()).load(R.drawable.ic_skin_detail_error).into(ivEmpty);
                // The retry button on the empty view simply repeats the network request with the
                // original savedInstanceState.
                tvBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleNetworkSkin(savedInstanceState);
                    }
                });
            }
        });
        mProgressView = $(R.id.ll_skin_progress);
        // Order matters: initHaveATryViews calls hideProgress, which needs mProgressView to be
        // found first.
        initShareViews();
        initHaveATryViews();
    }

    /**
     * Called when the keyboard hides and a related skin exists. It replaces the try-it layout with
     * the lovers share panel and builds mSkinRelationBean from mSkinRelation, which must be
     * non-null. Three entrance animations are then staggered.
     */
    private void updateSkinLoverViews() {
        mRlSkinLoversShare.setVisibility(View.VISIBLE);
        mResizeLayout.setVisibility(View.GONE);
        // Detaching the resize listener keeps the hidden try-it layout from reacting to later size
        // changes.
        mResizeLayout.setOnResizeListener(null);
        AutoLayoutResolver.applyScaled(mRlSkinLoversShare);

        mSkinRelationBean = new SkinShareHelper.SkinShareInfo(mSkinRelation.skinName, String.valueOf(mSkinRelation.skinId), mSkinRelation.picSquare, false);
        mSkinRelationBean.shareTitle = mSkinRelation.shareTitle;
        mSkinRelationBean.shareContent = mSkinRelation.shareDesc;
        mSkinRelationBean.shareTag = mSkinRelation.shareTag;
        // Type 13 with a local path is the share form used for sizeLevel 1 skins, the same rule as
        // in the other share bean builders.
        if (mSkinRelation.sizeLevel == 1) {
            mSkinRelationBean.skinType = 13;
            mSkinRelationBean.localPath = mSkinRelation.picSquare;
        }

        mSkinLoversCard = $(R.id.ll_skin_lovers_card);
        ImageView ivSkinImg = $(R.id.iv_skin_lovers_img);
        View vSquared = $(R.id.v_skin_lovers_squared);
        DeprecatedViewHelper.setBackground(vSquared, DrawableFactory.createRoundedRectWithStroke(0, 0, 855638016, 1));

        Glide.with(getApplicationContext()).load(mSkinRelation.picSquare)
                .placeholder(R.drawable.picture_loading_square)
                .error(R.drawable.picture_loading_square)
                .into(ivSkinImg);

        TextView mTvSkinLoversDesc = $(R.id.tv_skin_lovers_desc);
        mTvSkinLoversDesc.setText(mContext.getResources().getString(R.string.skin_lovers_desc, mSkinRelation.skinName));

        TextView tvSkinLoversQQ = $(R.id.tv_skin_lovers_qq);
        tvSkinLoversQQ.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
        tvSkinLoversQQ.setOnClickListener(this);

        TextView tvSkinLoversWX = $(R.id.tv_skin_lovers_weixin);
        tvSkinLoversWX.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
        tvSkinLoversWX.setOnClickListener(this);

        mRlSkinLoversShare.setOnClickListener(this);

        mIvSkinLoversGirl = $(R.id.iv_skin_lovers_girl);
        mIvSkinLoversDialog = $(R.id.iv_skin_lovers_dialogue);
        mIvSkinLoversGirl.setOnClickListener(this);
        mIvSkinLoversDialog.setOnClickListener(this);

        // All three views start transparent so nothing flashes before the posted animations run.
        mSkinLoversCard.setAlpha(0f);
        mIvSkinLoversGirl.setAlpha(0f);
        mIvSkinLoversDialog.setAlpha(0f);

        final int oneKeySkinLoversCardAnimTime = 500;
        // Posted so the card has been laid out and getTop and getHeight are valid. The card starts
        // fully above its own position; for example, with top 40 and height 200 it starts at -240
        // and slides down to 0.
        mSkinLoversCard.post(new Runnable() {
            @Override
            public void run() {
                mAnimationSet = new AnimatorSet();
                int translationTop = -(mSkinLoversCard.getTop() + mSkinLoversCard.getHeight());
                mAnimationSet.playTogether(ObjectAnimator.ofFloat(mSkinLoversCard, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mSkinLoversCard, "translationY", translationTop, 0));
                // Timeline: the card fades and slides during 500–1000 ms, the girl during
                // 1000–1500 ms, and the dialogue bubble during 1500–2000 ms.
                mAnimationSet.setStartDelay(500);
                mAnimationSet.setDuration(oneKeySkinLoversCardAnimTime);
                mAnimationSet.start();

            }
        });

        mIvSkinLoversGirl.post(new Runnable() {
            @Override
            public void run() {
                mAnimationSet1 = new AnimatorSet();
                ViewGroup vParent = (ViewGroup) mIvSkinLoversGirl.getParent();
                // The girl starts at the parent's bottom edge. For example, with parent height 600
                // and top 400 it starts 200 px lower and rises into place.
                int translationTop = vParent.getHeight() - mIvSkinLoversGirl.getTop();
                mAnimationSet1.setStartDelay(oneKeySkinLoversCardAnimTime * 2);
                mAnimationSet1.setDuration(oneKeySkinLoversCardAnimTime);
                mAnimationSet1.playTogether(ObjectAnimator.ofFloat(mIvSkinLoversGirl, "alpha", 0f, 1f),
                        ObjectAnimator.ofFloat(mIvSkinLoversGirl, "translationY", translationTop, 0));
                mAnimationSet1.start();
            }
        });

        mIvSkinLoversDialog.post(new Runnable() {
            @Override
            public void run() {
                mAnimationSet2 = new AnimatorSet();
                mAnimationSet2.setStartDelay(1500);
                mAnimationSet2.setDuration(500);
                // The bubble grows from 0.1 through 0.475 to full size while sliding in from the
                // right. The -48 keyframe makes it overshoot to the left before settling at 0.
                mAnimationSet2.playTogether(ObjectAnimator.ofFloat(mIvSkinLoversDialog, "scaleX", 0.1f, 0.475f, 1f),
                        ObjectAnimator.ofFloat(mIvSkinLoversDialog, "scaleY", 0.1f, 0.475f, 1f),
                        ObjectAnimator.ofFloat(mIvSkinLoversDialog, "translationX", mIvSkinLoversDialog.getWidth() + mIvSkinLoversDialog.getPaddingRight(), -48, 0),
                        ObjectAnimator.ofFloat(mIvSkinLoversDialog, "alpha", 0f, 1f, 1f));
                mAnimationSet2.start();

            }
        });
    }

    /**
     * Wires the share icons inside the try-it area. Their clicks are the iv_share_* cases in
     * onClick, which share without the share-before-use bookkeeping.
     */
    private void initShareViews() {
        ImageView mShareWeixin = $(R.id.iv_share_weixin);
        ImageView mShareFri = $(R.id.iv_share_friends);
        ImageView mShareWb = $(R.id.iv_share_weibo);
        ImageView mShareQq = $(R.id.iv_share_qq);
        ImageView mShareQqZone = $(R.id.iv_share_qqzone);
        mShareWeixin.setOnClickListener(this);
        mShareFri.setOnClickListener(this);
        mShareQq.setOnClickListener(this);
        mShareQqZone.setOnClickListener(this);
        mShareWb.setOnClickListener(this);
        mShareWeixin.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
        mShareFri.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
        mShareQq.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
        mShareQqZone.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
        mShareWb.setVisibility(mIsShowWeibo ? View.VISIBLE : View.GONE);
    }

    /**
     * Prepares the try-it area. The edit text is invisible and the layout transparent until the
     * keyboard actually appears. The immersion bar's keyboard listener then drives revealing the
     * area and closing the page.
     */
    private void initHaveATryViews() {
        isFirst = true;
        mRlSkinLoversShare = $(R.id.rl_skin_lovers_share);
        mEtext = $(R.id.et_skin_have_try);
        mSkinShareContainer = (LinearLayout) $(R.id.ll_skin_share_container);

        mResizeLayout = (ResizeLayout) $(R.id.resize_layout);
        AutoLayoutResolver.applyScaled(mResizeLayout);
        mResizeLayout.setOnClickListener(this);

        mHideRunnable = new Runnable() {
            @Override
            public void run() {
                mInputMethodManager.hideSoftInputFromWindow(mEtext.getWindowToken(), 0);
            }
        };

        // Posted rather than called directly, because the window token only exists after the view
        // is attached.
        mEtext.post(mHideRunnable);
        mEtext.setVisibility(View.INVISIBLE);
        DeprecatedViewHelper.setAlpha(mResizeLayout, 0F);
        hideProgress();

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColorInt(Color.WHITE)
                .statusBarDarkFont(true)
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .setOnKeyboardListener(new OnKeyboardListener() {
                    @Override
                    public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                        // When the keyboard opens, the try-it area is revealed unless a share gate
                        // or the report page set the intercept flag. The one-time sound-skin toast
                        // is also checked.
                        if (isPopup) {
                            if (mIsKeyBoardIntercept) {
                                return;
                            }
                            hideProgress();
                            mEtext.setHint(getString(R.string.new_skin_have_a_try));
                            DeprecatedViewHelper.setAlpha(mResizeLayout, 1F);
                            isKeyBoardShow = true;
                            checkFirstEnableSoundSkin(null);
                        } else {
                            mEtext.setHint("");
                            // When the keyboard closes after being shown in try-it mode, the page
                            // ends or the lovers card appears. The isFirst check ignores the hide
                            // that can happen while the activity is still starting.
                            if (isKeyBoardShow && !isFirst) {
                                if (mSkinRelation != null) {
                                    updateSkinLoverViews();
                                } else {
                                    finishWithAnim();
                                }
                            }
                        }
                    }
                }).init();

        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Posted with a 200 ms delay in showKeyboard and onResume, giving the edit text
                // time to take focus first.
                mInputMethodManager.showSoftInput(mEtext, 0);
            }
        };

        mTrialTopView = $(R.id.ll_skin_trial_top);
        View vClose = $(R.id.v_skin_trial_close);
        Drawable closeDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_skin_detail_close,
                -6906714, 2140576934);
        DeprecatedViewHelper.setBackground(vClose, closeDrawable);
        vClose.setOnClickListener(this);

        View vShare = $(R.id.v_skin_trial_share);
        Drawable shareDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_skin_detail_share,
                -6906714, 2140576934);
        DeprecatedViewHelper.setBackground(vShare, shareDrawable);
        vShare.setOnClickListener(this);

        GradientDrawable drawable = DrawableFactory.createRoundedRect(Color.WHITE
                , (float) AutoLayoutResolver.scaleHeight(8));
        DeprecatedViewHelper.setBackground(mEtext, drawable);
    }

    /**
     * Switches to try-it mode after a skin is applied, or when an already applied skin was opened
     * from an activity link. Promo info chooses an ad layout by showType 2, 3 or 4; otherwise the
     * DIY banner and share row are shown. The edit text is then focused and the keyboard
     * requested.
     */
    private void showKeyboard() {
        if (mSkinDetail != null && mSkinDetail.promoInfo != null) {
            mTrialTopView.setVisibility(View.VISIBLE);
            mSkinShareContainer.setVisibility(View.GONE);
            PingbackLogger.logKeyValue("", String.valueOf(mSkinDetail.promoInfo.adId));
            // Ad type 4 never logs the skin id; the same rule is used at every ad pingback.
            if (mSkinDetail.promoInfo.adType != 4) {
                PingbackLogger.logKeyValue("", String.valueOf(mSkinDetail.skinId));
            }
            switch (mSkinDetail.promoInfo.showType) {
                case 2:
                    showAdImageView();
                    break;
                case 3:
                    showAdImageTextView();
                    break;
                case 4:
                    showAdAppView();
                    break;
                default:
                    break;
            }
        } else {
            displaySkinDiyView();
            // A relation of type 1 clears isFirst, so even the first keyboard hide shows the
            // lovers card.
            boolean isLovedSkin = mSkinRelation != null && mSkinRelation.relationType == 1;
            if (isLovedSkin) {
                isFirst = false;
            }
            boolean isShareEnable;
            // The share row needs a share bean and at least one share app. Unpaid custom skins and
            // UGC skins with diyType other than 0, 1 or 3 are then made INVISIBLE, keeping their
            // space.
            isShareEnable = mShareBean != null && isShowShareView;
            mSkinShareContainer.setVisibility(isShareEnable ? View.VISIBLE : View.GONE);
            if (mImSkin != null && mImSkin.isCustomType() && !mImSkin.isPaid) {
                mSkinShareContainer.setVisibility(View.INVISIBLE);
            } else if (mSkinDetail != null && mSkinDetail.isUgc) {
                switch (mSkinDetail.diyType) {
                    case 0:
                    case 1:
                    case 3:
                        break;
                    default:
                        mSkinShareContainer.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }

        hideProgress();
        mEtext.setVisibility(View.VISIBLE);
        mTvShareTo = $(R.id.tv_share_to);
        // Registered here because only the try-it view consumes SHARE_SKIN broadcasts, which
        // update the share row and mShareBean.
        registerSkinShareReceiver();
        mEtext.requestFocus();
        mEtext.postDelayed(mRunnable, 200);
        // Tells onResume that the keyboard should be requested again when the user comes back.
        isAertKeyBoard = true;
        // Opening from a share link consumes the stored share skin id once the skin is applied.
        if (VALUE_FROM_SHARE.equals(mFrom)) {
            SkinStorePrefs.getInstance(this).clearShareSkinId();
        } else if (VALUE_FROM_AD.equals(mFrom)) {
            com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(getApplicationContext()).log("");
        }
    }

    /**
     * Image-only ad: loads the ad picture when a URL exists. Tapping it logs (except for ad type
     * 4) and opens the ad as a keyboard click, which stops the later keyboard hide from closing
     * the page.
     */
    private void showAdImageView() {
        View vAdImg = $(R.id.v_trial_ad_img);
        AutoLayoutResolver.applyScaled(vAdImg);
        vAdImg.setVisibility(View.VISIBLE);
        View vAdName = $(R.id.tv_img_ad_name);
        float radius = AutoLayoutResolver.scaleHeight(8);
        float tagRadius = AutoLayoutResolver.scaleHeight(2);
        // Corner radii come in x/y pairs. The label gets the large radius in the first pair and
        // the small tag radius in the third, with the other corners square.
        float radii[] = new float[]{radius, radius, 0, 0, tagRadius, tagRadius, 0, 0};
        DeprecatedViewHelper.setBackground(vAdName, DrawableFactory.createRoundedRectRadii(0x66ffffff, radii));

        ImageView ivTrialAd = $(R.id.iv_img_ad_img);
        String imgUrl = "";
        // Without an image URL nothing is loaded, but the click still opens the ad.
        if (mSkinDetail.promoInfo != null && mSkinDetail.promoInfo.imageAd != null) {
            imgUrl = mSkinDetail.promoInfo.imageAd.url;
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(mContext).load(imgUrl).into(ivTrialAd);
        }
        ivTrialAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String skinId = String.valueOf(mSkinDetail.skinId);
                if (mSkinDetail.promoInfo != null && mSkinDetail.promoInfo.adType != 4) {
                    PingbackLogger.logKeyValue("", skinId);
                }
                gotoAdPage(mSkinDetail.promoInfo, true);
            }
        });
    }

    /**
     * Image-and-text ad: same image and click rules as showAdImageView, plus the summary text and
     * a rounded action button.
     */
    private void showAdImageTextView() {
        View vAdImgTxt = $(R.id.v_trial_ad_img_txt);
        AutoLayoutResolver.applyScaled(vAdImgTxt);
        vAdImgTxt.setVisibility(View.VISIBLE);
        View vAdName = $(R.id.tv_img_txt_ad_name);
        float radius = AutoLayoutResolver.scaleHeight(8);
        float tagRadius = AutoLayoutResolver.scaleHeight(2);
        float radii[] = new float[]{radius, radius, 0, 0, tagRadius, tagRadius, 0, 0};
        DeprecatedViewHelper.setBackground(vAdName, DrawableFactory.createRoundedRectRadii(0x66ffffff, radii));
        DeprecatedViewHelper.setBackground(vAdImgTxt, DrawableFactory.createRoundedRect(Color.WHITE, radius));

        ImageView ivTrialAd = $(R.id.iv_img_txt_ad_img);
        String imgUrl = "";
        if (mSkinDetail.promoInfo != null && mSkinDetail.promoInfo.imageAd != null) {
            imgUrl = mSkinDetail.promoInfo.imageAd.url;
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(mContext).load(imgUrl).into(ivTrialAd);
        }

        TextView tvTrialAdTxt = $(R.id.tv_img_txt_ad_desc);
        tvTrialAdTxt.setText(mSkinDetail.promoInfo.summary);

        TextView btnTrialAd = $(R.id.btn_img_txt_ad_download);
        btnTrialAd.setText(mSkinDetail.promoInfo.buttonName);
        // The pressed color is a blend of the button color with a second color.
        int pressedColor = ColorBlendUtils.blendColors(436207616, -13395457);
        float btnRadius = AutoLayoutResolver.scaleHeight(28);
        DeprecatedViewHelper.setBackground(btnTrialAd, DrawableFactory
                .createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRect(-13395457, btnRadius),
                        DrawableFactory.createRoundedRect(pressedColor, btnRadius))
        );
        btnTrialAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String skinId = String.valueOf(mSkinDetail.skinId);
                if (mSkinDetail.promoInfo != null && mSkinDetail.promoInfo.adType != 4) {
                    PingbackLogger.logKeyValue("", skinId);
                }
                gotoAdPage(mSkinDetail.promoInfo, true);
            }
        });
    }

    /**
     * App ad: the icon loads only when appInfo has one; the title, summary and button text come
     * from promoInfo. The button opens the ad like the other variants.
     */
    private void showAdAppView() {
        View vAdApp = $(R.id.v_trial_ad_app);
        AutoLayoutResolver.applyScaled(vAdApp);
        vAdApp.setVisibility(View.VISIBLE);
        DeprecatedViewHelper.setBackground(vAdApp, DrawableFactory.createRoundedRect(-1711276033, (float) AutoLayoutResolver.scaleHeight(8)));
        ImageView ivTrialAd = $(R.id.iv_ad_app_icon);
        SkinDetailBean.SkinAdAppInfo skinAdAppInfo = mSkinDetail.promoInfo.appInfo;
        if (skinAdAppInfo != null && !TextUtils.isEmpty(skinAdAppInfo.icon)) {
            Glide.with(getApplicationContext()).load(mSkinDetail.promoInfo.appInfo.icon).into(ivTrialAd);
        }

        TextView tvTrialAppName = $(R.id.tv_ad_app_name);
        tvTrialAppName.setText(mSkinDetail.promoInfo.title);

        TextView tvTrialAdTxt = $(R.id.tv_ad_app_desc);
        tvTrialAdTxt.setText(mSkinDetail.promoInfo.summary);

        TextView btnTrialAd = $(R.id.btn_ad_app_download);
        btnTrialAd.setText(mSkinDetail.promoInfo.buttonName);
        int pressedColor = ColorBlendUtils.blendColors(436207616, -13395457);
        float btnRadius = AutoLayoutResolver.scaleHeight(28);
        DeprecatedViewHelper.setBackground(btnTrialAd, DrawableFactory
                .createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRect(-13395457, btnRadius),
                        DrawableFactory.createRoundedRect(pressedColor, btnRadius))
        );
        btnTrialAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String skinId = String.valueOf(mSkinDetail.skinId);
                if (mSkinDetail.promoInfo != null && mSkinDetail.promoInfo.adType != 4) {
                    PingbackLogger.logKeyValue("", skinId);
                }
                gotoAdPage(mSkinDetail.promoInfo, true);
            }
        });
    }

    /**
     * Shows the DIY banner when there is no promo ad. Its image click opens the DIY editor and
     * closes this page.
     */
    private void displaySkinDiyView() {
        View vTrialBlankBanner = $(R.id.v_trial_blank_banner);
        vTrialBlankBanner.setVisibility(View.VISIBLE);
        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
        ImageView ivTrialDiy = $(R.id.iv_luck_draw_img);
        ivTrialDiy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSkinDIYPage();
            }
        });
        ivTrialDiy.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext()).load(R.drawable.ic_skin_diy_ad_pic).into(ivTrialDiy);
    }

    /**
     * Opens the DIY editor with entry code 7 and returns RESULT_OK so the caller can react before
     * this page fades out.
     */
    private void gotoSkinDIYPage() {
        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
        SkinDIYActivity.startAction(this, 7);
        setResult(RESULT_OK);
        finishWithAnim();
    }

    /**
     * Shows the sound-skin hint once. The flag is cleared before the toast, so the hint does not
     * repeat. With no SkinComponents, the activity-scoped toast is used.
     */
    private void checkFirstEnableSoundSkin(SkinComponents skinComponents) {
        SettingsManager settingsManager = SettingsManager.getInstance();
        if (settingsManager.isFirstEnableSoundSkin()) {
            if (settingsManager.isSoundSkin()) {
                settingsManager.markSoundSkinEnabled();
                if (skinComponents != null) {
                    ToastUtil.getInstance(skinComponents).show((CharSequence) "\u5df2\u5f00\u542f\u76ae\u80a4\u97f3\u6548\uff0c\u70b9\u51fb\u201c\u5934\u50cf-\u97f3\u6548\u8bbe\u7f6e\u201d\u8c03\u8282\u97f3\u91cf\n\u63d0\u793a\uff1a\u9700\u8981\u5f00\u542f\u624b\u673a\u201c\u7cfb\u7edf\u97f3\u91cf\u201d",
                            Toast.LENGTH_LONG);
                } else {
                    ToastUtil.makeText(this, "\u5df2\u5f00\u542f\u76ae\u80a4\u97f3\u6548\uff0c\u70b9\u51fb\u201c\u5934\u50cf-\u97f3\u6548\u8bbe\u7f6e\u201d\u8c03\u8282\u97f3\u91cf\n\u63d0\u793a\uff1a\u9700\u8981\u5f00\u542f\u624b\u673a\u201c\u7cfb\u7edf\u97f3\u91cf\u201d", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * The first resume happens during start-up and only clears isFirst. Later resumes, after a
     * share app, login or browser, dismiss leftover dialogs and restore the keyboard in try-it
     * mode. autoDownload then gets a chance to continue a share-gated install.
     */
    @Override protected void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
        } else {
            if (mTrialWindow != null && mTrialWindow.isShowing()) {
                mTrialWindow.dismiss();
            }
            if (mLoginProgressDialog != null && mLoginProgressDialog.isShowing()) {
                mLoginProgressDialog.cancel();
            }
            if (mEtext != null && mRunnable != null && isAertKeyBoard) {
                mEtext.postDelayed(mRunnable, 200);
            }
            autoDownload();
        }
    }

    /**
     * Continues the install after the user shared. Nothing happens while login is still required.
     * The click fires only when the server demands a share and the share was recorded. Removing
     * before posting collapses repeated calls, such as from onResume and a share callback, into
     * one click 500 ms later.
     */
    private void autoDownload() {
        if (mIsNeedLogin && !AccountApi.Holder.getInstance(mContext).isLogin()) {
            return;
        }
        if (mClickTask == null) {
            mClickTask = new Runnable() {
                @Override
                public void run() {
                    mIsAutoDownload = true;
                    btnDownload.performClick();
                }
            };
        }

        // 需要分享到社交平台，并且已经分享，自动点击下载
        if (mSkinDetail != null && mSkinDetail.isShared && mIsSkinShared) {
            btnDownload.removeCallbacks(mClickTask);
            btnDownload.postDelayed(mClickTask, 500);
        }
    }

    /**
     * Listens for SHARE_SKIN broadcasts. The share row visibility always follows the key_is_share
     * extra. mShareBean is replaced only when sharing is enabled; otherwise the old bean is kept.
     */
    private void registerSkinShareReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN".equals(intent.getAction())) {
                    String shareName = intent.getStringExtra("key_share_name");
                    String shareId = intent.getStringExtra("key_share_id");
                    String shareImgUrl = intent.getStringExtra("key_share_image");
                    String shareLocalImg = intent.getStringExtra("key_share_local_image");
                    int skinType = intent.getIntExtra("key_share_skin_TYPE", 0);
                    boolean mIsShareEnable = intent.getBooleanExtra("key_is_share", false);
                    mSkinShareContainer.setVisibility(mIsShareEnable && isShowShareView?
                            View.VISIBLE : View.GONE);
                    if (mIsShareEnable) {
                        mShareBean = new SkinShareHelper.SkinShareInfo();
                        mShareBean.skinName = shareName;
                        mShareBean.skinDir = shareId;
                        mShareBean.imageUrl = shareImgUrl;
                        mShareBean.skinType = skinType;
                        mShareBean.localPath = shareLocalImg;
                        mShareBean.isChecked = true;
                        mShareBean.friendsSkin = VALUE_FROM_AD.equals(mFrom);
                        mShareBean.isSpecial = intent.getBooleanExtra("", false);
                        mShareBean.isAltPingback = intent.getBooleanExtra("is_colorful", false);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN");
        registerPackageReceiver(mReceiver, filter);
    }

    /**
     * 注册仅接收本应用广播的接收器
     */
    private void registerPackageReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // 33: Build.VERSION_CODES.TIRAMISU, 4: Context.RECEIVER_NOT_EXPORTED
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, 4);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Requests the skin detail for mSkinId. parseResult runs before onResult and drops recommend
     * info whose URL (urlType 2) points to a local skin. onResult fills the whole card. onError
     * falls back to local data or shows the empty view.
     */
    private void handleNetworkSkin(final Bundle savedInstanceState) {
        SkinStoreManager.loadSkinDetail(new JsonDataParser<SkinDetailBean>() {
            @Override
            public SkinDetailBean parseResult(SkinDetailBean bean) throws AppException {
                if (bean != null && bean.recommendInfo != null && bean.recommendInfo.urlType == 2) {
                    String recommendLink = bean.recommendInfo.url;
                    if (SkinStoreManager.isLocalSkinUri(getApplicationContext(), recommendLink)) {
                        bean.recommendType = 0;
                        bean.recommendInfo = null;
                    }
                }
                return super.parseResult(bean);
            }

            @Override
            public void onStart() {
                super.onStart();
                mLoadingAndRetryManager.showLoading();
            }

            @Override
            public void onResult(SkinDetailBean bean) {
                mLoadingAndRetryManager.showContent();
                boolean isFromDownload = VALUE_FROM_SKIN_DOWNLOADED.equals(mFrom);
                // A skin the server marks offline but that is installed locally is shown from
                // local data, unless opened from the downloaded list.
                if (bean != null && bean.isOffline && mImSkin != null && !isFromDownload) {
                    handleLocalSkin(mImSkin, savedInstanceState);
                    return;
                }

                mSkinDetail = bean;
                // UGC skins always need login, except when opened from the app source.
                mIsNeedLogin = bean.loginRequired || bean.isUgc;
                if (VALUE_FROM_APP.equals(mFrom)) {
                    mIsNeedLogin = false;
                }
                if (CollectionUtils.isNotEmpty(bean.previewUrls) && TextUtils.isEmpty(mShareImageUrl)) {
                    mShareImageUrl = bean.previewUrls.get(0);
                }
                mIsUgc = bean.isUgc;
                mSkinRelation = bean.relation;
                if (mSkinRelation != null) {
                    Glide.with(getApplicationContext()).load(mSkinRelation.picSquare).preload();
                }

                // isCheck means the installed copy is the one currently in use. It drives the
                // share bean and the "used" button state.
                boolean isCheck = mImSkin != null && mImSkin.checked;
                mShareBean = new SkinShareHelper.SkinShareInfo(bean.skinName, String.valueOf(bean.skinId), mShareImageUrl, bean.isSound);
                mShareBean.friendsSkin = VALUE_FROM_AD.equals(mFrom);
                mShareBean.isAltPingback = bean.isColorful;
                mShareBean.isChecked = isCheck;
                mShareBean.shareTitle = bean.shareTitle;
                mShareBean.shareContent = bean.shareDesc;
                mShareBean.shareTag = bean.shareTag;
                // sizeLevel 1 skins share as type 13 using the first preview URL as the local
                // path.
                if (bean.sizeLevel == 1) {
                    mShareBean.skinType = 13;
                    mShareBean.localPath = bean.previewUrls.get(0);
                }
                // UGC skins share as special: type 11 for sizeLevel 1, otherwise -1. The logged-in
                // user counts as the author when their id equals authorUid; then self-made titles
                // are used and the audit state can turn the share into review mode.
                if (bean.isUgc) {
                    mShareBean.isSpecial = true;
                    mShareBean.localPath = bean.previewUrls.get(0);
                    if (bean.sizeLevel == 1) {
                        mShareBean.skinType = 11;
                    } else {
                        mShareBean.skinType = -1;
                    }
                    mCurrentUser = UserManager.getInstance().getLoggedInUser();
                    if (mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.getUserId())
                            && mCurrentUser.getUserId().equals(bean.authorUid)) {
                        mShareBean.isSelfMade = true;
                        mShareBean.shareTitle = mContext.getResources().getString(R.string.skin_share_diy_self_title, bean.skinName);
                        mShareBean.shareContent = mContext.getResources().getString(R.string.skin_share_diy_self_content);
                        updateUgcSkinShareState(mShareBean);
                    } else {
                        mShareBean.shareTitle = mContext.getResources().getString(R.string.skin_share_diy_other_title, bean.skinName);
                        mShareBean.shareContent = mContext.getResources().getString(R.string.skin_share_diy_other_content);
                    }
                }
                mTvSkinName.setText(bean.skinName);

                // Author line: author name followed by the formatted download count. A count of 0
                // leaves the count out.
                StringBuilder author;
                author = new StringBuilder();
                String authorName = bean.authorName;
                if (TextUtils.isEmpty(authorName)) {
                    authorName = bean.isUgc ? "" : "";
                }
                author.append("").append(authorName);
                if (bean.downloadCount != 0) {
                    author.append("").append(StringHelper.formatCount(bean.downloadCount));
                }
                mTvSkinAuthor.setText(author);

                String skinId = String.valueOf(bean.skinId);
                // Only an installed skin can be an update; a skin that is not installed always
                // shows the normal labels.
                boolean isUpdateSkin = mImSkin != null && mUpdateSkinIds.contains(skinId);

                handleSkinEffects(bean.isSound, bean.isAnimation, bean.is3d, isCheck, isUpdateSkin, bean.hasRotateAnim);

                mllSkinShare.setVisibility(isShowShareView ? View.VISIBLE : View.INVISIBLE);
                if (isShowShareView) {
                    DeprecatedViewHelper.setBackground(mllShareContainer, new ColorDrawable(Color.WHITE));
                } else {
                    DeprecatedViewHelper.setBackground(mllShareContainer, new ColorDrawable(-436865547));
                }

                // The preview fragment is added only on a fresh start, because after recreation
                // the fragment manager restores it. commitAllowingStateLoss tolerates results that
                // arrive after state was saved.
                if (savedInstanceState == null && !isFinishing()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment detailFragment;
                    if (!TextUtils.isEmpty(bean.previewPath)) {
                        detailFragment = SkinDetailFragment.newPathInstance(SkinDetailActivity.this, bean.previewPath,
                                false, "", "");
                    } else {
                        detailFragment = SkinDetailFragment.newImagesInstance(SkinDetailActivity.this, bean.previewUrls,
                                false, "", "");
                    }

                    transaction.replace(R.id.fl_show_detail_container, detailFragment);
                    transaction.commitAllowingStateLoss();
                }

                // Read from prefs so a share made on an earlier visit still satisfies the share
                // gate.
                mIsSkinShared = SkinStorePrefs.getInstance(mContext).isShared(String.valueOf(bean.skinId));
                // A skin already in use shows a disabled "used" button. Opened from an activity
                // link with a picture or text, it jumps straight into try-it mode.
                if (isCheck && !isUpdateSkin) {
                    btnDownload.setText(R.string.skin_used);
                    btnDownload.setEnabled(false);
                    if (!TextUtils.isEmpty(mActivityUrl) && (!TextUtils.isEmpty(mActivityPicUrl) || !TextUtils.isEmpty(mActivityText))) {
                        hideSkinDetailView();
                        showKeyboard();
                    }
                } else {
                    btnDownload.setEnabled(true);
                    isNeedUpdate = AppVersionUtils.isUpdateAvailable(SkinDetailActivity.this, bean.lowVersion);

                    // Label priority: app upgrade first, then login, then share-to-use; a pending
                    // skin update overrides all of them. For example, a skin needing login and
                    // sharing while logged out shows the login label only.
                    int labelResId = R.string.skin_immediately_use;

                    //需要更新当前的版本，不需要登录
                    if (isNeedUpdate) {
                        labelResId = R.string.skin_upgrade_new_version;
                    }

                    else if (mIsNeedLogin && !AccountApi.Holder.getInstance(
                            QQPYInputMethodApplication.getApplictionContext()).isLogin()) {
                        labelResId = R.string.skin_login_use;
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    } else if (bean.isShared && !mIsSkinShared) {
                        // While the share gate is open, the keyboard callback must not reveal
                        // try-it mode.
                        mIsKeyBoardIntercept = true;
                        labelResId = R.string.skin_share_and_use;
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    }
                    if (isUpdateSkin) {
                        labelResId = R.string.skin_update;
                    }
                    btnDownload.setText(labelResId);
                    // An offline skin not opened from the downloaded list shows a toast and
                    // closes; otherwise the source may trigger an automatic press.
                    if (bean.isOffline && !isFromDownload) {
                        handleOfflineEvent();
                    } else {
                        handleSkinFromSetting(bean.skinId);
                    }
                }
                showAuthorIcon(bean.authorIcon, bean.authorName, bean.isUgc, false);
                ThemeStatistics.getInstance().recordSkinDetailShow(String.valueOf(bean.skinId), bean.skinName);
                // Show type 0 hides both top icons, type 3 shows only the share icon, and every
                // other type shows the more menu.
                int skinDetailShowType = getSkinDetailShowType();
                if (skinDetailShowType == 0) {
                    mVMore.setVisibility(View.GONE);
                    mVShare.setVisibility(View.GONE);
                } else if (skinDetailShowType == 3) {
                    mVMore.setVisibility(View.GONE);
                    mVShare.setVisibility(View.VISIBLE);
                } else {
                    mVMore.setVisibility(View.VISIBLE);
                    mVShare.setVisibility(View.GONE);
                }

                // With an ad, the share row is replaced by the ad tag, an optional ad button (only
                // with both a name and a link; otherwise INVISIBLE to keep the layout) and an
                // optional banner. When a banner exists, the root background becomes transparent
                // behind it.
                if (bean.adInfo != null) {
                    mllShareContainer.setVisibility(View.GONE);
                    mTvAdTag.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(bean.adInfo.buttonName) && !TextUtils.isEmpty(bean.adInfo.link)) {
                        mTvAdName.setVisibility(View.VISIBLE);
                        mTvAdName.setText(bean.adInfo.buttonName);
                    } else {
                        mTvAdName.setVisibility(View.INVISIBLE);
                    }
                    if (bean.adInfo.adType != 4) {
                        PingbackLogger.logKeyValue("", String.valueOf(mSkinDetail.skinId));
                    }
                    if (bean.adInfo.bannerAd != null && !TextUtils.isEmpty(bean.adInfo.bannerAd.url)) {
                        ColorDrawable placeholderDrawable = new ColorDrawable(-436865547);
                        Glide.with(mContext).load(bean.adInfo.bannerAd.url).placeholder(placeholderDrawable).error(placeholderDrawable).into(mIvAdImg);
                        mIvAdImg.setVisibility(View.VISIBLE);
                        DeprecatedViewHelper.setBackground(mRootDetailView, new ColorDrawable(Color.TRANSPARENT));
                    }
                    PingbackLogger.logKeyValue("", String.valueOf(mSkinDetail.adInfo.adId));
                } else {
                    // UGC skins whose diyType is not 0, 1 or 3 keep the share row hidden.
                    if (bean.isUgc && bean.diyType != 0
                            && bean.diyType != 1
                            && bean.diyType != 3) {
                        mllShareContainer.setVisibility(View.GONE);
                        return;
                    }
                    mllShareContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(AppException ex) {
                // Cancelled requests are ignored, so closing the page during loading changes
                // nothing.
                if (ex.type == AppException.ErrorType.CANCEL) {
                    return;
                }
                if (!isFinishing()) {
                    // Errors for an installed skin fall back to local data. Otherwise the empty
                    // view offers retry, with the no-network text for OFFLINE errors.
                    if (mImSkin != null) {
                        handleLocalSkin(mImSkin, savedInstanceState);
                    } else {
                        mllSkinShare.setVisibility(View.INVISIBLE);
                        DeprecatedViewHelper.setBackground(mllShareContainer, new ColorDrawable(-436865547));

                        mllSkinUpload.setVisibility(View.GONE);
                        mllSkinNotAudit.setVisibility(View.GONE);
                        mLoadingAndRetryManager.showEmpty();
                        int emptyResId = R.string.skin_tip_retry;
                        if (ex.type == AppException.ErrorType.OFFLINE) {
                            emptyResId = R.string.skin_tip_no_wifi;
                        }
                        mLoadingAndRetryManager.showEmpty(mContext.getString(emptyResId));
                    }
                }
            }
        }, mSkinId);
    }

    /**
     * Presses the download button automatically for some sources. These are the settings, activity
     * and app sources, and an ad source whose stored share id differs from this skin. The press
     * never happens when the app itself needs an update. Splash launches never auto-press. The
     * post runs the click after the current layout pass.
     */
    private void handleSkinFromSetting(long id) {
        long localId = SkinStorePrefs.getInstance(this).getShareSkinId();
        boolean isDiffId = VALUE_FROM_AD.equals(mFrom) && localId != id;
        if (VALUE_FROM_SHARE.equals(mFrom)) {
            SkinStorePrefs.getInstance(this).saveShareSkinId(localId);
        }
        boolean fromSettings = VALUE_FROM_SETTINGS.equals(mFrom);
        boolean fromActivity = VALUE_FROM_ACTIVITY.equals(mFrom);
        boolean fromAppTag = VALUE_FROM_APP.equals(mFrom);
        boolean fromSplash = VALUE_FROM_SPLASH.equals(mFrom);
        if (fromSplash) {
            return;
        }
        if ((isDiffId || fromSettings || fromActivity || fromAppTag) && !isNeedUpdate) {
            btnDownload.post(new Runnable() {
                @Override
                public void run() {
                    btnDownload.performClick();
                }
            });
        }
    }

    /**
     * Shows the offline toast, hides the card and closes the page.
     */
    private void handleOfflineEvent() {
        showToast(getString(R.string.skin_detail_offline));
        hideSkinDetailView();
        finishWithAnim();
    }

    /**
     * Shows up to two effect icons. count adds 1 each for animation-or-rotate, sound and 3D. For
     * example, sound plus 3D plus animation gives 3: music in the first slot and the animated
     * drawable in the second. 3D alone gives 1 with the 3D icon in the first slot. The effects row
     * is hidden when no flag is set.
     */
    private void handleSkinEffects(boolean sound, boolean animation, boolean threeD, boolean isCheck
            , boolean isUpdate, boolean isDiy) {
        boolean hasEffect = sound || animation || threeD || isDiy;
        ImageView imgMusic = $(R.id.iv_skin_music);
        ImageView imgAnimation = $(R.id.iv_skin_animation);
        $(R.id.ll_skin_special_effects).setVisibility(hasEffect ? View.VISIBLE : View.GONE);
        int count = (animation || isDiy ? 1 : 0) + (sound ? 1 : 0) + (threeD ? 1 : 0);
        imgMusic.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        imgAnimation.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        switch (count) {
            case 1:
                if (sound) {
                    Glide.with(this).load(R.drawable.ic_skin_music).into(imgMusic);
                } else if (threeD) {
                    Glide.with(this).load(R.drawable.ic_skin_3d).into(imgMusic);
                } else if (animation || isDiy) {
                    imgMusic.setImageResource(R.drawable.ic_skin_rotate_anim);
                }
                break;
            case 2:
            case 3:
                if (sound) {
                    Glide.with(this).load(R.drawable.ic_skin_music).into(imgMusic);
                    if (threeD && (animation || isDiy)) {
                        // The drawable must be an animation list for this cast, and it is started
                        // explicitly because it does not run on its own.
                        AnimationDrawable animDrawable = (AnimationDrawable) ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_skin_xiezhen);
                        imgAnimation.setImageDrawable(animDrawable);
                        animDrawable.start();
                    } else if (animation || isDiy) {
                        imgAnimation.setImageResource(R.drawable.ic_skin_rotate_anim);
                    } else if (threeD) {
                        Glide.with(this).load(R.drawable.ic_skin_3d).into(imgAnimation);
                    }
                } else {
                    // Without sound, a count of 2 can only mean 3D plus animation, so the rotate
                    // icon goes first and the 3D icon second.
                    if (threeD && (animation || isDiy)) {
                        imgMusic.setImageResource(R.drawable.ic_skin_rotate_anim);
                        Glide.with(this).load(R.drawable.ic_skin_3d).into(imgAnimation);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the card from the installed SkinInfo alone. The menu icons, name, author, effects and
     * button label are set, then a share bean is chosen by source URL or skin type. Custom skins
     * get an upload, not-audit or share row, the preview fragment is added on a fresh start, and
     * auto-press and statistics follow.
     */
    private void handleLocalSkin(SkinInfo info, Bundle savedInstanceState) {
        mIsUgc = info.isCustomType();
        mLoadingAndRetryManager.showContent();
        int skinDetailShowType = getSkinDetailShowType();
        if (skinDetailShowType == 0) {
            mVMore.setVisibility(View.GONE);
            mVShare.setVisibility(View.GONE);
        } else if (skinDetailShowType == 3) {
            mVMore.setVisibility(View.GONE);
            mVShare.setVisibility(View.VISIBLE);
        } else {
            mVMore.setVisibility(View.VISIBLE);
            mVShare.setVisibility(View.GONE);
        }

        String skinName = getSkinNameByIMSkin(info);
        mTvSkinName.setText(skinName);
        String skinAuthor = getSkinDescByIMSkin(info);

        mTvSkinAuthor.setText(skinAuthor);
        String skinId = String.valueOf(info.skinId);
        boolean isUpdateSkin = mUpdateSkinIds.contains(skinId);
        // The installed record's fields map onto the effect flags: isSelected as sound, isAnimated
        // or isUpdatable as animation, showBorder as 3D and isUpdatable as rotate.
        handleSkinEffects(info.isSelected, info.isAnimated || info.isUpdatable, info.showBorder, info.checked, isUpdateSkin, info.isUpdatable);

        if (info.checked && !isUpdateSkin) {
            btnDownload.setText(R.string.skin_used);
            btnDownload.setEnabled(false);
            if (!TextUtils.isEmpty(mActivityUrl) && (!TextUtils.isEmpty(mActivityPicUrl) || !TextUtils.isEmpty(mActivityText))) {
                hideSkinDetailView();
                showKeyboard();
            }
        } else {
            btnDownload.setEnabled(true);
            btnDownload.setText(isUpdateSkin ? R.string.skin_update : R.string.skin_immediately_use);
        }

        if (TextUtils.isEmpty(mShareImageUrl)) {
            mShareImageUrl = info.sourceUrl;
        }
        // contentValue decides whether the share row may show. Skins with a source URL and types 5
        // or 6 can be shared; other types and default skins cannot.
        boolean contentValue = false;
        if (!TextUtils.isEmpty(info.sourceUrl)) {
            mShareBean = new SkinShareHelper.SkinShareInfo(skinName, String.valueOf(info.skinId), mShareImageUrl
                    , info.isSelected);
            mShareBean.friendsSkin = VALUE_FROM_AD.equals(mFrom);
            contentValue = true;
        } else if (6 == info.skinType
                || 5 == info.skinType) {
            mShareBean = new SkinShareHelper.SkinShareInfo(skinId, info.previewPath, info.skinType);
            mShareBean.friendsSkin = VALUE_FROM_AD.equals(mFrom);
            contentValue = true;
        } else {
            mShareBean = new SkinShareHelper.SkinShareInfo(skinId, info.previewPath, info.skinType);
            mShareBean.skinDir = String.valueOf(info.skinId);
            mShareBean.skinName = skinName;
        }
        mShareBean.isSpecial = info.isCustomType();
        mShareBean.isAltPingback = info.isSpecialType();
        mShareBean.shareTitle = info.md5;
        mShareBean.shareContent = info.extraInfo;
        mShareBean.shareTag = info.tagText;
        mShareBean.localPath = info.previewPath;
        // Type 13 for sizeLevel 1 is set first; custom skins then override it with 11 (sizeLevel
        // 1) or -1.
        if (info.sizeLevel == 1) {
            mShareBean.skinType = 13;
        }
        if (info.isCustomType()) {
            if (info.sizeLevel == 1) {
                mShareBean.skinType = 11;
            } else {
                mShareBean.skinType = -1;
            }
            mCurrentUser = UserManager.getInstance().getLoggedInUser();
            // For installed custom skins, the author id is kept in versionName, so ownership
            // compares the logged-in id with it.
            if (mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.getUserId())
                    && mCurrentUser.getUserId().equals(info.versionName) ) {
                mShareBean.isSelfMade = true;
                mShareBean.shareTitle = mContext.getResources().getString(R.string.skin_share_diy_self_title, info.skinName);
                mShareBean.shareContent = mContext.getResources().getString(R.string.skin_share_diy_self_content);
                updateUgcSkinShareState(mShareBean);
            } else {
                mShareBean.shareTitle = mContext.getResources().getString(R.string.skin_share_diy_other_title, info.skinName);
                mShareBean.shareContent = mContext.getResources().getString(R.string.skin_share_diy_other_content);
            }
        }
        if (info != null && info.defaultSkin) {
            isShowShareView = false;
            if (mllShareContainer != null) {
                mllShareContainer.setVisibility(View.GONE);
            }
            contentValue = false;
        }
        mShareBean.isChecked = info.checked;

        // Custom skins always show the share container. Paid ones get the share row, hot ones the
        // not-audit notice, and the rest the upload button.
        boolean isUgcSkin = info.isCustomType();
        if (isUgcSkin) {
            DeprecatedViewHelper.setBackground(mllShareContainer, new ColorDrawable(Color.WHITE));
            mllShareContainer.setVisibility(View.VISIBLE);
            if (info.isPaid) {
                mllSkinShare.setVisibility(View.VISIBLE);
                mllSkinUpload.setVisibility(View.GONE);
                mllSkinNotAudit.setVisibility(View.GONE);
            } else if (info.isHot) {
                mllSkinShare.setVisibility(View.GONE);
                mllSkinUpload.setVisibility(View.GONE);
                mllSkinNotAudit.setVisibility(View.VISIBLE);
            } else {
                mllSkinShare.setVisibility(View.GONE);
                mllSkinUpload.setVisibility(View.VISIBLE);
                mllSkinNotAudit.setVisibility(View.GONE);
            }
        } else {
            mllSkinShare.setVisibility(contentValue && isShowShareView ? View.VISIBLE : View.INVISIBLE);
            if (contentValue && isShowShareView) {
                DeprecatedViewHelper.setBackground(mllShareContainer, new ColorDrawable(Color.WHITE));
            } else {
                DeprecatedViewHelper.setBackground(mllShareContainer, new ColorDrawable(-436865547));
            }
            mllSkinUpload.setVisibility(View.GONE);
            mllSkinNotAudit.setVisibility(View.GONE);
        }

        if (savedInstanceState == null && !isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Combining id and revision gives each revision a distinct value for the fragment, so
            // a changed skin is not mistaken for the old one.
            String randomStr = info.skinId + "-" + info.revision;
            Fragment detailFragment;
            // A non-empty lastError is handed to the fragment as the preview path. Otherwise
            // custom skins with showBorder use their cover pair (first image, second passed
            // along), and all others use previewPath.
            if (!TextUtils.isEmpty(info.lastError)) {
                detailFragment = SkinDetailFragment.newPathInstance(SkinDetailActivity.this, info.lastError,
                        false, "", randomStr);
            } else {
                Pair<String, String> path = null;
                if (info.showBorder && isUgcSkin) {
                    path = SkinManager.getInstance().getSkinCoverPaths(info.skinId);
                }
                if (path == null) {
                    ArrayList<String> previews = new ArrayList<>();
                    previews.add(info.previewPath);
                    detailFragment = SkinDetailFragment.newImagesInstance(SkinDetailActivity.this, previews
                            , true, "", randomStr);
                } else {
                    ArrayList<String> previews = new ArrayList<>();
                    previews.add(path.first);
                    detailFragment = SkinDetailFragment.newImagesInstance(SkinDetailActivity.this, previews
                            , true, path.second, randomStr);
                }
            }

            transaction.replace(R.id.fl_show_detail_container, detailFragment, info.previewPath);
            transaction.commitAllowingStateLoss();
        }
        // Local skins follow the same auto-press rules as network ones.
        handleSkinFromSetting(info.skinId);
        // Types 5 and 6 hide the default author icon and skip the detail-show statistics; unpaid
        // custom skins also skip the statistics.
        boolean isSimplePaoPao = info.skinType == 5
                || info.skinType == 6;
        showAuthorIcon(info.author, info.category, isUgcSkin, isSimplePaoPao);
        if (!isSimplePaoPao && (!mShareBean.isSpecial || info.isPaid)) {
            ThemeStatistics.getInstance().recordSkinDetailShow(String.valueOf(info.skinId), info.skinName);
        }
    }

    /**
     * Loads the author's avatar with a rounded border when it is set and is not the placeholder
     * portrait URL. Otherwise UGC and type 5/6 skins hide the icon, and other skins show the app
     * icon.
     */
    private void showAuthorIcon(String authorIcon, String authorName, boolean isUgc, boolean isSimplePaoPao) {
        int radiusSize = AutoLayoutResolver.scaleHeight(80);
        RoundedBorderTransformation borderTransformation = new RoundedBorderTransformation(radiusSize, 1721146534, 1f);
        if (!TextUtils.isEmpty(authorIcon) && !"https://static.example/android/user_profile/default/portrait_detail.png".equals(authorIcon)) {
            mIvAuthorIcon.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(authorIcon).transform(borderTransformation).placeholder(R.drawable.picture_loading_q)
                    .error(R.drawable.picture_loading_q).into(mIvAuthorIcon);
        } else if (isUgc || isSimplePaoPao) {
            mIvAuthorIcon.setVisibility(View.GONE);
        } else {
            mIvAuthorIcon.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(R.drawable.icon).transform(borderTransformation).placeholder(R.drawable.picture_loading_q)
                    .error(R.drawable.picture_loading_q).into(mIvAuthorIcon);
        }
    }

    /**
     * 根据创建的类型组装皮肤的发布人和用户名
     */
    private String getSkinDescByIMSkin(SkinInfo info) {
        String author = "";
        switch (info.skinType) {
            case 4:
            case 5:
            case 6:
                return author;
            default:
                break;
        }

        String cate = info.category;
        if (TextUtils.isEmpty(cate)) {
            cate = info.skinType == 11 ? "" : "";
        }
        StringBuilder desc = new StringBuilder();
        desc.append("").append(cate);
        if (info.skinType == 11 && !info.isPaid || info.rank == 0) {
            return desc.toString();
        }
        desc.append("").append(StringHelper.formatCount(info.rank));
        return desc.toString();
    }

    /**
     * Types 4, 5 and 6 show a fixed name in place of the stored one; every other type keeps
     * info.skinName.
     */
    private String getSkinNameByIMSkin(SkinInfo info) {
        String simpleSkinName = info.skinName;
        switch (info.skinType) {
            case 4:
            case 6:
                simpleSkinName = "";
                break;
            case 5:
                simpleSkinName = "";
                break;
            default:
                simpleSkinName = info.skinName;
                break;
        }
        return simpleSkinName;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the detail page with the fade transition used throughout this class.
     */
    public static void startAction(Activity activity, String from, long skinId, String imageUrl, String count) {
        Intent intent = new Intent(activity, SkinDetailActivity.class);
        intent.putExtra(KEY_SKIN_ID, skinId);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_IMAGE_URL, imageUrl);
        intent.putExtra(KEY_COUNT, count);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startAction(Activity activity, String from, long skinId, String imageUrl) {
        // Same as the five-argument form with the count "0".
        startAction(activity, from, skinId, imageUrl, "0");
    }

    /**
     * Broadcasts a usage code chosen by the source (103, 86, 88 or 150; 0 means none). Code 111 is
     * always sent afterwards, and a type 1 relation adds one more pingback.
     */
    private void trackSkinUsedEvent(String from) {
        int count;
        if (VALUE_FROM_SELECTION.equals(from)) {
            count = 103;
        } else if (VALUE_FROM_NEW_LABEL.equals(from)) {
            count = 86;
        } else if (VALUE_FROM_OTHER_LABEL.equals(from)) {
            count = 88;
        } else if (VALUE_FROM_AD.equals(from)) {
            count = 150;
        } else {
            if (!VALUE_FROM_FRIENDS_USING.equals(from)) {
                VALUE_FROM_APP.equals(from);
            }
            count = 0;
        }
        if (count != 0) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(QQPYInputMethodApplication.getApplictionContext(), count);
        }
        SettingProcessBroadcastReceiver.sendSettingBroadcast(QQPYInputMethodApplication.getApplictionContext(), 111);
        if (mSkinRelation != null && mSkinRelation.relationType == 1) {
            com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
        }
    }

    /**
     * Request code 209 stands for a skin download and any other code for DIY. Below Android M only
     * a failure toast matching the code is shown.
     */
    private void requestSDCardPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestTargetPermission(requestCode);
        } else {
            showToast(209 == requestCode ? R.string.sdcard_not_exist_skin_download_fail : R.string.sdcard_not_exist_skin_diy_fail);
        }
    }

    /**
     * Asks for storage write permission only between Android M and Q and only when it is missing,
     * using a fallback explanation and a settings-page strategy.
     */
    private void requestTargetPermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionUtils.hasPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionManager.from(this).request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                    .setFallbackStrategy(new DelegatingStrategy("",
                            "\u7528\u4e8e\u4e0b\u8f7d\u3001\u8bfb\u53d6\u3001\u4e0a\u4f20\u56fe\u7247\u3001\u97f3\u9891\u3001\u6587\u4ef6\uff0c\u5236\u4f5c\u5934\u50cf\u3001\u76ae\u80a4\u3001\u97f3\u9891\u3001\u8868\u60c5\uff0c\u53d1\u5e03\u5e16\u5b50\uff0c\u7528\u6237\u53cd\u9988\uff0c\u4ee5\u53ca\u53d1\u9001\u4fe1\u606f\u4f7f\u7528\u3002"))
                    .setStrategy(new ActivityStrategy("",
                            "\u8bf7\u5728\u8bbe\u7f6e-\u5e94\u7528-QQ\u8f93\u5165\u6cd5\u4e2d\u5f00\u542f\u201c\u5b58\u50a8\u201d\u6743\u9650\uff0c\u4ee5\u6b63\u5e38\u4f7f\u7528\u76f8\u5173\u529f\u80fd\u3002"))
                    .execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result finishes the page. For code 209 the outcome is explained, and a grant
        // retries the download press.
        if (grantResults != null && grantResults.length != 0) {
            if (requestCode == 209) {
                int explainResId = R.string.request_permission_deny_storage_explain_skin_diy;
                if (209 == requestCode) {
                    explainResId = R.string.request_permission_deny_storage_explain_skin_download;
                }
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    mRequestPermissionDialog.popupPermissiontoast(true, explainResId);
                } else {
                    mRequestPermissionDialog.popupPermissiontoast(false, explainResId);
                    if (209 == requestCode) {
                        btnDownload.performClick();
                    } else {
                        gotoSkinDIYPage();
                    }
                }
            }
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_skin_detail_more:
                showSkinDetailMore();
                break;
            case R.id.v_skin_detail_share:
                showSkinDetailShare();
                break;
            case R.id.v_skin_trial_share:
                showSkinTrialShare();
                break;
            case R.id.btn_skin_detail_download:
                // 有新版本需要更新，直接跳转下载。不需要登录，所以放在前上面进行判断
                if (isNeedUpdate || !mIsNeedLogin
                        || AccountApi.Holder.getInstance(QQPYInputMethodApplication.getApplictionContext()).isLogin()
                        || mIsUpdateSkin
                        || mIsAutoDownload
                        || mIsManualLogin) {
                    // An installed skin that is not being updated is switched to locally, unless
                    // it is a network-backed type, which is downloaded again. A skin already in
                    // use ignores the press. The id is lastUsed when non-zero, else skinId; for
                    // example lastUsed 0 and skinId 42 switches to 42.
                    if (mImSkin != null && !mIsUpdateSkin) {
                        if (mImSkin.checked) {
                            break;
                        }
                        mIsKeyBoardIntercept = false;
                        long skinId = mImSkin.lastUsed == 0 ? mImSkin.skinId : mImSkin.lastUsed;
                        if (isNetWorkSkin()) {
                            downloadAndInstall();
                        } else {
                            useSkin(skinId);
                        }
                    } else {
                        // A skin that is not installed, or needs an update, requires server
                        // detail. The button gives way to the progress bar, and the branch chosen
                        // is app upgrade, share gate or download.
                        if (mSkinDetail != null) {
                            btnDownload.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            textView.setVisibility(View.VISIBLE);
                            if (isNeedUpdate) {
                                textView.setText(R.string.skin_downloadding_label);
                                downloadQQInput();
                            } else if (mSkinDetail.isShared && !mIsSkinShared && !mIsUpdateSkin && !mIsManualLogin) {
                                //分享一键使用
                                textView.setText(R.string.skin_share_and_use);
                                // The share gate restores the button and shakes the hint text. The
                                // keyframes decay from 25 through 15 and 6 to 0 over one second.
                                // With an ad, the share popup opens at once. The intercept flag
                                // stops try-it mode until the skin is applied.
                                btnDownload.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                textView.setVisibility(View.GONE);
                                mtvShareTo3d.setText(R.string.skin_3d_share_to);
                                ObjectAnimator animator1 = ObjectAnimator.ofFloat(mtvShareTo3d, "translationX"
                                        , 0,25,-25,25,-25,15,-15,6,-6,0);
                                animator1.setDuration(1000);
                                animator1.start();
                                if (mSkinDetail.adInfo != null) {
                                    showSkinDetailShare();
                                }
                                mIsKeyBoardIntercept = true;
                            } else {
                                downloadAndInstall();
                            }
                            trackSkinUsedEvent(mFrom);
                        }
                    }
                } else {
                    doLogin();
                }
                break;
            case R.id.v_skin_detail_close:
            case R.id.v_skin_trial_close:
                // Close buttons log for UGC skins and then fall through to the finishing case.
                if (mIsUgc) {
                    com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                }
            case R.id.fl_luck_draw_dialog:
                finishWithAnim();
                break;
            case R.id.iv_luck_draw_img:
                // With no related skin, isFirst is set back to true so the keyboard hide does
                // nothing. 500 ms later the activity or promote page opens, RESULT_OK is returned
                // and the page closes.
                isFirst = mSkinRelation == null;
                mEtext.post(mHideRunnable);
                if (mSkinRelation == null) {
                    mEtext.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(mActivityUrl)) {
                                goBackActivityPage();
                            } else if (mSkinDetail != null && mSkinDetail.recommendType > 0) {
                                goBackPromotePage();
                                PairedEventReport.getInstance().recordPrimary(String.valueOf(mSkinDetail.skinId)
                                        , mSkinDetail.skinName, mSkinDetail.recommendInfo.packageName);
                            }
                            setResult(RESULT_OK);
                            finishWithAnim();
                        }
                    }, 500);
                }
                break;
            // Taps on the backdrop or the try-it layout close the page with RESULT_OK.
            case R.id.ll_skin_detail_root:
            case R.id.resize_layout:
                setResult(RESULT_OK);
                finishWithAnim();
                break;
            case R.id.tv_skin_ad_name:
                if (mSkinDetail != null && mSkinDetail.adInfo != null) {
                    PingbackLogger.logKeyValue("", String.valueOf(mSkinDetail.skinId));
                    gotoAdPage(mSkinDetail.adInfo, false);
                }
                break;
            // Lovers-card shares send mSkinRelationBean. The statistic channel codes used across
            // these cases are 1 Weibo, 2 WeChat chat, 3 WeChat timeline, 4 QQ and 5 Qzone.
            case R.id.tv_skin_lovers_weixin:
                if (mSkinRelationBean != null) {
                    mSkinRelationBean.isNewSkin = false;
                    SkinShareHelper.shareToWeChatSessionWithListener(this, mSkinRelationBean, new IResponseUIListener() {
                        @Override
                        public void onSuccess(JSONObject object) {

                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }
                    });
                    com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    SkinShareHelper.recordShareStat(getApplicationContext(), mSkinRelationBean, 2);
                }
                break;
            case R.id.tv_skin_lovers_qq:
                if (mSkinRelationBean != null) {
                    mSkinRelationBean.isNewSkin = false;
                    SkinShareHelper.shareToQqWithListener(this, mSkinRelationBean, new IResponseUIListener() {
                        @Override
                        public void onSuccess(JSONObject object) {

                        }

                        @Override
                        public void onFail(int code, String msg) {

                        }
                    });
                    com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    SkinShareHelper.recordShareStat(getApplicationContext(), mSkinRelationBean, 4);
                }
                break;
            case R.id.iv_skin_lovers_girl:
                showToast(R.string.skin_lovers_share_tips);
                break;
            case R.id.iv_skin_lovers_dialogue:
            case R.id.rl_skin_lovers_share:
                finishWithAnim();
                break;
            // Upload needs an account session. Without a user or sgid, login runs first and the
            // upload continues from the success callback.
            case R.id.tv_skin_detail_upload: {
                com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                User user = UserManager.getInstance().getCurrentUser();
                if (user == null || TextUtils.isEmpty(user.getSgid())) {
                    AccountApi.Holder.getInstance(this).login(new LoginListener() {
                        @Override public void handleLoginSuccess() {
                            uploadSkinInfo();
                            UserManager.getInstance().addHandler(null);
                        }

                        @Override public void handleLoginError(int code, String message) {
                        }
                    });
                } else {
                    uploadSkinInfo();
                }
                break;
            }
            // Try-it share icons (iv_*) mark the bean as an old skin and clear isKeyBoardShow and
            // mIsSkinShared. Leaving for the share app therefore neither closes the page when the
            // keyboard hides nor triggers an auto-install.
            case R.id.iv_share_weixin:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = false;
                }
                isKeyBoardShow = false;
                mIsSkinShared = false;
                SkinShareHelper.shareToWeChatSessionWithListener(this, mShareBean, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 2);
                break;
            // Detail share icons (tv_*) serve the share gate. Right after launch, the share is
            // recorded when the server requires it, so autoDownload in onResume can continue
            // without a callback. Success records it again and calls autoDownload; failure clears
            // it and cancels a pending auto-press.
            case R.id.tv_share_weixin:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = true;
                }
                SkinShareHelper.shareToWeChatSessionWithListener(this, mShareBean, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        if (mSkinDetail != null && mSkinDetail.isShared) {
                            mIsSkinShared = true;
                            SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                            autoDownload();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (mSkinDetail != null && mSkinDetail.isShared) {
                            mIsSkinShared = false;
                            SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                            if (btnDownload != null && mClickTask != null) {
                                btnDownload.removeCallbacks(mClickTask);
                            }
                        }
                    }
                });
                if (mSkinDetail != null && mSkinDetail.isShared) {
                    mIsSkinShared = true;
                    SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                }
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 2);
                break;
            case R.id.iv_share_friends:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = false;
                }
                isKeyBoardShow = false;
                mIsSkinShared = false;
                SkinShareHelper.shareToWeChatTimelineWithListener(this, mShareBean, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 3);
                break;
            // Timeline shares record and continue only on success; the failure callback leaves the
            // recorded state as it is.
            case R.id.tv_share_friends:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = true;
                }
                SkinShareHelper.shareToWeChatTimelineWithListener(this, mShareBean, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        if (mSkinDetail != null && mSkinDetail.isShared) {
                            mIsSkinShared = true;
                            SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                            autoDownload();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 3);
                break;
            case R.id.iv_share_qq:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = false;
                }
                isKeyBoardShow = false;
                mIsSkinShared = false;
                SkinShareHelper.shareToQqWithListener(this, mShareBean, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 4);
                break;
            case R.id.tv_share_qq:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = true;
                }
                SkinShareHelper.shareToQqWithListener(this, mShareBean, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        if (mSkinDetail != null && mSkinDetail.isShared) {
                            mIsSkinShared = true;
                            SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                            autoDownload();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (mSkinDetail != null && mSkinDetail.isShared) {
                            mIsSkinShared = false;
                            SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                            if (btnDownload != null && mClickTask != null) {
                                btnDownload.removeCallbacks(mClickTask);
                            }
                        }
                    }
                });
                if (mSkinDetail != null && mSkinDetail.isShared) {
                    mIsSkinShared = true;
                    SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                }
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 4);
                break;
            case R.id.iv_share_qqzone:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = false;
                }
                isKeyBoardShow = false;
                mIsSkinShared = false;
                SkinShareHelper.shareToQzoneWithListener(this, mShareBean, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    @Override
                    public void onFail(int code, String msg) {

                    }
                });
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 5);
                break;
            // For Qzone, both the success and the failure callback record the share and call
            // autoDownload.
            case R.id.tv_share_qqzone:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = true;
                }
                SkinShareHelper.shareToQzoneWithListener(this, mShareBean, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        if (mSkinDetail != null && mSkinDetail.isShared) {
                            mIsSkinShared = true;
                            SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                            autoDownload();
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (mSkinDetail != null && mSkinDetail.isShared) {
                            mIsSkinShared = true;
                            SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                            autoDownload();
                        }
                    }
                });
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 5);
                break;
            case R.id.iv_share_weibo:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = false;
                }
                isKeyBoardShow = false;
                mIsSkinShared = false;
                SkinShareHelper.shareToWeibo(this, mShareBean);
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 1);
                break;
            // Weibo sharing has no callback, so the share is recorded as soon as it is launched.
            case R.id.tv_share_weibo:
                if (mShareBean != null) {
                    mShareBean.isNewSkin = true;
                }
                SkinShareHelper.shareToWeibo(this, mShareBean);
                SkinShareHelper.recordShareStat(getApplicationContext(), mShareBean, 1);
                if (mSkinDetail != null && mSkinDetail.isShared) {
                    mIsSkinShared = true;
                    SkinStorePrefs.getInstance(mContext).setShared(mShareBean.skinDir, mIsSkinShared);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载并且安装皮肤
     */
    private boolean downloadAndInstall() {
        // Returns true only when a UGC URL request is already running; every other path returns
        // false, including starting the download. UGC skins first get their download URL built off
        // the main thread, and downloadSkin runs when it arrives.
        if (mSkinDetail == null) {
            return false;
        }
        mIsKeyBoardIntercept = false;
        textView.setText(R.string.skin_downloadding_label);
        if (mSkinDetail.isUgc) {
            if (mIsLoadding) {
                return true;
            }
            new HttpAsyncTask<String, Integer, String>() {
                @Override
                protected void onPreExecute() {
                    mIsLoadding = true;
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(String... strings) {
                    String skin = strings[0];
                    return SkinStoreManager.buildSkinDownloadUrl(mContext, skin);
                }

                @Override
                protected void onPostExecute(String url) {
                    mSkinDetail.zipUrl = url;
                    downloadSkin(btnDownload, mSkinDetail, mShareImageUrl);
                    mIsLoadding = false;
                }
            }.execute(String.valueOf(mSkinDetail.skinId));
        } else {
            downloadSkin(btnDownload, mSkinDetail, mShareImageUrl);
        }
        return false;
    }

    /**
     * Loads the publish data for this skin and opens the publish screen with phone presence as 1
     * or 0, then closes this page. Without upload data nothing happens.
     */
    private void uploadSkinInfo() {
        SkinUploadData data = SkinManager.getInstance().getSkinUploadData(mSkinId.longValue());
        if (data != null) {
            User user = UserManager.getInstance().getLoggedInUser();
            if (user != null) {
                data.hasPhone = !TextUtils.isEmpty(user.getPhoneNumber()) ? 1 : 0;
            }
            SkinDIYPublishActivity.start(this, data, "detail", data.publishSource);
            finish();
        }
    }

    /**
     * Toggles the more menu below its icon, shifted by scaled offsets. The popup and its item set
     * are built on the first call only; later calls just show or dismiss it. Show types 1 to 7
     * pick which of delete, report and share appear.
     */
    private void showSkinDetailMore() {
        int xoff = -AutoLayoutResolver.scaleHeight(104);
        int yoff = AutoLayoutResolver.scaleHeight(64);
        int[] location = new int[2];
        mVMore.getLocationInWindow(location);
        final int skinDetailShowType = getSkinDetailShowType();
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_skin_detail_dialog, null, false);
            final TextView tvDelete = $(contentView, R.id.tv_skin_detail_delete);
            View vLine = $(contentView, R.id.v_skin_detail_line);
            final TextView tvReport = $(contentView, R.id.tv_skin_detail_report);
            View vLine2 = $(contentView, R.id.v_skin_detail_line_2);
            final TextView tvShare = $(contentView, R.id.tv_skin_detail_top_share);
            ShadowLayout shadowLayout = $(contentView, R.id.sl_skin_detail);
            int offSize = AutoLayoutResolver.scaleHeight(2);
            shadowLayout.setShadowInfo(520093696, AutoLayoutResolver.scaleHeight(10), offSize, offSize);
            AutoLayoutResolver.applyScaled(tvDelete);
            AutoLayoutResolver.applyScaled(vLine);
            AutoLayoutResolver.applyScaled(tvReport);
            AutoLayoutResolver.applyScaled(vLine2);
            AutoLayoutResolver.applyScaled(tvShare);

            //p2 为按下时的背景色
            int p2 = ColorBlendUtils.compositeOver(Color.WHITE, 218103808);
            int radiusSize = AutoLayoutResolver.scaleHeight(6);
            int radius;
            switch (skinDetailShowType) {
                case 1:
                    tvDelete.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                    tvReport.setVisibility(View.VISIBLE);
                    tvShare.setVisibility(View.GONE);
                    vLine2.setVisibility(View.GONE);
                    radius = radiusSize;
                    break;
                case 2:
                    tvDelete.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.GONE);
                    tvReport.setVisibility(View.GONE);
                    tvShare.setVisibility(View.GONE);
                    vLine2.setVisibility(View.GONE);
                    radius = radiusSize;
                    break;
                case 3:
                    tvDelete.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                    tvReport.setVisibility(View.GONE);
                    tvShare.setVisibility(View.VISIBLE);
                    vLine2.setVisibility(View.GONE);
                    radius = radiusSize;
                    break;
                case 4:
                    tvDelete.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);
                    tvReport.setVisibility(View.VISIBLE);
                    tvShare.setVisibility(View.GONE);
                    vLine2.setVisibility(View.GONE);
                    radius = 0;
                    break;
                case 5:
                    tvDelete.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                    tvReport.setVisibility(View.VISIBLE);
                    tvShare.setVisibility(View.VISIBLE);
                    vLine2.setVisibility(View.VISIBLE);
                    radius = 0;
                    break;
                case 6:
                    tvDelete.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);
                    tvReport.setVisibility(View.GONE);
                    tvShare.setVisibility(View.VISIBLE);
                    vLine2.setVisibility(View.GONE);
                    radius = 0;
                    break;
                case 7:
                    tvDelete.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);
                    tvReport.setVisibility(View.VISIBLE);
                    tvShare.setVisibility(View.VISIBLE);
                    vLine2.setVisibility(View.VISIBLE);
                    radius = 0;
                    break;
                default:
                    radius = radiusSize;
                    break;
            }
            // Each array has four outer values and four inner values. A single visible item gets
            // the full radius everywhere. With several items, inner becomes 0, so edges where
            // items meet are square.
            float outerRadius = radiusSize;
            float innerRadius = radius;
            float[] radii = new float[8];
            radii[0] = outerRadius;
            radii[1] = outerRadius;
            radii[2] = outerRadius;
            radii[3] = outerRadius;
            radii[4] = innerRadius;
            radii[5] = innerRadius;
            radii[6] = innerRadius;
            radii[7] = innerRadius;
            DeprecatedViewHelper.setBackground(tvDelete, DrawableFactory.createPressedSelector(
                    DrawableFactory.createRoundedRectRadii(Color.WHITE, radii),
                    DrawableFactory.createRoundedRectRadii(p2, radii)
            ));
            // Report sits in the middle for type 7 (no rounding), on top for type 5 (rounded like
            // delete), and otherwise last (rounded at the opposite end).
            float[] reportRadii;
            if (skinDetailShowType == 7) {
                reportRadii = null;
            } else if (skinDetailShowType == 5) {
                reportRadii = new float[]{outerRadius, outerRadius, outerRadius, outerRadius,
                        innerRadius, innerRadius, innerRadius, innerRadius};
            } else {
                reportRadii = new float[]{innerRadius, innerRadius, innerRadius, innerRadius,
                        outerRadius, outerRadius, outerRadius, outerRadius};
            }
            DeprecatedViewHelper.setBackground(tvReport, DrawableFactory.createPressedSelector(
                    DrawableFactory.createRoundedRectRadii(Color.WHITE, reportRadii),
                    DrawableFactory.createRoundedRectRadii(p2, reportRadii)
            ));
            float[] shareRadii = new float[]{innerRadius, innerRadius, innerRadius, innerRadius,
                    outerRadius, outerRadius, outerRadius, outerRadius};
            DeprecatedViewHelper.setBackground(tvShare, DrawableFactory.createPressedSelector(
                    DrawableFactory.createRoundedRectRadii(Color.WHITE, shareRadii),
                    DrawableFactory.createRoundedRectRadii(p2, shareRadii)
            ));
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("");
                    if (mIsUgc) {
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    }
                    deleteSkinInfo();
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            tvReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsUgc) {
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
                    }
                    // The intercept flag keeps try-it mode from appearing when the keyboard reacts
                    // to the report screen. The report uses skinDir parsed as a long id.
                    mIsKeyBoardIntercept = true;
                    SkinDIYReportActivity.start(SkinDetailActivity.this, Long.valueOf(mShareBean.skinDir).longValue());
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    // Menu share reuses the share icon's click, so it toggles the same share
                    // popup.
                    mVShare.performClick();
                }
            });

            // Not focusable, so the activity keeps key events. An outside touch dismisses it, and
            // clipping is off so it may extend past the screen edge.
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setContentView(contentView);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setClippingEnabled(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setAnimationStyle(R.style.balloon_anim_style);
            popupWindow.showAtLocation(mVMore, Gravity.TOP | Gravity.LEFT, location[0] + xoff, location[1] + yoff);
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAtLocation(mVMore, Gravity.TOP | Gravity.LEFT, location[0] + xoff, location[1] + yoff);
        }
    }

    /**
     * Toggles a full-screen share sheet over the try-it layout. Its iv_* icons share through the
     * try-it cases in onClick, and tapping the backdrop dismisses it. The sheet is built once and
     * reused.
     */
    private void showSkinTrialShare() {
        if (mTrialWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_skin_trial_share_dialog, null, false);
            ImageView mShareWeixin = $(contentView, R.id.iv_share_weixin);
            ImageView mShareFri = $(contentView, R.id.iv_share_friends);
            ImageView mShareWb = $(contentView, R.id.iv_share_weibo);
            ImageView mShareQq = $(contentView, R.id.iv_share_qq);
            ImageView mShareQqZone = $(contentView, R.id.iv_share_qqzone);
            mShareWeixin.setOnClickListener(this);
            mShareFri.setOnClickListener(this);
            mShareQq.setOnClickListener(this);
            mShareQqZone.setOnClickListener(this);
            mShareWb.setOnClickListener(this);
            mShareWeixin.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
            mShareFri.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
            mShareQq.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
            mShareQqZone.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
            mShareWb.setVisibility(mIsShowWeibo ? View.VISIBLE : View.GONE);

            View vLineLeft = $(contentView, R.id.v_trial_line_left);
            vLineLeft.setVisibility(View.INVISIBLE);
            View vLineRight = $(contentView, R.id.v_trial_line_right);
            vLineRight.setVisibility(View.INVISIBLE);

            View vShareBg = $(contentView, R.id.v_skin_trial_share_bg);
            vShareBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTrialWindow != null) {
                        mTrialWindow.dismiss();
                    }
                }
            });

            mTrialWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mTrialWindow.setContentView(contentView);
            mTrialWindow.setTouchable(true);
            mTrialWindow.setOutsideTouchable(true);
            mTrialWindow.setFocusable(false);
            mTrialWindow.setClippingEnabled(false);
            mTrialWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mTrialWindow.setAnimationStyle(R.style.balloon_anim_style);

            View llShareContainer = $(contentView, R.id.ll_skin_share_container);
            DeprecatedViewHelper.setBackground(llShareContainer, new ColorDrawable(Color.WHITE));
            AutoLayoutResolver.applyScaled(llShareContainer);
            mTrialWindow.showAtLocation(mResizeLayout, Gravity.BOTTOM, 0, 0);
        } else if (mTrialWindow.isShowing()) {
            mTrialWindow.dismiss();
        } else {
            mTrialWindow.showAtLocation(mResizeLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Toggles a full-screen share sheet over the detail card. Its tv_* icons use the share-gate
     * cases in onClick, so a completed share can unlock the install.
     */
    private void showSkinDetailShare() {
        if (mShareWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_skin_detail_share_dialog, null, false);
            View mShareWeixin = $(contentView, R.id.tv_share_weixin);
            View mShareFri = $(contentView, R.id.tv_share_friends);
            View mShareWb = $(contentView, R.id.tv_share_weibo);
            View mShareQq = $(contentView, R.id.tv_share_qq);
            View mShareQqZone = $(contentView, R.id.tv_share_qqzone);
            mShareWeixin.setOnClickListener(this);
            mShareFri.setOnClickListener(this);
            mShareQq.setOnClickListener(this);
            mShareQqZone.setOnClickListener(this);
            mShareWb.setOnClickListener(this);
            mShareWeixin.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
            mShareFri.setVisibility(mIsShowWeiXin ? View.VISIBLE : View.GONE);
            mShareQq.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
            mShareQqZone.setVisibility(mIsShowQQ ? View.VISIBLE : View.GONE);
            mShareWb.setVisibility(mIsShowWeibo ? View.VISIBLE : View.GONE);

            View llShareContainer = $(contentView, R.id.ll_detail_share_container);
            AutoLayoutResolver.applyScaled(llShareContainer);

            View vShareBg = $(contentView, R.id.v_skin_detail_share_bg);
            vShareBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareWindow != null) {
                        mShareWindow.dismiss();
                    }
                }
            });

            mShareWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            mShareWindow.setContentView(contentView);
            mShareWindow.setTouchable(true);
            mShareWindow.setOutsideTouchable(true);
            mShareWindow.setFocusable(false);
            mShareWindow.setClippingEnabled(false);
            mShareWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mShareWindow.setAnimationStyle(R.style.balloon_anim_style);
            mShareWindow.showAtLocation(mRootDetailView, Gravity.BOTTOM, 0, 0);
        } else if (mShareWindow.isShowing()) {
            mShareWindow.dismiss();
        } else {
            mShareWindow.showAtLocation(mRootDetailView, Gravity.BOTTOM, 0, 0);
        }
    }

    private int getSkinDetailShowType() {
        //0无可显示项 1只有举报 2只有删除 3只有分享 4删除和举报 5分享和举报 6分享和删除 7分享和删除和举报
        boolean hasAd = mSkinDetail != null && mSkinDetail.adInfo != null;
        boolean isUgc = mSkinDetail != null && mSkinDetail.isUgc
                || mImSkin != null && (mImSkin.isCustomType() && mImSkin.isPaid);
        int detailType;
        if (isUgc) {
            if (mIsFromSkinHomePage) {
                detailType = hasAd ? 7 : 4;
            } else {
                detailType = hasAd ? 5 : 1;
            }
        } else {
            if (mIsFromSkinHomePage) {
                detailType = hasAd ? 6 : 2;
            } else {
                detailType = hasAd ? 3 : 0;
            }
            if (mImSkin != null && (mImSkin.isCustomType() && !mImSkin.isPaid
                    || mImSkin.skinType == 5
                    || mImSkin.skinType == 6
                    || mImSkin.skinType == 4)) {
                detailType = 2;
            }
        }
        return detailType;
    }

    /**
     * 删除皮肤信息
     * 1.ugc皮肤：若用户usid和ugc对应id相同，则删除（有后台数据）
     * 2.下载的皮肤：若用户usid存在，删除皮肤同步id（有后台数据）
     * 3.原始皮肤：删除本地数据
     */
    private void deleteSkinInfo() {
        // Without a user id only local data is removed. A UGC owner deletes on the server; a skin
        // from the downloaded list is removed from the server list. Both of those finish
        // asynchronously and keep the page open on error. Every other case deletes locally and
        // closes at once.
        String uid = UserManager.getInstance().getUserId();
        if (!TextUtils.isEmpty(uid)) {
            boolean isUgc = mSkinDetail != null && mSkinDetail.isUgc || mImSkin != null && (mImSkin.isCustomType() && mImSkin.isPaid);
            if (isUgc && deleteUgcSkin(uid)) {
                return;
            }
            if (deleteDownloadSkin(uid)) {
                return;
            }
        }
        deleteLocalSkin();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Applies only to skins opened from the downloaded list with server detail. On success an
     * installed copy is removed locally, otherwise listeners get a delete broadcast. Then the page
     * closes; deleteLocalSkin returns at once when nothing is installed.
     */
    private boolean deleteDownloadSkin(String uid) {
        if (!TextUtils.isEmpty(uid) && mSkinDetail != null && VALUE_FROM_SKIN_DOWNLOADED.equals(mFrom)) {
            final boolean localSkin = mImSkin != null;
            final ArrayList<String> ids = new ArrayList<>();
            ids.add(String.valueOf(mSkinDetail.skinId));
            SkinStoreManager.deleteDownloadedSkins(ids, new JsonDataParser<SkinStoreManager.SkinId>() {
                @Override public void onResult(SkinStoreManager.SkinId result) {
                    super.onResult(result);
                    if (localSkin) {
                        deleteLocalSkin();
                    } else {
                        sendDeleteBroadcast(ids, null);
                    }
                    deleteLocalSkin();
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                @Override public void onError(AppException ex) {
                    super.onError(ex);
                    showToast(R.string.skin_detail_delete_fail);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Ownership is the user id matching versionName for installed skins or authorUid for server
     * detail. The deleted id is lastUsed when non-zero, else skinId. Returns false when the user
     * is not the author, so the caller tries the next method.
     */
    private boolean deleteUgcSkin(String uid) {
        long deleteSkinId = 0;
        String versionName = "";
        final boolean localSkin = mImSkin != null;
        if (localSkin) {
            deleteSkinId = mImSkin.lastUsed == 0 ? mImSkin.skinId : mImSkin.lastUsed;
            versionName = mImSkin.versionName;
        } else if (mSkinDetail != null) {
            deleteSkinId = mSkinDetail.skinId;
            versionName = mSkinDetail.authorUid;
        }
        if (!TextUtils.isEmpty(uid) && uid.equals(versionName)) {
            final ArrayList<String> ids = new ArrayList<>();
            ids.add(String.valueOf(deleteSkinId));
            SkinStoreManager.deleteSkins(new JsonDataParser<SkinStoreManager.SkinId>() {
                @Override public void onResult(SkinStoreManager.SkinId result) {
                    super.onResult(result);
                    if (localSkin) {
                        deleteLocalSkin();
                    } else {
                        sendDeleteBroadcast(ids, null);
                    }
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                @Override public void onError(AppException ex) {
                    super.onError(ex);
                    showToast(R.string.skin_detail_delete_fail);
                }
            }, ids);
            return true;
        }
        return false;
    }

    /**
     * Removes an installed skin. If it is in use, the default skin is restored off the main
     * thread. It then passes a one-element list with this skin to saveSkinList. Custom skins also
     * drop four prefs keyed by lastUsed plus a suffix. Finally the id and preview path are
     * broadcast.
     */
    private void deleteLocalSkin() {
        if (mImSkin == null) {
            return;
        }
        if (mImSkin.checked) {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    SkinManager.getInstance().restoreDefaultSkin();
                }
            });
        }
        long id = mImSkin.lastUsed == 0 ? mImSkin.skinId : mImSkin.lastUsed;
        List<SkinInfo> list = new ArrayList<>();
        list.add(mImSkin);
        SkinManager.getInstance().saveSkinList(list);

        if (mImSkin.isCustomType()) {
            PrefUtils.remove(mContext, mImSkin.lastUsed + "_name");
            PrefUtils.remove(mContext, mImSkin.lastUsed + "_tag");
            PrefUtils.remove(mContext, mImSkin.lastUsed + "_cate");
            PrefUtils.remove(mContext, mImSkin.lastUsed + "_story");
        }

        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(id));
        ArrayList<String> imgPaths = new ArrayList<>();
        if (!TextUtils.isEmpty(mImSkin.previewPath)) {
            imgPaths.add(mImSkin.previewPath);
        }
        sendDeleteBroadcast(ids, imgPaths);
    }

    /**
     * Empty or null lists are left out of the DELETE_SKIN intent rather than sent empty.
     */
    private void sendDeleteBroadcast(ArrayList<String> ids, ArrayList<String> previewPaths) {
        Intent intent = new Intent("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN");
        if (CollectionUtils.isNotEmpty(previewPaths)) {
            intent.putStringArrayListExtra("key_delete_skin_img_path", previewPaths);
        }
        if (CollectionUtils.isNotEmpty(ids)) {
            intent.putStringArrayListExtra("key_delete_skin_ids", ids);
        }
        sendBroadcast(intent);
    }

    /**
     * Opens the activity link, in the in-app browser when mIsLocal is "1", else through
     * ACTION_VIEW. A bad URI or a missing handler is only printed.
     */
    private void goBackActivityPage() {
        if ("1".equals(mIsLocal)) {
            BoardEventBean boardEventBean = new BoardEventBean();
            boardEventBean.actUrl = mActivityUrl;
            QQBrowserActivity.startWithBoard(this, boardEventBean, true);
        } else {
            try {
                Uri uri = Uri.parse(mActivityUrl);
                final Intent action = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(action);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the recommend link: urlType 0 and 2 through ACTION_VIEW, 1 in the in-app browser;
     * other types and empty URLs do nothing.
     */
    private void goBackPromotePage() {
        if (mSkinDetail == null) {
            return;
        }
        SkinDetailBean.RecommendInfo info = mSkinDetail.recommendInfo;
        String promoteUrl;
        if (info == null || TextUtils.isEmpty(promoteUrl = info.url)) {
            return;
        }
        switch (info.urlType) {
            case 0:
            case 2:
                try {
                    Uri uri = Uri.parse(promoteUrl);
                    final Intent action = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                BoardEventBean boardEventBean = new BoardEventBean();
                boardEventBean.actUrl = promoteUrl;
                QQBrowserActivity.startWithBoard(this, boardEventBean, true);
                break;
            default:
                break;
        }
    }


    /**
     * Disables the button and records statistics. The install runs on TaskExecutor with mHandler
     * as its report channel. A non-empty id is then decoded, so "123" becomes 123, and switched
     * to, again reporting through mHandler; an empty id posts 24. Synced skins are registered with
     * the server first, and failure there posts 7 without installing.
     */
    private void downloadSkin(Button downloadButton, SkinDetailBean tmp, String imgUrl) {
        if (mIsUgc) {
            com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
        }

        ThemeStatistics.getInstance().recordSkinDetail(String.valueOf(tmp.skinId));
        trackSkinUsedEvent(mFrom);

        downloadButton.setEnabled(false);
        final String path = tmp.zipUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            mSkinDetail.shareImageUrl = imgUrl;
        }
        if (isSyncSkin(tmp)) {
            SkinStoreManager.addDownloadedSkin(tmp.skinId, new JsonDataParser<SkinStoreManager.SkinId>() {
                @Override
                public void onResult(SkinStoreManager.SkinId result) {
                    super.onResult(result);
                    TaskExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            String id = mSkinManager.installSkinFromHandler(mHandler, path, mSkinDetail);
                            if (!TextUtils.isEmpty(id)) {
                                mSkinManager.switchSkinWithCallback(mHandler, Long.decode(id).longValue(), true);
                            } else {
                                mHandler.sendEmptyMessage(24);
                            }
                        }
                    });
                }

                @Override
                public void onError(AppException ex) {
                    super.onError(ex);
                    mHandler.sendEmptyMessage(7);
                }
            });
        } else {
            TaskExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    String id = mSkinManager.installSkinFromHandler(mHandler, path, mSkinDetail);
                    if (!TextUtils.isEmpty(id)) {
                        mSkinManager.switchSkinWithCallback(mHandler, Long.decode(id).longValue(), true);
                    } else {
                        mHandler.sendEmptyMessage(24);
                    }
                }
            });
        }
    }

    /**
     * A download is synced to the account only when the skin is not installed and a user is logged
     * in. Own UGC skins are excluded; for example, a non-UGC skin while logged in returns true.
     */
    private boolean isSyncSkin(SkinDetailBean bean) {
        boolean sync = false;
        if (mImSkin == null) {
            String uid = UserManager.getInstance().getUserId();
            sync = !TextUtils.isEmpty(uid) && (!bean.isUgc || !uid.equals(bean.authorUid));
        }
        return sync;
    }

    /**
     * Switches to an installed skin. The detail view is hidden and progress shown first. The
     * background step switches, reloads the record and marks it checked. The share bean is then
     * rebuilt and try-it mode opens. Types 5 and 6 and unpaid UGC skins skip the detail
     * statistics.
     */
    private void useSkin(Long skinId) {
        if (mIsUgc) {
            com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
        }
        boolean local = mImSkin.skinType == 5
                || mImSkin.skinType == 6;
        if (!local && (!mIsUgc || mImSkin.isPaid)) {
            ThemeStatistics.getInstance().recordSkinDetail(String.valueOf(skinId));
        }
        trackSkinUsedEvent(mFrom);
        final SkinManager skinManager = SkinManager.getInstance();
        mTask = new HttpAsyncTask<Long, Integer, SkinInfo>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                hideSkinDetailView();
                ShowProgress();
            }

            @Override
            protected SkinInfo doInBackground(Long... longs) {
                Long id = longs[0];
                skinManager.switchSkinNow(id.longValue(), true);
                SkinInfo skinInfo = SkinManager.getInstance().getSkinById(id.longValue());
                if (skinInfo != null) {
                    skinInfo.checked = true;
                }
                return skinInfo;
            }

            @Override
            protected void onPostExecute(SkinInfo info) {
                super.onPostExecute(info);
                if (info != null && !TextUtils.isEmpty(info.sourceUrl)) {
                    mShareBean = new SkinShareHelper.SkinShareInfo(info.skinName, String.valueOf(info.skinId), info.sourceUrl, info.isSelected);
                    mShareBean.isChecked = info.checked;
                    mShareBean.friendsSkin = VALUE_FROM_AD.equals(mFrom);
                    mShareBean.shareTitle = info.md5;
                    mShareBean.shareContent = info.extraInfo;
                    mShareBean.shareTag = info.tagText;
                    if (info.sizeLevel == 1) {
                        mShareBean.skinType = 13;
                        mShareBean.localPath = info.previewPath;
                    }
                    mShareBean.isSpecial = info.isCustomType();
                    mShareBean.isAltPingback = info.isSpecialType();
                    mShareBean.localPath = info.previewPath;
                    if (mShareBean.isSpecial) {
                        mCurrentUser = UserManager.getInstance().getLoggedInUser();
                        if (mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.getUserId()) && mCurrentUser.getUserId().equals(info.versionName)) {
                            mShareBean.isSelfMade = true;
                            updateUgcSkinShareState(mShareBean);
                        }
                    }
                }
                showKeyboard();
            }

            @Override
            protected void onCancelled() {
                hideProgress();
                super.onCancelled();
            }
        };
        mTask.execute(skinId);
    }

    /**
     * Every close in this class goes through here so the fade transition matches the one used when
     * opening.
     */
    private void finishWithAnim() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * An open share sheet, then the try-it sheet, consumes back before the activity does. Any
     * exception from the default back handling is printed and the page is finished directly.
     */
    @Override public void onBackPressed() {
        if (mShareWindow != null && mShareWindow.isShowing()) {
            mShareWindow.dismiss();
            return;
        }
        if (mTrialWindow != null && mTrialWindow.isShowing()) {
            mTrialWindow.dismiss();
            return;
        }

        try {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithAnim();
        }
    }

    /**
     * Releases popups, dialogs, animators, posted runnables and receivers, cancels tasks and
     * downloads, and clears pending handler messages, so late install reports cannot touch views
     * that are gone.
     */
    @Override protected void onDestroy() {
        if (mShareWindow != null) {
            WindowUtil.dismissPopupSafely(mShareWindow);
        }
        if (mDownloadPopupWindow != null) {
            WindowUtil.dismissPopupSafely(mDownloadPopupWindow);
        }
        if (mRequestPermissionDialog != null) {
            mRequestPermissionDialog.closePermissionDialog();
            mRequestPermissionDialog = null;
        }
        if (mLoginProgressDialog != null && mLoginProgressDialog.isShowing() && !isFinishing()) {
            mLoginProgressDialog.cancel();
            mLoginProgressDialog = null;
        }
        if (mAnimationSet != null) {
            mAnimationSet.cancel();
        }
        if (mAnimationSet1 != null) {
            mAnimationSet1.cancel();
        }
        if (mAnimationSet2 != null) {
            mAnimationSet2.cancel();
        }
        if (mRunnable != null) {
            mEtext.removeCallbacks(mRunnable);
        }
        if (mHideRunnable != null) {
            mEtext.removeCallbacks(mHideRunnable);
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        hideProgress();
        if (mTask != null) {
            mTask.cancel(false);
        }
        cacelDownloadTask();
        unregisterDownloadReceiver();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Starts DownloadService with message_key 1 to fetch an app package whose URL carries the
     * current version name.
     */
    public void downloadQQInput() {
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("message_key", 1);
        String versionName = AppPackageUtil.getAppVersion(getApplicationContext());
        String url = String.format("https://update.example/input/download/dl?t=android&ver=%s", versionName);
        intent.putExtra("url_key", url);
        intent.putExtra("url_type", "type_apk");
        startService(intent);
    }

    /**
     * Cancels the skin task and broadcasts message_key 2 on the download control action; observers
     * are detached only when a request tag is set.
     */
    public void cacelDownloadTask() {
        if (mSkinManager != null) {
            mSkinManager.cancelSkinTask();
        }

        Intent intent = new Intent();
        intent.setAction("com.tencent.qqpinyin.download.control.action");
        intent.putExtra("message_key", 2);
        sendBroadcast(intent);

        if (!TextUtils.isEmpty(mTag)) {
            RequestManager.getInstance().detachObservers(mTag);
        }
    }

    /**
     * Both actions share mDownloadReceiver; see its onReceive for how they differ.
     */
    public void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.qqpinyin.download.service.action");
        intentFilter.addAction("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN");
        registerPackageReceiver(mDownloadReceiver, intentFilter);
    }

    public void unregisterDownloadReceiver() {
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
    }

    /**
     * Besides showing progress, it removes the root click so a tap during apply cannot close the
     * page.
     */
    public void ShowProgress() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.VISIBLE);
            mRootDetailView.setOnClickListener(null);
        }
    }

    public void hideProgress() {
        if (mProgressView != null) {
            mProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole detail card with its ad views and share container, and dismisses the share
     * sheet; it also removes the root click.
     */
    private void hideSkinDetailView() {
        mIsHideDetail = true;
        if (mShareWindow != null && mShareWindow.isShowing()) {
            mShareWindow.dismiss();
        }
        if (mRootDetailView != null) {
            mRootDetailView.setVisibility(View.GONE);
            mRootDetailView.setOnClickListener(null);
            mRootTopView.setVisibility(View.GONE);
        }
        if (mTvAdName != null) {
            mTvAdName.setVisibility(View.GONE);
        }
        if (mTvAdTag != null) {
            mTvAdTag.setVisibility(View.GONE);
        }

        if (mIvAdImg != null) {
            mIvAdImg.setVisibility(View.GONE);
        }
        if (mllShareContainer != null) {
            mllShareContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Without network only a centered toast is shown. Otherwise login starts with this activity as
     * listener, and a waiting dialog without a button bar is created once and shown while the page
     * is alive.
     */
    private void doLogin() {
        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
        if (!DictConfigClient.isNetworkAvailable(mContext)) {
            Toast mToast = ToastUtil.makeText(mContext, mContext.getString(R.string.no_network_message), Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
            return;
        }

        AccountApi.Holder.getInstance(this).login(this);

        if (mLoginProgressDialog == null) {
            mLoginProgressDialog = WaitingDialog.createDialog(this);
            mLoginProgressDialog.setMessage(mContext.getString(R.string.sync_login_wait_msg));
            mLoginProgressDialog.setCancelButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            mLoginProgressDialog.hideButtonBar(true);
        }

        if (mLoginProgressDialog != null && !isFinishing()) {
            mLoginProgressDialog.show();
        }
    }

    /**
     * Marks the login as manual so the next button press skips the login check and the share gate.
     * The press itself is not repeated here.
     */
    @Override public void handleLoginSuccess() {
        mIsManualLogin = true;
        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("");
        if (mLoginProgressDialog != null && mLoginProgressDialog.isShowing() && !isFinishing()) {
            mLoginProgressDialog.cancel();
        }
        UserManager.getInstance().addHandler(null);
    }

    /**
     * Closes the waiting dialog whatever the error code.
     */
    @Override public void handleLoginError(int code, String message) {
        if (mLoginProgressDialog != null && mLoginProgressDialog.isShowing() && !isFinishing()) {
            mLoginProgressDialog.cancel();
        }
        if (code == -1) {
            return;
        }
    }

    /**
     * Launches from an activity entry with request code 100. The link extras let an already
     * applied skin open try-it mode and the banner return to the activity page.
     */
    public static void startActionForActivity(Activity activity, long skinId, String local, String url, String picUrl, String text) {
        Intent intent = new Intent(activity, SkinDetailActivity.class);
        intent.putExtra(SkinDetailActivity.KEY_SKIN_ID, skinId);
        intent.putExtra(SkinDetailActivity.KEY_FROM, SkinDetailActivity.VALUE_FROM_ACTIVITY);
        intent.putExtra(SkinDetailActivity.KEY_IS_LOCAL, local);
        intent.putExtra(SkinDetailActivity.KEY_URL, url);
        intent.putExtra(SkinDetailActivity.KEY_PIC_URL, picUrl);
        intent.putExtra(SkinDetailActivity.KEY_TEXT, text);
        activity.startActivityForResult(intent, 100);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens an ad. Links that are empty do nothing. Keyboard-area clicks clear isKeyBoardShow so
     * the page survives the keyboard hiding. Download ads go to downloadApk; adType 1 opens the
     * in-app browser, 2 an ACTION_VIEW in a new task, and other types nothing.
     */
    private void gotoAdPage(SkinDetailBean.SkinDetailAdInfo adInfo, boolean isKeyBoardClicked) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.link)) {
            return;
        }
        if (isKeyBoardClicked) {
            isKeyBoardShow = false;
        }
        mIsSkinShared = false;
        if (adInfo.adType != 4) {
            PingbackLogger.logKeyValue("", String.valueOf(adInfo.adId));
        }
        if (adInfo.downloadAd == 1) {
            downloadApk(adInfo, false);
            return;
        }
        switch (adInfo.adType) {
            case 1:
                BoardEventBean boardEventBean = new BoardEventBean();
                boardEventBean.actUrl = adInfo.link;
                QQBrowserActivity.startWithBoard(this, boardEventBean, true);
                break;
            case 2:
                try {
                    Uri uri = Uri.parse(adInfo.link);
                    final Intent action = new Intent(Intent.ACTION_VIEW, uri);
                    action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the ad so the mobile-network prompt can retry it with forceDownload true. Without
     * appInfo, the package name and deep link are passed empty.
     */
    private void downloadApk(SkinDetailBean.SkinDetailAdInfo adInfo, boolean forceDownload) {
        mAdInfo = adInfo;
        SkinDetailBean.SkinAdAppInfo appInfo = adInfo.appInfo;
        String packageName;
        String adDownloadLink;
        if (appInfo != null) {
            packageName = appInfo.packageName;
            adDownloadLink = appInfo.deepLink;
        } else {
            packageName = "";
            adDownloadLink = "";
        }
        int downloadResult = SkinDownloader.startDownload(this, adInfo.link, packageName, adDownloadLink, false, forceDownload);
        // 3：当前为移动网络，提示用户确认
        if (downloadResult == 3) {
            showDownloadNoWIFITips();
        }
    }

    //show 移动网络弹窗
    public void showDownloadNoWIFITips() {
        if (mDownloadPopupWindow == null) {
            mDownloadPopupWindow = new PopupWindow(mRootDetailView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_mobile_network_tips, mRootDetailView
                    , false);
            mDownloadPopupWindow.setContentView(contentView);
            mDownloadPopupWindow.setTouchable(true);
            mDownloadPopupWindow.setOutsideTouchable(true);
            mDownloadPopupWindow.setFocusable(false);
            mDownloadPopupWindow.setClippingEnabled(false);
            mDownloadPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDownloadPopupWindow.setAnimationStyle(R.style.balloon_anim_style);
            View vSkinNetTipsClose = contentView.findViewById(R.id.v_skin_detail_network_bg);
            vSkinNetTipsClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDownloadPopupWindow != null) {
                        WindowUtil.dismissPopupSafely(mDownloadPopupWindow);
                    }
                }
            });
            TextView tvExpActivityMsg = (TextView) contentView.findViewById(R.id.tv_exp_activity_msg);
            tvExpActivityMsg.setText(R.string.download_apk_tips);
            TextView tvExpActivityCancel = (TextView) contentView.findViewById(R.id.btn_exp_cancel);
            TextView tvExpActivityOk = (TextView) contentView.findViewById(R.id.btn_exp_ok);
            tvExpActivityOk.setText(R.string.download_apk_ok);
            tvExpActivityCancel.setText(R.string.download_apk_cancel);
            tvExpActivityCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDownloadPopupWindow != null) {
                        WindowUtil.dismissPopupSafely(mDownloadPopupWindow);
                    }
                }
            });
            tvExpActivityOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDownloadPopupWindow != null) {
                        WindowUtil.dismissPopupSafely(mDownloadPopupWindow);
                    }
                    if (mAdInfo != null) {
                        downloadApk(mAdInfo, true);
                    }
                }
            });
        }
        WindowUtil.showPopupSafely(mDownloadPopupWindow, mRootDetailView, Gravity.CENTER, 0, 0);
    }

    /**
     * Logs the given type as the value of a key/value pingback.
     */
    private void trackLog(int type) {
        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(mContext).logWithKeyValue(""
                , String.valueOf(type));
    }
    /**
     * Applies only to the author's own UGC skin with server detail. Audit states 2 and 3 switch
     * the share to review mode with a review title. For non-colorful skins, pure mode is set when
     * shareMode is 0.
     */
    private void updateUgcSkinShareState(SkinShareHelper.SkinShareInfo shareInfo) {
        if (mSkinDetail != null && mSkinDetail.isUgc && shareInfo.isSelfMade) {
            if (mSkinDetail.auditState == 2 || mSkinDetail.auditState == 3) {
                shareInfo.isReview = true;
                shareInfo.shareTitle = mContext.getResources().getString(R.string.skin_share_diy_self_title_review);
                if (!mSkinDetail.isColorful) {
                    shareInfo.isPureMode = mSkinDetail.shareMode == 0;
                }
            }
        }
    }

    @Override public void onUserInteraction() {
        // The monitor is notified before the default handling on every user interaction.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}
