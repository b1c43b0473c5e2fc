/*
 * A skin-gallery fragment that lists either the signed-in user's own keyboard skins or, when a uid
 * argument is supplied, another user's skins in a two-column grid. reload fetches a SkinInfoBean
 * through RemoteServiceProxy inside an HttpAsyncTask and hands its list to the adapter. The
 * adapter picks one of four row layouts from each item's installState. Broadcasts registered in
 * onCreate either reload the list at once or set needsRefresh, which onResume consumes to move the
 * "used" mark. A LoadingAndRetryManager wrapped around the RecyclerView swaps between loading,
 * retry and content views, and item clicks open skin-store activities by class name.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.adapter.BaseRecyclerAdapter;
import com.tencent.qqpinyin.app.api.skin.SkinInterface.AccountManager;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.common.api.SkinInfoBean;
import com.tencent.qqpinyin.common.api.SkinItemBean;
import com.tencent.qqpinyin.common.api.context.AppContextHolder;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.callback.PageStateView;
import com.tencent.qqpinyin.skinstore.fragment.base.BaseFragment;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.widge.GridSpacingDecoration;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.CollectionUtils;

import java.io.File;
import java.util.List;

/**
 * The overridden reload, showLoadding and showRetry let a parent page drive this fragment's
 * loading state as well as its own lifecycle.
 */
public class SkinMineFragment extends BaseFragment implements PageStateView {
    /**
     * Assigned in initViews; it is shown when a load returns a null or empty list and hidden
     * otherwise.
     */
    private View emptyView;

    private BaseRecyclerAdapter<SkinItemBean> skinAdapter;
    private RecyclerView recyclerView;
    private LoadingAndRetryManager retryManager;
    /**
     * Selects what the retry button does: true hands the reload to the parent fragment, false
     * reloads this fragment. showRetry sets it, and it is cleared whenever the loading or content
     * view is shown or after one delegated retry.
     */
    private boolean retryAddAction = false;

    /**
     * Null or empty means the own list: the downloaded-tips header, long-click actions and the
     * c278 pingback apply only then. Any other value makes reload call getOtherSkinInfoBean with
     * it.
     */
    private String uid;

    private Context appContext;
    private BroadcastReceiver receiver;
    /**
     * Set by the SWITCH_SKIN broadcast and cleared by onResume or by a full reload, so a skin
     * switch costs only a mark update when the page is next resumed.
     */
    private boolean needsRefresh;
    private HomeListener activityCallback;
    private HomeFragmentCallback homeCallback;
    /**
     * Holds info.skinCount from the last own-list load rather than a skin id; setUserVisibleHint
     * logs only while it is above zero.
     */
    private int currentSkinId;

