/*
 * Builds a voice-package home screen: a six-span grid of modules, wrapped with a banner header and
 * a footer, and backed by a manager that swaps in loading, empty and retry views. reloadData
 * starts four independent requests: module list, banner list, search tags (only when the network
 * is connected) and a community uid refresh. The module result switches the state view and fills
 * the grid adapter, and the banner result fills an endlessly cycling ViewFlow. Banner
 * auto-scrolling is started and stopped from the visibility hint, onStart/onStop and the banner
 * result. onAttach must run before the views are built, because the views read mContext.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import com.bumptech.glide.RequestBuilder;
import com.evrovan.annotation.RouterSchema;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.HeaderFooterAdapter;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.common.api.utils.ContextUtils;
import com.tencent.qqpinyin.fold.FoldDeviceDetector;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.home.activity.VoicePackageDetailActivity;
import com.tencent.qqpinyin.home.activity.VoicePackageListActivity;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapterHome;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.home.bean.VoicePackageBanner;
import com.tencent.qqpinyin.home.bean.VoicePackageBannerList;
import com.tencent.qqpinyin.home.bean.VoicePackageModule;
import com.tencent.qqpinyin.home.bean.VoicePackageModuleList;
import com.tencent.qqpinyin.home.bean.VoicePackageSearchTagList;
import com.tencent.qqpinyin.home.helper.VoicePackageApi;
import com.tencent.qqpinyin.home.helper.VoicePackageSearchTagDao;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.urihandler.UriHandler;
import com.tencent.qqpinyin.skinstore.adapter.HomeAdapterHelper;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseLazyFrament;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.widget.flowview.AutoFlowable;
import com.tencent.qqpinyin.widget.flowview.CircleFlowIndicator;
import com.tencent.qqpinyin.widget.flowview.ViewFlow;

import java.util.List;

/**
 * Registered under a router schema; implementing AutoFlowable lets the host pause and resume the
 * banner auto-scroll through the two flow callbacks.
 */
@RouterSchema(value = {"home/VoicePackageFragment"})
public class VoicePackageFragment extends BaseLazyFrament implements AutoFlowable {
    private static final String TAG = "VoicePackageFragment";
    // Wraps the RecyclerView to show loading, empty, retry or content; it is null until the views
    // are built, which is why every network callback null-checks it.
    private LoadingAndRetryManager mLoadingAndRetryManager;
    private RecyclerView mRecyclerView;
    // Holds the module list; it sits inside a HeaderFooterAdapter, so the RecyclerView's own
    // adapter is the wrapper, not this one.
    private BaseRecyclerAdapter<VoicePackageModule> mVoiceAdapter;

    // Application context from onAttach, used for inflating the header and footer, tinting, the
    // search tag DAO and logging; unlike the activity, it stays usable after the activity goes
    // away.
    private Context mContext;

    // Host activity; its warm-tip check makes the module and banner click handlers ignore taps.
    private HomeListener mOnHomeListener;

