/*
 * Shows another community user's profile page: a collapsing header with avatar, name, signature,
 * age or gender badge, level, counts and follow button, above a tab pager whose pages come from
 * MineHelper.getCreationTabs. onViewCreated wires the header, then the indicator and pager, then
 * the toolbar, and onActivityCreated starts loadUserInfo. That request's result fills the header
 * through bindOtherInfo and updateFollowButton and tells the tab fragments to reload, while
 * offline or failed loads switch them to a retry state. Follow taps go through toggleFollow,
 * guarded by followRequesting, and end in another reload. AppBarLayout offset callbacks fade a
 * compact toolbar in as the header collapses and forward each offset to the first tab.
 */
package com.tencent.qqpinyin.home.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.common.api.OtherInfoBean;
import com.tencent.qqpinyin.home.activity.CommonWebActivity;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.home.bean.UserFollowInfo;
import com.tencent.qqpinyin.home.community.CommunityUrls;
import com.tencent.qqpinyin.home.event.ThemeAlpha;
import com.tencent.qqpinyin.home.helper.MineHelper;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.immersionbar.components.BaseImmersionFragment;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.skinstore.callback.PageStateView;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.NetworkStatus;
import com.tencent.qqpinyin.skinstore.helper.SpanUtils;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubblePopupWindow;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.indicator.FixedIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.Indicator;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.home.widge.indicator.slidebar.ScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.slidebar.SlideScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedCornersTransformation;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles every header control by view id, HomeFragmentCallback supplies reload and
 * updateTitle for the tab pages, and the AppBarLayout offset listener, attached in onResume and
 * removed in onPause, drives the toolbar fade.
 */
public class UserInfoOtherFragment extends BaseImmersionFragment implements View.OnClickListener, HomeFragmentCallback, AppBarLayout.OnOffsetChangedListener {

    /**
     * Captured in onAttach and used for resources, helper requests, toasts and broadcasts; the
     * asynchronous callbacks below reach it instead of the activity, and it stays valid after the
     * activity finishes.
     */
    private Context appContext;

    private View topDetailView;
    private ViewPager viewPager;
    private IndicatorPagerHelper indicatorHelper;
    private TabPagerAdapter pagerAdapter;
    /**
     * Last non-null profile result from loadUserInfo; showLevelPopup does nothing until this has
     * been set.
     */
    private OtherInfoBean otherInfo;
    /**
     * Set to true inside the runnable that showSubFragmentsRetry posts.
     */
    private boolean loadFailed;
    /**
     * Id of the profile owner, read from the "uid" argument in onCreate and left null when there
     * are no arguments; every profile, follow, background and friend-page request uses it.
     */
    private String uid;
    /**
     * True from a follow tap until that request, or the login that precedes it, reports back;
     * onClick ignores further follow taps while it is set, so a double tap sends one request.
     * Every exit path of toggleFollow and the login error callback clear it.
     */
    private boolean followRequesting;
    private BroadcastReceiver dynamicDelReceiver;

    /**
     * levelRootView and growthRuleView are two panels inside the same popup content; the level
     * panel shows first and the growth-rule panel replaces it when the rule button is tapped.
     */
    private View levelRootView;
    private View growthRuleView;
    /**
     * Built once, on the first showLevelPopup, and reused afterwards; the level views below are
     * its children and are only non-null after that first build.
     */
    private PopupWindow levelPopupWindow;
    private ImageView levelUserIcon;
    private TextView levelNickName;
    private TextView levelName;
    private TextView levelTitle;
    private TextView levelDesc;
    private TextView activityDays;
    private ImageView levelIcon;
    /**
     * Keeps the initial first-tab report in initIndicatorAndPager to one send per fragment
     * instance, even if the view is created again.
     */
    private boolean tabReported;
    /**
     * Stays false until the first non-zero app bar offset, so the early zero-offset callbacks
     * leave the toolbar hidden; after that, a return to zero is handled like any other offset.
     */
    private boolean hasScrolled;
    /**
     * Offset handled by the previous onOffsetChanged call; a callback repeating the same value
     * does no work.
     */
    private int lastOffset;
    /**
     * Scroll distance over which the toolbar alpha climbs from 0 to 1; set to scaleWidth(144) in
     * initToolbarAndPager.
     */
    private int fadeDistance;
    /**
     * Collapse offset, minus toolbarOffsetPadding, at which the toolbar becomes fully opaque:
     * scaleWidth(770) minus the status bar height.
     */
    private int toolbarShowOffset;
    private int toolbarOffsetPadding;
    /**
     * Set by dynamicDelReceiver while the page is in the background and consumed, then cleared, in
     * onResume.
     */
    private boolean dynamicDeleted;
    /**
     * Created on the first tap of the liked count and reused; a tap while it is showing dismisses
     * it instead.
     */
    private BubblePopupWindow likedBubble;

