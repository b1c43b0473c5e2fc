/*
 * Shows the detail page of one expression package, chosen by the package id in the launching
 * intent, and lets the user download, install or open it. The package info comes either from the
 * local repository or from an ExpFetchTask run on a worker thread. That task is handed
 * taskHandler, which on the main thread fills the views, builds the grid, tracks progress, and
 * unpacks a finished zip into the package directory before storing the record and broadcasting the
 * change. Packages with expType 2 instead use a tagged RequestManager download and installer, kept
 * in sync by updateApkButton, handleApkClick and a package broadcast receiver. A grid touch
 * listener with LongPressTask adds long-press previews, and a share dialog and login gating
 * complete the page.
 */
package com.tencent.qqpinyin.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.common.api.view.WaitingDialog;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.expression.ApkInstaller;
import com.tencent.qqpinyin.expression.ExpManager;
import com.tencent.qqpinyin.expression.ExpPreviewPopup;
import com.tencent.qqpinyin.expression.ExpressionBitmapCache;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.AppVersionUtil;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skin.platform.ImeSkinController;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.ExpImageUtils;
import com.tencent.qqpinyin.thirdexp.ExpDownloadManager;
import com.tencent.qqpinyin.thirdexp.ExpUrlBuilder;
import com.tencent.qqpinyin.thirdexp.ExpFetchTask;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ExpShareManager;
import com.tencent.qqpinyin.util.FileUtil;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.ZipUtil;
import com.tencent.qqpinyin.voice.VoiceSessionManager;
import com.tencent.qqpinyin.widget.CornerLabelView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情商店详情对应的activity
 */
public class ThirdExpInfoActivity extends BaseFragmentActivity implements View.OnClickListener, LoginListener {

    /**
     * Application context taken in onCreate; used for toasts, the account API and asset reads that
     * should not hold on to the activity.
     */
    private Context appContext;

    /**
     * Listens for package added, removed and replaced broadcasts; registered in onCreate through
     * registerReceivers and unregistered in onDestroy.
     */
    private BroadcastReceiver packageReceiver;

    /**
     * Corner badge over the icon: shown for expType 2 and for exclusive packages, hidden
     * otherwise.
     */
    private CornerLabelView isAppLabel;

    /**
     * Created lazily on the first login() call and reused afterwards; it is cancelled in onResume
     * and in refreshLoginButton once the login flow returns.
     */
    private WaitingDialog loginWaitDialog;
    /**
     * Reacts to the login-success broadcast by relabelling the download button through
     * refreshLoginButton.
     */
    private BroadcastReceiver loginReceiver;
    /**
     * Type badges filled by fillViews: store count, big (expType 3), small (expType 4) and GIF.
     */
    private TextView storeLabel;
    private TextView bigLabel;
    private TextView smallLabel;
    private TextView gifLabel;
    /**
     * Both views start null and are looked up in initViews, which must run before any taskHandler
     * message touches them.
     */
    private LinearLayout loadingView = null;
    private LinearLayout networkErrorView = null;

    // 返回按钮
    private ImageButton backButton = null;
    // 表情图标
    private ImageView iconView = null;
    /**
     * Holds a decoded asset bitmap drawn behind the package icon.
     */
    private ImageView iconBgView = null;
    // 表情名称
    private TextView nameView = null;
    // 表情描述
    private TextView disView = null;
    // 下载安装按钮
    private Button downloadButton = null;
    // 长描述
    private TextView longDisView = null;
    // 作者
    private TextView authorView;
    // 下载过程进度条
    private ProgressBar downloadProgress = null;
    // 表情列表展示
    private GridView expGrid;

    /**
     * Width in pixels of the preview size reported by ExpressionBitmapCache; it is the numerator
     * of the text scale factor.
     */
    private int screenWidth = 0;
    // 表情数据
    private List<ExpItem> expItems = new ArrayList<ExpItem>();

    /**
     * Type passed in the intent, used only for the first visibility choices in initViews before
     * the real ExpInfo arrives; later code reads expInfo.expType instead.
     */
    private int expType;

    /**
     * Created once by showExpContent; later calls only swap its data with replaceAll.
     */
    private QuickAdapter<ExpItem> gridAdapter;

    // 缩放比例
    private float scale = 0f;
    // 默认名称大小
    private float baseNameSize = 28f;
    // 默认描述大小
    private float baseDisSize = 32f;
    // 默认作者大小
    private float baseAuthorSize = 28f;
    // 名称大小
    private float nameSize = baseNameSize;
    // 描述大小
    private float disSize = baseDisSize;
    // 作者大小
    private float authorSize = baseAuthorSize;
    // 名称颜色
    private int nameColor = 0xFF262626;
    // 描述颜色
    private int disColor = 0xFF7A7A7A;
    // 长描述颜色
    private int longDisColor = 0xFF7A7A7A;
    // 作者颜色
    private int authorColor = 0xFF7A7A7A;

    // 表情管理器
    private ExpDownloadManager expManager = null;
    // 表情存储
    private ExpRepository expInfoStore = null;
    // 表情包存储辅助类
    private ExpImageUtils expArchiveHelper = null;
    // 表情是否已经下载到本地
    private boolean downloaded = false;
    /**
     * True when the page was opened with a switch_input extra; this enables the auto-download in
     * showExpContent and the follow-up dialog after the download.
     */
    private boolean fromSwitchInput = false;

    // 表情信息
    private ExpInfo expInfo = null;

    // zip包名称
    private String zipFileName = null;
    // 表情包存放路径
    private String expDirPath = null;
    /**
     * Package id taken from either the switch_input or the expPkgId extra; it names the zip file,
     * the unpack directory and the repository lookup.
     */
    private String expPkgId;
    /**
     * Extras that come only with switch_input: isLocal equal to "1" routes switchUrl to the in-app
     * browser, and switchImageUrl, when set, wins over switchText when choosing the dialog.
     */
    private String isLocal;
    private String switchUrl;
    private String switchText;
    private String switchImageUrl;
    /**
     * True when initViews found the package already downloaded in the repository; case 0 of
     * taskHandler then offers the switch dialog at once.
     */
    private boolean cachedDownloaded;

    /**
     * Builds the package's local directory and rewrites its picture list to local paths after
     * unpacking.
     */
    private ExpUrlBuilder expFileHelper;
    /**
     * Dialog from showTextDialog or showImageDialog; kept so onDestroy can dismiss it while it is
     * still showing.
     */
    private Dialog backDialog;
    // 正在下载标记
    private boolean downloading = false;
    // 下载完成标记
    private boolean downloadFinished = false;

    // 表情详情获取任务
    private ExpFetchTask expInfoTask;

