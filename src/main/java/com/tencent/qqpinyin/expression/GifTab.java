/*
 * Shows one third-party GIF expression package as a paged grid in the expression panel. A tap
 * sends a GIF and a long press previews it. getView builds the grid, the load-more layout and the
 * progress, empty and list views. loadPage asks GifExpManager for page this.page, and its parser
 * switches between those views and fills adapter3. One shared item touch listener turns raw
 * touches into taps and long presses, keeping state across events in pressedPosition2,
 * longPressed2, moved2 and currentPosition. Taps go through onItemClick and sendExp, which
 * download, copy and share the file; long presses go through onItemLongClick to a large preview
 * popup.
 */
package com.tencent.qqpinyin.expression;

import android.Manifest;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.KeyEasterFeedBackActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.expression.db.ExpGifDatabase;
import com.tencent.qqpinyin.fold.DisplayModeHelper;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.StatCache;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.recycler.GridSpacingItemDecoration;
import com.tencent.qqpinyin.skinstore.adapter.recycler.SingleLayoutAdapter;
import com.tencent.qqpinyin.skinstore.adapter.recycler.delegate.CommonViewHolder;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.BGARefreshLayout;
import com.tencent.qqpinyin.skinstore.widge.refreshlayout.RefreshViewHolder;
import com.tencent.qqpinyin.thirdexp.ExpInfo;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.toolboard.BoardSwitches;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;

import java.io.File;

/**
 * 表情功能-表情商城-第三方表情-GIF表情
 */
public class GifTab extends ThirdTab implements BGARefreshLayout.RefreshDelegate {

    /**
     * 当前的页
     */
    private int page = 1;

    /**
     * view状态切换的容器
     */
    private View rootView;
    /**
     * Grid of GIF cells. It stays null until getView runs, which is why the view-switching helpers
     * check it before touching any view.
     */
    private RecyclerView recyclerView2;
    /**
     * Backs the grid. A page 1 result replaces its contents, and later pages are appended to it.
     */
    private SingleLayoutAdapter<ExpItem> adapter3;
    /**
     * Created once in setupTouchListener and then reused, so registering it again on a mode change
     * never stacks copies.
     */
    private RecyclerView.OnItemTouchListener touchListener2;
    private View progressBar;
    private View emptyView3;
    /**
     * Only load-more is enabled here; pull-down refresh is turned off in getView.
     */
    private BGARefreshLayout refreshLayout;
    /**
     * Background put back on a cell when its press or long press ends.
     */
    private Drawable normalDrawable2;

    /**
     * Adapter position of the cell hit on ACTION_DOWN, or -1 when no cell was hit. ACTION_UP sends
     * a tap only when this is not -1.
     */
    private int pressedPosition2 = -1;
    /**
     * Set by the long-press runnable and cleared on up or cancel. The download callback in
     * onItemLongClick reads it, so a preview shows only while the finger is still down.
     */
    private boolean longPressed2;
    /**
     * 判断是否在移动
     */
    private boolean moved2;
    /**
     * 正处于长按未分发事件的位置position
     */
    private int currentPosition = -1;

    public GifTab(SkinComponents skinProvider, ExpInfo expInfo, int clickPosition) {
        super(skinProvider, expInfo, clickPosition);
    }

    /**
     * Reloads pressedDrawable and applies the current night-mode color filter, so later long-press
     * highlights match the active mode.
     */
    @Override
    protected void onHide() {
        pressedDrawable = ContextCompat.getDrawable(context, R.drawable.panel_expression_emoji_item_pressed_style);
        pressedDrawable.setColorFilter(NightModeFilter.getColorFilter());
    }

    /**
     * Re-registers touch handling, resets to the package's preset items, scrolls to the top and
     * stops any load-more animation.
     */
    @Override
    public void onModeChanged(int mode) {
        // The helper removes the listener before adding it, so calling this on every mode change
        // leaves exactly one copy attached.
        setupTouchListener(recyclerView2);
        if (CollectionUtils.isNotEmpty(expInfo.expItems)) {
            // Resetting to 1 makes the next onLoadMore request page 2, which continues after the
            // preset items now shown.
            page = 1;
            refreshLayout.setLoadMoreEnable(true);
            adapter3.replaceAll(expInfo.expItems);
        }
        // Posted so the scroll runs after the adapter change has been laid out; scrolling at once
        // could act on the old item list.
        recyclerView2.post(new Runnable() {
            @Override
            public void run() {
                recyclerView2.scrollToPosition(0);
            }
        });
        if (refreshLayout != null) {
            refreshLayout.endRefreshing();
        }
    }

