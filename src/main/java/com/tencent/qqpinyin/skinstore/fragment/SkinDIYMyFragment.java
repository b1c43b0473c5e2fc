/*
 * Shows one kind of skin list, chosen by the skin_type argument, as a two-column grid, and lets
 * the user switch it into an edit mode to mark skins and delete them. loadSkins picks a data
 * source from the type, the login state and connectivity. It can use the server DIY list merged
 * with recent local skins, the server list of downloaded skins, or a task that reads local,
 * pending or user skins; the results go into showSkins or straight into adapter.setData. The
 * adapter draws three tile kinds: an add-entrance tile (skinType -1), an unpublished-drafts tile
 * (skinType -2) and normal skin tiles. Edit state is stored on each SkinInfo: isChecked shows the
 * check box, hasSound marks a tile for deletion, and checked means its id equals usedSkinId. The
 * host activity must implement EditModeView, which receives counts, titles, page changes and
 * edit-bar state.
 */
package com.tencent.qqpinyin.skinstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.client.SoundEffectManager;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.settings.SkinInfo;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYList;
import com.tencent.qqpinyin.skinstore.bean.SkinList;
import com.tencent.qqpinyin.skinstore.bean.SkinRecommendList;
import com.tencent.qqpinyin.skinstore.fragment.callback.EditModeListener;
import com.tencent.qqpinyin.skinstore.fragment.callback.EditModeView;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.NetworkStatus;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.http.JsonEntityParser;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.GridSpacingDecoration;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.skinstore.widge.scrollableLayout.ScrollHelper;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements EditModeListener so the host can drive select-all, delete and edit toggling, and
 * ScrollHelper.ScrollableChild so an outer scrolling container can reach the grid through
 * getScrollableView.
 */
