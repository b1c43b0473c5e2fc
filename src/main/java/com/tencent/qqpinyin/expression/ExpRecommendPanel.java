/*
 * Shows a prompt offering a recommended expression pack, then fetches and installs the pack when
 * the user accepts. bind loads an ExpInfo and picks between the prompt, a progress spinner and an
 * immediate download. onClick either saves a pack that has no zip URL straight away through an
 * HttpAsyncTask, or queues a file request tagged with the URL in RequestManager. Both paths write
 * the outcome into a static flag, close the open preview or show an error toast on the current
 * ExpressionPanel, and end in dismiss, which hides the panel and saves the checkbox setting.
 */
package com.tencent.qqpinyin.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.expression.db.ExpTextManager;
import com.tencent.qqpinyin.expression.db.ThirdFavoriteManager;
import com.tencent.qqpinyin.night.NightMode;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skin.interfaces.SkinHost;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResultHandler;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.toolboard.BoardManager;
import com.tencent.qqpinyin.toolboard.ExpressionPanel;
import com.tencent.qqpinyin.toolboard.ToolboardItem;
import com.tencent.qqpinyin.util.SkinToastManager;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.widget.ProgressCircularJump;

import java.io.File;

public final class ExpRecommendPanel implements View.OnClickListener {
    private View container;
    private View recommendLayout;
    private TextView updateText;
    private TextView downloadButton;
    private CheckBox checkBox;
    private ProgressCircularJump progressView;
    Context context;
    SkinHost skinHost;
    /**
     * expInfo and isText are set by bind and read by onClick and the download callbacks, so bind
     * must run before either button is clicked.
     */
    ExpInfo expInfo;
    boolean isText;

    private ExpRecommendPanel() {
    }

    /**
     * Finds the child views under containerParent and tints text (-1, white) and backgrounds
     * through NightMode; the checkbox starts from the stored isUserExpDownload setting, which
     * dismiss later writes back.
     */
    public ExpRecommendPanel(SkinHost skinHost, View containerParent) {
        this.skinHost = skinHost;
        this.context = skinHost.getContext();
        this.container = containerParent.findViewById(R.id.fl_exp_recommend_container);
        this.recommendLayout = containerParent.findViewById(R.id.rl_exp_recommend);
        this.updateText = ((TextView) containerParent.findViewById(R.id.tv_exp_recommend_update));
        TextView customerButton = ((TextView) containerParent.findViewById(R.id.tv_exp_recommend_cancel));
        this.downloadButton = ((TextView) containerParent.findViewById(R.id.tv_exp_recommend_download));
        this.checkBox = ((CheckBox) containerParent.findViewById(R.id.cb_exp_recommend_check));
        this.checkBox.setChecked(SettingsManager.getInstance().isUserExpDownload());
        Drawable drawbable = this.context.getResources().getDrawable(R.drawable.bg_exp_recommend_tips_selector);
        drawbable.setColorFilter(NightMode.getColorFilter());
        this.checkBox.setButtonDrawable(drawbable);
        this.checkBox.setTextColor(NightMode.applyToColor(-1));
        this.progressView = ((ProgressCircularJump) containerParent.findViewById(R.id.pb_exp_recommend));
        customerButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.updateText.setTextColor(NightMode.applyToColor(-1));
        this.downloadButton.setTextColor(NightMode.applyToColor(-1));
        this.downloadButton.getBackground().setColorFilter(NightMode.getColorFilter());
        customerButton.setTextColor(NightMode.applyToColor(-1));
        customerButton.getBackground().setColorFilter(NightMode.getColorFilter());
    }

    public final void bind(final ExpInfo info, boolean isAutoDownload) {
        this.expInfo = info;
        // Only an extraInfo1 of exactly "text" routes the pack to ExpTextManager; any other value,
        // null included, goes to ThirdFavoriteManager.
        this.isText = "text".equals(info.extraInfo1);
        // The size shown is at least 2048 bytes: an expSize of 500 is displayed as if it were
        // 2048, while 50000 is shown as is.
        String text = Formatter.formatShortFileSize(this.context, Math.max(info.expSize, 2048));
        text = this.context.getString(R.string.exp_recommend_update, new Object[]{text});
        this.updateText.setText(text);
        String url = info.zipUrl;
        boolean isExpDownloaded = false;
        if (!TextUtils.isEmpty(url)) {
            // A request tagged with this URL stays in RequestManager while its download runs, so a
            // pack already being fetched is found here and is not fetched twice.
            isExpDownloaded = RequestManager.getInstance().hasTag(url);
        }
        // 0 is VISIBLE and 8 is GONE.
        if (this.container.getVisibility() != 0) {
            this.container.setVisibility(0);
        }
        // In auto mode the prompt is never shown: the click below starts the download through
        // onClick, whose onStart then shows the spinner.
        if (isAutoDownload) {
            this.recommendLayout.setVisibility(8);
            this.progressView.stopAnim();
            this.progressView.setVisibility(8);
            if (!isExpDownloaded) {
                this.downloadButton.performClick();
            } else {
                showDownloading();
            }
        } else if (isExpDownloaded) {
            showDownloading();
        } else {
            this.progressView.stopAnim();
            this.progressView.setVisibility(8);
            this.recommendLayout.setVisibility(0);
        }
    }

