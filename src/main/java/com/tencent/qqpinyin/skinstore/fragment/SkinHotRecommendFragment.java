/*
 * Shows a two-column grid of recommended skins where the user picks one and shares it to QQ, plus
 * a privacy panel with an on/off switch. onCreate reads the skin list from the arguments and marks
 * the first item selected. onActivityCreated builds the click listener and a BaseRecyclerAdapter
 * wrapped in a HeaderFooterAdapter behind a header view, using views that onViewCreated already
 * found. onClick handles the privacy and invite controls, and the switch value is kept in switchOn
 * until hidePrivacySettings saves it; onDestroy also calls hidePrivacySettings when the panel is
 * open.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.HeaderFooterAdapter;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.util.ListUtils;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinRequests;
import com.tencent.qqpinyin.skinstore.view.RoundedCornersTransformation;
import com.tencent.qqpinyin.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.QQPYInputMethodApplication;

public class SkinHotRecommendFragment extends BaseFragment implements View.OnClickListener {
    private BaseSkinSwitchFragment.SkinSwitchCallback switchCallback;
    private RecyclerView recyclerView;
    private View headerView;
    HeaderFooterAdapter<SkinRecommendList.SkinItem> adapter;
    List<SkinRecommendList.SkinItem> skinItems;
    Context context;
    private boolean switchOn;
    private View privacySettingView;
    private View privacyCloseView;
    private ImageView privacySwitchButton;
    View.OnClickListener itemClickListener;
    int cornerRadius;
    Animation rotateAnim;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement SkinSwitchCallback or this cast throws
        // ClassCastException. The callback is used only before sharing, to call markSkipResume.
        switchCallback = (BaseSkinSwitchFragment.SkinSwitchCallback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The fragment's arguments must be set, and the "list" entry holds the skins. A missing
        // list becomes an empty one, so later code never sees null.
        skinItems = bundle.getParcelableArrayList("list");
        if (skinItems == null) {
            skinItems = new ArrayList<>();
        }
        // the first item starts out selected
        if (ListUtils.isNotEmpty(skinItems)) {
            // Every other item is cleared, so a non-empty list has exactly one selected item. For
            // example, three items become true, false, false.
            int i = 0;
            for (SkinRecommendList.SkinItem item : skinItems) {
                item.isSelected = (i == 0);
                i++;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_hot_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_skin_recommend_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Two columns per row match the even/odd padding choice made in convert.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);

        // Passing false inflates the header with the grid's layout params but does not attach it;
        // it is added through adapter.addHeaderView once the adapter exists.
        headerView = inflater.inflate(R.layout.include_friend_none_header_view, recyclerView, false);

        view.findViewById(R.id.iv_skin_privacy_setting).setOnClickListener(this);
        view.findViewById(R.id.iv_privacy_close).setOnClickListener(this);
        privacyCloseView= view.findViewById(R.id.v_privacy_close);
        privacyCloseView.setOnClickListener(this);
        privacySettingView = view.findViewById(R.id.rl_privacy_setting);
        privacySwitchButton = (ImageView) view.findViewById(R.id.iv_privacy_switch_btn);
        privacySwitchButton.setOnClickListener(this);

        TextView textView = (TextView) view.findViewById(R.id.tv_invite_more_friend);
        textView.setText(R.string.skin_recommend_to_friend);
        textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_skin_recommend_selected), null, null, null);
        textView.setOnClickListener(this);

        // The switch image starts from the saved setting, and later taps change only switchOn
        // until the panel closes.
        switchOn = SettingsManager.getInstance().getSkinPrivacySwitch();
        privacySwitchButton.setImageResource(switchOn?R.drawable.btn_open:R.drawable.btn_close);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The 6.5dp radius is converted to pixels once and reused by every preview's
        // rounded-corner transformation.
        cornerRadius = DensityUtils.dp2px(context, 6.5f);
        rotateAnim = AnimationUtils.loadAnimation(context,R.anim.rotate_anim);

        // selects the clicked skin and deselects all others
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are matched by skinId, so items with the same id would be selected
                // together. Tapping an item that is already selected changes nothing and skips the
                // refresh. The tag read here is set on the preview image in convert.
                if (skinItems != null) {
                    SkinRecommendList.SkinItem sItem = (SkinRecommendList.SkinItem) v.getTag();
                    if (sItem != null && !sItem.isSelected) {
                        for (SkinRecommendList.SkinItem i : skinItems) {
                            i.isSelected = (sItem.skinId == i.skinId);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Even positions get 6dp outside on the left and 4dp inside on the right, and odd
        // positions get the reverse. This keeps the gap between columns narrower than the screen
        // edges.
        final int sidePadding = DensityUtils.dp2px(context, 6f);
        final int innerPadding = DensityUtils.dp2px(context, 4f);
        BaseRecyclerAdapter viewAdapter = new BaseRecyclerAdapter() {
            @Override
            public final void convert(BaseRecyclerAdapter.CommonViewHolder holder, Object dataObj, int position) {
                SkinRecommendList.SkinItem item = (SkinRecommendList.SkinItem) dataObj;
                View llRoot = holder.findView(R.id.rl_hot_skin_root);
                if (position % 2 == 0) {
                    llRoot.setPadding(sidePadding, 0, innerPadding, 0);
                } else {
                    llRoot.setPadding(innerPadding, 0, sidePadding, 0);
                }

                ImageView ivRanking = (ImageView) holder.findView(R.id.iv_skin_ranking);
                int rankRes = R.drawable.ic_ranking_first;
                switch (position) {
                    case 1:
                        rankRes =  R.drawable.ic_ranking_second;
                        break;
                    case 2:
                        rankRes =  R.drawable.ic_ranking_third;
                        break;
                }
                ivRanking.setImageResource(rankRes);
                ivRanking.setVisibility(position < 3 ? View.VISIBLE : View.GONE);

                holder.setText(R.id.tv_skin_name, item.skinName);
                holder.setVisible(R.id.tv_skin_used, item.isSelected);

                // The selected skin gets the blue frame and the "used" label, so after
                // notifyDataSetChanged only one cell is highlighted.
                int topRes = item.isSelected ? R.drawable.bg_skin_blue_shape : R.drawable.bg_skin_transparent_shape;
                holder.findView(R.id.rl_hot_skin_top).setBackgroundResource(topRes);
                ImageView ivImg = (ImageView) holder.findView(R.id.iv_skin_img);
                if (!TextUtils.isEmpty(item.previewUrl)) {
                    // RGB_565 uses less memory than ARGB_8888 for these previews. Tagging with the
                    // application context groups the requests under one tag. The loading image
                    // serves as both placeholder and error image, and an empty URL shows it
                    // directly.
                    Picasso.with(context).load(item.previewUrl).config(Bitmap.Config.RGB_565).tag(context.getApplicationContext()).placeholder(R.drawable.picture_loading_round).error(R.drawable.picture_loading_round).transform(new RoundedCornersTransformation(cornerRadius)).into(ivImg);
                } else {
                    ivImg.setImageResource(R.drawable.picture_loading_round);
                }

                // isAnimation is cleared on every bind, so hasEffect and the special-effect icon
                // depend only on isSound and is3d.
                item.isAnimation = false;
                boolean hasEffect = item.isSound || item.isAnimation || item.is3d;
                final ImageView ivSpecial = (ImageView) holder.findView(R.id.iv_skin_animation);
                holder.setVisible(R.id.ll_skin_special_effects, hasEffect);
                holder.setVisible(R.id.iv_skin_music, item.isSound);
                holder.setVisible(R.id.iv_skin_animation, item.isAnimation || item.is3d);
                // The divider appears only when both the music icon and the 3D/animation icon are
                // visible.
                holder.setVisible(R.id.v_skin_middle, (item.isSound && (item.isAnimation || item.is3d)));
                // Recycled cells can still carry a running rotation from an earlier item, so the
                // animation is cleared before any new one is set.
                ivSpecial.clearAnimation();

                if (item.isSound) {
                    ImageView ivMusic = (ImageView) holder.findView(R.id.iv_skin_music);
                    Picasso.with(context).load(R.drawable.ic_skin_music).into(ivMusic);
                }

                if (item.isAnimation || item.is3d) {
                    int specialIconRes = item.is3d ? R.drawable.ic_skin_3d : R.drawable.ic_skin_animation;
                    Picasso.with(context).load(specialIconRes).into(ivSpecial);
                    if (!item.is3d && item.isAnimation) {
                        ivSpecial.setAnimation(rotateAnim);
                    }
                }

                // The item is stored on the preview image so the shared itemClickListener can tell
                // which skin was tapped.
                holder.setTag(R.id.iv_skin_img, item);
                holder.setOnClickListener(R.id.iv_skin_img, itemClickListener);
            }

            @Override
            public final int getLayoutId(int position) {
                return R.layout.item_skin_friend_recommend;
            }
        };

        // The header wraps the item adapter, so the skins appear below the header. The data is set
        // before the adapter is attached to the grid.
        adapter = new HeaderFooterAdapter<SkinRecommendList.SkinItem>(viewAdapter);
        adapter.addHeaderView(headerView);
        viewAdapter.setData(skinItems);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The settings icon toggles the panel. The close views only hide the panel when it is
        // showing. The switch button flips switchOn in memory. The invite text first closes an
        // open panel and otherwise shares the selected skin.
        switch (v.getId()) {
            case R.id.iv_skin_privacy_setting:
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b550");
                // Opening the panel returns before anything is saved. Closing it goes through
                // hidePrivacySettings, which saves the switch.
                if (privacySettingView.getVisibility() == View.GONE) {
                    privacySettingView.setVisibility(View.VISIBLE);
                    privacyCloseView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    hidePrivacySettings();
                }
                break;
            case R.id.iv_privacy_close:
            case R.id.v_privacy_close:
                if (privacySettingView.getVisibility() == View.VISIBLE) {
                    hidePrivacySettings();
                    return;
                }
                break;
            case R.id.iv_privacy_switch_btn:
                // Only the in-memory flag and its image change here; nothing is saved until the
                // panel closes.
                if (switchOn) {
                    switchOn = false;
                    privacySwitchButton.setImageResource(R.drawable.btn_close);
                } else {
                    switchOn = true;
                    privacySwitchButton.setImageResource(R.drawable.btn_open);
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b551");
                return;
            case R.id.tv_invite_more_friend:
                // When the panel is open, the first tap on invite only closes it (saving the
                // switch), and a second tap is needed to share.
                if (privacySettingView.getVisibility() == View.VISIBLE) {
                    hidePrivacySettings();
                    return;
                }
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b466");
                // Sharing needs QQ installed; otherwise a toast explains why nothing happens.
                if (!ShareHelper.isQQInstalled(getActivity())) {
                    showToast(R.string.skin_install_qq_tips);
                    return;
                } else {
                    if (!ListUtils.isEmpty(skinItems)) {
                        // The callback is told to skip its next resume before leaving for QQ; this
                        // happens even if no item turns out to be selected.
                        switchCallback.markSkipResume();
                        // share the first selected skin
                        for (SkinRecommendList.SkinItem sItem : skinItems) {
                            if (sItem.isSelected) {
                                String skinSId = String.valueOf(sItem.skinId);
                                SkinShareHelper.SkinShareInfo shareInfo = new SkinShareHelper.SkinShareInfo(sItem.skinName, skinSId, sItem.previewUrl, sItem.isSound);
                                SkinShareHelper.shareToQq(getActivity(), shareInfo);
                                return;
                            }
                        }
                    }
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Closing the panel is the only place the switch value is saved, both to settings and through
     * SkinRequests.
     */
    private void hidePrivacySettings() {
        privacySettingView.setVisibility(View.GONE);
        privacyCloseView.setVisibility(View.GONE);
        // The setting is saved locally first, then the same value is sent through
        // SkinRequests.blockFriends, each time the panel closes.
        SettingsManager.getInstance().setSkinPrivacySwitch(switchOn);
        SkinRequests.blockFriends(switchOn);
    }

    @Override
    public void onDestroy() {
        // Destroying the fragment while the panel is open would otherwise drop an unsaved switch
        // change, so the panel is closed first to save it.
        if (privacySettingView.getVisibility() == View.VISIBLE) {
            hidePrivacySettings();
        }
        super.onDestroy();
    }
}
