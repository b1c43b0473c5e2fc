/*
 * Launch screen that decides where the app goes next and handles clicks on the splash ad views.
 * onCreate sets up the window, reports the app open when the privacy check passes and reads the
 * routing extras in parseIntent. If this app is not the default input method it hands off to
 * GuideDialogActivity; otherwise it calls startSplash. startSplash either forwards to
 * WelcomeGuideActivity or inflates the layout and posts a delayed task that opens the home page
 * through HomeRouter. The skip button and the click paths that route home cancel the handler's
 * pending tasks first. Static helpers start this activity with extras that choose the home tab and
 * page.
 */
package com.tencent.qqpinyin.activity.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.GuideDialogActivity;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.immersionbar.BarHide;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.settings.AppProcessLauncher;
import com.tencent.qqpinyin.skinstore.activity.HomeRouter;
import com.tencent.qqpinyin.skinstore.database.AdUrlUtils;
import com.tencent.qqpinyin.skinstore.bean.SplashAdData;
import com.tencent.qqpinyin.skinstore.bean.AdPlaceholderData;
import com.tencent.qqpinyin.skinstore.helper.UrlPinger;
import com.tencent.qqpinyin.skinstore.helper.SkinDownloader;
import com.tencent.qqpinyin.skinstore.fragment.callback.PageActionListener;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.WindowUtil;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.PrivacyStateUtils;
import com.tencent.qqpinyin.widget.CountDownTextView;

public class SplashActivity extends Activity implements View.OnClickListener {

    /**
     * Target page key from the "key_to" extra, passed to HomeRouter together with tabIndex and
     * position.
     */
    private String keyTo;
    private String adSource;

    private View videoContainer;
    /**
     * Page position from the "position" extra. It is -1 when the extra is absent, as it is with
     * openQuickPhraseStore and openVoicePackageStore.
     */
    private int position;
    private ImageView logoImage;
    private ImageView fullLogo;
    private View blankTop;
    private View blankBottom;
    private View bottomContainer;
    private ImageView splashImage;
    private VideoView splashVideo;
    private TextView adText;
    // 点击事件对象参数
    private SplashAdData.SplashAdObject adObject;
    // 视频对象（只针对视频类型广告）
    private SplashAdData.SplashAdVideo adVideo;
    // app对象（只针对app类型广告）
    private SplashAdData.SplashAdAppInfo appInfo;
    private ImageView voiceImage;
    // 广告类型，1-app
    private int adType;
    /**
     * Download prompt built lazily by showDownloadDialog and reused on later calls; onDestroy
     * dismisses it.
     */
    private Dialog backDialog;
    private AdPlaceholderData adExtra;
    /**
     * onPause reports video progress only while this is true; clicking the ad container clears it.
     */
    private boolean videoPlaying;

    // 要打开的页面下标
    private int tabIndex = 0;
    // 是否是从launcher开始开屏的
    private boolean isFromLauncher;
    // 是否是欢迎导航页进入
    private boolean isFromWelcomeGuide;
    private Bitmap splashBitmap;
    private CountDownTextView skipText;

    /**
     * Created only in startSplash, so it stays null on the guide paths; cancelDelayedTasks checks
     * for that.
     */
    private Handler splashHandler;
    private Runnable delayedRunnable;

    /**
     * Makes click tracking fire only on the first ad click for each instance of this activity.
     */
    private boolean clickReported;
    /**
     * Set before each call to HomeRouter.navigateHomeWithParams.
     */
    private boolean launched;  // 是否已跳转到主页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);  // 移除TITLE，注意，在setContentView()之前
        setTheme(R.style.SplashThemeFinal);  // 设置无TITLE时的样式
        initImmersionBar();  // 沉浸式状态栏

        // The app open is reported only when checkAndReportAgreement returns true.
        if(PrivacyStateUtils.checkAndReportAgreement(getApplicationContext())) {
            AppProcessLauncher.reportAppOpen(getApplicationContext());
        }

        // 取出通过intent传递的参数
        parseIntent();

