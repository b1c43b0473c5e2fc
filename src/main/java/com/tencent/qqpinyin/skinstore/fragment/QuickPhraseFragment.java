/*
 * Shows a home screen of quick-phrase categories as a three-column grid, topped by a swiping
 * banner carousel and closed by a fixed footer. When the activity is created, loadData starts two
 * independent requests. Module results fill the grid adapter and switch the LoadingAndRetryManager
 * between loading, content, empty and retry states. Banner results build a wrapping carousel
 * adapter and decide whether it auto-scrolls. Visibility hints, onStart/onStop and network
 * EventBus events start or stop auto-flow and reload when the retry view is showing; taps on items
 * and banners go to list, detail, browser or URI handlers.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.activity.QQBrowserActivity;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.adapter.HeaderFooterAdapter;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.common.api.utils.ContextUtils;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.event.EnabledEvent;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.urihandler.UriHandlerFactory;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.settings.AppProcessLauncher;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseListActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseBanner;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseBannerList;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseModule;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseModuleList;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.widget.ShadowLayout;
import com.tencent.qqpinyin.widget.flowview.AutoFlowable;
import com.tencent.qqpinyin.widget.flowview.CircleFlowIndicator;
import com.tencent.qqpinyin.widget.flowview.ViewFlow;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuickPhraseFragment extends BaseFragment implements AutoFlowable {

    /**
     * Application context taken in onAttach; used for inflating header/footer views, tinting
     * drawables and calling AppProcessLauncher, so it outlives the activity.
     */
    private Context appContext;

    /**
     * The host activity cast in onAttach; while its isShowBaseModeWarmTip() returns true, every
     * grid and banner click is ignored.
     */
    private HomeListener homeHost;

    private RecyclerView recyclerView;

    /**
     * Inner grid adapter; the RecyclerView itself holds the HeaderFooterAdapter that wraps it, and
     * loadData feeds module lists here through setData.
     */
    private BaseRecyclerAdapter<QuickPhraseModule> phraseAdapter;
    /**
     * Wraps the RecyclerView to swap in loading, empty and retry layouts; null until initViews
     * runs, hence the null checks in the network callbacks.
     */
    private LoadingAndRetryManager loadingHelper;
    /**
     * The banner header's container; hidden when banner loading fails or returns no banners, shown
     * otherwise.
     */
    private View bannerContainer;
    private ViewFlow bannerFlow;
    /**
     * Page dots for the carousel; hidden by default and shown only when there are two or more
     * banners.
     */
    private CircleFlowIndicator flowIndicator;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
        // The cast throws ClassCastException unless the hosting activity implements HomeListener,
        // so this fragment can only be attached to such activities.
        homeHost = (HomeListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_phrase, container, false);
    }

    @Override
    public void onViewCreated(View view2, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view2, savedInstanceState);
        // Scales the inflated layout's dimensions before initViews looks up children, so views
        // created afterwards see the already-scaled tree.
        AutoLayoutScaler.applyScale(view2);
        initViews(view2);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here instead of onViewCreated, after initViews has created loadingHelper
        // and the banner views that the callbacks touch.
        loadData();
    }
    
    private void initViews(View view2) {
        recyclerView = $(view2, R.id.rv_quick_phrase_home);
        // Three spans per row; the span lookup installed by the adapter decides how many of the
        // three each position takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

        phraseAdapter = new BaseRecyclerAdapter<QuickPhraseModule>() {

            // Only shadowDy gets an initializer here; all four values are overwritten in init with
            // scaled sizes before any bind uses them.
            float shadowWidth, shadowRadius, shadowDx, shadowDy = 0;
            private int cornerRadius;
            private int iconSize;

            private View.OnClickListener clickListener;

            @Override
            public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                // The lookup is installed only when the grid manager from initViews is present;
                // with any other layout manager every item just uses its default span.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // recommend and category items take one column, everything else spans the row
                            int spanSize = 3;
                            // Asks the RecyclerView's current adapter, which is the header/footer
                            // wrapper set in initViews, so positions count the banner header and
                            // footer too; only types 1 and 2 get one column, so e.g. three
                            // recommend items fill one row while a title (type 0) fills a whole
                            // row.
                            int viewType = recyclerView.getAdapter().getItemViewType(position);
                            switch (viewType) {
                                case 1:
                                    spanSize = 1;
                                    break;
                                case 2:
                                    spanSize = 1;
                                    break;
                            }
                            return spanSize;
                        }
                    });
                }
            }

            @Override
            protected void init() {
                super.init();
                // Sizes are converted through AutoLayoutScaler.scaleWidth once per adapter so the
                // corner radius and shadow match the scaled layouts.
                cornerRadius = AutoLayoutScaler.scaleWidth(15);

                shadowWidth = AutoLayoutScaler.scaleWidth(75);
                shadowRadius = AutoLayoutScaler.scaleWidth(30);
                shadowDx = 0;
                shadowDy = AutoLayoutScaler.scaleWidth(6);
                iconSize = AutoLayoutScaler.scaleWidth(36);

                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blocks navigation while the host is showing its base-mode tip.
                        if (homeHost != null && homeHost.isShowBaseModeWarmTip()) {
                            return;
                        }
                        Object tag = v.getTag();
                        // Views get the QuickPhraseModule as their plain tag in the bind methods;
                        // anything else, or no tag, is ignored.
                        if (tag == null || !(tag instanceof QuickPhraseModule)) {
                            return;
                        }

                        QuickPhraseModule cateGroup = (QuickPhraseModule) tag;
                        // Kind 0 only reaches here from a title row's "more" button and opens the
                        // module's full list using moduleId and moduleName; kinds 1 and 2 open the
                        // single category by cateId.
                        if (cateGroup.cateKind == 0) {
                            QuickPhraseListActivity.startWithTitle(getActivity(), cateGroup.moduleId, cateGroup.moduleName);
                        } else {
                            QuickPhraseDetailActivity.start(getActivity(), cateGroup.cateId);
                        }
                    }
                };
            }

            @Override
            public int getItemViewType(int position) {
                QuickPhraseModule item = getItem(position);
                if (item != null) {
                    // The item's cateKind doubles as the view type, so getLayoutId and convert
                    // branch on the same values 0, 1 and 2.
                    return item.cateKind;
                }

                // A position with no item gets type -1, which getLayoutId maps to the category
                // layout; getSpanSize gives it the full row.
                return -1;
            }

            @Override
            public void convert(CommonViewHolder helper, QuickPhraseModule item, int position) {
                View itemView = helper.getItemView();
                // Each recycled item view is scaled again on every bind, before the kind-specific
                // binding sets text and images.
                AutoLayoutScaler.applyScale(itemView);
                // Kinds other than 0, 1 and 2 bind nothing and keep whatever the view held.
                switch (item.cateKind) {
                    case 0:
                        bindTitle(helper, item);
                        break;
                    case 1:
                        bindRecommend(helper, item);
                        break;
                    case 2:
                        bindCate(helper, item);
                        break;
                }
            }

            private void bindTitle(CommonViewHolder helper, QuickPhraseModule item) {
                // The title is passed through StringHelper.truncateToWidth with a limit of 12;
                // recommend and category names use 5 and 6.
                helper.setText(R.id.tv_quick_phrase_home_title, StringHelper.truncateToWidth(item.moduleName, 12));
                // The "more" button shows only when moduleMore is exactly "1"; a null value
                // compares false without throwing.
                boolean showMore = "1".equals(item.moduleMore);
                TextView tvMore = helper.findView(R.id.tv_quick_phrase_home_more);
                helper.setVisible(R.id.tv_quick_phrase_home_more, showMore);
                int normalColor = 0xFF969CA6;
                // Same RGB as the normal color with alpha 0x7F instead of 0xFF, so the text and
                // arrow fade to about half opacity while pressed.
                int pressedColor = 0x7F969CA6;
                ColorStateList btnColorStateList = ColorBlendUtils.createPressedColorStateList(normalColor, pressedColor);
                // The arrow is tinted with the same state list as the text, so both change
                // together on press.
                Drawable drawCompRight = BitmapDrawableUtils.createTintListDrawableFromResource(appContext, R.drawable.ic_skin_more_arrow, btnColorStateList);
                tvMore.setTextColor(btnColorStateList);
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tvMore,null,null,drawCompRight,null);

                // Tagging the title item routes this click through the kind-0 branch of
                // clickListener, opening the module list.
                tvMore.setTag(item);
                tvMore.setOnClickListener(clickListener);

            }

            private void bindRecommend(CommonViewHolder helper, QuickPhraseModule cateGroup) {
                ShadowLayout shadowLayout = helper.findView(R.id.sl_quick_phrase_recommend_desc);
                // Shadow size and offset come from the values scaled in init; the last argument is
                // the layout's fill color.
                shadowLayout.setShadowInfo(0x2E969CA6, shadowRadius, shadowDx, shadowDy, shadowWidth, 0xffffffff);
                ImageView ivIcon = helper.findView(R.id.iv_quick_phrase_recommend_icon);
                RoundedBorderTransformation transformation = new RoundedBorderTransformation(cornerRadius, 0x33000000, 1);
                // With no logo, the placeholder drawable itself is loaded through the same
                // rounded-border transformation, so empty entries still get the bordered shape.
                if(!TextUtils.isEmpty(cateGroup.cateLogo)){
                    Glide.with(QuickPhraseFragment.this.getContext())
                            .load(cateGroup.cateLogo)
                            .transform(transformation)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .into(ivIcon);
                }else {
                    Glide.with(QuickPhraseFragment.this.getContext())
                            .load(R.drawable.picture_loading_round)
                            .transform(transformation)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .into(ivIcon);
                }

                helper.setText(R.id.tv_quick_phrase_recommend_desc, StringHelper.truncateToWidth(cateGroup.cateName, 5));
                View bgView = helper.findView(R.id.v_quick_phrase_recommend_bg);
                // Transparent normally and a faint dark overlay when pressed, rounded by the same
                // cornerRadius as the icon.
                DeprecatedViewHelper.setBackground(bgView, DrawableFactory.createColorSelector(0x00000000, 0x0D000000, cornerRadius));
                bgView.setTag(cateGroup);
                bgView.setOnClickListener(clickListener);
            }

            private void bindCate(CommonViewHolder helper, QuickPhraseModule cateGroup) {
                ImageView ivIcon = helper.findView(R.id.iv_quick_phrase_cate_icon);
                RoundedBorderTransformation transformation = new RoundedBorderTransformation(cornerRadius, 0x33000000, 1);
                if(!TextUtils.isEmpty(cateGroup.cateLogo)) {
                    // Loads against the ImageView, while bindRecommend loads against the
                    // fragment's context; both use the same placeholder and error drawable.
                    Glide.with(ivIcon).load(cateGroup.cateLogo).transform(transformation)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .into(ivIcon);
                }else {
                    Glide.with(ivIcon).load(R.drawable.picture_loading_round).transform(transformation)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .into(ivIcon);
                }

                helper.setText(R.id.tv_quick_phrase_cate_desc, StringHelper.truncateToWidth(cateGroup.cateName, 6));
                View bgView = helper.findView(R.id.v_quick_phrase_cate_bg);
                DeprecatedViewHelper.setBackground(bgView, DrawableFactory.createColorSelector(0x00000000, 0x0D000000, cornerRadius));
                bgView.setTag(cateGroup);
                bgView.setOnClickListener(clickListener);
            }

            @Override
            public int getLayoutId(int viewType) {
                // The category layout is the default, covering kind 2 and any unknown type such as
                // -1.
                int id = R.layout.item_quick_phrase_home_cate;
                switch (viewType) {
                    case 0:
                        id = R.layout.item_quick_phrase_home_title;
                        break;
                    case 1:
                        id = R.layout.item_quick_phrase_home_recommend;
                        break;
                }

                return id;
            }
        };

        // The wrapper puts the banner header before and the bottom view after the phrase items;
        // the RecyclerView holds the wrapper, not phraseAdapter.
        HeaderFooterAdapter<QuickPhraseModule> headerAdapter = new HeaderFooterAdapter<>(phraseAdapter);
        LayoutInflater layoutInflater = LayoutInflater.from(appContext);
        // Folded devices get their own banner layout; both are inflated with the RecyclerView as
        // parent for layout params but not attached to it.
        View ads = layoutInflater.inflate(FoldDeviceDetector.isFolded(getContext()) ? R.layout.include_quick_phrase_banner_fold : R.layout.include_quick_phrase_banner, recyclerView, false);
        bannerContainer = $(ads, R.id.fl_quick_recommend_header_container);
        AutoLayoutScaler.applyScale(ads);
        bannerFlow = (ViewFlow) $(ads, R.id.v_quick_list_viewflow);
        flowIndicator = (CircleFlowIndicator) $(ads, R.id.v_quick_list_viewflowindic);
        // Hidden until loadData's banner callback finds at least two banners.
        flowIndicator.setVisibility(View.GONE);


        View bottomView = layoutInflater.inflate(R.layout.include_quick_phrase_bottom, recyclerView, false);
        AutoLayoutScaler.applyScale(bottomView);
        headerAdapter.addHeaderView(ads);
        headerAdapter.addFooterView(bottomView);
        recyclerView.setAdapter(headerAdapter);

        // The manager builds its state views around the RecyclerView; empty and retry share one
        // layout and text view and differ only by the tip text set in showTip.
        loadingHelper = new LoadingAndRetryManager(recyclerView, new LoadingAndRetryCallback() {
            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public int emptyTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onEmptyViewCreated(View empty) {
                super.onEmptyViewCreated(empty);
                // The empty state reuses showTip, so its button also reloads through loadData.
                showTip(empty, R.string.skin_tip_empty);
            }

            @Override
            public void onRetryViewCreated(View retry) {
                showTip(retry, R.string.skin_tip_no_wifi);
            }

            // Both the empty and retry views pass through here: scales their icon, text and
            // button, sets the tip string and wires the button to reload.
            private void showTip(View empty, int textid) {
                ImageView ivEmpty = $(empty, R.id.iv_empty);
                TextView tvEmpty = $(empty, R.id.tv_empty);
                TextView tvRetry = $(empty, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(ivEmpty);
                AutoLayoutResolver.applyScaled(tvEmpty);
                AutoLayoutResolver.applyScaled(tvRetry);

                tvEmpty.setText(textid);
                float cornerSize = AutoLayoutResolver.scaleHeight(10);
                int pressedColor = 0xff0076e5, colorNormal = 0xff0084ff;
                Drawable drawNormal = DrawableFactory.createRoundedRect(colorNormal, cornerSize);
                Drawable drawPressed = DrawableFactory.createRoundedRect(pressedColor, cornerSize);
                // The selector switches between the two rounded rectangles, the darker one drawn
                // while pressed.
                DeprecatedViewHelper.setBackground(tvRetry, DrawableFactory.createPressedSelectedCheckedSelector(
                        drawNormal, drawPressed));
                Glide.with(empty.getContext())
                        .load(R.drawable.ic_skin_detail_error)
                        .into(ivEmpty);

                tvRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying runs the full loadData again, including the banner request and
                        // both AppProcessLauncher calls.
                        loadData();
                    }
                });
            }
        });
    }

    private void loadData() {
        // Module and banner requests are independent; a banner failure only hides the header and
        // never changes the loading state of the grid.
        SkinStoreManager.loadQuickPhraseModules(new JsonDataParser<QuickPhraseModuleList>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadingHelper != null) {
                    loadingHelper.showLoading();
                }
            }

            @Override
            public void onResult(QuickPhraseModuleList body) {
                super.onResult(body);
                // A null body or an empty module list counts as empty, not as an error, so the
                // empty view shows instead of the retry view.
                if (body == null || !CollectionUtils.isNotEmpty(body.modules)) {
                    if (loadingHelper != null) {
                        loadingHelper.showEmpty();
                    }
                    return;
                }
                if (loadingHelper != null) {
                    // Content is shown before the data is set, so the list appears as soon as the
                    // adapter refreshes.
                    loadingHelper.showContent();
                }

                phraseAdapter.setData(body.modules);
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                if (loadingHelper != null) {
                    // Any AppException switches to the retry view; retryIfEmptyVisible later
                    // reloads automatically when that view is visible and the network returns.
                    loadingHelper.showRetry();
                }
            }
        });

        SkinStoreManager.loadQuickPhraseBanners(new JsonDataParser<QuickPhraseBannerList>() {

            @Override
            public void onResult(QuickPhraseBannerList body) {
                super.onResult(body);
                // No banners hides the whole header block, so the grid starts at the top.
                if (body == null || !CollectionUtils.isNotEmpty(body.banners)) {
                    bannerContainer.setVisibility(View.GONE);
                    return;
                }
                bannerContainer.setVisibility(View.VISIBLE);

                int count = body.banners.size();
                // The side buffer is set to the banner count before any adapter is attached.
                bannerFlow.setmSideBuffer(count);

                // A new wrapping adapter is built on every load, so a reload replaces the previous
                // banner list completely.
                final QuickAdapter<QuickPhraseBanner> adapterBase = createBannerAdapter(getContext(), body.banners);
                // With zero or one banner, scrolling, dots and auto-flow are all turned off; zero
                // cannot reach here because an empty list returned above.
                if (count <= 1) {
                    flowIndicator.setVisibility(View.GONE);
                    bannerFlow.setIsScroll(false);
                    bannerFlow.setAdapter(adapterBase);
                    onPauseAutoFlow();
                } else {
                    bannerFlow.setFlowIndicator(flowIndicator);
                    bannerFlow.setIsScroll(true);
                    bannerFlow.setTimeSpan(1500L);
                    // The banner adapter reports Integer.MAX_VALUE items and wraps by modulo, so
                    // starting at count * 500 leaves room to swipe both ways; with 3 banners the
                    // start is 1500, and 1500 % 3 = 0 shows the first banner.
                    bannerFlow.setAdapter(adapterBase, count * 500);
                    flowIndicator.setVisibility(View.VISIBLE);
                    // Auto-flow starts only if the page is currently visible; otherwise
                    // setUserVisibleHint or onStart starts it later.
                    if (getUserVisibleHint()) {
                        onResumeAutoFlow();
                    }
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
            }
        });
        // Both launcher calls run on every loadData, whether or not the requests succeed.
        AppProcessLauncher.syncQuickPhrases(appContext);
        AppProcessLauncher.refreshSkinStore(appContext);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the stored hint back after the super call; when visible it logs pingback "c148"
        // and resumes the carousel, otherwise it stops it.
        if (getUserVisibleHint()) {
            // Uses the globally held context because this can be called before the fragment is
            // attached, when appContext is still null.
            Context context = AppContextHolder.get().getContext();
            if (context != null) {
                CClassPingbackLogger.getInstance(context).log("c148");
            }
            onResumeAutoFlow();
        } else {
            onPauseAutoFlow();
        }
    }

    @Override
    public void onResumeAutoFlow() {
        // Can run before initViews has created the carousel, or while the page is hidden; either
        // case leaves the carousel stopped.
        if (bannerFlow == null || !getUserVisibleHint()) {
            return;
        }
        bannerFlow.startAutoFlow();
    }

    @Override
    public void onPauseAutoFlow() {
        // Stopping needs no visibility check, only an existing carousel.
        if (bannerFlow == null) {
            return;
        }
        bannerFlow.stopAutoFlow();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes the carousel only for the visible page, matching setUserVisibleHint.
        if (getUserVisibleHint()) {
            onResumeAutoFlow();
        }
        // If the network is already up on return and the retry view is showing, loads again
        // without waiting for a network event.
        if (NetworkStateBroadcastReceiver.isNetworkAvailable()) {
            retryIfEmptyVisible();
        }
        // Registered in onStart and unregistered in onStop as a pair, so network events arrive
        // only while started and registration never doubles up.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        onPauseAutoFlow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the reload it may start touches views on the right thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusChange(EnabledEvent event) {
        // Only an enabled event counts; losing the network leaves the current state in place.
        if (event.isEnabled()) {
            retryIfEmptyVisible();
        }
    }

    private void retryIfEmptyVisible() {
        if (loadingHelper == null) {
            return;
        }
        // Reloads only when the manager's retry view exists and is visible, so a screen that
        // already shows content or the empty state is never reloaded.
        if (loadingHelper.layout != null) {
            View emptyView = loadingHelper.layout.getRetryView();
            boolean visible = emptyView != null && emptyView.getVisibility() == View.VISIBLE;
            if (visible) {
                loadData();
            }
        }
    }

    private QuickAdapter<QuickPhraseBanner> createBannerAdapter(Context context, List<QuickPhraseBanner> banners) {
        // The raw QuickAdapter type makes convert and getItem take and return Object, so banners
        // are cast back to QuickPhraseBanner.
        return new QuickAdapter(context, R.layout.item_skin_recommend_ads, banners) {

            private View.OnClickListener bannerClickListener;

            @Override
            public int getCount() {
                // An unbounded count lets ViewFlow swipe indefinitely; real positions come from
                // getBanner's modulo.
                return Integer.MAX_VALUE;
            }

            @Override
            protected void convert(AdapterHelper adapterHelper, Object item, int i) {
                bindBanner(adapterHelper, (QuickPhraseBanner) item, i);
            }

            @Override
            protected void init() {
                super.init();
                bannerClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (homeHost != null && homeHost.isShowBaseModeWarmTip()) {
                            return;
                        }
                        // The banner is stored under the R.id.iv_skin_recommend_ad key by
                        // bindBanner, so the same key must be used here to read it back.
                        Object tag = view.getTag(R.id.iv_skin_recommend_ad);
                        if (tag != null) {
                            QuickPhraseBanner banner = (QuickPhraseBanner) tag;
                            // Exposure is reported with the banner's id and name before its action
                            // runs, on every accepted click.
                            AppProcessLauncher.reportSkinExposure(appContext, banner.id, banner.name);
                            handleBannerAction(banner);
                        }
                    }
                };
            }

            @Override
            public Object getItem(int position) {
                // Routes ViewFlow's lookups through the wrapping getBanner so huge positions still
                // map to real banners.
                return getBanner(position);
            }

            // the count is unbounded, so positions wrap around the real banner list
            public QuickPhraseBanner getBanner(int pos) {
                // With no data there is no item to wrap to; returns null instead of dividing by
                // zero.
                if (CollectionUtils.isEmpty(this.data)) {
                    return null;
                }
                // With 4 banners, position 2001 gives 2001 % 4 = 1, the second banner.
                return (QuickPhraseBanner) super.getItem(pos % data.size());
            }

            protected void bindBanner(final AdapterHelper helper, QuickPhraseBanner banner, int position) {
                // Binding is skipped unless ContextUtils.isAlive accepts the context, so no image
                // load or click listener is set then.
                if (ContextUtils.isAlive(context)) {
                    // Banners without a picture load the default ad drawable; all loads use it as
                    // placeholder and error image and skip the fade animation.
                    helper.loadImage(R.id.iv_skin_recommend_ad,
                            TextUtils.isEmpty(banner.pic) ? Glide.with(context)
                                    .load(R.drawable.ad_default)
                                    .placeholder(R.drawable.ad_default)
                                    .error(R.drawable.ad_default)
                                    .dontAnimate() :
                                    Glide.with(context)
                                            .load(banner.pic)
                                            .placeholder(R.drawable.ad_default)
                                            .error(R.drawable.ad_default)
                                            .dontAnimate());
                    // The banner is stored as a keyed tag so the click listener can find it on the
                    // ImageView.
                    helper.setTag(R.id.iv_skin_recommend_ad, R.id.iv_skin_recommend_ad, banner);
                    helper.setOnClickListener(R.id.iv_skin_recommend_ad, bannerClickListener);
                }
            }
        };
    }

    private void handleBannerAction(QuickPhraseBanner banner) {
        // Types "1" and "2" both hand the URL to a UriHandler, "3" opens the in-app browser, "4"
        // fires a view intent; other types and empty URLs do nothing.
        if ("1".equals(banner.type)) {
            if (!TextUtils.isEmpty(banner.url)) {
                // The factory may return null for a URI it has no handler for; the click then does
                // nothing.
                UriHandler handler = UriHandlerFactory.create(Uri.parse(banner.url), getActivity());
                if (handler != null) {
                    handler.handle();
                }
            }
        } else if ("2".equals(banner.type)) {
            if (!TextUtils.isEmpty(banner.url)) {
                UriHandler handler = UriHandlerFactory.create(Uri.parse(banner.url), getActivity());
                if (handler != null) {
                    handler.handle();
                }
            }
        } else if ("3".equals(banner.type)) {
            if (!TextUtils.isEmpty(banner.url)) {
                // The banner's name fills both the title fields, with its URL and picture, so the
                // browser screen can show them.
                BoardEventBean event = new BoardEventBean();
                event.actTitle = banner.name;
                event.actUrl = banner.url;
                event.actPicUrl = banner.pic;
                event.keyEasterTitle = banner.name;
                QQBrowserActivity.startWithBoard(getContext(), event, true);
            }
        } else if("4".equals(banner.type)){
            if (!TextUtils.isEmpty(banner.url)) {
                try {
                    Uri imgDetailUri = Uri.parse(banner.url);
                    // An implicit ACTION_VIEW intent lets the system pick an app for the URI; if
                    // none matches, the exception is caught and only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, imgDetailUri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
