/*
 * Shows the categories of one quick-phrase module as a vertical list, using the module id passed
 * in the arguments under "mid". Once the activity is created, the list is wrapped in a
 * loading-and-retry manager and loadData runs. loadData checks the network, requests the module
 * detail, and then switches the manager between its loading, content, empty and retry views while
 * feeding categories to the adapter. The host activity must implement KeywordListener and is given
 * the module name when a result arrives. Tapping a row opens the detail screen for that category,
 * and the button on the empty and retry views calls loadData again.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.activity.QuickPhraseDetailActivity;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseModule;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseModuleDetail;
import com.tencent.qqpinyin.skinstore.fragment.callback.KeywordListener;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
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

public class QuickPhraseListFragment extends BaseFragment {
    /**
     * Stays null when the fragment has no arguments, and is passed to the request unchanged.
     */
    private String moduleId;
    private RecyclerView rv;
    private BaseRecyclerAdapter<QuickPhraseModule> adapter;
    /**
     * Assigned by casting the host activity in onAttach, so a host that does not implement
     * KeywordListener fails there with a ClassCastException.
     */
    private KeywordListener callback;
    /**
     * Created in onActivityCreated, after rv exists; until then it is null, which is why every use
     * in loadData is null-checked.
     */
    private LoadingAndRetryManager loadRetryHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.callback = (KeywordListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            moduleId = args.getString("mid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quick_phrase_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv = (RecyclerView) $(view, R.id.rv_quick_phrase_list);
        // Vertical and not reversed, so the first category sits at the top.
        final LinearLayoutManager lManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rv.setLayoutManager(lManager);

        adapter = new BaseRecyclerAdapter<QuickPhraseModule>() {
            // These values are computed once in init and shared by every bound row instead of
            // being rebuilt per bind.
            private int radius;
            private View.OnClickListener clickListener;
            private int backgroundColor;
            @Override
            protected void init() {
                super.init();
                // Composites black at alpha 0x1A (26/255, about 10%) over opaque white, giving an
                // opaque light grey.
                backgroundColor = ColorUtils.compositeColors(0x1A000000, 0xFFFFFFFF);
                // The corner radius is scaled to screen width so it matches the auto-layout
                // scaling of the rows.
                radius = AutoLayoutScaler.scaleWidth(15f);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the item that convert stored on the row under this same id used as
                        // a key.
                        Object tag = v.getTag(R.id.rl_quick_list_content);
                        // The instanceof test alone already rejects null; any other tag type is
                        // ignored and nothing opens.
                        if (tag != null && tag instanceof QuickPhraseModule) {
                            QuickPhraseModule item = (QuickPhraseModule) tag;
                            QuickPhraseDetailActivity.start(getActivity(), item.cateId);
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
                // Scales the row's dimensions on each bind, including holders that are recycled.
                AutoLayoutScaler.applyScale(holder.getItemView());
                ImageView icon = (ImageView) holder.findView(R.id.iv_quick_list_icon);
                // Rounded corners of the shared radius with a 1-unit border at 20% black (alpha
                // 0x33).
                RoundedBorderTransformation transformation = new RoundedBorderTransformation(radius, 0x33000000, 1f);
                // With no logo, the placeholder drawable is loaded through the same
                // transformation, so a recycled icon never keeps an earlier row's image and still
                // gets the rounded border.
                if (TextUtils.isEmpty(item.cateLogo)) {
                    Glide.with(getContext()).load(R.drawable.picture_loading_round)
                            .transform(transformation)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .into(icon);
                } else {
                    Glide.with(getContext()).load(item.cateLogo)
                            .transform(transformation)
                            .placeholder(R.drawable.picture_loading_round)
                            .error(R.drawable.picture_loading_round)
                            .into(icon);
                }
                holder.setText(R.id.tv_quick_list_name, item.cateName);
                holder.setText(R.id.tv_quick_list_desc, item.cateFeature);
                // Stores the item under the key the click listener reads; without it, taps on this
                // row would do nothing.
                holder.setTagWithKey(R.id.rl_quick_list_content, R.id.rl_quick_list_content, item);

                holder.setOnClickListener(R.id.rl_quick_list_content, clickListener);
                View view = holder.findView(R.id.rl_quick_list_content);
                // A fresh selector is built on every bind from opaque white and the grey computed
                // in init.
                Drawable drawable = DrawableFactory.createColorSelector(0xFFFFFFFF, backgroundColor, 0f);
                DeprecatedViewHelper.setBackground(view,drawable);
            }
        };
        rv.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs rv, so it can only run after onViewCreated has assigned it.
        loadRetryHelper = new LoadingAndRetryManager(rv, new LoadingAndRetryCallback() {
            // Shared by the retry and empty views, which use the same layout; only the message
            // differs. It scales the views, sets the text, styles the reload button, loads the
            // error image, and wires the button to loadData.
            private void showTip(View rootView, int textResId) {
                ImageView ivError = (ImageView) $(rootView, R.id.iv_empty);
                TextView tvError = (TextView) $(rootView, R.id.tv_empty);
                TextView btnReload = (TextView) $(rootView, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(ivError);
                AutoLayoutResolver.applyScaled(tvError);
                AutoLayoutResolver.applyScaled(btnReload);
                tvError.setText(textResId);
                // Six units scaled by screen height, used as the corner radius of the button
                // backgrounds.
                int dp6 = AutoLayoutResolver.scaleHeight(6f);
                Drawable offSelected = DrawableFactory.createRoundedRect(0xFF3399FF, (float) dp6);
                // Blends 10% black over the button blue to get a darker shade for the second
                // background.
                int pressColor = ColorBlendUtils.compositeOver(0xFF3399FF, 0x1a000000);
                Drawable onSelected = DrawableFactory.createRoundedRect(pressColor, (float) dp6);
                Drawable selector = DrawableFactory.createPressedSelectedCheckedSelector(offSelected,onSelected);
                DeprecatedViewHelper.setBackground(btnReload,selector);
                Glide.with(rootView.getContext()).load(R.drawable.ic_skin_detail_error).into(ivError);
                btnReload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // loadData checks the network again first, so tapping while still offline
                        // just shows the retry view again.
                        loadData();
                    }
                });
            }

            @Override
            public void onRetryViewCreated(View view) {
                showTip(view, R.string.skin_tip_retry);
            }

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                showTip(view, R.string.skin_tip_empty);
            }

            // The retry and empty states share this layout and the tv_empty text view.
            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_my_empty;
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.include_progress_loadding_dot;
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

        // Starts the first load only after loadRetryHelper exists, so the loading state can be
        // shown.
        loadData();
    }

    private void loadData() {
        // Without a network the request is skipped entirely and the retry view is shown directly.
        if (!DictConfigClient.isNetworkAvailable(getContext())) {
            if (loadRetryHelper != null) {
                loadRetryHelper.showRetry();
            }
            return;
        }
        SkinStoreManager.loadQuickPhraseModuleDetail(moduleId, new JsonDataParser<QuickPhraseModuleDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadRetryHelper != null) {
                    // Switches to the loading view when the request starts.
                    loadRetryHelper.showLoading();
                }
            }

            @Override
            public void onResult(QuickPhraseModuleDetail res) {
                super.onResult(res);
                // The module name is reported for any non-null result, even when it has no
                // categories.
                if (res != null) {
                    if (callback != null) {
                        callback.onKeywordChanged(res.moduleName);
                    }
                }
                // Content is shown only for a non-empty category list; a null result or an empty
                // list both lead to the empty view, not the retry view.
                if (res != null && CollectionUtils.isNotEmpty(res.cateList)) {
                    if (loadRetryHelper != null) {
                        loadRetryHelper.showContent();
                    }
                    // Passes the category list to the adapter, which binds each entry as one row.
                    adapter.setData(res.cateList);
                } else {
                    if (loadRetryHelper != null) {
                        loadRetryHelper.showEmpty();
                    }
                }
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                if (loadRetryHelper != null) {
                    // Any request error shows the retry view, whose button calls loadData again.
                    loadRetryHelper.showRetry();
                }
            }
        });
    }
}
