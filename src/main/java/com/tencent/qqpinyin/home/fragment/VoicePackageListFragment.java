/*
 * Loads one voice package module by its id and shows its entries as a vertical list, reporting the
 * module name to the host activity. onCreate reads the id from the "mid" argument. onViewCreated
 * gives the RecyclerView an inline adapter that binds each VoicePackageModule and opens
 * VoicePackageDetailActivity on tap. onActivityCreated wraps the list in a LoadingAndRetryManager
 * before the first loadData. loadData switches that manager between its loading, content, empty
 * and retry views, based on network state and the VoicePackageApi response.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.home.activity.VoicePackageDetailActivity;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.home.bean.VoicePackageModule;
import com.tencent.qqpinyin.home.bean.VoicePackageModuleDetail;
import com.tencent.qqpinyin.home.fragment.contract.TitleView;
import com.tencent.qqpinyin.home.helper.VoicePackageApi;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.NetworkUtils;

public class VoicePackageListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Host activity cast in onAttach; a host that is not a TitleView makes the cast throw. Used
     * only to show the module name after a load.
     */
    private TitleView titleCallback;
    /**
     * Stays null when no arguments were supplied; passed unchanged to
     * VoicePackageApi.loadModuleDetail.
     */
    private String moduleId;
    private BaseRecyclerAdapter<VoicePackageModule> adapter;

    /**
     * Created in onActivityCreated, which runs after onViewCreated, so recyclerView is already
     * set; each use in loadData is null-checked.
     */
    private LoadingAndRetryManager loadAndRetryHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        titleCallback = (TitleView) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            moduleId = bundle.getString("mid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_package_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) $(view, R.id.rv_voice_package_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseRecyclerAdapter<VoicePackageModule>() {

            // Both fields are set in init and reused by every call to convert instead of being
            // rebuilt per row.
            private int itemCornerRadius;
            private View.OnClickListener itemClickListener;

            @Override
            protected void init() {
                super.init();
                itemCornerRadius = AutoLayoutScaler.scaleWidth(15);
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the row data from the keyed tag that convert stores under
                        // rl_voice_list_content; a view without that tag is ignored. A tap opens
                        // the detail screen for the module's cateId.
                        Object tag = v.getTag(R.id.rl_voice_list_content);
                        if (null != tag && tag instanceof VoicePackageModule) {
                            VoicePackageModule module = (VoicePackageModule) tag;
                            VoicePackageDetailActivity.startAction(getActivity(), module.cateId);
                        }
                    }
                };
            }

            @Override
            public int getLayoutId(int position) {
                return R.layout.item_voice_package_list;
            }

            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, VoicePackageModule data, int position) {
                // Recycled holders carry the previous row's state, so every optional view below is
                // explicitly shown or hidden, never only shown.
                AutoLayoutScaler.applyScale(holder.getItemView());

                View vCateMask = holder.findView(R.id.v_voice_cate_mask);
                float height50 = AutoLayoutScaler.scaleHeight(60);
                // In Android's 8-value radii order only the last four values, the bottom two
                // corners, are rounded to match the item. The mask colour 0xb2000000 is black at
                // alpha 178 of 255, about 70%.
                float[] radii = new float[]{0, 0, 0, 0,
                        itemCornerRadius, itemCornerRadius, itemCornerRadius, itemCornerRadius};
                Drawable maskBg = DrawableFactory.createGradientShape(0, 0xb2000000, 0, height50, radii);
                ViewUtils.setBackground(vCateMask, maskBg);

                ImageView iv = (ImageView) holder.findView(R.id.iv_voice_list_icon);
                int radius = AutoLayoutScaler.scaleWidth(itemCornerRadius);
                RoundedBorderTransformation transformation = new RoundedBorderTransformation(radius, 0x33000000, 1f);
                // The same loading drawable serves as placeholder and error image. A Glide load
                // into iv replaces any earlier request for this recycled ImageView, so a slow old
                // logo cannot land on a new row.
                Glide.with(getActivity())
                        .load(data.cateLogo)
                        .transform(transformation)
                        .placeholder(R.drawable.picture_loading_round)
                        .error(R.drawable.picture_loading_round)
                        .into(iv);

                TextView tvTitle = (TextView) holder.findView(R.id.tv_voice_list_name);
                tvTitle.setText(data.cateName);
                // Fake bold thickens the strokes on the paint itself, without needing a bold
                // typeface.
                tvTitle.getPaint().setFakeBoldText(true);

                // Null or empty text hides the line; setting visibility in both branches clears
                // what a recycled row left behind.
                if (TextUtils.isEmpty(data.contentOne)) {
                    holder.setVisible(R.id.tv_voice_list_desc1, false);
                } else {
                    holder.setVisible(R.id.tv_voice_list_desc1, true);
                    holder.setText(R.id.tv_voice_list_desc1, data.contentOne);
                }

                if (TextUtils.isEmpty(data.contentTwo)) {
                    holder.setVisible(R.id.tv_voice_list_desc2, false);
                } else {
                    holder.setVisible(R.id.tv_voice_list_desc2, true);
                    holder.setText(R.id.tv_voice_list_desc2, data.contentTwo);
                }

                // The tag key and the view id are the same resource id; itemClickListener reads
                // the row data back with that key.
                holder.setTagWithKey(R.id.rl_voice_list_content, R.id.rl_voice_list_content, data);
                holder.setOnClickListener(R.id.rl_voice_list_content, itemClickListener);

                View itemContent = holder.findView(R.id.rl_voice_list_content);
                // Normal colour 0x26ccd0d7, pressed 0x1a000000, with corners rounded by
                // itemCornerRadius; a new selector is built on every bind.
                Drawable bg = DrawableFactory.createColorSelector(0x26ccd0d7, 0x1a000000, itemCornerRadius);
                ViewUtils.setBackground(itemContent, bg);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The manager is given recyclerView, so its loading, empty and retry layouts take the
        // list's place. Empty and retry share one layout and one text id and differ in the message
        // handed to setupTipView.
        loadAndRetryHelper = new LoadingAndRetryManager(recyclerView, new LoadingAndRetryCallback() {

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
            public void onEmptyViewCreated(View rootView) {
                super.onEmptyViewCreated(rootView);
                setupTipView(rootView, R.string.skin_tip_empty);
            }

            @Override
            public void onRetryViewCreated(View rootView) {
                setupTipView(rootView, R.string.skin_tip_retry);
            }

            // Scales the tip's icon, text and button, sets the message, gives the button a blue
            // rounded background that changes when pressed and loads the error image. Both empty
            // and retry use it, so the button reloads in either state.
            private void setupTipView(View rootView, int textId) {
                ImageView emptyIcon = (ImageView) $(rootView, R.id.iv_empty);
                TextView emptyText = (TextView) $(rootView, R.id.tv_empty);
                TextView emptyBtn = (TextView) $(rootView, R.id.tv_empty_btn);
                AutoLayoutResolver.applyScaled(emptyIcon);
                AutoLayoutResolver.applyScaled(emptyText);
                AutoLayoutResolver.applyScaled(emptyBtn);
                emptyText.setText(textId);
                final int dp6 = AutoLayoutResolver.scaleHeight(6);
                // blendColors mixes 0x1a000000, 10% black, into the normal blue to get the pressed
                // colour.
                int colorPressed = ColorBlendUtils.blendColors(0xff0084ff, 0x1a000000);
                Drawable btnNormal = DrawableFactory.createRoundedRect(0xff0084ff, dp6);
                Drawable btnPressed = DrawableFactory.createRoundedRect(colorPressed, dp6);
                Drawable btnBg = DrawableFactory.createPressedSelectedCheckedSelector(btnNormal, btnPressed);
                ViewUtils.setBackground(emptyBtn, btnBg);
                Glide.with(rootView.getContext())
                        .load(R.drawable.ic_skin_detail_error)
                        .into(emptyIcon);

                emptyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });

            }
        });

        loadData();
    }

    /**
     * With no network the retry view is shown and no request is sent. Otherwise onStart shows
     * loading, a result shows content or empty, and an error shows retry. Manager calls are
     * null-checked but adapter is not, so onViewCreated must have run first.
     */
    private void loadData() {
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            if (null != loadAndRetryHelper)
                loadAndRetryHelper.showRetry();
            return;
        }

        // 拉取数据
        VoicePackageApi.loadModuleDetail(moduleId, new JsonDataParser<VoicePackageModuleDetail>() {

            @Override
            public void onStart() {
                super.onStart();
                if (null != loadAndRetryHelper)
                    loadAndRetryHelper.showLoading();
            }

            @Override
            public void onResult(VoicePackageModuleDetail voicePackageModuleDetail) {
                super.onResult(voicePackageModuleDetail);
                // The title is reported whenever a detail object arrives, even when its module
                // list turns out empty.
                if (null != voicePackageModuleDetail && null != titleCallback) {
                    titleCallback.showTitle(voicePackageModuleDetail.name);
                }

                // showContent runs before setData, so the list is visible when its rows arrive. A
                // null detail, or a module list that CollectionUtils reports as empty, shows the
                // empty view instead.
                if (null != voicePackageModuleDetail && CollectionUtils.isNotEmpty(voicePackageModuleDetail.modules)) {
                    if (null != loadAndRetryHelper)
                        loadAndRetryHelper.showContent();
                    adapter.setData(voicePackageModuleDetail.modules);
                } else {
                    if (null != loadAndRetryHelper)
                        loadAndRetryHelper.showEmpty();
                }
            }

            @Override
            public void onError(AppException ex) {
                super.onError(ex);
                if (null != loadAndRetryHelper)
                    loadAndRetryHelper.showRetry();
            }
        });
    }
}
