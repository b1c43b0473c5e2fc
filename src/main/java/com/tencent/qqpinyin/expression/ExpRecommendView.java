/*
 * Drives an expression-package recommendation bar. showRecommend fills in the size text and then
 * shows the prompt, shows a progress indicator, or clicks download by itself. Cancel stores the
 * offered version as ignored. Download first checks storage permission, then either installs the
 * info on a background task or fetches the zip through RequestManager. Text and non-text packages
 * are kept in separate ExpInfo fields, and isTextExp from the last shown info decides which one
 * the buttons act on. Both install paths store the result in a static flag, refresh the selected
 * expression-panel tab or show an error toast, and end in hideRecommend, which also saves the
 * auto-update checkbox.
 */
package com.tencent.qqpinyin.expression;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.expression.db.FavoriteExpManager;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.toolboard.BaseBoardPanel;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.widget.ProgressCircularJump;

import java.io.File;

public class ExpRecommendView implements View.OnClickListener {
    private SkinComponents skinHost;
    private Context context;
    private View containerLayout;
    private View recommendLayout;
    private TextView updateText;
    private TextView downloadText;
    private ProgressCircularJump progressBar;
    private CheckBox autoUpdateCheck;
    /**
     * Last offered info for each kind, kept apart so that showing one kind leaves the other's info
     * in place.
     */
    private ExpInfo textExpInfo;
    private ExpInfo otherExpInfo;
    /**
     * Set by every showRecommend call and read by onClick, so the field it selects must have been
     * filled by a showRecommend call before any button click.
     */
    private boolean isTextExp;

    /**
     * Private, so instances come only from the two-argument constructor, which supplies the skin
     * host used for the context and for toasts.
     */
    private ExpRecommendView() {
    }

    public ExpRecommendView(SkinComponents skinHost, View containerView) {
        this.skinHost = skinHost;
        this.context = skinHost.getContext();
        bindViews(containerView);
    }

    /**
     * Looks up every widget inside containerView, so that view must contain all of these ids
     * before the listeners and colors are set on them.
     */
    private void bindViews(View containerView) {
        containerLayout = containerView.findViewById(R.id.fl_exp_recommend_container);
        recommendLayout = containerView.findViewById(R.id.rl_exp_recommend);
        updateText = (TextView) containerView.findViewById(R.id.tv_exp_recommend_update);
        TextView cancelText = (TextView) containerView.findViewById(R.id.tv_exp_recommend_cancel);
        downloadText = (TextView) containerView.findViewById(R.id.tv_exp_recommend_download);
        autoUpdateCheck = (CheckBox) containerView.findViewById(R.id.cb_exp_recommend_check);
        // The checkbox starts from the saved setting, and hideRecommend writes its state back.
        autoUpdateCheck.setChecked(SettingsManager.getInstance().isExpRecommendChecked());
        Drawable btnCheckbox = ContextCompat.getDrawable(context, R.drawable.bg_exp_recommend_tips_selector);
        // Night mode is applied by putting a color filter on drawables and backgrounds and by
        // tinting the white text colors.
        btnCheckbox.setColorFilter(NightModeFilter.getColorFilter());
        autoUpdateCheck.setButtonDrawable(btnCheckbox);
        autoUpdateCheck.setTextColor(NightModeFilter.tintColor(0xffffffff));

        progressBar = (ProgressCircularJump) containerView.findViewById(R.id.pb_exp_recommend);

        // Only cancel and download are wired here; onClick tells them apart by view id.
        cancelText.setOnClickListener(this);
        downloadText.setOnClickListener(this);

        updateText.setTextColor(NightModeFilter.tintColor(0xffffffff));
        downloadText.setTextColor(NightModeFilter.tintColor(0xffffffff));
        downloadText.getBackground().setColorFilter(NightModeFilter.getColorFilter());
        cancelText.setTextColor(NightModeFilter.tintColor(0xffffffff));
        cancelText.getBackground().setColorFilter(NightModeFilter.getColorFilter());

    }