        // 检测是否设置了手机默认输入法，如果没有则显示引导页面
        if (!AppPackageUtil.isDefaultInputMethod(this)) {
            openGuideDialog();
        } else {
            startSplash();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                isFromLauncher = true;
                // The flag is written back into this intent's extras, so screens that later
                // receive these extras still see the launcher origin.
                intent.putExtra("is_from_laucher", true);
                PingbackLogger.logEvent("c27");
            } else {
                // When the start did not come from the launcher, the flag is whatever an earlier
                // screen put in the extras, or false if it is absent.
                isFromLauncher = intent.getBooleanExtra("is_from_laucher", false);
            }
            isFromWelcomeGuide = intent.getBooleanExtra("isFromWelcomGuide", false);
            keyTo = intent.getStringExtra("key_to");
            // Defaults when the extras are missing: tab 0 and position -1.
            tabIndex = getIntent().getIntExtra("key_index", 0);
            position = getIntent().getIntExtra("position", -1);
        }
    }

    private void initImmersionBar() {
        // Hides the status bar and gives the navigation bar a white background with dark icons.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR)  // android:windowFullscreen
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .init();
    }

    private void startSplash() {
        // The welcome guide is shown only for launcher starts. This activity then finishes without
        // inflating its layout.
        if (isFromLauncher && WelcomeGuideActivity.shouldShowGuide(getApplicationContext())) {
            WelcomeGuideActivity.launch(this, getIntent() != null ? getIntent().getExtras() : null);
            finish();
        } else {
            // The layout is set only here, after onCreate requested the no-title feature, which
            // Android requires before any content is set.
            setContentView(R.layout.activity_splash);
            bindViews();
            splashHandler = new Handler();
            // The runnable is created once and reused. It clears the handler's other pending tasks
            // before opening the home page.
            if (delayedRunnable == null) {
                delayedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        cancelDelayedTasks();
                        openMainPage();
                    }
                };
            }
            Pair<Boolean, Boolean> pair = getAdStatus();
            // getAdStatus always returns two false flags, so this branch always posts the
            // home-page runnable with a 10 ms delay.
            if (!pair.first && !pair.second) {
                splashHandler.postDelayed(delayedRunnable, 10);
            }
        }
    }

    private Pair<Boolean, Boolean> getAdStatus() {
        return Pair.create(false, false);
    }

    private void bindViews() {
        View root = findViewById(R.id.ll_splash_root);
        splashImage = (ImageView)findViewById(R.id.iv_splash_img);
        splashVideo = (VideoView)findViewById(R.id.vv_splash_video);
        adText = (TextView)findViewById(R.id.tv_splash_ad);
        skipText = (CountDownTextView)findViewById(R.id.tv_splash_skip);
        bottomContainer = findViewById(R.id.ll_spalsh_bottom_container);
        blankTop = findViewById(R.id.v_splash_blank_top);
        blankBottom = findViewById(R.id.v_splash_blank_bottom);
        logoImage = (ImageView)findViewById(R.id.iv_splash_logo);
        fullLogo = (ImageView)findViewById(R.id.iv_splash_full_logo);
        voiceImage = (ImageView)findViewById(R.id.iv_splash_voice);
        videoContainer = findViewById(R.id.fl_vv_splash_container);
        AutoLayoutResolver.applyScaled(root);
        // Both views route to onClick, which switches on the view id.
        skipText.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is resumed or paused only when a video ad object exists and the view has been
        // bound.
        if (adVideo != null && splashVideo != null) {
            splashVideo.resume();
        }
    }

    @Override
    protected void onPause() {
        // 报告视频广告的播放进度
        if (adVideo != null && splashVideo != null && videoPlaying) {
            // Progress is read here, before the video is paused below.
            reportVideoProgress();
        }
        super.onPause();
        if (adVideo != null && splashVideo != null) {
            splashVideo.pause();
        }
    }

    // 按播放进度（25%、50%、75%）上报视频播放事件
    private void reportVideoProgress() {
        // Fraction played, scaled to a whole percent. Example: 30000 ms of 60000 ms gives 0.5 and
        // then 50, which pings event codes 2 and 3. Below 25 nothing is pinged.
        float progress = splashVideo.getCurrentPosition() * 1.0f / splashVideo.getDuration();
        int videoProgress = (int) (progress * 100);
        // Each range pings every quartile code reached so far, not only the latest one.
        if (videoProgress >= 25 && videoProgress < 50) {
            UrlPinger.pingUrls(adVideo.getEventTrackUrls(2));
        } else if (videoProgress >= 50 && videoProgress < 75) {
            UrlPinger.pingUrls(adVideo.getEventTrackUrls(2));
            UrlPinger.pingUrls(adVideo.getEventTrackUrls(3));
        } else if (videoProgress >= 75) {
            UrlPinger.pingUrls(adVideo.getEventTrackUrls(2));
            UrlPinger.pingUrls(adVideo.getEventTrackUrls(3));
            UrlPinger.pingUrls(adVideo.getEventTrackUrls(4));
        }
    }

    // 进入主页面
    private void openMainPage() {
        // Marks that home was opened, then passes the extras read in parseIntent plus the raw
        // "param" extra.
        launched = true;
        final String param = getIntent().getStringExtra("param");
        HomeRouter.navigateHomeWithParams(this, tabIndex, keyTo, position, isFromLauncher, param);
        finish();
        // Called right after finish so the fade animations replace the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // 开启导航dialog页面
    private void openGuideDialog() {
        if (isFromLauncher) {
            // The c179 event is logged only when the start came from the launcher.
            PingbackLogger.logEvent("c179");
        }

        Intent intent = new Intent(SplashActivity.this, GuideDialogActivity.class);
        // All incoming extras are copied, then the launcher flag is set explicitly to the value
        // computed in parseIntent.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
        }
        intent.putExtra("is_from_laucher", isFromLauncher);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dialog, video, countdown and bitmap. It also drops pending handler tasks so
        // the delayed runnable cannot open the home page after destruction.
        if (backDialog != null) WindowUtil.dismissDialogSafely(backDialog);
        if (splashVideo != null) splashVideo.stopPlayback();
        if (skipText != null) skipText.cancelDownTimer();
        if (splashBitmap != null) BitmapHelper.recycleBitmap(splashBitmap);
        cancelDelayedTasks();
        AdUrlUtils.pingUrl(adSource);
    }

    private void cancelDelayedTasks() {
        // Passing null removes every pending callback and message posted to this handler.
        if (splashHandler != null) splashHandler.removeCallbacksAndMessages(null);
    }

    public static void startSplashActivity(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, SplashActivity.class);
        if (extras != null) intent.putExtras(extras);
        activity.startActivity(intent);
        // Uses the platform fade animations rather than the app's own.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openSkinStore(final Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("key_from", "skin_panel");
        intent.putExtra("key_to", "skin_store");
        // key_index becomes tabIndex and position the page within it; parseIntent reads both back.
        intent.putExtra("key_index", 1);
        intent.putExtra("position", 0);
        // NEW_TASK lets callers pass a non-Activity context. CLEAR_TOP closes activities above an
        // existing instance of this activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);

    }

    public static void openSkinStoreDiy(final Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("key_from", "skin_panel");
        intent.putExtra("key_to", "skin_store_diy");
        intent.putExtra("key_index", 1);
        intent.putExtra("position", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openQuickPhraseStore(Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("key_from", "skin_panel");
        intent.putExtra("key_to", "quick_phrase_store");
        // There is no position extra here, so parseIntent falls back to -1.
        intent.putExtra("key_index", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openVoicePackageStore(Context context) {
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("key_from", "skin_panel");
        intent.putExtra("key_to", "voice_package_store");
        intent.putExtra("key_index", 7);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // 点击事件，广告区域和跳过按钮
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_vv_splash_container:
                // 广告数据为空时不处理
                if (adObject == null) return;
                // Stops onPause from reporting video progress once the ad has been clicked.
                videoPlaying = false;

                // 首次点击时上报点击埋点
                if (!clickReported) {
                    if (adExtra != null) {
                        // When adExtra is present, its values fill the placeholders in the click
                        // tracking URLs.
                        UrlPinger.pingUrls(AdUrlUtils.replacePlaceholders(adObject.clickTrackUrls, adExtra));
                    } else {
                        UrlPinger.pingUrls(adObject.clickTrackUrls);
                    }
                    AdUrlUtils.reportSplashEvent("c103", adObject);
                    clickReported = true;
                }

                // 1表示app应用类型，点击下载
                if (adType == 1 && appInfo != null) {
                    final String adUrl = adObject.link;
                    final String pkg = appInfo.pkgName;
                    final String deepLink = appInfo.deepLink;
                    // The three app URLs are saved to preferences under fixed keys before the
                    // download starts.
                    PrefUtils.putString(getApplicationContext(), "splash_dsurl", appInfo.dsUrl);
                    PrefUtils.putString(getApplicationContext(), "splash_dfurl", appInfo.dfUrl);
                    PrefUtils.putString(getApplicationContext(), "splash_sfurl", appInfo.sfUrl);
                    // onSelect reports action 1 as c105 and action 2 as c104, stops the countdown
                    // and pending tasks, and routes home without finishing this activity. onCancel
                    // only finishes it.
                    int action = SkinDownloader.startDownload(this, adUrl, pkg, deepLink, true, false, new PageActionListener() {
                        @Override
                        public void onSelect(int actionId) {
                            if (actionId == 1) {
                                AdUrlUtils.reportSplashEvent("c105", adObject);
                            } else if (actionId == 2) {
                                AdUrlUtils.reportSplashEvent("c104", adObject);
                            }
                            if (skipText != null) skipText.cancelDownTimer();
                            cancelDelayedTasks();
                            launched = true;
                            String param = getIntent().getStringExtra("param");
                            HomeRouter.navigateHomeWithParams(SplashActivity.this, tabIndex, keyTo, position, isFromLauncher, param);
                        }

                        @Override
                        public void onCancel() {
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                    // A return value of 3 opens the download confirmation dialog.
                    if (action == 3) {
                        showDownloadDialog(this);
                    }
                }
                else {
                    // The countdown is stopped before either the deep link route or the browser
                    // route is taken.
                    if (skipText != null) skipText.cancelDownTimer();
                    // 能通过链接直接打开时不再进入内置浏览器
                    if (appInfo != null && tryOpenUrl(appInfo.deepLink)) return;
                    final BoardEventBean bean = new BoardEventBean();
                    bean.keyEasterTitle = adObject.title;
                    bean.actUrl = adObject.link;
                    // Home is started first so the in-app browser opened next sits on top of it;
                    // then this activity finishes.
                    HomeRouter.openHomeFromLauncher(SplashActivity.this, tabIndex, isFromLauncher);
                    QQBrowserActivity.startWithBoard(this, bean, true);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
                break;

            case R.id.tv_splash_skip:
                if (adVideo != null) UrlPinger.pingUrls(adVideo.getEventTrackUrls(7)); // 点击跳过
                if (skipText != null) skipText.cancelDownTimer();
                // Pending tasks are cancelled so the delayed runnable cannot open the home page a
                // second time after openMainPage below.
                cancelDelayedTasks();

                // 用户主动点击跳过开屏页面
                com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b630");
                AdUrlUtils.reportSplashAction(adObject, true); // 跳过开屏

                openMainPage();
                break;
        }
    }

    private void showDownloadDialog(final Activity context) {
        // The dialog and its listeners are built on first use only; later calls just show the same
        // instance.
        if (backDialog == null) {
            backDialog = new Dialog(context, R.style.ExpTagAlertDialogStyle);
            final ViewGroup root = (ViewGroup) backDialog.getWindow().getDecorView();
            final View view = backDialog.getLayoutInflater().inflate(R.layout.dialog_exp_activity_back, root, false);
            ((TextView) view.findViewById(R.id.tv_exp_activity_msg)).setText(R.string.download_apk_tips);
            final TextView cancelBtn = (TextView) view.findViewById(R.id.btn_exp_cancel);
            final TextView confirmBtn = (TextView) view.findViewById(R.id.btn_exp_ok);
            confirmBtn.setText(R.string.download_apk_ok);
            cancelBtn.setText(R.string.download_apk_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backDialog != null) WindowUtil.dismissDialogSafely(backDialog);
                }
            });
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adType == 1 && appInfo != null) {
                        final String adUrl = adObject.link;
                        final String pkg = appInfo.pkgName;
                        final String deepLink = appInfo.deepLink;
                        // Confirm repeats the download call with the sixth argument set to true
                        // and the same callbacks as the click path, then dismisses the dialog.
                        SkinDownloader.startDownload(SplashActivity.this, adUrl, pkg, deepLink, true, true, new PageActionListener() {
                            @Override
                            public void onSelect(int actionId) {
                                if (actionId == 1) {
                                    AdUrlUtils.reportSplashEvent("c105", adObject);
                                } else if (actionId == 2) {
                                    AdUrlUtils.reportSplashEvent("c104", adObject);
                                }
                                if (skipText != null) skipText.cancelDownTimer();
                                cancelDelayedTasks();
                                launched = true;
                                String param = getIntent().getStringExtra("param");
                                HomeRouter.navigateHomeWithParams(SplashActivity.this, tabIndex, keyTo, position, isFromLauncher, param);
                            }

                            @Override
                            public void onCancel() {
                                finish();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        });
                    }

                    if (backDialog != null) WindowUtil.dismissDialogSafely(backDialog);
                }
            });
            backDialog.setContentView(view, view.getLayoutParams());
            // Touching outside the dialog also closes it.
            backDialog.setCanceledOnTouchOutside(true);
        }
        backDialog.show();
    }

    private boolean tryOpenUrl(String url) {
        // A null or empty link returns false, and the caller then falls back to the in-app
        // browser.
        if (TextUtils.isEmpty(url)) return false;
        Uri uri = Uri.parse(url);
        Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
        viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
        viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only when AppPackageUtil.canHandleIntent reports true does this start home, start the
        // target on top of it and finish this activity.
        boolean canStart = AppPackageUtil.canHandleIntent(this, viewIntent);
        if (canStart) {
            HomeRouter.openHomeFromLauncher(this, tabIndex, isFromLauncher);
            startActivity(viewIntent);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        return canStart;
    }

    @Override
    public void onUserInteraction() {
        // Notifies SilentCallMonitor of each user interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
