/*
 * Shows the voice packages found for a search keyword taken from the fragment arguments, as a
 * scrollable list. onCreate reads the keyword, onViewCreated builds the list adapter, and
 * onActivityCreated wraps the list in a loading/empty/retry state manager and starts the first
 * load. loadData re-reads the keyword on every call and checks the network. It then queries
 * VoicePackageApi and switches the state manager to loading, content, empty or retry, logging a
 * pingback with a found/not-found flag. When the fragment is shown again or becomes visible to the
 * user, it reloads with whatever keyword the arguments now hold. The adapter highlights the first
 * match of the keyword in each row's name, label and description.
 */
package com.tencent.qqpinyin.home.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.home.activity.VoicePackageDetailActivity;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.home.bean.VoicePackageModule;
import com.tencent.qqpinyin.home.bean.VoicePackageModuleDetail;
import com.tencent.qqpinyin.home.helper.VoicePackageApi;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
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

public class VoicePackageSearchResultFragment extends BaseFragment {

    /**
     * Search term used for the request, the row highlighting and the pingback. loadData overwrites
     * it from the "keyword" argument each time, so it follows the latest arguments rather than the
     * value seen at creation.
     */
    private String keyword;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<VoicePackageModule> adapter;
    /**
     * Stays null until onActivityCreated, so every use in loadData and its callbacks checks for
     * null first.
     */
    private LoadingAndRetryManager loadAndRetryHelper;

