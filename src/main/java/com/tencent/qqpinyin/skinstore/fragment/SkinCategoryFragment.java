/*
 * Shows the skin store's category grid: it loads a category list through SkinStoreManager, puts
 * rank entries ahead of ordinary categories in a GridView adapter, and opens SkinListActivity when
 * an item is tapped. A LoadingAndRetryManager wraps the swipe layout and switches between loading,
 * content, empty and retry views. setChecked is the one entry point for loading: initial loads,
 * retry taps and reconnects pass false, and pull-to-refresh passes true so the spinner gets
 * cleared. The manager is created in onActivityCreated, and network events are received only
 * between onStart and onStop.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.EnabledEvent;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.network.NetworkStateBroadcastReceiver;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.skinstore.activity.SkinListActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinCategoryList;
import com.tencent.qqpinyin.skinstore.callback.SkinStoreNavigator;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeRefreshListener;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeToLoadLayout;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 皮肤商店Fragment
 */

public class SkinCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        CheckableView, SwipeRefreshListener {

    private LoadingAndRetryManager loadRetryManager;
    /**
     * Set from getActivity() in onActivityCreated and used as the adapter's context in
     * showCategories.
     */
    private Context activity;
    private Context appContext;
    /**
     * The cast in onAttach(Activity) throws ClassCastException if the host activity does not
     * implement HomeListener.
     */
    private HomeListener homeActivity;
    /**
     * Taken from the parent fragment on attach; onItemClick reads the in-use skin id from it.
     */
    private SkinStoreNavigator skinUsedProvider;