    private ImageView backgroundView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView signatureView;
    private View ageGenderLayout;
    private ImageView genderView;
    private TextView ageView;
    private TextView constellationView;
    private TextView levelView;
    private TextView wordsView;
    private TextView tagView;
    private TextView followButton;
    private TextView likedNumView;
    private TextView followerNumView;
    private TextView fansNumView;
    private ImageView backTopView;
    private ImageView avatarTopView;
    private TextView followTopView;
    private TextView nameTopView;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    /**
     * Current toolbar alpha; onOffsetChanged gives topDetailView one minus this value, so the
     * header detail fades out exactly as the toolbar fades in.
     */
    private float toolbarAlpha = 0.0F;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is kept rather than the activity, so later resource lookups and
        // broadcasts don't depend on the activity instance.
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments uid stays null and the requests below are made with a null id.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.uid = arguments.getString("uid");
        }

        // The filter listens for one action only, which this app sends when a dynamic post is
        // deleted.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tencent.qqpinyin.user.USER_DYNAMIC_DEL");
        // Remembers a deleted dynamic so the post count is refreshed on resume.
        this.dynamicDelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UserInfoOtherFragment.this.dynamicDeleted = true;
            }
        };
        // Registered on the activity, so the unregisterReceiver call in onDestroy has to go
        // through the same activity.
        this.getActivity().registerReceiver(this.dynamicDelReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle saveInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.fragment_user_info_other, viewGroup, false);
    }

    @Override
    protected Toolbar getToolbarView() {
        // Looks the toolbar up through getView, so it only returns a view once onCreateView has
        // run.
        return (Toolbar) this.$(this.getView(), R.id.tb_mine_bar);
    }

    @Override
    public void initImmersionBar() {
        // Lets the toolbar act as the title bar under a transparent status bar (a color int of 0
        // is fully transparent), with light status bar text and dark navigation bar icons.
        ImmersionBar.with(this)
                .titleBar(this.getToolbarView())
                .statusBarColorInt(0)
                .navigationBarColorInt(-1)
                .navigationBarDarkIcon(true)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scales the inflated layout's dimensions before anything is measured; the drawables built
        // below are sized with AutoLayoutScaler.scaleWidth so they follow the same scale.
        AutoLayoutScaler.applyScale(view);
        // The order is required: initHeaderViews assigns followTopView and backTopView, which
        // initToolbarAndPager configures, and initIndicatorAndPager assigns viewPager, on which
        // initToolbarAndPager posts its sizing runnable.
        this.initHeaderViews(view);
        this.initIndicatorAndPager(view);
        this.initToolbarAndPager(view);
    }

    private void initHeaderViews(final View view) {
        this.backTopView = (ImageView) this.$(view, R.id.iv_mine_back_top);
        this.avatarTopView = (ImageView) this.$(view, R.id.iv_mine_avatar_top);
        this.followTopView = (TextView) this.$(view, R.id.tv_mine_follow_top);
        this.nameTopView = (TextView) this.$(view, R.id.tv_mine_name_top);
        int iconSize = AutoLayoutScaler.scaleWidth(144.0F);
        // The toolbar back button and the header back button each get their own drawable built the
        // same way, since one stateful Drawable instance cannot be shared between two views; both
        // end in onClick, which finishes the activity.
        Drawable backIcon = BitmapDrawableUtils.createScaledStatefulDrawable(this.appContext, R.drawable.ic_mine_back, -1, Integer.MAX_VALUE, 1.0F, iconSize, iconSize);
        this.backTopView.setImageDrawable(backIcon);
        this.backTopView.setOnClickListener(this);
        ImageView backView = (ImageView) this.$(view, R.id.iv_mine_back);
        backView.setImageDrawable(BitmapDrawableUtils.createScaledStatefulDrawable(this.appContext, R.drawable.ic_mine_back, -1, Integer.MAX_VALUE, 1.0F, iconSize, iconSize));
        backView.setOnClickListener(this);
        // Despite its name, avatarSize is used below only as the corner radius of the age,
        // constellation, level and tag pill backgrounds.
        int avatarSize = AutoLayoutScaler.scaleWidth(31.5F);
        this.avatarView = (ImageView) this.$(view, R.id.iv_mine_my_avatar);
        TextView editText = (TextView) this.$(view, R.id.tv_mine_edit_btn);
        // The edit button from the shared layout stays hidden on this page.
        editText.setVisibility(View.GONE);
        this.followButton = (TextView) this.$(view, R.id.tv_mine_follow_btn);
        // followTopView must already be assigned, because updateFollowButton styles both follow
        // controls and stores the Boolean tag that onClick casts later. It also makes followButton
        // visible, so the next lines hide it again until loadUserInfo supplies the real follow
        // status.
        this.updateFollowButton(false);
        this.followButton.setOnClickListener(this);
        this.followButton.setVisibility(View.GONE);
        this.nameView = (TextView) this.$(view, R.id.tv_mine_my_name);
        this.signatureView = (TextView) this.$(view, R.id.tv_mine_my_signature);
        this.ageGenderLayout = this.$(view, R.id.ll_mine_age_gender);
        this.genderView = (ImageView) this.$(view, R.id.tv_mine_my_gender);
        this.ageView = (TextView) this.$(view, R.id.tv_mine_my_age);
        // The age, level-and-words row and tag views each get a separate selector built with the
        // same arguments, so each view owns its drawable state.
        Drawable ageDrawable = DrawableFactory.createColorSelector(1291845631, Integer.MAX_VALUE, (float) avatarSize);
        ViewUtils.setBackground(this.ageView, ageDrawable);
        int drawablePadding = AutoLayoutScaler.scaleWidth(6.0F);
        this.ageView.setCompoundDrawablePadding(drawablePadding);
        this.constellationView = (TextView) this.$(view, R.id.tv_mine_my_constellation);
        GradientDrawable constellationDrawable = DrawableFactory.createRoundedRect(1291845631, (float) avatarSize);
        ViewUtils.setBackground(this.constellationView, constellationDrawable);
        Drawable levelDrawable = DrawableFactory.createColorSelector(1291845631, Integer.MAX_VALUE, (float) avatarSize);
        ViewUtils.setBackground($(view, R.id.ll_mine_level_words), levelDrawable);
        this.levelView = (TextView) this.$(view, R.id.tv_mine_my_level);
        this.wordsView = (TextView) this.$(view, R.id.tv_mine_my_words);
        this.tagView = (TextView) this.$(view, R.id.tv_mine_my_tag);
        Drawable tagDrawable = DrawableFactory.createColorSelector(1291845631, Integer.MAX_VALUE, (float) avatarSize);
        ViewUtils.setBackground(this.tagView, tagDrawable);
        // The words count, level row and the three count views all route to onClick, which tells
        // them apart by view id.
        this.wordsView.setOnClickListener(this);
        this.$(view, R.id.ll_mine_my_level).setOnClickListener(this);
        int tagIconSize = AutoLayoutScaler.scaleWidth(33.0F);
        Drawable tagIcon = BitmapDrawableUtils.createScaledDrawableFromResource(this.appContext, R.drawable.ic_mine_tag_add, 1.0F, tagIconSize, tagIconSize);
        int topMargin = AutoLayoutScaler.scaleWidth(6.0F);
        this.tagView.setCompoundDrawablePadding(topMargin);
        this.tagView.setCompoundDrawablesWithIntrinsicBounds(tagIcon, null, null, null);
        this.likedNumView = (TextView) this.$(view, R.id.tv_mine_my_liked_num);
        this.followerNumView = (TextView) this.$(view, R.id.tv_mine_my_follower_num);
        this.fansNumView = (TextView) this.$(view, R.id.tv_mine_my_fans_num);
        this.likedNumView.setOnClickListener(this);
        this.followerNumView.setOnClickListener(this);
        this.fansNumView.setOnClickListener(this);
        Drawable frDrawable = MineHelper.buildGradientBackground();
        // Background for the iv_mine_fr view, built by MineHelper.buildGradientBackground and set
        // through ViewCompat.
        ViewCompat.setBackground($(view, R.id.iv_mine_fr), frDrawable);
        this.backgroundView = (ImageView) this.$(view, R.id.iv_mine_bg);
        // Shows any background URL cached for this uid right away; bindOtherInfo later loads the
        // server's URL into the same view.
        this.loadBackground();
    }

    private void loadBackground() {
        try {
            // Reads the URL that cacheAndShowBackground stored for this uid. The current drawable
            // is used as the placeholder so the old image stays on screen while the new one loads,
            // and dontAnimate skips Glide's cross-fade; any exception is only logged so view setup
            // continues.
            String backgroundUrl = MineHelper.loadMyBgUrl(this.appContext, this.uid);
            if (this.backgroundView != null && !TextUtils.isEmpty(backgroundUrl)) {
                Glide.with(this.backgroundView).load(backgroundUrl).dontAnimate().placeholder(this.backgroundView.getDrawable()).into(this.backgroundView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initToolbarAndPager(View view) {
        this.topDetailView = this.$(view, R.id.top_detail_view);
        this.toolbar = (Toolbar) this.$(view, R.id.tb_mine_bar);
        // The three distances below drive onOffsetChanged. Suppose scaleWidth returns its input
        // and the status bar is 70 px: fadeDistance is 144, toolbarShowOffset is 770 - 70 = 700
        // and toolbarOffsetPadding is 30.
        this.fadeDistance = AutoLayoutScaler.scaleWidth(144.0F);
        this.toolbarShowOffset = AutoLayoutScaler.scaleWidth(770.0F) - ImmersionBar.getStatusBarHeight(this);
        this.toolbarOffsetPadding = AutoLayoutScaler.scaleWidth(30.0F);
        this.followTopView.setOnClickListener(this);
        // The toolbar follow and back controls start unclickable because the toolbar starts
        // hidden; onOffsetChanged makes them clickable once the toolbar has any alpha.
        this.followTopView.setClickable(false);
        this.appBarLayout = (AppBarLayout) this.$(view, R.id.app_bar_layout);
        // Starts fully transparent and GONE, matching the initial toolbarAlpha of 0.
        this.toolbar.setAlpha(this.toolbarAlpha);
        this.toolbar.setVisibility(View.GONE);
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.$(view, R.id.coordinator_layout);
        // Sizes the pager to fill the space below the collapsed header.
        this.viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the coordinator layout has been measured. Example: a 2000 px
                // coordinator with scaleWidth(258) = 258 and a 70 px status bar gives 2000 - 328 =
                // 1672 px for the pager.
                int defaultHeaderHeight = AutoLayoutScaler.scaleWidth(258.0F) + ImmersionBar.getStatusBarHeight(UserInfoOtherFragment.this);
                int height = coordinatorLayout.getHeight() - defaultHeaderHeight;
                ViewGroup.LayoutParams layoutParams = UserInfoOtherFragment.this.viewPager.getLayoutParams();
                if (layoutParams == null) {
                    // A pager without layout params gets new ones, with -1 (MATCH_PARENT) width;
                    // the height is set on the next line either way.
                    layoutParams = new ViewGroup.LayoutParams(-1, height);
                }

                layoutParams.height = height;
                UserInfoOtherFragment.this.viewPager.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Any ThemeAlpha event posted on EventBus between onStart and onStop refreshes the post count,
     * delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserPostNumEvent(ThemeAlpha event) {
        this.loadPostNum();
    }

    /**
     * Requests the whole profile again but only uses postNum, as the title of tab 0; the header is
     * left untouched. A null result, or no adapter yet, is ignored.
     */
    private void loadPostNum() {
        MineHelper.requestOtherUserInfo(this.appContext, this.uid, new JsonDataParser<OtherInfoBean>() {
            @Override
            public void onResult(OtherInfoBean result) {
                super.onResult(result);
                if (result != null && UserInfoOtherFragment.this.pagerAdapter != null) {
                    UserInfoOtherFragment.this.pagerAdapter.updateTitle(0, result.postNum);
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and unregistration in onStop keep ThemeAlpha events to the period the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offset updates only arrive while resumed; the matching removal is in onPause.
        this.appBarLayout.addOnOffsetChangedListener(this);
        this.refreshIfDynamicDeleted();
    }

    /**
     * Consumes the flag that dynamicDelReceiver set. The post count is reloaded only when the
     * viewed uid equals the signed-in user's community uid, an empty signed-in uid never matches,
     * and the flag is cleared afterwards whether or not the lookup threw, so one broadcast causes
     * at most one reload.
     */
    private void refreshIfDynamicDeleted() {
        if (this.dynamicDeleted) {
            try {
                String myUid = AccountApi.Holder.getInstance(this.appContext).getCommunityUid();
                if (!TextUtils.isEmpty(myUid) && myUid.equals(this.uid)) {
                    this.loadPostNum();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.dynamicDeleted = false;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        this.appBarLayout.removeOnOffsetChangedListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.indicatorHelper != null) {
            int index = this.indicatorHelper.getCurrentItem();
            if (this.pagerAdapter != null && index == 0) {
                Fragment fragment = this.pagerAdapter.getFragment(index);
                if (fragment != null) {
                    fragment.setUserVisibleHint(isVisibleToUser);
                }
            }
        }
    }

    /**
     * Styles followButton and followTopView for one state and stores that state as a Boolean tag
     * on both. With isFollow true, both show user_info_other_follow centred with no icon and the
     * top control gets an outlined pressed selector; with false, both show
     * user_info_other_unfollow beside the ic_mine_follow_add icon on filled selectors.
     */
    private void updateFollowButton(boolean isFollow) {
        this.followButton.setVisibility(View.VISIBLE);
        float bgRadius = (float) AutoLayoutScaler.scaleWidth(48.0F);
        int followBg = isFollow ? 1291845631 : -16743169;
        int followText = isFollow ? Integer.MAX_VALUE : -16746779;
        this.followButton.setTag(isFollow);
        this.followTopView.setTag(isFollow);
        Drawable btnDrawable;
        Drawable compoundDrawable;
        if (isFollow) {
            this.followButton.setText(R.string.user_info_other_follow);
            // Gravity 17 is Gravity.CENTER; the other branch uses 16, Gravity.CENTER_VERTICAL, so
            // the text sits beside the left icon.
            this.followButton.setGravity(17);
            this.followTopView.setText(R.string.user_info_other_follow);
            this.followTopView.setGravity(17);
            this.followTopView.setTextColor(-14671840);
            int stroke = AutoLayoutScaler.scaleWidth(2.0F);
            // The top control's background switches between two stroked rounded rectangles with
            // the same stroke width and radius through the pressed/selected/checked selector.
            StateListDrawable topDrawable = DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createRoundedRectWithStroke(-1, bgRadius, -1718182746, stroke), DrawableFactory.createRoundedRectWithStroke(-855310, bgRadius, -1718182746, stroke));
            ViewUtils.setBackground(this.followTopView, topDrawable);
            compoundDrawable = null;
            btnDrawable = DrawableFactory.createColorSelector(followBg, followText, bgRadius);
            ViewUtils.setBackground(this.followButton, btnDrawable);
        } else {
            this.followButton.setText(R.string.user_info_other_unfollow);
            int iconSize = AutoLayoutScaler.scaleWidth(45.0F);
            compoundDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(this.appContext, R.drawable.ic_mine_follow_add, 1.0F, iconSize, iconSize);
            this.followButton.setGravity(16);
            this.followTopView.setText(R.string.user_info_other_unfollow);
            this.followTopView.setGravity(16);
            this.followTopView.setTextColor(-1);
            // followTopView and followButton get two drawable instances built from the same
            // colors, because one stateful Drawable cannot be shared between views.
            btnDrawable = DrawableFactory.createColorSelector(followBg, followText, bgRadius);
            ViewUtils.setBackground(this.followTopView, btnDrawable);
            btnDrawable = DrawableFactory.createColorSelector(followBg, followText, bgRadius);
            ViewUtils.setBackground(this.followButton, btnDrawable);
        }

        // In the followed state compoundDrawable is null, which clears an add icon left from an
        // earlier unfollowed state.
        this.followButton.setCompoundDrawablesWithIntrinsicBounds(compoundDrawable, null, null, null);
        this.followTopView.setCompoundDrawablesWithIntrinsicBounds(compoundDrawable, null, null, null);
    }

    /**
     * Fills the header from one profile result: both avatars, names, signature, words count, level
     * badge, the three counts, the age or gender badge and the background. Called only with a
     * non-null bean from loadUserInfo, after which the follow state and tabs are updated
     * separately.
     */
    private void bindOtherInfo(OtherInfoBean bean) {
        float border = (float) AutoLayoutScaler.scaleWidth(3.0F);
        BorderTransformation borderTransformation = new BorderTransformation(border, -1);
        RequestOptions options = new RequestOptions();
        options = options.centerCrop();
        options = options.transform(borderTransformation);
        // Fallback request for when an avatar URL fails: the bundled default icon, centre-cropped
        // with the same border transformation.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this.appContext).load(R.drawable.ic_user_default_icon).apply(options);
        // The header avatar and the toolbar avatar load the same URL with the same border and
        // fallback.
        Glide.with(this.avatarView).load(bean.avatarUrl).error(requestBuilder).transform(new BorderTransformation(border, -1)).into(this.avatarView);
        Glide.with(this.avatarTopView).load(bean.avatarUrl).error(requestBuilder).transform(new BorderTransformation(border, -1)).into(this.avatarTopView);
        this.nameView.setText(bean.nickName);
        this.nameTopView.setText(bean.nickName);
        // An empty or null signature shows the mine_empty_signature placeholder text.
        String signature = TextUtils.isEmpty(bean.signature) ? this.appContext.getResources().getString(R.string.mine_empty_signature) : bean.signature;
        this.signatureView.setText(signature);
        String words = this.appContext.getResources().getString(R.string.mine_my_words, String.valueOf(bean.wordsNum));
        this.wordsView.setText(words);
        this.levelView.setText(String.valueOf(bean.level));
        int wordsIconWidth = AutoLayoutScaler.scaleWidth(37.0F);
        int wordsIconHeight = AutoLayoutScaler.scaleWidth(25.0F);
        Drawable levelDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(this.appContext, R.drawable.ic_mine_level, 1.0F, wordsIconWidth, wordsIconHeight);
        this.levelView.setCompoundDrawablesWithIntrinsicBounds(levelDrawable, null, null, null);
        float levelRadius = (float) AutoLayoutScaler.scaleWidth(6.0F);
        // The level badge switches between two diagonal gradients through the
        // pressed/selected/checked selector.
        Drawable levelBgDrawable = DrawableFactory.createPressedSelectedCheckedSelector(DrawableFactory.createDiagonalGradient(new int[]{-8296193, -16743169}, levelRadius), DrawableFactory.createDiagonalGradient(new int[]{-16746779, -9216539}, levelRadius));
        ViewUtils.setBackground(this.levelView, levelBgDrawable);
        // The tag row is hidden whatever the bean contains.
        this.tagView.setVisibility(View.GONE);
        // Each count is formatted by MineHelper.formatCount, inserted into its label string, and
        // then SpanUtils.setSizeSpans resizes the part that MineHelper.splitUnitText picks out of
        // the formatted count.
        String liked = MineHelper.formatCount(bean.likedNum);
        String follow = MineHelper.formatCount(bean.followNum);
        String fans = MineHelper.formatCount(bean.fansNum);
        String likedText = this.appContext.getResources().getString(R.string.mine_liked_num, liked);
        String followText = this.appContext.getResources().getString(R.string.mine_follower_num, follow);
        String fansText = this.appContext.getResources().getString(R.string.mine_fans_num, fans);
        SpannableStringBuilder likedSpan = SpanUtils.setSizeSpans(likedText, MineHelper.splitUnitText(liked));
        SpannableStringBuilder followSpan = SpanUtils.setSizeSpans(followText, MineHelper.splitUnitText(follow));
        SpannableStringBuilder fansSpan = SpanUtils.setSizeSpans(fansText, MineHelper.splitUnitText(fans));
        this.likedNumView.setText(likedSpan);
        this.followerNumView.setText(followSpan);
        this.fansNumView.setText(fansSpan);
        // Each count view gets its own pressed/selected text color list, built from the same two
        // colors.
        ColorStateList likedColor = DrawableFactory.createPressedSelectedColorList(-1, Integer.MAX_VALUE);
        this.likedNumView.setTextColor(likedColor);
        ColorStateList followColor = DrawableFactory.createPressedSelectedColorList(-1, Integer.MAX_VALUE);
        this.followerNumView.setTextColor(followColor);
        ColorStateList fansColor = DrawableFactory.createPressedSelectedColorList(-1, Integer.MAX_VALUE);
        this.fansNumView.setTextColor(fansColor);
        float sexRadius = (float) AutoLayoutScaler.scaleWidth(31.5F);
        int sexIconSize = AutoLayoutScaler.scaleWidth(38.0F);
        Drawable sexBgDrawable;
        // Without a birthday, age and constellation are hidden. A gender of 0 shows the
        // ic_mine_female badge and any other value up to 1, including negatives, shows
        // ic_mine_male, each on its own background color; a gender above 1 hides the whole
        // age-and-gender row.
        if (TextUtils.isEmpty(bean.birthday)) {
            this.constellationView.setVisibility(View.GONE);
            this.ageView.setVisibility(View.GONE);
            this.ageGenderLayout.setVisibility(bean.gender > 1 ? View.GONE : View.VISIBLE);
            this.genderView.setVisibility(bean.gender <= 1 ? View.VISIBLE : View.GONE);
            if (bean.gender <= 1) {
                int sexColor = bean.gender == 0 ? -35090 : -14036993;
                int sexIcon = bean.gender == 0 ? R.drawable.ic_mine_female : R.drawable.ic_mine_male;
                Drawable sexDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(this.appContext, sexIcon, 1.0F, sexIconSize, sexIconSize);
                this.genderView.setImageDrawable(sexDrawable);
                sexBgDrawable = DrawableFactory.createRoundedRect(sexColor, sexRadius);
                ViewUtils.setBackground(this.genderView, sexBgDrawable);
            }
        } else {
            this.constellationView.setVisibility(View.VISIBLE);

            try {
                // A birthday present but not in yyyy-MM-dd form throws ParseException, handled in
                // the catch below.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date birthdayDate = simpleDateFormat.parse(bean.birthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthdayDate);
                // Calendar field 2 is MONTH, which is zero-based, hence the +1, and field 5 is
                // DAY_OF_MONTH; "1995-03-21" gives month 3 and day 21 for getZodiacSign.
                int month = calendar.get(2) + 1;
                int day = calendar.get(5);
                // The age text is the mine_my_age string filled with MineHelper.getAgeYears for
                // the parsed date.
                String ageText = this.appContext.getResources().getString(R.string.mine_my_age, MineHelper.getAgeYears(birthdayDate));
                String constellationText = MineHelper.getZodiacSign(month, day);
                this.ageGenderLayout.setVisibility(View.VISIBLE);
                this.ageView.setVisibility(View.VISIBLE);
                // With a birthday the separate gender badge is hidden; the age pill carries the
                // gender color and icon instead.
                this.genderView.setVisibility(View.GONE);
                this.ageView.setText(ageText);
                this.constellationView.setText(constellationText);
                Drawable ageBgDrawable;
                Drawable ageIconDrawable;
                // Gender 0 or 1, and negative values, give the age pill a gender color and icon;
                // above 1 it gets the neutral pill background and no new icon.
                if (bean.gender <= 1) {
                    ageBgDrawable = DrawableFactory.createRoundedRect(bean.gender == 0 ? -35090 : -14036993, sexRadius);
                    ViewUtils.setBackground(this.ageView, ageBgDrawable);
                    int ageIcon = bean.gender == 0 ? R.drawable.ic_mine_female : R.drawable.ic_mine_male;
                    ageIconDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(this.appContext, ageIcon, 1.0F, sexIconSize, sexIconSize);
                    this.ageView.setCompoundDrawablesWithIntrinsicBounds(ageIconDrawable, null, null, null);
                } else {
                    ageBgDrawable = DrawableFactory.createRoundedRect(1291845631, sexRadius);
                    ViewUtils.setBackground(this.ageView, ageBgDrawable);
                }
            } catch (ParseException ex) {
                // An unparsable birthday hides both the constellation and the whole age-and-gender
                // row.
                this.constellationView.setVisibility(View.GONE);
                this.ageGenderLayout.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        }

        // The background from the server replaces the cached one from loadBackground and is cached
        // in turn.
        this.cacheAndShowBackground(bean.backgroundUrl);
    }

    private void cacheAndShowBackground(String url) {
        // Nothing is cached or loaded when the view is missing or the URL is empty, so the image
        // from loadBackground stays.
        if (this.backgroundView != null && !TextUtils.isEmpty(url)) {
            try {
                // Saved before loading so the next visit's loadBackground starts from this URL;
                // failures in either step are only logged.
                MineHelper.saveMyBgUrl(this.appContext, this.uid, url);
                Glide.with(this.backgroundView).load(url).dontAnimate().placeholder(this.backgroundView.getDrawable()).into(this.backgroundView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the visit for this uid, then starts the first profile load.
        MineHelper.reportC199(this.appContext, this.uid);
        this.reload();
        Bundle args = this.getArguments();
        if (args != null) {
            String to = args.getString("key_to");
            // A "skin_mine" argument opens the page on tab index 2 without animation; the switch
            // is posted so the pager and its adapter are set up first.
            if ("skin_mine".equals(to) && this.viewPager != null) {
                this.viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        UserInfoOtherFragment.this.indicatorHelper.setCurrentItem(2, false);
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only ids outside the back, words and follow branches reach the
        // nested checks, so the two follow controls fall through to the final else branch.
        int id = view.getId();
        if (id == R.id.iv_mine_back_top || id == R.id.iv_mine_back) {
            this.getActivity().finish();
        } else if (id == R.id.tv_mine_my_words) {
            MineHelper.reportC198(this.appContext, 2, 2);
        } else if (id != R.id.tv_mine_follow_top && id != R.id.tv_mine_follow_btn) {
            if (id == R.id.ll_mine_my_level) {
                // The level popup needs a signed-in user; otherwise login starts and both
                // callbacks are empty, so the popup appears only on a later tap.
                if (RemoteServiceProxy.getInstance(this.appContext).isLogin()) {
                    this.showLevelPopup();
                } else {
                    RemoteServiceProxy.getInstance(this.appContext).login(this.getContext(), new LoginCallbackInterface.LoginCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                        }

                        @Override
                        public void onError(int code, String message) throws RemoteException {
                        }
                    }, false);
                }
            } else if (id == R.id.tv_mine_my_liked_num) {
                MineHelper.reportC194(this.appContext, 2, 1);
                this.showLikedNumBubble(view);
            } else if (id == R.id.tv_mine_my_follower_num) {
                MineHelper.reportC194(this.appContext, 2, 2);
                // The friends page URL is CommunityUrls.friendUrlFormat filled with this uid and
                // opens in CommonWebActivity; request code 1 here and 2 for fans, and
                // onActivityResult reloads after either.
                String url = String.format(CommunityUrls.friendUrlFormat, this.uid);
                Intent intent = new Intent(this.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url);
                this.startActivityForResult(intent, 1);
            } else if (id == R.id.tv_mine_my_fans_num) {
                MineHelper.reportC194(this.appContext, 2, 3);
                // The fans list is the same friends URL with "?fans=1" appended.
                String url = String.format(CommunityUrls.friendUrlFormat, this.uid) + "?fans=1";
                Intent intent = new Intent(this.getContext(), CommonWebActivity.class);
                intent.putExtra("url", url);
                this.startActivityForResult(intent, 2);
            }

        } else if (!this.followRequesting) {
            // Set before anything else so a second tap during login or the request is ignored by
            // the check above.
            this.followRequesting = true;
            if (RemoteServiceProxy.getInstance(this.appContext).isLogin()) {
                // The tag set by updateFollowButton holds the current follow state; toggleFollow
                // sends the request that flips it.
                boolean isFollow = (boolean) this.followButton.getTag();
                this.toggleFollow(isFollow);
            } else {
                RemoteServiceProxy.getInstance(this.appContext).login(this.getContext(), new LoginCallbackInterface.LoginCallbackStub() {
                    @Override
                    public void onSuccess() throws RemoteException {
                        // After login succeeds the tag is read again and the same toggle runs; on
                        // login error only the guard is cleared.
                        boolean tag = (boolean) UserInfoOtherFragment.this.followButton.getTag();
                        UserInfoOtherFragment.this.toggleFollow(tag);
                    }

                    @Override
                    public void onError(int code, String message) throws RemoteException {
                        UserInfoOtherFragment.this.followRequesting = false;
                    }
                }, false);
            }

        }
    }

    private void showLevelPopup() {
        // getMyLevel returns the signed-in user's level as a string, which bindLevelPopup compares
        // with the viewed user's level.
        String myLevel = RemoteServiceProxy.getInstance(this.appContext).getMyLevel();
        if (this.otherInfo != null) {
            this.bindLevelPopup(this.otherInfo, this.getView(), myLevel);
            // The level-popup report is sent only when the popup is actually shown.
            MineHelper.reportC198(this.appContext, 2, 1);
        }

    }

    /**
     * Toggles a bubble above the liked count: a tap while it shows dismisses it, otherwise it is
     * created on first use and shown.
     */
    private void showLikedNumBubble(final View view) {
        if (this.likedBubble != null && this.likedBubble.isShowing()) {
            this.likedBubble.dismiss();
        } else {
            if (this.likedBubble == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(this.appContext);
                View contentView = layoutInflater.inflate(R.layout.view_liked_num_bubble, null);
                BubbleTextView bubbleTextView = (BubbleTextView) contentView.findViewById(R.id.tv_liked_num_tips);
                // The shadow radius and offset are 10 dp and 3 dp, converted with
                // DensityUtils.dp2px.
                bubbleTextView.setShadow(true, DensityUtils.dp2px(this.appContext, 10.0F), DensityUtils.dp2px(this.appContext, 3.0F), 1275102463);
                this.likedBubble = new BubblePopupWindow(contentView, bubbleTextView);
            }

            // Shows the bubble above the tapped view and hides it after a short delay.
            view.post(new Runnable() {
                @Override
                public void run() {
                    UserInfoOtherFragment.this.likedBubble.setArrowPosition(0);
                    int yOffset = DensityUtils.dp2px(UserInfoOtherFragment.this.appContext, 20.0F);
                    int xOffset = DensityUtils.dp2px(UserInfoOtherFragment.this.appContext, 10.0F);
                    int[] location = new int[2];
                    // Posted so the tapped view's window position and height are final before the
                    // bubble is placed.
                    view.getLocationInWindow(location);
                    UserInfoOtherFragment.this.likedBubble.setFocusable(true);
                    UserInfoOtherFragment.this.likedBubble.setAnimationStyle(R.style.AnimArrowFadeDown);
                    // Gravity 51 is TOP|LEFT, so x and y are measured from the window's top-left.
                    // Example at 3 px per dp: a view at (300, 800) with height 60 gives x = 300 -
                    // 30 = 270 and y = 800 - 60 - 60 = 680.
                    UserInfoOtherFragment.this.likedBubble.showAtLocation(view, 51, location[0] - xOffset, location[1] - view.getHeight() - yOffset);
                    // The bubble closes itself after 1500 ms unless dismissed earlier by another
                    // tap.
                    UserInfoOtherFragment.this.likedBubble.dismissDelayed(1500L);
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the friends or fans page, with any result code, reloads the profile with
        // isOperate true, which also broadcasts USER_POST_CHANGED when the user is logged in.
        this.loadUserInfo(true);
    }

    /**
     * isFollow is the current state, so false sends a follow request and true an unfollow request.
     * Every path clears followRequesting.
     */
    private void toggleFollow(boolean isFollow) {
        if (!NetworkStatus.isNetworkConnected(this.appContext)) {
            // Offline taps only show a toast and release the guard; no request is sent.
            this.showToast(R.string.mine_error_toast_text);
            this.followRequesting = false;
        } else if (!isFollow) {
            MineHelper.followUser(this.appContext, this.uid, new JsonDataParser<UserFollowInfo>() {
                @Override
                public void onResult(UserFollowInfo result) {
                    super.onResult(result);
                    UserInfoOtherFragment.this.showToast(R.string.user_info_follow_success);
                    // On success the first tab's follow state is updated, USER_INFO_CHANGED is
                    // broadcast, and reload fetches the profile again so the follow button and
                    // counts come from the server.
                    UserInfoOtherFragment.this.updateDynamicFollow(UserInfoOtherFragment.this.uid, true);
                    UserInfoOtherFragment.this.appContext.sendBroadcast(new Intent("com.tencent.qqpinyin.user.USER_INFO_CHANGED"));
                    UserInfoOtherFragment.this.reload();
                    UserInfoOtherFragment.this.followRequesting = false;
                    // The c235 pingback is logged only for a successful follow, never for
                    // unfollow.
                    CClassPingbackLogger.getInstance(UserInfoOtherFragment.this.appContext).log("c235");
                }

                @Override
                public void onError(AppException error) {
                    super.onError(error);
                    UserInfoOtherFragment.this.followRequesting = false;
                    if (error != null) {
                        // Status codes 30001 and 30002 show the user_info_follow_error and
                        // user_info_follow_limit strings; any other code shows the server's
                        // responseMessage, and a null error only releases the guard.
                        if (error.statusCode == 30001) {
                            UserInfoOtherFragment.this.showToast(R.string.user_info_follow_error);
                        } else if (error.statusCode == 30002) {
                            UserInfoOtherFragment.this.showToast(R.string.user_info_follow_limit);
                        } else {
                            UserInfoOtherFragment.this.showToast(error.responseMessage);
                        }
                    }

                }
            });
        } else {
            MineHelper.unfollowUser(this.appContext, this.uid, new JsonDataParser<UserFollowInfo>() {
                @Override
                public void onResult(UserFollowInfo result) {
                    super.onResult(result);
                    UserInfoOtherFragment.this.showToast(R.string.user_info_unfollow_success);
                    UserInfoOtherFragment.this.updateDynamicFollow(UserInfoOtherFragment.this.uid, false);
                    UserInfoOtherFragment.this.appContext.sendBroadcast(new Intent("com.tencent.qqpinyin.user.USER_INFO_CHANGED"));
                    UserInfoOtherFragment.this.reload();
                    UserInfoOtherFragment.this.followRequesting = false;
                }

                @Override
                public void onError(AppException error) {
                    super.onError(error);
                    if (error != null) {
                        // Unfollow errors always show the server's message, with no status-code
                        // mapping.
                        UserInfoOtherFragment.this.showToast(error.responseMessage);
                    }

                    UserInfoOtherFragment.this.followRequesting = false;
                }
            });
        }

    }

    /**
     * Posted, so the child fragment at index 0 is looked up after pending pager work; nothing
     * happens unless that fragment is a DynamicMineFragment.
     */
    private void updateDynamicFollow(final String uid, final boolean isFollow) {
        if (this.pagerAdapter != null && this.viewPager != null) {
            this.viewPager.post(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = UserInfoOtherFragment.this.pagerAdapter.getFragment(0);
                    if (fragment != null && fragment instanceof DynamicMineFragment) {
                        ((DynamicMineFragment) fragment).updateFollowState(uid, isFollow);
                    }

                }
            });
        }

    }

    @Override
    public void reload() {
        // reload comes from HomeFragmentCallback and from the follow callbacks, and always passes
        // isOperate false.
        this.loadUserInfo(false);
    }

    /**
     * Offline, no request is made and the tab pages go straight to their retry state. Otherwise
     * the request shows loading first, then binds the result or shows retry for a null result.
     */
    public void loadUserInfo(final boolean isOperate) {
        if (!NetworkStatus.isNetworkConnected(this.appContext)) {
            this.showSubFragmentsRetry();
        } else {
            MineHelper.requestOtherUserInfo(this.appContext, this.uid, new JsonDataParser<OtherInfoBean>() {
                @Override
                public void onStart() {
                    super.onStart();
                    UserInfoOtherFragment.this.showSubFragmentsLoading();
                }

                @Override
                public void onResult(OtherInfoBean result) {
                    super.onResult(result);
                    if (result != null) {
                        // Kept for showLevelPopup before binding, so the popup always reflects the
                        // last successful load.
                        UserInfoOtherFragment.this.otherInfo = result;
                        UserInfoOtherFragment.this.bindOtherInfo(result);
                        if (UserInfoOtherFragment.this.pagerAdapter != null) {
                            UserInfoOtherFragment.this.pagerAdapter.updateTitle(0, result.postNum);
                        }

                        // A followStatus of 1 shows the followed state; any other value shows the
                        // unfollowed state and makes followButton visible either way.
                        UserInfoOtherFragment.this.updateFollowButton(result.followStatus == 1);
                        UserInfoOtherFragment.this.reloadSubFragments();
                        // isOperate is true only when called from onActivityResult;
                        // USER_POST_CHANGED is then broadcast only for a logged-in user.
                        if (isOperate && RemoteServiceProxy.getInstance(UserInfoOtherFragment.this.appContext).isLogin()) {
                            UserInfoOtherFragment.this.appContext.sendBroadcast(new Intent("com.tencent.qqpinyin.user.USER_POST_CHANGED"));
                        }
                    } else {
                        UserInfoOtherFragment.this.showSubFragmentsRetry();
                    }

                }

                @Override
                public void onError(AppException error) {
                    super.onError(error);
                    if (error != null) {
                        // Status code 10001 shows user_info_black_list_tips and finishes the
                        // activity if it is still attached; any other code is shown as a bare
                        // number and the tabs switch to retry. A null error changes nothing.
                        if (error.statusCode == 10001) {
                            UserInfoOtherFragment.this.showToast(R.string.user_info_black_list_tips);
                            if (UserInfoOtherFragment.this.getActivity() != null) {
                                UserInfoOtherFragment.this.getActivity().finish();
                            }
                        } else {
                            UserInfoOtherFragment.this.showToast(String.valueOf(error.statusCode));
                            UserInfoOtherFragment.this.showSubFragmentsRetry();
                        }
                    }

                }
            });
        }

    }

    /**
     * Reloads the creative-work tab (index 0, the page's only tab, which reloads its skin pages);
     * index 2 holds nothing.
     */
    private void reloadSubFragments() {
        if (this.pagerAdapter != null && this.viewPager != null) {
            this.viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // Asks the pages at indexes 0 and 2 to reload; each is skipped when
                    // getFragment returns null or the page does not implement PageStateView.
                    Fragment postFragment = UserInfoOtherFragment.this.pagerAdapter.getFragment(0);
                    Fragment skinFragment = UserInfoOtherFragment.this.pagerAdapter.getFragment(2);
                    if (postFragment != null && postFragment instanceof PageStateView) {
                        ((PageStateView) postFragment).reload(false);
                    }

                    if (skinFragment != null && skinFragment instanceof PageStateView) {
                        ((PageStateView) skinFragment).reload(false);
                    }

                }
            });
        }

    }

    private void showSubFragmentsLoading() {
        if (this.pagerAdapter != null && this.viewPager != null) {
            this.viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // The loading state goes to the pages at indexes 1 and 2, each only if it
                    // exists and implements PageStateView.
                    Fragment postFragment = UserInfoOtherFragment.this.pagerAdapter.getFragment(1);
                    Fragment skinFragment = UserInfoOtherFragment.this.pagerAdapter.getFragment(2);
                    if (postFragment != null && postFragment instanceof PageStateView) {
                        ((PageStateView) postFragment).showLoadding();
                    }

                    if (skinFragment != null && skinFragment instanceof PageStateView) {
                        ((PageStateView) skinFragment).showLoadding();
                    }

                }
            });
        }

    }

    private void showSubFragmentsRetry() {
        if (this.pagerAdapter != null && this.viewPager != null) {
            this.viewPager.post(new Runnable() {
                @Override
                public void run() {
                    // loadFailed is set inside the posted runnable, so it stays false when there
                    // is no adapter or pager yet.
                    UserInfoOtherFragment.this.loadFailed = true;
                    // The retry state goes to the pages at indexes 1 and 2, each only if it exists
                    // and implements PageStateView.
                    Fragment postFragment = UserInfoOtherFragment.this.pagerAdapter.getFragment(1);
                    Fragment skinFragment = UserInfoOtherFragment.this.pagerAdapter.getFragment(2);
                    if (postFragment != null && postFragment instanceof PageStateView) {
                        ((PageStateView) postFragment).showRetry(true);
                    }

                    if (skinFragment != null && skinFragment instanceof PageStateView) {
                        ((PageStateView) skinFragment).showRetry(true);
                    }

                }
            });
        }

    }

    private void initIndicatorAndPager(final View view) {
        View mineTabLayout = this.$(view, R.id.v_other_tab_top);
        float radius = (float) AutoLayoutScaler.scaleWidth(30.0F);
        // The first four values carry the radius and the last four are zero; the growth-rule
        // panels use this array and its mirror image.
        float[] outerRadii = new float[]{radius, radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F};
        ViewUtils.setBackground(mineTabLayout, DrawableFactory.createRoundedRectRadii(-1, outerRadii));
        final FixedIndicatorView indicator = (FixedIndicatorView) this.$(view, R.id.vp_mine_indicator);
        this.viewPager = (ViewPager) this.$(view, R.id.vp_mine_content);
        int barWidth = AutoLayoutScaler.scaleWidth(9.0F);
        float barRadius = (float) AutoLayoutScaler.scaleWidth(3.0F);
        // The slide bar sits at the bottom of the indicator with rounded ends; setBarWidth then
        // sets its width to scaleWidth(36).
        SlideScrollBar scrollBar = new SlideScrollBar(this.getActivity(), -16743169, barWidth, ScrollBar.Gravity.BOTTOM, barRadius);
        scrollBar.setBarWidth(AutoLayoutScaler.scaleWidth(36.0F));
        indicator.setScrollBar(scrollBar);
        // A transition listener with an empty body, so item colors don't change while the pager is
        // being dragged.
        final IndicatorColorBuilder colorBuilder = new IndicatorColorBuilder() {
            @Override
            public void onTransition(View itemView, int position, float selectPercent) {
            }
        };
        // Selection is shown by moving the selected flag from the previous item view to the new
        // one; either view may be null.
        indicator.setOnItemSelectListener(new Indicator.IndicatorItemSelectListener() {
            @Override
            public void onItemSelected(View view, int selectIndex, int lastIndex) {
                if (indicator.getItemView(lastIndex) != null) {
                    indicator.getItemView(lastIndex).setSelected(false);
                }

                if (view != null) {
                    view.setSelected(true);
                }

            }
        });
        indicator.setOnTransitionListener(colorBuilder);
        // Keeps pages up to two positions away from the current one alive, so the getFragment(2)
        // lookups elsewhere can find the third page while the first is showing.
        this.viewPager.setOffscreenPageLimit(2);
        this.indicatorHelper = new IndicatorPagerHelper(indicator, this.viewPager);
        List<Pair<String, Fragment>> tabInfo = MineHelper.getCreationTabs(this.appContext, this.getArguments());
        // Child fragments are managed by getChildFragmentManager, so they belong to this fragment
        // rather than to the activity.
        this.pagerAdapter = new TabPagerAdapter(this.appContext, this.getChildFragmentManager(), tabInfo);
        this.indicatorHelper.setAdapter(this.pagerAdapter);
        // Each later switch back to tab 0 sends the same tab report that is sent once below.
        this.indicatorHelper.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(View lastView, int lastIndex, int currIndex) {
                if (currIndex == 0) {
                    MineHelper.reportC195(UserInfoOtherFragment.this.appContext, 2, 1);
                }

            }
        });
        if (!this.tabReported) {
            MineHelper.reportC195(this.appContext, 2, 1);
            this.tabReported = true;
        }

        // Passes an initial offset of 0 to the first tab, posted so the pager has created that
        // page before it is looked up.
        this.updateDynamicPage(0, true);
    }

    @Override
    public void updateTitle(int position, int title) {
        // Calls that arrive before initIndicatorAndPager has created the adapter are dropped.
        if (this.pagerAdapter != null) {
            this.pagerAdapter.updateTitle(position, title);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the activity in onCreate; an exception from unregistering
        // is only logged.
        if (this.dynamicDelReceiver != null) {
            try {
                this.getActivity().unregisterReceiver(this.dynamicDelReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void resetMineTopView() {
    }

    @Override
    public void gotoCommunityWebFragment() {
    }

    /**
     * Runs each time the growth-rule button is tapped; it shows the panel and builds its close
     * button, link text and rounded backgrounds again every time.
     */
    private void initGrowthRule(View view) {
        view.setVisibility(View.VISIBLE);
        View close = this.$(view, R.id.iv_grow_rule_close);
        int closeWidth = AutoLayoutScaler.scaleWidth(72.0F);
        Drawable closeDrawable = BitmapDrawableUtils.createScaledStatefulDrawable(this.appContext, R.drawable.ic_mine_close, Integer.MAX_VALUE, -1, 1.0F, closeWidth, closeWidth);
        ViewUtils.setBackground(close, closeDrawable);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoOtherFragment.this.levelPopupWindow != null) {
                    UserInfoOtherFragment.this.levelPopupWindow.dismiss();
                }

            }
        });
        TextView linkTv = (TextView) view.findViewById(R.id.tv_link);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Opens the help page with ACTION_VIEW; a failure such as no app to handle the
                // intent is only logged, and the popup is dismissed either way.
                try {
                    Uri uri = Uri.parse("https://ime.example/help/");
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    UserInfoOtherFragment.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (UserInfoOtherFragment.this.levelPopupWindow != null) {
                    UserInfoOtherFragment.this.levelPopupWindow.dismiss();
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in a fixed color over the default link style set by the
                // superclass.
                ds.setColor(Color.parseColor("#3399ff"));
            }
        };
        View topBg = this.$(view, R.id.ll_growthRule_top);
        View bottomBg = this.$(view, R.id.ll_growthRule_bottom);
        float radius = (float) AutoLayoutScaler.scaleWidth(15.0F);
        // The top panel gets its first two corners rounded and the bottom panel its last two, so
        // together they form one rounded card.
        float[] topRadii = new float[]{radius, radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F};
        float[] bottomRadii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, radius, radius, radius, radius};
        GradientDrawable topDrawable = DrawableFactory.createRoundedRectRadii(-13395457, topRadii);
        GradientDrawable bottomDrawable = DrawableFactory.createRoundedRectRadii(-1, bottomRadii);
        ViewUtils.setBackground(topBg, topDrawable);
        ViewUtils.setBackground(bottomBg, bottomDrawable);
        linkTv.setText(SpanUtils.setClickSpan("https://ime.example/help/", "https://ime.example/help/", clickableSpan));
        // A transparent highlight removes the tap highlight behind the link, and
        // LinkMovementMethod is what lets the ClickableSpan receive taps at all.
        linkTv.setHighlightColor(this.appContext.getResources().getColor(android.R.color.transparent));
        linkTv.setMovementMethod(LinkMovementMethod.getInstance());
        linkTv.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the popup once, then on every call fills it with the viewed user's avatar, nickname,
     * level, active days and a level comparison, and shows it centred over parent. myLevel is the
     * signed-in user's level string from showLevelPopup.
     */
    private void bindLevelPopup(OtherInfoBean bean, final View parent, final String myLevel) {
        if (this.levelPopupWindow == null) {
            LayoutInflater layoutInflater = this.getLayoutInflater();
            View contentView = layoutInflater.inflate(R.layout.view_popup_friend_level_mine, (ViewGroup) parent, false);
            this.levelRootView = contentView.findViewById(R.id.ll_friend_level_root);
            this.growthRuleView = contentView.findViewById(R.id.ll_growthRule);
            this.levelRootView.setVisibility(View.VISIBLE);
            this.growthRuleView.setVisibility(View.GONE);
            AutoLayoutScaler.applyScale(this.levelRootView);
            AutoLayoutScaler.applyScale(this.growthRuleView);
            this.levelPopupWindow = new PopupWindow(contentView);
            // -1 is MATCH_PARENT for both size calls, so the popup covers the screen; clipping is
            // disabled so it can reach under the status bar, and focusable lets it take key
            // events.
            this.levelPopupWindow.setWidth(-1);
            this.levelPopupWindow.setHeight(-1);
            this.levelPopupWindow.setClippingEnabled(false);
            this.levelPopupWindow.setFocusable(true);
            // A tap on the root view of the popup dismisses it.
            contentView.findViewById(R.id.fl_level_root_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfoOtherFragment.this.levelPopupWindow != null) {
                        UserInfoOtherFragment.this.levelPopupWindow.dismiss();
                    }

                }
            });
            ImageView bgView = (ImageView) contentView.findViewById(R.id.iv_level_top_bg);
            int topRadius = AutoLayoutScaler.scaleWidth(16.0F);
            // Only the top corners of the header image are rounded; the bottom panel below gets
            // the matching bottom-rounded white background.
            RequestBuilder<Drawable> topBgRequest = Glide.with(bgView).load(R.drawable.bg_level_friend_other).transform(new RoundedCornersTransformation(topRadius, 0, RoundedCornersTransformation.CornerType.TOP));
            topBgRequest.into(bgView);
            View bottomView = contentView.findViewById(R.id.rl_level_bottom_view);
            float[] bottomRadii = new float[]{0.0F, 0.0F, 0.0F, 0.0F, (float) topRadius, (float) topRadius, (float) topRadius, (float) topRadius};
            ViewUtils.setBackground(bottomView, DrawableFactory.createRoundedRectRadii(-1, bottomRadii));
            int drawablePadding = AutoLayoutScaler.scaleWidth(9.0F);
            float radius = (float) AutoLayoutScaler.scaleWidth(38.0F);
            TextView growRuleView = (TextView) this.$(contentView, R.id.tv_grow_rule);
            GradientDrawable growRuleFocus = DrawableFactory.createRoundedRectWithStroke(452984831, radius, 1291845631, 1);
            GradientDrawable growRuleUnfocus = DrawableFactory.createRoundedRectWithStroke(436207616, radius, 1291845631, 1);
            Drawable growRuleDrawable = DrawableFactory.createPressedSelectedCheckedSelector(growRuleFocus, growRuleUnfocus);
            growRuleView.setCompoundDrawablePadding(drawablePadding);
            ViewUtils.setBackground(growRuleView, growRuleDrawable);
            int growRuleIconSize = AutoLayoutScaler.scaleWidth(42.0F);
            Drawable growRuleIcon = BitmapDrawableUtils.createScaledDrawableFromResource(this.appContext, R.drawable.ic_level_grow_rule, 1.0F, growRuleIconSize, growRuleIconSize);
            growRuleView.setCompoundDrawablesWithIntrinsicBounds(growRuleIcon, null, null, null);
            // The rule button swaps the level panel for the growth-rule panel inside the same
            // popup.
            growRuleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfoOtherFragment.this.levelRootView.setVisibility(View.GONE);
                    UserInfoOtherFragment.this.initGrowthRule(UserInfoOtherFragment.this.growthRuleView);
                }
            });
            View closeRoot = this.$(contentView, R.id.v_level_close);
            closeRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserInfoOtherFragment.this.levelPopupWindow != null) {
                        UserInfoOtherFragment.this.levelPopupWindow.dismiss();
                    }

                }
            });
            int closeWidth = AutoLayoutScaler.scaleWidth(72.0F);
            Drawable closeDrawable = BitmapDrawableUtils.createScaledStatefulDrawable(this.appContext, R.drawable.ic_mine_close, Integer.MAX_VALUE, -1, 1.0F, closeWidth, closeWidth);
            ViewUtils.setBackground(closeRoot, closeDrawable);
            this.levelUserIcon = (ImageView) this.$(contentView, R.id.iv_level_user_icon);
            this.levelNickName = (TextView) this.$(contentView, R.id.tv_level_nick_name);
            this.levelName = (TextView) this.$(contentView, R.id.tv_level_name);
            this.levelTitle = (TextView) this.$(contentView, R.id.tv_level_title);
            this.levelDesc = (TextView) this.$(contentView, R.id.tv_level_desc);
            this.activityDays = (TextView) this.$(contentView, R.id.tv_activity_days);
            int lvIconWidth = AutoLayoutScaler.scaleWidth(70.0F);
            int lvIconHeight = AutoLayoutScaler.scaleWidth(48.0F);
            Drawable lvDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(this.appContext, R.drawable.lv, 1.0F, lvIconWidth, lvIconHeight);
            this.levelName.setCompoundDrawablesWithIntrinsicBounds(lvDrawable, null, null, null);
            this.levelIcon = (ImageView) this.$(contentView, R.id.iv_level_icon);
        }

        // Every show resets to the level panel, since the previous show may have been left on the
        // growth-rule panel.
        if (this.levelRootView != null) {
            this.levelRootView.setVisibility(View.VISIBLE);
        }

        if (this.growthRuleView != null) {
            this.growthRuleView.setVisibility(View.GONE);
        }

        // The popup background is a color drawable with value 0, fully transparent.
        this.levelPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        int ivRadio = AutoLayoutScaler.scaleWidth(18.0F);
        Glide.with(this.levelUserIcon).load(bean.avatarUrl).transform(new BorderTransformation((float) ivRadio, -855567)).into(this.levelUserIcon);
        this.levelNickName.setText(bean.nickName);
        this.levelName.setText(String.valueOf(bean.level));
        String content = this.appContext.getResources().getString(R.string.other_level_activity_tips, String.valueOf(bean.activeDays));
        this.activityDays.setText(content);
        String levelStr = String.valueOf(bean.level);
        // MineHelper.buildLevelBadge draws the level number into a bitmap for the level icon view.
        Bitmap levelWords = MineHelper.buildLevelBadge(this.appContext, levelStr);
        this.levelIcon.setImageBitmap(levelWords);
        // Gravity 17 is Gravity.CENTER, so the popup is centred over parent with no offset.
        this.levelPopupWindow.showAtLocation(parent, 17, 0, 0);
        // myLevelInt holds the viewed user's level from the bean, and otherLevelInt the parsed
        // signed-in level; a null or non-numeric myLevel leaves otherLevelInt at 0.
        int myLevelInt = bean.level;
        int otherLevelInt = 0;

        try {
            otherLevelInt = Integer.parseInt(myLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = "";
        String desc = "";
        // Example: a signed-in level of 5 against a viewed level of 3 gives other_level_high_title
        // with a difference of 2; the reverse gives other_level_low_title with 2, and equal levels
        // use the equals strings, which take no number.
        if (otherLevelInt > myLevelInt) {
            title = this.appContext.getResources().getString(R.string.other_level_high_title, otherLevelInt - myLevelInt);
            desc = this.appContext.getResources().getString(R.string.other_level_high_desc);
        } else if (otherLevelInt < myLevelInt) {
            title = this.getResources().getString(R.string.other_level_low_title, myLevelInt - otherLevelInt);
            desc = this.getResources().getString(R.string.other_level_low_desc);
        } else {
            title = this.getResources().getString(R.string.other_level_equals_title);
            desc = this.getResources().getString(R.string.other_level_equals_desc);
        }

        this.levelTitle.setText(title);
        this.levelDesc.setText(desc);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports negative offsets while collapsing; the tab is told every new value,
        // and the toolbar is only touched once hasScrolled is set.
        if (this.lastOffset != verticalOffset) {
            this.updateDynamicPage(verticalOffset, false);
            this.lastOffset = verticalOffset;
            int offset = Math.abs(verticalOffset);
            if (this.hasScrolled || offset != 0) {
                this.hasScrolled = true;
                // Fades the toolbar in while the header collapses and the detail view out.
                if (offset + this.toolbarOffsetPadding >= this.toolbarShowOffset) {
                    this.toolbarAlpha = 1.0F;
                    this.followTopView.setClickable(true);
                    this.backTopView.setClickable(true);
                    this.toolbar.setAlpha(this.toolbarAlpha);
                    this.toolbar.setVisibility(View.VISIBLE);
                } else if (offset + this.fadeDistance + this.toolbarOffsetPadding >= this.toolbarShowOffset) {
                    // Example: offset 600 gives (600 + 144 + 30 - 700) / 144 = 74 / 144, about
                    // 0.51.
                    this.toolbarAlpha = (float) (offset + this.fadeDistance + this.toolbarOffsetPadding - this.toolbarShowOffset) * 1.0F / (float) this.fadeDistance * 1.0F;
                    this.toolbar.setAlpha(this.toolbarAlpha);
                    this.followTopView.setClickable(true);
                    this.backTopView.setClickable(true);
                    this.toolbar.setVisibility(View.VISIBLE);
                } else {
                    this.toolbarAlpha = 0.0F;
                    this.toolbar.setAlpha(this.toolbarAlpha);
                    this.followTopView.setClickable(false);
                    this.backTopView.setClickable(false);
                    this.toolbar.setVisibility(View.GONE);
                }

                // The expanded header detail fades out as the toolbar fades in; the two alphas
                // always add up to 1.
                this.topDetailView.setAlpha(1.0F - this.toolbarAlpha);
            }
        }
    }

    /**
     * Passes the app bar offset to the first tab when it is a DynamicMineFragment. isDelay posts
     * the call for the initial offset, when the page may not exist yet; scroll callbacks deliver
     * it at once so the tab follows each offset without a frame of delay.
     */
    private void updateDynamicPage(final int offset, boolean isDelay) {
        if (this.pagerAdapter != null && this.viewPager != null) {
            if (isDelay) {
                this.viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment postFragment = UserInfoOtherFragment.this.pagerAdapter.getFragment(0);
                        if (postFragment != null && postFragment instanceof DynamicMineFragment) {
                            ((DynamicMineFragment) postFragment).onAppBarOffsetChanged(offset);
                        }

                    }
                });
            } else {
                Fragment fragment = this.pagerAdapter.getFragment(0);
                if (fragment != null && fragment instanceof DynamicMineFragment) {
                    ((DynamicMineFragment) fragment).onAppBarOffsetChanged(offset);
                }
            }
        }

    }
}
