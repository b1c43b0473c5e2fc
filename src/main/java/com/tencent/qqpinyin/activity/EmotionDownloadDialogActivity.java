/*
 * Runs as a dialog-style activity that downloads and installs the emotion package named by the
 * "expPkgId" extra. When this app is not the default input method, it hands the id to
 * GuideDialogActivity and finishes at once. Otherwise an installed package only gets a message;
 * for any other package, ExpRepository fetches the details, prepareInfo clears the old directory
 * and stores the preview icon, and startDownload queues the zip on RequestManager. The
 * FileResponseHandler drives the progress panel, and installExp unpacks and registers the package
 * before the success message appears. The downloading and downloadUrl fields are shared between
 * the download path and the cancel button, and dismissable decides whether the back key may close
 * the dialog.
 */
package com.tencent.qqpinyin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skin.impl.TypefaceManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpConnector;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.thirdexp.ExpUrlBuilder;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ZipUtil;

import java.io.File;

public class EmotionDownloadDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A single placeholder character placed into the success string; SpanUtils then colours each
     * of its occurrences.
     */
    private static final String highlightToken = String.valueOf('\ue0ff');

    private Context appContext;
    private ExpInfo expInfo;
    private ExpUrlBuilder pathHelper;
    private ExpRepository expManager;

    private String downloadUrl;

    /**
     * Set just before a download is queued and cleared in both handler outcomes; a second
     * startDownload call made while it is set shows a toast and closes the dialog.
     */
    private boolean downloading;

    // 常用控件缓存
    private View topView;
    private View bottomView;
    private View rootContainer;
    private TextView messageView;
    private ProgressBar progressBar;
    private TextView progressSizeView;

    // 是否允许返回键关闭
    private boolean dismissable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        boolean isDefaultIme = AppPackageUtil.isDefaultInputMethod(this);

        // The transfer theme is applied before super.onCreate so it takes effect before any window
        // content is created.
        if (!isDefaultIme){
            // 非默认输入法时使用中转样式
            setTheme(R.style.transfer_activity);
        }

        super.onCreate(savedInstanceState);

        String expId = getIntent().getStringExtra("expPkgId");
        appContext = getApplicationContext();

        if (!isDefaultIme) {
            GuideDialogActivity.start(appContext, expId, null, null);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }

        // 弹出框布局
        setContentView(R.layout.activity_emotion_download_dialog);
        initViews();

        pathHelper = new ExpUrlBuilder(appContext);

        expManager = ExpRepository.getInstance();

        // An installed package only gets the message; no detail request or download starts, and
        // the message panel lets the user dismiss the dialog.
        boolean ready = expManager.isExpReady(expId);

        if (ready){
            showMessageRes(R.string.exp_is_installed);
            return;
        }

        ExpRepository.ExpCallback callback = new ExpRepository.ExpCallback() {
            @Override
            public void onError(AppException e) {
                showToast(R.string.exp_tips_error);
                closeDialog();
            }

            @Override
            public void onStart() {

            }

            @Override
            public ExpInfo parse(ExpInfo data) {
                return prepareInfo(data);
            }

            @Override
            public void onSuccess(ExpInfo data) {
                // Null data or an empty iconUrl2 counts as failure; prepareInfo yields exactly
                // these when storage is missing or short, when there is no icon URL, or when the
                // preview fetch returns nothing.
                if (data == null || TextUtils.isEmpty(data.iconUrl2)){
                    showToast(R.string.exp_tips_error);
                    closeDialog();
                    return;
                }

                // The field is set here because the download handler later reads this field rather
                // than startDownload's parameter.
                expInfo = data;

                startDownload(data);
            }
        };

        expManager.requestDetail(appContext, expId, callback);
    }

    /**
     * Returns null when storage is unavailable or short of space, or when the info has no icon
     * URL; otherwise it wipes the package's directory under the exp storage path and stores the
     * preview icon's local path in iconUrl2, with "" when the fetch returns nothing.
     */
    protected ExpInfo prepareInfo(ExpInfo data) {
        if (!StorageUtil.isStorageAvailable()
                || !StorageUtil.hasEnoughSpace()){
            return null;
        }

        if (data == null || TextUtils.isEmpty(data.getIconUrl())){
            return null;
        }

        String prefix = StorageUtil.getStorageRoot()
                + getResources().getString(R.string.sdcard_exp_path)
                + File.separator;

        String rename = prefix + data.getExpPkgId();

        // Any directory left for this package id by an earlier install is removed before new files
        // are written into the exp directory.
        FileUtils.deleteDirectoryWithRename(rename, true);

        // 下载预览图到表情目录
        String expDir = pathHelper.getExpDir(data);

        String cached = HttpConnector.requestFile(appContext, data.getIconUrl(), expDir);
        if (TextUtils.isEmpty(cached)){
            cached = "";
        }

        data.iconUrl2 = cached;

        return data;
    }

    /**
     * Each precondition failure (no storage, no space, a download already running) shows its own
     * toast and closes the dialog. The zip is saved as <storage root><exp path>/<pkgId>.zip, the
     * same path installExp unzips from.
     */
    protected void startDownload(final ExpInfo expInfo) {
        if (!StorageUtil.isStorageAvailable()) {
            showToast(R.string.exp_sdcard_not_found_download);
            closeDialog();
            return;
        }

        if (!StorageUtil.hasEnoughSpace()) {
            showToast(R.string.exp_sdcard_not_enough);
            closeDialog();
            return;
        }

        if (downloading) {
            showToast(R.string.exp_downloading);
            closeDialog();
            return;
        }

        downloading = true;

        String prefix = StorageUtil.getStorageRoot()
            + getResources().getString(R.string.sdcard_exp_path)
            + File.separator;

        String name = expInfo.getExpPkgId() + ".zip";

        final String url = expInfo.zipUrl;

        // 下载表情包文件
        Request<FileEntity> request = new Request<>(appContext, url);

        request.addHeader("Cache-Control", "no-cache");

        // Tagging the request with its URL and keeping that URL in downloadUrl lets the cancel
        // button find this request in RequestManager.
        request.setTag(url);

        downloadUrl = url;

        // 下载过程中，暂不进行重试
        request.setRetryEnabled(false);
        request.setFromCache(true);

        FileResponseHandler handler = new FileResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                resetProgress();
            }

            @Override
            public void onResult(FileEntity data) {
                downloading = false;

                // data.data must hold a non-empty value; otherwise the download counts as failed.
                if (data == null || TextUtils.isEmpty(data.data)){
                    showToast(R.string.exp_tips_error);
                    closeDialog();
                    return;
                }

                // On success the dialog stays open with the coloured message until the user taps
                // it, presses OK or presses back.
                if (installExp(EmotionDownloadDialogActivity.this.expInfo, data.data)){
                    String msg = getString(R.string.exp_install_success, highlightToken);
                    int color = Color.parseColor("#3399ff");
                    SpannableStringBuilder ssb = SpanUtils.setColorSpan(msg, highlightToken, color);
                    showMessage(ssb);

                    return;
                }

                showToast(R.string.exp_unzip_error);
                closeDialog();
            }

            @Override
            public void onError(AppException error) {
                downloading = false;
                // A null error or any type other than CANCEL falls back to the generic error
                // toast.
                boolean cancelled = error != null && error.type == AppException.ErrorType.CANCEL;
                showToast(cancelled ? R.string.exp_download_cancel : R.string.exp_tips_error);
                closeDialog();
            }

            @Override
            public void onProgress(int msgId, int current, int total) {
                super.onProgress(msgId, current, total);
                updateProgress(current, total);
            }
        };

        handler.setDownloadPath(prefix + name);

        request.setRetryEnabled(false);
        request.setCallback(handler);

        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Unpacks <prefix><pkgId>.zip into <prefix><pkgId>, rewrites the picture list to local paths,
     * adds the .nomedia marker and inserts the info into the repository. Any exception makes it
     * return false. In both outcomes the zip is deleted and the change broadcast is sent.
     */
    protected boolean installExp(ExpInfo expInfo, String path) {
        final String expId = expInfo.getExpPkgId();

        boolean result = false;

        String prefix = StorageUtil.getStorageRoot()
                + getResources().getString(R.string.sdcard_exp_path)
                + File.separator;

        String name = expId + ".zip";


        try {
            ZipUtil.unzip(prefix + name, prefix + expInfo.expPkgId);

            expInfo.picList = pathHelper.localizePicUrls(expInfo);

            // 屏蔽在相册的显示
            FileUtils.createFileIfAbsent(prefix + expInfo.expPkgId + File.separator
                + ".nomedia");

            expManager.insert((Object) expInfo);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {


            // The finally block removes the downloaded zip whether the install succeeded or
            // failed.
            if (FileUtils.existsNonEmpty(prefix + name)) {
                FileUtils.deleteFileSafely(prefix + name);
            }
        }

        // 广播表情数据变化
        Intent intent = new Intent("com.tencent.qqpinyin.exp_data_change");

        intent.putExtra("boardID", 2);

        sendBroadcast(intent);

        return result;
    }

    private void initViews(){
        rootContainer = $(R.id.ll_emotion_root_container);

        topView = $(R.id.v_top_view);
        bottomView = $(R.id.v_bottom_view);
        // Both panels start hidden; resetProgress or a show-message call reveals exactly one of
        // them.
        topView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);

        // 加载字符字体
        Typeface typeface = TypefaceManager.getTypeface("QSIcon");

        // The icon typeface is loaded and registered only when the manager has no cached instance
        // for that name.
        if (typeface == null) {
            typeface = TypefaceManager.loadTypeface("QSIcon", this);
        }

        // 结果提示布局
        messageView = (TextView) $(R.id.tv_exp_download_msg);
        messageView.setTypeface(typeface);
        ((Button) $(R.id.btn_download_ok)).setOnClickListener(this);

        // 下载进度布局
        progressSizeView = (TextView) $(R.id.tv_progress_size);

        progressBar = (ProgressBar) $(R.id.pb_exp_download);
        ((Button) $(R.id.btn_download_cancel)).setOnClickListener(this);
    }

    /**
     * Switches to the progress panel and shows 0 of 0 before any progress arrives.
     */
    private void resetProgress() {
        bottomView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.GONE);
        progressBar.setProgress(0);
        String metric = getString(R.string.exp_downloading_size, 0, 0);
        progressSizeView.setText(metric);
    }

    private void updateProgress(int current, int total) {
        // The long literal keeps current * 100 from overflowing int: 30,000,000 bytes times 100
        // would exceed 2,147,483,647. Example: 2,500,000 of 5,000,000 gives 50 and a size label of
        // 2500 / 5000, since sizes are divided by 1000.
        int percent = (int)(current * 100l / total);
        progressBar.setProgress(percent);
        int currentKb = current / 1000;
        int totalKb = total / 1000;
        String metric = getString(R.string.exp_downloading_size, currentKb, totalKb);
        progressSizeView.setText(metric);

        dismissable = false;
    }

    /**
     * Shows the result panel, makes a tap anywhere on the root container close the dialog and
     * enables the back key; showMessage below does the same for char sequences.
     */
    private void showMessageRes(int resId) {
        bottomView.setVisibility(View.GONE);
        topView.setVisibility(View.VISIBLE);
        messageView.setText(resId);
        rootContainer.setOnClickListener(this);
        dismissable = true;
    }

    private void showMessage(CharSequence message) {
        bottomView.setVisibility(View.GONE);
        topView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        rootContainer.setOnClickListener(this);
        dismissable = true;
    }

    @Override
    public void onBackPressed() {
        // While not dismissable, back presses are swallowed entirely.
        if (dismissable) {
            super.onBackPressed();
            // 关闭动画
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_emotion_root_container:
            case R.id.btn_download_ok:
                closeDialog();
                break;
            case R.id.btn_download_cancel:
                // downloadUrl is still empty before a download has been queued, so cancelling at
                // that point only closes the dialog.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    RequestManager.getInstance().cancelByTagAndInterrupt(downloadUrl ,true);
                }

                closeDialog();
                break;

            default:
                break;
        }
    }

    private void closeDialog() {
        finish();
        // 关闭动画
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Takes an Activity host, so no NEW_TASK flag is added.
     */
    public static void start(Activity host, String expId) {
        Intent intent = new Intent(host, EmotionDownloadDialogActivity.class);
        intent.putExtra("expPkgId", expId);
        host.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