public class SkinDIYMyFragment extends BaseSkinSwitchFragment implements EditModeListener,
        ScrollHelper.ScrollableChild {

    /**
     * The host activity, cast in onAttach. Several calls use it without a null check, so it has to
     * be attached before any load finishes or any tile is tapped.
     */
    private EditModeView callback;
    /**
     * Application context taken from the host activity. It is used for resources, Glide requests,
     * the network check and preferences.
     */
    private Context context;
    private Activity activity;
    private View emptyView;
    // 0: downloaded skins, 1: my DIY skins, 2: unpublished skins, 3: my DIY skins in edit mode
    private int skinType;
    /**
     * Skin to pre-mark for deletion when a type 3 list loads for the first time. It is read from
     * the skin_id argument and compared in prepareDiyList.
     */
    private long selectedSkinId;
    /**
     * Holds the SkinInfo tiles. The edit and delete methods change the objects returned by getData
     * and then call notifyDataSetChanged.
     */
    private BaseRecyclerAdapter<SkinInfo> adapter;
    private RecyclerView recyclerView;
    private View progressBar;
    /**
     * Set when the user taps the entrance tile and cleared in showSkins. While it is set,
     * onSkinActionDone reloads the list instead of only re-marking the skin in use.
     */
    private boolean skipRefresh;
    /**
     * Whether tiles are in delete-marking mode. setAllChecked reads it to choose between deleting
     * the marked skins and flipping every tile, then overwrites it with its argument.
     */
    private boolean editing;
    /**
     * Only the offline branch of loadSkins assigns this, so onDestroy can cancel only that kind of
     * load.
     */
    private HttpAsyncTask<Integer, Integer, Pair<List<SkinInfo>, Integer>> loadTask;

    /**
     * Keeps the activity for setResult and broadcasts, and casts it to EditModeView. A host that
     * does not implement that interface fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        callback = (EditModeView) activity;
    }


    /**
     * Reads the list type and the preselected id from the arguments that newInstance writes.
     * Without arguments, skinType and selectedSkinId keep their default of 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            skinType = getArguments().getInt("skin_type", 0);

            selectedSkinId = getArguments().getLong("skin_id");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds the fragment through Fragment.instantiate with its three values stored under
     * skin_type, key_used_id and skin_id. onCreate reads back skin_type and skin_id.
     */
    public static Fragment newInstance(Context context, int skinType, long usedSkinId,
            long selectedSkinId) {
        Bundle arguments = new Bundle();
        arguments.putInt("skin_type", skinType);
        arguments.putLong("key_used_id", usedSkinId);
        arguments.putLong("skin_id", selectedSkinId);
        Fragment fragment = instantiate(context, SkinDIYMyFragment.class.getName(), arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin_diy_my, container, false);
        AutoLayoutResolver.applyScaled(view);
        return view;
    }

    /**
     * Finds the three state views and the grid, then wires the empty-state button and builds the
     * adapter. Loading starts later, in onActivityCreated, after these views exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = $(view, R.id.progress_bar);
        emptyView = $(view, R.id.ll_empty_view);
        recyclerView = (RecyclerView) $(view, R.id.gv_skin_my);
        // Turns off the overscroll effect at the grid edges.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        initEmptyButton(emptyView);
        setupList();
    }

    /**
     * showProgress, showEmpty and showList each leave exactly one of the progress bar, the empty
     * view and the grid visible, so calling any of them hides the other two.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showList() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    private void initEmptyButton(View emptyView) {
        Button button = (Button) $(emptyView, R.id.btn_empty);
        float radius = AutoLayoutResolver.scaleHeight(6.0F);

        Drawable normal = DrawableFactory.createRoundedRect(0xFF3399FF, radius);
        // The pressed state is the normal base color with a second color composited over it, so
        // the two states differ only by that overlay and share the same radius.
        Drawable pressed = DrawableFactory.createRoundedRect(ColorBlendUtils.compositeOver(0xFF3399FF, 0x1A000000), radius);


        DeprecatedViewHelper.setBackground(button, DrawableFactory.createPressedSelectedCheckedSelector(
                normal, pressed));

        // The empty-state button asks the host to switch to page 0 through
        // EditModeView.gotoOtherPage.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.gotoOtherPage(0);
            }
        });
    }

    /**
     * This is the only call that passes true. A type 3 list therefore pre-marks selectedSkinId
     * only on its first load; refreshData and onSkinActionDone pass false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSkins(true);
    }

    /**
     * Builds the adapter, a vertical grid of two columns with 20-unit scaled gaps between cells
     * but none at the edges, and a scroll listener that pauses image loading during flings.
     */
    private void setupList() {
        adapter = new BaseRecyclerAdapter<SkinInfo>() {

            private int cornerRadius;
            private Drawable defaultBg;
            private Drawable entranceBg;
            private float[] cornerRadii;
            private View.OnClickListener clickListener;
            private View.OnLongClickListener longClickListener;
            private Drawable greyLayeredBg;
            private Drawable blueLayeredBg;
            private Drawable recommendBg;
            private Drawable recommendCheckedBg;
            private Drawable checkedOverlay;
            private Drawable greyBg;
            private Drawable blueBg;

            // Creates the shared drawables and click listeners for the adapter, and convert reuses
            // them for every tile.
            @Override
            protected void init() {
                super.init();
                cornerRadius = AutoLayoutResolver.scaleHeight(10.0F);
                entranceBg = DrawableFactory.createRoundedRectWithStroke(Color.TRANSPARENT, cornerRadius, 0x33000000, 1);
                defaultBg = DrawableFactory.createRoundedRectWithStroke(Color.WHITE, cornerRadius, 0x33000000, 1);
                // Eight values, an x and a y radius for each of four corners. Only positions 2-3
                // and 6-7 carry the radius. greyBg, blueBg and recommendBg share this array.
                cornerRadii = new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius};
                // Both listeners read the SkinInfo from the view's default tag and the position
                // from the tag keyed R.id.iv_skin_img, and convert sets both tags on every
                // clickable view. A view missing either tag would fail on the cast or on unboxing.
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SkinInfo skinItem = (SkinInfo) v.getTag();
                        int position = (Integer) v.getTag(R.id.iv_skin_img);
                        handleItemClick(skinItem, position);
                    }
                };

                longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        SkinInfo skinItem = (SkinInfo) v.getTag();
                        int position = (Integer) v.getTag(R.id.iv_skin_img);
                        return handleItemLongClick(skinItem, position);
                    }
                };

                greyBg = DrawableFactory.createRoundedRectRadii(0xFF0AC85A, cornerRadii);
                Drawable lstGradientBg = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5786AFF, 0xE5A35FFF},
                        new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0});
                // The layered versions stack lstGradientBg beneath the solid fill. convert uses
                // them instead of plain greyBg or blueBg when item.isLocal is true.
                greyLayeredBg = new LayerDrawable(new Drawable[]{lstGradientBg, greyBg});

                blueBg = DrawableFactory.createRoundedRectRadii(0xFF339DFF, cornerRadii);

                blueLayeredBg = new LayerDrawable(new Drawable[]{lstGradientBg, blueBg});

                // recommendCheckedBg differs from recommendBg only in its radii, rounding just the
                // last corner pair. convert uses it when the used badge is also visible.
                recommendCheckedBg = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5A35FFF, 0xE5786AFF},
                        new float[]{0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius});
                recommendBg = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5A35FFF, 0xE5786AFF},
                        cornerRadii);
                checkedOverlay = DrawableFactory.createRoundedRect(0x1A000000, cornerRadius);
            }

            // Maps the values set in loadLocalSkins and handleDiyResult. skinType -1 becomes view
            // type 1 (entrance), -2 becomes 2 (drafts), and every other value, including 11 and
            // unassigned types, becomes 0 (normal tile).
            @Override
            public int getItemViewType(int position) {
                SkinInfo skin = getItem(position);
                if (skin.skinType == -1) {
                    return 1;
                } else if (skin.skinType == -2) {
                    return 2;
                }
                return 0;
            }

            @Override
            public void convert(BaseRecyclerAdapter.CommonViewHolder holder, SkinInfo item, int position) {
                // Scaling runs on every bind, recycled holders included.
                AutoLayoutResolver.applyScaled(holder.getItemView());

                holder.setText(R.id.tv_skin_name, item.skinName);
                int itemType = getItemViewType(position);
                switch (itemType) {
                    // Entrance tile: the transparent stroked frame is set as the image over the
                    // entrance artwork set as background. The tags let the shared listeners route
                    // a tap to handleItemClick.
                    case 1:
                        final ImageView imageView1 = (ImageView) holder.findView(R.id.iv_skin_img);
                        imageView1.setImageDrawable(entranceBg);

                        DeprecatedViewHelper.setBackgroundResource(imageView1, R.drawable.ic_skin_diy_entrance);
                        imageView1.setTag(item);
                        imageView1.setTag(R.id.iv_skin_img, position);
                        imageView1.setOnClickListener(clickListener);
                        imageView1.setOnLongClickListener(longClickListener);
                        break;
                    // Drafts tile: shows the latest draft preview, or only the loading placeholder
                    // when getSkinStats gave no preview path.
                    case 2:
                        final ImageView imageView2 = (ImageView) holder.findView(R.id.iv_skin_img);
                        DeprecatedViewHelper.setBackground(imageView2, defaultBg);
                        RoundedBorderTransformation borderTransformation =
                                new RoundedBorderTransformation(cornerRadius, 0x33000000, 1.0F);
                        if (TextUtils.isEmpty(item.previewPath)) {
                            Glide.with(context)
                                    .load(R.drawable.picture_loading_round)
                                    .placeholder(R.drawable.picture_loading_round)
                                    .error(R.drawable.picture_loading_round)
                                    .transform(borderTransformation)
                                    .into(imageView2);
                        } else {
                            // The description string from getSkinStats is part of Glide's cache
                            // key through the signature. A changed value therefore loads the file
                            // again even when the path stays the same.
                            Glide.with(context)
                                    .load(new File(item.previewPath))
                                    .signature(new com.bumptech.glide.signature.ObjectKey(item.description))
                                    .placeholder(R.drawable.picture_loading_round)
                                    .error(R.drawable.picture_loading_round)
                                    .transform(borderTransformation)
                                    .into(imageView2);
                        }

                        imageView2.setTag(item);
                        imageView2.setTag(R.id.iv_skin_img, position);
                        imageView2.setOnClickListener(clickListener);
                        imageView2.setOnLongClickListener(longClickListener);
                        break;
                    case 0:
                        // isChecked puts the tile in edit display and hasSound marks it; default
                        // skins never show the check box. Example: isChecked true, hasSound false
                        // and defaultSkin false give a visible unchecked icon and no dim overlay.
                        boolean myItem = item.isChecked && !item.defaultSkin;
                        boolean showChecked = item.isChecked && item.hasSound && !item.defaultSkin;
                        int finalResId = showChecked ? R.drawable.ic_skin_checked_icon : R.drawable.ic_skin_unchecked_icon;
                        holder.setVisible(R.id.v_skin_my_check, myItem);
                        DeprecatedViewHelper.setBackgroundResource(holder.findView(R.id.v_skin_my_check), finalResId);

                        final View viewById1 = holder.findView(R.id.iv_skin_frame);
                        DeprecatedViewHelper.setBackground(viewById1, showChecked ? checkedOverlay : null);
                        // On normal tiles the frame view, not the image, carries the tags and both
                        // listeners.
                        viewById1.setTag(item);
                        viewById1.setTag(R.id.iv_skin_img, position);
                        viewById1.setOnClickListener(clickListener);
                        viewById1.setOnLongClickListener(longClickListener);

                        // containsSkin is checked first, so a skin it reports shows the
                        // need-update badge even when that skin is also in use. item.checked alone
                        // shows the used badge.
                        final boolean curUsed = containsSkin(String.valueOf(item.skinId));
                        final boolean showUsed = curUsed || item.checked;
                        final TextView tvUsed = (TextView) holder.findView(R.id.tv_skin_used);
                        if (curUsed) {
                            holder.setText(R.id.tv_skin_used, context.getResources().getString(R.string.skin_need_update));
                            DeprecatedViewHelper.setBackground(tvUsed, item.isLocal ? greyLayeredBg : greyBg);
                        } else if (item.checked) {
                            DeprecatedViewHelper.setBackground(tvUsed, item.isLocal ? blueLayeredBg : blueBg);
                            holder.setText(R.id.tv_skin_used, context.getResources().getString(R.string.skin_used));
                        }

                        // Visibility is set after the branches, so a recycled badge that meets
                        // neither condition is hidden, even though its old text and background
                        // remain.
                        holder.setVisible(R.id.tv_skin_used, showUsed);
                        final TextView tvRecommend = (TextView) holder.findView(R.id.tv_skin_recommend);
                        // The recommend tag is shown only for isLocal items. Its background is
                        // recommendCheckedBg while the used badge is visible and recommendBg
                        // otherwise.
                        tvRecommend.setVisibility(item.isLocal ? View.VISIBLE : View.GONE);
                        if (!item.isLocal) {
                            DeprecatedViewHelper.setBackground(tvRecommend, null);
                        } else {
                            DeprecatedViewHelper.setBackground(tvRecommend, showUsed ? recommendCheckedBg : recommendBg);
                        }

                        final ImageView viewById = (ImageView) holder.findView(R.id.iv_skin_img);
                        RoundedBorderTransformation borderTransformation1 = new RoundedBorderTransformation(cornerRadius, 0x33000000, 1.0F);
                        // Image source order is the remote sourceUrl, then the local previewPath,
                        // then the static placeholder. The local file's cache key includes
                        // skinId-version: skin 42 at version 3 gives 42-3, so a new version
                        // reloads the same path.
                        if (!TextUtils.isEmpty(item.sourceUrl)) {
                            Glide.with(context)
                                    .load(item.sourceUrl)
                                    .placeholder(R.drawable.picture_loading_round)
                                    .error(R.drawable.picture_loading_round)
                                    .transform(borderTransformation1)
                                    .into(viewById);
                        } else {
                            String previewPath = item.previewPath;
                            if (!TextUtils.isEmpty(previewPath)) {
                                long skinRelativeId = item.skinId;
                                long version = item.version;
                                Glide.with(context)
                                        .load(new File(previewPath))
                                        .placeholder(R.drawable.picture_loading_round)
                                        .error(R.drawable.picture_loading_round)
                                        .signature(new com.bumptech.glide.signature.ObjectKey(skinRelativeId + "-" + version))
                                        .transform(borderTransformation1)
                                        .into(viewById);
                            } else {
                                viewById.setImageResource(R.drawable.picture_loading_round);
                            }
                        }


                        final ImageView ivSkinAnimation = (ImageView) holder.findView(R.id.iv_skin_animation);
                        final ImageView ivSkinMusic = (ImageView) holder.findView(R.id.iv_skin_music);

                        // total counts three flag groups, from 0 to 3: isSelected, isDownloaded or
                        // isUpdatable counted once, and showBorder. Example: isSelected and
                        // showBorder set give a total of 2, so both icon slots are visible.
                        boolean showEffect = item.isSelected || item.isDownloaded || item.isUpdatable || item.showBorder;
                        holder.setVisible(R.id.tv_skin_specify, item.defaultSkin);
                        final TextView tvSkinSpecify = (TextView) holder.findView(R.id.tv_skin_specify);
                        tvSkinSpecify.setTextColor(0xFFFFFFFF);
                        holder.setVisible(R.id.ll_skin_special_effects, showEffect);
                        int total = (item.isSelected ? 1 : 0) + (item.isDownloaded || item.isUpdatable ? 1 : 0)
                                + (item.showBorder ? 1 : 0);
                        holder.setVisible(R.id.ll_skin_special_effects, showEffect);
                        holder.setVisible(R.id.iv_skin_music, total > 0);
                        holder.setVisible(R.id.iv_skin_animation, total > 1);

                        // Both icon slots are cleared first because a recycled holder may still
                        // show an earlier tile's icon.
                        ivSkinMusic.setImageDrawable(null);
                        ivSkinAnimation.setImageDrawable(null);
                        if (showEffect) {
                            switch (total) {
                                // With one group set, exactly one of these three ifs matches.
                                // ivSkinMusic then gets the music icon, the 3D icon or the rotate
                                // animation.
                                case 1:
                                    if (item.isSelected) {
                                        Glide.with(context)
                                                .load(R.drawable.ic_skin_music)
                                                .into(ivSkinMusic);
                                    }
                                    if (item.showBorder) {
                                        Glide.with(context)
                                                .load(R.drawable.ic_skin_3d)
                                                .into(ivSkinMusic);
                                    }
                                    if (item.isDownloaded || item.isUpdatable) {
                                        ivSkinMusic.setImageResource(R.drawable.ic_skin_rotate_anim);
                                    }
                                    break;
                                // With two or three groups and isSelected set, the music icon
                                // takes the first slot and the second slot shows the other group.
                                // When both other groups are set, the xiezhen frame animation
                                // fills the second slot and starts, and break leaves the total
                                // switch.
                                case 2:
                                case 3:
                                    if (item.isSelected) {
                                        Glide.with(context)
                                                .load(R.drawable.ic_skin_music)
                                                .into(ivSkinMusic);
                                        if (item.isDownloaded || item.isUpdatable) {
                                            if (item.showBorder) {
                                                AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(context,
                                                        R.drawable.ic_skin_xiezhen);
                                                ivSkinAnimation.setImageDrawable(drawable);
                                                drawable.start();
                                                break;
                                            }
                                            ivSkinAnimation.setImageResource(R.drawable.ic_skin_rotate_anim);
                                        } else if (item.showBorder) {
                                            Glide.with(context)
                                                    .load(R.drawable.ic_skin_3d)
                                                    .into(ivSkinAnimation);
                                        }
                                        break;
                                    }
                                    // Without isSelected, a total of 2 means both showBorder and
                                    // the isDownloaded/isUpdatable group are set. The rotate
                                    // animation goes in the first slot and the 3D icon in the
                                    // second.
                                    if (item.showBorder) {
                                        if (item.isDownloaded || item.isUpdatable) {
                                            ivSkinMusic.setImageResource(R.drawable.ic_skin_rotate_anim);
                                            Glide.with(context)
                                                    .load(R.drawable.ic_skin_3d)
                                                    .into(ivSkinAnimation);
                                        }

                                    }
                                    break;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            // Case 2 falls through into case 0 without reassigning, so it still returns the
            // unpublished layout. Case 0 and unknown types keep the normal tile layout.
            @Override
            public int getLayoutId(int itemType) {
                int layoutId = R.layout.item_skin_diy_my;
                switch (itemType) {
                    case 1:
                        layoutId = R.layout.item_skin_diy_my_add;
                        break;
                    case 2:
                        layoutId = R.layout.item_skin_diy_my_unpublished;
                    case 0:
                    default:
                        break;
                }
                return layoutId;
            }
        };


        GridLayoutManager layoutManager = new GridLayoutManager(activity,
                2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        int horizontalSpace = AutoLayoutResolver.scaleHeight(20.0F);
        int verticalSpace = AutoLayoutResolver.scaleHeight(20.0F);
        GridSpacingDecoration gridSpaceDeco =
                GridSpacingDecoration.builder()
                        .setHorizontalSpacing(horizontalSpace)
                        .setVerticalSpacing(verticalSpace)
                        .setIncludeEdge(false)
                        .build();
        recyclerView.addItemDecoration(gridSpaceDeco);
        recyclerView.setAdapter(adapter);


        // Glide requests resume when the grid is idle or being dragged and pause in the remaining
        // state, settling after a fling. Tiles that only fly past during a fling therefore start
        // no image loads.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(context).resumeRequests();
                        break;
                    default:
                        Glide.with(context).pauseRequests();
                }
            }

        });
    }


    /**
     * After a successful action, re-marks each item's checked flag against usedSkinId, which comes
     * from the base class, and redraws without reloading. A failed action, or any action after the
     * entrance tile was tapped, reloads the list. An empty adapter skips the re-mark.
     */
    @Override
    protected void onSkinActionDone(boolean success, String dataPath) {
        if (success && !skipRefresh) {
            if (adapter != null && adapter.getItemCount() > 0) {
                for (SkinInfo item : adapter.getData()) {
                    item.checked = item.skinId == (usedSkinId);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            loadSkins(false);
        }

    }


    /**
     * Returns null before onViewCreated has found the grid.
     */
    public View getScrollableView() {
        return recyclerView;
    }

    /** Reloads the list, as after a change made in another tab. */
    public void refreshData() {
        loadSkins(false);
    }

    /** Marks again the skin in use, which another tab may have switched. */
    public void refreshSkinUsed() {
        if (adapter != null && adapter.getItemCount() > 0) {
            for (SkinInfo item : adapter.getData()) {
                item.checked = item.skinId == usedSkinId;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks a source by skinType, login and connectivity. Type 1 syncs DIY skins from the server
     * only for a user with a non-empty sgid and a network connection. Type 3 syncs the same list
     * in edit mode, and type 0 fetches downloaded skins. Every other case, including type 2 and
     * any offline case, runs a local task keyed by skinType.
     */
    private void loadSkins(final boolean firstFetch) {
        boolean hasNet = NetworkStatus.isNetworkConnected(context);
        User user = UserManager.getInstance().getCurrentUser();
        boolean logined = user != null && !TextUtils.isEmpty(user.getSgid());
        if (skinType == 1 && logined && hasNet) {

            JsonEntityParser jsonEntityParser = new JsonEntityParser<SkinDIYList>() {
                @Override
                public void onResult(SkinDIYList result) {
                    handleDiyResult(result);
                }

                @Override
                public SkinDIYList parseResult(SkinDIYList result) throws AppException {
                    return prepareDiyList(result);
                }

                @Override
                public void onStart() {
                    showProgress();
                }


                // Turns each server item into a SkinInfo. It copies isSound into isSelected, is3d
                // into isDownloaded, isDiy into isUpdatable, isAnimation into showBorder and
                // isOfficialRecommend into isLocal, and marks the item whose id equals usedSkinId.
                // A recent local skin with the same id lends its preview, skin and qis paths and
                // leaves isInstalled false; every other item gets isInstalled true.
                public SkinDIYList prepareDiyList(SkinDIYList result) throws AppException {
                    result.extras = new ArrayList<>();
                    List<SkinInfo> recentSkins = SkinManager.getInstance().getRecentSkins();
                    boolean hasRecent = false;
                    // Keyed by skinId, so when recent skins hold duplicate ids the last one wins.
                    Map<Long, SkinInfo> recentMap = new HashMap<>();
                    if (CollectionUtils.isNotEmpty(recentSkins)) {
                        hasRecent = true;
                        for (SkinInfo info : recentSkins) {
                            recentMap.put(info.skinId, info);
                        }
                    }
                    for (SkinRecommendList.SkinItem skinItem : result.skinItems) {
                        SkinInfo item = new SkinInfo();
                        item.skinId = skinItem.skinId;
                        item.skinName = skinItem.skinName;
                        item.previewPath = "";
                        item.sourceUrl = skinItem.previewUrl;
                        item.showBorder = skinItem.isAnimation;
                        item.isSelected = skinItem.isSound;
                        item.isDownloaded = skinItem.is3d;
                        item.isUpdatable = skinItem.isDiy;
                        item.isLocal = skinItem.isOfficialRecommend;
                        // 11 is not -1 or -2, so getItemViewType draws these items as normal
                        // tiles.
                        item.skinType = 11;
                        item.checked = skinItem.skinId == usedSkinId;
                        if (hasRecent) {
                            SkinInfo skinInfo = recentMap.get(skinItem.skinId);
                            if (skinInfo != null) {
                                item.previewPath = skinInfo.previewPath;
                                item.skinPath = skinInfo.skinPath;
                                item.qisPath = skinInfo.qisPath;
                                item.isInstalled = false;
                            } else {
                                item.isInstalled = true;
                            }
                        } else {
                            item.isInstalled = true;
                        }
                        result.extras.add(item);
                    }
                    return super.parseResult(result);
                }

                // Puts the entrance tile first, then the drafts tile when drafts exist, then the
                // server skins. The count passed on is the number of server items, not the list
                // size: 5 server skins and 2 drafts give 7 tiles and a count of 5. A null or empty
                // result falls back to loadLocalSkins.
                public void handleDiyResult(SkinDIYList result) {
                    super.onResult(result);
                    if (null != result && CollectionUtils.isNotEmpty(result.extras)) {
                        List<SkinInfo> list = new ArrayList<>();
                        SkinInfo skinInfo = new SkinInfo();
                        skinInfo.skinId = -1;
                        skinInfo.skinName = context.getResources().getString(R.string.skin_diy_my_title);
                        skinInfo.skinType = -1;
                        list.add(skinInfo);
                        // first is the number of drafts and appears in the tile name. second holds
                        // the preview path and the description that convert uses as the image
                        // cache key.
                        Pair<Integer, Pair<String, String>> skinStats = SkinManager.getInstance().getSkinStats();
                        if (skinStats.first > 0) {
                            SkinInfo skinPreview = new SkinInfo();
                            skinPreview.skinId = -2;
                            skinPreview.skinName = context.getResources()
                                    .getString(R.string.skin_diy_un_upload_count, skinStats.first);
                            skinPreview.skinType = -2;
                            skinPreview.previewPath = skinStats.second.first;
                            skinPreview.description = skinStats.second.second;
                            list.add(skinPreview);
                        }
                        list.addAll(result.extras);
                        Pair<List<SkinInfo>, Integer> pair = Pair.create(list, CollectionUtils.size(result.skinItems));
                        showSkins(pair);
                    } else {
                        Pair<List<SkinInfo>, Integer> pair = loadLocalSkins();
                        showSkins(pair);
                    }

                }

                // Any server failure for type 1 shows the same local list that an empty result
                // would.
                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    Pair<List<SkinInfo>, Integer> pair = loadLocalSkins();
                    showSkins(pair);

                }
            };
            SkinStoreManager.syncPbSkins(jsonEntityParser);
        } else if (skinType == 3 && hasNet) {
            // Type 3 opens in edit mode. editing is set before the request, so a bulk action from
            // the host deletes the marked items instead of toggling.
            editing = true;

            JsonEntityParser jsonEntityParser = new JsonEntityParser<SkinDIYList>() {
                @Override
                public void onResult(SkinDIYList result) {
                    handleDiyResult(result);
                }

                @Override
                public SkinDIYList parseResult(SkinDIYList result) throws AppException {
                    return prepareDiyList(result);
                }

                @Override
                public void onStart() {
                    showProgress();
                }


                public SkinDIYList prepareDiyList(SkinDIYList result) throws AppException {
                    result.extras = new ArrayList<>();
                    List<SkinInfo> recentSkins = SkinManager.getInstance().getRecentSkins();
                    boolean hasRecent = false;
                    Map<Long, SkinInfo> recentMap = new HashMap<>();
                    if (CollectionUtils.isNotEmpty(recentSkins)) {
                        hasRecent = true;
                        for (SkinInfo info : recentSkins) {
                            recentMap.put(info.skinId, info);
                        }
                    }
                    // Here hasMore records whether the preselected skin was found and marked. It
                    // starts false and turns true only on a first fetch that meets selectedSkinId.
                    result.hasMore = false;
                    for (SkinRecommendList.SkinItem skinItem : result.skinItems) {
                        SkinInfo item = new SkinInfo();
                        item.skinId = skinItem.skinId;
                        item.skinName = skinItem.skinName;
                        item.previewPath = "";
                        item.sourceUrl = skinItem.previewUrl;
                        item.showBorder = skinItem.isAnimation;
                        item.isSelected = skinItem.isSound;
                        item.isDownloaded = skinItem.is3d;
                        item.isUpdatable = skinItem.isDiy;
                        item.isLocal = skinItem.isOfficialRecommend;
                        item.skinType = 11;
                        item.checked = skinItem.skinId == usedSkinId;
                        item.hasSound = false;
                        // Only the first load pre-marks selectedSkinId, so reloads start with
                        // nothing marked. isChecked is then set on every item, so all tiles show
                        // their check box.
                        if (firstFetch && skinItem.skinId == selectedSkinId) {
                            item.hasSound = true;
                            result.hasMore = true;
                        }
                        item.isChecked = true;
                        if (hasRecent) {
                            SkinInfo skinInfo = recentMap.get(skinItem.skinId);
                            if (skinInfo != null) {
                                item.previewPath = skinInfo.previewPath;
                                item.skinPath = skinInfo.skinPath;
                                item.qisPath = skinInfo.qisPath;
                                item.isInstalled = false;
                            } else {
                                item.isInstalled = true;
                            }
                        } else {
                            item.isInstalled = true;
                        }
                        result.extras.add(item);
                    }

                    return super.parseResult(result);

                }

                // Type 3 shows the server items directly, without the entrance or drafts tiles. It
                // reports a count of 1 when the preselected skin was marked and 0 otherwise, and
                // adds that to the edit bar.
                public void handleDiyResult(SkinDIYList result) {
                    super.onResult(result);
                    showList();
                    if (null != result && CollectionUtils.isNotEmpty(result.extras)) {
                        adapter.setData(result.extras);
                        int totalCount = result.hasMore ? 1 : 0;
                        if (callback != null) {
                            callback.calcTotalCount(totalCount);
                        }
                        updateEditBar(true, totalCount, false);
                    } else {
                        if (callback != null) {
                            callback.calcTotalCount(0);
                        }
                        updateEditBar(true, 0, false);
                    }
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);

                    // A statusCode of -1 skips the empty view and leaves the current view as it
                    // is. In either case the host count and the edit bar are reset to 0.
                    if (e != null && e.statusCode != -1) {
                        showEmpty();
                    }
                    if (callback != null) {
                        callback.calcTotalCount(0);
                    }
                    updateEditBar(true, 0, false);

                }
            };
            SkinStoreManager.syncPbSkins(jsonEntityParser);
        } else if (skinType == 0 && hasNet) {
            // Downloaded skins are built like DIY skins, except that recent skins are not merged,
            // skinType is not assigned and isInstalled is always true. The count shown is the list
            // size.
            SkinStoreManager.loadDownloadedSkins(new JsonDataParser<SkinList>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                @Override
                public void onResult(SkinList result) {
                    handleSkinResult(result);
                }

                @Override
                public SkinList parseResult(SkinList result) throws AppException {
                    return prepareSkinList(result);
                }

                public SkinList prepareSkinList(SkinList result) throws AppException {
                    result.settings = new ArrayList<>();
                    for (SkinRecommendList.SkinItem skinItem : result.pagedSkins) {
                        SkinInfo item = new SkinInfo();
                        item.skinId = skinItem.skinId;
                        item.skinName = skinItem.skinName;
                        item.previewPath = "";
                        item.sourceUrl = skinItem.previewUrl;
                        item.showBorder = skinItem.isAnimation;
                        item.isSelected = skinItem.isSound;
                        item.isDownloaded = skinItem.is3d;
                        item.isUpdatable = skinItem.isDiy;
                        item.isLocal = skinItem.isOfficialRecommend;
                        item.checked = skinItem.skinId == usedSkinId;
                        item.isInstalled = true;
                        result.settings.add(item);
                    }
                    return super.parseResult(result);

                }

                public void handleSkinResult(SkinList result) {
                    super.onResult(result);
                    showList();
                    // showList runs before the null check, so a null result leaves the grid
                    // visible with its previous data.
                    if (null != result) {
                        int num = CollectionUtils.size(result.settings);
                        Pair<List<SkinInfo>, Integer> pair = Pair.create(result.settings, num);
                        showSkins(pair);
                    }
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                    if (e != null && e.statusCode != -1) {
                        showEmpty();
                    }
                }
            });
        } else {

            // doInBackground receives skinType as params[0]. Type 1 gets the local list with the
            // entrance and drafts tiles, type 2 the pending skins, and any other type, 0 and 3
            // offline included, the user's skins.
            loadTask = new HttpAsyncTask<Integer, Integer, Pair<List<SkinInfo>, Integer>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgress();
                }

                @Override
                protected Pair<List<SkinInfo>, Integer> doInBackground(Integer... params) {
                    List<SkinInfo> skinInfoList = new ArrayList<>();
                    int type = params[0];

                    Pair<List<SkinInfo>, Integer> pair = null;
                    if (type == 1) {
                        pair = loadLocalSkins();
                    } else if (type == 2) {
                        skinInfoList = SkinManager.getInstance().getPendingSkins();
                        pair = Pair.create(skinInfoList, CollectionUtils.size(skinInfoList));
                    } else {
                        skinInfoList = SkinManager.getInstance().getUserSkins();
                        pair = Pair.create(skinInfoList, CollectionUtils.size(skinInfoList));
                    }
                    return pair;

                }

                @Override
                protected void onPostExecute(Pair<List<SkinInfo>, Integer> pair) {
                    super.onPostExecute(pair);
                    // showSkins handles both the filled and the empty case, including closing the
                    // page for an empty type 2 list.
                    showSkins(pair);
                }
            };
            loadTask.execute(skinType);
        }

    }


    /**
     * Builds the local list in a fixed order: the entrance tile, the drafts tile only when drafts
     * exist, then the recent skins. The returned count covers only the recent skins, so 1 draft
     * and 3 recent skins give 5 tiles and a count of 3.
     */
    private Pair<List<SkinInfo>, Integer> loadLocalSkins() {
        //特殊类型进行加标记来判断
        List<SkinInfo> list = new ArrayList<>();
        SkinInfo skinInfo = new SkinInfo();
        skinInfo.skinId = -1;
        skinInfo.skinName = context.getResources().getString(R.string.skin_diy_my_title);
        skinInfo.skinType = -1;
        list.add(skinInfo);
        Pair<Integer, Pair<String, String>> skinStats = SkinManager.getInstance().getSkinStats();
        if (skinStats.first > 0) {
            SkinInfo skinPreview = new SkinInfo();
            skinPreview.skinId = -2;
            skinPreview.skinName = context.getResources()
                    .getString(R.string.skin_diy_un_upload_count, skinStats.first);
            skinPreview.skinType = -2;
            skinPreview.previewPath = skinStats.second.first;
            skinPreview.description = skinStats.second.second;

            list.add(skinPreview);
        }
        List<SkinInfo> skinInfoList = SkinManager.getInstance().getRecentSkins();
        if (CollectionUtils.isNotEmpty(skinInfoList)) {
            list.addAll(skinInfoList);
        }

        return Pair.create(list, CollectionUtils.size(skinInfoList));

    }

    /**
     * Replaces the adapter data and reports pair.second as the count. A non-empty list shows the
     * grid; an empty one shows the empty view, except that types 2 and 3 keep the current view.
     * Types 0 and 1 also update the host title, with index 1 and 0. An empty type 2 list closes
     * the page, and skipRefresh is cleared so the next skin action only re-marks.
     */
    private void showSkins(Pair<List<SkinInfo>, Integer> pair) {
        adapter.setData(pair.first);

        boolean isEmpty = false;
        if (CollectionUtils.isEmpty(pair.first)) {
            isEmpty = true;
            callback.calcTotalCount(0);
            if (skinType != 2
                    && skinType != 3) {
                showEmpty();
            }
        } else {
            callback.calcTotalCount(pair.second);
            showList();
        }

        switch (skinType) {
            case 0:
                callback.updateTitle(1, pair.second);
                break;
            case 1:
                CollectionUtils.size(pair.first);
                callback.updateTitle(0, pair.second);
                break;
            default:
                break;
        }
        skipRefresh = false;
        if (isEmpty && skinType == 2) {
            if (callback != null) {
                callback.closePage();
            }
        }

    }

    /**
     * A long press toggles edit mode for the whole grid. Type 3 and the two special tiles consume
     * the press without change, the special tiles only after vibrating. For a non-default skin,
     * every item's isChecked flips; on entry the pressed item's mark toggles, and on exit all
     * marks clear.
     */
    public boolean handleItemLongClick(SkinInfo skinItem, int position) {
        if (skinType == 3) {
            return true;
        }
        //震动
        try {
            SoundEffectManager sound = SoundEffectManager.getInstance(context);
            sound.vibrate(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (skinItem.skinType == -1) {
            return true;
        }
        if (skinItem.skinType == -2) {
            return true;
        }
        if (skinItem != null && !skinItem.defaultSkin) {

            boolean editable = false;
            boolean hasAnimation = false;

            // editable ends up as the last item's new isChecked, which matches the others when all
            // items started in the same state. Example: entering with the pressed skin unmarked
            // sets its hasSound true, so the edit-bar count gets +1.
            for (SkinInfo item : adapter.getData()) {
                item.isChecked = !item.isChecked;
                editable = item.isChecked;
                if (item.isChecked) {
                    if (skinItem.skinId == item.skinId) {
                        hasAnimation = !item.hasSound;
                        item.hasSound = hasAnimation;
                    }
                } else {
                    item.hasSound = false;
                }
            }
            adapter.notifyDataSetChanged();
            editing = editable;
            // When leaving edit mode the offset does not matter, because updateEditBar reports 0.
            // sync true tells the other fragments to follow.
            if (editable) {
                updateEditBar(true, hasAnimation ? 1 : -1, true);
            } else {
                updateEditBar(false, 0, true);
            }

        }

        return true;

    }

    /**
     * Leaves edit mode by unmarking and unchecking every tile, then resets the edit bar and the
     * other fragments. It does nothing before the adapter exists.
     */
    private void clearSelection() {
        //clear all selection
        if (adapter != null) {
            for (SkinInfo item : adapter.getData()) {
                item.isChecked = false;
                item.hasSound = false;
            }
            adapter.notifyDataSetChanged();
            editing = false;
            updateEditBar(false, 0, true);
        }
    }

    /**
     * The shown count is the host's current checked count plus offset, so +1 and -1 record a
     * single mark or unmark; a host count of 2 with offset -1 shows 1. When not editable the count
     * is 0. sync passes the edit state to the host's other fragments.
     */
    private void updateEditBar(boolean editable, int offset, boolean sync) {
        int checkedCount = 0;
        if (editable) {
            checkedCount = callback.getCheckedCount() + offset;
        }
        callback.changeTextState(editable, checkedCount);
        if (sync) {
            callback.changeOtherFragmentEditState(editable);
        }
    }


    /**
     * Routes a tap. The entrance tile opens page 1, sets skipRefresh and logs a pingback event.
     * The drafts tile opens page 2 and leaves edit mode. A normal tile toggles its mark in edit
     * mode, where default skins ignore the tap, and otherwise opens the skin detail page.
     */
    public void handleItemClick(SkinInfo skinItem, int positon) {
        if (skinItem != null) {

            if (skinItem.skinType == -1) {
                skipRefresh = true;
                callback.gotoOtherPage(1);
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b702");
            } else if (skinItem.skinType == -2) {
                callback.gotoOtherPage(2);
                clearSelection();
            } else {
                if (skinItem.isChecked) {
                    if (!skinItem.defaultSkin) {
                        skinItem.hasSound = !skinItem.hasSound;
                        // Hands the tile back to the adapter at its position and moves the
                        // edit-bar count by one in the same direction as the mark.
                        adapter.setItem(positon, skinItem);
                        updateEditBar(true, skinItem.hasSound ? 1 : -1, false);
                    }
                } else {
                    // The detail page gets unpublish for type 2, skin_downloaded for type 0, and
                    // skin_homepage for types 1 and 3.
                    String from = "skin_homepage";
                    if (skinType == 2) {
                        from = "unpublish";
                    } else if (skinType == 0) {
                        from = "skin_downloaded";
                    }
                    SkinDetailActivity.startAction(getActivity(),
                            from, skinItem.skinId, skinItem.sourceUrl);
                }
            }

        }

    }

    /**
     * Runs the host's bulk action. When editing, it deletes the marked items; otherwise it flips
     * every tile's isChecked. An empty list only reports a count of 0. editing is then set from
     * userEdit, whichever branch ran.
     */
    @Override
    public void setAllChecked(boolean userEdit) {
        List<SkinInfo> list = adapter.getData();
        if (CollectionUtils.isNotEmpty(list)) {
            if (editing) {
                deleteSelected(list);
            } else {
                toggleSelectAll(list);
            }
        } else {
            callback.calcTotalCount(0);
        }
        editing = userEdit;
    }


    /**
     * Flips isChecked on every tile and reports the full list size as the count, whichever way the
     * flip went.
     */
    private void toggleSelectAll(List<SkinInfo> list) {

        for (SkinInfo item : list) {
            item.isChecked = !item.isChecked;
        }
        callback.calcTotalCount(list.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes each marked tile (hasSound) from the list returned by getData and collects its id,
     * SkinInfo and preview path; unmarked tiles get isChecked flipped. Types 1 and 3 save a subset
     * and then ask the server to delete. Type 0 deletes on the server first when a user id exists,
     * and other types delete only locally.
     */
    private void deleteSelected(List<SkinInfo> list) {
        boolean isEmpty = false;
        boolean curChanged = false;
        int size = list.size();
        ArrayList<String> strDeleteSkinIDs = new ArrayList<>(size);
        ArrayList<SkinInfo> deleteSkinInfos = new ArrayList<>(size);
        ArrayList<String> deleteImgsPaths = new ArrayList<>(size);
        List<SkinInfo> resValidList = new ArrayList<>(size);

        Iterator<SkinInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            SkinInfo info = iterator.next();
            if (info.hasSound) {
                // Files are deleted only for marked skins that have a preview path, and
                // checkCustomType may still skip them by type.
                if (!TextUtils.isEmpty(info.previewPath)) {
                    deleteImgsPaths.add(info.previewPath);
                    checkCustomType(info);
                }
                iterator.remove();
                String skinId = String.valueOf(info.skinId);
                strDeleteSkinIDs.add(skinId);
                deleteSkinInfos.add(info);
                // Deleting the skin in use makes the code restore the default skin on TaskExecutor
                // after the loop.
                if (info.checked) {
                    curChanged = true;
                }
                // For types 1 and 3, items merged from recent skins (isInstalled false) go into
                // resValidList, which is saved before the server delete.
                if ((skinType == 1
                        || skinType == 3)
                        && !info.isInstalled) {
                    resValidList.add(info);
                }

                // Set once for each deleted item, always with the same value.
                activity.setResult(Activity.RESULT_OK);
            } else {
                info.isChecked = !info.isChecked;
            }
            // For type 2, the marked draft's four preference entries under draftKey, with the
            // name, tag, cate and story suffixes, are removed too. hasSound is still true here
            // because only unmarked items were changed above.
            if (skinType == 2 && info.hasSound) {
                PrefUtils.remove(context, info.draftKey + "_name");
                PrefUtils.remove(context, info.draftKey + "_tag");
                PrefUtils.remove(context, info.draftKey + "_cate");
                PrefUtils.remove(context, info.draftKey + "_story");
            }
        }
        adapter.notifyDataSetChanged();

        // onlyTip stays true except on the type 1 and 3 path, where broadcastDelete runs only
        // after the server confirms. On every other path the broadcast goes out right after local
        // handling, even when nothing was deleted.
        boolean onlyTip = true;
        if (CollectionUtils.isNotEmpty(strDeleteSkinIDs)) {
            if (curChanged) {
                TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        SkinManager.getInstance().restoreDefaultSkin();
                    }
                });
            }
            if (skinType == 1 ||
                    skinType == 3) {

                SkinManager.getInstance().saveSkinList(resValidList);
                SkinStoreManager.deleteSkins(new JsonDataParser<SkinStoreManager.SkinId>() {
                    @Override
                    public void onResult(SkinStoreManager.SkinId result) {
                        super.onResult(result);
                        broadcastDelete(strDeleteSkinIDs, deleteImgsPaths);
                        showToast(R.string.skin_detail_delete_success);
                    }

                    @Override
                    public void onError(AppException e) {
                        super.onError(e);
                        showToast(R.string.skin_detail_delete_fail);
                    }
                }, strDeleteSkinIDs);
                onlyTip = false;

            } else if (skinType == 0) {
                // Type 0 with a user id deletes on the server first and removes local copies only
                // on success. Without a user id it removes them locally and shows no toast.
                if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
                    SkinStoreManager.deleteDownloadedSkins(strDeleteSkinIDs,
                            new JsonDataParser<SkinStoreManager.SkinId>() {
                                @Override
                                public void onResult(SkinStoreManager.SkinId result) {
                                    super.onResult(result);
                                    deleteLocalSkins(deleteSkinInfos);
                                    showToast(R.string.skin_detail_delete_success);
                                }

                                @Override
                                public void onError(AppException e) {
                                    super.onError(e);
                                    showToast(R.string.skin_detail_delete_fail);
                                }

                            });
                } else {
                    deleteLocalSkins(deleteSkinInfos);
                }

            } else {
                deleteLocalSkins(deleteSkinInfos);
                showToast(R.string.skin_detail_delete_success);
            }
        }
        // The count is now the number of remaining tiles. When none remain the page closes, and
        // only types 0 and 1 show the empty view first.
        if (adapter.getItemCount() > 0) {
            callback.calcTotalCount(adapter.getItemCount());
            showList();
        } else {
            isEmpty = true;
            callback.calcTotalCount(0);
            if (skinType != 2 && skinType != 3) {
                showEmpty();
            }
        }
        if (onlyTip) {
            broadcastDelete(strDeleteSkinIDs, deleteImgsPaths);
        }

        if (isEmpty) {
            if (callback != null) {
                callback.closePage();
            }
        }
    }


    /**
     * Passes the deleted SkinInfo list to SkinManager.saveSkinList on TaskExecutor instead of the
     * calling thread.
     */
    private void deleteLocalSkins(final List<SkinInfo> deleteSkinInfos) {
        TaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                SkinManager.getInstance().saveSkinList(deleteSkinInfos);
            }
        });
    }

    /**
     * Sends the delete action through the activity. The image paths are always attached, but the
     * id list only when it has entries, so a receiver must accept a missing key_delete_skin_ids
     * extra.
     */
    private void broadcastDelete(ArrayList<String> deleteSkinIds, ArrayList<String> imagesPaths) {
        Intent intent = new Intent("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN");
        intent.putStringArrayListExtra("key_delete_skin_img_path", imagesPaths);
        if (CollectionUtils.isNotEmpty(deleteSkinIds)) {
            intent.putStringArrayListExtra("key_delete_skin_ids", deleteSkinIds);
        }
        activity.sendBroadcast(intent);
    }

    /**
     * Called only for marked skins whose previewPath is non-empty. The SkinInfo removes its own
     * files through deleteFiles.
     */
    private void checkCustomType(SkinInfo skinInfo) {
        // skins of type 5, 6, 9 and 10 are skipped
        if (5 != skinInfo.skinType
                && 6 != skinInfo.skinType
                && 9 != skinInfo.skinType
                && 10 != skinInfo.skinType) {
            skinInfo.deleteFiles();
        }
    }

    /**
     * Turns edit display on or off for every tile. Turning it off also clears every mark, while
     * turning it on keeps existing marks. editing follows userEdit even when the list is empty.
     */
    @Override
    public void setEditable(boolean userEdit) {
        editing = userEdit;
        List<SkinInfo> list = adapter.getData();
        if (CollectionUtils.isNotEmpty(list)) {
            for (SkinInfo item : list) {
                item.isChecked = userEdit;
                if (!userEdit) {
                    item.hasSound = false;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the offline branch of loadSkins stores a task in loadTask, so server requests started
     * there are not cancelled here.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        super.onDestroy();
    }
}
