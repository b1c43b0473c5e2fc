/*
 * Shows quick-phrase categories that match the "keyword" argument, and switches the list between
 * loading, content, empty and retry views through a LoadingAndRetryManager wrapped around the
 * RecyclerView. loadData re-reads the keyword; when no network is connected it shows retry without
 * sending a request. Otherwise it calls SkinStoreManager.searchQuickPhrases, whose callbacks pick
 * the view, fill the adapter and record the search outcome. It runs when the activity is created,
 * whenever the fragment is unhidden, and when it becomes user-visible after the adapter exists.
 * Tapping a result opens its detail screen and sets clickPending, which makes the next onResume
 * log one event.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.QuickPhraseStats;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseDetailActivity;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseModule;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseModuleDetail;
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
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.BitmapHelper;

public class QuickPhraseSearchResultFragment extends BaseFragment {

    /**
     * Also the view wrapped by loadAndRetryManager, so it must be set in onViewCreated before
     * onActivityCreated builds the manager.
     */
    private RecyclerView recyclerView;
    /**
     * Null until onActivityCreated; loadData and its callbacks check it, so early calls skip the
     * view switch.
     */
    private LoadingAndRetryManager loadAndRetryManager;
    private BaseRecyclerAdapter<QuickPhraseModule> adapter;
    /**
     * Re-read from the arguments at every load, so a changed argument bundle takes effect on the
     * next load.
     */
    private String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_phrase_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = $(view, R.id.rv_quick_phrase_list);
        LinearLayoutManager linearManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearManager);
        // Every result uses the same row layout, so getLayoutId ignores the view type.
        adapter = new BaseRecyclerAdapter<QuickPhraseModule>() {

            private int OVERLAY_COLOR;
            private int CORNER_RADIUS;
            private View.OnClickListener clickListener;

            @Override
            protected void init() {
                super.init();
                // Pressed row colour: 0x1A black over white, each channel 255 − 26 = 229, giving
                // 0xFFE5E5E5.
                OVERLAY_COLOR = ColorUtils.compositeColors(0x1A000000,
                        Color.WHITE);
                CORNER_RADIUS = AutoLayoutScaler.scaleWidth(15);
                // Shared by all rows; the clicked model comes from the view tag set in convert.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Object tag = view.getTag(R.id.rl_quick_list_content);
                        if (null != tag && tag instanceof QuickPhraseModule) {
                            // Marks that a detail screen is being opened, so onResume logs when
                            // the user returns.
                            clickPending = true;
                            PingbackLogger.logEvent(new String[]{"c160"});
                            QuickPhraseModule model = (QuickPhraseModule) tag;
                            QuickPhraseDetailActivity.start(getActivity(), model.cateId);
                        }
                    }
                };
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_quick_phrase_list;
            }

            @Override
            public void convert(CommonViewHolder holder, QuickPhraseModule item, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());
                ImageView imageView = (ImageView) holder.findView(R.id.iv_quick_list_icon);
                RoundedBorderTransformation border = new RoundedBorderTransformation(
                        CORNER_RADIUS, 0x33000000, 1.0F
                );
                // With no logo, the placeholder drawable itself is loaded, so the same rounded
                // border still applies.
                if (TextUtils.isEmpty(item.cateLogo)) {
                    Glide.with(getContext())
                            .load(R.drawable.picture_loading_round)
                            .transform(border)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .into(imageView);
                } else {
                    Glide.with(getContext())
                            .load(item.cateLogo)
                            .transform(border)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .into(imageView);
                }
                holder.setText(R.id.tv_quick_list_name, item.cateName);
                holder.setText(R.id.tv_quick_list_desc, item.cateFeature);
                holder.setTagWithKey(R.id.rl_quick_list_content, R.id.rl_quick_list_content, item);
                holder.setOnClickListener(R.id.rl_quick_list_content, clickListener);
                View view = holder.findView(R.id.rl_quick_list_content);
                // White background, OVERLAY_COLOR when pressed; a new selector is built on every
                // bind.
                Drawable colorSelector = DrawableFactory.createColorSelector(Color.WHITE, OVERLAY_COLOR, 0.0f);
                DeprecatedViewHelper.setBackground(view, colorSelector);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built after the list and adapter exist; the callback supplies the state layouts and
        // binds the retry and empty views.
        loadAndRetryManager = new LoadingAndRetryManager(recyclerView, new LoadingAndRetryCallback() {

            // Styles the retry view; its button reruns loadData, which checks the network again
            // before any request.
            private void bindRetry(View view, int textResId) {
                ImageView iconView = $(view, R.id.iv_empty);
                TextView textView = $(view, R.id.tv_empty);
                TextView buttonView = $(view, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(iconView);
                AutoLayoutResolver.applyScaled(textView);
                AutoLayoutResolver.applyScaled(buttonView);

                textView.setText(textResId);

                // This corner radius is scaled by height, unlike the row corners, which are scaled
                // by width.
                float cornerRadius = AutoLayoutResolver.scaleHeight(6);
                int normalSolidColor = 0xFF3399FF;
                // The pressed colour is the blue with a 0x1A black overlay composed over it.
                int pressedSolidColor = ColorBlendUtils.compositeOver(normalSolidColor, 0x1A000000);
                Drawable normalDrawable = DrawableFactory.createRoundedRect(
                        normalSolidColor, cornerRadius);
                Drawable pressDrawable = DrawableFactory.createRoundedRect(
                        pressedSolidColor, cornerRadius);
                StateListDrawable selectorDrawable = DrawableFactory.createPressedSelectedCheckedSelector(
                        normalDrawable, pressDrawable
                );
                DeprecatedViewHelper.setBackground(buttonView, selectorDrawable);
                Glide.with(view.getContext())
                        .load(R.drawable.ic_skin_detail_error)
                        .into(iconView);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }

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
                return R.layout.view_quick_phrase_search_empty;
            }

            @Override
            public int emptyTextResId() {
                // Empty and retry text both point at R.id.tv_empty, the same text view bindRetry
                // sets.
                return R.id.tv_empty;
            }

            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onRetryViewCreated(View view) {
                bindRetry(view, R.string.skin_tip_retry);
            }

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                AutoLayoutScaler.applyScale(view);
                // Both sizes use scaleWidth, so the image keeps its 480:360 (4:3) proportion at
                // every screen width.
                int scaleWidth = AutoLayoutScaler.scaleWidth(480);
                int scaleHeight = AutoLayoutScaler.scaleWidth(360);
                Drawable emptyDrawable = BitmapHelper.decodeResourceDrawable(getContext(),
                        R.drawable.ic_quick_phrase_serach_empty,
                        1.0F,
                        scaleWidth, scaleHeight
                );
                TextView tvEmpty = (TextView) $(view, R.id.tv_phrase_search_empty);
                // The image is placed above the text as a top compound drawable.
                tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);
            }
        });
        // The first load starts only once the manager exists, so its loading view can be shown.
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unhiding always reloads, even when the keyword is unchanged.
        if (!hidden) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                keyword = bundle.getString("keyword");
            }
            loadData();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is non-null only after onViewCreated, so a visibility hint that arrives before
        // the view exists starts no load.
        if (isVisibleToUser && adapter != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                keyword = bundle.getString("keyword");
            }
            loadData();
        }
    }

    /**
     * Set by a result click and cleared by the next onResume, so each return from a detail screen
     * logs once.
     */
    private boolean clickPending;

    @Override
    public void onResume() {
        super.onResume();
        if (clickPending) {
            PingbackLogger.logEvent(new String[]{"c159"});
            clickPending = false;
        }
    }

    private void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
        }
        // Offline: no request is sent and the retry view shows immediately.
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            if (null != loadAndRetryManager) {
                loadAndRetryManager.showRetry();
            }
            return;
        }

        // The adapter's data is replaced only for a non-empty result. Empty and error outcomes
        // leave the old rows behind the empty or retry view.
        SkinStoreManager.searchQuickPhrases(keyword, new JsonDataParser<QuickPhraseModuleDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadAndRetryManager != null) {
                    loadAndRetryManager.showLoading();
                }
            }

            @Override
            public void onResult(QuickPhraseModuleDetail searchResult) {
                super.onResult(searchResult);
                // A null result and an empty cateList are both treated as no match.
                if (searchResult != null && CollectionUtils.isNotEmpty(searchResult.cateList)) {
                    // 有结果
                    if (loadAndRetryManager != null) {
                        loadAndRetryManager.showContent();
                    }
                    adapter.setData(searchResult.cateList);
                    // Records the keyword with true for a hit; the else branch records it with
                    // false.
                    QuickPhraseStats.getInstance().recordSearchResult(keyword, true);
                    // 统计搜索结果
                    PingbackLogger.logEvent(new String[]{"c159"});
                } else {
                    if (loadAndRetryManager != null) {
                        loadAndRetryManager.showEmpty();
                    }
                    QuickPhraseStats.getInstance().recordSearchResult(keyword, false);
                }

            }

            @Override
            public void onError(AppException error) {
                super.onError(error);
                if (loadAndRetryManager != null) {
                    // Errors show the retry view and record no search outcome.
                    loadAndRetryManager.showRetry();
                }
            }
        });
    }

}
