/*
 * Runs the DIY skin tab, which has an ad carousel, a row of background entrances, a "my works" row
 * of up to six skins, and four action buttons: camera, gallery, wallpaper search and color.
 * onViewCreated builds the views, and onActivityCreated starts the ad request. onSkinActionDone
 * fills "my works" either from a server sync merged with favorites or from local skins. Button
 * taps play a short scale pulse, then pass through login and storage-permission checks. A
 * permission result replays the stored pending action by its request code. Images then move
 * through onActivityResult: capture or pick, then crop, then filter, then the DIY editor.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface.LoginCallbackStub;
import com.tencent.qqpinyin.common.api.utils.ContextUtils;
import com.tencent.qqpinyin.easter.EasterImageLoader;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.event.EventSearchWallpaper;
import com.tencent.qqpinyin.expression.ApkInstaller;
import com.tencent.qqpinyin.expression.ExpManager;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.PairedEventReport;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.urihandler.UriHandlerFactory;
import com.tencent.qqpinyin.settings.AppProcessLauncher;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYCropActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDIYFilterActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinListActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinAdList;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.FileEntity;
import com.tencent.qqpinyin.skinstore.http.FileResponseHandler;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.http.Request;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.callback.SkinStoreNavigator;
import com.tencent.qqpinyin.skinstore.widge.ItemDecorationBuilder;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubblePopupWindow;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeRefreshListener;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeToLoadLayout;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.HomePrefUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;
import com.tencent.qqpinyin.widget.flowview.AutoFlowable;
import com.tencent.qqpinyin.widget.flowview.CircleFlowIndicator;
import com.tencent.qqpinyin.widget.flowview.ViewFlow;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Handles clicks for the four action buttons and the two "more" links. As a CheckableView, the
 * parent can re-trigger a works refresh through setChecked. As a SwipeRefreshListener, it answers
 * pull-to-refresh. As an AutoFlowable, it pauses and resumes the ad carousel.
 */
public class SkinDIYFragment extends BaseSkinSwitchFragment implements View.OnClickListener, CheckableView, SwipeRefreshListener, AutoFlowable {

    /**
     * Limits the first-visibility work in setUserVisibleHint to once per fragment instance.
     * showColorTip also keeps its own persisted preference flag, so the bubble appears at most
     * once across sessions.
     */
    private boolean colorTipShown;
    /**
     * Read in onRequestPermissionsResult and closed and cleared in onDestroy; each use is
     * null-checked.
     */
    private RequestPermissionDialog permissionDialog;

    /**
     * Holds the entrance, URI action and ad behind the most recent click, so that
     * onRequestPermissionsResult can replay it under codes 218, 219 and 222 once storage access is
     * granted.
     */
    private SkinAdList.Entrance pendingBgBean;
    private UriHandler pendingAction;
    private SkinAdList.SkinAd pendingAd;
    private SwipeToLoadLayout swipeLayout;
    private View recommendHeader, bgSectionLayout, myWorksLayout;
    private ViewFlow adFlowView;
    private CircleFlowIndicator flowIndicator;
    private RecyclerView bgRecommendList;
    private HListView myWorksList;
    private QuickAdapter<SkinAdList.SkinAd> adAdapter;
    private BaseRecyclerAdapter<SkinAdList.Entrance> bgAdapter;
    private QuickAdapter<SkinInfo> myWorksAdapter;

    private HomeListener hostActivityCallback;
    private Context context;
    private SkinStoreNavigator skinCallback;

    /**
     * Created on the first pull-to-refresh and reused after that. onDestroy removes it from the
     * swipe layout's queue.
     */
    private Runnable refreshTask;
    private ImageView cameraView, galleryView, searchView, colorView;
    private BubblePopupWindow colorTipBubble;

    /**
     * Read inside bgAdapter's init, so it is assigned before that adapter is constructed.
     */
    private int bgCornerRadius;
    private Animation rotateAnimation;
    private int myWorkCornerRadius;
    private View.OnClickListener myWorkClickListener;
    private Drawable selectedIndicatorDrawable;