    /**
     * Set when a result row opens the detail screen and cleared again in onResume.
     */
    private boolean clicked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_package_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) $(view, R.id.rv_voice_package_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // init runs once per adapter to build values shared by all rows, and convert binds one row
        // each time a holder is shown or recycled.
        adapter = new BaseRecyclerAdapter<VoicePackageModule>() {
            int pressedColor;
            int cornerRadius;
            View.OnClickListener clickListener;

            @Override
            protected void init() {
                super.init();
                // Composites 10% black (alpha 0x1A = 26/255) over opaque white, giving a light
                // grey of about 0xFFE5E5E5 for the row's pressed state.
                pressedColor = ColorUtils.compositeColors(0x1A000000, Color.WHITE);
                cornerRadius = AutoLayoutScaler.scaleWidth(15f);
                // One listener serves every row. It reads the bound item from the tag that convert
                // stores, so a recycled row always opens the package it currently shows.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing tag or one of another type makes the tap do nothing.
                        Object tag = v.getTag(R.id.rl_package_list_content);
                        if (tag != null) {
                            if (tag instanceof VoicePackageModule) {
                                clicked = true;
                                VoicePackageModule info = (VoicePackageModule) tag;
                                VoicePackageDetailActivity.startActionFromSearch(getActivity(), info.id);
                            }
                        }
                    }
                };
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.item_voice_package_search_list;
            }

            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, VoicePackageModule item, int position) {
                // Scaling is applied on every bind, including holders being reused.
                AutoLayoutScaler.applyScale(holder.getItemView());
                ImageView ivIcon = (ImageView) holder.findView(R.id.iv_package_list_icon);
                LinearLayout llDesc = (LinearLayout) holder.findView(R.id.ll_package_list_desc);
                TextView tvName = (TextView) holder.findView(R.id.tv_package_list_name);
                TextView tvNum = (TextView) holder.findView(R.id.tv_package_list_num);
                TextView tvLabel = (TextView) holder.findView(R.id.tv_package_list_label);
                TextView tvDesc = (TextView) holder.findView(R.id.tv_package_list_desc);

                // Rounds the icon corners and draws a 1-pixel grey border whose colour has alpha
                // 0x66, about 40% opaque.
                RoundedBorderTransformation transform = new RoundedBorderTransformation(AutoLayoutScaler.scaleWidth(cornerRadius), 0x66969ca6, 1f);
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(getActivity()).load(item.cateLogo).transform(transform))
                        .placeholder(R.drawable.picture_loading_round))
                        .error(R.drawable.picture_loading_round)).into(ivIcon);

                String name = item.name;
                String desc = item.pkgContent;
                // Each span below covers only the first occurrence, because indexOf returns the
                // earliest match. For name "cat cat" and keyword "cat", only characters 0 to 3
                // turn blue.
                int keywordLen = keyword.length();
                if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
                    // If setSpan throws, the row falls back to the unstyled name instead of
                    // failing the bind.
                    try {
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(name);
                        stringBuilder.setSpan(new ForegroundColorSpan(0xff0084ff), name.indexOf(keyword), name.indexOf(keyword) + keywordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvName.setText(stringBuilder);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tvName.setText(name);
                    }
                } else {
                    tvName.setText(name);
                }

                if (!TextUtils.isEmpty(item.pkgNum)) {
                    // Inserts pkgNum into the format string resource for the count text.
                    tvNum.setText(String.format(getContext().getResources().getString(R.string.voice_package_search_result_num), item.pkgNum));
                }
                if (!TextUtils.isEmpty(item.pkgLabel)) {
                    // The label is wrapped in '#' before matching, so span positions are taken in
                    // the wrapped string. For pkgLabel "rain" and keyword "ra", the label is
                    // "#rain#", the match is at 1, and the span covers 1 to 3.
                    String label = "#" + item.pkgLabel + "#";
                    tvLabel.setVisibility(View.VISIBLE);
                    if (label.contains(keyword)) {
                        try {
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(label);
                            stringBuilder.setSpan(new ForegroundColorSpan(0xff0084ff), label.indexOf(keyword), label.indexOf(keyword) + keywordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvLabel.setText(stringBuilder);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvLabel.setText(label);
                        }
                    } else {
                        tvLabel.setText(label);
                    }
                } else {
                    tvLabel.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(desc)) {
                    llDesc.setVisibility(View.VISIBLE);
                    if (desc.contains(keyword)) {
                        // Estimates how many characters fit on the description line. The measured
                        // width of the content string is taken from 755 scaled design units, and a
                        // fifth of that string's width counts as one character. Example: width 755
                        // and a measured width of 150 give leftWidth 605, wordWidth 30 and num 20.
                        int width = AutoLayoutScaler.scaleWidth(755f);
                        Paint paint = tvDesc.getPaint();
                        String content = getContext().getResources().getString(R.string.voice_package_search_result_content);
                        float leftWidth = width - paint.measureText(content);
                        float wordWidth = paint.measureText(content) / 5;
                        int num = (int) (leftWidth / wordWidth);
                        // Ellipsize at the start when the highlighted keyword would not fit on the line
                        if (num > desc.indexOf(keyword) + keywordLen) {
                            tvDesc.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            tvDesc.setEllipsize(TextUtils.TruncateAt.START);
                        }
                        try {
                            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(desc);
                            stringBuilder.setSpan(new ForegroundColorSpan(0xff0084ff), desc.indexOf(keyword), desc.indexOf(keyword) + keywordLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvDesc.setText(stringBuilder);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvDesc.setText(desc);
                        }
                    } else {
                        // Ellipsize is set on this path too, because a recycled TextView may still
                        // carry START from an earlier row.
                        tvDesc.setEllipsize(TextUtils.TruncateAt.END);
                        tvDesc.setText(desc);
                    }
                } else {
                    llDesc.setVisibility(View.GONE);
                }

                // Stores the item under the same id the click listener reads, binding the tap
                // target to this row's data.
                holder.setTagWithKey(R.id.rl_package_list_content, R.id.rl_package_list_content, item);
                holder.setOnClickListener(R.id.rl_package_list_content, clickListener);
                // Row background is white when idle and the composited grey when pressed, with no
                // corner rounding.
                ViewUtils.setBackground(holder.findView(R.id.rl_package_list_content), DrawableFactory.createColorSelector(0xffffffff, pressedColor, 0f));
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The manager swaps the RecyclerView for loading, empty or retry layouts. The callback
        // supplies each layout and binds it when it is created.
        loadAndRetryHelper = new LoadingAndRetryManager(recyclerView, new LoadingAndRetryCallback() {
            @Override
            public int emptyLayoutId() {
                return R.layout.view_quick_phrase_search_empty;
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

            // Retry and empty text both point at tv_empty, the text view in the retry layout.
            @Override
            public int retryTextResId() {
                return R.id.tv_empty;
            }

            @Override
            public void onEmptyViewCreated(View view) {
                super.onEmptyViewCreated(view);
                AutoLayoutScaler.applyScale(view);
                // The empty illustration is scaled to 480 by 360 design units and placed above the
                // empty message as its top compound drawable.
                int w = AutoLayoutScaler.scaleWidth(480f);
                int h = AutoLayoutScaler.scaleWidth(360f);
                Drawable drawable = BitmapDrawableUtils.createScaledDrawableFromResource(getContext(), R.drawable.ic_quick_phrase_serach_empty, 1.0f, w, h);
                TextView tvEmpty = (TextView) $(view, R.id.tv_phrase_search_empty);
                tvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }

            @Override
            public void onRetryViewCreated(View view) {
                bindRetryView(view, R.string.skin_tip_retry);
            }

            // Fills the retry layout with the given tip, a blue rounded button and an error image,
            // and wires the button to reload.
            private void bindRetryView(View view, int tip) {
                ImageView imageView = (ImageView) $(view, R.id.iv_empty);
                TextView tvEmpty = (TextView) $(view, R.id.tv_empty);
                TextView tvEmptyBtn = (TextView) $(view, R.id.tv_empty_btn);

                AutoLayoutResolver.applyScaled(imageView);
                AutoLayoutResolver.applyScaled(tvEmpty);
                AutoLayoutResolver.applyScaled(tvEmptyBtn);

                tvEmpty.setText(tip);

                // Corner radius scales with height, not width. The pressed colour blends 10% black
                // into the default blue.
                int radius = AutoLayoutResolver.scaleHeight(6f);
                int defaultColor = 0xff0084ff;
                int pressedColor = ColorBlendUtils.blendColors(defaultColor, 0x1A000000);
                float r = radius;
                Drawable backgroundDrawable = DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRect(defaultColor, r), DrawableFactory.createRoundedRect(pressedColor, r));
                ViewUtils.setBackground(tvEmptyBtn, backgroundDrawable);

                Glide.with(view.getContext()).load(Integer.valueOf(R.drawable.ic_skin_detail_error)).into(imageView);
                // Retrying goes through loadData again, so the network check and the keyword
                // refresh both repeat.
                tvEmptyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
        // Runs after the manager exists, so onStart can show the loading view for the first
        // request.
        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        if (isVisibleToUser) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                keyword = bundle.getString("keyword");
            }
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clicked) {
            clicked = false;
        }
    }

    /**
     * Fetches results for the current keyword and moves the state manager through its views.
     * Offline means the retry view, a request start means loading, and the result decides between
     * content, empty and retry.
     */
    private void loadData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("keyword");
        }
        Context context = getContext();
        // When offline, no request is made and the retry view is shown directly. The retry button
        // then starts the whole check again.
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (loadAndRetryHelper != null) {
                loadAndRetryHelper.showRetry();
            }
            return;
        }

        VoicePackageApi.searchVoicePackages(keyword, new JsonDataParser<VoicePackageModuleDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                if (loadAndRetryHelper != null) {
                    loadAndRetryHelper.showLoading();
                }
            }

            @Override
            public void onResult(VoicePackageModuleDetail data) {
                super.onResult(data);
                // Null data or an empty module list both count as no results: the empty view is
                // shown and the flag logged is "0".
                if (data != null && CollectionUtils.isNotEmpty(data.modules)) {
                    if (loadAndRetryHelper != null) {
                        loadAndRetryHelper.showContent();
                    }
                    // Content is shown before the data is set, and the list is replaced with the
                    // new modules.
                    adapter.setData(data.modules);
                    trackLog("1");
                } else {
                    if (loadAndRetryHelper != null) {
                        loadAndRetryHelper.showEmpty();
                    }
                    trackLog("0");
                }
            }

            @Override
            public void onError(AppException exception) {
                super.onError(exception);
                // Any request error shows the retry view and logs the same "0" flag as an empty
                // result.
                if (loadAndRetryHelper != null) {
                    loadAndRetryHelper.showRetry();
                }
                trackLog("0");
            }
        });
    }

    /**
     * Writes a logcat line and sends a pingback under key "c296", with the keyword, "-1-" and the
     * result flag joined. A search for "rain" that finds packages sends "rain-1-1".
     */
    private void trackLog(String result) {
        Log.i("test", "reloadData trackLog result:" + result);
        String keywordS = keyword;
        PingbackLogger.getInstance(getContext()).logWithKeyValue("c296", keywordS + "-1-" + result);
    }

}