    /**
     * The host activity must implement HomeListener or the cast throws; a missing parent fragment
     * leaves homeCallback null, which every use checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context outlives the activity and is what the adapter's drawables, Glide
        // icon loads and the background task use.
        this.appContext = activity.getApplicationContext();
        this.activityCallback = (HomeListener) activity;
        this.homeCallback =  (HomeFragmentCallback) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skin list changes reload at once; a skin switch only refreshes the "used" marks on resume
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN".equals(action)
                        || "com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN".equals(action)
                        || "com.tencent.qqpinyin.skinstore.action.UPDATE_SKIN_VERSION".equals(action)
                        || "com.tencent.qqpinyin.skinstore.action.DELETE_UNPUBLISH_SKIN".equals(action)) {

                    // A full reload rebuilds every item, so any pending switch refresh is dropped.
                    needsRefresh = false;
                    reload(false);
                } else if ("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN".equals(action)) {
                    // Only the used marks change on a switch; onResume recomputes them from the
                    // current skin id.
                    needsRefresh = true;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.skinstore.action.SWITCH_SKIN");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.DELETE_SKIN");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.DETAIL_SKIN");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.UPDATE_SKIN_VERSION");
        filter.addAction("com.tencent.qqpinyin.skinstore.action.DELETE_UNPUBLISH_SKIN");

        // Registered on the activity, so getActivity must be non-null here; onDestroy unregisters
        // the same receiver.
        getActivity().registerReceiver(receiver, filter);

        // Read once; without arguments uid stays null and the fragment shows the own list.
        Bundle args = getArguments();
        if (args != null) {
            uid = args.getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_skin_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scaling the inflated tree before initViews looks up views, so sizes are already scaled
        // when the grid and adapter are set up.
        AutoLayoutScaler.applyScale(view);
        initViews(view);
    }

    /**
     * Runs after onViewCreated, so recyclerView is already assigned when the manager wraps it;
     * showLoadding, hideRetryView and showRetry do nothing until this has run.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        retryManager = new LoadingAndRetryManager(recyclerView, new LoadingAndRetryCallback() {
            @Override
            public int retryLayoutId() {
                return R.layout.fragment_skin_mine_retry;
            }

            @Override
            public int loadingLayoutId() {
                return R.layout.fragment_skin_mine_loadding;
            }

            @Override
            public void onLoadingViewCreated(View v) {
                super.onLoadingViewCreated(v);
                AutoLayoutScaler.applyScale(v);
            }

            @Override
            public void onRetryViewCreated(View v) {
                AutoLayoutScaler.applyScale(v);
                TextView tvRetry = $(v, R.id.tv_mine_retry_btn);
                // Normal and pressed blue colors, with corners scaled from 15 design units.
                ViewUtils.setBackground(tvRetry, DrawableFactory.createColorSelector(0xFF0084FF, 0xFF0076E5,
                        AutoLayoutScaler.scaleWidth(15)));
                tvRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a delegated retry the flag is cleared, so a later tap reloads this
                        // fragment unless showRetry(true) is called again.
                        if (retryAddAction) {
                            if (SkinMineFragment.this.homeCallback != null) {
                                SkinMineFragment.this.homeCallback.reload();
                            }
                            retryAddAction = false;
                        } else {
                            reload(true);
                        }
                    }
                });
            }
        });
    }

    private void initViews(View view) {
        recyclerView = $(view, R.id.gv_skin_mine);
        emptyView = $(view, R.id.ll_skin_mine_empty);
        skinAdapter = new BaseRecyclerAdapter<SkinItemBean>() {
            // Corner radius scaled from 15 units, shared by every rounded drawable and every image
            // transformation below.
            private int radius;
            private Drawable roundBg, diyIcon;
            private View.OnClickListener itemClickListener;
            private View.OnLongClickListener itemLongClickListener;
            private Animation rotateAnim;
            private float[] radii;
            private Drawable rightGradient;//"在用"的背景
            private Drawable layerBg;//"在用"且"官方推荐"时的背景
            private Drawable usedBg;//"官方推荐"未在用时的背景（跟图片添加圆角保持一致）
            private Drawable recommendBg;//"官方推荐"的在用时背景（跟图片添加圆角保持一致）
            private Drawable shareTipsBg;//分享tips区域背景
            private int padding;
            private Drawable shareArrow;  //提示面板三角形背景

            // Drawables, listeners and the rotation animation are built here once and shared by
            // every bound row, so convert only assigns them.
            @Override
            protected void init() {
                super.init();
                radius = AutoLayoutScaler.scaleWidth(15);
                roundBg = DrawableFactory.createHorizontalGradient(new int[]{0xFFDE71FF, 0xFF8868FF}, radius);
                int w = AutoLayoutScaler.scaleWidth(246);
                int h = AutoLayoutScaler.scaleWidth(170);
                // The DIY icon is pre-scaled to 246 by 170 design units, so the add tile never
                // decodes it again per bind.
                diyIcon = BitmapDrawableUtils.createScaledDrawableFromResource(appContext, R.drawable.ic_mine_diy_skin, 1, w, h);

                // One listener serves all rows: it reads the bean that convert stored under the
                // R.id.iv_skin_img tag, so that tag must be set on every clickable view.
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SkinItemBean bean = (SkinItemBean) v.getTag(R.id.iv_skin_img);
                        onSkinItemClick(bean);
                    }
                };

                itemLongClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        SkinItemBean bean = (SkinItemBean) v.getTag(R.id.iv_skin_img);
                        return onSkinItemLongClick(bean);
                    }
                };

                rotateAnim = AnimationUtils.loadAnimation(appContext, R.anim.rotate_anim);
                // Of the eight corner values, radii rounds the second and fourth pairs, leftRadii
                // only the second and rightRadii only the fourth.
                radii = new float[]{0, 0, radius, radius, 0, 0, radius, radius};
                float[] leftRadii = new float[]{0, 0, radius, radius, 0, 0, 0, 0};
                Drawable horizontalGradient = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5786AFF, 0xE5A35FFF}, leftRadii);
                rightGradient = DrawableFactory.createRoundedRectRadii(0xFF339DFF, radii);

                // The solid blue piece is drawn over the gradient, giving the combined "used plus
                // recommended" label background.
                layerBg = new LayerDrawable(new Drawable[]{horizontalGradient, rightGradient});

                float[] rightRadii = new float[]{0, 0, 0, 0, 0, 0, radius, radius};
                // Both use the same reversed gradient and differ only in rounded corners: usedBg
                // matches radii, recommendBg matches rightRadii.
                usedBg = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5A35FFF, 0xE5786AFF}, radii);
                recommendBg = DrawableFactory.createHorizontalGradientRadii(new int[]{0xE5A35FFF, 0xE5786AFF}, rightRadii);

                shareTipsBg = DrawableFactory.createDrawableSelectorSimple(appContext, R.drawable.bg_skin_share_tips_normal, R.drawable.bg_skin_share_tips_pressed);

                padding = AutoLayoutScaler.scaleWidth(16);
                int length = AutoLayoutScaler.scaleWidth(44);
                // The share arrow is a square of 44 scaled units.
                shareArrow = BitmapDrawableUtils.createScaledDrawableFromResource(appContext, R.drawable.ic_skin_share_tips_arrow, 1, length, length);
            }

            // installState -1 maps to type 3 (tips header), 1 to type 1 (add tile), 2 and 3 to
            // type 2 (list entry); any other state, such as 0 for an installed skin, stays type 0
            // with the default item layout. getItem must return a non-null item.
            @Override
            public int getItemViewType(int position) {
                int itemViewType = 0;
                SkinItemBean item = getItem(position);
                switch (item.installState) {
                    case -1:
                        // header with the downloaded tips
                        itemViewType = 3;
                        break;
                    case 1:
                        itemViewType = 1;
                        break;
                    case 2:
                    case 3:
                        itemViewType = 2;
                        break;
                }
                return itemViewType;
            }

            // Types without a case, including 0, fall back to item_skin_mine.
            @Override
            public int getLayoutId(int viewType) {
                int layoutId = R.layout.item_skin_mine;
                switch (viewType) {
                    case 1:
                        layoutId = R.layout.item_skin_mine_add;
                        break;
                    case 2:
                        layoutId = R.layout.item_skin_mine_list;
                        break;
                    case 3:
                        layoutId = R.layout.item_skin_downloaded_tips;
                        break;
                }
                return layoutId;
            }

            // Called for every bind of a recycled holder, so each branch resets listeners,
            // backgrounds and images rather than relying on earlier state.
            @Override
            public void convert(CommonViewHolder holder, SkinItemBean t, int position) {
                AutoLayoutScaler.applyScale(holder.getItemView());
                // Records the item's current adapter position; in the own list the header sits at
                // 0, so the first skin gets 1.
                t.sortOrder = position;
                int itemViewType = getItemViewType(position);

                // The tips header (type 3) has no case of its own and falls into default; binding
                // there stops early if its layout has no iv_skin_img.
                switch (itemViewType) {
                    case 1:
                        holder.setText(R.id.tv_skin_name, t.skinName);
                        ImageView imageView = holder.findView(R.id.iv_skin_img);
                        if (imageView == null) {
                            return;
                        }
                        // The bean is stored on the view the shared listeners read it back from.
                        imageView.setTag(R.id.iv_skin_img, t);
                        imageView.setOnClickListener(itemClickListener);
                        imageView.setOnLongClickListener(itemLongClickListener);
                        ViewUtils.setBackground(imageView, roundBg);
                        imageView.setImageDrawable(diyIcon);
                        break;
                    case 2:
                        holder.setText(R.id.tv_skin_name, t.skinName);
                        imageView = holder.findView(R.id.iv_skin_img);
                        if (imageView == null) {
                            return;
                        }
                        imageView.setTag(R.id.iv_skin_img, t);
                        imageView.setOnClickListener(itemClickListener);
                        imageView.setOnLongClickListener(itemLongClickListener);

                        RequestBuilder<Drawable> request = null;
                        // Preview source selection: an empty URL loads the placeholder itself, a
                        // value starting with "http" is loaded as a URL, and anything else is
                        // treated as a local file path.
                        if (TextUtils.isEmpty(t.previewUrl)) {
                            request = Glide.with
                                    (imageView).load(R.drawable.picture_loading_round);
                        } else if (t.previewUrl.startsWith("http")) {
                            request = Glide.with
                                    (imageView).load(t.previewUrl);
                        } else {
                            // local preview file, keyed by its creation time
                            request = Glide.with
                                    (imageView).load(new File(t.previewUrl));
                            if (!TextUtils.isEmpty(t.createTime)) {
                                request.signature(new ObjectKey(t.createTime));
                            }
                        }

                        // Every source gets the same placeholder and error image and a rounded
                        // corner with a translucent black border of width 1.
                        request
                                .placeholder(R.drawable.picture_loading_round)
                                .error(R.drawable.picture_loading_round)
                                .transform(new RoundedBorderTransformation(radius, 0x33000000, 1))
                                .into(imageView);

                        break;
                    default:
                        holder.setText(R.id.tv_skin_name, t.skinName);
                        imageView = holder.findView(R.id.iv_skin_img);
                        if (imageView == null) {
                            return;
                        }
                        imageView.setTag(R.id.iv_skin_img, t);
                        imageView.setOnClickListener(itemClickListener);
                        imageView.setOnLongClickListener(itemLongClickListener);

                        // The check icon needs both flags, while the check view's visibility
                        // follows isChecked alone; a checked item that is not updatable shows the
                        // unchecked icon.
                        boolean isChecked = t.isChecked && t.isUpdatable;
                        @DrawableRes
                        int checked = isChecked ? R.drawable.ic_skin_checked_icon : R.drawable.ic_skin_unchecked_icon;
                        holder.setVisible(R.id.v_skin_my_check, t.isChecked);
                        View checkView = holder.findView(R.id.v_skin_my_check);

                        Glide.with(imageView)
                                .load(t.previewUrl)
                                .placeholder(R.drawable.picture_loading_round)
                                .error(R.drawable.picture_loading_round)
                                .transform(new RoundedBorderTransformation(radius, 0x33000000, 1))
                                .into(imageView);
                        checkView.setBackgroundResource(checked);
                        GradientDrawable frameBg = null;
                        // The translucent white frame appears only for that checked-and-updatable
                        // case; otherwise a null background clears any frame left on a recycled
                        // row.
                        if (isChecked) {
                            frameBg = DrawableFactory.createRoundedRect(0x7fffffff, radius);
                        }
                        View frameView = holder.findView(R.id.iv_skin_frame);
                        ViewUtils.setBackground(frameView, frameBg);
                        frameView.setTag(R.id.iv_skin_img, t);
                        frameView.setOnClickListener(itemClickListener);
                        frameView.setOnLongClickListener(itemLongClickListener);

                        boolean isShowUsedTv = t.isHidden;//t.isHidden:当前皮肤是已使用皮肤时的判断
                        TextView usedView = holder.findView(R.id.tv_skin_used);
                        if (isShowUsedTv) {
                            // The used label joins the recommend label's background when the skin
                            // is also an official recommendation.
                            ViewUtils.setBackground(usedView, t.isOfficialRecommend ? layerBg : rightGradient);
                            holder.setText(R.id.tv_skin_used, appContext.getResources().getString(R.string.skin_mine_used));
                        }
                        holder.setVisible(R.id.tv_skin_used, isShowUsedTv);
                        // 处理显示官方推荐的view
                        TextView tvRecommend = holder.findView(R.id.tv_skin_recommend);
                        // When both labels show, recommendBg replaces usedBg so the corners of the
                        // two labels meet.
                        tvRecommend.setVisibility(t.isOfficialRecommend ? View.VISIBLE : View.GONE);
                        if (t.isOfficialRecommend) {
                            ViewUtils.setBackground(tvRecommend, isShowUsedTv ? recommendBg : usedBg);
                        } else {
                            ViewUtils.setBackground(tvRecommend, null);
                        }

                        // This load uses createTime as its signature, so a preview re-created
                        // under the same URL or path is not served from Glide's cache.
                        if (!TextUtils.isEmpty(t.previewUrl)) {
                            Glide.with(imageView)
                                    .load(t.previewUrl)
                                    .placeholder(R.drawable.picture_loading_round)
                                    .error(R.drawable.picture_loading_round)
                                    .signature(new ObjectKey(t.createTime))
                                    .transform(new RoundedBorderTransformation(radius, 0x33000000, 1))
                                    .into(imageView);
                        } else {
                            // With no preview the placeholder is set directly, clearing the image
                            // a recycled row had.
                            imageView.setImageResource(R.drawable.picture_loading_round);
                        }
                        ImageView musicView = holder.findView(R.id.iv_skin_music);
                        ImageView animationView = holder.findView(R.id.iv_skin_animation);
                        // The effects strip shows if any of sound, animation, DIY or 3D is set.
                        boolean isShowVoiceAndAni = t.isSound || t.isAnimation || t.isDiy || t.is3d;//特效标签展示
                        holder.setVisible(R.id.ll_skin_special_effects, isShowVoiceAndAni);
                        // number of effect icons: sound, animation (or diy), 3d
                        int count = 0;
                        if (t.isSound) {
                            count++;
                        }
                        if (t.isAnimation || t.isDiy) {
                            count++;
                        }
                        if (t.is3d) {
                            count++;
                        }
                        // Only two icon slots exist: the first shows when one effect is present,
                        // the second when two or more are. With all three, the second slot shows
                        // the combined xiezhen animation.
                        holder.setVisible(R.id.iv_skin_music, count > 0);
                        holder.setVisible(R.id.iv_skin_animation, count > 1);
                        // Both slots are cleared first so a recycled row keeps no icon from its
                        // previous item.
                        musicView.setImageDrawable(null);
                        animationView.setImageDrawable(null);
                        if (isShowVoiceAndAni) {
                            // With a single effect the first slot shows it, checked in the order
                            // sound, 3D, then animation or DIY. Example: only is3d gives count 1,
                            // so the first slot shows ic_skin_3d.
                            switch (count) {
                                case 1:
                                    if (t.isSound) {
                                        Glide.with(appContext).load(R.drawable.ic_skin_music).into(musicView);
                                    } else if (t.is3d) {
                                        Glide.with(appContext).load(R.drawable.ic_skin_3d).into(musicView);
                                    } else if (t.isAnimation || t.isDiy) {
                                        musicView.setImageResource(R.drawable.ic_skin_rotate_anim);
                                    }
                                    break;
                                // Example: sound plus 3D gives count 2; the first slot shows the
                                // music icon and the second the 3D icon.
                                case 2:
                                case 3:
                                    if (t.isSound) {
                                        Glide.with(appContext).load(R.drawable.ic_skin_music).into(musicView);
                                        if ((t.isAnimation || t.isDiy) && t.is3d) {
                                            // The cast holds only if ic_skin_xiezhen is a
                                            // frame-animation drawable; start() begins its frames.
                                            AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(appContext, R.drawable.ic_skin_xiezhen);
                                            animationView.setImageDrawable(animationDrawable);
                                            animationDrawable.start();
                                        } else if (t.isAnimation || t.isDiy) {
                                            Glide.with(appContext).load(R.drawable.ic_skin_animation).into(animationView);
                                            // The same Animation instance is attached to every row
                                            // showing the animation icon.
                                            animationView.setAnimation(rotateAnim);
                                        } else if (t.is3d) {
                                            Glide.with(appContext).load(R.drawable.ic_skin_3d).into(animationView);
                                        }
                                    } else if (t.is3d && (t.isAnimation || t.isDiy)) {
                                        // Without sound, count reaches 2 only when 3D and
                                        // animation or DIY are both set, so the two slots show the
                                        // rotate icon and the 3D icon.
                                        musicView.setImageResource(R.drawable.ic_skin_rotate_anim);
                                        Glide.with(appContext).load(R.drawable.ic_skin_3d).into(animationView);
                                    }
                                    break;
                            }
                        }

                        holder.setVisible(R.id.ll_skin_special_effects, isShowVoiceAndAni);
                        break;
                }
            }
        };

        // Overscroll glow is turned off for the grid.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Two columns stacked vertically; the span lookup below lets the header take a full row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, LinearLayoutManager.VERTICAL, false);
        // the tips header spans both columns
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type 3 is the tips header, which spans both columns; every other row takes one.
                if (skinAdapter.getItemViewType(position) == 3) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        int widthSpacing = AutoLayoutScaler.scaleWidth(36);
        int heightSpacing = AutoLayoutScaler.scaleWidth(33);
        // Spacing of 36 by 33 scaled units between cells, with none added at the grid's outer
        // edges.
        GridSpacingDecoration decoration = GridSpacingDecoration.builder().setHorizontalSpacing(widthSpacing).setVerticalSpacing(heightSpacing).setIncludeEdge(false).build();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(skinAdapter);
    }

    /**
     * Consumes a pending skin switch by re-marking the used skin in place rather than reloading
     * the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            if (skinAdapter != null) {
                List<SkinItemBean> data = skinAdapter.getData();
                if (CollectionUtils.isNotEmpty(data)) {
                    // Every item is compared with the current skin id. Example: if the current id
                    // is 12, only the item whose skinId is 12 gets isHidden true, which shows its
                    // "used" label on the next bind.
                    long newSkinId = AccountManager.getInstance(appContext).getCurrentSkinId();
                    for (SkinItemBean item : data) {
                        item.isHidden = item.skinId == newSkinId;
                    }
                    skinAdapter.notifyDataSetChanged();
                }
            }
            // Cleared even when there is no adapter or no data, so one switch triggers at most one
            // refresh.
            needsRefresh = false;
        }
    }

    /**
     * The query runs in runInBackground and the result is applied to views in onResult; uid is
     * passed through start and may be null.
     */
    @Override
    public void reload(boolean needLoading) {
        new HttpAsyncTask<String, Integer, SkinInfoBean>() {
            @Override
            protected SkinInfoBean runInBackground(String... strings) {
                String uid = strings[0];
                SkinInfoBean skinInfoBean;
                // Only the own list gets the tips header.
                if (TextUtils.isEmpty(uid)) {
                    skinInfoBean = RemoteServiceProxy.getInstance(appContext).getSkinInfoBean();
                    // Requires skins to be a non-null, mutable list whenever hasSkins is true;
                    // add(0, …) shifts every skin down one so the header takes position 0.
                    if (skinInfoBean != null && skinInfoBean.hasSkins) {
                        // placeholder item shown as the downloaded tips header
                        SkinItemBean skinItemBean = new SkinItemBean();
                        skinItemBean.installState = -1;
                        List<SkinItemBean> skins = skinInfoBean.skins;
                        skins.add(0, skinItemBean);
                    }
                } else {
                    // Another user's list never gets the tips header.
                    skinInfoBean = RemoteServiceProxy.getInstance(appContext).getOtherSkinInfoBean(uid);
                }
                return skinInfoBean;
            }

            // A null result shows the retry view with retryAddAction false, so the retry button
            // reloads this fragment.
            @Override
            protected void onResult(SkinInfoBean info) {
                super.onResult(info);
                if (info != null) {
                    // Only the own list stores the count used by the visibility pingback.
                    if (TextUtils.isEmpty(SkinMineFragment.this.uid) ) {
                        SkinMineFragment.this.currentSkinId = info.skinCount;
                    }
                    hideRetryView();
                    if (skinAdapter != null) {
                        // The header counts toward the list size. Example: with hasSkins true but
                        // no skins, the list holds just the header, so the empty view stays
                        // hidden.
                        skinAdapter.setData(info.skins);
                    }
                    if (CollectionUtils.isNotEmpty(info.skins)) {
                        emptyView.setVisibility(View.GONE);
                    }else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // Passes the count from the result to the parent page's title.
                    if (homeCallback != null) {
                        homeCallback.updateTitle(1, info.skinCount);
                    }
                } else {
                    showRetry(false);
                }
            }
        }.start(uid);
    }
    /**
     * This can be called before onAttach, so appContext falls back to the global holder. The
     * pingback fires only for the own list, and only after a load has stored a positive count.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && TextUtils.isEmpty(uid)) {
            if (appContext == null) {
                appContext = AppContextHolder.getInstance().getContext();
            }
            if (appContext != null && currentSkinId > 0) {
                CClassPingbackLogger.getInstance(appContext).log("c278");
            }
        }
    }

    /**
     * Does nothing until onActivityCreated has created the manager; the retry flag is reset only
     * when the loading view actually shows.
     */
    @Override
    public void showLoadding() {
        if (retryManager != null) {
            retryManager.showLoading();
            retryAddAction = false;
        }
    }

