/*
 * Shows a horizontal strip of expression images above the keyboard and sends the one the user taps
 * into the current editor; a long press opens a bubble with repeated, rotated and per-character
 * send modes. attach and tryShow call togglePanel(true), which builds the views through onResume
 * and adds them to parent, and bindCrazyData then fills the adapter and records the keyword, trace
 * and editor type used by the reports. Each send renders any overlay text, hands the file to
 * ThirdExpressionManager.shareExp and tears the panel down with togglePanel(false). The area above
 * the list shows a use tip, a stick tip or a splash ad, chosen from counters kept in
 * SettingsManager.
 */
package com.tencent.qqpinyin.widget.keyboard_actionbar;

import android.content.res.ColorStateList;
import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.EmptyActivity;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.client.FloatingKeyboardController;
import com.tencent.qqpinyin.client.balloon.BalloonRenderer;
import com.tencent.qqpinyin.skinstore.helper.IoUtils;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.event.BooleanFlag;
import com.tencent.qqpinyin.event.BooleanValue;
import com.tencent.qqpinyin.event.ModeHolder;
import com.tencent.qqpinyin.event.ToggleStateEvent;
import com.tencent.qqpinyin.expression.ExpressionInputController;
import com.tencent.qqpinyin.expression.ThirdExpressionManager;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.night.NightModeFilter;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.screenstyle.QQRelativeLayout;
import com.tencent.qqpinyin.screenstyle.ScreenScaler;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skin.interfaces.SkinComponents;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.AdPlaceholderData;
import com.tencent.qqpinyin.skinstore.bean.SplashAdData;
import com.tencent.qqpinyin.skinstore.database.AdUrlUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.helper.SkinDownloader;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.helper.UrlPinger;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleFrameLayout;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubblePopupWindow;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleStyle;
import com.tencent.qqpinyin.skinstore.widge.horizontal.AbsHListView;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListView;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListViewExtend;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.thirdexp.CrazyDouTuCache;
import com.tencent.qqpinyin.thirdexp.ExpCrazyDouTuData;
import com.tencent.qqpinyin.thirdexp.ExpItem;
import com.tencent.qqpinyin.thirdexp.ExpRepository;
import com.tencent.qqpinyin.thirdexp.ExpTabHelper;
import com.tencent.qqpinyin.thirdexp.ExpTextItem;
import com.tencent.qqpinyin.thirdexp.gifrender.RotatedTextGifConverter;
import com.tencent.qqpinyin.thirdexp.gifrender.TextBitmapRenderer;
import com.tencent.qqpinyin.thirdexp.gifrender.TextGifConverter;
import com.tencent.qqpinyin.tip.InputController;
import com.tencent.qqpinyin.toolbar.items.ToolBarConfig;
import com.tencent.qqpinyin.toolboard.ToolboardManager;
import com.tencent.qqpinyin.toolboard.theme.ToolboardSkin;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.WindowUtil;
import com.tencent.qqpinyin.widget.CustomShadowDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CrazyDoutuPanel extends BaseActionBarView {
    /**
     * Built only once, in onResume, and only emptied by togglePanel(false), so it outlives each
     * panelView. Its bindItem reads the listener fields at bind time, so it picks up the listeners
     * that the latest onResume created.
     */
    private QuickAdapter<ExpItem> adapter;
    private QQRelativeLayout panelView;
    /**
     * Lives inside panelView and is replaced whenever onResume inflates a new panel after
     * togglePanel(false) has set panelView to null.
     */
    private HListView doutuList;
    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;
    /**
     * Set while togglePanel adds or removes the panel. bindCrazyData docks the candidate client on
     * the next frame only while this is set, and clears it there.
     */
    private boolean suppressSwitch;
    /**
     * Set when bindCrazyData auto-scrolls to the start. The scroll listener clears it at the first
     * scroll state other than 0.
     */
    private boolean autoScrollPending;
    /**
     * Set each time togglePanel(true) adds the panel, and consumed once by the first auto-send
     * bind, so the long-click tip is tried at most once per showing.
     */
    private boolean pendingLongClickTip;
    /**
     * Largest item count the user has seen, taken as first visible index plus visible count. It is
     * reported as max_count, and resetState sets it back to 0.
     */
    private int maxCount;
    private View coverView;
    private FrameLayout tipsContainer;
    /**
     * Last data bound. tryShow rebinds it, but resetState nulls it after every report, so tryShow
     * dismisses the panel until new data is bound.
     */
    private ExpCrazyDouTuData crazyData;
    private View leftTabView;
    private BubblePopupWindow bubblePopup;
    /**
     * Target of the left tab. setActionUrl keeps it only when the new url is non-empty, and
     * onTipsClicked does nothing while it is empty.
     */
    private String actionUrl;
    private boolean tipsEnabled;
    /**
     * Editor type captured by bindCrazyData. Together with keyword and traceId it must be
     * non-empty before reportShowIfNeeded sends anything.
     */
    private String envId;

    @Override
    public boolean accepts(int scene) {
        // The panel accepts every scene value.
        return true;
    }

    @Override
    public int getType() {
        return 1002;
    }


    @Override
    public void onStartInput(EditorInfo attribute) {
    }

    /**
     * Builds the view tree only while panelView is null. togglePanel(false) nulls panelView, so
     * the next show re-inflates the layout and creates new listeners, while the adapter is kept.
     */
    @Override
    public void onResume() {
        if (null == this.panelView) {
            this.panelView = (QQRelativeLayout) LayoutInflater.from(context).inflate(R.layout.include_crazy_doutu_panel, parent, false);
            tipsContainer = this.panelView.findViewById(R.id.rl_crazy_doutu_tips);
            coverView = this.panelView.findViewById(R.id.v_cover_up_view);
            this.doutuList = this.panelView.findViewById(R.id.rv_crazy_doutu_view);
            leftTabView = this.panelView.findViewById(R.id.ll_crazy_left_tab);
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bindItem stores the item under the iv_exp_icon_front tag and the adapter
                    // position under the iv_exp_icon tag. The position becomes a 1-based index, so
                    // position 0 is reported as 1; a missing or non-integer tag falls back to 1.
                    final ExpItem item = (ExpItem) view.getTag(R.id.iv_exp_icon_front);
                    int mIndex;
                    try {
                        mIndex = (int) view.getTag(R.id.iv_exp_icon) + 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIndex = 1;
                    }
                    // Text template items (type 5 with a text item) and source type 10 already
                    // hold a local path in expPicUrl, so they are sent as they are. Any other item
                    // is a remote URL that must be fetched first.
                    if ((item.textItem != null && item.expType == 5) || item.sourceType == 10) {
                        final String text = item.expPicUrl;
                        sendExpImage(item, text, mIndex);
                    } else {
                        final int index = mIndex;
                        // Glide's downloadOnly().submit().get() blocks, so it runs in
                        // doInBackground. A failed download yields "", and sendExpImage returns at
                        // once on an empty path, so nothing is sent.
                        new HttpAsyncTask<String, Integer, String>() {
                            @Override
                            protected String doInBackground(String... strings) {
                                String src = strings[0];
                                try {
                                    File file = Glide.with(context).downloadOnly().load(src).submit().get();
                                    return file.getAbsolutePath();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return "";
                            }

                            @Override
                            protected void onPostExecute(String path) {
                                super.onPostExecute(path);
                                sendExpImage(item, path, index);
                            }
                        }.execute(item.expPicUrl);
                    }
                }
            };
            // Resolves the item and index the same way as a tap. The bubble opens only once a
            // non-empty path exists, which for remote items means after the background download
            // finishes.
            itemLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    final ExpItem item = (ExpItem) view.getTag(R.id.iv_exp_icon_front);
                    int mIndex;
                    try {
                        mIndex = (int) view.getTag(R.id.iv_exp_icon) + 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        mIndex = 1;
                    }
                    if ((item.textItem != null && item.expType == 5) || item.sourceType == 10) {
                        final String text = item.expPicUrl;
                        if (!TextUtils.isEmpty(text)) {
                            showLongClickBubble(view, item, text, mIndex);
                            // Stops the list's parent from taking over the rest of this gesture
                            // while the bubble opens above the item.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            decrementUsageCount();
                        }
                    } else {
                        final int index = mIndex;
                        new HttpAsyncTask<String, Integer, String>() {
                            @Override
                            protected String doInBackground(String... strings) {
                                String src = strings[0];
                                try {
                                    File file = Glide.with(context).downloadOnly().load(src).submit().get();
                                    return file.getAbsolutePath();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return "";
                            }

                            @Override
                            protected void onPostExecute(String path) {
                                super.onPostExecute(path);
                                if (!TextUtils.isEmpty(path)) {
                                    showLongClickBubble(view, item, path, index);
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                    decrementUsageCount();
                                }
                            }
                        }.execute(item.expPicUrl);
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // send the image.
                    return true;
                }
            };
            if (this.adapter == null) {
                this.adapter = new QuickAdapter<ExpItem>(context, R.layout.item_crazy_doutu_view) {
                    @Override
                    public void convert(AdapterHelper helper, ExpItem item, int position) {
                        bindItem(helper, item, position);
                    }

                    // Every binding tags the icon with its item and position and attaches the
                    // shared tap and long-press listeners, so the listeners need no lookup into
                    // the adapter.
                    public void bindItem(AdapterHelper helper, ExpItem item, int position) {
                        ImageView iconView = (ImageView) helper.getView(R.id.iv_exp_icon);
                        iconView.setColorFilter(NightModeFilter.getColorFilter());
                        ImageView frontView = (ImageView) helper.getView(R.id.iv_exp_icon_front);
                        iconView.setTag(R.id.iv_exp_icon_front, item);
                        iconView.setTag(R.id.iv_exp_icon, helper.getPosition());
                        iconView.setOnClickListener((View.OnClickListener) itemClickListener);
                        iconView.setOnLongClickListener((View.OnLongClickListener) itemLongClickListener);
                        if ((item.textItem != null && item.expType == 5) || item.sourceType == 10) {
                            if (!TextUtils.isEmpty(item.expPicUrl)) {
                                // A local path that starts with "file" is passed to Glide as a URI
                                // string, and any other local path is wrapped in a File. Remote
                                // images are cached as decoded resources and get 4-pixel rounded
                                // corners.
                                if (item.expPicUrl.startsWith("file")) {
                                    Glide.with(context).load(item.expPicUrl)
                                            .placeholder(R.drawable.picture_loading_panel)
                                            .error(R.drawable.picture_loading_panel)
                                            .disallowHardwareConfig()
                                            .into(iconView);
                                } else {
                                    Glide.with(context).load(new File(item.expPicUrl))
                                            .placeholder(R.drawable.picture_loading_panel)
                                            .error(R.drawable.picture_loading_panel)
                                            .disallowHardwareConfig()
                                            .into(iconView);
                                }
                            }
                        } else {
                            Glide.with(context).load(item.expPicUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .placeholder(R.drawable.picture_loading_panel)
                                    .error(R.drawable.picture_loading_panel)
                                    .transform(new RoundedCorners(4))
                                    .disallowHardwareConfig()
                                    .into(iconView);
                        }
                        // The front image carries the template text, drawn by TextBitmapRenderer
                        // with an empty replacement text. It is hidden and its bitmap cleared for
                        // items without text, because recycled rows would otherwise keep the
                        // previous overlay.
                        if (item != null && item.textItem != null) {
                            frontView.setVisibility(View.VISIBLE);
                            frontView.setColorFilter(NightModeFilter.getColorFilter());
                            frontView.setImageBitmap(TextBitmapRenderer.createTextBitmap(item.textItem, ""));
                        } else {
                            frontView.setVisibility(View.GONE);
                            frontView.setImageBitmap(null);
                        }
                        if (item.crazyAdInfo != null && item.crazyAdInfo.showAdLabel) {
                            helper.setVisible(R.id.tv_crazy_doutu_ad_desc, true);
                            helper.setBackgroundColor(R.id.tv_crazy_doutu_ad_desc, NightModeFilter.tintColor(0x4C000000));
                            helper.setTextColor(R.id.tv_crazy_doutu_ad_desc, NightModeFilter.tintColor(0xFFFFFFFF));
                        } else {
                            helper.setVisible(R.id.tv_crazy_doutu_ad_desc, false);
                        }
                        // Source type 8 records adId for the send and show reports. Its impression
                        // URLs are pinged once per bindCrazyData, which resets adReported before
                        // replacing the items.
                        if (item != null && item.sourceType == 8) {
                            adId = item.expItemId + "_" + item.sourceType;
                            if (!adReported) {
                                adReported = true;
                                if (item.crazyAdInfo != null) {
                                    UrlPinger.pingUrls(item.crazyAdInfo.impTrackUrls);
                                }
                            }
                        }
                        // Source type 7 is logged, counted and pinged once. The flag stays set
                        // until togglePanel(false) clears expTipReported on hide.
                        if (item != null && item.sourceType == 7) {
                            if (!expTipReported) {
                                expTipReported = true;
                                com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue(
                                        "c132",
                                        item.expItemId
                                );
                                recordExpUsage();
                                if (item.crazyAdInfo != null) {
                                    UrlPinger.pingUrls(item.crazyAdInfo.impTrackUrls);
                                }
                            }
                        }
                    }
                };
            }
            // Gap between items: 8 units times the smaller screen scale, for example 12 px at
            // scale 1.5.
            int dimenSpacing = (int) (8 * ScreenScaler.getMinScale());
            this.doutuList.setDividerWidth(dimenSpacing);
            this.doutuList.setAdapter(this.adapter);
            applyPanelColor();
            this.doutuList.setOnScrollListener(new AbsHListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsHListView view, int scrollState) {
                    if (scrollState != 0) {
                        if (autoScrollPending) {
                            autoScrollPending = false;
                        }
                    }
                    // pause image loading while flinging
                    if (scrollState == 2) {
                        Glide.with(context).pauseRequests();
                    } else {
                        Glide.with(context).resumeRequests();
                    }
                }

                @Override
                public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Keeps the furthest item reached. For example, with first visible 3 and 4
                    // visible, maxCount becomes at least 7, and scrolling back does not lower it.
                    maxCount = Math.max(firstVisibleItem + visibleItemCount, maxCount);
                }
            });
        }
    }

    /**
     * Adds one to the stored show count, stamps the current time, and then calls
     * hasPendingWrites(16) on SettingsManager.
     */
    private void recordExpUsage() {
        int times = SettingsManager.getInstance().getCrazyExpShowCount();
        SettingsManager.getInstance().setCrazyExpShowCount(++times);
        long nowTime = System.currentTimeMillis();
        SettingsManager.getInstance().setCrazyExpShowTime(nowTime);
        SettingsManager.getInstance().hasPendingWrites(16);
    }

    /**
     * Empty means no ad was bound; the reports add ad_id only when this is non-empty.
     */
    private String adId = "";
    private String keyword;
    private String traceId;
    /**
     * One pingback per showing of the tips; togglePanel(false) resets it.
     */
    private boolean tipsReported;
    private boolean adReported;
    private boolean expTipReported;
    /**
     * Picks the content of the tips area from two counters. If the use count is 0 and use tips are
     * enabled, the use tip is shown. Otherwise the stick count decides: 0 shows the stick tip
     * unless toolbar item 24 can be selected, in which case everything is hidden. Any non-zero
     * stick count hides the area, unless a splash ad is held and both counts are at most 0, which
     * shows the ad. For example, with use count 3, stick count 0 and item 24 unavailable, the
     * stick tip is shown and "b951" is logged once.
     */
    private void refreshTips(boolean resetState) {
        if (panelView == null) return;
        // Enabled data takes the whole panel and shows no tips at all.
        if (crazyData != null && crazyData.enabled) return;
        if (resetState) {
            // Marks this showing so that the next togglePanel(false) may count down the use-tip
            // counter in decrementTipCount.
            pendingCountdown = true;
        }
        int remaining = SettingsManager.getInstance().getStickTipsCount();
        int splashRemaining = SettingsManager.getInstance().getUseTipsCount();
        boolean showExp = false;
        if (splashRemaining != 0 || !SettingsManager.getInstance().isUseTipsEnabled()) {
            showExp = remaining == 0;
            if (remaining != 0) {
                if (splashAd == null || splashRemaining > 0 || remaining > 0) {
                    tipsContainer.removeAllViews();
                    tipsContainer.setVisibility(View.GONE);
                    return;
                }
                showSplashAd();
                return;
            }
            if (ToolBarConfig.canSelectItem(24)) {
                hideSplashAd();
                return;
            }
        }
        if (!tipsReported) {
            if (showExp) {
                PingbackLogger.getInstance(context).log("b951");
            } else {
                PingbackLogger.getInstance(context).log("b923");
            }
            tipsReported = true;
        }

        if (showExp) {
            showStickTips();
        } else {
            showUseTips();
        }
    }

    /**
     * Shows the splash ad in the tips area, but only with an image URL, a visible panel and both
     * tip counters at or below 0. A download-type ad on a non-Wi-Fi network is dropped for good
     * instead of shown.
     */
    private void showSplashAd() {
        if (splashAd == null) return;
        if (TextUtils.isEmpty(splashAd.getImageUrl()) || !isPanelShowing()) return;
        int remaining = SettingsManager.getInstance().getStickTipsCount();
        int splashRemaining = SettingsManager.getInstance().getUseTipsCount();
        if (remaining > 0 || splashRemaining > 0) return;
        SplashAdData.SplashAdObject adObject = splashAd.getFirstAdObject();
        if (adObject != null && adObject.downloadAd == 1 && !DictConfigClient.isWifi(context)) {
            splashAd = null;
            return;
        }
        View adView = LayoutInflater.from(context).inflate(R.layout.include_crazy_doutu_ad, tipsContainer, false);
        PointF scaleXY = ScreenScaler.getScreenScale();
        float minScale = Math.min(scaleXY.x, scaleXY.y);
        tipsContainer.setVisibility(View.VISIBLE);
        tipsContainer.removeAllViews();
        // The ad size is 260 by 144 units scaled per axis; for example, scale (1.5, 1.2) gives 390
        // by 172 px, with 9 px top and bottom margins.
        int adWidth = (int) (scaleXY.x * AD_WIDTH);
        int adHeight = (int) (scaleXY.y * AD_HEIGHT);
        // Carries the view size, the image size and the touch points, which AdUrlUtils later
        // substitutes into the click-tracking URLs. When the ad reports no image size, the view
        // size is used for both.
        AdPlaceholderData placeholder = new AdPlaceholderData();
        placeholder.viewWidth = String.valueOf(adWidth);
        placeholder.viewHeight = String.valueOf(adHeight);
        Pair<String, String> size = splashAd.getImageSize();
        if (size != null) {
            placeholder.imageWidth = size.first;
            placeholder.imageHeight = size.second;
        } else {
            placeholder.imageWidth = String.valueOf(adWidth);
            placeholder.imageHeight = String.valueOf(adHeight);
        }
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(adWidth, adHeight);
        adParams.topMargin = adParams.bottomMargin = (int) (scaleXY.y * AD_MARGINS);
        adParams.gravity = Gravity.RIGHT;
        tipsContainer.addView(adView, adParams);
        ImageView imgView = adView.findViewById(R.id.iv_crazy_doutu_ad_img);
        ImageView closeView = adView.findViewById(R.id.iv_crazy_doutu_ad_close);
        TextView textView = adView.findViewById(R.id.tv_crazy_doutu_ad_desc);
        imgView.setColorFilter(NightModeFilter.getColorFilter());
        int normalColor = NightModeFilter.tintColor(0xFFFFFFFF);
        closeView.setImageDrawable(
                BitmapHelper.createScaledResourceDrawable(context, R.drawable.bubble_close_btn, normalColor,
                        minScale, AD_TIP_ICON, AD_TIP_ICON)
        );
        DeprecatedViewHelper.setBackground(closeView, DrawableFactory.createPressedSelector(
                new ColorDrawable(0x4C000000),
                new ColorDrawable(0x7F000000))
        );
        textView.setTextColor(normalColor);
        DeprecatedViewHelper.setBackground(textView, new ColorDrawable(NightModeFilter.tintColor(0x4C000000)));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSplashAd();
                splashAd = null;
            }
        });
        String imageUrl = splashAd.getImageUrl();
        Glide.with(context).load(imageUrl).into(imgView);
        // remember touch coordinates for the click url placeholders
        imgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    // Action 0 is a down and 1 is an up. Returning false lets the click listener
                    // below still fire.
                    case 0:
                        placeholder.downX = String.valueOf(motionEvent.getX());
                        placeholder.downY = String.valueOf(motionEvent.getY());
                        break;
                    case 1:
                        placeholder.upX = String.valueOf(motionEvent.getX());
                        placeholder.upY = String.valueOf(motionEvent.getY());
                        break;
                }
                return false;
            }
        });
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tips area closes before the click is handled. Click tracking and the "c129"
                // log run only when handleSplashClick reports success, and the ad is dropped in
                // every case.
                hideSplashAd();
                if (handleSplashClick(splashAd)) {
                    if (placeholder != null) {
                        List<String> link = AdUrlUtils.replacePlaceholders(splashAd.getClickTrackUrls(), placeholder);
                        UrlPinger.pingUrls(link);
                    } else {
                        UrlPinger.pingUrls(splashAd.getClickTrackUrls());
                    }
                    com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue(
                            "c129", splashAd.getCreativeId()
                    );
                }
                splashAd = null;
            }
        });
        // Impression pings, the log entry and the cache's ad countdown happen once per showing;
        // togglePanel(false) clears splashShown.
        if (!splashShown) {
            splashShown = true;
            UrlPinger.pingUrls(splashAd.getImpTrackUrls());
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue(
                    "c128", splashAd.getCreativeId()
            );
            CrazyDouTuCache.getInstance(context).decrementAdCount();
        }
    }

    /**
     * Besides removing the tip views, stores -1 as the stick count. refreshTips then sees a
     * non-zero count and keeps the area hidden unless a splash ad is held and the use count is at
     * most 0.
     */
    private void hideSplashAd() {
        if (tipsContainer != null) {
            tipsContainer.removeAllViews();
            tipsContainer.setVisibility(View.GONE);
        }
        SettingsManager.getInstance().setStickTipsCount(-1);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void attach(SkinComponents skin, ViewGroup parent) {
        super.attach(skin, parent);
        // The panel is shown as soon as the view is attached, before any data is bound.
        togglePanel(true);
    }

    @Override
    public void dismiss(boolean softKeyboard) {
        togglePanel(false);
    }

    @Override
    public boolean tryShow() {
        // Shows and rebinds only when the last data has items, the input context is not empty and
        // the mode is enabled in settings; every other case dismisses. It returns true in every
        // case.
        if (crazyData != null && CollectionUtils.isNotEmpty(crazyData.items)) {
            if (!ExpTabHelper.isInputContextEmpty(skin)) {
                if (SettingsManager.getInstance().isCrazyDoutuEnabled()) {
                    togglePanel(true);
                    bindCrazyData(crazyData, false);
                } else {
                    dismiss(false);
                }
            } else {
                dismiss(false);
            }
        } else {
            dismiss(false);
        }
        return true;
    }

    @Override
    protected void refresh() {
    }


    @Override
    public boolean isPanelShowing() {
        // The list id is found under parent only while panelView is attached there, which
        // togglePanel controls.
        return parent != null && parent.findViewById(R.id.rv_crazy_doutu_view) != null;
    }

    public boolean isShowingPanel() {
        return isPanelShowing() && hasCrazyData();
    }

    private boolean hasCrazyData() {
        return crazyData != null && crazyData.enabled;
    }


    @Override
    public void onSkinChanged() {
        // Tips are refreshed without resetState, so a skin change does not mark a new showing for
        // the use-tip countdown.
        refreshTips(false);
        applyPanelColor();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void applyPanelColor() {
        if (panelView != null) {
            ToolboardSkin skinConfig = SkinManager.getInstance().getToolboardConfig();
            // The panel background follows the toolboard skin color, and the left tab is rebound
            // so its listener and state match the current url.
            DeprecatedViewHelper.setBackground(panelView, new ColorDrawable(skinConfig.getBackgroundColor()));
            updateTipsBinding();
        }
    }

    @Override
    public void onThemeChanged() {
        applyPanelColor();
    }

    @Override
    public void onRebuild() {
        dismiss(false);
    }

    /**
     * The enabled flag is stored even when the url is empty; the url is kept only when non-empty.
     * The call then tries a show report, which clears the bound report state if it sends.
     */
    public void setActionUrl(String url, boolean enabled) {
        this.tipsEnabled = enabled;
        if (!TextUtils.isEmpty(url)) {
            this.actionUrl = url;
            ExpTabHelper.updateVoiceTabState(leftTabView, actionUrl, tipsEnabled);
        }
        reportShowIfNeeded();
    }

    /**
     * Showing does work only when parent is empty or panelView is missing, so repeated show calls
     * do not add the panel twice. Hiding runs the use-tip countdown and tears the panel down only
     * when it is attached, but it always clears the adapter, tipsReported, the bubble and the
     * EventBus registration.
     */
    private void togglePanel(boolean show) {
        if (parent == null) return;
        if (show) {
            if (parent.getChildAt(0) == null || panelView == null) {
                suppressSwitch = true;
                onResume();
                parent.removeAllViews();
                parent.setVisibility(View.VISIBLE);
                parent.addView(panelView);
                pendingLongClickTip = true;
                registerEventBus();
            }
        } else {
            setBalloonHint2((BalloonRenderer) null);
            // Must run before pendingCountdown is cleared on the next line, because the countdown
            // applies only while that flag is set.
            decrementTipCount();
            pendingCountdown = false;
            if (adapter != null) {
                adapter.clear();
            }
            if (isPanelShowing()) {
                initialized = false;
                suppressSwitch = true;
                parent.removeAllViews();
                parent.setVisibility(View.GONE);
                // Dropping the view makes the next show inflate a fresh layout through onResume.
                panelView = null;
                if (FloatingKeyboardController.isFloatingEnabled()) {
                    skin.getCandidateClient().setDocked(false);
                }
                suppressSwitch = false;
                // A splash ad is kept for a later showing unless it was already displayed during
                // this one.
                if (splashShown) {
                    splashAd = null;
                }
                expTipReported = false;
                splashShown = false;
            }
            tipsReported = false;
            WindowUtil.dismissPopupSafely(bubblePopup);
            unregisterEventBus();
        }
    }

    /**
     * Anchors the tip to the third child currently in the list. The setting is turned off only
     * after the tip call returns, so a thrown exception leaves the tip to be tried on a later
     * showing.
     */
    private void showLongClickTip() {
        if (SettingsManager.getInstance().isLongClickTipsEnabled()) {
            try {
                Resources res = context.getResources();
                String tipText = res.getString(R.string.crazy_doutu_long_click_send_tips);
                View targetView = doutuList.getChildAt(2);
                InputController.getInstance(skin).showSelfCenterTip(skin, targetView, tipText);
                SettingsManager.getInstance().setLongClickTipsEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // the send modes sit side by side, parted only by their own line views
    private void setupListView(HListViewExtend listView) {
        listView.setDivider(null);
        listView.setDividerWidth(0);
    }

    /**
     * Text counts only when, after removing whitespace and invalid characters, it is 2 to 10
     * characters long. For example, "ab c" becomes "abc" (3 characters) and gets three modes,
     * while a single character or 11 characters gets only the repeat and rotate modes.
     */
    private void showLongClickBubble(View anchorView, final ExpItem item, final String path, final int position) {
        float density = ScreenScaler.getMinScale();
        boolean hasText = false;
        if (item != null && item.textItem != null) {
            String rawHint = StringHelper.removeWhitespace(item.textItem.text);
            String cleaned = StringHelper.stripInvalidChars(rawHint);
            if (!TextUtils.isEmpty(cleaned)) {
                int len = cleaned.length();
                if (len > 1 && len <= 10) hasText = true;
            }
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_crazy_doutu_long_click_send, null);
        BubbleFrameLayout bubbleFrame = contentView.findViewById(R.id.fl_crazy_doutu_send_bubble);
        HListViewExtend modeList = contentView.findViewById(R.id.lv_crazy_doutu_send_list);
        setupListView(modeList);
        List<Integer> modeData = new ArrayList<>();
        // the word-by-word mode is only offered for short texts
        int modeCount = hasText ? 3 : 2;
        for (int i = 0; i < modeCount; i++) {
            modeData.add(i);
        }
        QuickAdapter<Integer> modeAdapter = new QuickAdapter<Integer>(
            context, R.layout.item_crazy_doutu_long_click, modeData
        ) {
            @Override
            protected void convert(AdapterHelper helper, Integer item, int position) {
                bindItem(helper, item, position);
            }

            private float cornerRadius;
            private View.OnClickListener modeClickListener;

            @Override
            protected void init() {
                super.init();
                // Corner radius of each mode button: 6 units times the screen scale.
                cornerRadius = density * 6.0f;
                modeClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        // A tag that is missing or not an Integer closes the bubble without
                        // sending.
                        if (tag == null || !(tag instanceof Integer)) {
                            WindowUtil.dismissPopupSafely(bubblePopup);
                            return;
                        }
                        // A failed permission, storage or helper check closes the bubble without
                        // sending.
                        if (!checkSendPermission(path)) {
                            WindowUtil.dismissPopupSafely(bubblePopup);
                            return;
                        }
                        // The asset copy is made before dismissBubble hides the panel. The chosen
                        // mode then runs its sends on the repository executor.
                        String filePath = resolveAssetPath(path);
                        dismissBubble();
                        int mode = (int) tag;
                        switch (mode) {
                            case MODE_SEND_REPEAT:
                                sendRepeatedExp(item, filePath);
                                // The send count reported is 3 for repeat and 4 for rotate; for
                                // per-character sends it is the number of characters queued, which
                                // sendCharByChar returns before any image is sent.
                                reportSend(item, position, 3, "3");
                                break;
                            case MODE_SEND_ROTATE:
                                sendSplitExp(item, filePath);
                                reportSend(item, position, 4, "4");
                                break;
                            case MODE_SEND_WORD_BY_WORD:
                                int wordCount = sendCharByChar(item, filePath);
                                reportSend(item, position, wordCount, "n");
                                break;
                        }
                        WindowUtil.dismissPopupSafely(bubblePopup);
                    }
                };
            }

            protected void bindItem(AdapterHelper helper, Integer item, int position) {
                int iconRes;
                switch (item) {
                    case MODE_SEND_WORD_BY_WORD:
                        iconRes = R.drawable.ic_crazy_doutu_mode3;
                        break;
                    case MODE_SEND_ROTATE:
                        iconRes = R.drawable.ic_crazy_doutu_mode2;
                        break;
                    default:
                        iconRes = R.drawable.ic_crazy_doutu_mode1;
                        break;
                }
                // Every mode after the first shows its separator line, and the mode value selects
                // one of the three icons.
                helper.setVisible(R.id.v_crazy_doutu_mode_line, item.intValue() != 0);
                helper.setImageResource(R.id.iv_crazy_doutu_mode, iconRes);
                // The tag holds the mode value that modeClickListener switches on.
                helper.setTag(R.id.iv_crazy_doutu_mode, item);
                int bgColor = 0x40FFFFFF;
                int strokeColor = 0x0;
                helper.setBackground(R.id.iv_crazy_doutu_mode,
                        DrawableFactory.createRoundedRectWithStroke(bgColor, cornerRadius, strokeColor, 1)
                );
                helper.setOnClickListener(R.id.iv_crazy_doutu_mode, modeClickListener);
            }
        };
        modeList.setAdapter(modeAdapter);
        // The arrow is 8 units high and 12 wide, and the shadow uses the arrow height as its size.
        int arrowHeight = (int) (8 * density);
        bubbleFrame.setArrowHeight(arrowHeight);
        bubbleFrame.setArrowWidth(12 * density);
        bubbleFrame.setShadow(true,
                arrowHeight, 3, 0x4D3399FF
        );
        bubblePopup = new BubblePopupWindow(contentView, bubbleFrame);
        bubblePopup.setInputMethodMode(BubblePopupWindow.INPUT_METHOD_NOT_NEEDED);
        bubblePopup.setOutsideTouchable(true);
        final View finalAnchor = anchorView;
        // Posted so that the anchor's window position and height are measured. For example, an
        // anchor whose top is at y 900 and whose height is 120 gives a vertical offset of 780, and
        // the arrow is shifted 40 units to the left.
        finalAnchor.post(new Runnable() {
            @Override
            public void run() {
                try {
                    bubblePopup.setPadding(0);
                    int[] location = new int[2];
                    finalAnchor.getLocationInWindow(location);
                    int xOffset = (int) (-40 * density);
                    int yOffset = location[1] - finalAnchor.getHeight();
                    bubblePopup.setAnchorOffset(yOffset, 48);
                    bubblePopup.showArrowTo(finalAnchor, BubbleStyle.ArrowDirection.Down, 0, xOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Logged each time the bubble is built, even if showing it later fails inside the posted
        // runnable.
        com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c120"});
    }

    /**
     * Hides the panel before the bubble's send starts: it sets the editor selection to (1000,
     * 1000), tears the panel down, runs callback 5034 and redraws the keyboard.
     */
    private void dismissBubble() {
        skin.getInputController().sendSelection(1000, 1000);
        togglePanel(false);
        try {
            if (skin != null) {
                skin.getMessageHandler().handleCallback(5034, 0, 0);
            }
            skin.getAnimator().getKeyboardView().invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 to 28, a missing storage permission starts a request and returns false, so the
     * user has to send again after granting it. If storage is unavailable, a toast is shown and
     * false is returned. Exceptions from these checks are printed and ignored, and the final
     * result comes from the expression helper check.
     */
    private boolean checkSendPermission(String path) {
        if (TextUtils.isEmpty(path)) return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionManager.from(AppContext.getAppContext())
                            .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .setFallbackStrategy(new DelegatingStrategy(
                                    "存储权限申请",
                                    "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"
                            ))
                            .setStrategy(new ActivityStrategy(
                                    "存储权限申请",
                                    "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"
                            ))
                            .execute();
                    return false;
                }
            }
            if (!StorageUtil.isStorageAvailable()) {
                String tip;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tip = context.getResources().getString(R.string.exp_sdcard_not_found_send);
                } else {
                    tip = context.getResources().getString(R.string.exp_send_not_sdcard_error);
                }
                ToastUtil.getInstance(skin).show(tip, Toast.LENGTH_SHORT);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!ThirdExpressionManager.isEmotionHelperAvailable(skin)) {
            return false;
        }
        return true;
    }

    private void sendRepeatedExp(final ExpItem item, final String path) {
        // Delay between sends: 300 ms in the editor that
        // ExpressionInputController.isSogouExpressionEditor() reports, 1500 ms elsewhere.
        boolean sogouEditor = ExpressionInputController.isSogouExpressionEditor();
        final long SEND_DELAY = sogouEditor ? 300 : 1500;

        // Renders the text overlay once (GIF frames or a PNG), then shares the same file three
        // times. The first share is immediate, so with a 1500 ms delay the last one goes out about
        // 3 s later.
        ExpRepository.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String filePath = path;
                if (item != null && item.textItem != null) {
                    if (FileUtils.isGifFile(path)) {
                        TextGifConverter textGifConverter = new TextGifConverter(item.textItem, "");
                        filePath = textGifConverter.convertToGif(context, path);
                    } else {
                        filePath = renderTextExp(path, item.textItem, "");
                    }
                }
                // Only the id and the rendered path are copied into the item that is shared.
                ExpItem sendItem = new ExpItem();
                sendItem.expItemId = item.expItemId;
                sendItem.expPicGifUrl = filePath;
                sendItem.expPicUrl = sendItem.expPicGifUrl;
                for (int i = 0; i < REPEAT_SEND_COUNT; i++) {
                    if (i != 0) {
                        try {
                            Thread.sleep(SEND_DELAY);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ThirdExpressionManager.shareExp(sendItem, skin, 0);
                }
            }
        });
    }

    /**
     * Sends four copies rotated by 0, 90, 180 and 270 degrees. Each wait subtracts the time the
     * previous render and share took; for example, with a 1500 ms delay and a 400 ms render, the
     * next wait is 1100 ms, and none if rendering took longer than the delay.
     */
    private void sendSplitExp(final ExpItem item, final String path) {
        boolean sogouEditor = ExpressionInputController.isSogouExpressionEditor();
        final long SEND_DELAY = sogouEditor ? 300 : 1500;

        ExpRepository.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                long costTime = 0;
                for (int i = 0; i < SPLIT_SEND_COUNT; i++) {
                    if (i != 0) {
                        try {
                            long interval = SEND_DELAY - costTime;
                            if (interval > 0) {
                                Thread.sleep(interval);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    long start = System.currentTimeMillis();
                    boolean isGif = FileUtils.isGifFile(path);
                    final ExpItem sendItem = new ExpItem();
                    sendItem.expItemId = item.expItemId;
                    String filePath;
                    int degrees = i * 90;
                    if (isGif) {
                        // A GIF without text at 0 degrees is shared untouched; every other GIF
                        // goes through the rotating converter, and non-GIF files through
                        // TextBitmapRenderer.renderAndSave.
                        if (item.textItem == null && degrees == 0) {
                            filePath = path;
                        } else {
                            RotatedTextGifConverter converter = new RotatedTextGifConverter(degrees, item.textItem, "");
                            filePath = converter.convertToGif(context, path);
                        }
                    } else {
                        filePath = TextBitmapRenderer.renderAndSave(context, degrees, path, item.textItem);
                    }
                    sendItem.expPicGifUrl = filePath;
                    sendItem.expPicUrl = sendItem.expPicGifUrl;
                    ThirdExpressionManager.shareExp(sendItem, skin, 0);
                    costTime = System.currentTimeMillis() - start;
                }
            }
        });
    }

    /**
     * Returns the character count at once, while the images are sent later on the executor. It
     * returns 0 without sending when there is no text item or the cleaned text is empty.
     */
    private int sendCharByChar(final ExpItem item, final String path) {
        if (item == null || item.textItem == null) return 0;
        final String sourceText = StringHelper.removeWhitespace(item.textItem.text);
        final String text = StringHelper.stripInvalidChars(sourceText);
        if (TextUtils.isEmpty(text)) return 0;
        final int textLength = text.length();
        int charCount = textLength;

        boolean sogouEditor = ExpressionInputController.isSogouExpressionEditor();
        final long BY_WORD_DELAY = sogouEditor ? 300 : 1600;
        ExpRepository.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean isGif = FileUtils.isGifFile(path);
                long costTime = 0;
                // One image per character, each drawn with that single character. For example,
                // "abc" gives three images spaced 1600 ms apart minus the render time of the
                // previous one.
                for (int i = 0; i < textLength; i++) {
                    if (i != 0) {
                        try {
                            long interval = BY_WORD_DELAY - costTime;
                            if (interval > 0) {
                                Thread.sleep(interval);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    long start = System.currentTimeMillis();
                    String sword = String.valueOf(text.charAt(i));
                    String filePath;
                    if (isGif) {
                        TextGifConverter converter = new TextGifConverter(item.textItem, sword);
                        filePath = converter.convertToGif(context, path);
                    } else {
                        filePath = renderTextExp(path, item.textItem, sword);
                    }
                    ExpItem sendItem = new ExpItem();
                    sendItem.expItemId = item.expItemId;
                    sendItem.expPicGifUrl = filePath;
                    sendItem.expPicUrl = sendItem.expPicGifUrl;
                    ThirdExpressionManager.shareExp(sendItem, skin, 0);
                    costTime = System.currentTimeMillis() - start;
                }
            }
        });
        return charCount;
    }

    /**
     * Does nothing if parent is missing, the data is null or it has no items. The adapter exists
     * only after onResume, so before that only the layout, report fields and tips are updated.
     */
    public void bindCrazyData(final ExpCrazyDouTuData data, boolean autoSend) {
        if (parent == null || data == null) return;
        if (CollectionUtils.isEmpty(data.items)) return;
        crazyData = data;
        if (adapter != null) {
            final int count = CollectionUtils.size(data.items);
            adReported = false;
            adapter.replaceAll(data.items);
            // Auto send jumps back to the first item and counts at most the first five as seen;
            // for example, 3 items give maxCount 3. Without auto send, maxCount is set to 5.
            if (autoSend) {
                doutuList.post(new Runnable() {
                    @Override
                    public void run() {
                        doutuList.setSelection(0);
                        maxCount = Math.min(5, count);
                        autoScrollPending = true;
                        if (pendingLongClickTip) {
                            showLongClickTip();
                            pendingLongClickTip = false;
                        }
                    }
                });
            } else {
                maxCount = 5;
            }
        }
        if (skin.getAnimator() != null && skin.getAnimator().getInputView() != null) {
            // Posted so the input view has its measured width. The skin scale is cast to int
            // before negation, so a scale of 1.7 gives a bottom margin of -1.
            skin.getAnimator().getInputView().post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
                    layoutParams.bottomMargin = ((int) SkinManager.getInstance().getSkinScale()) * -1;
                    if (panelView == null) return;
                    try {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panelView.getLayoutParams();
                        if (params != null) {
                            params.width = skin.getAnimator().getInputView().getWidth();
                            panelView.setLayoutParams(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (coverView != null) {
            int visibility = ExpressionInputController.isWeixinEditor() ? View.VISIBLE : View.GONE;
            coverView.setVisibility(visibility);
        }
        // Report fields for reportShowIfNeeded, kept until resetState clears them.
        envId = ExpressionInputController.getEditorType();
        keyword = data.text;
        traceId = data.trace;
        refreshTips(true);
        if (FloatingKeyboardController.isFloatingEnabled()) {
            // Only when the panel has just been added or removed is the candidate client docked,
            // and this is done after the panel is laid out.
            if (suppressSwitch) {
                panelView.post(new Runnable() {
                    @Override
                    public void run() {
                        skin.getCandidateClient().setDocked(true);
                        suppressSwitch = false;
                    }
                });
            }
        }
        if (SettingsManager.getInstance().isModeOpenedTipsEnabled()) {
            final Resources res = context.getResources();
            String tipText = res.getString(R.string.tips_crazy_doutu_mode_opend);
            // The mode-opened toast is shown once and then turned off in settings.
            ToastUtil.getInstance(skin).show(tipText, Toast.LENGTH_LONG);
            SettingsManager.getInstance().setModeOpenedTipsEnabled(false);
        }
    }

    private void sendExpImage(final ExpItem item, final String path, final int position) {
        // An empty path, such as a failed download, sends nothing and leaves the panel open.
        if (TextUtils.isEmpty(path)) return;
        try {
            // Same storage checks as checkSendPermission, but failures return silently and
            // exceptions are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (!PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionManager.from(AppContext.getAppContext())
                            .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .setFallbackStrategy(new DelegatingStrategy(
                                    "存储权限申请",
                                    "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"
                            ))
                            .setStrategy(new ActivityStrategy(
                                    "存储权限申请",
                                    "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"
                            ))
                            .execute();
                    return;
                }
            }
            if (!StorageUtil.isStorageAvailable()) {
                final String tip;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tip = context.getResources().getString(R.string.exp_sdcard_not_found_send);
                } else {
                    tip = context.getResources().getString(R.string.exp_send_not_sdcard_error);
                }
                ToastUtil.getInstance(skin).show(tip, Toast.LENGTH_SHORT);
                return;
            }
        } catch (Exception e) {
        }

        // Copies any bundled asset, renders the text overlay off the main thread, and shares the
        // result in onPostExecute. The report, the selection change and the panel teardown below
        // run right away, before the share.
        new HttpAsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(final String... args) {
                final String url = args[0];
                String filePath = resolveAssetPath(url);
                if (item != null && item.textItem != null) {
                    if (FileUtils.isGifFile(filePath)) {
                        TextGifConverter textGifConverter = new TextGifConverter(item.textItem, "");
                        filePath = textGifConverter.convertToGif(context, filePath);
                    } else {
                        filePath = renderTextExp(filePath, item.textItem, "");
                    }
                }
                return filePath;
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);
                final ExpItem sendItem = new ExpItem();
                sendItem.expItemId = item.expItemId;
                sendItem.expPicGifUrl = filePath;
                sendItem.expPicUrl = sendItem.expPicGifUrl;
                ThirdExpressionManager.shareExp(sendItem, skin, 0);
            }
        }.execute(path);
        // Must run before the panel is hidden: reportSend reads crazyData and maxCount and then
        // clears them through resetState.
        reportSend(item, position, 1, "1");
        skin.getInputController().sendSelection(1000, 1000);
        togglePanel(false);
        refreshAfterSend();
        decrementUsageCount();
    }

    /**
     * Runs callback 5034 and redraws the keyboard and candidate views after a send; any exception
     * is printed and ignored.
     */
    private void refreshAfterSend() {
        try {
            if (skin != null) {
                skin.getMessageHandler().handleCallback(5034, 0, 0);
                skin.getAnimator().getKeyboardView().invalidate();
                if (skin.getAnimator().getCandidateView() != null) {
                    skin.getAnimator().getCandidateView().invalidate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs one "c108" JSON record per send. For example, item id 42 from source 8 gives exp_id
     * "42_8", and source 10 sets placeholder to 1. resetState runs even when no data was bound, so
     * a second send in the same showing reports nothing.
     */
    private void reportSend(ExpItem item, int position, int sendCount, String sendType) {
        try {
            if (crazyData != null) {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("trace", crazyData.trace);
                jsonObject.put("env", ExpressionInputController.getEditorType());
                jsonObject.put("keyword", crazyData.text);
                jsonObject.put("max_count", maxCount);
                jsonObject.put(
                        "exp_id",
                        item.expItemId + "_" + item.sourceType
                );
                jsonObject.put("position", position);
                jsonObject.put("exp_source", item.sourceType);
                jsonObject.put("template_count",
                        CrazyDouTuCache.getInstance(context).countItems()
                );
                jsonObject.put("send_count", sendCount);
                jsonObject.put("send_type", sendType);
                if (!TextUtils.isEmpty(adId)) {
                    jsonObject.put("ad_id", adId);
                }
                jsonObject.put("placeholder", item.sourceType == 10 ? 1 : 0);
                com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue(
                        "c108",
                        jsonObject.toString()
                );
                if (item.crazyAdInfo != null) {
                    // Ad items also ping their click-tracking URLs when sent.
                    UrlPinger.pingUrls(item.crazyAdInfo.clickTrackUrls);
                }
            }
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the use-tip counter to -1, so refreshTips no longer shows the use tip, and restores the
     * toolbar.
     */
    private void closeCrazyPanel() {
        if (tipsContainer != null && panelView.getChildCount() > 0) {
            tipsContainer.setVisibility(View.GONE);
            tipsContainer.removeAllViews();
        }
        SettingsManager.getInstance().setUseTipsCount(-1);
        if (skin != null) {
            skin.getMessageHandler().handleCallback(5034, 0, 0);
        }
        skin.getAnimator().getToolbar().setVisibility(View.VISIBLE);
        skin.getAnimator().getKeyboardView().invalidate();
    }

    /**
     * Needs a bound trace, editor type and keyword, plus at least one item seen. It logs a show
     * record under the same "c108" key as sends, with exp_id "0" and position 0, and then clears
     * the report state so it is sent only once.
     */
    private void reportShowIfNeeded() {
        if (TextUtils.isEmpty(traceId)) return;
        if (TextUtils.isEmpty(envId)) return;
        if (TextUtils.isEmpty(keyword)) return;
        if (maxCount <= 0) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("trace", traceId);
            jsonObject.put("env", envId);
            jsonObject.put("keyword", keyword);
            jsonObject.put("max_count", maxCount);
            jsonObject.put("exp_id", "0");
            jsonObject.put("position", 0);
            jsonObject.put("exp_source", 0);
            if (!TextUtils.isEmpty(adId)) {
                jsonObject.put("ad_id", adId);
            }
            jsonObject.put("template_count",
                    CrazyDouTuCache.getInstance(context).countItems()
            );
            if (crazyData != null) {
                jsonObject.put("placeholder", crazyData.isShowAd ? 1 : 0);
            }
            com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue(
                    "c108",
                    jsonObject.toString()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetState();
    }

    /**
     * Clears all report inputs and the bound data. Later reports skip until bindCrazyData runs
     * again, and tryShow dismisses in the meantime.
     */
    private void resetState() {
        this.envId = "";
        this.keyword = "";
        this.traceId = "";
        this.adId = "";
        this.crazyData = null;
        this.maxCount = 0;
    }

    /**
     * Returns null for an empty path and the path unchanged when there is no text style. Otherwise
     * it draws the text on the image and saves a PNG named after the current time in milliseconds.
     */
    private String renderTextExp(final String gifPath, ExpTextItem textItem, String text) {
        if (TextUtils.isEmpty(gifPath)) return null;
        if (textItem == null || TextUtils.isEmpty(textItem.style)) return gifPath;
        Bitmap bitmap = TextBitmapRenderer.drawTextOnFile(gifPath, textItem, text);
        String name = String.valueOf(System.currentTimeMillis()) + ".png";
        return ScreenshotHelper.saveBitmap(context, bitmap, name);
    }

    /**
     * Download ads try the deep link first. When a package name is given and that app is
     * installed, it returns true even if the link could not be opened. Without a package name, it
     * returns true only if the link was opened. Otherwise it installs an already downloaded APK or
     * starts or continues a download. Other ads open the deep link or the ad link in the in-app
     * browser. Only a null ad, missing storage or a missing network returns false.
     */
    private boolean handleSplashClick(SplashAdData data) {
        if (data == null) return false;
        SplashAdData.SplashAdObject adObject = data.getFirstAdObject();
        if (adObject == null) return false;
        if (adObject.downloadAd == 1 &&
                adObject.appInfo != null) {
            String link = adObject.link;
            String packageName = adObject.appInfo.pkgName;
            String deepLink = adObject.appInfo.deepLink;
            // open the installed app directly when a deep link is available
            if (!TextUtils.isEmpty(deepLink)) {
                if (!TextUtils.isEmpty(packageName)) {
                    if (AppPackageUtil.isPackageInstalled(context, packageName)) {
                        try {
                            if (openActionUrl(deepLink)) {
                                com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue(
                                        "c130",
                                        String.valueOf(adObject.creativeId)
                                );
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (openActionUrl(deepLink)) {
                        com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue(
                                "c130",
                                String.valueOf(adObject.creativeId)
                        );
                        return true;
                    }
                }
            }
            if (!StorageUtil.isStorageAvailable()) {
                Resources res = context.getResources();
                String tip = res.getString(R.string.crazy_doutu_no_sdcard_tips);
                ToastUtil.getInstance(skin).show(tip, Toast.LENGTH_SHORT);
                return false;
            }
            // The start, finish and install tracking URLs are saved to preferences so they can be
            // pinged outside this panel.
            PrefUtils.putString(context, "splash_dsurl", adObject.appInfo.dsUrl);
            PrefUtils.putString(context, "splash_dfurl", adObject.appInfo.dfUrl);
            PrefUtils.putString(context, "splash_sfurl", adObject.appInfo.sfUrl);
            long downloadId = 0;
            if (!TextUtils.isEmpty(packageName)) {
                downloadId = PrefUtils.getDownloadId(context, packageName);
            }
            DownloadManager downloadManager =
                    (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // an earlier download that finished is installed right away
            if (downloadId > 0) {
                try {
                    boolean exist = downloadManager
                            .openDownloadedFile(downloadId) != null;
                    if (exist) {
                        Uri uri = SkinDownloader.getDownloadedFileUri(context, downloadId);
                        if (SkinDownloader.installApk(context, uri)) {
                            UrlPinger.pingUrl(adObject.appInfo.dfUrl);
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!DictConfigClient.isNetworkAvailable(context)) {
                String tip = context.getResources().getString(R.string.exp_word_cloud_net_error);
                ToastUtil.getInstance(skin).show(tip, Toast.LENGTH_SHORT);
                return false;
            }
            Cursor cur = null;
            boolean downloading = false;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                cur = downloadManager.query(query);
                // Failed, paused or pending downloads are removed and started again; a running one
                // only shows the "downloading" toast.
                if (cur != null && cur.moveToFirst()) {
                    int columnIndex = cur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    int status = cur.getInt(columnIndex);
                    if (status == DownloadManager.STATUS_FAILED) {
                        downloadManager.remove(downloadId);
                    } else if (status == DownloadManager.STATUS_PAUSED) {
                        downloadManager.remove(downloadId);
                    } else if (status == DownloadManager.STATUS_PENDING) {
                        downloadManager.remove(downloadId);
                    } else if (status == DownloadManager.STATUS_RUNNING) {
                        downloading = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cur);
            }
            if (!downloading) {
                startApkDownload(context, link, packageName, adObject.appInfo.dsUrl, downloadManager);
                com.tencent.qqpinyin.report.sogou.PingbackLogger.logKeyValue(
                        "c131",
                        String.valueOf(adObject.creativeId)
                );
            } else {
                ToastUtil.makeText(context, R.string.splash_ad_downloadding, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (adObject.appInfo != null && !TextUtils.isEmpty(adObject.appInfo.deepLink)) {
                if (openActionUrl(adObject.appInfo.deepLink)) {
                    return true;
                }
            }
            if (!TextUtils.isEmpty(adObject.link)) {
                BoardEventBean event = new BoardEventBean();
                event.keyEasterTitle = adObject.title;
                event.actUrl = adObject.link;
                QQBrowserActivity.startWithBoard(context, event, true);
            }
        }
        return true;
    }

    /**
     * The VIEW intent is built only to check that some app can handle the URI; the launch itself
     * goes through EmptyActivity.
     */
    private boolean openActionUrl(String actionUrl) {
        if (TextUtils.isEmpty(actionUrl)) return false;
        Uri uri = Uri.parse(actionUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean handle = AppPackageUtil.canHandleIntent(context, intent);
        if (handle) {
            EmptyActivity.startWithUri(context, uri);
        }
        return handle;
    }

    /**
     * The APK goes to the public Downloads folder, named after the package, or guessed from the
     * link when no package is known. The id is stored per package and under two general keys, and
     * the start URL is pinged once the download is queued. Failures are printed and ignored.
     */
    private static void startApkDownload(final Context context, final String link,
                                         final String packageName, String startUrl, DownloadManager downloadManager) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            String apkFileName = packageName + ".apk";
            final String fileName = TextUtils.isEmpty(packageName)
                    ? URLUtil.guessFileName(link, null,
                    "application/vnd.android.package-archive") : apkFileName;
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    fileName);
            long downloadId = downloadManager.enqueue(request);
            if (!TextUtils.isEmpty(packageName)) {
                PrefUtils.saveDownloadId(context, packageName, downloadId);
            }
            PrefUtils.putLong(context, "extra_download_id", downloadId);
            UrlPinger.pingUrl(startUrl);
            PrefUtils.putLong(context, "splash_downloadId", downloadId);
            ToastUtil.makeText(context, R.string.splash_ad_downloadding, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String resolveAssetPath(String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith("file:///android_asset/expression/text/") && path.lastIndexOf("/") != -1) {
            // copy the bundled asset to a temporary file
            String fullFile = path.substring(path.lastIndexOf("/") + 1);
            String assetName = "expression/text/" + fullFile;
            String output = System.currentTimeMillis() + ".png";
            path = ScreenshotHelper.copyAssetToTemp(context, assetName, output);
        } else if (!TextUtils.isEmpty(path) && path.startsWith("file:///android_asset/expression/text/")) {
            path = "";
        }
        return path;
    }

    private void updateTipsBinding() {
        // Binds the left tab with the current url and enabled flag. A tap logs "c178" and opens
        // the url through onTipsClicked.
        ExpTabHelper.setupTabs(leftTabView, 0, actionUrl, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c178"});
                onTipsClicked();
            }
        }, tipsEnabled);
    }

    private void onTipsClicked() {
        if (!TextUtils.isEmpty(actionUrl)) {
            // Cancels the running expression search and sets the board source to 1 before playing
            // the url.
            skin.getAnimator().cancelExpSearch();
            SettingsManager.getInstance().setExpBoardSource(1);
            ExpTabHelper.playVoiceIfAllowed(actionUrl);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCrazyDoutuSwitchEventChange(BooleanValue event) {
        if (event == null) return;
        // Only a false value acts: it opens the tab url when only this tab exists, and otherwise
        // cancels the expression search.
        if (!event.getValue()) {
            if (ExpTabHelper.isCrazyDoutuTabOnly()) {
                onTipsClicked();
            } else {
                skin.getAnimator().cancelExpSearch();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMagicVoiceSwitchEventChange(ToggleStateEvent event) {
        updateTipsBinding();
    }

    /**
     * The isRegistered check matters because togglePanel(true) can register again, and EventBus
     * rejects registering the same subscriber twice.
     */
    private void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down only positive values; for example, 2 becomes 1 and then 0, after which
     * refreshTips can show the stick tip. A value of -1 stored by hideSplashAd is left alone.
     */
    private void decrementUsageCount() {
        int expTips = SettingsManager.getInstance().getStickTipsCount();
        if (expTips > 0) {
            SettingsManager.getInstance().setStickTipsCount(--expTips);
        }
    }

    /**
     * The use-tip counter counts down only for a showing marked by refreshTips(true), and never
     * below 0.
     */
    private void decrementTipCount() {
        int splashTips = SettingsManager.getInstance().getUseTipsCount();
        if (splashTips > 0 && pendingCountdown) {
            SettingsManager.getInstance().setUseTipsCount(--splashTips);
        }
    }

    /**
     * Set by refreshTips(true) and cleared by togglePanel(false) right after decrementTipCount has
     * used it.
     */
    private boolean pendingCountdown;
    /**
     * Read by refreshTips and showSplashAd. It is dropped after the ad is clicked or closed, when
     * a download ad meets a non-Wi-Fi network, and on hide once it has been shown.
     */
    private SplashAdData splashAd;
    /**
     * Limits impression reporting to once per showing; togglePanel(false) resets it.
     */
    private boolean splashShown;

    /**
     * Builds the use tip in the tips area. The margins are 12 units on top and -8 at the end; for
     * example, at scale 2 they are 24 and -16 px, so the tip extends a little past the container's
     * end edge.
     */
    private void showUseTips() {
        float dp = ScreenScaler.getMinScale();
        tipsContainer.setVisibility(View.VISIBLE);
        tipsContainer.removeAllViews();
        View tipView = LayoutInflater.from(context).inflate(
                R.layout.include_crazy_doutu_use_tips, tipsContainer, false);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        layoutParams.topMargin = (int) (dp * 12);
        int endMargin = (int) (dp * -8);
        MarginLayoutParamsCompat.setMarginEnd(layoutParams, endMargin);
        tipsContainer.addView(tipView, layoutParams);
        // colors
        int textNormal = NightModeFilter.tintColor(0xFFFFFFFF);
        int textSelect = NightModeFilter.tintColor(0x7FFFFFFF);
        int textCancel = NightModeFilter.tintColor(0xCCFFFFFF);
        int gradientStart = NightModeFilter.tintColor(0xFF8868FF);
        int gradientEnd = NightModeFilter.tintColor(0xFF588FFF);
        int tipBgShadow = NightModeFilter.tintColor(0x4D8868FF);
        int[] gradColors = new int[]{
                gradientStart, gradientEnd
        };
        ViewGroup root = tipView.findViewById(R.id.ll_crazy_doutu_use_root);
        // Gradient background with a 60-unit corner radius and a shadow 8 units wide, offset 4
        // units down.
        CustomShadowDrawable.setShadowDrawable(root, gradColors,
                60 * dp, tipBgShadow, (int) (8 * dp), 0, (int) (4 * dp));
        View line = tipView.findViewById(R.id.v_crazy_doutu_use_line);
        DeprecatedViewHelper.setBackground(line, new ColorDrawable(textSelect));
        TextView tvOk = tipView.findViewById(R.id.tv_crazy_doutu_use_ok);
        ColorStateList textColor = ColorBlendUtils.createColorStateList(textNormal, textSelect);
        tvOk.setTextColor(textColor);
        TextView tvCancel = tipView.findViewById(R.id.tv_crazy_doutu_use_cancel);
        ColorStateList textUnColor = ColorBlendUtils.createColorStateList(textCancel, textSelect);
        tvCancel.setTextColor(textUnColor);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUseConfirm();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onUseCancel();
            }
        });
    }

    /**
     * Builds the stick tip with the same layout rules as the use tip, plus a 36-unit icon beside
     * the confirm text and a close icon. Each icon uses a normal and a pressed color.
     */
    private void showStickTips() {
        float dp = ScreenScaler.getMinScale();
        tipsContainer.setVisibility(View.VISIBLE);
        tipsContainer.removeAllViews();
        View tipView = LayoutInflater.from(context).inflate(R.layout.include_crazy_doutu_stick_tips, tipsContainer, false);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        layoutParams.topMargin = (int) (dp * 12);
        int endMargin = (int) (dp * -8);
        MarginLayoutParamsCompat.setMarginEnd(layoutParams, endMargin);
        tipsContainer.addView(tipView, layoutParams);
        // colors
        int textNormal = NightModeFilter.tintColor(0xFFFFFFFF);
        int textSelect = NightModeFilter.tintColor(0x7FFFFFFF);
        int textCancel = NightModeFilter.tintColor(0xCCFFFFFF);
        int gradientStart = NightModeFilter.tintColor(0xFF8868FF);
        int gradientEnd = NightModeFilter.tintColor(0xFF588FFF);
        int tipBgShadow = NightModeFilter.tintColor(0x4D8868FF);
        int[] gradColors = new int[]{
                gradientStart, gradientEnd
        };
        ViewGroup root = tipView.findViewById(R.id.ll_crazy_doutu_stick_root);
        CustomShadowDrawable.setShadowDrawable(root, gradColors,
                60 * dp, tipBgShadow, (int) (8 * dp), 0, (int) (4 * dp));
        View line = tipView.findViewById(R.id.v_crazy_doutu_stick_line);
        DeprecatedViewHelper.setBackground(line, new ColorDrawable(textSelect));
        Drawable stickIcon = BitmapHelper.createScaledStatefulDrawable(context, R.drawable.ic_crazy_doutu_stick_icon,
                textNormal, textSelect, dp, 36, 36);
        TextView tvOk = tipView.findViewById(R.id.tv_crazy_doutu_stick_ok);
        tvOk.setCompoundDrawablePadding((int) (4 * dp));
        tvOk.setCompoundDrawablesWithIntrinsicBounds(stickIcon, null, null, null);
        ColorStateList textColor = ColorBlendUtils.createColorStateList(textNormal, textSelect);
        tvOk.setTextColor(textColor);
        ImageView tvCancel = tipView.findViewById(R.id.iv_crazy_doutu_stick_cancel);
        Drawable closeDrawable = BitmapHelper.createScaledStatefulDrawable(context, R.drawable.quick_phrase_close, textCancel, textSelect, dp, 36, 36);
        tvCancel.setImageDrawable(closeDrawable);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStickConfirm();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStickCancel();
            }
        });
    }

    /**
     * Logs the choice, restores the toolbar and posts a sticky BooleanFlag, so subscribers that
     * register later still receive it. hideSplashAd then sets the stick count to -1, which keeps
     * this tip from returning.
     */
    private void onStickConfirm() {
        PingbackLogger.getInstance(context).log("b952");
        try {
            if (skin != null) {
                skin.getMessageHandler().handleCallback(5034, 0, 0);
            }
            skin.getAnimator().getToolbar().setVisibility(View.VISIBLE);
            skin.getAnimator().getKeyboardView().invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        BooleanFlag event = new BooleanFlag();
        event.setFlag(true);
        EventBus.getDefault().postSticky(event);
        hideSplashAd();
    }

    /**
     * Cancelling also sets the stick count to -1 through hideSplashAd, and then explains the
     * choice in a toast.
     */
    private void onStickCancel() {
        PingbackLogger.getInstance(context).log("b953");
        hideSplashAd();
        try {
            Resources res = context.getResources();
            String tip = res.getString(R.string.crazy_doutu_stick_cancel_toast);
            ToastUtil.getInstance(skin).show(tip, Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing sets the use-tip counter to -1 before the mode-2 ModeHolder event is posted.
     */
    private void onUseConfirm() {
        PingbackLogger.getInstance(context).log("b924");
        closeCrazyPanel();
        ModeHolder mode = new ModeHolder();
        mode.setMode(2);
        EventBus.getDefault().post(mode);
    }

    private void onUseCancel() {
        // The keyword is read before reportShowIfNeeded, because that call clears crazyData
        // through resetState.
        String voiceUrl = "";
        if (crazyData != null && !TextUtils.isEmpty(crazyData.text)) {
            voiceUrl = voiceUrl + crazyData.text;
        }
        reportShowIfNeeded();
        PingbackLogger.getInstance(context).log("b925");
        closeCrazyPanel();
        togglePanel(false);
        try {
            // The mode is turned off in settings on the failure path too, so an exception from the
            // toast or toolboard calls cannot leave it enabled.
            SettingsManager.getInstance().setCrazyDoutuEnabled(false);
            final Resources res = context.getResources();
            String tipText = res.getString(R.string.tips_crazy_doutu_mode_closed);
            ToastUtil.getInstance(null).show(tipText, Toast.LENGTH_SHORT);
            ToolboardManager.dismissBoard();
            skin.getAnimator().getToolbar().refreshItem(24);
            ToolboardManager.clearBoardCache();
        } catch (Exception e) {
            SettingsManager.getInstance().setCrazyDoutuEnabled(false);
            e.printStackTrace();
        }
        ModeHolder mode = new ModeHolder();
        mode.setMode(1);
        // The mode-1 ModeHolder event is posted, and the saved keyword is then passed to
        // ExpTabHelper.playVoiceIfAllowed.
        EventBus.getDefault().post(mode);
        ExpTabHelper.playVoiceIfAllowed(voiceUrl);
    }

    /**
     * Number of copies sent in the repeat and rotate modes; the rotate mode turns each copy by a
     * further 90 degrees.
     */
    private static final int REPEAT_SEND_COUNT = 3;
    private static final int SPLIT_SEND_COUNT = 4;

    /**
     * Mode values are the adapter items 0 to modeCount - 1. The per-character mode (2) exists only
     * when the bubble offers three modes.
     */
    private static final int MODE_SEND_REPEAT = 0;
    private static final int MODE_SEND_ROTATE = 1;
    private static final int MODE_SEND_WORD_BY_WORD = 2;

    /**
     * Ad sizes in unscaled units, multiplied by the screen scale on each axis in showSplashAd; the
     * close icon size is multiplied by the smaller scale.
     */
    private static final float AD_WIDTH = 260.0f;
    private static final float AD_HEIGHT = 144.0f;
    private static final float AD_MARGINS = 8.0f;
    private static final int AD_TIP_ICON = 48;

}