    /**
     * Ends every path out of onClick, so the checkbox state is saved whether the user cancels or
     * the download finishes or fails; hasPendingWrites is called with 1 here and with 16 on
     * cancel.
     */
    public final void dismiss() {
        this.progressView.stopAnim();
        this.container.setVisibility(8);
        SettingsManager.getInstance().setUserExpDownload(this.checkBox.isChecked());
        SettingsManager.getInstance().hasPendingWrites(1);
    }

    public final void showDownloading() {
        this.recommendLayout.setVisibility(8);
        this.progressView.setVisibility(0);
        this.progressView.startAnim();
    }

    public void onClick(View pView) {
        switch (pView.getId()) {
            // Cancel stores this pack's version through setExpTabChooseId before closing.
            case R.id.tv_exp_recommend_cancel:
                SettingsManager.getInstance().setExpTabChooseId(this.expInfo.version);
                SettingsManager.getInstance().hasPendingWrites(16);
                dismiss();
                break;
            case R.id.tv_exp_recommend_download:
                // A pack without a zip URL has nothing to download, so its info is saved directly
                // through an HttpAsyncTask.
                if (TextUtils.isEmpty(this.expInfo.zipUrl)) {
                    new HttpAsyncTask() {
                        protected final Object doInBackground(Object[] params) {
                            // execute passes a one-element ExpInfo array, so infos[0] is the bound
                            // pack.
                            ExpInfo[] infos = (ExpInfo[]) params;
                            Boolean result;
                            if (ExpRecommendPanel.this.isText) {
                                result = Boolean.valueOf(ExpTextManager.getInstance(ExpRecommendPanel.this.context).saveInfo(infos[0]));
                            } else {
                                result = Boolean.valueOf(ThirdFavoriteManager.getInstance(ExpRecommendPanel.this.context).addRecommendExp(infos[0]));
                            }
                            // The Boolean returned here is what onPostExecute casts back.
                            return result;
                        }

                        protected final void onPostExecute(Object result) {
                            Boolean success = ((Boolean) result);
                            super.onPostExecute(success);
                            // The result goes into a static flag on the manager that matches the
                            // pack type.
                            if (ExpRecommendPanel.this.isText) {
                                ExpTextManager.debugEnabled = success;
                            } else {
                                ThirdFavoriteManager.exportEnabled = success;
                            }
                            // Only an ExpressionPanel board reacts. For a text pack with the
                            // favorite preview open, that preview is closed on success; otherwise
                            // an open preview is closed on success. On failure an error toast is
                            // shown in its place, and with neither preview open nothing is shown.
                            ToolboardItem toolboard = BoardManager.getCurrentBoard();
                            if (toolboard != null && (toolboard instanceof ExpressionPanel)) {
                                ExpressionPanel expressionBoard = (ExpressionPanel) toolboard;
                                boolean favoritePreview = ExpRecommendPanel.this.isText && expressionBoard.isFavoritePreview();
                                if (favoritePreview) {
                                    if (success) {
                                        expressionBoard.dismissFavorite();
                                    } else {
                                        SkinToastManager.getInstance(skinHost).showToast((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                                    }
                                } else if (expressionBoard.isPreviewShowing()) {
                                    if (success) {
                                        expressionBoard.dismissPreview();
                                    } else {
                                        SkinToastManager.getInstance(skinHost).showToast((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                                    }
                                }
                            }
                            // dismiss runs whatever the outcome or board state.
                            dismiss();
                        }
                    }.execute(new ExpInfo[]{this.expInfo});
                } else {
                    String url = this.expInfo.zipUrl;
                    boolean isDownloading = RequestManager.getInstance().hasTag(url);
                    // Without mounted, writable external storage, or when a request with this URL
                    // is already queued, the panel just closes and nothing is queued.
                    if (!StorageUtils.isExternalStorageMounted() || !StorageUtils.isExternalStorageWritable() || TextUtils.isEmpty(url) || isDownloading) {
                        dismiss();
                        return;
                    }
                    Request request = new Request(ExpRecommendPanel.this.context, url);
                    // onStart shows the spinner, postProcess installs the downloaded file, and
                    // onSuccess or onFailure update the board and end in dismiss.
                    FileResultHandler callback = new FileResultHandler() {
                        public final void onSuccess(Object pEntity) {
                            FileEntity entity = (FileEntity) pEntity;
                            if (ExpRecommendPanel.this.isText) {
                                // Here encrypted carries the install result that postProcess
                                // stored in it.
                                ExpTextManager.debugEnabled = entity.encrypted;
                            } else {
                                ThirdFavoriteManager.exportEnabled = entity.encrypted;
                            }
                            ToolboardItem toolboard = BoardManager.getCurrentBoard();
                            if (toolboard != null && (toolboard instanceof ExpressionPanel)) {
                                ExpressionPanel expressionBoard = (ExpressionPanel) toolboard;
                                // Same board handling as the no-URL path, driven by the install
                                // result.
                                boolean favoritePreview = ExpRecommendPanel.this.isText && expressionBoard.isFavoritePreview();
                                if (favoritePreview) {
                                    if (entity.encrypted) {
                                        expressionBoard.dismissFavorite();
                                    } else {
                                        SkinToastManager.getInstance(skinHost).showToast((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                                    }
                                } else if (expressionBoard.isPreviewShowing()) {
                                    if (entity.encrypted) {
                                        expressionBoard.dismissPreview();
                                    } else {
                                        SkinToastManager.getInstance(skinHost).showToast((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                                    }
                                }
                            }
                            dismiss();
                        }

                        // Installs from entity.content and overwrites entity.encrypted with the
                        // install result before handing the entity to the superclass; a null
                        // entity skips installation.
                        public final Object postProcess(Object pEntity) throws AppException {
                            FileEntity entity = (FileEntity) pEntity;
                            if (entity != null) {
                                if (ExpRecommendPanel.this.isText) {
                                    entity.encrypted = ExpTextManager.getInstance(ExpRecommendPanel.this.context).installFromFile(ExpRecommendPanel.this.expInfo, entity.content);
                                } else {
                                    entity.encrypted = ThirdFavoriteManager.getInstance(ExpRecommendPanel.this.context).installRecommendExp(ExpRecommendPanel.this.expInfo, entity.content);
                                }
                            }
                            return (FileEntity) super.postProcess(entity);
                        }

                        public final void onStart() {
                            super.onStart();
                            showDownloading();
                        }

                        public final void onFailure(AppException error) {
                            // A cancelled request closes the panel with no toast; any other error
                            // shows a toast only while a preview or the favorite preview is open,
                            // for either pack type.
                            if (error != null && error.type != AppException.ErrorType.CANCEL) {
                                ToolboardItem toolboard = BoardManager.getCurrentBoard();
                                if (toolboard != null && (toolboard instanceof ExpressionPanel)) {
                                    ExpressionPanel expressionBoard = (ExpressionPanel) toolboard;
                                    if (expressionBoard.isPreviewShowing() || expressionBoard.isFavoritePreview()) {
                                        SkinToastManager.getInstance(skinHost).showToast((CharSequence) context.getString(R.string.exp_recommend_download_error), 0);
                                    }
                                }
                            }
                            dismiss();
                        }

                    };
                    // Text packs are saved under ExpTextManager.getExpDir and named by version,
                    // other packs under the recommend path and named by expPkgId; a version of 7
                    // gives <exp dir>/7.qqe.
                    StringBuilder sb = new StringBuilder();
                    if (this.isText) {
                        sb.append(ExpTextManager.getExpDir(this.context))
                                .append(File.separator)
                                .append(this.expInfo.version).append(".qqe");
                    } else {
                        sb.append(ThirdFavoriteManager.getRecommendExpPath(this.context))
                                .append(File.separator)
                                .append(this.expInfo.expPkgId).append(".qqe");
                    }
                    // The save path and the callback are set on the request before addRequest
                    // queues it.
                    callback.setSavePath(sb.toString());
                    // Tagging with the URL is what lets hasTag, in bind and in the guard above,
                    // detect this download.
                    request.tag = url;
                    request.callback = callback;
                    RequestManager.getInstance().addRequest(request);
                }
                break;
        }
    }
}