    /**
     * Called on every successful load; it switches to content and resets the retry flag.
     */
    private void hideRetryView() {
        if (retryManager != null) {
            retryManager.showContent();
            retryAddAction = false;
        }
    }
    /**
     * The flag is stored even if the manager does not exist yet, so it still takes effect on a
     * later retry view.
     */
    @Override
    public void showRetry(boolean retryAddAction) {
        this.retryAddAction = retryAddAction;
        if (retryManager != null) {
            retryManager.showRetry();
        }
    }

    /**
     * installState 0 opens the skin detail, 1 the DIY editor, 2 the DIY list with skin_type 0, and
     * 3 the unpublished list with skin_type 2. Any other state, including -1 for the header, does
     * nothing, as does a null bean.
     */
    public void onSkinItemClick(SkinItemBean bean) {
        if (bean == null) {
            return;
        }
        switch (bean.installState) {
            case 1:
                openDiyActivity();
                break;
            case 2:
                openDiyListActivity();
                break;
            case 0:
                openSkinDetail(bean);
                break;
            case 3:
                openUnpublishedSkinList();
                break;

        }
    }

    private void openSkinDetail(SkinItemBean bean) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity instead of
        // stacking another on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_skin_id", bean.skinId);
        intent.putExtra("key_from", "skin_homepage");
        // Null uid and preview values become empty strings, so the detail screen never receives a
        // null extra.
        intent.putExtra("uid", TextUtils.isEmpty(uid) ? "" : uid);
        intent.putExtra("key_image_url", TextUtils.isEmpty(bean.previewUrl) ? "" : bean.previewUrl);
        // The target is named by string inside the context's own package, so a renamed activity
        // fails only when the intent is started.
        intent.setClassName(getContext(), "com.tencent.qqpinyin.skinstore.activity.SkinDetailActivity");
        startActivity(intent);
    }

    private void openDiyActivity() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_diy", true);
        intent.putExtra("category", 0);
        intent.putExtra("from", 0);
        intent.setClassName(getContext(), "com.tencent.qqpinyin.skinstore.activity.SkinDIYActivity");
        startActivity(intent);
    }

    private void openDiyListActivity() {
        Intent intent = new Intent();
        intent.putExtra("skin_type", 0);
        intent.setClassName(getContext(), "com.tencent.qqpinyin.skinstore.activity.SkinDIYListActivity");
        startActivity(intent);
    }

    private void openUnpublishedSkinList() {
        Intent intent = new Intent();
        intent.putExtra("skin_type", 2);
        intent.setClassName(getContext(), "com.tencent.qqpinyin.skinstore.activity.SkinDIYListActivity");
        startActivity(intent);
    }

    /**
     * Reuses the DIY list screen with skin_type 3, scoped to one skin by skin_id.
     */
    private void openSkinDiyListForSkin(long id) {
        Intent intent = new Intent();
        intent.putExtra("skin_type", 3);
        intent.putExtra("skin_id", id);
        intent.setClassName(getContext(), "com.tencent.qqpinyin.skinstore.activity.SkinDIYListActivity");
        startActivity(intent);
    }

    /**
     * Always returns true, which consumes the long press so no click follows it. Only an installed
     * skin (installState 0) in the own list vibrates and opens its DIY list.
     */
    public boolean onSkinItemLongClick(SkinItemBean bean) {
        if (!TextUtils.isEmpty(uid)) {
            return true;
        }
        if (bean != null && bean.installState == 0) {
            RemoteServiceProxy.getInstance(getActivity()).vibrate();
            openSkinDiyListForSkin(bean.skinId);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; this needs the activity still attached.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
}