    /**
     * Bound to the main looper. It carries the gallery login-success callback onto the UI thread,
     * and onDestroy clears it so nothing queued runs after destruction.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(Activity activity) {
        // A host activity that does not implement HomeListener makes this cast throw
        // ClassCastException. The listener is later asked whether guide mode is showing before
        // clicks are acted on.
        super.onAttach(activity);
        hostActivityCallback = (HomeListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attach context for adapters, Glide and managers. If the fragment has no parent
        // fragment, the cast yields null, and every use of skinCallback is null-checked.
        this.context = context;
        skinCallback = (SkinStoreNavigator) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The folded and normal layouts must both define every view id that the init methods look
        // up, because the same lookups run against either one.
        return inflater.inflate(FoldDeviceDetector.isFolded(getContext())
                        ? R.layout.fragment_skin_diy_fold
                        : R.layout.fragment_skin_diy,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies adaptive sizing to the content container before the child views are wired. The
        // three init steps then follow in order; the last one already triggers the first works
        // load through onSkinActionDone.
        AutoLayoutResolver.applyAdaptive($(view, R.id.ll_diy_content), false);

        initFlowViews(view);
        initActionViews(view);
        initBgAndWorksViews(view);
    }

    private void loadAdList() {
        // parseResult filters the list before it is delivered, and onResult then binds it. A
        // cancelled request is ignored; any other error hides both sections.
        SkinStoreManager.loadEntranceAds(new JsonDataParser<SkinAdList>() {

            @Override
            public void onResult(SkinAdList object) {
                applyAds(object);
            }

            @Override
            public SkinAdList parseResult(SkinAdList data) throws AppException {
                return filterAds(data);
            }

            public SkinAdList filterAds(SkinAdList list) throws AppException {
                // Uses an explicit iterator so ads can be removed during the walk without a
                // ConcurrentModificationException. An ad is dropped only when the context is
                // known, it names a package, and that package is already installed.
                if (list != null && CollectionUtils.isNotEmpty(list.ads)) {
                    Iterator<SkinAdList.SkinAd> iterator = list.ads.iterator();
                    while (iterator.hasNext()) {
                        SkinAdList.SkinAd ad = iterator.next();
                        // 过滤掉已安装的表情
                        if (context != null && !TextUtils.isEmpty(ad.pkgName) && AppPackageUtil.isPackageInstalled(context, ad.pkgName)) {
                            iterator.remove();
                        }
                    }
                }
                return (SkinAdList) super.parseResult(list);
            }

            public void applyAds(SkinAdList list) {
                // The response can arrive after the fragment is detached, and the view fields
                // would then no longer be valid to touch, so nothing is bound in that case.
                if (!isAdded()) {
                    return;
                }
                // Ends any pull-to-refresh spinner for both the empty and the filled outcome.
                swipeLayout.setRefreshing(false);
                if (list != null) {
                    if (CollectionUtils.isNotEmpty(list.ads)) {
                        recommendHeader.setVisibility(View.VISIBLE);

                        int size = list.ads.size();
                        adFlowView.setmSideBuffer(size);

                        adAdapter = createAdAdapter(context, list.ads);
                        // With one ad, the carousel is frozen on it: no indicator, no scrolling
                        // and no auto flow.
                        if (size == 1) {
                            flowIndicator.setVisibility(View.GONE);
                            adFlowView.setIsScroll(false);
                            adFlowView.stopAutoFlow();
                            adFlowView.setAdapter(adAdapter);
                        } else {
                            adFlowView.setFlowIndicator(flowIndicator);
                            adFlowView.setIsScroll(true);
                            adFlowView.setTimeSpan(1500);
                            // The adapter reports Integer.MAX_VALUE items and maps positions
                            // modulo the ad count. Starting at size*500 therefore lands on the
                            // first ad with room to swipe backward. For example, 3 ads start at
                            // position 1500, and 1500 % 3 = 0 gives ad 0.
                            adFlowView.setAdapter(adAdapter, size * 500);
                            flowIndicator.setVisibility(View.VISIBLE);

                            // Auto flow starts only when the tab is visible. Otherwise
                            // onResumeAutoFlow starts it later, on visibility or in onStart.
                            if (getUserVisibleHint()) {
                                adFlowView.startAutoFlow();
                            }
                        }
                    } else {
                        recommendHeader.setVisibility(View.GONE);
                    }

                    // Entrances are shown in their own section, independent of whether any ads
                    // came back; each section hides only when its own list is empty.
                    if (CollectionUtils.isNotEmpty(list.entrances)) {
                        bgSectionLayout.setVisibility(View.VISIBLE);
                        bgAdapter.setData(list.entrances);
                    } else {
                        bgSectionLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A null list hides both sections, just as a non-cancel error does.
                    recommendHeader.setVisibility(View.GONE);
                    bgSectionLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(AppException error) {
                // For a cancelled request, even the refresh spinner is left unchanged.
                if (error.type == AppException.ErrorType.CANCEL) {
                    return;
                }
                if (isAdded()) {
                    swipeLayout.setRefreshing(false);
                    recommendHeader.setVisibility(View.GONE);
                    bgSectionLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the tab view on each visible hint.
        if (getUserVisibleHint()) {
            PingbackLogger.logEvent(new String[]{"c31"});

            Context context = AppContextHolder.getInstance().getContext();
            if (context != null) {
                com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(context).log("b711");
            }

            // The first visible hint after attach refreshes "my works" and shows the color tip.
            // Hints that arrive before attach leave this.context null, so they skip this block and
            // leave colorTipShown false for a later try.
            if (!colorTipShown && this.context != null) {
                onSkinActionDone(false, "");
                showColorTip(colorView);
                colorTipShown = true;
            }
        }
        // 处理 AdAuto 自动切换
        if (getUserVisibleHint()) {
            onResumeAutoFlow();
        } else {
            onPauseAutoFlow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the carousel after the activity returns to the foreground, but only if this tab
        // is the visible one.
        if (getUserVisibleHint()) {
            onResumeAutoFlow();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onPauseAutoFlow();
    }

    @Override
    public void onResumeAutoFlow() {
        // Safe to call before the view exists, since adFlowView stays null until initFlowViews
        // runs. Also requires the visible hint.
        if (adFlowView != null && getUserVisibleHint()) {
            adFlowView.startAutoFlow();
        }
    }

    @Override
    public void onPauseAutoFlow() {
        if (adFlowView != null) {
            adFlowView.stopAutoFlow();
        }
        // Pausing also removes the color tip bubble, so it does not float over another tab.
        dismissColorTip();
    }

    private void initFlowViews(View view) {
        recommendHeader = $(view, R.id.fl_skin_recommend_header_container);
        swipeLayout = (SwipeToLoadLayout) $(view, R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);

        // 初始化广告轮播图
        adFlowView = (ViewFlow) $(view, R.id.exp_online_list_viewflow);
        adFlowView.setTag("view_flow_3");
        flowIndicator = (CircleFlowIndicator) $(view, R.id.exp_online_list_viewflowindic);
        // Stays hidden until applyAds knows there are at least two ads.
        flowIndicator.setVisibility(View.GONE);
    }

    private QuickAdapter<SkinAdList.SkinAd> createAdAdapter(Context context, List<SkinAdList.SkinAd> list) {
        // Builds an endlessly scrolling ad adapter. getCount reports Integer.MAX_VALUE, getItem
        // wraps the position onto the real list, and one click listener created in init is shared
        // by every page. The ad reaches the listener through a view tag.
        return new QuickAdapter<SkinAdList.SkinAd>(context,
                R.layout.item_skin_recommend_ads, list) {

            private View.OnClickListener itemClickListener;

            @Override
            protected void convert(AdapterHelper helper, SkinAdList.SkinAd item, int position) {
                bindAd(helper, item, position);
            }

            @Override
            public SkinAdList.SkinAd getItem(int position) {
                return getAdAt(position);
            }

            @Override
            protected void init() {
                super.init();
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 引导模式下不处理图片点击事件
                        if (hostActivityCallback != null && hostActivityCallback.isShowBaseModeWarmTip()) {
                            return;
                        }
                        // Reads back the ad that bindAd stored under the image id, so one shared
                        // listener serves every recycled page.
                        SkinAdList.SkinAd ad = (SkinAdList.SkinAd) v.getTag(R.id.iv_skin_recommend_ad);
                        if (ad != null) {
                            if (context != null) {
                                AppProcessLauncher.reportSkinTag(context.getApplicationContext(),
                                        String.valueOf(ad.adId), ad.adName);
                            }
                            handleAdClick(ad);
                            SettingProcessBroadcastReceiver.sendSettingBroadcast(QQPYInputMethodApplication.getApplictionContext(), 84);
                        }
                    }
                };
            }

            public SkinAdList.SkinAd getAdAt(int position) {
                // An empty or null list yields null rather than dividing by zero. Otherwise the
                // position wraps; for example, position 7 with 3 ads gives index 1.
                if (CollectionUtils.isEmpty(data)) {
                    return null;
                }
                return super.getItem(position % data.size());
            }

            protected void bindAd(AdapterHelper helper, SkinAdList.SkinAd item, int position) {
                // Binding is skipped when the context is no longer alive, because Glide cannot
                // start a load for a destroyed activity. The recycled page then keeps its earlier
                // image and tag.
                if (ContextUtils.isAlive(context)) {
                    helper.loadImage(R.id.iv_skin_recommend_ad,
                            Glide.with(context).load(item.adPic)
                                    .placeholder(R.drawable.ad_default)
                                    .error(R.drawable.ad_default)
                                    .disallowHardwareConfig());
                    // The view-tag key and the view id are the same resource id here. The click
                    // listener reads the tag back with that key.
                    helper.setTag(R.id.iv_skin_recommend_ad,
                            R.id.iv_skin_recommend_ad, item);
                    helper.setOnClickListener(R.id.iv_skin_recommend_ad, itemClickListener);
                }
            }

            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }
        };
    }

    /**
     * 处理皮肤配置广告点击逻辑
     */
    private void handleAdClick(SkinAdList.SkinAd ad) {
        // Dispatches on adType: 1 opens a skin list, 2 opens an in-app page, 3 hands the URL to
        // the system, 4 installs an expression package, and 5 routes the URL to a handler. Any
        // other value is ignored.
        switch (ad.adType) {
            case 1:
                // 进入皮肤列表页
                long defaultSkinId = skinCallback != null ? skinCallback.getSkinUsedId() : 0L;
                SkinListActivity.launch(context, defaultSkinId, ad.adId, ad.adName, 1);
                break;
            case 2:
                // 进入专题页面
                if (!TextUtils.isEmpty(ad.adUrl)) {
                    BoardEventBean bean = new BoardEventBean();
                    bean.actTitle = ad.adName;
                    bean.actUrl = ad.adUrl;
                    bean.actPicUrl = ad.adPic;
                    bean.keyEasterTitle = ad.adName;
                    QQBrowserActivity.startWithBoard(context, bean, true);
                }
                break;
            case 3:
                // 通过系统打开链接
                if (!TextUtils.isEmpty(ad.adUrl)) {
                    // Parsing or starting the VIEW intent can throw, for example when no app
                    // handles the URI. The exception is only printed, so the tap simply does
                    // nothing.
                    try {
                        Uri uri = Uri.parse(ad.adUrl);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 4:
                // 未安装时下载表情安装包
                boolean b = false;
                if (!TextUtils.isEmpty(ad.adUrl)) {
                    if (!TextUtils.isEmpty(ad.pkgName)) {
                        // 已安装
                        b = AppPackageUtil.isPackageInstalled(context, ad.pkgName);
                    }
                    // Stored before the permission check so that grant code 222 can start the same
                    // download.
                    pendingAd = ad;
                    if (!b) {
                        // When storage is unavailable, hasStoragePermission asks for it and
                        // returns false. The download then waits for onRequestPermissionsResult.
                        if (hasStoragePermission(222)) {
                            downloadExpression(ad);
                        }
                    }
                }
                break;
            case 5:
                // 通过 Uri 分发处理
                if (!TextUtils.isEmpty(ad.adUrl)) {
                    Uri uri = Uri.parse(ad.adUrl);
                    // The handler is built before the permission check, so grant code 219 can
                    // replay it. Only URLs containing "skindiy" require storage; all others are
                    // handled immediately.
                    pendingAction = UriHandlerFactory.create(uri, getActivity());
                    if (ad.adUrl.contains("skindiy")) {
                        if (!hasStoragePermission(219)) {
                            return;
                        }
                    }
                    if (pendingAction != null) {
                        pendingAction.handle();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wires the two "more" links, the horizontal background list with its adapter, and the "my
     * works" list with its adapter. It finishes by loading the works for the current skin id.
     */
    private void initBgAndWorksViews(View view) {
        bgRecommendList = (RecyclerView) $(view, R.id.rv_skin_diy_bg_recommend);
        myWorksList = (HListView) $(view, R.id.rv_skin_diy_my_works);

        bgSectionLayout = $(view, R.id.ll_skin_diy_bg);
        myWorksLayout = $(view, R.id.ll_skin_diy_my_works);

        TextView bgMore = (TextView) $(view, R.id.tv_skin_diy_bg_more);
        TextView myWorksMore = (TextView) $(view, R.id.tv_skin_diy_my_more);

        int textDefaultColor = 0xFF969CA6;
        // The pressed color keeps the same RGB as the default with alpha 0x7F, so pressed text and
        // arrow are dimmed to about half opacity.
        int textPressedColor = 0x7F969CA6;
        ColorStateList textColors = ColorBlendUtils.createPressedColorStateList(textDefaultColor, textPressedColor);
        Drawable arrowDrawable = BitmapHelper.createTintListDrawableFromResource(context, R.drawable.ic_skin_more_arrow, textColors);

        bgMore.setTextColor(textColors);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(bgMore, null, null, arrowDrawable, null);
        bgMore.setOnClickListener(this);

        // A fresh color list and tinted arrow are built for the second link, so the two links do
        // not share one drawable instance.
        textColors = ColorBlendUtils.createPressedColorStateList(textDefaultColor, textPressedColor);
        arrowDrawable = BitmapHelper.createTintListDrawableFromResource(context, R.drawable.ic_skin_more_arrow, textColors);

        myWorksMore.setTextColor(textColors);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(myWorksMore, null, null, arrowDrawable, null);
        myWorksMore.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        bgRecommendList.setLayoutManager(layoutManager);

        bgCornerRadius = AutoLayoutResolver.scaleHeight(55);
        // This scaled spacing is also reused as the divider width of the "my works" list, so both
        // rows keep equal gaps.
        int itemOffset = AutoLayoutResolver.scaleHeight(20);
        ItemDecorationBuilder itemDecoration = ItemDecorationBuilder.create()
                .setOrientation(RecyclerView.HORIZONTAL)
                .setIncludeEdge(false)
                .setSpacing(itemOffset)
                .build();
        bgRecommendList.addItemDecoration(itemDecoration);

        // Ignores taps in guide mode and repeated taps. Otherwise it remembers the tapped entrance
        // in pendingBgBean, so permission code 218 can reopen it, and starts the DIY editor for
        // that entrance.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 引导模式下不处理图片点击事件
                if (hostActivityCallback != null && hostActivityCallback.isShowBaseModeWarmTip()) {
                    return;
                }
                if (DebounceChecker.isRepeatedCall()) {
                    return;
                }
                pendingBgBean = (SkinAdList.Entrance) v.getTag(R.id.iv_skin_diy_bg);
                if (pendingBgBean != null) {
                    com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                            .log("b716");
                    SkinDIYActivity.startAction(getActivity(), 0, pendingBgBean.entranceId, 0);
                }
            }
        };
        bgAdapter = new BaseRecyclerAdapter<SkinAdList.Entrance>() {

            RoundedBorderTransformation borderTransform;
            RequestBuilder<Drawable> loadingRequest;

            // Builds the border transformation and the loading-image request once per adapter, and
            // shares them across every bound item.
            @Override
            protected void init() {
                super.init();

                int strokeColor = 0x1A000000;
                borderTransform = new RoundedBorderTransformation(bgCornerRadius, strokeColor, 1f);
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .transform(borderTransform);
                loadingRequest = Glide.with(context)
                        .load(Integer.valueOf(R.drawable.ic_skin_diy_loadding))
                        .apply(options);
            }

            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, SkinAdList.Entrance item, int position) {
                // Applies adaptive sizing per item, because each holder's view is inflated
                // separately from the fragment layout.
                AutoLayoutResolver.applyAdaptive(holder.getItemView(), false);
                ImageView content = (ImageView) holder.findView(R.id.iv_skin_diy_bg);

                // An empty icon URL starts no load, so a recycled view keeps whatever image it
                // showed before. The loading request serves as both thumbnail and error image.
                if (!TextUtils.isEmpty(item.entranceIcon)) {
                    Glide.with(content)
                            .load(item.entranceIcon)
                            .thumbnail(loadingRequest)
                            .error(loadingRequest)
                            .transform(borderTransform)
                            .into(content);
                }

                // The entrance travels to the shared click listener through this tag.
                content.setTag(R.id.iv_skin_diy_bg, item);
                content.setOnClickListener(onClickListener);
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_skin_diy_bg_recommend;
            }
        };
        bgRecommendList.setAdapter(bgAdapter);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
        myWorkCornerRadius = AutoLayoutResolver.scaleHeight(10);
        myWorksList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        myWorksList.setDividerWidth(itemOffset);

        myWorkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebounceChecker.isRepeatedCall()) {
                    return;
                }
                SkinInfo info = (SkinInfo) v.getTag(R.id.iv_skin_img);
                if (info != null) {
                    com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                            .log("b718");
                    SkinDetailActivity.startAction(getActivity(), "skin_homepage",
                            info.skinId, info.sourceUrl);
                }
            }
        };

        // 选中边框颜色 不透明度： 100% 颜色： RGB（ 51， 153， 255）
        int strokeColor = 0xFF3399FF;
        int tl, tr, br, bl;
        tl = tr = AutoLayoutResolver.scaleHeight(10);
        br = bl = AutoLayoutResolver.scaleHeight(10);
        float radii[] = new float[]{0, 0, tl, tr, 0, 0, br, bl};
        selectedIndicatorDrawable = DrawableFactory.createRoundRectShape(strokeColor, radii);
        // Binds each saved skin. Its badge and corner-label drawables are built once in init;
        // bindMyWork picks among them per item and loads the preview image.
        myWorksAdapter = new QuickAdapter<SkinInfo>(context,
                R.layout.item_skin_diy_my_recommend) {

            private int cornerRadius;
            private float[] cornerRadii;
            // 使用标识
            private Drawable usedDrawable;
            private Drawable usedLayerDrawable;
            // 选中边框
            private Drawable checkedDrawable;
            private Drawable checkedLayerDrawable;

            // 推荐标识
            private Drawable recommendDrawable;
            private Drawable recommendSelectedDrawable;

            @Override
            public void convert(AdapterHelper helper, SkinInfo item, int position) {
                bindMyWork(helper, item, position);
            }

            @Override
            protected void init() {
                super.init();
                cornerRadius = AutoLayoutResolver.scaleHeight(10);
                cornerRadii = new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius};
                // Solid green badge for skins that need an update, rounded on the corners chosen
                // by cornerRadii.
                usedDrawable = DrawableFactory.createRoundRectShape(0xFF0AC85A, cornerRadii);

                float[] radii = new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0};
                // This gradient sits under the solid badge in a LayerDrawable. Items with isLocal
                // set get the layered version, and the others get the plain one.
                GradientDrawable cmd = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5786AFF, 0xE5A35FFF}, radii);
                Drawable[] layers = new Drawable[]{cmd, usedDrawable};
                usedLayerDrawable = new LayerDrawable(layers);

                checkedDrawable = DrawableFactory.createRoundRectShape(0xFF339DFF, cornerRadii);
                layers = new Drawable[]{cmd, checkedDrawable};
                checkedLayerDrawable = new LayerDrawable(layers);
                float[] radii2 = new float[]{0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius};
                // The recommend label has two backgrounds. The one with radii2 is used while the
                // status badge is also visible, and the one with cornerRadii when it is not.
                recommendDrawable = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5A35FFF, 0xE5786AFF}, cornerRadii);
                recommendSelectedDrawable = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5A35FFF, 0xE5786AFF}, radii2);
            }

            public void bindMyWork(AdapterHelper helper, SkinInfo item, int position) {
                View itemView = helper.getConvertView();
                AutoLayoutResolver.applyAdaptive(itemView, false);

                View usedLtView = helper.getView(R.id.tv_skin_used);
                // containsSkin is asked with the skin id as a string. When it matches, the update
                // badge wins over the used badge, even if the item is checked.
                boolean hasTag = containsSkin(String.valueOf(item.skinId));
                boolean visible = hasTag || item.checked;

                // 显示需要更新
                if (hasTag) {
                    helper.setText(R.id.tv_skin_used, context.getResources().getString(R.string.skin_need_update));
                    DeprecatedViewHelper.setBackground(usedLtView, item.isLocal ? usedLayerDrawable : usedDrawable);
                } else if (item.checked) {
                    DeprecatedViewHelper.setBackground(usedLtView, item.isLocal ? checkedLayerDrawable : checkedDrawable);
                    helper.setText(R.id.tv_skin_used, context.getResources().getString(R.string.skin_used));
                }

                // Hides the badge when neither the update case nor the checked case holds. The
                // text and background from an earlier binding may remain, but they are not shown.
                helper.setVisible(R.id.tv_skin_used, visible);

                TextView recommend = (TextView) helper.getView(R.id.tv_skin_recommend);
                // Only isLocal items show the recommend label; applyDiyList fills isLocal from
                // isOfficialRecommend. Other items have their background cleared, so a recycled
                // view does not keep it.
                recommend.setVisibility(item.isLocal ? View.VISIBLE : View.GONE);
                if (item.isLocal) {
                    DeprecatedViewHelper.setBackground(recommend, visible ? recommendSelectedDrawable : recommendDrawable);
                } else {
                    DeprecatedViewHelper.setBackground(recommend, null);
                }

                ImageView picView = (ImageView) helper.getView(R.id.iv_skin_img);
                // Picks the image source in order: the local preview file, then the remote
                // sourceUrl, then a fixed placeholder.
                if (!TextUtils.isEmpty(item.previewPath)) {
                    File imageFile = new File(item.previewPath);
                    long skinId = item.skinId;
                    long rank = item.rank;
                    int strokeColor = 0x1A000000;
                    RoundedBorderTransformation borderTransform = new RoundedBorderTransformation(myWorkCornerRadius, strokeColor, 1f);
                    Glide.with(picView)
                            .load(imageFile)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .signature(new ObjectKey(skinId + "-" + rank))
                            .transform(borderTransform)
                            .into(picView);
                } else if (!TextUtils.isEmpty(item.sourceUrl)) {
                    int strokeColor = 0x1A000000;
                    RoundedBorderTransformation borderTransform = new RoundedBorderTransformation(myWorkCornerRadius, strokeColor, 1f);
                    Glide.with(picView)
                            .load(item.sourceUrl)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .transform(borderTransform)
                            .into(picView);
                } else {
                    picView.setImageResource(R.drawable.picture_loading_round);
                }

                picView.setTag(R.id.iv_skin_img, item);
                picView.setOnClickListener(myWorkClickListener);

                ImageView musicIv = (ImageView) helper.getView(R.id.iv_skin_music);
                ImageView animationIv = (ImageView) helper.getView(R.id.iv_skin_animation);

                // The container shows whenever any of the four flags is set. isDownloaded and
                // isUpdatable share one slot, so effectsCount ranges from 0 to 3, and at most two
                // icons appear.
                boolean isShowIcon = item.isSelected || item.isDownloaded || item.isUpdatable || item.showBorder;
                helper.setVisible(R.id.ll_skin_special_effects, isShowIcon);
                // Example: isSelected and isUpdatable set with showBorder clear gives 1 + 1 + 0 =
                // 2, so both icon views show, with the music icon first and the rotating icon
                // second.
                int effectsCount = (item.isSelected ? 1 : 0)
                        + ((item.isDownloaded || item.isUpdatable) ? 1 : 0)
                        + (item.showBorder ? 1 : 0);
                helper.setVisible(R.id.iv_skin_music, effectsCount > 0);
                helper.setVisible(R.id.iv_skin_animation, effectsCount > 1);

                // Both icons are cleared first, because recycled views would otherwise keep
                // drawables from the previous item.
                musicIv.setImageDrawable(null);
                animationIv.setImageDrawable(null);
                switch (effectsCount) {
                    case 3:
                    case 2:
                        // With two or more slots filled, isSelected always takes the first icon.
                        // For count 3 all flags hold, so the second icon is the combined
                        // animation.
                        if (item.isSelected) {
                            Glide.with(context)
                                    .load(Integer.valueOf(R.drawable.ic_skin_music))
                                    .into(musicIv);

                            if ((item.isDownloaded || item.isUpdatable) && item.showBorder) {
                                // 2D + 3D
                                AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.ic_skin_xiezhen);
                                animationIv.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            } else if (item.isDownloaded || item.isUpdatable) {
                                animationIv.setImageResource(R.drawable.ic_skin_rotate_anim);
                            } else if (item.showBorder) {
                                Glide.with(context)
                                        .load(Integer.valueOf(R.drawable.ic_skin_3d))
                                        .into(animationIv);
                            }
                        } else if (item.showBorder && (item.isDownloaded || item.isUpdatable)) {
                            // 3D + 2D
                            musicIv.setImageResource(R.drawable.ic_skin_rotate_anim);
                            Glide.with(context)
                                    .load(Integer.valueOf(R.drawable.ic_skin_3d))
                                    .into(animationIv);
                        }
                        break;
                    case 1:
                        // With one slot, the checks run in order: isSelected, then showBorder,
                        // then the shared download/update flag. Each places its icon in the first
                        // view.
                        if (item.isSelected) {
                            Glide.with(context)
                                    .load(Integer.valueOf(R.drawable.ic_skin_music))
                                    .into(musicIv);
                        } else if (item.showBorder) {
                            // 3D
                            Glide.with(context)
                                    .load(Integer.valueOf(R.drawable.ic_skin_3d))
                                    .into(musicIv);
                        } else if (item.isDownloaded || item.isUpdatable) {
                            // 2D
                            musicIv.setImageResource(R.drawable.ic_skin_rotate_anim);
                        }
                        break;
                }
            }
        };
        myWorksList.setAdapter(myWorksAdapter);

        if (skinCallback != null) {
            // usedSkinId must hold the current skin before the load below, because both the sync
            // and the checked-flag pass compare against it.
            usedSkinId = skinCallback.getSkinUsedId();
        }
        onSkinActionDone(false, "");
    }

    @Override
    protected void onSkinActionDone(boolean ret, String action) {
        // After a successful detail-skin action, only the checked flags are recomputed against
        // usedSkinId and the list redrawn, with no reload. Every other call reloads the works.
        if (ret && "com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(action)) {
            if (myWorksAdapter != null && myWorksAdapter.getCount() > 0) {
                for (SkinInfo skinInfo : myWorksAdapter.getData()) {
                    skinInfo.checked = skinInfo.skinId == usedSkinId;
                }
                myWorksAdapter.notifyDataSetChanged();
            }
        } else {
            // A server sync needs both a logged-in account and a network connection. Otherwise the
            // works come from local skins.
            if (RemoteServiceProxy.getInstance(context).isLogin()
                    && DictConfigClient.isNetworkAvailable(context)) {
                SkinStoreManager.syncPbSkins(new JsonEntityParser<SkinDIYList>() {

                    @Override
                    public void onResult(SkinDIYList object) {
                        applyDiyList(object);
                    }

                    @Override
                    public SkinDIYList parseResult(SkinDIYList data) throws AppException {
                        return parseDates(data);
                    }

                    public SkinDIYList parseDates(SkinDIYList list) throws AppException {
                        // Trims the server list to its first six items, then turns each createTime
                        // into an epoch-millisecond rank, parsed in the device's default time
                        // zone. An empty or unparseable time leaves that item's rank as it was.
                        if (list != null && CollectionUtils.isNotEmpty(list.skinItems)) {
                            // 截取前 6个
                            if (CollectionUtils.size(list.skinItems) > 6) {
                                list.skinItems = list.skinItems.subList(0, 6);
                            }

                            // A new formatter is created on each call, so concurrent parses never
                            // share one SimpleDateFormat instance.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            for (SkinRecommendList.SkinItem skinItem : list.skinItems) {
                                if (!TextUtils.isEmpty(skinItem.createTime)) {
                                    try {
                                        Date date = sdf.parse(skinItem.createTime);
                                        if (date != null) {
                                            skinItem.rank = date.getTime();
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        return super.parseResult(list);
                    }

                    public void applyDiyList(SkinDIYList list) {
                        // Converts each server item into a SkinInfo with skinType 11 and no local
                        // preview, so bindMyWork loads it from sourceUrl. Favorites are then
                        // appended, or used alone when the server returned nothing.
                        super.onResult(list);
                        // 在线
                        List<SkinInfo> skinInfoList = new ArrayList<SkinInfo>();
                        List<SkinInfo> localSkins = new ArrayList<>();
                        if (list != null && CollectionUtils.isNotEmpty(list.skinItems)) {
                            for (SkinRecommendList.SkinItem item : list.skinItems) {
                                SkinInfo info = new SkinInfo();
                                info.skinId = item.skinId;
                                info.skinName = item.skinName;
                                info.previewPath = "";
                                info.sourceUrl = item.previewUrl;

                                info.showBorder = item.is3d;
                                info.isSelected = item.isSound;
                                info.isDownloaded = item.isAnimation;
                                info.isUpdatable = item.isDiy;
                                info.skinType = 11;

                                // An item counts as checked when its id matches the skin currently
                                // in use.
                                info.checked = item.skinId == usedSkinId;
                                // 获取排名（ 创建时间）
                                info.rank = (int) item.rank;
                                info.isLocal = item.isOfficialRecommend;
                                skinInfoList.add(info);
                            }

                            List<SkinInfo> favoriteSkins = SkinManager.getInstance().getFavoriteSkins();
                            if (!CollectionUtils.isEmpty(favoriteSkins)) {
                                skinInfoList.addAll(favoriteSkins);
                            }
                        } else {
                            skinInfoList = SkinManager.getInstance().getFavoriteSkins();
                        }

                        // 特殊排序
                        Collections.sort(skinInfoList, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareRank((SkinInfo) o1, (SkinInfo) o2);
                            }

                            public int compareRank(SkinInfo s1, SkinInfo s2) {
                                // Returns the sign of the difference, so the long difference never
                                // has to be squeezed into an int. For example, ranks 5 and 9 give
                                // -4, which returns 1, so 9 sorts first.
                                long diff = s1.rank - s2.rank;
                                if (diff == 0) {
                                    return 0;
                                } else if (diff > 0) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }
                        });
                        // 截取前 6个
                        if (CollectionUtils.size(skinInfoList) > 6) {
                            skinInfoList = skinInfoList.subList(0, 6);
                        }
                        if (CollectionUtils.isNotEmpty(skinInfoList)) {
                            setMyWorksVisible(true);
                            myWorksAdapter.replaceAll(skinInfoList);
                        } else {
                            setMyWorksVisible(false);
                        }
                    }

                    @Override
                    public void onError(AppException error) {
                        super.onError(error);
                        // Any sync error hides the section, after the base parser has handled the
                        // error.
                        setMyWorksVisible(false);
                    }
                });
            } else {
                // This offline or logged-out branch shows local skins as returned, without the
                // sort or the six-item limit.
                List<SkinInfo> localSkins = SkinManager.getInstance().getLocalSkins();
                if (CollectionUtils.isNotEmpty(localSkins)) {
                    setMyWorksVisible(true);
                    if (myWorksAdapter != null) {
                        myWorksAdapter.replaceAll(localSkins);
                    }
                } else {
                    setMyWorksVisible(false);
                }
            }
        }
    }

    private void setMyWorksVisible(boolean flag) {
        // Null-safe because sync callbacks can arrive before the view exists or after it is gone.
        if (myWorksLayout != null) {
            myWorksLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * All four action buttons go through the fragment's onClick, which applies guide-mode and
     * debounce checks before animateThenAction.
     */
    private void initActionViews(View view) {
        cameraView = (ImageView) $(view, R.id.iv_skin_diy_camera);
        galleryView = (ImageView) $(view, R.id.iv_skin_diy_gallery);
        searchView = (ImageView) $(view, R.id.iv_skin_diy_search);
        colorView = (ImageView) $(view, R.id.iv_skin_diy_color);

        cameraView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        colorView.setOnClickListener(this);
    }

    private void showColorTip(final View anchor) {
        // The preference flag makes the tip show at most once across sessions. It is set only
        // after the bubble is actually shown.
        if (HomePrefUtils.getHomeBoolean(anchor.getContext(), "is_show_skin_diy_color")) {
            return;
        }
        // The bubble is inflated once and reused, with a shadow set in dp converted to pixels.
        if (colorTipBubble == null) {
            View tipView = LayoutInflater.from(context)
                    .inflate(R.layout.view_skin_color_bubble, null);
            BubbleTextView tipTv = (BubbleTextView) tipView.findViewById(R.id.tv_skin_diy_color_tips);
            tipTv.setShadow(true,
                    DensityUtils.dp2px(context, 10),
                    DensityUtils.dp2px(context, 3),
                    0x21000000);
            colorTipBubble = new BubblePopupWindow(tipView, tipTv);
        }

        // Posting waits until the anchor has been laid out, so its window location and height are
        // real.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                colorTipBubble.setArrowPosition(0);
                int offsetY = DensityUtils.dp2px(context, 5);
                int xy[] = new int[2];
                anchor.getLocationInWindow(xy);
                colorTipBubble.setFocusable(false);
                // Places the bubble's top-left one anchor-height above the anchor's top, then
                // lowers it by 5dp. For example, an anchor at y=800 with height 120 and a 15px
                // offset puts the bubble at 695.
                colorTipBubble.showAtLocation(anchor,
                        Gravity.LEFT | Gravity.TOP,
                        xy[0], xy[1] - anchor.getHeight() + offsetY);
                colorTipBubble.dismissDelayed(2000);
                HomePrefUtils.setHomeBoolean(anchor.getContext(), "is_show_skin_diy_color", true);
            }
        });
    }

    /**
     * Posts onto colorView's queue. A show posted earlier on the same view runs first, so a tip
     * being shown and then paused is still dismissed.
     */
    public void dismissColorTip() {
        if (colorView != null) {
            colorView.post(new Runnable() {
                @Override
                public void run() {
                    if (colorTipBubble != null) {
                        colorTipBubble.dismiss();
                    }
                }
            });
        }
    }

    private void animateThenAction(final View anchor, final int actionId) {
        // Scales the button through 1 → 1.15 → 1 → 0.85 → 1 on both axes over 200 ms. The action
        // runs only in onAnimationEnd, so the pulse finishes before any screen opens.
        AnimatorSet animatorSet = new AnimatorSet();
        float[] values = new float[]{1.0f, 1.15f, 1.0f, 0.85f, 1.0f};
        ObjectAnimator animX = ObjectAnimator.ofFloat(anchor, "scaleX", values);
        ObjectAnimator animY = ObjectAnimator.ofFloat(anchor, "scaleY", values);
        animatorSet.playTogether(animX, animY);
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                switch (actionId) {
                    // Camera goes through the login check, and only a logged-in user reaches
                    // launchCamera.
                    case R.id.iv_skin_diy_camera:
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("b712");
                        openCamera();
                        break;
                    case R.id.iv_skin_diy_gallery:
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("b713");
                        ensureLoginThenGallery();
                        break;
                    case R.id.iv_skin_diy_search:
                        com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                .log("b714");
                        openWallpaperSearch();
                        break;
                    // The color editor opens directly here, because onClick already required a
                    // login before starting this animation.
                    case R.id.iv_skin_diy_color:
                        // COLOR
                        SkinDIYActivity.startAction(getActivity(), 1, 8);
                        break;
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the ads once the activity exists. Later pull-to-refresh calls reload only while no
        // ad adapter has been built.
        loadAdList();
    }

    @Override
    public void setChecked(boolean checked) {
        // Reloads "my works" each time the parent marks this tab checked. isChecked reports false
        // unconditionally.
        if (checked) {
            onSkinActionDone(false, "");
        }
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    private boolean hasStoragePermission(int requestCode) {
        // Returns true when storage is available. Otherwise it asks for permission on 6.0 and
        // later, or shows a toast on older versions, and returns false so the caller stops and
        // waits for a result that replays by request code.
        if (StorageUtil.isStorageAvailable(getContext())) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission(requestCode);
            } else {
                showToast(R.string.sdcard_not_exist_skin_diy_fail);
            }
        }
        return false;
    }

    private void openCamera() {
        ensureLoginThenCamera();
    }

    /**
     * 申请存储权限（仅 Android 6.0 至 9 之间）
     */
    private void requestStoragePermission(int requestCode) {
        // The request is made only from Android 6.0 up to but not including 10, and only when
        // write-external-storage is not already held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionUtils.hasPermission(AppContext.getAppContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                PermissionManager.from(AppContext.getAppContext())
                        .request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                        .setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                        .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                        .execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, so a multi-permission request is decided by its
        // first permission.
        if (grantResults != null && grantResults.length != 0) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (permissionDialog != null) {
                    // On denial, the explanation is the storage one, except for code 228, which
                    // uses the camera text.
                    int tip = R.string.request_permission_deny_storage_explain_skin_diy;
                    if (228 == requestCode) {
                        tip = R.string.request_permission_deny_camera_explain_skin_diy;
                    }
                    permissionDialog.popupPermissiontoast(true, tip);
                }
            } else {
                // A granted 228 goes straight to the camera login check, with no toast and no
                // replay switch.
                if (228 == requestCode) {
                    ensureLoginThenCamera();
                    return;
                }
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(false,
                            R.string.request_permission_deny_storage_explain_skin_diy);
                }

                    // Replays the action stored for the request code. 213 to 216 rerun the button
                    // animations; 217 and 218 open the DIY editor; 219 and 222 run the pending URI
                    // action or download. Unknown codes do nothing.
                    switch (requestCode) {
                        case 213:
                            animateThenAction(cameraView, R.id.iv_skin_diy_camera);
                            break;
                        case 214:
                            animateThenAction(galleryView, R.id.iv_skin_diy_gallery);
                            break;
                        case 215:
                            animateThenAction(searchView, R.id.iv_skin_diy_search);
                            break;
                        case 216:
                            animateThenAction(colorView, R.id.iv_skin_diy_color);
                            break;
                        case 217:
                            com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                    .log("b715");
                            SkinDIYActivity.startAction(getActivity(), 6);
                            break;
                        case 218:
                            // pendingBgBean comes from the most recent background tap. When it is
                            // null, nothing is replayed.
                            if (pendingBgBean != null) {
                                com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                                        .log("b716");
                                SkinDIYActivity.startAction(getActivity(), 0, pendingBgBean.entranceId, 0);
                            }
                            break;
                        case 219:
                            if (pendingAction != null) {
                                pendingAction.handle();
                            }
                            break;
                        case 222:
                            if (pendingAd != null) {
                                downloadExpression(pendingAd);
                            }
                            break;
                        default:
                            break;
                    }
            }
        } else {
            // An empty or null results array finishes the host activity when there is one.
            if (getActivity() != null) getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        // Tears down in order: the permission dialog, the delayed refresh task, the carousel
        // timer, and every pending post on mainHandler, so no queued login callback touches the
        // destroyed fragment.
        if (permissionDialog != null) {
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }
        if (refreshTask != null) {
            swipeLayout.removeCallbacks(refreshTask);
        }
        if (adFlowView != null) {
            adFlowView.stopAutoFlow();
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Reuses one task, so onDestroy can remove it by reference. After 500 ms it reloads ads
        // only if none were loaded yet; otherwise it just stops the spinner.
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    if (adAdapter == null) {
                        loadAdList();
                    }
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            };
        }
        swipeLayout.postDelayed(refreshTask, 500);
    }

    @Override
    public void onClick(View v) {
        // 引导模式
        if (hostActivityCallback != null && hostActivityCallback.isShowBaseModeWarmTip()) {
            return;
        }
        if (DebounceChecker.isRepeatedCall()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_skin_diy_camera:
                animateThenAction(cameraView, R.id.iv_skin_diy_camera);
                break;
            case R.id.iv_skin_diy_gallery:
                animateThenAction(galleryView, R.id.iv_skin_diy_gallery);
                break;
            case R.id.iv_skin_diy_search:
                animateThenAction(searchView, R.id.iv_skin_diy_search);
                break;
            case R.id.iv_skin_diy_color:
                Context context = this.getContext();
                // Checks the login with AccountManager rather than RemoteServiceProxy, which the
                // camera, gallery and search paths use. A logged-out tap starts the login instead
                // of the animation.
                if (!AccountManager.getInstance(context).isLogin()) {
                    // 未登录，提示
                    AccountManager.getInstance(context).login(new LoginListener() {
                        @Override
                        public void handleLoginSuccess() {

                        }

                        @Override
                        public void handleLoginError(int errCode, String errMsg) {

                        }
                    });
                } else {
                    animateThenAction(colorView, R.id.iv_skin_diy_color);
                }
                break;
            case R.id.tv_skin_diy_bg_more:
                // The "more" link for backgrounds opens the DIY editor in mode 6, the same target
                // as permission code 217.
                com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                        .log("b715");
                SkinDIYActivity.startAction(getActivity(), 6);
                break;
            case R.id.tv_skin_diy_my_more:
                com.tencent.qqpinyin.pingback.action.PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext())
                        .log("b717");
                // Leaves this tab through the parent navigator. Without a parent, only the log
                // entry is written.
                if (skinCallback != null) {
                    skinCallback.gotoMineFragment();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Drives the image flow by request code. Camera 7 leads to crop 4 and then filter 1;
        // gallery 8 leads to crop 5 and then filter 2. Codes 1 and 2 open the DIY editor with the
        // filter's extras and the originating code.
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    SkinDIYActivity.startAction(getActivity(), 0, 0,
                            requestCode, data.getExtras());
                }
                break;
            case 4:
                // 相机拍照
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A successful crop goes to the filter with code 1, marking the camera path.
                    startFilterCrop(data, 1);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the crop reopens the camera so the user can take another photo.
                    launchCamera();
                }
                break;
            case 5:
                // 相册
                if (resultCode == Activity.RESULT_OK && data != null) {
                    startFilterCrop(data, 2);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the gallery-path crop reopens the picker.
                    openGalleryPicker();
                }
                break;
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    // Below Android 8.0 the camera received no EXTRA_OUTPUT, so its result bitmap
                    // arrives under "data". It is saved as JPEG to tempImagePath on a worker
                    // thread before cropping. A null saved URI means no crop starts.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        final Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 存到sd
                                Uri uri = EasterImageLoader.saveBitmapAsJpeg(bitmap, tempImagePath);
                                if (uri != null) {
                                    // start activity for crop
                                    SkinDIYCropActivity.startFromFragment(SkinDIYFragment.this, uri, 4);
                                }
                            }
                        }).start();
                    } else if (tempImageUri != null) {
                        // From Android 8.0 the camera has already written to tempImageUri, so
                        // cropping can start immediately.
                        SkinDIYCropActivity.startFromFragment(this, tempImageUri, 4);
                    }
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked image's URI goes straight to the crop with code 5, the gallery
                    // path.
                    SkinDIYCropActivity.startFromFragment(this, data.getData(), 5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载各自广告表情包
     */
    private void downloadExpression(SkinAdList.SkinAd ad) {
        String pkgName = ad.pkgName;
        String url = ad.adUrl;
        String path = ExpManager.getInstance().getApkPath(pkgName);
        // Returns silently when storage is missing or short on space, before any install or
        // download is tried.
        if (!StorageUtil.isStorageAvailable(getContext())) {
            return;
        }

        if (!StorageUtil.hasEnoughSpace(getContext())) {
            return;
        }

        // 安装包文件存在,直接安装
        if (FileUtils.existsNonEmpty(path)) {
            ApkInstaller.installApk(context, path);
        } else if (DictConfigClient.isNetworkAvailable(context)) {
            // Each request is tagged with its URL, so a second tap while the same download is
            // queued or running does not start another.
            if (!RequestManager.getInstance().hasTag(url)) {
                PairedEventReport.getInstance().recordSecondary(String.valueOf(ad.adId),
                        ad.adName, pkgName);

                Request mRequest = new Request(getContext(), url);
                mRequest.setTag(url);
                mRequest.addHeader("Cache-Control", "no-cache");
                // The request sends a no-cache header while also allowing the cached copy, so both
                // settings reach RequestManager together.
                mRequest.setFromCache(true);

                final FileResponseHandler handler = new FileResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onProgress(int totalLength, int donePos, int progress) {
                        super.onProgress(totalLength, donePos, progress);
                    }

                    @Override
                    public void onResult(FileEntity entity) {
                        FileEntity data = (FileEntity) entity;
                        // On success, the delivered file name is reported and then installed from
                        // that path.
                        if (data != null) {
                            String fileName = data.data;
                            PairedEventReport.getInstance().recordTertiary(String.valueOf(ad.adId),
                                    ad.adName, ad.pkgName);
                            ApkInstaller.installApk(context, fileName);
                        }
                    }

                    @Override
                    public void onError(AppException error) {

                    }
                };

                // The download is written to the same path the existence check used, so a later
                // tap installs the file directly.
                handler.setDownloadPath(path);
                mRequest.setCallback(handler);
                RequestManager.getInstance().addRequest(mRequest);
            }
        }
    }

    /**
     * Set by launchCamera and read by onActivityResult under code 7, which needs the path on older
     * Android and the URI on 8.0 and later.
     */
    private Uri tempImageUri;
    private String tempImagePath;

    private void ensureLoginThenCamera() {
        Context context = this.getContext();
        RemoteServiceProxy proxy = RemoteServiceProxy.getInstance(context);
        // Only an account already logged in reaches launchCamera from this method; otherwise a
        // login is started.
        if (!proxy.isLogin()) {
            proxy.login(context, new LoginCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onError(int errCode, String errMsg) throws RemoteException {

                }
            }, false);
        } else {
            launchCamera();
        }
    }

    private void launchCamera() {
        // Reuses one fixed file in the app data directory, so each capture overwrites the previous
        // temporary image.
        tempImagePath = FileUtils.getAppDataDir(context) + "/tmp.png";
        try {
            File tempFile = new File(tempImagePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tempImageUri = FileProvider.getUriForFile(context,
                        "com.tencent.qqpinyin.provider", tempFile);
            } else {
                tempImageUri = Uri.fromFile(tempFile);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT is set only on 8.0 and later, which matches the two branches in
            // onActivityResult code 7. The "return-data" extra asks for the bitmap in the result
            // intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
            }
            intent.putExtra("return-data", true);
            // Any failure while building or starting the intent, such as a missing camera app, is
            // printed, and the tap does nothing.
            startActivityForResult(intent, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ensureLoginThenGallery() {
        Context context = this.getContext();
        RemoteServiceProxy proxy = RemoteServiceProxy.getInstance(context);
        if (!proxy.isLogin()) {
            proxy.login(context, new LoginCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    // The login callback is not assumed to be on the UI thread, so the picker is
                    // opened through the main-looper handler. That handler's pending posts are
                    // cleared in onDestroy.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            openGalleryPicker();
                        }
                    });
                }

                @Override
                public void onError(int errCode, String errMsg) throws RemoteException {

                }
            }, false);
        } else {
            openGalleryPicker();
        }
    }

    private void openWallpaperSearch() {
        Context context = this.getContext();
        RemoteServiceProxy proxy = RemoteServiceProxy.getInstance(context);
        if (!proxy.isLogin()) {
            proxy.login(context, new LoginCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    // Opens the wallpaper search page with request code 103 once logged in, and
                    // right away if the user is already logged in.
                    EventSearchWallpaper event = new EventSearchWallpaper("");
                    QQBrowserActivity.startForResult(SkinDIYFragment.this, event, 103);
                }

                @Override
                public void onError(int errCode, String errMsg) throws RemoteException {

                }
            }, false);
        } else {
            EventSearchWallpaper event = new EventSearchWallpaper("");
            QQBrowserActivity.startForResult(this, event, 103);
        }
    }

    private void openGalleryPicker() {
        try {
            // Picks from external image media with request code 8. If no app can handle the pick,
            // it shows a toast instead of crashing.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 8);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.gallery_disable_tips);
        }
    }

    private void startFilterCrop(Intent data, int requestCode) {
        // Reads the image path and color that the crop screen returns, defaulting the color to
        // white. It passes the next request code, 1 for the camera path or 2 for the gallery path,
        // which onActivityResult forwards to the DIY editor.
        SkinDIYFilterActivity.start(this, data.getStringExtra("image"),
                data.getIntExtra("color", android.graphics.Color.WHITE),
                requestCode);
    }

}
