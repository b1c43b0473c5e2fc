/*
 * Shows the user's locally saved skins in a grid and a horizontal list of recommended skins
 * fetched over HTTP, plus entry points to wallpaper and colorful skin creation. Views are looked
 * up in onViewCreated, then onActivityCreated builds both adapters and calls loadData. loadData
 * sends the request only while the recommendation adapter is empty; its callback fills that
 * adapter and calls updateViews, which shows or hides each section by adapter count.
 * Pull-to-refresh reaches loadData through onRefresh, and onDestroy cancels the request by the
 * same tag string used when sending it. The host activity must implement SkinSwitchCallback, which
 * supplies the typeface and the id of the skin in use.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.custom_skin.CustomColorfulSkinPreviewActivity;
import com.tencent.qqpinyin.report.sogou.SettingProcessBroadcastReceiver;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.settings.SkinSaveResult;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinHaveATryActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinMyActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinStoreActivity;
import com.tencent.qqpinyin.skinstore.activity.SkinWallPaperActivity;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.bean.SkinList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpRequest;
import com.tencent.qqpinyin.skinstore.http.RequestManager;
import com.tencent.qqpinyin.skinstore.http.HttpCallback;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinRequests;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreConstants;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.helper.ScreenshotHelper;
import com.tencent.qqpinyin.skinstore.view.RoundedCornersTransformation;
import com.tencent.qqpinyin.skinstore.view.RoundedTransformationBuilder;
import com.tencent.qqpinyin.skinstore.widge.horizontal.AbsHListView;
import com.tencent.qqpinyin.skinstore.widge.horizontal.HListView;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeRefreshListener;
import com.tencent.qqpinyin.skinstore.widge.swipetoloadlayout.SwipeToLoadLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

public class SkinProductionFragment extends BaseSkinSwitchFragment implements View.OnClickListener,SkinStoreActivity.LoadablePage, SwipeRefreshListener {
    /**
     * Pull-to-refresh container; its spinner is stopped from the request callbacks or from the
     * delayed refreshTask, never by onRefresh itself.
     */
    SwipeToLoadLayout swipeLayout;

    private View wallContainer;
    private View colorfulContainer;
    private TextView moreText;
    private TextView arrowText;
    private GridView skinGrid;
    private QuickAdapter<SkinSaveResult> gridAdapter;
    private Typeface typeface;
    private HListView selectionList;
    private QuickAdapter<SkinRecommendList.SkinItem> selectionAdapter;
    private LayoutInflater layoutInflater;
    private View selectionDivider;
    private View bottomView;
    private View productionLayout;
    private View productionDivider;
    /**
     * Created lazily on the first refresh that needs no request, then reused; onDestroy removes it
     * from swipeLayout's queue.
     */
    private Runnable refreshTask;
    /**
     * The host activity, cast in onAttach; read for the typeface and for the skin id currently in
     * use.
     */
    private BaseSkinSwitchFragment.SkinSwitchCallback callback;
    private ScrollView scrollView;
    /**
     * Becomes true only after a response that contained at least one skin; an empty response or a
     * failure leaves it false.
     */
    private boolean hasLoaded;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement SkinSwitchCallback.
        callback = (BaseSkinSwitchFragment.SkinSwitchCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onActivityCreated can inflate the horizontal list's header with the same
        // inflater.
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_skin_production, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        skinGrid = (GridView) view.findViewById(R.id.gv_skin_production);
        scrollView = (ScrollView) view.findViewById(R.id.swipe_target);

        wallContainer = view.findViewById(R.id.rl_skin_wall_container);
        colorfulContainer = view.findViewById(R.id.rl_skin_colorful_container);

        moreText = (TextView) view.findViewById(R.id.tv_skin_product_more);
        arrowText = (TextView) view.findViewById(R.id.tv_skin_product_arrow);
        TextView wallTitle = (TextView) view.findViewById(R.id.tv_skin_wallpaper_title);
        TextView wallDesc = (TextView) view.findViewById(R.id.tv_skin_wallpaper_desc);
        TextView colorfulTitle = (TextView) view.findViewById(R.id.tv_skin_colorful_title);
        TextView colorfulDesc = (TextView) view.findViewById(R.id.tv_skin_colorful_desc);
        AutoLayoutResolver.applyScaled(wallTitle);
        AutoLayoutResolver.applyScaled(wallDesc);
        AutoLayoutResolver.applyScaled(colorfulTitle);
        AutoLayoutResolver.applyScaled(colorfulDesc);

        selectionList = (HListView) view.findViewById(R.id.hlv_skin_production_selection);
        AutoLayoutResolver.applyScaled(selectionList);
        AutoLayoutResolver.applyScaled(selectionList);

        selectionDivider = view.findViewById(R.id.v_skin_production_selection);
        bottomView = view.findViewById(R.id.v_skin_product_bottom);
        productionLayout = view.findViewById(R.id.ll_skin_production);
        productionDivider = view.findViewById(R.id.v_skin_production);
        productionDivider = view.findViewById(R.id.v_skin_production);
        AutoLayoutResolver.applyScaled((TextView) view.findViewById(R.id.tv_skin_product_title));

        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        swipeLayout.setOnRefreshListener(this);

        view.findViewById(R.id.tv_screen_shot).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Saves a screenshot of the saved-skins section only, not of the whole page.
                ScreenshotHelper.saveViewScreenshot(getActivity(), productionLayout);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        // The arrow label is drawn with the host's typeface, so the callback must be ready by the
        // time the activity is created.
        typeface = callback.getTypeface();
        arrowText.setTypeface(typeface);
        arrowText.setText(SkinStoreConstants.DefaultLabels.arrowIcon);

        moreText.setOnClickListener(this);
        arrowText.setOnClickListener(this);

        //skinGrid
        List<SkinSaveResult> recentSkins = SkinManager.getInstance().getSavedSkins();
        // Grid of saved skins, seeded synchronously from SkinManager so it can show content before
        // any network call returns.
        gridAdapter = new QuickAdapter<SkinSaveResult>(activity, R.layout.item_skin_recommend_hot, recentSkins) {
            private int cornerRadius;

            @Override
            protected void init() {
                super.init();
                // Radius is 6.5 dp converted to pixels once per adapter, not on every bind.
                cornerRadius = DensityUtils.dp2px(context, 6.5f);
            }


            @Override
            protected void convert(AdapterHelper holder, SkinSaveResult mData, int position) {
                holder.setVisible(R.id.tv_skin_used, mData.inUse);
                // Saved skins point at a local file; a null or empty path falls back to the
                // loading placeholder instead of a Picasso request.
                if (!TextUtils.isEmpty(mData.imagePath)) {
                    // RGB_565 halves the memory per pixel compared with ARGB_8888; the
                    // application-context tag groups these requests for Picasso's tag-based pause
                    // and cancel.
                    holder.setImageRequest(R.id.iv_skin_img, Picasso.with(context.getApplicationContext()).load(new File(mData.imagePath))
                            .placeholder(R.drawable.picture_loading_round).error(R.drawable.picture_loading_round).config(Bitmap.Config.RGB_565).tag(context.getApplicationContext()).transform(new RoundedCornersTransformation(cornerRadius)).onlyScaleDown());
                } else {
                    holder.setImageResource(R.id.iv_skin_img, R.drawable.picture_loading_round);
                }
                holder.setVisible(R.id.tv_skin_used, mData.inUse);
                // Only the preview image and the in-use badge are shown for saved skins; the name
                // and effect indicators from the shared item layout stay hidden.
                holder.setVisible(R.id.tv_skin_name, false);
                holder.setVisible(R.id.ll_skin_special_effects, false);
                holder.setVisible(R.id.iv_skin_music, false);
                holder.setVisible(R.id.iv_skin_animation, false);
                holder.setVisible(R.id.v_skin_middle, false);
            }
        };
        skinGrid.setAdapter(gridAdapter);
        skinGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SkinSaveResult skin = (SkinSaveResult) parent.getAdapter().getItem(position);
                if (skin != null) {
                    // Opens details with an empty first argument plus the skin's id and source.
                    SkinDetailActivity.start(getActivity(), "", skin.id, skin.source);
                }
            }
        });
        setSkinAdapter(gridAdapter);
        // Initial visibility depends only on the saved skins; updateViews applies the same rule
        // again once the recommendations arrive.
        if (ListUtils.isNotEmpty(recentSkins)) {
            skinGrid.setVisibility(View.VISIBLE);
            productionLayout.setVisibility(View.VISIBLE);
            productionDivider.setVisibility(View.VISIBLE);
        } else {
            skinGrid.setVisibility(View.GONE);
            productionLayout.setVisibility(View.GONE);
            productionDivider.setVisibility(View.GONE);
        }

        //selectionList
        selectionAdapter = new QuickAdapter<SkinRecommendList.SkinItem>(activity, R.layout.item_skin_production_horizontal) {
            private int cornerRadius;
            // Rounds all corners at cornerRadius and scales to fit; built once in init and shared
            // by every row.
            private Transformation transformation;
            // One drawable created in init; convert sets its color before assigning it as the
            // badge background.
            private GradientDrawable usedBackground;

            @Override
            protected void init() {
                super.init();
                cornerRadius = DensityUtils.dp2px(context, 6.5f);
                RoundedTransformationBuilder rounded = new RoundedTransformationBuilder();
                rounded.roundTop();
                rounded.roundBottom();
                rounded.cornerRadius(cornerRadius);
                rounded.scaleToFit();
                transformation = rounded.build();
                usedBackground = new GradientDrawable();
                usedBackground.setColor(Color.parseColor("#339dff"));
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the top-right and bottom-left corners get 6.5 px.
                usedBackground.setCornerRadii(new float[]{0.0F, 0.0F, 6.5F, 6.5F, 0.0F, 0.0F, 6.5F, 6.5F});
            }

            @Override
            protected void convert(AdapterHelper holder, SkinRecommendList.SkinItem mData, int position) {
                AutoLayoutResolver.applyScaled(holder.getConvertView());
                // The update check takes priority: a skin that needs an update and is also
                // selected shows the red update text. If neither holds, the text and color are
                // left as they were and the badge is hidden.
                boolean update = SkinProductionFragment.this.containsSkin(String.valueOf(mData.skinId));
                boolean status = update || mData.isSelected;
                if (update) {
                    holder.setText(R.id.tv_skin_used, SkinProductionFragment.this.getContext().getString(R.string.skin_need_update));
                    usedBackground.setColor(Color.parseColor("#ff5050"));
                } else if (mData.isSelected) {
                    usedBackground.setColor(Color.parseColor("#339dff"));
                    holder.setText(R.id.tv_skin_used, SkinProductionFragment.this.getContext().getString(R.string.skin_used));
                }

                holder.setBackground(R.id.tv_skin_used, usedBackground);
                holder.setVisible(R.id.tv_skin_used, status);


                // Recommended skins load from a remote URL; an empty URL shows the placeholder.
                if (!TextUtils.isEmpty(mData.previewUrl)) {
                    holder.setImageRequest(R.id.iv_skin_img, Picasso.with(context.getApplicationContext()).load(mData.previewUrl)
                            .placeholder(R.drawable.picture_loading_round).error(R.drawable.picture_loading_round).config(Bitmap.Config.RGB_565).tag(context.getApplicationContext()).transform(transformation).onlyScaleDown());
                } else {
                    holder.setImageResource(R.id.iv_skin_img, R.drawable.picture_loading_round);
                }
            }
        };

        // Inflated with the list as parent only for layout params (attach is false), then added as
        // a header.
        View view = layoutInflater.inflate(R.layout.item_skin_production_header, selectionList, false);
        AutoLayoutResolver.applyScaled(view);
        selectionList.addHeaderView(view);
        // An empty footer view with default layout params.
        View view1 = new View(activity);
        view1.setLayoutParams(new AbsHListView.LayoutParams());
        selectionList.addFooterView(view1);
        selectionList.setAdapter(selectionAdapter);
        selectionList.setOnItemClickListener(new com.tencent.qqpinyin.skinstore.widge.horizontal.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.tencent.qqpinyin.skinstore.widge.horizontal.AdapterView<?> parent, int position) {
                SkinRecommendList.SkinItem item = (SkinRecommendList.SkinItem) parent.getAdapter().getItem(position);
                // The null check ignores clicks whose position resolves to no item.
                if (item != null) {
                    // Sends a settings broadcast with code 102 before opening the detail page.
                    SettingProcessBroadcastReceiver.sendSettingBroadcast(QQPYInputMethodApplication.getInstance(), 102);
                    // The detail page receives "value_from_selection" as its source, plus the skin
                    // id and preview URL.
                    SkinDetailActivity.startAction(getActivity(), "value_from_selection", item.skinId, item.previewUrl);
                }
            }
        });
        addSkinAdapter(selectionAdapter);

        // Initial load; isRefresh is false because no spinner is running yet.
        loadData(false);

        wallContainer.setOnClickListener(this);
        colorfulContainer.setOnClickListener(this);
        bottomView.setOnClickListener(this);
    }

    @Override
    protected final void updateViews() {
        int skinCount = gridAdapter.getCount();
        int themeCount = selectionAdapter.getCount();
        if (skinCount > 0 && themeCount > 0) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }

        if (skinCount > 0) {
            skinGrid.setVisibility(View.VISIBLE);
            productionLayout.setVisibility(View.VISIBLE);
            productionDivider.setVisibility(View.VISIBLE);
        } else {
            skinGrid.setVisibility(View.GONE);
            productionLayout.setVisibility(View.GONE);
            productionDivider.setVisibility(View.GONE);
        }
        if (themeCount > 0) {
            selectionList.setVisibility(View.VISIBLE);
            selectionDivider.setVisibility(View.VISIBLE);
        } else {
            selectionList.setVisibility(View.GONE);
            selectionDivider.setVisibility(View.GONE);
        }
        // Posted so the scroll to the top runs after the visibility changes above have been laid
        // out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_skin_product_bottom:
                // Retry only sends a request if the recommendation list is still empty, as checked
                // in loadData.
                loadData(false);
                break;
            case R.id.tv_skin_product_more:
            case R.id.tv_skin_product_arrow:
                // Both the "more" text and the arrow open the saved-skins page for a result.
                SkinMyActivity.startForResult(this);
                break;
            case R.id.rl_skin_wall_container:
                SkinWallPaperActivity.start(this);
                break;
            case R.id.rl_skin_colorful_container:
                CustomColorfulSkinPreviewActivity.launch(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes 1 or 2 with result code 1, the most recently saved skin is handed to
        // SkinHaveATryActivity as share type 11; a null last skin does nothing.
        switch (requestCode) {
            case 1:
            case 2:
                if (resultCode == 1) {
                    SkinSaveResult skin = SkinManager.getInstance().getLastSavedSkin();
                    if (skin != null) {
                        SkinShareHelper.SkinShareInfo shareInfo = new SkinShareHelper.SkinShareInfo(skin.skinDir, skin.imagePath, 11);
                        SkinHaveATryActivity.launch(getActivity(), shareInfo);
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        //下拉刷新，发送日志
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b555");
        // Passing true makes the callbacks, or the delayed task, stop the spinner.
        loadData(true);
    }

    @Override
    public final void loadData(final boolean isRefresh) {
        if (selectionAdapter != null && selectionAdapter.getCount() == 0) {
            HttpCallback callback = new HttpCallback() {
                @Override
                public final void onSuccess(Object data) {
                    SkinList list = (SkinList)data;
                    // Defaults to an empty list, so an empty or null response clears the
                    // recommendation row through replaceAll.
                    List<SkinRecommendList.SkinItem> themes = new ArrayList<>();
                    if (list != null && ListUtils.isNotEmpty(list.skins)) {
                        themes = list.skins;
                        // mark the last item that matches the skin in use
                        int hash = -1;
                        // The scan does not stop at the first match. With skinId 42 and ids [7,
                        // 42, 9, 42], i ends at 3, and only that item is marked. No match leaves i
                        // at -1 and marks nothing.
                        long skinId = SkinProductionFragment.this.callback.getUsedSkinId();
                        int size = themes.size();
                        int i = hash;
                        int j = 0;
                        while (j < size) {
                            if (skinId == themes.get(j).skinId) {
                                i = j;
                            }
                            ++j;
                        }
                        if (i != -1 && i < size) {
                            SkinRecommendList.SkinItem rootSkinItem = themes.get(i);
                            rootSkinItem.isSelected = true;
                            // Stores the same object back at its index; the flag was already set
                            // on it.
                            themes.set(i, rootSkinItem);
                        }
                        hasLoaded = true;
                    }
                    // Replaces the contents before updateViews, because updateViews reads the
                    // adapter counts.
                    selectionAdapter.replaceAll(themes);
                    updateViews();
                    if (isRefresh) {
                        swipeLayout.setRefreshing(false);
                    }
                }

                @Override
                public final void onFailure(AppException exception) {
                    // A cancelled request or a detached fragment returns early without touching
                    // views, which also leaves a running spinner as it is.
                    if (exception.type == AppException.ErrorType.CANCEL || !isAdded()) {
                        return;
                    }
                    // On failure the recommendation count is unchanged, usually 0, so updateViews
                    // shows the retry view.
                    updateViews();
                    if (isRefresh) {
                        swipeLayout.setRefreshing(false);
                    }
                }
            };
            // The request is sent with an empty id list.
            List<Long> ids = new ArrayList<>();
            HttpRequest<SkinList> request = new HttpRequest<>("http://config.skinstore.example/input/mobile_skin/custom_choice?q=", ids);
            // The tag equals the URL string that onDestroy passes to SkinRequests.cancelRequests.
            request.setTag("http://config.skinstore.example/input/mobile_skin/custom_choice?q=");
            request.setCallback(callback);
            RequestManager.getInstance().addRequest(request.build());
        } else if (isRefresh) {
            if (refreshTask == null) {
                refreshTask = new Runnable() {
                    @Override
                    public final void run() {
                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                };
            }
            // Stops the spinner after 500 ms, so a refresh with nothing to fetch still shows the
            // indicator briefly.
            swipeLayout.postDelayed(refreshTask, 500);
        }
    }

    @Override
    public void onDestroy() {
        if (refreshTask != null) {
            // Drops any pending spinner-stop so it cannot run after the fragment is destroyed.
            swipeLayout.removeCallbacks(refreshTask);
        }
        // Cancels any in-flight recommendation request by its URL tag.
        SkinRequests.cancelRequests(new String[]{"http://config.skinstore.example/input/mobile_skin/custom_choice?q="});
        super.onDestroy();
    }

    @Override
    public final boolean isLoaded() {
        return hasLoaded;
    }
}