    /**
     * Becomes true only after a response with at least one rank or category; it turns later
     * pull-to-refresh gestures into a plain spinner dismissal.
     */
    private boolean dataLoaded;
    /**
     * Created lazily once and reused, so onDestroy can remove the same pending instance.
     */
    private Runnable refreshRunnable;
    private SwipeToLoadLayout swipeLayout;
    private GridView gridView;
    /**
     * Filled from each successful response and exposed through getHotTags.
     */
    private ArrayList<SkinCategoryList.HotTag> hotTags = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeListener) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context.getApplicationContext();
        // With no parent fragment this stores null.
        skinUsedProvider = (SkinStoreNavigator) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView = (GridView) $(view, R.id.swipe_target);
        AutoLayoutResolver.applyScaled((View) gridView);

        swipeLayout = (SwipeToLoadLayout) $(view, R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);
        gridView.setFocusable(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before any load succeeds, because showCategories passes it to the adapter.
        this.activity = getActivity();
        // init status layout
        loadRetryManager = new LoadingAndRetryManager(swipeLayout, new LoadingAndRetryCallback() {

            @Override
            public void onEmptyViewCreated(View emptyView) {
                super.onEmptyViewCreated(emptyView);
                // The empty and retry states inflate the same layout, so applyStateView styles
                // both; only the tip text differs.
                applyStateView(emptyView, R.string.skin_tip_empty);
            }

            @Override
            public void onRetryViewCreated(View errorView) {
                applyStateView(errorView, R.string.skin_tip_retry);
            }

            // Scales the three child views, sets the tip text, gives the try-again button a
            // pressed/normal rounded background and loads the error image into the icon.
            private void applyStateView(View stateView, int tipsResId) {
                final ImageView ivEmpty = (ImageView) $(stateView, R.id.iv_empty);
                final TextView tvTip = (TextView) $(stateView, R.id.tv_empty);
                final TextView tvTryAgain = (TextView) $(stateView, R.id.tv_empty_btn);

                // layout measure
                AutoLayoutResolver.applyScaled(ivEmpty);
                AutoLayoutResolver.applyScaled(tvTip);
                AutoLayoutResolver.applyScaled(tvTryAgain);

                tvTip.setText(tipsResId);
                // Corner radius is 10 units run through the height scaling, so it follows the same
                // scale as the scaled views.
                final float radius = AutoLayoutResolver.scaleHeight(10.0F);

                DeprecatedViewHelper.setBackground(tvTryAgain,
                        DrawableFactory.createPressedSelector(DrawableFactory.createRoundRect(-16743169, radius),
                                DrawableFactory.createRoundRect(-16746779, radius)));

                Glide.with(stateView.getContext())
                        .load(R.drawable.ic_skin_detail_error)
                        .into(ivEmpty);

                // Tapping try-again runs a full reload with checked=false, so the loading view is
                // shown again and the swipe spinner is left alone.
                tvTryAgain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setChecked(false);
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
        });
        // The first load can only start here, once loadRetryManager exists, because setChecked's
        // onStart calls showLoading on it.
        setChecked(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on start only when the network is up and the empty view is showing, e.g. after
        // an earlier offline error.
        if (NetworkStateBroadcastReceiver.isNetworkAvailable())
            refreshIfEmpty();
        // Registered after the refresh check so network events are delivered only while the
        // fragment is started; onStop unregisters symmetrically.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusChange(EnabledEvent dataEvent) {
        // Only transitions to an enabled network trigger a reload; disabled events are ignored.
        if (dataEvent.isEnabled())
            refreshIfEmpty();
    }

    /**
     * 空界面刷新
     */
    private void refreshIfEmpty() {
        // Each link is null-checked because the manager or its layout may not exist yet; a reload
        // fires only when the empty view is visible.
        if (loadRetryManager != null
                && loadRetryManager.layout != null) {
            final View emptyView = loadRetryManager.layout.getEmptyView();
            if (emptyView != null) {
                if (emptyView.getVisibility() == View.VISIBLE)
                    setChecked(false);
            }
        }
    }

    // 获取皮肤分类列表
    @Override
    public void setChecked(final boolean checked) {
        // Every call starts a new request; checked records whether it came from pull-to-refresh,
        // so only those calls reset the spinner.
        SkinStoreManager.loadCategoryList(new JsonDataParser<SkinCategoryList>() {

            @Override
            public void onStart() {
                super.onStart();
                loadRetryManager.showLoading();
            }

            @Override
            public void onResult(SkinCategoryList data) {
                // Only a pull-to-refresh load owns the spinner, so only it clears the spinner
                // here.
                if (checked)
                    swipeLayout.setRefreshing(false);

                // Null data shows retry; data with neither ranks nor categories shows the empty
                // tip; otherwise content is shown.
                if (data != null) {
                    if (CollectionUtils.isNotEmpty(data.ranks) ||
                            CollectionUtils.isNotEmpty(data.categories)) {
                        loadRetryManager.showContent();

                        // Ranks come first, then categories. With 2 ranks and 8 categories,
                        // positions 0–1 are ranks and 2–9 are categories, which onItemClick relies
                        // on through getItem.
                        List<SkinCategoryList.Category> res = new ArrayList<>();

                        if (CollectionUtils.isNotEmpty(data.ranks)) {
                            res.addAll(data.ranks);
                        }
                        if (CollectionUtils.isNotEmpty(data.categories)) {
                            res.addAll(data.categories);
                        }

                        if (CollectionUtils.isNotEmpty(data.tags)) {
                            // Tags are appended without clearing, so each successful load adds its
                            // tags to the existing list.
                            hotTags.addAll(data.tags);
                        }

                        showCategories(res);

                        // Set only after content has been bound, so isChecked reports true only
                        // when the grid holds data.
                        dataLoaded = true;
                    } else if (isAdded())
                        loadRetryManager.showEmpty(getString(R.string.skin_tip_empty));

                } else
                    loadRetryManager.showRetry();
            }

            @Override
            public void onError(AppException e) {
                // Cancelled requests change nothing, not even the spinner.
                if (e.type == AppException.ErrorType.CANCEL)
                    return;

                // getString and the view calls below need an attached fragment, so a detached
                // fragment ignores the error.
                if (!isAdded()) return;

                if (checked)
                    swipeLayout.setRefreshing(false);

                // Offline errors use the empty view with the no-wifi tip, which lets
                // refreshIfEmpty reload once the network returns; other errors show the retry
                // view.
                if (e.type==AppException.ErrorType.OFFLINE)
                    loadRetryManager.showEmpty(getString(R.string.skin_tip_no_wifi));
                else
                    loadRetryManager.showRetry();
            }
        });
    }

    // 显示分类列表
    private void showCategories(final List<SkinCategoryList.Category> categories) {
        // Callers pass only a non-empty list; an empty one would leave the current adapter in
        // place.
        if (CollectionUtils.isNotEmpty(categories)) {
            QuickAdapter adapter = new QuickAdapter(activity, R.layout.item_skin_category,
                    categories) {

                @Override
                protected void convert(AdapterHelper helper, Object item, int position) {
                    bindItem(helper, (SkinCategoryList.Category) item, position);
                }

                protected void bindItem(AdapterHelper helper,
                                        SkinCategoryList.Category category, int position) {
                    // Convert views are recycled, so scaling is applied again on each bind.
                    AutoLayoutResolver.applyScaled(helper.getConvertView());

                    helper.setText(R.id.tv_skin_category_name, category.cateName);
                    // Glide is bound to the fragment, so the image request follows the fragment's
                    // lifecycle.
                    helper.loadImage(R.id.iv_skin_category_img,
                            Glide.with(SkinCategoryFragment.this).load(category.cateImg));
                }
            };

            // Each load installs a fresh adapter, which replaces the previous grid contents.
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }
    }

    // 点击Category item，跳到每个category的主页
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 基础模式提示显示时，不能进入皮肤列表
        if (homeActivity != null && homeActivity.isShowBaseModeWarmTip()) return;

        // The item is read from the adapter, so the position maps into the ranks-then-categories
        // list built in setChecked.
        SkinCategoryList.Category cate = (SkinCategoryList.Category) parent.getAdapter().getItem(position);

        if (cate != null) {
            final long useSkinId = skinUsedProvider.getSkinUsedId();
            // Rank entries pass 3 to SkinListActivity and other categories pass 2.
            final int ranking = cate.isRank ? 3 : 2;
            SkinListActivity.launch(getActivity(), useSkinId, cate.cateId, cate.cateName, ranking);
            reportCategoryClick(cate.cateName);
        }
    }

    private void reportCategoryClick(String categoryName) {
        // The name must match one of ten fixed names exactly; each sends its own code from 91 to
        // 100 in this order, and any other name sends nothing.
        if ("排名".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 91);
        } else if ("风景".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 92);
        } else if ("动漫".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 93);
        } else if ("影视".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 94);
        } else if ("心情".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 95);
        } else if ("明星".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 96);
        } else if ("运动".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 97);
        } else if ("商务".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 98);
        } else if ("时尚".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 99);
        } else if ("游戏".equals(categoryName)) {
            SettingProcessBroadcastReceiver.sendSettingBroadcast(appContext, 100);
        }
    }

    @Override
    public void onRefresh() {
        // Once data is loaded, a pull does not reload; the spinner is simply stopped 500 ms later.
        if (dataLoaded) {
            if (refreshRunnable == null) {
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The null check covers the runnable running after the layout reference is
                        // gone.
                        if (swipeLayout!=null)
                            swipeLayout.setRefreshing(false);
                    }
                };
            }
            swipeLayout.postDelayed(refreshRunnable, 500);
        } else {
            // Before any successful load, a pull does a real load with checked=true so onResult or
            // onError stops the spinner.
            setChecked(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // appContext is set only on attach, so hint changes delivered before attach log nothing;
        // otherwise each change to visible logs "c30".
        if (getUserVisibleHint() && appContext != null)
            PingbackLogger.logEvent(new String[]{"c30"});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending spinner dismissal so it does not run after destroy.
        if (refreshRunnable != null)
            swipeLayout.removeCallbacks(refreshRunnable);
    }

    @Override
    public boolean isChecked() {
        // The checkable state is whether category data has been loaded, not a selection.
        return dataLoaded;
    }

    /**
     * Returns the live list, so callers see tags added by later loads.
     */
    public ArrayList<SkinCategoryList.HotTag> getHotTags() {
        return hotTags;
    }
}