    /**
     * Stops the load-more indicator before the parent dismiss runs, so a request still in flight
     * leaves no spinner behind.
     */
    @Override
    public void onDismiss() {
        if (refreshLayout != null) {
            refreshLayout.endRefreshing();
        }
        super.onDismiss();
    }

    /**
     * Builds a new view tree on each call and keeps references to its views in fields. The touch
     * listener is attached separately, by onModeChanged.
     */
    @Override
    public View getView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.panel_gif_tab_view, null, false);

        recyclerView2 = (RecyclerView) rootView.findViewById(R.id.swipe_target);

        float scale = ScreenScaler.getMinScale();
        boolean floatingEnabled = FloatingKeyboardController.isFloatingEnabled();
        boolean isLandscape = skinProvider.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        // Uses 4 columns when the floating keyboard is on or in portrait, and 6 columns in a
        // docked landscape keyboard.
        int spanCount = floatingEnabled || !isLandscape ? 4 : 6;

        // Gaps scale with the screen; for example a scale of 1.5 gives 24 px between rows and 15
        // px between columns, cast down to int.
        int vSpacing = (int) (16 * scale);
        int hSpacing = (int) (10 * scale);

        // The fold layout overrides both earlier cases with 8 columns.
        if (DisplayModeHelper.shouldUseFoldLayout(AppContext.getActiveContext())) {
            spanCount = 8;
        }

        GridSpacingItemDecoration itemDecoration = GridSpacingItemDecoration.builder()
                .verticalSpacing(vSpacing)
                .horizontalSpacing(hSpacing)
                .includeEdge(false)
                .build();

        recyclerView2.addItemDecoration(itemDecoration);

        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false);
        recyclerView2.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView2.getItemAnimator()).setSupportsChangeAnimations(false);

        // This layout supplies paging: reaching the end calls onLoadMore on this delegate.
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.swipeToLoadLayout);
        refreshLayout.setPullDownRefreshEnable(false);//关闭下拉刷新
        refreshLayout.setRefreshViewHolder(new RefreshViewHolder(context, true));
        // Registers this tab, so onLoadMore receives the end-of-list event.
        refreshLayout.setDelegate(this);

        bindViews(rootView);

        // Binds each ExpItem from the inherited items list to a large grid cell.
        adapter3 = new SingleLayoutAdapter<ExpItem>(context, R.layout.panel_thirdtab_grid_large_item, items) {
            @Override
            protected void convert(CommonViewHolder holder, ExpItem item, int position) {
                ImageView ivExpIcon = (ImageView) holder.getView(R.id.iv_exp_icon);
                // Darkens the thumbnail with the night-mode filter. The filter is set on every
                // bind because cells are recycled.
                ivExpIcon.setColorFilter(NightModeFilter.getColorFilter());

                // Uses the static preview URL for the thumbnail, with 4 px rounded corners and the
                // loading image as placeholder and error image.
                if (!TextUtils.isEmpty(item.expPicUrl)) {
                    Glide.with(context).load(item.expPicUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.picture_loading_panel).error(R.drawable.picture_loading_panel)
                            .transform(new RoundedCorners((int) 4)).disallowHardwareConfig().into(ivExpIcon);
                } else {
                    // With no URL, the placeholder drawable itself is loaded through the same
                    // transform, so the cell looks like a cell whose load failed.
                    Glide.with(context).load(R.drawable.picture_loading_panel)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.picture_loading_panel).error(R.drawable.picture_loading_panel)
                            .transform(new RoundedCorners((int) 4)).disallowHardwareConfig().into(ivExpIcon);
                }

            }
        };
        recyclerView2.setAdapter(adapter3);
        return rootView;
    }

    /**
     * Finds the progress and empty views and styles the empty view once, when the view is created.
     */
    private void bindViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        emptyView3 = view.findViewById(R.id.ll_doutu_empty_view);
        initEmptyView(emptyView3);
    }

    /**
     * Shows only the progress view. It is used when a page 1 request starts, before any result is
     * in.
     */
    private void onDeleteConfirm() {
        if (recyclerView2 != null) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView3.setVisibility(View.GONE);
            recyclerView2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the grid, hiding progress and empty views.
     */
    private void getMode() {
        if (recyclerView2 != null) {
            recyclerView2.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            emptyView3.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the empty view. It is used when page 1 returns no items or fails.
     */
    private void onEditConfirm() {
        if (recyclerView2 != null) {
            emptyView3.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the empty view's texts, colors, background and icon from the active skin and wires its
     * button to the feedback screen.
     */
    private void initEmptyView(View view) {
        TextView tvEmptyDescFirst = view.findViewById(R.id.tv_exp_empty_desc);
        TextView tvEmptyText = view.findViewById(R.id.tv_exp_empty);
        ImageView ivEmptyIcon = view.findViewById(R.id.iv_exp_empty_icon);
        tvEmptyText.setText(R.string.exp_empty_label);
        tvEmptyDescFirst.setText(R.string.exp_empty_desc);
        // The default skin uses fixed colors and the stock background selector.
        if (BoardSwitches.defaultSkinActive) {
            tvEmptyDescFirst.setTextColor(Color.parseColor("#aab2bd"));
            tvEmptyText.setTextColor(Color.parseColor("#4f9dfd"));
            tvEmptyText.setBackgroundResource(R.drawable.bg_exp_search_empty_selector);

            ivEmptyIcon.setColorFilter(NightModeFilter.getColorFilter());
            ivEmptyIcon.setImageResource(R.drawable.ic_exp_no_data);
        } else {
            // Other skins take their colors from the toolboard skin. If the skin is null, the
            // layout's own styling stays.
            ToolboardSkin skin = SkinManager.getInstance().getToolboardConfig();
            if (skin != null) {
                int themeColor = skin.getThemeColor();
                // The text uses the theme color normally and a 60% alpha version of it when
                // pressed or selected.
                ColorStateList textColor = DrawableFactory.createPressedSelectedColorList(themeColor,
                        ColorBlendUtils.multiplyAlpha(themeColor, 0.6f));
                tvEmptyDescFirst.setTextColor(themeColor);
                tvEmptyText.setTextColor(textColor);

                // The background is an 8-radius rounded rectangle with a 1 dp stroke in the theme
                // color. It is transparent normally and filled at 15% alpha of the theme color
                // when pressed.
                int enableStrokeColor = skin.getThemeColor();
                int strokeWidth = DensityUtils.dpToPx(view.getContext(), 1.0f);
                int pressedBgColor = ColorBlendUtils.multiplyAlpha(enableStrokeColor, 0.15f);

                Drawable background = DrawableFactory.createPressedSelector(
                        DrawableFactory.createRoundedRectWithStroke(
                                0, 8,
                                enableStrokeColor, strokeWidth
                        ),
                        DrawableFactory.createRoundedRectWithStroke(
                                pressedBgColor, 8,
                                enableStrokeColor, strokeWidth
                        )
                );
                DeprecatedViewHelper.setBackground(tvEmptyText, background);
            }

            if (skin != null) {
                // The skin radius is used as the pixel size of the circle-cropped icon.
                int defaultAvatarSize = skin.getRadius();
                Bitmap defaultAvatar = BitmapFactory.decodeResource(
                        context.getResources(),
                        R.drawable.ic_exp_no_data
                );
                Bitmap circleMaskedDefaultAvatar = BitmapHelper.toCircleAvatarWithSize(defaultAvatar, defaultAvatarSize);
                // Recycles the decoded source only when the helper returned a new bitmap. If it
                // returned the same instance, recycling would break the bitmap about to be shown.
                if (defaultAvatar != circleMaskedDefaultAvatar) {
                    BitmapHelper.recycleBitmap(defaultAvatar);
                }

                ivEmptyIcon.setImageBitmap(circleMaskedDefaultAvatar);
            }
        }

        // Opens the feedback screen from the empty-state button.
        tvEmptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //反馈
                KeyEasterFeedBackActivity.launchFromNotification(v.getContext());
            }
        });
    }

    /**
     * Starts a long-press preview for one cell. It locks the panel's pager and downloads the GIF,
     * or the static image when there is no GIF URL. The preview is shown on the main thread once
     * the file is ready. The touch listener calls this again each time the finger slides onto
     * another cell during a long press.
     */
    private boolean onItemLongClick(final SingleLayoutAdapter<ExpItem> adapter, int position) {
        skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
        final ExpItem expItem = adapter.getItem(position);
        if (expItem == null) {
            return true;
        }
        // Cancels the pending toolboard hide while the user is previewing. The touch listener
        // posts it again when the finger lifts.
        if (isMultiSelectAllowed() && handler != null) {
            handler.removeCallbacks(getHideToolboardRunnable());
        }

        String picUrl = TextUtils.isEmpty(expItem.expPicGifUrl) ? expItem.expPicUrl : expItem.expPicGifUrl;
        HttpAsyncTask<String, Integer, String> task = new HttpAsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String path = "";
                try {
                    // Glide's downloadOnly puts the file in its cache; get() blocks this
                    // background thread until the file is there or the load fails.
                    RequestBuilder<File> requestBuilder = Glide.with(context).downloadOnly().load(params[0]);
                    FutureTarget<File> futureTarget = requestBuilder.submit();
                    File imageFile = futureTarget.get();
                    path = imageFile.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    path = "";
                }
                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                // If the finger lifted before the download finished, longPressed2 is false and the
                // popup is dismissed instead of opened.
                if (!TextUtils.isEmpty(path) && longPressed2) {
                    //显示大图预览
                    ExpItem expItem = new ExpItem();
                    expItem.expPicUrl = path;
                    expItem.expPicGifUrl = path;
                    ExpPreviewPopup.showLargePreview(skinProvider, expItem);

                } else {
                    ExpPreviewPopup.dismiss();
                }
            }
        };
        task.execute(picUrl);
        return true;
    }

    /**
     * Handles a tap. It prefers the GIF URL over the static one, and it closes the toolboard as
     * soon as the send is started, without waiting for an async download.
     */
    private void onItemClick(final SingleLayoutAdapter<ExpItem> adapter, int position) {
        final ExpItem expItem = adapter.getItem(position);
        if (expItem == null) {
            return;
        }
        String picUrl = "";
        if (!TextUtils.isEmpty(expItem.expPicGifUrl)) {
            picUrl = expItem.expPicGifUrl;
        } else {
            picUrl = expItem.expPicUrl;
        }
        // With neither URL set there is nothing to send, so the board just closes.
        if (TextUtils.isEmpty(picUrl)) {
            ToolboardManager.dismissBoard();
            return;
        }
        // When canSendExpression is false, sendExp gets a null path: no file is copied, an item
        // with empty paths is shared, no recent entry is added, and pingbacks are still logged.
        if (!ThirdExpressionManager.canSendExpression()) {
            sendExp(expItem, null);
            ToolboardManager.dismissBoard();
            return;
        }
        //http则需要先下载缓存
        if (picUrl.startsWith("http")) {
            // Remote images are fetched into Glide's cache in the background, and the local path
            // is then sent on the main thread.
            HttpAsyncTask<String, Integer, String> task = new HttpAsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String path = "";
                    try {
                        RequestBuilder<File> requestBuilder = Glide.with(context).downloadOnly().load(params[0]);
                        FutureTarget<File> futureTarget = requestBuilder.submit();
                        File imageFile = futureTarget.get();
                        path = imageFile.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        path = "";
                    }
                    return path;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // An empty result means the download failed. The toast names storage as the
                    // cause if storage is unavailable, and otherwise the network.
                    if (!TextUtils.isEmpty(result)) {
                        sendExp(expItem, result);
                    } else {
                        String tips = "";
                        if (!StorageUtil.isStorageAvailable(context)) {
                            tips = context.getResources().getString(R.string.exp_send_not_sdcard_error);
                        } else {
                            tips = context.getResources().getString(R.string.exp_send_net_error);
                        }
                        ToastUtil.getInstance(skinProvider).show(tips, Toast.LENGTH_SHORT);
                    }
                }
            };
            task.execute(picUrl);
        } else {
            // A URL not starting with http is taken as a local path and sent directly.
            sendExp(expItem, picUrl);
        }
        ToolboardManager.dismissBoard();
    }

    /**
     * Copies the file to a temporary location and shares it to the current app through
     * ThirdExpressionManager. It records the item as a recent GIF and logs pingbacks.
     */
    private void sendExp(ExpItem expItem, String path) {
        String filePath = "";
        if (!TextUtils.isEmpty(path)) {
            // getDisplayMode may start a storage permission request. The send is then dropped, and
            // the user has to tap again after granting.
            if (!getDisplayMode()) {
                return;
            }
            if (!StorageUtil.isStorageAvailable(context)) {
                String tips = context.getResources().getString(R.string.exp_send_not_sdcard_error);
                ToastUtil.getInstance(skinProvider).show(tips, Toast.LENGTH_SHORT);
                return;
            }
            // The shared item points at this temporary copy, not at the cache file or the URL.
            filePath = ScreenshotHelper.copyFileToTemp(context, path);
        }
        // A new ExpItem is built so the adapter's item keeps its remote URLs. Only the id and
        // extraText are carried over.
        ExpItem expItem2 = new ExpItem();
        expItem2.expItemId = expItem.expItemId;
        expItem2.expPicGifUrl = filePath;
        expItem2.expPicUrl = filePath;
        expItem2.selected = true;
        expItem2.extraText = expItem.extraText;
        ThirdExpressionManager.shareExp(expItem2, skinProvider, expInfo.qqPkgId);
        // Only sends with a real file are added to the recent GIF list.
        if (!TextUtils.isEmpty(path)) {
            ExpGifDatabase.getInstance(context).addRecentGif(expItem2);
        }
        reportPingback(expInfo, expItem.extraText);
    }

    /**
     * Logs three pingback events and a stat count for one sent GIF. The first event depends on the
     * target editor's package, then b529 is always logged, and the last event depends on
     * extraText.
     */
    public static void reportPingback(ExpInfo info, String extraText) {
        EditorInfo editorInfo = ExpressionInputController.getEditorInfo();
        // With no editor info, the package is treated as empty and falls to the last branch
        // (b532).
        String packageName = editorInfo == null ? "" : editorInfo.packageName;
        if ("com.tencent.mm".equals(packageName)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b531");
        } else if (ExpressionInputController.isQqPackage(packageName)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b530");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b532");
        }
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b529");
        // extraText is compared case-insensitively with two fixed source names. Any other value,
        // including null, logs b536.
        if ("weshine".equalsIgnoreCase(extraText)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b534");
        } else if ("51gif".equalsIgnoreCase(extraText)) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b535");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b536");
        }
        // The stat counter is skipped when there is no package info.
        if (info != null) {
            StatCache.getInstance().increment(info.expPkgId, info.expName);
        }
    }

    /**
     * Requests page this.page of the package's GIF list. onLoadMore has already advanced
     * this.page, so each failure path here or in the parser rolls it back by one.
     */
    private void loadPage(int page) {
        if (expInfo == null) {
            return;
        }
        // For a later page while offline, the increment is undone; for example page 3 goes to 4 in
        // onLoadMore and back to 3 here. Page 1 is still requested offline and fails through
        // onError.
        if (this.page > 1 && !DictConfigClient.isNetworkAvailable(context)) {
            this.page--;

            getMode();
            // Ending the refresh after 300 ms lets the load-more footer appear before it is
            // hidden.
            recyclerView2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.endRefreshing();
                    }
                }
            }, 300);
            ToastUtil.makeText(context, R.string.skin_tip_no_wifi, Toast.LENGTH_SHORT).show();
            return;
        }
        // A first-page load turns load-more back on, in case an earlier empty page turned it off.
        if (page == 1) {
            refreshLayout.setLoadMoreEnable(true);
        }
        JsonDataParser jsonDataParser = new JsonDataParser() {
            @Override
            public void onResult(Object result) {
                showGifInfo((GifExpManager.GifInfo) result);
            }

            @Override
            public Object parseResult(Object result) throws AppException {
                GifExpManager.GifInfo gifInfo = (GifExpManager.GifInfo) result;
                return processInfo(gifInfo);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (GifTab.this.page == 1) {
                    onDeleteConfirm();
                }
            }

            public GifExpManager.GifInfo processInfo(GifExpManager.GifInfo gifInfo) throws AppException {
                if (gifInfo != null && CollectionUtils.isNotEmpty(gifInfo.items)) {
                    for (ExpItem expItem : gifInfo.items) {
                        if (expItem != null) {
                            expItem.expPicText = expInfo.expName;
                            expItem.expPkgId = expInfo.expPkgId;
                        }
                    }
                }
                return (GifExpManager.GifInfo) super.parseResult(gifInfo);
            }

            // Applies a result. It stops the footer and shows the grid, then replaces the list for
            // page 1 or appends for later pages.
            public void showGifInfo(final GifExpManager.GifInfo gifInfo) {
                super.onResult(gifInfo);
                if (refreshLayout != null) {
                    refreshLayout.endRefreshing();
                }
                getMode();
                // An empty later page means the end of the list: the page is rolled back, a "no
                // more" toast is shown and load-more is disabled. An empty first page shows the
                // empty view.
                if (gifInfo == null || !CollectionUtils.isNotEmpty(gifInfo.items)) {
                    if (GifTab.this.page > 1) {
                        GifTab.this.page--;
                        getMode();
                        ToastUtil.makeText(context, R.string.exp_tip_no_more, Toast.LENGTH_SHORT).show();
                        refreshLayout.setLoadMoreEnable(false);
                    } else {
                        onEditConfirm();
                    }
                    return;
                }
                if (GifTab.this.page == 1) {
                    // For page 1 the list is replaced and the scroll to the top is posted so it
                    // runs after layout.
                    adapter3.replaceAll(gifInfo.items);
                    adapter3.notifyDataSetChanged();
                    recyclerView2.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView2.scrollToPosition(0);
                        }
                    });
                } else {
                    // Later pages are appended after 300 ms, giving the footer time to close
                    // before the list grows.
                    recyclerView2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter3.addAll(gifInfo.items);
                            adapter3.notifyDataSetChanged();
                        }
                    }, 300);
                }
            }

            // A failed first page shows the empty view. A failed later page rolls this.page back
            // and offers a retry toast, so the next load-more asks for the same page again.
            @Override
            public void onError(AppException exception) {
                super.onError(exception);
                if (refreshLayout != null) {
                    refreshLayout.endRefreshing();
                }
                if (GifTab.this.page == 1) {
                    onEditConfirm();
                } else {
                    GifTab.this.page--;
                    getMode();
                    ToastUtil.makeText(context, R.string.skin_tip_retry, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Passes this.page, so the value advanced by onLoadMore is what gets requested.
        GifExpManager.requestImageList(expInfo.expPkgId, expInfo.expName, this.page, jsonDataParser);
    }

    /**
     * Left empty because pull-down refresh is disabled in getView.
     */
    @Override
    public void onRefresh(BGARefreshLayout refreshLayout) {
    }

    /**
     * Advances to the next page before loading it. loadPage and its parser undo this on failure or
     * an empty page.
     */
    @Override
    public boolean onLoadMore(BGARefreshLayout refreshLayout) {
        ++page;
        loadPage(page);
        return true;
    }

    /**
     * Attaches the shared item touch listener. Taps, long presses, slide-to-switch previews and
     * press highlights are all driven from raw motion events rather than per-item click listeners.
     */
    private void setupTouchListener(RecyclerView recyclerView) {
        if (touchListener2 == null) {
            touchListener2 = new RecyclerView.OnItemTouchListener() {
                // Pending long-press action, posted on ACTION_DOWN and removed on movement, up or
                // cancel.
                private Runnable longPressTask;
                // Cell currently drawn as pressed, so its background can be put back later.
                private View pressedView;
                private PointF downLocal = new PointF();//button 按下时，触摸点在局部坐标系的坐标
                private PointF downRaw = new PointF();//button 按下时，触摸点在全局坐标系的坐标
                // Last move position in local coordinates; cleared together with the down
                // positions.
                private PointF moveLocal = new PointF();

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    int action = e.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            //保存down 时，触摸点在全局坐标系的坐标
                            moved2 = false;
                            downRaw.set(e.getRawX(), e.getRawY());
                            //保存down 时，触摸点在button 上的坐标
                            downLocal.set(e.getX(), e.getY());
                            // Finds the first visible child under the finger that has an item,
                            // records it as pressed and schedules the long press for it.
                            int count = rv.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View innerView = rv.getChildAt(i);
                                boolean isTouch = isTouchInView(innerView, e);
                                final int position = rv.getChildAdapterPosition(innerView);
                                // currentPosition is -1 after every up or cancel, so a new gesture
                                // accepts any cell. During one gesture it stops the same cell from
                                // being set up twice.
                                if (isTouch && currentPosition != position) {
                                    final ExpItem expItem = adapter3.getItem(position);
                                    if (expItem == null) {
                                        continue;
                                    }
                                    pressedPosition2 = position;
                                    pressedView = innerView;
                                    final View finalInnerView = innerView;
                                    currentPosition = position;
                                    // After the system long-press timeout, this marks the long
                                    // press, locks the pager, highlights the cell and starts its
                                    // preview.
                                    longPressTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            longPressed2 = true;
                                            skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
                                            DeprecatedViewHelper.setBackground(finalInnerView, pressedDrawable);
                                            onItemLongClick(adapter3, position);
                                        }
                                    };
                                    handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                                    break;
                                }
                            }
                            break;
                        // A tap needs no long press, a pressed cell, an up inside the touch radius
                        // of the down point and no movement beyond the 1/20 threshold.
                        case MotionEvent.ACTION_UP:
                            if (!longPressed2 && pressedPosition2 != -1 && isInTouchRadius(downLocal, e) && !moved2) {
                                onItemClick(adapter3, pressedPosition2);
                            }
                            currentPosition = -1;
                        // ACTION_UP falls through to this case on purpose, so a tap gets the same
                        // cleanup as a cancel.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (pressedView != null) {
                                DeprecatedViewHelper.setBackground(pressedView, normalDrawable2);
                            }
                            if (longPressTask != null) {
                                handler.removeCallbacks(longPressTask);
                            }
                            // Closes any preview, schedules the toolboard hide in 3000 ms, unlocks
                            // the pager and resets all press state for the next gesture.
                            ExpPreviewPopup.dismiss();
                            handler.postDelayed(getHideToolboardRunnable(), 3000);

                            skinProvider.getExpressionPanel().getViewPager().setScrollable(true);
                            pressedPosition2 = -1;
                            currentPosition = -1;
                            longPressed2 = false;
                            moved2 = false;
                            //将移动坐标 清零
                            downLocal.set(0, 0);
                            moveLocal.set(0, 0);
                            downRaw.set(0, 0);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //移动超过列表高度的1/20视为移动
                            if (Math.abs(e.getRawY() - downRaw.y) > rv.getHeight() / 20 || Math.abs(e.getRawX() - downRaw.x) > rv.getHeight() / 20) {
                                moved2 = true;
                            }
                            float x = e.getRawX();
                            float y = e.getRawY();
                            moveLocal.set(e.getX(), e.getY());
                            // The larger of the x and y distances from the down point is compared
                            // with the system touch slop. Passing the slop cancels a long press
                            // that has not yet fired.
                            int moveValue = (int) Math.max(Math.abs(downRaw.x - x), Math.abs(downRaw.y - y));
                            //移动某个距离。
                            if (moveValue >= ViewConfiguration.get(context).getScaledTouchSlop()) {
                                if (longPressTask != null) {
                                    handler.removeCallbacks(longPressTask);
                                }
                                //长按状态下随手指切换预览的表情
                                if (longPressed2) {
                                    int count1 = rv.getChildCount();
                                    for (int i = 0; i < count1; i++) {
                                        View innerView1 = rv.getChildAt(i);
                                        boolean isTouch = isTouchInView(innerView1, e);
                                        final int position1 = rv.getChildAdapterPosition(innerView1);
                                        // During an active long press, sliding onto another cell
                                        // moves the highlight to it and starts that cell's
                                        // preview. The currentPosition check keeps the preview
                                        // from reloading while the finger stays on one cell.
                                        if (isTouch && currentPosition != position1) {
                                            ExpItem expItem = adapter3.getItem(position1);
                                            if (expItem == null) {
                                                continue;
                                            }
                                            if (pressedView != null) {
                                                DeprecatedViewHelper.setBackground(pressedView, normalDrawable2);
                                            }
                                            pressedView = innerView1;
                                            currentPosition = position1;

                                            DeprecatedViewHelper.setBackground(pressedView, pressedDrawable);
                                            onItemLongClick(adapter3, position1);
                                            break;
                                        }
                                    }
                                }
                            }

                            // Claiming the event stream here keeps the list from scrolling while a
                            // preview is being dragged.
                            if (longPressed2) {
                                return true;
                            }
                            break;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                    int action = e.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            //保存down 时，触摸点在全局坐标系的坐标
                            moved2 = false;
                            downRaw.set(e.getRawX(), e.getRawY());
                            //保存down 时，触摸点在button 上的坐标
                            downLocal.set(e.getX(), e.getY());
                            int count = rv.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View innerView = rv.getChildAt(i);
                                // Clears highlights left on recycled or earlier-pressed cells
                                // before the new press is picked.
                                DeprecatedViewHelper.setBackground(innerView, normalDrawable2);
                                boolean isTouch = isTouchInView(innerView, e);
                                final int position = rv.getChildAdapterPosition(innerView);
                                if (isTouch && currentPosition != position) {
                                    final ExpItem expItem = adapter3.getItem(position);
                                    if (expItem == null) {
                                        continue;
                                    }
                                    pressedPosition2 = position;
                                    pressedView = innerView;
                                    final View finalInnerView = innerView;
                                    currentPosition = position;
                                    // Same long-press action as in the intercept path, but the
                                    // pager is locked after the preview starts.
                                    longPressTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            longPressed2 = true;
                                            DeprecatedViewHelper.setBackground(finalInnerView, pressedDrawable);
                                            onItemLongClick(adapter3, position);
                                            skinProvider.getExpressionPanel().getViewPager().setScrollable(false);
                                        }
                                    };
                                    handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                                    break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Same tap rule as the intercept path; a tap is sent only when no long
                            // press fired and the finger stayed in place.
                            if (!longPressed2 && pressedPosition2 != -1 && isInTouchRadius(downLocal, e) && !moved2) {
                                onItemClick(adapter3, pressedPosition2);
                            }
                            currentPosition = -1;
                        // Reached by fall-through from ACTION_UP as well, so every gesture end
                        // restores backgrounds, cancels the pending long press and resets state.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            if (pressedView != null) {
                                DeprecatedViewHelper.setBackground(pressedView, normalDrawable2);
                            }
                            if (longPressTask != null) {
                                handler.removeCallbacks(longPressTask);
                            }
                            ExpPreviewPopup.dismiss();
                            handler.postDelayed(getHideToolboardRunnable(), 3000);

                            skinProvider.getExpressionPanel().getViewPager().setScrollable(true);
                            pressedPosition2 = -1;
                            currentPosition = -1;
                            longPressed2 = false;
                            moved2 = false;
                            //将移动坐标 清零
                            downLocal.set(0, 0);
                            moveLocal.set(0, 0);
                            downRaw.set(0, 0);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //移动超过列表高度的1/20视为移动
                            if (Math.abs(e.getRawY() - downRaw.y) > rv.getHeight() / 20 || Math.abs(e.getRawX() - downRaw.x) > rv.getHeight() / 20) {
                                moved2 = true;
                            }
                            float x = e.getRawX();
                            float y = e.getRawY();
                            moveLocal.set(e.getX(), e.getY());
                            int moveValue = (int) Math.max(Math.abs(downRaw.x - x), Math.abs(downRaw.y - y));
                            //移动某个距离。
                            if (moveValue >= ViewConfiguration.get(context).getScaledTouchSlop()) {
                                if (longPressTask != null) {
                                    handler.removeCallbacks(longPressTask);
                                }
                                //长按状态下随手指切换预览的表情
                                if (longPressed2) {
                                    int count1 = rv.getChildCount();
                                    for (int i = 0; i < count1; i++) {
                                        View innerView1 = rv.getChildAt(i);
                                        boolean isTouch = isTouchInView(innerView1, e);
                                        final int position1 = rv.getChildAdapterPosition(innerView1);
                                        // Switches the highlighted cell and preview as the finger
                                        // slides during a long press.
                                        if (isTouch && currentPosition != position1) {
                                            ExpItem expItem = adapter3.getItem(position1);
                                            if (expItem == null) {
                                                continue;
                                            }
                                            if (pressedView != null) {
                                                DeprecatedViewHelper.setBackground(pressedView, normalDrawable2);
                                            }
                                            pressedView = innerView1;
                                            currentPosition = position1;

                                            DeprecatedViewHelper.setBackground(pressedView, pressedDrawable);
                                            onItemLongClick(adapter3, position1);
                                            break;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }

                // Left empty, so child requests to stop interception do not reset this listener's
                // state.
                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

                }
            };
        }
        // Removing first makes the add idempotent, so repeated calls from onModeChanged never
        // attach the listener twice.
        if (touchListener2 != null) {
            recyclerView.removeOnItemTouchListener(touchListener2);
            recyclerView.addOnItemTouchListener(touchListener2);
        }

    }

    /**
     * Returns whether sendExp may copy files now. From API 23 up to, but not including, API 29,
     * without the write-storage permission, it starts a permission request with explanatory
     * dialogs and returns false. On other API levels, or when the permission is held, it returns
     * true.
     */
    private boolean getDisplayMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29
                && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            PermissionManager.from(AppContext.getAppContext()).request(permissions).setFallbackStrategy(new
                    DelegatingStrategy("存储权限申请",
                    "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                    .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                    .execute();
            // The request runs asynchronously, so the current send is abandoned rather than
            // waiting for the user's answer.
            return false;
        }
        return true;
    }

}