    public void showRecommend(ExpInfo info, boolean isAuto) {
        // Only the exact extraInfo2 value "text" marks a text package; any other value, including
        // null, counts as the other kind.
        isTextExp = "text".equals(info.extraInfo2);
        if (isTextExp) {
            textExpInfo = info;
        } else {
            otherExpInfo = info;
        }
        // never show less than 2 KB as the package size
        long expSize = Math.max(info.expSize, 2048);
        // For example, an expSize of 500 is shown as 2048 bytes, formatted as a short
        // human-readable size.
        String size = Formatter.formatShortFileSize(context, expSize);
        String updateStr = context.getString(R.string.exp_recommend_update, size);
        updateText.setText(updateStr);

        String url = info.zipUrl;
        boolean isLoading = false;
        if (!TextUtils.isEmpty(url)) {
            // A download counts as running when RequestManager already holds a request tagged with
            // this url, the tag that startDownload sets.
            isLoading = RequestManager.getInstance().hasTag(url);
        }
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        // Auto mode hides the prompt and clicks download through performClick, so the same
        // permission check and routing in onClick run. If the url is already loading, it only
        // shows progress.
        if (isAuto) {
            recommendLayout.setVisibility(View.GONE);
            progressBar.stopAnim();
            progressBar.setVisibility(View.GONE);
            if (!isLoading) {
                downloadText.performClick();
            } else {
                showProgress();
            }
        } else {
            // In manual mode a running download shows progress; otherwise the prompt is shown for
            // the user to choose.
            if (isLoading) {
                showProgress();
            } else {
                progressBar.stopAnim();
                progressBar.setVisibility(View.GONE);
                recommendLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs at the end of every install outcome and after cancel. It hides the whole container and
     * persists the checkbox state.
     */
    public void hideRecommend() {
        progressBar.stopAnim();
        containerLayout.setVisibility(View.GONE);
        SettingsManager.getInstance().setExpRecommendChecked(autoUpdateCheck.isChecked());
        SettingsManager.getInstance().hasPendingWrites(1);
    }

    /**
     * Swaps the prompt for the animated progress indicator; showRecommend and hideRecommend stop
     * the animation again.
     */
    public void showProgress() {
        recommendLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.startAnim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exp_recommend_cancel:
                if (isTextExp) {
                    // The offered version of the current kind is stored as ignored, and
                    // hideRecommend then also saves the checkbox.
                    SettingsManager.getInstance().setIgnoredTextExpVersion(textExpInfo.version);
                } else {
                    SettingsManager.getInstance().setIgnoredExpVersion(otherExpInfo.version);
                }
                SettingsManager.getInstance().hasPendingWrites(16);
                hideRecommend();
                break;
            case R.id.tv_exp_recommend_download:

                if (!hasStoragePermission()) {
                    // The prompt is shown again, since auto mode may have hidden it, so the user
                    // can tap download after granting the permission that hasStoragePermission
                    // requested.
                    recommendLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // without a zip url the info is installed directly, otherwise the package is downloaded
                if (isTextExp) {
                    if (TextUtils.isEmpty(textExpInfo.zipUrl)) {
                        downloadInBackground(textExpInfo);
                    } else {
                        startDownload(textExpInfo);
                    }
                } else {
                    if (TextUtils.isEmpty(otherExpInfo.zipUrl)) {
                        downloadInBackground(otherExpInfo);
                    } else {
                        startDownload(otherExpInfo);
                    }
                }
                break;
        }
    }

    /**
     * Installs the info without downloading anything: text info is saved by ExpTextManager and
     * other info is installed by FavoriteExpManager inside runInBackground, and onPostResult then
     * updates the UI.
     */
    private void downloadInBackground(ExpInfo info) {
        // The kind is captured before the task runs so onPostResult can branch on it without
        // reading the params.
        boolean flag = "text".equals(info.extraInfo2);
        new HttpAsyncTask<ExpInfo, Integer, Boolean>() {
            @Override
            protected Boolean runInBackground(ExpInfo... params) {
                ExpInfo myInfo = params[0];
                if ("text".equals(myInfo.extraInfo2)) {
                    return ExpTextManager.getInstance(context).saveInfo(myInfo);
                } else {
                    return FavoriteExpManager.getInstance(context).installExpInfo(myInfo);
                }
            }

            @Override
            protected void onPostResult(Boolean aBoolean) {
                super.onPostResult(aBoolean);

                if (flag) {
                    // The install result goes into a static flag of the manager that matches the
                    // kind.
                    ExpTextManager.debugEnabled = aBoolean;
                } else {
                    FavoriteExpManager.isImporting = aBoolean;
                }
                BaseBoardPanel panel = ToolboardManager.getCurrentBoard();
                if (panel != null && panel instanceof ExpressionPanel) {
                    ExpressionPanel expressionPanel = (ExpressionPanel) panel;
                    // A text package refreshes the remote tab when that tab is selected. In every
                    // other case, the local tab is refreshed if it is selected. With neither tab
                    // selected, nothing is refreshed or toasted. A failed install shows an error
                    // toast instead of a refresh.
                    if (flag && expressionPanel.isRemoteTabSelected()){
                        if (aBoolean){
                            expressionPanel.resetRemoteTab();
                        } else {
                            ToastUtil.getInstance(skinHost).show((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                        }
                    } else if (expressionPanel.isLocalTabSelected()){
                        if (aBoolean){
                            expressionPanel.resetLocalTab();
                        } else {
                            ToastUtil.getInstance(skinHost).show((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                        }
                    }

                }

                // The bar is hidden whether the install succeeded or failed.
                hideRecommend();
            }
        }.execute(info);

    }

    private void startDownload(final ExpInfo item) {
        String url = item.zipUrl;
        final boolean isText = "text".equals(item.extraInfo2);
        boolean isLoad = RequestManager.getInstance().hasTag(url);
        // Gives up and hides the bar when storage is unavailable, the url is empty, or a request
        // with this url tag is already queued, so a second request for the same url is not added.
        if (!StorageUtil.isStorageAvailable() || TextUtils.isEmpty(url) || isLoad) {
            hideRecommend();
            return;
        }
        Request request = new Request<>(QQPYInputMethodApplication.getApplictionContext(), url);
        FileResponseHandler responseHandler = new FileResponseHandler() {
            @Override
            public void onResult(FileEntity obj) {
                FileEntity bean = (FileEntity) obj;
                handleEntity(bean);
            }

            @Override
            public FileEntity parseResult(FileEntity obj) throws AppException {
                return processEntity((FileEntity) obj);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            public FileEntity processEntity(FileEntity bean) throws AppException {
                if (bean != null) {
                    if (isText) {
                        // encrypted is used here to carry the install result from parsing to
                        // result handling.
                        bean.encrypted = ExpTextManager.getInstance(context).installExpZip(item, bean.data);
                    } else {
                        bean.encrypted = FavoriteExpManager.getInstance(context).installExpPackage(item, bean.data);
                    }
                }
                return (FileEntity) super.parseResult(bean);
            }

            public void handleEntity(FileEntity bean) {

                if (isText) {
                    ExpTextManager.debugEnabled = bean.encrypted;
                } else {
                    FavoriteExpManager.isImporting = bean.encrypted;
                }
                BaseBoardPanel panel = ToolboardManager.getCurrentBoard();
                if (panel != null && panel instanceof ExpressionPanel) {
                    ExpressionPanel expressionPanel = (ExpressionPanel) panel;
                    // Same tab choice as in downloadInBackground: text refreshes the remote tab if
                    // it is selected, otherwise the local tab is refreshed if it is selected, and
                    // a failure shows a toast.
                    if (isText && expressionPanel.isRemoteTabSelected()){
                        if (bean.encrypted){
                            expressionPanel.resetRemoteTab();
                        } else {
                            ToastUtil.getInstance(skinHost).show((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                        }
                    } else if (expressionPanel.isLocalTabSelected()){
                        if (bean.encrypted){
                            expressionPanel.resetLocalTab();
                        } else {
                            ToastUtil.getInstance(skinHost).show((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                        }
                    }

                }

                hideRecommend();
            }

            @Override
            public void onError(AppException e) {

                // Cancellations stay silent. Other errors show a toast only when the expression
                // panel has its local or remote tab selected. The bar is hidden in every case.
                if (e != null && e.type != AppException.ErrorType.CANCEL) {
                    BaseBoardPanel panel = ToolboardManager.getCurrentBoard();
                    if (panel != null && panel instanceof ExpressionPanel) {
                        ExpressionPanel expressionPanel = (ExpressionPanel) panel;
                        if (expressionPanel.isLocalTabSelected() || expressionPanel.isRemoteTabSelected()) {
                            ToastUtil.getInstance(skinHost).show((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                        }
                    }
                }
                hideRecommend();
            }
        };

        // Download target: text packages are named by version and others by package id, both with
        // .qqe, for example the text directory followed by the version and .qqe.
        StringBuilder sb = new StringBuilder();
        if (isText) {
            sb.append(ExpTextManager.getExpDir(context)).append(File.separator).append(item.version).append(".qqe");
        } else {
            sb.append(FavoriteExpManager.getRecommendExpDir(context)).append(File.separator).append(item.expPkgId).append(".qqe");
        }

        responseHandler.setDownloadPath(sb.toString());
        // Tagging the request with its url is what lets hasTag detect a running download in
        // showRecommend and in this method.
        request.setTag(url);
        request.setCallback(responseHandler);
        RequestManager.getInstance().addRequest(request);
    }

    private boolean hasStoragePermission() {
        // Returns true when write permission is held, or on API levels below 23 or at 29 and
        // above, where no runtime request is made here. Otherwise it starts the request and
        // returns false, which ends the click.
        if (StorageUtil.hasWritePermission(AppContext.getAppContext())) {
            return true;
        }
        // the permission is only requested on API 23 to 28
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        requestStoragePermission();
        return false;
    }

    private void requestStoragePermission() {
        // The same API-level range is checked again, so this method also does nothing outside API
        // 23 to 28 when called on its own.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }
        // Requests only while the permission is still missing. The two strategies carry the dialog
        // title and explanation texts shown to the user.
        if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.from(AppContext.getAppContext())
                    .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setFallbackStrategy(new DelegatingStrategy("存储权限申请",
                            "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                    .setStrategy(new ActivityStrategy("存储权限申请",
                            "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                    .execute();
        }
    }
}