    // Banner area inside the header, hidden whenever the banner request fails or returns no
    // banners.
    private View mBannerContainer;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indic;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        // The cast throws ClassCastException at attach time if the host activity does not
        // implement HomeListener.
        mOnHomeListener = (HomeListener) activity;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_package, container, false);
        AutoLayoutScaler.applyScale(view);
        initViews(view);
        return view;
    }

    @Override
    protected void initData() {
        reloadData();
    }




    private void initViews(View view) {
        mRecyclerView = (RecyclerView) $(view, R.id.rv_voice_package_home);

        // Six spans let rows hold one full-width cell (span 6), two halves (span 3) or three
        // thirds (span 2).
        GridLayoutManager layoutManger = new GridLayoutManager(mContext, 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManger);
        // Each module's lockType is its view type, and that type chooses both the layout and the
        // bind method.
        mVoiceAdapter = new BaseRecyclerAdapter<VoicePackageModule>() {

            float listItemSpacing;
            float cateIconHeight;

            // Corner radius in pixels, already scaled in init; it rounds the mask gradient corners
            // and feeds the icon border transformation.
            private int cornerRadius;

            float smallSpacing;

            float zeroPadding;
            // One listener shared by every module view; the module is read back from the view's
            // id_tag_voice_package tag.
            private View.OnClickListener itemClickListener;


            @Override
            public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
                super.onAttachedToRecyclerView(recyclerView);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof GridLayoutManager) {
                    final GridLayoutManager layoutManager = (GridLayoutManager) lm;
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int pos) {
                            // Types come from the RecyclerView's adapter (the header/footer
                            // wrapper). Type 2 takes 2 of 6 spans, so three sit per row. Type 1
                            // takes a full row, or half when folded. Every other type, header and
                            // footer included, takes the full row.
                            switch (recyclerView.getAdapter().getItemViewType(pos)) {
                                case 1:
                                    // two columns per row on a folded screen
                                    if (FoldDeviceDetector.isFolded(recyclerView.getContext())) {
                                        return 3;
                                    }
                                    return 6;
                                case 2:
                                    return 2;
                            }

                            return 6;
                        }
                    });
                }
            }


            @Override
            protected void init() {
                super.init();

                cornerRadius = AutoLayoutScaler.scaleWidth(15.0F);
                cateIconHeight = AutoLayoutScaler.scaleWidth(75.0F);

                listItemSpacing = AutoLayoutScaler.scaleWidth(30.0F);

                zeroPadding = 0;
                smallSpacing = AutoLayoutScaler.scaleWidth(6.0F);

                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnHomeListener != null) {
                            // While the base-mode warm tip is showing, clicks do nothing.
                            if (mOnHomeListener.isShowBaseModeWarmTip()) {
                                return;
                            }
                        }
                        Object tag = v.getTag(R.id.id_tag_voice_package);
                        if (tag != null && tag instanceof VoicePackageModule) {
                            VoicePackageModule module = (VoicePackageModule) tag;
                            // Types 0 and 4 are title rows, whose "more" link opens the module
                            // list by id and name and logs c291. Any other tagged module opens the
                            // detail screen by cateId.
                            if (module.lockType == 0 || module.lockType == 4) {

                                VoicePackageListActivity.startAction(getActivity(), module.id, module.name);
                                CClassPingbackLogger.getInstance(getActivity()).logWithKeyValue("c291", module.name);
                            } else {
                                VoicePackageDetailActivity.startAction(getActivity(), module.cateId);
                            }
                        }
                    }
                };

            }

            @Override
            public int getItemViewType(int position) {
                VoicePackageModule module = (VoicePackageModule) getItem(position);
                if (module != null) {
                    return module.lockType;
                }
                return -1;
            }

            @Override
            public int getLayoutId(int viewType) {
                int resId = R.layout.item_quick_phrase_home_cate;
                switch (viewType) {
                    case 0:
                    case 4:
                        resId = R.layout.item_voice_package_home_title;
                        break;
                    case 1:
                        resId = R.layout.item_voice_package_home_cate;
                        break;
                    case 2:
                        resId = R.layout.item_voice_package_home_recommend;
                        break;
                }
                return resId;
            }


            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder viewHolder, VoicePackageModule module, int position) {

                // Scaling runs on every bind, recycled views included.
                AutoLayoutScaler.applyScale(viewHolder.getItemView());

                // Only lockType 0, 1, 2 and 4 have a bind method here. Other types are shown with
                // their layout as inflated.
                switch (module.lockType) {
                    case 0:
                    case 4:
                        bindTitleItem(viewHolder, module);
                        break;
                    case 1:
                        bindListItem(viewHolder, module);
                        break;
                    case 2:
                        bindCateItem(viewHolder, module);
                        break;
                    default:
                        break;
                }
            }

            private void bindTitleItem(BaseRecyclerAdapter.CommonViewHolder viewHolder, VoicePackageModule module) {
                // The title is cut to a width of 12 before display.
                int maxWidth = 12;//限制长度
                String title = StringHelper.truncateToWidth(module.name, maxWidth);
                viewHolder.setText(R.id.tv_voice_package_home_title, title);

                // The "more" link shows only when hasMore is exactly the string "1"; null or any
                // other value hides it.
                boolean hasMore = "1".equals(module.hasMore);
                TextView moreView = (TextView) viewHolder.findView(R.id.tv_voice_package_home_more);
                viewHolder.setVisible(R.id.tv_voice_package_home_more, hasMore);

                int normalTextColor = 0xFF969CA6;
                // The pressed color keeps the same RGB at about half alpha (0x7F), so the text
                // dims on press.
                int pressedTextColor = 0x7F969CA6;
                ColorStateList textColor = ColorBlendUtils.createPressedColorStateList(normalTextColor, pressedTextColor);

                int iconResId = R.drawable.ic_skin_more_arrow;
                Context context = mContext;
                // The arrow icon is tinted with the same state list, so it dims together with the
                // text.
                Drawable tintListDrawable = BitmapDrawableUtils.createTintListDrawableFromResource(context, iconResId, textColor);

                moreView.setTextColor(textColor);
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(moreView, null, null, tintListDrawable, null);

                // The tag and listener are set even when the link is hidden.
                moreView.setTag(R.id.id_tag_voice_package, module);
                moreView.setOnClickListener(itemClickListener);

            }

            // Binds a type-2 tile: the logo gets a rounded border transformation, and a loading
            // drawable serves as both placeholder and error image.
            private void bindCateItem(BaseRecyclerAdapter.CommonViewHolder viewHolder, VoicePackageModule module) {
                ImageView cateIcon = (ImageView) viewHolder.findView(R.id.iv_voice_cate_icon);

                RoundedBorderTransformation tf = new RoundedBorderTransformation(AutoLayoutScaler.scaleWidth((float) cornerRadius), 0x66969CA6, 1.0f);

                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(cateIcon)
                        .load(module.cateLogo)
                        .transform(tf))
                        .placeholder(R.drawable.picture_loading_round))
                        .error(R.drawable.picture_loading_round))
                        .into(cateIcon);

                cateIcon.setTag(R.id.id_tag_voice_package, module);
                cateIcon.setOnClickListener(itemClickListener);


                // The category name is cut to a width of 5 to fit the narrow third-width tile.
                String cateNameTxt = StringHelper.truncateToWidth(module.cateName, 5);
                viewHolder.setText(R.id.tv_voice_cate_desc, cateNameTxt);

                View bg = viewHolder.findView(R.id.v_voice_cate_mask);

                float bgH = AutoLayoutScaler.scaleHeight(60);

                int startColor = 0x00000000;
                // The mask fades from fully transparent to about 70% black (alpha 0xB2) over a
                // scaled height of 60, darkening the bottom of the tile behind the name.
                int endColor = 0xB2000000;

                // only the bottom corners are rounded
                ViewUtils.setBackground(bg, DrawableFactory.createGradientShape(
                        startColor,
                        endColor,
                        0.0F,
                        bgH,
                        new float[]{0.0F, 0.0F, 0.0F, 0.0F, cornerRadius, cornerRadius, cornerRadius, cornerRadius}
                ));


            }

            // Binds a type-1 row: the rounded logo, a bold name cut to width 6, up to two
            // description lines and a pressable background.
            private void bindListItem(BaseRecyclerAdapter.CommonViewHolder viewHolder, VoicePackageModule module) {
                ImageView cateIcon = (ImageView) viewHolder.findView(R.id.iv_voice_list_icon);

                RoundedBorderTransformation tf = new RoundedBorderTransformation(AutoLayoutScaler.scaleWidth((float) cornerRadius), 0x66969CA6, 1.0f);
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(cateIcon)
                        .load(module.cateLogo)
                        .transform(tf))
                        .placeholder(R.drawable.picture_loading_round))
                        .error(R.drawable.picture_loading_round))
                        .into(cateIcon);

                String cateNameTxt = StringHelper.truncateToWidth(module.cateName, 6);

                TextView nameTextView = (TextView) viewHolder.findView(R.id.tv_voice_list_name);
                nameTextView.setText(cateNameTxt);
                nameTextView.getPaint().setFakeBoldText(true);

                // Each description line is hidden when its text is null or empty, so a row with
                // only contentTwo shows just that line.
                if (TextUtils.isEmpty(module.contentOne)) {
                    viewHolder.setVisible(R.id.tv_voice_list_desc1, false);
                } else {
                    viewHolder.setVisible(R.id.tv_voice_list_desc1, true);
                    viewHolder.setText(R.id.tv_voice_list_desc1, module.contentOne);
                }
                if (TextUtils.isEmpty(module.contentTwo)) {
                    viewHolder.setVisible(R.id.tv_voice_list_desc2, false);
                } else {
                    viewHolder.setVisible(R.id.tv_voice_list_desc2, true);
                    viewHolder.setText(R.id.tv_voice_list_desc2, module.contentTwo);
                }

                // This scaled 15 becomes the corner radius of the pressed-state background below.
                int imageWide = AutoLayoutScaler.scaleWidth(15.0F);

                View bg = viewHolder.findView(R.id.v_voice_cate_mask);

                AutoLayoutScaler.scaleWidth(282.0F);
                float bgH = AutoLayoutScaler.scaleHeight(60);

                int startColor = 0x00000000;
                int endColor = 0xB2000000;
                ViewUtils.setBackground(bg, DrawableFactory.createGradientShape(
                        startColor,
                        endColor,
                        0.0F,
                        bgH,
                        new float[]{0.0F, 0.0F, 0.0F, 0.0F, cornerRadius, cornerRadius, cornerRadius, cornerRadius}
                ));


                View itemView = viewHolder.findView(R.id.rl_voice_list_content);
                // A light grey normal color and a 10% black pressed color, rounded by the scaled
                // radius.
                Drawable selectorBg = DrawableFactory.createColorSelector(0x26CCD0D7, 0x1A000000, (float) imageWide);
                ViewUtils.setBackground(itemView, selectorBg);

                // The whole content area is clickable, not just the icon as in category tiles.
                itemView.setTag(R.id.id_tag_voice_package, module);
                itemView.setOnClickListener(itemClickListener);
            }
        };
        HeaderFooterAdapter headerAdapter = new HeaderFooterAdapter<>(mVoiceAdapter);

        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        // The folded or unfolded banner layout is chosen once, when the views are built.
        View headerView = mLayoutInflater.inflate(FoldDeviceDetector.isFolded(getContext()) ? R.layout.include_voice_package_banner_fold : R.layout.include_voice_package_banner, mRecyclerView, false);
        mBannerContainer = $(headerView, R.id.fl_quick_recommend_header_container);

        AutoLayoutScaler.applyScale(headerView);

        viewFlow = (ViewFlow) $(headerView, R.id.v_quick_list_viewflow);
        indic = (CircleFlowIndicator) $(headerView, R.id.v_quick_list_viewflowindic);
        // The indicator stays hidden until a banner result with more than one banner shows it.
        indic.setVisibility(View.GONE);

        View footerView = mLayoutInflater.inflate(R.layout.include_quick_phrase_bottom, mRecyclerView, false);

        AutoLayoutScaler.applyScale(footerView);

        headerAdapter.addHeaderView(headerView);
        headerAdapter.addFooterView(footerView);

        mRecyclerView.setAdapter(headerAdapter);

        // Empty and retry share one layout and text id; only the message set in their create
        // callbacks tells them apart.
        mLoadingAndRetryManager = new LoadingAndRetryManager(mRecyclerView, new LoadingAndRetryCallback() {
            @Override
            public int emptyLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
            }

            @Override
            public int emptyTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                showStateView(view, R.string.skin_tip_empty);
            }

            @Override
            public void onRetryViewCreated(View view) {
                showStateView(view, R.string.skin_tip_retry);
            }

            // Scales the icon, text and button, sets the message and styles the button, whose
            // pressed color blends a 10% black overlay into the blue.
            private void showStateView(View view, int textResId) {
                ImageView icon = (ImageView) $(view, R.id.iv_empty);
                TextView title = (TextView) $(view, R.id.tv_empty);
                TextView btn = (TextView) $(view, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(icon);
                AutoLayoutResolver.applyScaled(title);
                AutoLayoutResolver.applyScaled(btn);

                title.setText(textResId);

                float radius = AutoLayoutResolver.scaleHeight(6.0F);
                int normalTxtColor = 0xFF0084FF;
                int overlayColor = 0x1A000000;
                int pressedTxtColor = ColorBlendUtils.blendColors(normalTxtColor, overlayColor);

                ViewUtils.setBackground(btn, DrawableFactory.createPressedSelectedCheckedSelector(
                        DrawableFactory.createRoundedRect(normalTxtColor, radius),
                        DrawableFactory.createRoundedRect(pressedTxtColor, radius)));

                Glide.with(icon)
                        .load(Integer.valueOf(R.drawable.ic_skin_detail_error))
                        .into(icon);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying reruns the whole of reloadData, so banners, tags and uid are
                        // requested again as well.
                        reloadData();
                    }
                });
            }
        });
    }

    private void reloadData() {
        // Only the module request drives the loading, empty, retry and content states; the other
        // requests only touch the banner or the stored tags.
        VoicePackageApi.loadModuleList(new JsonDataParser<VoicePackageModuleList>() {
            @Override
            public void onStart() {
                super.onStart();
                if (mLoadingAndRetryManager != null) {
                    mLoadingAndRetryManager.showLoading();
                }
            }

            @Override
            public void onResult(VoicePackageModuleList o) {
                super.onResult(o);
                // With a null result or an empty module list, the empty view shows and the adapter
                // keeps whatever data it had.
                if (o == null || !CollectionUtils.isNotEmpty(o.modules)) {
                    if (mLoadingAndRetryManager != null) {
                        mLoadingAndRetryManager.showEmpty();
                    }
                    return;
                }
                if (mLoadingAndRetryManager != null) {
                    mLoadingAndRetryManager.showContent();
                }
                mVoiceAdapter.setData(o.modules);
            }

            @Override
            public void onError(AppException error) {
                super.onError(error);
                if (mLoadingAndRetryManager != null) {
                    mLoadingAndRetryManager.showRetry();
                }
            }
        });

        VoicePackageApi.loadBannerList(new JsonDataParser<VoicePackageBannerList>() {
            @Override
            public void onResult(VoicePackageBannerList o) {
                super.onResult(o);
                // A banner result that arrives after the fragment is detached is dropped before
                // touching views.
                if(!isAdded()){
                    return;
                }
                if (o != null && CollectionUtils.isNotEmpty(o.banners)) {
                    mBannerContainer.setVisibility(View.VISIBLE);
                    int count = o.banners.size();
                    // Side buffer is set to the banner count.
                    viewFlow.setmSideBuffer(count);

                    QuickAdapterHome adapter = initBannerAdapter(getContext(), o.banners);
                    // Inside this branch the list is non-empty, so this case is exactly one
                    // banner: no indicator, no swiping, auto-flow stopped.
                    if (count <= 1) {
                        // 只有1个或者没有活动
                        indic.setVisibility(View.GONE);
                        viewFlow.setIsScroll(false);
                        viewFlow.setAdapter(adapter);
                        onPauseAutoFlow();
                    } else {
                        viewFlow.setFlowIndicator(indic);
                        viewFlow.setIsScroll(true);
                        viewFlow.setTimeSpan(1500);
                        // count * 500 is a multiple of count, so getBannerAt's modulo maps that
                        // position to the first banner; with 3 banners, 1500 % 3 = 0.
                        viewFlow.setAdapter(adapter, count * 500); //ViewFlow的adapter数量无限制
                        indic.setVisibility(View.VISIBLE);
                        // Auto-scrolling starts here only if the fragment is currently visible to
                        // the user.
                        if(getUserVisibleHint()){
                            onResumeAutoFlow();
                        }
                    }
                }else{
                    mBannerContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(AppException error) {
                super.onError(error);
                if (mBannerContainer != null) {
                    mBannerContainer.setVisibility(View.GONE);
                }
            }
        });

        // Search tags are requested only when connected; their result changes no visible state.
        if (NetworkUtils.isNetworkConnected(mContext)) {
            VoicePackageApi.loadSearchTags(new JsonDataParser<VoicePackageSearchTagList>() {
                @Override
                public void onResult(VoicePackageSearchTagList o) {
                    onSearchTagsLoaded(o);
                }

                @Override
                public VoicePackageSearchTagList parseResult(VoicePackageSearchTagList o) throws AppException {
                    return saveSearchTags(o);
                }

                public VoicePackageSearchTagList saveSearchTags(VoicePackageSearchTagList o) throws AppException {
                    if (o != null) {
                        VoicePackageSearchTagDao searchTagDao = VoicePackageSearchTagDao.getInstance(mContext);
                        searchTagDao.setSearchKeyword(o.defaultWord);
                        searchTagDao.saveHotTags(o.tags);
                    }
                    return super.parseResult(o);
                }

                public void onSearchTagsLoaded(VoicePackageSearchTagList o) {
                    // Just forwards to the base onResult; the tags reach the UI only through the
                    // DAO.
                    super.onResult(o);
                }

            });
        }


        // Runs on every reload, independent of the other three requests.
        VoicePackageApi.refreshUserCommunityUid(mContext);
    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && AppContextHolder.getInstance().getContext() != null){
            CClassPingbackLogger.getInstance(AppContextHolder.getInstance().getContext()).log("c284");
        }

        if (getUserVisibleHint()) {
            onResumeAutoFlow();
        } else {
            onPauseAutoFlow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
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
        if (viewFlow != null) {
            viewFlow.startAutoFlow();
        }
    }

    @Override
    public void onPauseAutoFlow() {
        if (viewFlow != null) {
            viewFlow.stopAutoFlow();
        }
    }

        private QuickAdapterHome<VoicePackageBanner> initBannerAdapter(Context context, List<VoicePackageBanner> banners) {

        return new QuickAdapterHome<VoicePackageBanner>(context, R.layout.item_skin_recommend_ads, banners) {

            private View.OnClickListener adClickListener;

            @Override
            protected void init() {
                super.init();

                adClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnHomeListener != null) {
                            if (mOnHomeListener.isShowBaseModeWarmTip()) {
                                return;
                            }
                        }

                        // The banner is stored under the view's own id as the tag key; see the
                        // setTag call in bindBannerItem.
                        VoicePackageBanner ad = (VoicePackageBanner) v.getTag(R.id.iv_skin_recommend_ad);

                        if (ad != null) {
                            performAdClickEvent(ad);

                            String id = ad.id;
                            String name = ad.name;
                            // Logs c285 with the value "id-name".
                            CClassPingbackLogger.getInstance(mContext).logWithKeyValue("c285", id + "-" + name);
                        }
                    }
                };
            }

            @Override
            protected void convert(HomeAdapterHelper helper, VoicePackageBanner item, int position) {
                bindBannerItem(helper, item, position);
            }

            @Override
            public VoicePackageBanner getItem(int position) {
                return getBannerAt(position);
            }

            @Override
            public int getCount() {
                return Integer.MAX_VALUE;
            }

            public VoicePackageBanner getBannerAt(int position) {
                // Returns null when there are no banners; otherwise, with 3 banners, position 7
                // gives 7 % 3 = 1, the second banner.
                if (CollectionUtils.isEmpty(data)) {
                    return null;
                }
                return (VoicePackageBanner) super.getItem(position % data.size());
            }

            protected void bindBannerItem(HomeAdapterHelper helper, VoicePackageBanner item, int position) {

                // Nothing is bound when the adapter's context is no longer valid.
                if (ContextUtils.isContextValid(context)) {
                    RequestBuilder glideRequest = null;
                    // With no picture URL, the default ad drawable is loaded as the image itself.
                    if (TextUtils.isEmpty(item.pic)) {
                        glideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                                .load(Integer.valueOf(R.drawable.ad_default))
                                .placeholder(R.drawable.ad_default))
                                .error(R.drawable.ad_default))
                                .disallowHardwareConfig();
                    } else {
                        glideRequest = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context)
                                .load(item.pic)
                                .placeholder(R.drawable.ad_default))
                                .error(R.drawable.ad_default))
                                .disallowHardwareConfig();
                    }
                    helper.loadImage(R.id.iv_skin_recommend_ad, glideRequest);

                    helper.setTag(R.id.iv_skin_recommend_ad, R.id.iv_skin_recommend_ad, item);
                    helper.setOnClickListener(R.id.iv_skin_recommend_ad, adClickListener);
                }
            }
        };
    }

    // Routes by the type string: "1" or "2" use the remote link handler, "3" opens the in-app
    // browser with a BoardEventBean, and "4" sends an ACTION_VIEW intent. Any other type, or an
    // empty URL, does nothing.
    private void performAdClickEvent(VoicePackageBanner ad) {
        if ("1".equals(ad.type) || "2".equals(ad.type)) {
            if (!TextUtils.isEmpty(ad.url)) {
                Uri uri = Uri.parse(ad.url);
                UriHandler handler = RemoteServiceProxy.getInstance(mContext).openVoicePackageLink(uri,mContext);
                // The link handler may be null, in which case the tap is ignored.
                if (handler != null) {
                    handler.handle();
                }
            }
        } else if ("3".equals(ad.type)) {
            if (!TextUtils.isEmpty(ad.url)) {
                BoardEventBean eventBean = new BoardEventBean();
                eventBean.actTitle = ad.name;
                eventBean.actUrl = ad.url;
                eventBean.actPicUrl = ad.pic;
                eventBean.keyEasterTitle = ad.name;
                RemoteServiceProxy.getInstance(mContext).openQQBrowserActivity(getContext(), eventBean, true);
            }
        } else if ("4".equals(ad.type)) {
            if (!TextUtils.isEmpty(ad.url)) {
                // Exceptions from startActivity, such as no app handling the URI, are caught and
                // printed instead of crashing.
                try {
                    Uri uri = Uri.parse(ad.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