    /**
     * Main-thread hub for this page. The 255, 0 and 1 cases depend on expInfo having been set by
     * an earlier what-0 message. A no-arg Handler binds to the looper of the thread that builds
     * the activity, so the views can be touched here.
     */
    private Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by fillViews with a 60 ms delay. It marks the button done when the
                // manager reports the package downloaded or expType is 1, then builds the grid and
                // icon and hides the loading and error views.
                case 255:
                    if (expManager.isDownloaded(expInfo) || 1 == expInfo.expType) {
                        downloadButton.setEnabled(false);
                        downloadButton.setText("已下载");
                        downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_finish_bg);
                    }

                    showExpContent();

                    loadingView.setVisibility(View.GONE);
                    networkErrorView.setVisibility(View.GONE);
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    // finishPercent is a fraction: for example 0.375 becomes (int) 37.5 = 37 on
                    // both the bar and the manager's saved progress, so a later
                    // updateDownloadButton can restore it.
                    double finishPercent = bundle.getDouble("finishPercent");
                    downloadProgress.setProgress((int) (finishPercent * 100));
                    expManager.setProgress(expInfo, (int) (finishPercent * 100));
                    break;
                case 0:
                    // 请求表情界面回调信息
                    expInfo = (ExpInfo) msg.obj;

                    fillViews(expInfo);

                    // Only for a package already downloaded before this page opened: the follow-up
                    // dialog shows at once, with the image dialog taking priority over the text
                    // one. Any failure building it is caught so the handler keeps running.
                    if (cachedDownloaded && fromSwitchInput && !TextUtils.isEmpty(switchUrl)) {
                        try {
                            if (!TextUtils.isEmpty(switchImageUrl)) {
                                showImageDialog();
                            } else if (!TextUtils.isEmpty(switchText)) {
                                showTextDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // These three codes share one outcome: the spinner goes away and the tappable
                // error view appears so the user can retry the fetch.
                case -2:
                case -1:
                case -7:
                    loadingView.setVisibility(View.GONE);
                    showNetworkError();
                    break;
                // The download finished. The button is locked to its done state whatever happens
                // next, and downloadFinished stops fillViews from resetting it later.
                case 1:
                    expManager.setPaused(expInfo, true);

                    downloadProgress.setVisibility(View.INVISIBLE);
                    downloadButton.setEnabled(false);
                    downloadButton.setText("已下载");
                    downloadFinished = true;
                    downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_finish_bg);
                    // Unpacking runs only when this page started the download itself; downloading
                    // is set true only when updateDownloadButton attached to a download that was
                    // already running.
                    if (!downloading) {
                        final String destDir = expFileHelper.getExpDir(expInfo);
                        try {
                            // Example: with expPkgId 123 this unpacks expDirPath + "123.zip" into
                            // expDirPath + "123". After that the cached icon image is copied into
                            // the package directory.
                            ZipUtil.unzip(expDirPath + zipFileName, expDirPath + expInfo.expPkgId);
                            // A false return from the copy is treated like an unpack failure: the
                            // partly filled package directory is deleted and the record is not
                            // stored.
                            if (!com.tencent.qqpinyin.util.FileUtils.copyFile(ExpImageUtils.getCachedImagePath(expInfo), destDir)) {
                                ToastUtil.makeText(
                                        ThirdExpInfoActivity.this,
                                        "解压异常，请稍后重试！！",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                // 解压失败，删除表情目录
                                if (new File(expDirPath + expInfo.expPkgId).exists()) {
                                    com.tencent.qqpinyin.util.FileUtils.deleteDirectoryContents(expDirPath + expInfo.expPkgId,
                                            true);
                                }
                                break;
                            }
                        } catch (Exception e) {
                            ToastUtil.makeText(
                                    ThirdExpInfoActivity.this,
                                    "解压异常，请稍后重试！！",
                                    Toast.LENGTH_SHORT)
                                    .show();

                            e.printStackTrace();
                            // 解压失败，删除表情目录
                            if (new File(expDirPath + expInfo.expPkgId).exists()) {
                                com.tencent.qqpinyin.util.FileUtils.deleteDirectoryContents(expDirPath + expInfo.expPkgId,
                                        true);
                            }
                            // Breaking out here still runs the finally block, so the zip is
                            // deleted after failure and after success alike, provided it resolves
                            // inside expDirPath and is not empty.
                            break;
                        } finally {
                            // 无论如何都需要删除掉zip包
                            if (isInsideExpDir(expDirPath + zipFileName)
                                    && com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(expDirPath
                                    + zipFileName)) {
                                com.tencent.qqpinyin.util.FileUtils.deleteFile(expDirPath
                                        + zipFileName);
                            }
                        }

                        // From here on the record points at local files: the icon becomes the
                        // package directory and the picture list holds local paths, which
                        // showExpContent and showPreview then load as files.
                        expInfo.iconUrl2 = destDir;
                        expInfo.picList = expFileHelper.localizePicUrls(expInfo);

                        // 创建.nomedia 防止文件夹索引
                        com.tencent.qqpinyin.util.FileUtils.createFileIfAbsent(expDirPath + expInfo.expPkgId
                                + File.separator + ".nomedia");

                        // Only a package that unpacked and copied without error reaches the
                        // repository; the shared list adapter is refreshed on a later pass of the
                        // main loop.
                        expInfoStore.insert(expInfo);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (ExpDownloadManager.getInstance().getListAdapter() != null) {
                                    ExpDownloadManager.getInstance().getListAdapter().update(expInfo);
                                }

                            }
                        });

                        // 通知键盘
                        Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");
                        // Keyboard-side listeners for this action receive boardID 2 with the
                        // change notice.
                        intent.putExtra("boardID", 2);
                        sendBroadcast(intent);

                        // Same dialog choice as in case 0, this time for a download that started
                        // from the switch entry and has just completed.
                        if (fromSwitchInput && !TextUtils.isEmpty(switchUrl)) {
                            try {
                                if (!TextUtils.isEmpty(switchImageUrl)) {
                                    showImageDialog();
                                } else if (!TextUtils.isEmpty(switchText)) {
                                    showTextDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // The download failed. The task is dropped from the manager and the button goes
                // back to download or login-to-download, depending on needLogin and the current
                // login state.
                case 2:
                    expManager.removeTask(expInfo);

                    downloadProgress.setVisibility(View.INVISIBLE);
                    downloadButton
                            .setBackgroundResource(R.drawable.exp_online_list_download_bg);

                    int downTextResId = (expInfo.needLogin && !AccountApi.Holder.getInstance(appContext).isLogin()) ?
                            R.string.exp_login_download_label : R.string.exp_download_label;
                    downloadButton.setText(downTextResId);

                    // The partial zip is removed only if its canonical path lies under expDirPath,
                    // so a crafted package id cannot point the delete elsewhere.
                    if (isInsideExpDir(expDirPath + zipFileName)
                            && com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(expDirPath + zipFileName)) { // 表情包下载失败,删除zip压缩包
                        com.tencent.qqpinyin.util.FileUtils.deleteFile(expDirPath + zipFileName);
                    }

                    ToastUtil.makeText(ThirdExpInfoActivity.this, "下载异常，请稍后重试！", Toast.LENGTH_SHORT)
                            .show();

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (ExpDownloadManager.getInstance().getListAdapter() != null) {
                                ExpDownloadManager.getInstance().getListAdapter().update(expInfo);
                            }
                        }
                    });
                    break;
            }

            // Every message, handled or not, is passed on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    };

    /**
     * Grid cell that currently shows the pressed background; cleared when the finger lifts or the
     * press moves to another cell.
     */
    private View longPressView;
    // 是否激活长按
    private boolean longPressActive;

    /**
     * Hint area for long-press preview; hidden for expType 2 because such packages have no
     * previewable grid.
     */
    private View longPressPreviewView;

    // 上次遍历的position
    private int lastPosition;
    // 长按任务
    private LongPressTask longPressTask;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with cell rectangles from
     * getViewRect, which are also in screen space.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Visible only for expTypes other than 1 and 2 and only when at least one of the checked share
     * apps is installed; clicks go to onClick.
     */
    private ImageButton shareButton;

    /**
     * The share dialog and its content view are built on the first share click and reused;
     * bindView runs again on each later show to refresh which targets are visible.
     */
    private View shareDialogView;
    private Dialog shareDialog;
    /**
     * Built in fillViews only for expType 0, 3 and 4, and passed to every share call.
     */
    private ExpShareManager.ExpShareBean shareBean;

    /**
     * 表情下载点击监听
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the ExpInfo set by updateDownloadButton or updateApkButton. APK packages
            // go to the install flow, login-gated packages trigger login while signed out, and all
            // others start or cancel the download.
            ExpInfo tag = (ExpInfo) v.getTag();
            if (tag.expType == 2) {
                handleApkClick(tag, getApplicationContext());
            } else {
                if (tag.needLogin && !AccountApi.Holder.getInstance(ThirdExpInfoActivity.this).isLogin()) {
                    login();
                } else {
                    handleDownloadClick(tag);
                }
            }
        }
    };

    /**
     * 表情列表长按预览监听
     */
    private View.OnTouchListener gridTouchListener = new View.OnTouchListener() {
        // Start point of the gesture; MOVE measures its distance from here against the system
        // touch slop.
        private PointF downPoint = new PointF();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            GridView gv = (GridView) v;
            switch (event.getAction()) {
                // Finds the cell under the finger and schedules a LongPressTask after the system
                // long-press timeout; lifting before then removes it in the UP branch.
                case MotionEvent.ACTION_DOWN: {
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();

                    downPoint.set(downRawX, downRawY);

                    final int childCount = gv.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = gv.getChildAt(i);

                        // Cell rectangles are taken on screen through getViewRect, so hit tests
                        // use raw coordinates instead of grid-relative ones.
                        boolean undetor = getViewRect(child).contains(downRawX, downRawY);

                        final int position = expGrid
                                .getPositionForView(child);
                        // A cell is skipped if it matches lastPosition. UP resets lastPosition to
                        // -1 so the next gesture can match any cell; the loop stops at the first
                        // hit.
                        if (lastPosition != position
                                && undetor) {
                            longPressView = child;

                            longPressTask = new LongPressTask(gv, position, child);
                            taskHandler.postDelayed(longPressTask,
                                    ViewConfiguration
                                            .getLongPressTimeout());

                            lastPosition = position;
                            break;
                        }
                    }
                }
                break;
                // Ending the gesture clears the highlight, drops any pending long press, closes
                // the preview popup and lets parents intercept touches again.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (longPressView != null) {
                        DeprecatedViewHelper.setBackground(longPressView, null);
                    }
                    lastPosition = -1;
                    if (longPressTask != null) {
                        taskHandler.removeCallbacks(longPressTask);
                    }

                    ExpPreviewPopup.dismiss();
                    longPressActive = false;
                    v.getParent().requestDisallowInterceptTouchEvent(false);

                    break;
                case MotionEvent.ACTION_MOVE: {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // Movement is the larger of the x and y distances from the down point: a move
                    // of (3, 12) px gives 12, and it counts only once it reaches the scaled touch
                    // slop.
                    int offset = (int) Math.max(
                            Math.abs(downPoint.x - x),
                            Math.abs(downPoint.y - y));

                    if (offset >= ViewConfiguration.get(
                            getApplicationContext()).getScaledTouchSlop()) {
                        // While a preview is open, sliding over another cell moves the preview
                        // there at once by running a new LongPressTask without delay, and parents
                        // are blocked from taking the gesture.
                        if (longPressActive) {
                            v.getParent().requestDisallowInterceptTouchEvent(
                                    true);

                            final int childCount = gv.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View child = gv.getChildAt(i);
                                boolean undetor = getViewRect(child).contains(x, y);

                                final int position = expGrid
                                        .getPositionForView(child);

                                if (lastPosition != position
                                        && undetor) {
                                    if (longPressView != null) {
                                        DeprecatedViewHelper.setBackground(longPressView, null);
                                    }

                                    longPressView = child;

                                    longPressTask = new LongPressTask(gv, position, child);
                                    longPressTask.run();

                                    lastPosition = position;
                                    break;
                                }
                            }

                        }
                    }
                }
                break;
            }

            // Returning true consumes every event, so the grid's own onTouchEvent (scrolling and
            // item clicks) does not run while this listener is attached.
            return true;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exp_online_info);
        appContext = getApplicationContext();

        expFileHelper = new ExpUrlBuilder(appContext);

        Intent intent = getIntent();
        // A non-empty switch_input extra marks an entry from the switch flow and brings the extra
        // url, text, image and local-flag extras; other launches read expPkgId only.
        String inputPkg = intent.getStringExtra("switch_input");
        if (!TextUtils.isEmpty(inputPkg)) {
            expPkgId = inputPkg;
            fromSwitchInput = true;
            isLocal = intent.getStringExtra("is_local");
            switchUrl = intent.getStringExtra("url");
            switchText = intent.getStringExtra("text");
            switchImageUrl = intent.getStringExtra("image_url");

            SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 78);
        } else {
            expPkgId = intent.getStringExtra("expPkgId");
        }
        // expType defaults to 0 when the extra is absent, as it is for launches through start().
        expType = intent.getIntExtra("expType", 0);
        // Receivers are registered before the fetch starts, so a package broadcast can arrive
        // while expInfo is still null; the package receiver returns early in that case.
        registerReceivers();

        screenWidth = ExpressionBitmapCache.getPreviewSize(this)[0];
        // Text sizes are the base pixel sizes multiplied by this factor; for example a factor of
        // 1.5 turns the 28 px base name size into 42 px.
        scale = screenWidth / ImeSkinController.designHeight;

        // 调整尺寸
        nameSize = baseNameSize * scale;
        disSize = baseDisSize * scale;
        authorSize = baseAuthorSize * scale;

        expManager = ExpDownloadManager.getInstance();
        expInfoStore = ExpRepository.getInstance();

        // 初始化页面
        downloading = false;
        // Both flags start false for each creation; taskHandler and refreshLoginButton read them
        // to decide whether the button may still change.
        downloadFinished = false;
        initViews();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.go_back);
        backButton.setOnClickListener(backClickListener);

        // 表情图标
        iconBgView = (ImageView) findViewById(R.id.exp_online_info_icon_bg);
        iconView = (ImageView) findViewById(R.id.exp_online_info_icon);

        // 名称
        nameView = (TextView) findViewById(R.id.exp_online_info_name);
        // 描述
        disView = (TextView) findViewById(R.id.exp_online_info_dis);
        // 下载按钮
        downloadButton = (Button) findViewById(R.id.exp_online_info_download);
        // 长描述
        longDisView = (TextView) findViewById(R.id.exp_online_info_longdis);
        // 作者
        authorView = (TextView) findViewById(R.id.exp_online_info_author);
        // 是否为app的标识
        isAppLabel = (CornerLabelView) findViewById(R.id.exp_online_isapp);

        longPressPreviewView = findViewById(R.id.rl_long_press_preview);
        // These first visibility choices rely on the intent's expType; fillViews redoes the
        // preview hint once the real type is known.
        isAppLabel.setVisibility(expType == 2 ? View.VISIBLE : View.GONE);
        longPressPreviewView.setVisibility(expType == 2 ? View.GONE : View.VISIBLE);

        shareButton = findViewById(R.id.ib_exp_share);
        // Sharing is never offered for expType 1 or 2, and for other types only when the share
        // utilities find one of the checked apps installed.
        if (expType == 2 || expType == 1) {
            shareButton.setVisibility(View.GONE);
        } else {
            if (ShareUtils.isWeixinInstalled(this) || ShareUtils.isQqInstalled(this) || ShareUtils.isWeiboInstalled(this)) {
                shareButton.setVisibility(View.VISIBLE);
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
        shareButton.setOnClickListener(this);

        storeLabel = findViewById(R.id.tv_label_store);
        bigLabel = findViewById(R.id.tv_label_big);
        smallLabel = findViewById(R.id.tv_label_small);
        gifLabel = findViewById(R.id.tv_exp_gif);
        // 设置尺寸
        nameView.setTextColor(nameColor);
        // Text sizes are set in raw pixels because they are already scaled by screen width in
        // onCreate.
        disView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        disView.setTextColor(disColor);
        longDisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, disSize);
        longDisView.setTextColor(longDisColor);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorSize);
        authorView.setTextColor(authorColor);

        // 表情列表
        expGrid = (GridView) findViewById(R.id.gv_exp);

        downloadProgress = (ProgressBar) findViewById(R.id.exp_online_info_pb);
        networkErrorView = (LinearLayout) findViewById(R.id.network_error);
        networkErrorView.setVisibility(View.GONE);
        networkErrorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the view blocks repeated taps while a retry is running;
                // showNetworkError enables it again if the retry fails.
                networkErrorView.setEnabled(false);
                // 请求表情详情信息
                expInfoTask = new ExpFetchTask(
                        getApplicationContext(), taskHandler);
                // Request type 2 with the package id as parameter is the same detail request used
                // in the other two fetch sites of this class.
                expInfoTask.setRequestType(2);
                expInfoTask.setRequestParam("" + expPkgId);
                Thread thread = new Thread(expInfoTask);
                thread.setName("ExpInfoTask1");
                thread.start();
            }
        });

        // The full-screen spinner stays up until message 255 or an error code hides it.
        loadingView = (LinearLayout) findViewById(R.id.full_screen_loading);
        loadingView.setVisibility(View.VISIBLE);

        // 用于解压缩的路径设置
        zipFileName = expPkgId + ".zip";
        // The zip name and the directory root must be set before any taskHandler download message,
        // because all unpack and delete paths join them; with id 123 the zip is expDirPath +
        // "123.zip".
        expDirPath = StorageUtil.getStorageRoot(getApplicationContext())
                + getResources().getString(R.string.sdcard_exp_path) + "/";

        // APK packages (expType 2) always refetch, since their install state lives outside the
        // repository.
        ExpInfo tmpInfo = expInfoStore.getExp(expPkgId);
        // 如果是已经下载过的表情并且本地有缓存信息直接从本地获取页面详情信息
        if (tmpInfo != null && 2 != tmpInfo.expType) {
            // Only a downloaded package of expType 1 skips the network and feeds its stored record
            // to case 0 directly; other downloaded types still fetch but keep cachedDownloaded for
            // the dialog check.
            cachedDownloaded = expInfoStore.isDownloaded(tmpInfo);
            if (cachedDownloaded) {
                if (tmpInfo.expType == 1) {
                    taskHandler.obtainMessage(0, tmpInfo)
                            .sendToTarget();
                    return;
                }
            }
        }

        // 请求表情详情信息
        expInfoTask = new ExpFetchTask(getApplicationContext(), taskHandler);
        // The fetch runs on its own thread and reports only through taskHandler, so the UI is
        // touched only when its messages reach the main thread.
        expInfoTask.setRequestType(2);
        expInfoTask.setRequestParam("" + expPkgId);
        Thread thread = new Thread(expInfoTask);
        thread.setName("ExpInfoTask2");
        thread.start();

    }

    /**
     * 填充界面内容
     */
    private void fillViews(ExpInfo tmpInfo) {
        // A share payload is built only for types 0, 3 and 4; for other types shareBean stays null
        // and the share button is hidden.
        switch (tmpInfo.expType) {
            case 0:
            case 3:
            case 4:
                if (tmpInfo != null) {
                    shareBean = new ExpShareManager.ExpShareBean(tmpInfo);
                }
                break;
            default:
                break;
        }
        try {
            // expType 1 reads its items from the repository. Other types parse picList, a JSON
            // array of objects that each must carry expPicGifUrl, expPicText and expPicUrl.
            if (1 == tmpInfo.expType) { // 从本地存储读取表情数据
                expItems = expInfoStore.getExpItems(expPkgId);
            } else {
                // 读取表情数据
                if (tmpInfo.picList != null) {
                    // A missing required key throws JSONException, which ends parsing; items
                    // parsed before it stay in the list.
                    JSONArray jsonArray = new JSONArray(tmpInfo.picList);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        ExpItem tmpItem = new ExpItem();
                        tmpItem.expPicGifUrl = jsonObject.getString("expPicGifUrl");
                        tmpItem.expPicText = jsonObject.getString("expPicText");
                        tmpItem.expPicUrl = jsonObject.getString("expPicUrl");
                        // qqExpId is optional and left unset when absent.
                        if (jsonObject.has("qqExpId")) {
                            tmpItem.qqExpId = jsonObject.getString("qqExpId");
                        }
                        // Every parsed item takes the package-level GIF flag.
                        tmpItem.isGif = tmpInfo.isGif;
                        expItems.add(tmpItem);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        nameView.setText(tmpInfo.expName);
        // An empty description hides the short-description view instead of leaving a blank line.
        String description = ExpressionBitmapCache.getDescription(tmpInfo);
        if (TextUtils.isEmpty(description)) {
            disView.setVisibility(View.GONE);
        } else {
            disView.setText(description);
            disView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(tmpInfo.author)) {
            authorView.setText("作者：" + tmpInfo.author);
        }
        // The long description is rendered as HTML, so tags in longDesc become formatting.
        longDisView.setText(Html.fromHtml(tmpInfo.longDesc));

        // The badge shows APP for expType 2, exclusive for flagged packages, and nothing
        // otherwise.
        if (2 == tmpInfo.expType) {
            isAppLabel.setFillColor(Color.parseColor("#258bfd"));
            isAppLabel.setText1("APP");
            isAppLabel.setVisibility(View.VISIBLE);
        } else {
            if (tmpInfo.isExclusive) {
                isAppLabel.setFillColor(Color.parseColor("#f1c533"));
                isAppLabel.setText1("独家");
                isAppLabel.setVisibility(View.VISIBLE);
            } else {
                isAppLabel.setVisibility(View.GONE);
            }
        }

        String storeStr = tmpInfo.getStoreText();
        storeLabel.setText(storeStr);
        // The store label shows only when storeCount is positive.
        storeLabel.setVisibility(tmpInfo.storeCount > 0 ? View.VISIBLE : View.GONE);

        // The big and small badges are exclusive: type 3 shows big, type 4 shows small, and every
        // other type shows neither.
        if (tmpInfo.expType == 3) {
            bigLabel.setVisibility(View.VISIBLE);
            smallLabel.setVisibility(View.GONE);
        } else if (tmpInfo.expType == 4) {
            bigLabel.setVisibility(View.GONE);
            smallLabel.setVisibility(View.VISIBLE);
        } else {
            bigLabel.setVisibility(View.GONE);
            smallLabel.setVisibility(View.GONE);
        }

        // The GIF badge is suppressed for expType 1 even when isGif is set.
        boolean containGif = tmpInfo.isGif && tmpInfo.expType != 1;
        gifLabel.setVisibility(containGif ? View.VISIBLE : View.GONE);

        longPressPreviewView.setVisibility(tmpInfo.expType == 2 ? View.GONE : View.VISIBLE);
        // 设置背景
        try {
            // The icon background is read from the app assets; a failed read is only logged and
            // the background stays empty.
            InputStream stream = appContext.getAssets().open("custom_exps/icon_bg.png");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            iconBgView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For expType 1 with a known size, the description is replaced by a readable byte size
        // from Formatter, such as a value in KB or MB.
        if (1 == tmpInfo.expType && tmpInfo.expSize > 0) {
            String readableSize = Formatter.formatShortFileSize(getApplicationContext(), tmpInfo.expSize);
            disView.setText(readableSize);
        }

        // APK packages get their own progress style and button states. Others refresh the button
        // only while no download has completed on this page, so the done state set by case 1
        // stays.
        if (2 == tmpInfo.expType) {
            Drawable downloadPb = getResources().getDrawable(
                    R.drawable.exp_apk_progressbar_style);
            if (downloadPb != null) {
                downloadProgress.setProgressDrawable(downloadPb);
            }
            updateApkButton(tmpInfo, this);
        } else if (!downloadFinished) {
            updateDownloadButton(tmpInfo);
        }

        // 延迟展示表情列表和图标
        Message _m = taskHandler
                .obtainMessage(255);
        // The grid and icon are built by message 255 after a 60 ms delay rather than inline.
        taskHandler.sendMessageDelayed(_m, 60);
    }

    private void showTextDialog() {
        // Both switch dialogs share the same field, so the one shown last is the one onDestroy
        // dismisses.
        backDialog = new Dialog(this, R.style.ExpTagAlertDialogStyle);
        ViewGroup rootView = (ViewGroup) backDialog.getWindow().getDecorView();
        View contentView = backDialog.getLayoutInflater().inflate(R.layout.dialog_exp_activity_back,
                rootView, false);

        TextView msgView = contentView.findViewById(R.id.tv_exp_activity_msg);
        if (!TextUtils.isEmpty(switchText)) {
            // Literal backslash-n pairs in the extra text become real line breaks, so "a\nb" typed
            // in the extra shows on two lines.
            msgView.setText(switchText.replace("\\n", "\n"));
        }

        TextView cancelView = contentView.findViewById(R.id.btn_exp_cancel);
        TextView okView = contentView.findViewById(R.id.btn_exp_ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });

        // Confirming opens the switch URL and closes this page; cancelling only closes the dialog.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                openSwitchUrl();
                finish();
            }
        });

        backDialog.setContentView(contentView, contentView.getLayoutParams());
        // This dialog cannot be dismissed by an outside touch; the image dialog below can.
        backDialog.setCanceledOnTouchOutside(false);
        backDialog.show();
    }

    private void showImageDialog() {
        backDialog = new Dialog(this, R.style.ExpTagAlertDialogStyle);
        ViewGroup rootView = (ViewGroup) backDialog.getWindow().getDecorView();
        View contentView = backDialog.getLayoutInflater().inflate(R.layout.dialog_exp_activity_image,
                rootView, false);

        ImageView okView = contentView.findViewById(R.id.iv_exp_ok);
        // The image is loaded with the application context so the request is not tied to this
        // activity's lifecycle.
        Glide.with(getApplicationContext()).load(switchImageUrl).into(okView);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                openSwitchUrl();
                finish();
            }
        });

        backDialog.setContentView(contentView, contentView.getLayoutParams());
        backDialog.setCanceledOnTouchOutside(true);
        backDialog.show();
    }

    private void openSwitchUrl() {
        // When isLocal is "1" the URL opens in the in-app browser activity; otherwise it is handed
        // to the system as an ACTION_VIEW intent.
        if ("1".equals(isLocal)) {
            BoardEventBean eventBean = new BoardEventBean();
            eventBean.actUrl = switchUrl;
            QQBrowserActivity.startWithBoard(ThirdExpInfoActivity.this, eventBean, false);
        } else {
            Uri uri = Uri.parse(switchUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * 根据表情的状态具体处理按钮
     */
    private void updateDownloadButton(ExpInfo tmpInfo) {
        if (expManager.isDownloaded(tmpInfo)) {
            downloaded = true;
        }

        // The repository answer decides the downloaded flag; the manager check just above does not
        // change the result.
        downloaded = expInfoStore.isDownloaded(tmpInfo);
        if (downloaded) { // 表情已经被下载
            downloadButton.setEnabled(false);
            downloadButton.setText("已下载");
            downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_finish_bg);
        } else {
            // The page attaches to a download that is already running: it restores the saved
            // progress, registers taskHandler for further updates and sets downloading so case 1
            // skips its own unpack.
            if (expManager.isRunning(tmpInfo)) { // 表情正在下载
                downloadButton.setText("取消");
                downloadButton.setBackgroundResource(R.drawable.exp_online_list_download_cancel_bg);
                downloadProgress.setProgress(0);
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgress
                        .setProgress(expManager.getProgress(tmpInfo));

                // 重置handler,避免界面长时间滑动后导致下载进度更新失效
                expManager.addHandler(taskHandler, tmpInfo);

                downloading = true;
            } else {
                // Signed-out users see the login-to-download label when the package needs login,
                // and the click listener sends them to login.
                int downTextResId = (tmpInfo.needLogin && !AccountApi.Holder.getInstance(this).isLogin()) ?
                        R.string.exp_login_download_label : R.string.exp_download_label;
                downloadButton.setText(downTextResId);
                downloadButton
                        .setBackgroundResource(R.drawable.exp_online_list_download_bg);
                downloadProgress.setVisibility(View.INVISIBLE);
            }
        }
        // The click listener reads the ExpInfo back from this tag.
        downloadButton.setTag(tmpInfo);
    }

    private void login() {
        // Without a network a centered toast is shown and no login is started.
        if (!DictConfigClient.isNetworkAvailable(appContext)) {
            Toast toast = ToastUtil.makeText(appContext,
                    appContext.getString(R.string.no_network_message), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        AccountApi accountApi = AccountApi.Holder.getInstance(appContext);
        // This activity is passed as the LoginListener, so handleLoginSuccess or handleLoginError
        // receives the result.
        accountApi.login(this);
        if (null == loginWaitDialog) {
            loginWaitDialog = WaitingDialog.createDialog(this);
            loginWaitDialog.setMessage(appContext.getString(R.string.sync_login_wait_msg));
            loginWaitDialog.setCancelButton(appContext.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }
            );
            loginWaitDialog.hideButtonBar(true);
        }

        // The wait dialog is not shown once the activity is finishing, since a finishing activity
        // cannot host a new window.
        if (!isFinishing()) {
            loginWaitDialog.show();
        }
    }

    /**
     * 处理下载点击
     */
    private void handleDownloadClick(final ExpInfo tmpInfo) {
        // 表情正在下载, 停止下载
        if (expManager.isRunning(tmpInfo)) {
            // A running download is cancelled: the task is removed, the bar is reset, and the
            // partial zip is deleted if it lies under expDirPath.
            expManager.removeTask(tmpInfo);
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.INVISIBLE);
            downloadButton
                    .setBackgroundResource(R.drawable.exp_online_list_download_bg);

            int downTextResId = (tmpInfo.needLogin && !AccountApi.Holder.getInstance(this).isLogin()) ?
                    R.string.exp_login_download_label :  R.string.exp_download_label;
            downloadButton.setText(downTextResId);
            if (isInsideExpDir(expDirPath + zipFileName)
                    && com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(expDirPath + zipFileName)) { // 取消下载后删除zip压缩包
                com.tencent.qqpinyin.util.FileUtils.deleteFile(expDirPath + zipFileName);
            }

        } else {
            // While the write permission is missing the request flow is started and this click
            // does nothing more; the user has to tap again once access is granted.
            if (!checkStoragePermission()) {
                return;
            }
            // 新的表情， 下载表情
            if (isInsideExpDir(expDirPath + expPkgId)) {
                // Any leftover directory for this package is cleared before a fresh download, so
                // files from an earlier attempt cannot mix with the new unpack.
                com.tencent.qqpinyin.util.FileUtils.deleteDirectoryContents(expDirPath + expPkgId,
                        true);
            }
            downloadButton.setText("取消");
            downloadButton
                    .setBackgroundResource(R.drawable.exp_online_list_download_cancel_bg);
            // taskHandler is passed to the manager, so progress (3), success (1) and failure (2)
            // arrive in the handler above.
            expManager.startDownload(this, tmpInfo, taskHandler);
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.VISIBLE);
            // Reports event 23 to the settings process when a download starts.
            SettingProcessBroadcastReceiver.sendSettingBroadcast(this, 23);
        }

        // The shared list adapter is refreshed on a later pass of the main loop for both the start
        // and the cancel path.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (ExpDownloadManager.getInstance().getListAdapter() != null) {
                    ExpDownloadManager.getInstance().getListAdapter().update(tmpInfo);
                }
            }
        });
    }


    /**
     * Checks that a path resolves inside the package root. Canonical paths remove ".." and
     * symbolic links before the prefix test.
     */
    private boolean isInsideExpDir(String path) {
        try {
            // The appended separator stops a sibling such as "exp2/x" from matching a root named
            // "exp". The root itself is not counted as inside.
            String base = new File(expDirPath).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so callers skip the delete.
            return false;
        }
    }

    private boolean checkStoragePermission() {
        // Only Android 6.0 through 9 (API 23 to 28) are checked; earlier and later versions always
        // return true here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The request runs asynchronously with an explanation dialog and a
                // settings-guidance fallback; its outcome is not waited for.
                PermissionManager.from(AppContext.getAppContext())
                        .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .setFallbackStrategy(new DelegatingStrategy("\u5b58\u50a8\u6743\u9650\u7533\u8bf7",
                                "\u7528\u4e8e\u4e0b\u8f7d\u3001\u8bfb\u53d6\u3001\u4e0a\u4f20\u56fe\u7247\u3001\u97f3\u9891\u3001\u6587\u4ef6\uff0c\u5236\u4f5c\u5934\u50cf\u3001\u76ae\u80a4\u3001\u97f3\u9891\u3001\u8868\u60c5\uff0c\u53d1\u5e03\u5e16\u5b50\uff0c\u7528\u6237\u53cd\u9988\uff0c\u4ee5\u53ca\u53d1\u9001\u4fe1\u606f\u4f7f\u7528\u3002"))
                        .setStrategy(new ActivityStrategy("\u5b58\u50a8\u6743\u9650\u7533\u8bf7",
                                "\u8bf7\u5728\u8bbe\u7f6e-\u5e94\u7528-QQ\u8f93\u5165\u6cd5\u4e2d\u5f00\u542f\u201c\u5b58\u50a8\u201d\u6743\u9650\uff0c\u4ee5\u6b63\u5e38\u4f7f\u7528\u76f8\u5173\u529f\u80fd\u3002"))
                        .execute();
                // false is returned right after starting the request, so the caller stops and
                // waits for a new tap.
                return false;
            }
        }
        return true;
    }

    /**
     * 根据表情的下载状态具体处理按钮
     */
    private void updateApkButton(ExpInfo tmpInfo, Context context) {
        // The tag is set first, so every early return below still leaves the ExpInfo on the button
        // for the click listener.
        downloadButton.setTag(tmpInfo);
        // The installer path for this package name; it is deleted once the app is installed and
        // reused when it already exists.
        String apkDestPath = ExpManager.getInstance().getApkPath(tmpInfo.apkPackageName);
        //判断，如果已安装APP
        if (VoiceSessionManager.isPackageInstalled(context, tmpInfo.apkPackageName)) {
            //删除安装包
            if (com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(apkDestPath)) {
                // Once the app is installed the downloaded installer is no longer needed and is
                // removed.
                FileUtils.deleteQuietly(apkDestPath);
            }
            // An installed app offers Update when ExpManager says a newer version applies, and
            // Open otherwise. Open is drawn as a white rounded box with a 1 dp green border and
            // green text.
            boolean needsUpdate = ExpManager.needsUpdate(context, tmpInfo);
            if (needsUpdate) {
                downloadButton.setEnabled(true);
                downloadButton.setText("更新");
                downloadButton.setTextColor(Color.WHITE);
                downloadButton
                        .setBackgroundResource(R.drawable.exp_apk_list_download_bg);
                downloadProgress.setVisibility(View.INVISIBLE);
            } else {
                downloadButton.setEnabled(true);
                downloadButton.setText("打开");
                int downloadBtnFinishedColor = Color.parseColor("#ffffff");
                float radius = DensityUtils.dpToPx(context, 2.0F);
                int downloadBtnStrokeColor = Color.parseColor("#59c900");
                int strokeSize = DensityUtils.dpToPx(context, 1.0F);

                GradientDrawable downloadBtnBgFinished = DrawableFactory.createRoundedRectWithStroke
                        (downloadBtnFinishedColor, radius, downloadBtnStrokeColor, strokeSize);
                downloadButton.setTextColor(downloadBtnStrokeColor);
                DeprecatedViewHelper.setBackground(downloadButton, downloadBtnBgFinished);
            }
            return;
        }

        //APP存在且未安装，提示安装
        if (com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(apkDestPath)) {
            // Not installed but the installer file is present: the button offers install.
            downloadButton.setEnabled(true);
            downloadButton.setText("安装");
            downloadButton.setTextColor(Color.WHITE);
            downloadButton
                    .setBackgroundResource(R.drawable.exp_apk_list_download_bg);
            downloadProgress.setVisibility(View.INVISIBLE);
            return;
        }

        //提示下载
        String requestTag = tmpInfo.zipUrl + "?version=" + AppVersionUtil.getVersionCode(context);
        // The tag is the zip URL plus the app version, for example "<zipUrl>?version=120". If
        // RequestManager still holds that tag a download is running, so the button shows cancel.
        if (RequestManager.getInstance().hasTag(requestTag)) {
            downloadButton.setText("取消");
            downloadButton.setTextColor(Color.WHITE);
            downloadButton
                    .setBackgroundResource(R.drawable.exp_online_list_download_cancel_bg);
            downloadProgress.setVisibility(View.VISIBLE);
        } else {
            downloadButton.setText("下载");
            downloadButton.setTextColor(Color.WHITE);
            downloadButton
                    .setBackgroundResource(R.drawable.exp_apk_list_download_bg);
            downloadProgress.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据表情的状态具体处理按钮
     */
    private void handleApkClick(final ExpInfo tmpInfo, final Context context) {
        // Click handling follows the same states as updateApkButton: open or update an installed
        // app, install an existing file, or start or cancel the download.
        boolean installed = VoiceSessionManager.isPackageInstalled(context, tmpInfo.apkPackageName);
        // 安装包路径
        final String apkDestPath = ExpManager.getInstance().getApkPath(tmpInfo.apkPackageName);

        // Installed and current: launch the configured activity if one is set and close this page
        // with RESULT_OK. Without a launch activity the click does nothing.
        if (installed) {
            //删除安装包
            if (com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(apkDestPath)) {
                FileUtils.deleteQuietly(apkDestPath);
            }
            if (!ExpManager.needsUpdate(context, tmpInfo)) { //无需更新
                if (!TextUtils.isEmpty(tmpInfo.launchActivity)) {
                    ExpManager.launchActivity(context, tmpInfo.apkPackageName, tmpInfo.launchActivity, tmpInfo.launchParam);
                    ThirdExpInfoActivity.this.setResult(Activity.RESULT_OK);
                    ThirdExpInfoActivity.this.finish();
                }
                return;
            }
        }

        // An installed app that needs an update falls through to here and gets the same storage
        // check and download path as a missing app.
        if (!StorageUtil.isStorageAvailable(context)) {
            ToastUtil.makeText(context, "未开启存储权限或未安装SD卡，请检查后再下载！",
                    Toast.LENGTH_LONG).show();
            return;
        }

        //安装包存在
        if (com.tencent.qqpinyin.util.FileUtils.existsNonEmpty(apkDestPath)) {
            // An installer file that is already present is installed directly without downloading
            // again.
            ApkInstaller.installApk(context, apkDestPath);
            return;
        }

        //无安装包，提示下载
        final String requestTag = tmpInfo.zipUrl + "?version=" + AppVersionUtil.getVersionCode(context);
        // The same version-tagged key used in updateApkButton; it both identifies the running
        // request and lets the else branch cancel it.
        if (!RequestManager.getInstance().hasTag(requestTag)) {
            // 下载文件
            final Request<FileEntity> request = new Request<FileEntity>(context, requestTag);
            request.setTag(requestTag);
            request.addHeader("Cache-Control", "no-cache");
            // Cached responses are allowed while the request header asks servers for a fresh copy.
            request.setFromCache(true);
            FileResponseHandler handler = new FileResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();

                    downloadButton.setText("取消");
                    downloadButton.setTextColor(Color.WHITE);
                    downloadButton
                            .setBackgroundResource(R.drawable.exp_online_list_download_cancel_bg);
                    downloadProgress.setProgress(0);
                    downloadProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(int state, int current, int total) {
                    super.onProgress(state, current, total);

                    // Integer percent: 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                    downloadProgress.setProgress(current * 100 / total);
                }

                @Override
                public void onResult(FileEntity result) {
                    downloadButton.setText("安装");
                    downloadButton.setTextColor(Color.WHITE);
                    downloadButton
                            .setBackgroundResource(R.drawable.exp_apk_list_download_bg);
                    downloadProgress.setVisibility(View.INVISIBLE);

                    // On success the file at the returned path goes straight to the installer, and
                    // the button shows install in case the user backs out.
                    if (result != null) {
                        String destPath = result.data;
                        ApkInstaller.installApk(context, destPath);
                    }
                }

                @Override
                public void onError(AppException e) {
                    // A user cancel ends in CANCEL, which resets the button quietly; any other
                    // error also shows a toast.
                    if (e.type != AppException.ErrorType.CANCEL) {
                        ToastUtil.makeText(context,
                                "下载异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                    downloadProgress.setVisibility(View.INVISIBLE);
                    downloadButton.setBackgroundResource(R.drawable.exp_apk_list_download_bg);
                    downloadButton.setTextColor(Color.WHITE);
                    downloadButton.setText("下载");
                }
            };
            // The download is written to the same path that the install checks above look for.
            handler.setDownloadPath(apkDestPath);
            request.setCallback(handler);
            RequestManager.getInstance().addRequest(request);
        } else {
            // A second tap while the request is live cancels it by tag and interrupts it, then
            // resets the button to download.
            RequestManager.getInstance().cancelByTagAndInterrupt(requestTag, true);
            downloadButton.setText("下载");
            downloadButton.setTextColor(Color.WHITE);
            downloadButton
                    .setBackgroundResource(R.drawable.exp_apk_list_download_bg);
            downloadProgress.setProgress(0);
            downloadProgress.setVisibility(View.INVISIBLE);
        }
        // The list adapter is updated right away here, unlike the posted update in
        // handleDownloadClick.
        if (ExpDownloadManager.getInstance().getListAdapter() != null) {
            ExpDownloadManager.getInstance().getListAdapter().update(tmpInfo);
        }
    }

    /**
     * The view is enabled again so a tap can start another fetch.
     */
    protected void showNetworkError() {
        networkErrorView.setVisibility(View.VISIBLE);
        networkErrorView.setEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from the login flow lands here, so a still-showing wait dialog is dismissed.
        if (loginWaitDialog != null && loginWaitDialog.isShowing()) {
            loginWaitDialog.cancel();
        }

        // 处理下网络错误的情况
        if (DictConfigClient.isNetworkAvailable(this)) {
            // If the network is back and no info has loaded yet, the fetch is retried
            // automatically. If info already arrived, only the stale error view is hidden.
            if (networkErrorView.getVisibility() == View.VISIBLE
                    && expInfo == null) {
                // 请求表情详情信息
                expInfoTask = new ExpFetchTask(
                        getApplicationContext(), taskHandler);
                expInfoTask.setRequestType(2);
                expInfoTask.setRequestParam("" + expPkgId);
                Thread thread = new Thread(expInfoTask);
                thread.setName("ExpInfoTask3");
                thread.start();
            } else if (networkErrorView.isShown() && expInfo != null) {
                networkErrorView.setVisibility(View.GONE);
            }
        } else {
            // Without a network the error view is forced visible and tappable whatever else the
            // page shows.
            if (networkErrorView != null) {
                networkErrorView.setEnabled(true);
                networkErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so the destroyed activity does not leak their
        // windows.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        if (backDialog != null && backDialog.isShowing()) {
            backDialog.dismiss();
        }

        unregisterReceivers();
    }

    /**
     * 返回按钮监听
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 生成表情详情界面
     */
    private void showExpContent() {
        // Standard packages use 4 columns with 5 dp row spacing; expType 4 uses the small item
        // layout, 7 columns and no row spacing.
        expGrid.setNumColumns(4);
        int verticalSpacing = DensityUtils.dpToPx(this, 5.0F);

        final int resId;
        if (expInfo.expType == 4) {
            resId = R.layout.exp_info_item_small;
            expGrid.setNumColumns(7);
            verticalSpacing = 0;
        } else {
            resId = R.layout.exp_info_item;
        }

        expGrid.setVerticalSpacing(verticalSpacing);

        // The touch listener is attached only when there are items, so an empty package has no
        // preview gestures.
        if (CollectionUtils.isNotEmpty(expItems)) {
            // The adapter is built once with the layout picked on the first call; later calls only
            // replace the data, so a changed layout would not take effect.
            if (gridAdapter == null) {
                gridAdapter = new QuickAdapter(this, resId, expItems) {
                    @Override
                    protected void convert(AdapterHelper helper, Object item, int position) {
                        convertItem(helper, (ExpItem) item, position);
                    }

                    protected void convertItem(AdapterHelper helper, ExpItem item, int position) {
                        // The static picture is preferred and the GIF URL is the fallback. An
                        // empty result shows the loading placeholder.
                        String url = TextUtils.isEmpty(item.expPicUrl) ? item.expPicGifUrl : item.expPicUrl;
                        RequestBuilder<Drawable> request;
                        // Strings starting with "http" load as URLs; anything else is treated as a
                        // local file path, which is how localized pictures load after a download.
                        if (TextUtils.isEmpty(url)) {
                            request = Glide.with(ThirdExpInfoActivity.this.getApplicationContext())
                                    .load(R.drawable.picture_loading_square);
                        } else if (url.startsWith("http") || url.startsWith("https")) {
                            request = Glide.with(ThirdExpInfoActivity.this.getApplicationContext()).load(url);
                        } else {
                            request = Glide.with(ThirdExpInfoActivity.this.getApplicationContext())
                                    .load(new File(url));
                        }
                        request.placeholder(R.drawable.picture_loading_square)
                                .error(R.drawable.picture_loading_square);
                        // Placeholder and error share the loading drawable, so a failed load looks
                        // the same as one still in progress.
                        helper.loadImage(R.id.exp_info_item_iv, request);
                        helper.setText(R.id.exp_info_item_tv, item.expPicText);
                    }
                };
                expGrid.setAdapter(gridAdapter);
            } else {
                // Reusing the adapter keeps the grid's scroll state while its items are swapped.
                gridAdapter.replaceAll(expItems);
            }

            // 长按一个表情，展示预览
            expGrid.setOnTouchListener(gridTouchListener);
        }

        // 加载表情图标
        String icon = expInfo.iconUrl2;
        // The icon follows the same rules as the grid items; after a download iconUrl2 is the
        // local package directory.
        RequestBuilder<Drawable> request;
        if (TextUtils.isEmpty(icon)) {
            request = Glide.with(getApplicationContext()).
                    load(R.drawable.picture_loading_square);
        } else if (icon.startsWith("http") || icon.startsWith("https")) {
            request = Glide.with(getApplicationContext()).load(icon);
        } else {
            request = Glide.with(getApplicationContext()).load(new File(icon));
        }
        if (request != null) {
            request.placeholder(R.drawable.picture_loading_square)
                    .error(R.drawable.picture_loading_square)
                    .into(iconView);
        }

        // 设置表情下载按钮
        downloadButton.setOnClickListener(downloadClickListener);

        // Opening from the switch flow starts the download automatically for a package not yet
        // downloaded, except for expType 1.
        if (1 != expInfo.expType && !expInfoStore.isDownloaded(expInfo) && fromSwitchInput) {
            downloadButton.performClick();
        }
    }

    /**
     * Entry point that sets only the package id, so the page opens with expType 0 and without the
     * switch-flow behaviour.
     */
    public static void start(Context mContext, String expName) {
        Intent intent = new Intent(mContext, ThirdExpInfoActivity.class);
        intent.putExtra("expPkgId", expName);
        mContext.startActivity(intent);
    }

    /**
     * Each unregister is guarded on its own, so an exception from the first still lets the second
     * run.
     */
    private void unregisterReceivers() {
        if (packageReceiver != null) {
            try {
                unregisterReceiver(packageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (loginReceiver != null) {
            try {
                unregisterReceiver(loginReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The package receiver needs the "package" data scheme because these system broadcasts carry
     * the package as a package URI.
     */
    private void registerReceivers() {
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Package events matter only once an APK-type package has loaded; earlier or for
                // other types they are ignored.
                if (expInfo == null || 2 != expInfo.expType) {
                    return;
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    String pkgName = intent.getDataString();
                    // getDataString returns "package:" (8 characters) followed by the name, so a
                    // string of 8 characters or fewer has no name to read.
                    if (TextUtils.isEmpty(pkgName) || pkgName.length() <= 8) {
                        return;
                    }
                    // Example: "package:com.example.app" becomes "com.example.app", the key for
                    // its installer path.
                    pkgName = pkgName.substring(8);
                    // After an install or replace, the installer for that package is deleted and
                    // the page closes. This happens for any package event while an APK-type page
                    // is open.
                    FileUtils.deleteQuietly(ExpManager.getInstance().getApkPath(pkgName));
                    ThirdExpInfoActivity.this.finish();
                } else {
                    // Any other action, which with this filter means a removal, just refreshes the
                    // install button.
                    updateApkButton(expInfo, context);
                }
            }
        };

        // The package receiver listens for added, removed and replaced packages.
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkgFilter.addDataScheme("package");
        registerReceiver(packageReceiver, pkgFilter);

        // Only the login-success action is subscribed, so this receiver does nothing else.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.tencent.qqpinyin.action.QQ_USER_LOGIN".equals(action)) {
                    refreshLoginButton();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.action.QQ_USER_LOGIN");
        registerReceiver(loginReceiver, filter);
    }

    /**
     * Handles the share button and every target in the share dialog; each target shares shareBean
     * and then closes the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ib_exp_share:
                // Sharing needs a network; without one a toast is shown and the dialog is not
                // opened.
                if (!DictConfigClient.isNetworkAvailable(appContext)) {
                    showToast(appContext.getString(R.string.network_error_toast_text));
                    return;
                }
                // The first tap inflates the dialog and stretches it to full width at content
                // height; later taps just bind again and show it.
                if (shareDialog == null) {
                    shareDialog = new Dialog(this, R.style.customDialogStyle);
                    ViewGroup rootView = (ViewGroup) shareDialog.getWindow().getDecorView();
                    shareDialogView = shareDialog.getLayoutInflater().inflate(R.layout.dialog_emotion_share,
                            rootView, false);
                    bindView(shareDialogView);
                    shareDialog.setContentView(shareDialogView,
                            shareDialogView.getLayoutParams());
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = shareDialog.getWindow();
                    lp.copyFrom(window.getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    shareDialog.setCanceledOnTouchOutside(true);
                    shareDialog.setCancelable(true);
                } else {
                    bindView(shareDialogView);
                }
                shareDialog.show();
                break;
            case R.id.iv_share_close:
                shareDialog.dismiss();
                break;
            case R.id.tv_share_friends:
                // Each target calls its own ExpShareManager method with the bean built in
                // fillViews.
                ExpShareManager.shareToWeChatMoments(this, shareBean);
                shareDialog.dismiss();
                break;
            case R.id.tv_share_qq:
                ExpShareManager.shareToQq(this, shareBean);
                shareDialog.dismiss();
                break;
            case R.id.tv_share_qqzone:
                ExpShareManager.shareToQzone(this, shareBean);
                shareDialog.dismiss();
                break;
            case R.id.tv_share_weibo:
                ExpShareManager.shareText(this, shareBean);
                shareDialog.dismiss();
                break;
            case R.id.tv_share_weixin:
                ExpShareManager.shareToWeChat(this, shareBean);
                shareDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 绑定分享dialog视图
     */
    public void bindView(View contentView) {
        // Looks up the share dialog's views through the base activity's $ helper and points all
        // their clicks at onClick.
        TextView weixinView = (TextView) $(contentView, R.id.tv_share_weixin);
        TextView friendView = (TextView) $(contentView, R.id.tv_share_friends);
        TextView weiboView = (TextView) $(contentView, R.id.tv_share_weibo);
        TextView qqView = (TextView) $(contentView, R.id.tv_share_qq);
        TextView qqZoneView = (TextView) $(contentView, R.id.tv_share_qqzone);
        ImageView closeView = (ImageView) $(contentView, R.id.iv_share_close);

        weixinView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qqZoneView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // The close icon is stateful: the same colour at half alpha (7f) and fully opaque (ff) for
        // its two states.
        int solidColor = Color.parseColor("#ff494f5b");
        int tranColor = Color.parseColor("#7f494f5b");
        closeView.setImageDrawable(BitmapHelper.createStatefulDrawableFromResource(appContext, R.drawable.voice_icon_close,
                tranColor, solidColor));

        // Targets whose apps are not installed are hidden; since this runs on every show, the
        // dialog follows installs and removals between taps.
        if (!ShareUtils.isWeiboInstalled(this)) {
            weiboView.setVisibility(View.GONE);
        }
        if (!ShareUtils.isWeixinInstalled(this)) {
            weixinView.setVisibility(View.GONE);
            friendView.setVisibility(View.GONE);
        }

        if (!ShareUtils.isQqInstalled(this)) {
            qqView.setVisibility(View.GONE);
            qqZoneView.setVisibility(View.GONE);
        }
    }

    /**
     * After a successful login the label is refreshed and the button clicked again, so the
     * download the user asked for continues.
     */
    @Override
    public void handleLoginSuccess() {
        if (downloadButton != null) {
            int downTextResId = (!AccountApi.Holder.getInstance(this).isLogin()) ?
                    R.string.exp_login_download_label : R.string.exp_download_label;
            downloadButton.setText(downTextResId);
            downloadButton.performClick();
        }
        // Passes null to UserManager.addHandler when the login completes.
        UserManager.getInstance().addHandler(null);
    }

    @Override
    public void handleLoginError(int ret_code, String error_msg) {
    }

    /**
     * Called from the login broadcast. It closes the wait dialog and relabels the button.
     */
    public void refreshLoginButton() {
        // The dialog is cancelled only while showing and only if the activity is not finishing.
        if (loginWaitDialog != null
                && loginWaitDialog.isShowing()
                && !isFinishing()) {
            loginWaitDialog.cancel();
        }

        // 如果正在展示的信息是这两个，则进行切换
        if (downloadButton != null
                && expInfo != null
                && expInfo.needLogin
                && !downloadFinished
                && !downloading) {
            // The label changes only for login-gated packages whose button is not in the
            // downloading or finished state, so those labels are never overwritten.
            int downTextResId = !AccountApi.Holder.getInstance(this).isLogin() ?
                    R.string.exp_login_download_label : R.string.exp_download_label;
            downloadButton.setText(downTextResId);
        }
    }

    /**
     * Every user interaction is reported to SilentCallMonitor before the platform's own handling.
     */
    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Returns the view's bounds in screen coordinates to match MotionEvent raw values. Example:
     * location (100, 400) with size 120 x 140 gives RectF(100, 400, 220, 540).
     */
    public static RectF getViewRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * 长按任务
     */
    public class LongPressTask implements Runnable {
        // 要预览的表情item
        private ExpItem longPressItem;
        // 经过选中的表情item
        private View longPressItemView;

        /**
         * The item is read from the grid's adapter when the task is created, so the preview shows
         * the cell that was under the finger at that moment.
         */
        public LongPressTask(GridView gv, int pos, View itemView) {
            longPressItem = (ExpItem) gv
                    .getAdapter().getItem(pos);
            longPressItemView = itemView;
        }

        /**
         * Turning on longPressActive is what lets MOVE events slide the preview; the grid's parent
         * is told not to intercept so scrolling does not steal the gesture.
         */
        @Override
        public void run() {

            // 打开长按标记
            longPressActive = true;

            longPressItemView.getParent()
                    .requestDisallowInterceptTouchEvent(true);

            showPreview(longPressItem, longPressItemView);
        }
    }

    /**
     * 长按显示长按表情
     */
    private void showPreview(ExpItem tmpItem, View view) {
        // Nothing is shown until both the item and the package info exist.
        if (tmpItem == null || expInfo == null) {
            return;
        }
        // The pressed background stays on the cell until the touch listener clears it on UP or
        // when the press moves.
        view.setBackgroundResource(R.drawable.panel_expression_emoji_item_pressed_style);
        // The default asset directory is the package folder under expDirPath.
        String destDir = expDirPath + expPkgId;

        // For local packages (expType 1) with a GIF path, the GIF flag is re-derived from the file
        // extension and the directory is taken from the file's real parent when the file exists.
        if (1 == expInfo.expType
                && !TextUtils.isEmpty(tmpItem.expPicGifUrl)) {
            String tmpPath;
            if (TextUtils.isEmpty(tmpItem.expPicGifUrl)) {
                tmpPath = tmpItem.expPicUrl;
            } else {
                tmpPath = tmpItem.expPicGifUrl;
            }

            // Example: "pic/a.GIF" lowercases to "pic/a.gif" and so counts as a GIF; the
            // Locale.CHINA lowercasing is fixed rather than following the device locale.
            tmpItem.isGif = !TextUtils.isEmpty(tmpPath) && tmpPath.toLowerCase((Locale.CHINA)).endsWith(".gif");
            File file = new File(tmpPath);
            if (file.exists()) {
                destDir = file.getParent();
            }
        }

        // The popup gets the item, the anchor cell, the directory chosen above, whether the
        // package is the small type (4), and the package id.
        ExpPreviewPopup.showOnlineInfo(tmpItem, view, this, destDir,
                4 == expInfo.expType, expPkgId, false);
    }
}
