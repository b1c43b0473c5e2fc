/*
 * Shows the signed-in user's profile page. A collapsible header holds the avatar, name, signature,
 * level, typed-word count, age/gender/constellation chips and liked/follow/fan counts, and a tab
 * pager of the user's creations sits below it. Profile data comes from a local cache, from
 * RemoteServiceProxy.getMyInfo and from MineHelper requests, and each path ends in updateTopView
 * or a narrower text refresh. Broadcasts, clicks and EventBus events only raise flags or start
 * requests; onResume and onActivityResult consume the flags and reload just the affected parts.
 * Scrolling the AppBarLayout cross-fades the expanded header into a compact toolbar, and the level
 * and bubble popups are built once and reused.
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
import android.support.v4.app.DialogFragment;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.evrovan.annotation.RouterSchema;
import com.evrovan.modulebus.routerbus.RouterBus;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.app.api.gift.impl.GiftManager;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.common.api.MyInfoBean;
import com.tencent.qqpinyin.common.api.MyInfoCallbackInterface;
import com.tencent.qqpinyin.home.activity.CommonWebActivity;
import com.tencent.qqpinyin.home.api.callback.HomeFragmentCallback;
import com.tencent.qqpinyin.home.api.listener.HomeListener;
import com.tencent.qqpinyin.home.bean.UserBgImgInfo;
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
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubblePopupWindow;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.indicator.FixedIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.indicator.Indicator.IndicatorItemSelectListener;
import com.tencent.qqpinyin.home.widge.indicator.slidebar.ScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.slidebar.SlideScrollBar;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedCornersTransformation;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with RouterBus under this schema. It implements the host callback interface so the
 * home activity can reload, reset or retitle the page.
 */
@RouterSchema("home/minefragment")
public class MineFragment extends BaseImmersionFragment implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, HomeFragmentCallback {
    /**
     * Used by the growth-rule panel both as the visible link text and as the ACTION_VIEW target.
     */
    private static final String sHelpUrl = "https://ime-help.example/help/";

    /**
     * Binds the tab indicator to mViewPager. It is created in initCenterView, so it stays null
     * until the view exists, and every caller checks it for null.
     */
    private IndicatorPagerHelper mIndicatorViewPager;
    /**
     * Application context taken in onAttach; resources, helpers and singletons are reached through
     * it instead of through the activity.
     */
    private Context mContext;
    /**
     * The attached activity cast to HomeListener. Dynamic-popup hiding, navigation to the
     * community page and permission requests are delegated to it.
     */
    private HomeListener mHomeListenr;
    /**
     * Created on the first level click and reused afterwards; showPopUpItemView refreshes its
     * contents on every show.
     */
    private PopupWindow mListItemPopView;//等级的弹窗
    /**
     * True once a remote profile load has succeeded. reload() passes its negation, so the loading
     * state is shown only until the first success; showRetry and a remote error clear it again.
     */
    private boolean mIsFirst;
    /**
     * Page index of the creations tab, the only tab this fragment forwards visibility, reload,
     * loading and retry state to.
     */
    public static final int TAB_CREATIVE_WORK = 0;

    private TextView mTvName;
    private TextView mTvSignature;
    private TextView mTvWords;
    private TextView mTvLevel;
    private TextView mTvTag;
    private TextView mTvLikedNum;
    private TextView mTvFollowerNum;
    private TextView mTvFansNum;
    private TextView mTvConstellation;
    private TextView mTvAge;
    private ImageView mIvGender;
    private ImageView mIvAvatar;
    private ImageView mIvAvatarGif;
    /**
     * Built lazily for the liked-count tip and reused across clicks.
     */
    private BubblePopupWindow mBubblePopupWindow;

    private ViewPager mViewPager;
    private TabPagerAdapter mViewPagerAdapter;

    /**
     * Current toolbar opacity from 0 to 1; the expanded header detail view always gets 1 minus
     * this value.
     */
    private float mAlpha = 0;
    /**
     * Scaled widths that shift the fade band in onOffsetChanged. The toolbar starts fading in when
     * mRadius + mImgSize + scroll reaches mTotalScrollRange, and it is fully opaque once mRadius +
     * scroll does.
     */
    private int mRadius, mImgSize;
    /**
     * Scroll distance the fade thresholds compare against: the scaled 770-unit header height minus
     * the status bar height.
     */
    private int mTotalScrollRange;

    private ImageView mIvMineBg;

    /**
     * -1 means the post count has not been loaded yet; resetMineTopView restores it. reload uses
     * this value to treat its next success as a first load.
     */
    private int mPostNum = -1;

    private CoordinatorLayout coordinatorLayout;
    private ImageView mIvMoreTop;
    private ImageView mIvAvatarTop;
    private TextView mTvNameTop;
    private View mllAgeGender;

    private View topDetailView;

    private AppBarLayout appBarLayout;

    /**
     * Last vertical offset handled, so repeated callbacks with an unchanged offset are skipped.
     */
    private int mLastoffset;
    /**
     * Stays false until the first non-zero scroll. Before that, an offset of zero leaves the
     * toolbar state set by initScrollView untouched.
     */
    private boolean mIsFirstStatusView;

    private ImageView mIvPopUserIcon;//等级弹窗头像
    private ImageView mIvLevelIcon;//等级弹窗等级图
    private TextView mTvLevelNickName;
    private TextView mTvLevelName;
    private TextView mTvLevelTips;
    private TextView mTvLevelActivityDay;

    private View mFriendLevelView;//等级弹窗
    private View mGrowthRule;//等级规则

    /**
     * Raised by showDynamicPopupWindow only for a zero post count. hideDynamicPopupWindow asks the
     * activity to hide its popup and then clears it.
     */
    private boolean mIsShowPopDynamic;
    private boolean mIsFirstShow;

    /**
     * Marks that the cached profile has been shown once with counts and background; later cache
     * reads refresh only the basic fields.
     */
    private boolean mIsLocalFirst;

    /**
     * Dirty flags: words after opening word statistics, fans after opening the follow or fan web
     * page, isChanged and isDeletePost after broadcasts. Each flag is cleared where it is
     * consumed.
     */
    private boolean mIsWordsChanged;
    private boolean mDynamicChanged;
    private boolean mIsFansNumChanged;
    private boolean isChanged;
    private boolean isDeletePost;
    /**
     * Last profile from a successful remote load; the level popup opens only once this is set.
     */
    private MyInfoBean myInfoBean;

    /**
     * Community uid of the shown profile. It detects an account switch in reload and is the key
     * for saving the background URL.
     */
    private String mUid;

    /**
     * Raised once Glide has put any drawable into the main avatar view.
     */
    private boolean mIsDragAttached;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives the view; it only sets
     * flags and never touches views.
     */
    private BroadcastReceiver mReceiver;

    /**
     * The activity must implement HomeListener, otherwise the cast throws ClassCastException
     * during attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        mHomeListenr = (HomeListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for four profile broadcasts. A dynamic deletion only marks the post count as
        // stale. Any other action marks the whole header as stale and records the dynamic_changed
        // extra, which defaults to false. onResume does the actual reloading.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.qqpinyin.user.USER_INFO_CHANGED");
        intentFilter.addAction("com.tencent.qqpinyin.user.USER_BG_CHANGED");
        intentFilter.addAction("com.tencent.qqpinyin.user.USER_POST_CHANGED");
        intentFilter.addAction("com.tencent.qqpinyin.user.USER_DYNAMIC_DEL");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.tencent.qqpinyin.user.USER_DYNAMIC_DEL".equals(intent.getAction())) {
                    isDeletePost = true;
                } else {
                    mDynamicChanged = intent.getBooleanExtra("dynamic_changed", false);
                    isChanged = true;
                }
            }
        };
        // Registered against the activity, so onDestroy must unregister through the activity as
        // well.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AutoLayoutScaler.applyScale(view);

        // Order matters. initCenterView assigns mViewPager, which initScrollView posts a sizing
        // task to, and the header views from initTopView must exist before any updateTopView call.
        initTopView(view);

        initCenterView(view);

        initScrollView(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Looked up from the current view on every call, so it returns null before onViewCreated.
     */
    @Override
    protected Toolbar getToolbarView() {
        return $(getView(), R.id.tb_mine_bar);
    }

    @Override
    public void initImmersionBar() {
        // The status bar is fully transparent with light icons over the header image, and the
        // navigation bar is white with dark icons. The toolbar is passed to ImmersionBar as the
        // title bar.
        ImmersionBar.with(this)
                .titleBar(getToolbarView())
                .statusBarColorInt(0x00000000)
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Visibility is forwarded only to the creations tab and only while it is the selected
        // page.
        if (mIndicatorViewPager != null && mIndicatorViewPager.getCurrentItem() == TAB_CREATIVE_WORK) {
            Fragment fragment = mViewPagerAdapter.getFragment(TAB_CREATIVE_WORK);
            if (fragment != null) {
                fragment.setUserVisibleHint(visible);
            }
        }
    }

    public void showDynamicPopupWindow() {
        // Only records that the popup should show. The flag is raised for an empty post count of 0
        // and not for -1, which means the count is unknown.
        if (!mIsShowPopDynamic && mPostNum == 0) {
            mIsShowPopDynamic = true;
        }
    }

    /**
     * The activity is called only if the flag was raised, so repeated hides do nothing extra.
     */
    public void hideDynamicPopupWindow() {
        if (mIsShowPopDynamic) {
            if (mHomeListenr != null) {
                mHomeListenr.hideDynamicPopupWindow();
            }
            mIsShowPopDynamic = false;
        }
    }

    private void initScrollView(View view) {
        topDetailView = $(view, R.id.top_detail_view);
        Toolbar tbMineBar = $(view, R.id.tb_mine_bar);
        mIvMoreTop = $(view, R.id.iv_mine_more_top);
        mIvAvatarTop = $(view, R.id.iv_mine_avatar_top);
        mTvNameTop = $(view, R.id.tv_mine_name_top);
        // 144-unit scaled square for the toolbar's more icon, the same size initTopView uses for
        // the header's copy.
        int intent_width = AutoLayoutScaler.scaleWidth(144);
        Drawable moreToDrawable = BitmapDrawableUtils.createScaledStatefulDrawable(mContext, R.drawable.ic_mine_more, -1,
                Integer.MAX_VALUE, 1.0f, intent_width, intent_width);
        mIvMoreTop.setImageDrawable(moreToDrawable);
        mIvMoreTop.setOnClickListener(this);
        appBarLayout = $(view, R.id.app_bar_layout);

        // Disabled while the toolbar is hidden; onOffsetChanged enables it once the toolbar starts
        // to show.
        mIvMoreTop.setClickable(false);

        // Starts hidden and transparent, since mAlpha is 0 here; onOffsetChanged reveals it.
        tbMineBar.setAlpha(mAlpha);
        tbMineBar.setVisibility(View.GONE);

        // Example: with a status bar of 60 px and a scale factor of 1, this gives 770 − 60 = 710.
        mTotalScrollRange = AutoLayoutScaler.scaleWidth(770) - ImmersionBar.getStatusBarHeight(this);
        mRadius = AutoLayoutScaler.scaleWidth(30);
        mImgSize = AutoLayoutScaler.scaleWidth(144);

        coordinatorLayout = $(view, R.id.coordinator_layout);
        // Posted because the coordinator's height is known only after layout. The pager is sized
        // to fill everything below the top part: a 2000 px coordinator with a 258-unit offset and
        // a 60 px status bar at scale 1 gives 2000 − 318 = 1682 px.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                int layoutTop = AutoLayoutScaler.scaleWidth(258) + ImmersionBar.getStatusBarHeight(MineFragment.this);
                int viewPagerHeight = coordinatorLayout.getHeight() - layoutTop;
                ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
                // Falls back to new params if the pager has none yet; the height is overwritten
                // either way.
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewPagerHeight);
                }
                lp.height = viewPagerHeight;
                mViewPager.setLayoutParams(lp);
            }
        });
    }

    /**
     * Fills the header from a profile, which must not be null. isUpdateLikeAndFollow also
     * refreshes the three counters and the background image. The light refresh after a broadcast
     * passes false, so those keep their values.
     */
    private void updateTopView(MyInfoBean myInfoBean, boolean isUpdateLikeAndFollow) {
        // The uid is kept only when present, so an empty uid leaves the previous one as the key
        // for saving the background below.
        if (!TextUtils.isEmpty(myInfoBean.communityUid)) {
            mUid = myInfoBean.communityUid;
        }
        int radius = AutoLayoutScaler.scaleWidth(3.0f);

        // Error fallback: the default icon, center-cropped, with the same border transformation.
        // It is used whenever the portrait URL fails to load.
        RequestOptions options = new RequestOptions().centerCrop().transform(new BorderTransformation(radius, -1));
        RequestBuilder<Drawable> placeholder = Glide.with(mIvAvatar).load(R.drawable.ic_user_default_icon).apply(options);
        RequestBuilder url = (RequestBuilder) Glide.with(mIvAvatar).load(myInfoBean.portraitUrl)
                .error(placeholder).transform(new BorderTransformation(radius, -1));
        // A custom target, so every drawable Glide sets (placeholder, error or result) goes
        // through setDrawable and raises mIsDragAttached.
        url.into(new com.bumptech.glide.request.target.ImageViewTarget(mIvAvatar) {
            @Override
            protected void setResource(Object resource) {
                setDrawable((Drawable) resource);
            }

            @Override
            public void setDrawable(Drawable errorDrawable) {
                super.setDrawable(errorDrawable);
                mIsDragAttached = true;
            }
        });

        ((RequestBuilder) Glide.with(mIvAvatarTop).load(myInfoBean.portraitUrl).error(placeholder).transform(new BorderTransformation(radius, -1)))
                .into(mIvAvatarTop);

        // The gift overlay is shown only when a gift is available. It is never hidden here; only
        // resetMineTopView hides it again.
        if (GiftManager.getInstance(mContext).isGiftAvailable()) {
            mIvAvatarGif.setImageDrawable(GiftManager.getInstance(mContext).getGiftStaticDrawable());
            mIvAvatarGif.setVisibility(View.VISIBLE);
        }

        mTvName.setText(myInfoBean.name);
        // The tag carries the uid that the tag and edit click handlers pass to the detail page.
        mTvName.setTag(myInfoBean.communityUid);//uid
        mTvNameTop.setText(myInfoBean.name);
        mTvNameTop.setTag(myInfoBean.communityUid);//uid

        String signature = myInfoBean.signature;
        // An empty or null signature shows the placeholder string instead.
        if (TextUtils.isEmpty(signature)) {
            signature = mContext.getResources().getString(R.string.mine_empty_signature);
        }
        mTvSignature.setText(signature);

        // The word count comes straight from the bean here; updateWordsData later replaces it with
        // a freshly read value.
        String tarWords = mContext.getResources().getString(R.string.mine_my_words, myInfoBean.todayInputWords);
        mTvWords.setText(tarWords);

        mTvLevel.setText(myInfoBean.level);
        int width = AutoLayoutScaler.scaleWidth(37);
        int height = AutoLayoutScaler.scaleWidth(25);
        Drawable drawable = BitmapDrawableUtils.createScaledDrawableFromResource(mContext, R.drawable.ic_mine_level,
                1.0f, width, height);
        mTvLevel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Level chip background: a diagonal gradient, with a different gradient for the pressed
        // state, both using a 6-unit scaled radius.
        int radius6 = AutoLayoutScaler.scaleWidth(6);
        Drawable gradientDrawable = DrawableFactory.createDiagonalGradient(new int[]{-8296193,
                -16743169}, radius6);
        Drawable pressedGradientDrawable = DrawableFactory.createDiagonalGradient(new int[]{-16746779,
                -9216539}, radius6);
        StateListDrawable stateListDrawable = DrawableFactory.createPressedSelectedCheckedSelector(gradientDrawable, pressedGradientDrawable);
        ViewUtils.setBackground(mTvLevel, stateListDrawable);

        // The add-tag prompt hides only when both birthday and name are filled; a name without a
        // birthday keeps it visible.
        if (!TextUtils.isEmpty(myInfoBean.birthday) && !TextUtils.isEmpty(myInfoBean.name)) {
            mTvTag.setVisibility(View.GONE);
        } else {
            mTvTag.setVisibility(View.VISIBLE);
        }

        if (isUpdateLikeAndFollow) {
            // Each count is normalised by MineHelper.orDefaultZero and formatted into its label.
            // SpanUtils.setSizeSpans then applies size spans based on MineHelper.splitUnitText of
            // the same number.
            String liked = MineHelper.orDefaultZero(myInfoBean.likedNum);
            String follower = MineHelper.orDefaultZero(myInfoBean.followNum);
            String fans = MineHelper.orDefaultZero(myInfoBean.fansNum);
            String likedText = mContext.getResources().getString(R.string.mine_liked_num, liked);
            String followerText = mContext.getResources().getString(R.string.mine_follower_num, follower);
            String fansText = mContext.getResources().getString(R.string.mine_fans_num, fans);
            SpannableStringBuilder likedSpan = SpanUtils.setSizeSpans(likedText, MineHelper.splitUnitText(liked));
            SpannableStringBuilder followerSpan = SpanUtils.setSizeSpans(followerText, MineHelper.splitUnitText(follower));
            SpannableStringBuilder fansSpan = SpanUtils.setSizeSpans(fansText, MineHelper.splitUnitText(fans));
            mTvLikedNum.setText(likedSpan);
            mTvFollowerNum.setText(followerSpan);
            mTvFansNum.setText(fansSpan);

            // The same pressed/selected colour list is built once for each counter.
            ColorStateList statefulColorList = DrawableFactory.createPressedSelectedColorList(-1, Integer.MAX_VALUE);
            mTvLikedNum.setTextColor(statefulColorList);
            statefulColorList = DrawableFactory.createPressedSelectedColorList(-1, Integer.MAX_VALUE);
            mTvFollowerNum.setTextColor(statefulColorList);
            statefulColorList = DrawableFactory.createPressedSelectedColorList(-1, Integer.MAX_VALUE);
            mTvFansNum.setTextColor(statefulColorList);
        }
        int radius315 = AutoLayoutScaler.scaleWidth(31.5f);
        int wh38 = AutoLayoutScaler.scaleWidth(38);

        // Without a birthday, only the gender icon can show. Gender 0 picks the female icon and 1
        // the male icon; any larger value hides both the icon and its row.
        if (TextUtils.isEmpty(myInfoBean.birthday)) {
            mTvConstellation.setVisibility(View.GONE);
            mTvAge.setVisibility(View.GONE);
            mllAgeGender.setVisibility(myInfoBean.gender <= 1 ? View.VISIBLE : View.GONE);
            mIvGender.setVisibility(myInfoBean.gender <= 1 ? View.VISIBLE : View.GONE);
            if (myInfoBean.gender <= 1) {
                int resId = myInfoBean.gender == 0 ? R.drawable.ic_mine_female : R.drawable.ic_mine_male;//女
                int bgColor = myInfoBean.gender == 0 ? 0xffff76ee : 0xff29cfff;
                Drawable complexDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(mContext, resId,
                        1.0f, wh38, wh38);
                mIvGender.setImageDrawable(complexDrawable);
                GradientDrawable drawable2 = DrawableFactory.createRoundedRect(bgColor, radius315);
                ViewUtils.setBackground(mIvGender, drawable2);
            }
        } else {
            mTvConstellation.setVisibility(View.VISIBLE);
            Date date = null;
            try {
                // Expects yyyy-MM-dd. For example, 1995-03-21 gives month 3, because
                // Calendar.MONTH is zero-based and needs the +1, and day 21. These feed
                // MineHelper.getZodiacSign, while MineHelper.getAgeYears receives the whole date.
                DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                date = fmt.parse(myInfoBean.birthday);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DATE);
                String age = mContext.getResources().getString(R.string.mine_my_age, MineHelper.getAgeYears(date));

                String signs = MineHelper.getZodiacSign(month, day);
                // With a birthday, the separate gender icon is hidden and gender shows instead as
                // the age chip's colour and leading icon.
                mllAgeGender.setVisibility(View.VISIBLE);
                mTvAge.setVisibility(View.VISIBLE);
                mIvGender.setVisibility(View.GONE);
                mTvAge.setText(age);
                mTvConstellation.setText(signs);
                // Genders 0 and 1 get a coloured chip and the matching icon; any larger value gets
                // only the neutral background.
                if (myInfoBean.gender <= 1) {
                    int bgColor = myInfoBean.gender == 0 ? 0xffff76ee : 0xff29cfff;
                    GradientDrawable drawable2 = DrawableFactory.createRoundedRect(bgColor, radius315);
                    ViewUtils.setBackground(mTvAge, drawable2);
                    int resId = myInfoBean.gender == 0 ? R.drawable.ic_mine_female : R.drawable.ic_mine_male;//女
                    Drawable complexDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(mContext, resId,
                            1.0f, wh38, wh38);
                    mTvAge.setCompoundDrawablesWithIntrinsicBounds(complexDrawable, null, null, null);
                } else {
                    int bgColor = 0x4cffffff;//保密
                    GradientDrawable drawable2 = DrawableFactory.createRoundedRect(bgColor, radius315);
                    ViewUtils.setBackground(mTvAge, drawable2);
                }
            } catch (ParseException e) {
                mTvConstellation.setVisibility(View.GONE);
                mllAgeGender.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }

        // Done last so that mUid, set at the top of this method, is the key updateBgView uses when
        // saving the URL.
        if (isUpdateLikeAndFollow) {
            updateBgView(myInfoBean.bgImg);
        }
    }

    /**
     * Looks up and styles every header view and wires their clicks to onClick; the gift overlay
     * has its own handler. It ends by showing the background saved for the current account.
     */
    private void initTopView(View view) {
        ImageView ivMore = $(view, R.id.iv_mine_more);
        int intent_width = AutoLayoutScaler.scaleWidth(144);
        Drawable rightDrawable = BitmapDrawableUtils.createScaledStatefulDrawable(
                mContext, R.drawable.ic_mine_more, -1,
                Integer.MAX_VALUE, 1.0f, intent_width, intent_width);
        ivMore.setImageDrawable(rightDrawable);
        ivMore.setOnClickListener(this);

        float radius315 = AutoLayoutScaler.scaleWidth(31.5f);

        mIvAvatar = $(view, R.id.iv_mine_my_avatar);
        mIvAvatar.setOnClickListener(this);

        mIvAvatarGif = $(view, R.id.iv_mine_my_avatar_gif);
        // Opens the gift dialog anchored on the overlay and logs an event.
        mIvAvatarGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftManager.getInstance(mContext).showDialog(getActivity(), v);
                PingbackLogger.getInstance(mContext).log("b335");
            }
        });

        TextView tvEditBtn = $(view, R.id.tv_mine_edit_btn);
        tvEditBtn.setOnClickListener(this);

        // One fill colour shared by the edit button and the age, constellation, word and tag
        // chips.
        int editBackroundColor = 0x4cffffff;
        Drawable mTvEditDrawable = DrawableFactory.createColorSelector(editBackroundColor, Integer.MAX_VALUE, AutoLayoutScaler.scaleWidth(48));
        ViewUtils.setBackground(tvEditBtn, mTvEditDrawable);


        mTvName = $(view, R.id.tv_mine_my_name);
        mTvSignature = $(view, R.id.tv_mine_my_signature);

        mllAgeGender = $(view, R.id.ll_mine_age_gender);
        mIvGender = $(view, R.id.tv_mine_my_gender);
        mTvAge = $(view, R.id.tv_mine_my_age);

        Drawable mTvAgeDrawable = DrawableFactory.createColorSelector(editBackroundColor, Integer.MAX_VALUE, radius315);
        ViewUtils.setBackground(mTvAge, mTvAgeDrawable);
        int drawablePadding = AutoLayoutScaler.scaleWidth(6);
        mTvAge.setCompoundDrawablePadding(drawablePadding);

        mTvConstellation = $(view, R.id.tv_mine_my_constellation);

        GradientDrawable mTvConstellationDrawable = DrawableFactory.createRoundedRect(editBackroundColor, radius315);
        ViewUtils.setBackground(mTvConstellation, mTvConstellationDrawable);

        View mTvWorldView = $(view, R.id.ll_mine_level_words);
        Drawable mTvWorldDrawable = DrawableFactory.createColorSelector(editBackroundColor, Integer.MAX_VALUE, radius315);
        ViewUtils.setBackground(mTvWorldView, mTvWorldDrawable);
        mTvLevel = $(view, R.id.tv_mine_my_level);
        mTvWords = $(view, R.id.tv_mine_my_words);


        mTvTag = $(view, R.id.tv_mine_my_tag);
        Drawable mmTvTagDrawable = DrawableFactory.createColorSelector(editBackroundColor, Integer.MAX_VALUE, radius315);
        ViewUtils.setBackground(mTvTag, mmTvTagDrawable);

        // The word row opens word statistics and the level chip opens the level popup; both go
        // through onClick.
        mTvWorldView.setOnClickListener(this);
        $(view, R.id.ll_mine_my_level).setOnClickListener(this);

        int mTvTagDrawablePadding = AutoLayoutScaler.scaleWidth(6);
        int mTvTagWidth = AutoLayoutScaler.scaleWidth(33);
        Drawable mTvTagdrawable = BitmapDrawableUtils.createScaledDrawableFromResource(
                mContext, R.drawable.ic_mine_tag_add,
                1.0f, mTvTagWidth, mTvTagWidth);
        mTvTag.setCompoundDrawablePadding(mTvTagDrawablePadding);
        mTvTag.setCompoundDrawablesWithIntrinsicBounds(mTvTagdrawable, null, null, null);
        mTvTag.setOnClickListener(this);

        mTvLikedNum = $(view, R.id.tv_mine_my_liked_num);
        mTvFollowerNum = $(view, R.id.tv_mine_my_follower_num);
        mTvFansNum = $(view, R.id.tv_mine_my_fans_num);

        mTvLikedNum.setOnClickListener(this);
        mTvFollowerNum.setOnClickListener(this);
        mTvFansNum.setOnClickListener(this);

        // Overlay gradient from MineHelper laid over the header image.
        Drawable gradientDrawable = MineHelper.buildGradientBackground();
        ViewCompat.setBackground($(view, R.id.iv_mine_fr), gradientDrawable);

        mIvMineBg = $(view, R.id.iv_mine_bg);
        mIvMineBg.setOnClickListener(this);
        // Shows a previously saved background before any profile has loaded.
        updateDefaultBg();
    }

    /**
     * Loads the background URL saved for the account's community uid. Nothing happens when no URL
     * is saved, and any exception from the account or helper calls is printed and ignored.
     */
    private void updateDefaultBg() {
        try {
            String uid = AccountApi.Holder.getInstance(mContext).getCommunityUid();
            String bg_url = MineHelper.loadMyBgUrl(mContext, uid);
            // The current drawable serves as the placeholder and animation is off, so the old
            // image stays until the new one replaces it without a fade.
            if (mIvMineBg != null && !TextUtils.isEmpty(bg_url)) {
                ((RequestBuilder) ((RequestBuilder) Glide.with(mIvMineBg).load(bg_url).dontAnimate()).placeholder(mIvMineBg.getDrawable())).into(mIvMineBg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the liked-count tip. A click while it is showing dismisses it; otherwise it is built
     * once and shown above the anchor.
     */
    private void showBubbleTips(final View anchor) {
        //气泡
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
            return;
        }

        if (mBubblePopupWindow == null) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.view_liked_num_bubble, null);
            BubbleTextView tv = (BubbleTextView) view.findViewById(R.id.tv_liked_num_tips);
            tv.setShadow(true, DensityUtils.dpToPx(mContext, 10),
                    DensityUtils.dpToPx(mContext, 3), 0x4c0084ff);
            mBubblePopupWindow = new BubblePopupWindow(view, tv);
        }

        // Positioned in a posted runnable. x is the anchor's window x minus 10 dp, and y is its
        // window y minus its own height minus 20 dp. For example, an anchor at (300, 900) of
        // height 60 at 3 px per dp gives (270, 780). The tip dismisses itself after 1500 ms.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                mBubblePopupWindow.setArrowPosition(0);

                int arrowHeight = DensityUtils.dpToPx(mContext, 20);
                int arrowWidth= DensityUtils.dpToPx(mContext, 10);
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                mBubblePopupWindow.setFocusable(true);
                mBubblePopupWindow.setAnimationStyle(R.style.AnimArrowFadeDown);
                mBubblePopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] - arrowWidth, location[1] - anchor.getHeight() - arrowHeight);
                mBubblePopupWindow.dismissDelayed(1500);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The expanded header's more icon and the toolbar's more icon open the same dialog.
        if (id == R.id.iv_mine_more_top || id == R.id.iv_mine_more) {
            showLogoutDialog();
        } else if (id == R.id.ll_mine_my_level) {
            // Only the remote load sets myInfoBean, so the level popup cannot open while only
            // cached data is shown.
            if(myInfoBean != null) {
                showPopUpItemView(myInfoBean, getView());
                MineHelper.reportC198(mContext, 1, 1);
            }
        } else if (id == R.id.ll_mine_level_words) {
            RouterBus.getInstance().build("user://StatisticsWordsActivity").navigation(this);

            MineHelper.reportC198(mContext, 1, 2);
            // Picked up by updateWordsData in the next onResume that has no pending isChanged.
            mIsWordsChanged = true;
        } else if (id == R.id.tv_mine_my_tag) {
            // Tag and edit both open the detail page with the uid stored on the name view, or an
            // empty string before any profile is shown.
            String strUid = mTvName.getTag() == null ? "" : mTvName.getTag().toString();
            RouterBus.getInstance().build("user://UserCenterDetailActivity").addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .with("uid", strUid).navigation(this);
        } else if (id == R.id.tv_mine_edit_btn) {
            String strUid = mTvName.getTag() == null ? "" : mTvName.getTag().toString();
            RouterBus.getInstance().build("user://UserCenterDetailActivity").addFlags(android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .with("uid", strUid).navigation(this);
            //记录C192
            CClassPingbackLogger.getInstance(mContext).log("c192");
        } else if (id == R.id.tv_mine_my_liked_num) {
            showBubbleTips(v);

            MineHelper.reportC194(mContext, 1, 1);
        } else if (id == R.id.tv_mine_my_follower_num) {
            MineHelper.reportC194(mContext, 1, 2);

            // The follow list opens with request code 1, and the fan list (the same URL plus
            // ?fans=1) with code 2. onActivityResult ignores the codes and refreshes the counts
            // whenever this flag is set.
            String url = CommunityUrls.friendUrl;
            Intent it = new Intent(getContext(), CommonWebActivity.class);
            it.putExtra("url", url);
            startActivityForResult(it, 1);
            mIsFansNumChanged = true;
        } else if (id == R.id.tv_mine_my_fans_num) {
            MineHelper.reportC194(mContext, 1, 3);

            String url = CommunityUrls.friendUrl + "?fans=1";
            Intent it = new Intent(getContext(), CommonWebActivity.class);
            it.putExtra("url", url);
            startActivityForResult(it, 2);
            mIsFansNumChanged = true;
        } else if (id == R.id.iv_mine_bg) {
            switchMineBg();
        } else if (id == R.id.iv_mine_my_avatar) {

        }
    }

    /**
     * Asks the server for a background image. A non-empty URL is applied and saved through
     * updateBgView; a null result or an empty URL leaves the current image.
     */
    private void switchMineBg() {
        MineHelper.requestMyBgImg(mContext, new JsonDataParser<UserBgImgInfo>() {
            @Override
            public void onResult(UserBgImgInfo userBgImgInfo) {
                super.onResult(userBgImgInfo);
                if (userBgImgInfo != null && !TextUtils.isEmpty(userBgImgInfo.bgImageUrl)) {
                    updateBgView(userBgImgInfo.bgImageUrl);
                }
            }
        });
    }

    /**
     * Saves the URL under mUid before loading it, so updateDefaultBg can show it later. The call
     * is ignored when the view is missing or the URL is empty.
     */
    private void updateBgView(String bg_url) {
        if (mIvMineBg != null && !TextUtils.isEmpty(bg_url)) {
            try {
                MineHelper.saveMyBgUrl(mContext, mUid, bg_url);
                ((RequestBuilder) ((RequestBuilder) Glide.with(mIvMineBg).load(bg_url).dontAnimate()).placeholder(mIvMineBg.getDrawable()))
                        .into(mIvMineBg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs for both web pages regardless of the result code; the flag limits the refresh to
     * returns from a follow or fan page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIsFansNumChanged) {
            mIsFansNumChanged = false;
            updateFollowAndFansNum();
        }
    }

    /**
     * Delivered on the main thread, and only between onStart and onStop while registered; any
     * ThemeAlpha event triggers a post count refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserPostNumEvent(ThemeAlpha event) {
        updatePostNumData();
    }

    /**
     * Refreshes mPostNum and the creations tab title from the community info; a null result
     * changes nothing.
     */
    private void updatePostNumData() {
        MineHelper.loadMyCommunityInfo(mContext, new JsonDataParser<MyInfoBean>() {
            @Override
            public void onResult(MyInfoBean myInfoBean) {
                super.onResult(myInfoBean);
                if (myInfoBean != null) {
                    mPostNum = myInfoBean.postNum;
                    if (mViewPagerAdapter != null) {
                        mViewPagerAdapter.updateTitle(TAB_CREATIVE_WORK, myInfoBean.postNum);
                    }
                }
            }
        });
    }

    /**
     * Same request as updatePostNumData, but it also rewrites the three counter texts. Unlike
     * updateTopView, it leaves their colours and the background untouched.
     */
    private void updateFollowAndFansNum() {
        MineHelper.loadMyCommunityInfo(mContext, new JsonDataParser<MyInfoBean>() {
            @Override
            public void onResult(MyInfoBean myInfoBean) {
                super.onResult(myInfoBean);
                if (myInfoBean != null) {
                    mPostNum = myInfoBean.postNum;

                    String liked = MineHelper.orDefaultZero(myInfoBean.likedNum);
                    String follower = MineHelper.orDefaultZero(myInfoBean.followNum);
                    String fans = MineHelper.orDefaultZero(myInfoBean.fansNum);
                    String likedText = mContext.getResources().getString(R.string.mine_liked_num, liked);
                    String followerText = mContext.getResources().getString(R.string.mine_follower_num, follower);
                    String fansText = mContext.getResources().getString(R.string.mine_fans_num, fans);
                    SpannableStringBuilder likedSpan = SpanUtils.setSizeSpans(likedText,
                            MineHelper.splitUnitText(liked));
                    SpannableStringBuilder followerSpan = SpanUtils.setSizeSpans(followerText,
                            MineHelper.splitUnitText(follower));
                    SpannableStringBuilder fansSpan = SpanUtils.setSizeSpans(fansText,
                            MineHelper.splitUnitText(fans));
                    mTvLikedNum.setText(likedSpan);
                    mTvFollowerNum.setText(followerSpan);
                    mTvFansNum.setText(fansSpan);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows the started state, matching the unregister in onStop.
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
        // The listener is attached only while resumed and removed in onPause.
        appBarLayout.addOnOffsetChangedListener(this);

        // A profile broadcast wins over a word refresh in the same resume; in that case the words
        // flag stays set for a later resume. Post deletions are handled independently.
        if (isChanged) {
            updateMineInfo();
            isChanged = false;
        } else {
            updateWordsData();
        }
        if (isDeletePost) {
            updatePostNumData();
            isDeletePost = false;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    private void showLogoutDialog() {
        //记录C196
        CClassPingbackLogger.getInstance(mContext).log("c196");

        // The dialog is created reflectively through Fragment.instantiate and shown in the child
        // fragment manager; any failure is printed and swallowed.
        try {
            DialogFragment df = (DialogFragment) HomeLogoutDialogFragment.instantiate(
                    getActivity(),HomeLogoutDialogFragment.class.getName(), null);
            df.show(getChildFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading state only until a first remote success, always reloads the sub page, and
     * treats login-related errors as needing a login.
     */
    @Override
    public void reload() {
        reload(!mIsFirst, true, false);
    }

    /**
     * Light refresh after a broadcast: only the basic header fields, not the counts or background.
     * Results and errors are dropped once the fragment is detached, and a 401 status starts a
     * login with no callback.
     */
    private void updateMineInfo() {
        MineHelper.loadMyInfoAsync(mContext, new JsonDataParser<MyInfoBean>() {
            @Override
            public void onResult(MyInfoBean myInfo) {
                super.onResult(myInfo);
                if (isAdded()) {
                    updateTopView(myInfo, false);
                }
            }

            @Override
            public void onError(AppException exception) {
                super.onError(exception);
                if (exception != null) {
                    if (isAdded()) {
                        showToast(String.valueOf(exception.statusCode));

                        if (exception.statusCode == 401) {
                            RemoteServiceProxy.getInstance(mContext).login(mContext, (LoginCallbackInterface) null, false);
                        }
                    }
                }
            }

        });
    }

    /**
     * Two-stage load: the cached profile first, then the remote one. Without network it shows
     * retry and returns before the remote call. When detached, the cache block is skipped but the
     * remote call still runs if mContext is set, and its callbacks return early.
     */
    private void reload(boolean updateCommunityInfo, final boolean reloadSubPages, final boolean firstInHome) {
        if (isAdded()) {
            MyInfoBean cachedUserInfo = MineHelper.getLocalMyInfo(mContext);
            if (cachedUserInfo != null) {
                // The first cached display includes counts and background; later ones refresh only
                // the basic fields before the remote result arrives.
                if (!mIsLocalFirst) {
                    updateTopView(cachedUserInfo, true);
                    mIsLocalFirst = true;
                } else {
                    updateTopView(cachedUserInfo, false);
                }
            }

            if (!NetworkStatus.isNetworkConnected(mContext)) {
                showRetry();
                return;
            }

            if (updateCommunityInfo) {
                showLoadding();
            }
        }
        if (mContext == null) return;
        RemoteServiceProxy.getInstance(mContext).getMyInfo(new MyInfoCallbackInterface.MyInfoCallbackStub() {
            @Override
            public void onSuccess(MyInfoBean myInfo) throws RemoteException {
                if (!isAdded()) {
                    return;
                }

                if (myInfo != null) {
                    myInfoBean = myInfo;
                    // Read before mPostNum is overwritten: -1 means this is the first post count
                    // since creation or reset.
                    boolean isFirstPostNum = mPostNum == -1;
                    mPostNum = myInfo.postNum;

                    // Checked on a first load, or when the new uid differs from the shown one, and
                    // only with the creations tab selected. mUid is compared here before
                    // updateTopView replaces it. showDynamicPopupWindow sees the new count, so
                    // switching to an account with 0 posts raises the flag.
                    if (isFirstPostNum || (!TextUtils.isEmpty(mUid) && !mUid.equals(myInfo.communityUid))) {
                        if (mIndicatorViewPager != null && mIndicatorViewPager.getCurrentItem() == TAB_CREATIVE_WORK) {
                            showDynamicPopupWindow();
                        }
                    }

                    updateTopView(myInfo, true);

                    if (mViewPagerAdapter != null) {
                        mViewPagerAdapter.updateTitle(TAB_CREATIVE_WORK, myInfo.postNum);
                    }

                    if (reloadSubPages) {
                        reloadSubData();
                    }

                    // Marks success so the next reload() skips the loading state.
                    mIsFirst = true;
                } else {
                    showRetry();
                }
            }


            @Override
            public void onError(int errorCode, String errorMsg) throws RemoteException {
                // Errors stay silent unless the fragment is attached and visible.
                if (isAdded() && getUserVisibleHint()) {
                    showToast(String.valueOf(errorCode));

                    mIsFirst = false;

                    // 401, 406 and 407 lead to a login, except on the first entry into home; every
                    // other code shows retry. reload() always passes false for firstInHome.
                    if (errorCode == 401 || errorCode == 406 || errorCode == 407) {
                        if (!firstInHome) {
                            RemoteServiceProxy.getInstance(mContext).login(mContext, (LoginCallbackInterface) null, false);
                        }
                    } else {
                        showRetry();
                    }
                }
            }
        });
    }

    /**
     * Consumes mIsWordsChanged. Clearing it before the request means a second resume does not
     * start another one.
     */
    private void updateWordsData() {
        if (!mIsWordsChanged) {
            return;
        }
        mIsWordsChanged = false;

        // Reads the count off the main thread and applies it in onPostExecute; the update is
        // skipped if the words view was never created.
        new HttpAsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String todayInputWords = AccountApi.Holder.getInstance(mContext).getTodayInputWords();
                return todayInputWords;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (mTvWords != null) {
                    String tarWords = mContext.getResources().getString(R.string.mine_my_words, s);
                    mTvWords.setText(tarWords);
                }
            }
        }.execute("");
    }

    /**
     * Posted to the pager so it runs after pending layout, when the adapter may have created the
     * creations page. The page is reloaded only if it implements PageStateView.
     */
    private void reloadSubData() {
        if (mViewPagerAdapter != null && mViewPager != null) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = mViewPagerAdapter.getFragment(TAB_CREATIVE_WORK);
                    if (fragment != null && fragment instanceof PageStateView) {
                        ((PageStateView) fragment).reload(false);
                    }
                }
            });
        }
    }

    /**
     * Same posting pattern as reloadSubData; it puts the creations page into its loading state.
     */
    private void showLoadding() {
        if (mViewPagerAdapter != null && mViewPager != null) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = mViewPagerAdapter.getFragment(TAB_CREATIVE_WORK);
                    if (fragment != null && fragment instanceof PageStateView) {
                        ((PageStateView) fragment).showLoadding();
                    }
                }
            });
        }
    }

    /**
     * Also clears mIsFirst, so the next reload() shows loading again.
     */
    private void showRetry() {
        mIsFirst = false;

        if (mViewPagerAdapter != null && mViewPager != null) {
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = mViewPagerAdapter.getFragment(TAB_CREATIVE_WORK);
                    if (fragment != null && fragment instanceof PageStateView) {
                        ((PageStateView) fragment).showRetry(true);
                    }
                }
            });
        }
    }

    private void initCenterView(View view) {
        View vMineTabTop = $(view, R.id.v_mine_tab_top);
        // White background for the strip above the tabs, with the first four radius values set and
        // the last four zero.
        float radius30 = AutoLayoutScaler.scaleWidth(30);
        ViewUtils.setBackground(vMineTabTop, DrawableFactory.createRoundedRectRadii(0xffffffff,
                new float[]{radius30, radius30, radius30, radius30,
                        0, 0, 0, 0}));

        final FixedIndicatorView indicator = $(view, R.id.vp_mine_indicator);
        mViewPager = $(view, R.id.vp_mine_content);

        int slideHeight = AutoLayoutScaler.scaleWidth(9);
        float slideRadius = AutoLayoutScaler.scaleWidth(3f);

        // Bottom slide bar 9 units tall and 36 wide with a 3-unit radius; split method 2 is passed
        // to FixedIndicatorView as is.
        SlideScrollBar scrollBar = new SlideScrollBar(getActivity(), 0xff0084ff, slideHeight,
                ScrollBar.Gravity.BOTTOM, slideRadius);
        scrollBar.setBarWidth(AutoLayoutScaler.scaleWidth(36));
        indicator.setScrollBar(scrollBar);
        indicator.setSplitMethod(2);
        // An empty transition builder, so nothing changes during a swipe; tab looks follow the
        // selected state set in the select listener.
        IndicatorColorBuilder colorBuilder = new IndicatorColorBuilder() {
            @Override
            public void onTransition(View unSelectedView, int itemIndex, float percentOfHide) {
            }
        };
        // Clears the selected state of the item view at the index given as the third argument, if
        // one exists, and then selects the new item view.
        indicator.setOnItemSelectListener(new IndicatorItemSelectListener() {
            @Override
            public void onItemSelected(final View selectItemView, int itemIndex, int isTabClick) {
                if (indicator.getItemView(isTabClick) != null) {
                    indicator.getItemView(isTabClick).setSelected(false);
                }
                if(selectItemView != null) {
                    selectItemView.setSelected(true);
                }
            }
        });
        indicator.setOnTransitionListener(colorBuilder);

        // Keeps up to three pages on each side of the current one alive, so child fragments
        // survive tab switches.
        mViewPager.setOffscreenPageLimit(3);
        mIndicatorViewPager = new IndicatorPagerHelper(indicator, mViewPager);

        // Tabs are built by MineHelper from this fragment's arguments. Index 0 must be the
        // creations page, which gotoMineSubPage casts to CreativeWorkFragment.
        List<Pair<String, Fragment>> fragmentItems = MineHelper.getCreationTabsWithWatchFlag(mContext, getArguments());
        mViewPagerAdapter = new TabPagerAdapter(mContext, getChildFragmentManager(), fragmentItems);
        mIndicatorViewPager.setAdapter(mViewPagerAdapter);

        notifyTopOffset(0, true);
    }

    @Override
    public void updateTitle(int index, int postNum) {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.updateTitle(index, postNum);
        }
    }

    /**
     * Hands navigation to the activity, then expands the header.
     */
    @Override
    public void gotoCommunityWebFragment() {
        if (mHomeListenr != null) {
            mHomeListenr.gotoCommunityWebFragment();
        }
        scrollToTop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering throws IllegalArgumentException if the receiver is not registered; the
        // catch keeps destroy from failing.
        if (mReceiver != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches the level popup to its growth-rule panel, which lives in the same PopupWindow.
     * Closing the panel or opening the link dismisses the whole popup. Listeners and styles are
     * set again every time the panel opens.
     */
    private void showPopUpGrowthRuleView(View view) {
        int intent_width;
        Drawable rightDrawable;
        view.setVisibility(View.VISIBLE);
        View ivGrowthRuleClose = $(view, R.id.iv_grow_rule_close);
        intent_width = AutoLayoutScaler.scaleWidth(72);
        rightDrawable = BitmapDrawableUtils.createScaledStatefulDrawable(
                mContext, R.drawable.ic_mine_close, Integer.MAX_VALUE,
                -1, 1.0f, intent_width, intent_width);
        ViewUtils.setBackground(ivGrowthRuleClose, rightDrawable);
        ivGrowthRuleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListItemPopView != null) {
                    mListItemPopView.dismiss();
                }
            }
        });
        TextView tvLinked = (TextView) view.findViewById(R.id.tv_link);
        // Opens the help URL with ACTION_VIEW. If no activity can handle it,
        // ActivityNotFoundException is caught, and the popup is dismissed either way.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Uri uri = Uri.parse(sHelpUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mListItemPopView != null) {
                    mListItemPopView.dismiss();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#3399ff"));
            }
        };
        View linkTopGrowthRule = $(view, R.id.ll_growthRule_top);
        View linkBottomGrowthRule = $(view, R.id.ll_growthRule_bottom);
        // The panel header is rounded on its first four radii and the body on its last four.
        int tarRadius = AutoLayoutScaler.scaleWidth(15);
        float[] topRadius = new float[]{tarRadius, tarRadius, tarRadius, tarRadius, 0, 0, 0, 0};
        float[] bottomRadius = new float[]{0, 0, 0, 0, tarRadius, tarRadius, tarRadius, tarRadius};
        GradientDrawable topDrawable = DrawableFactory.createRoundedRectRadii(0xff3399ff, topRadius);
        GradientDrawable bottomableDrawable = DrawableFactory.createRoundedRectRadii(0xffffffff, bottomRadius);
        ViewUtils.setBackground(linkTopGrowthRule, topDrawable);
        ViewUtils.setBackground(linkBottomGrowthRule, bottomableDrawable);


        tvLinked.setText(SpanUtils.setClickSpan(sHelpUrl, sHelpUrl, clickableSpan));
        // The transparent highlight removes the tap background, and LinkMovementMethod is what
        // lets the ClickableSpan receive clicks.
        tvLinked.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        tvLinked.setMovementMethod(LinkMovementMethod.getInstance());
        tvLinked.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the level popup once. On every call it resets the popup to the level panel, fills it
     * from the given profile and shows it centred over the given view.
     */
    private void showPopUpItemView(MyInfoBean myInfoBean, View view) {
        int intent_width;
        Drawable rightDrawable;
        if (mListItemPopView == null) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with the view as parent for layout params, but not attached to it.
            View layout = inflater.inflate(R.layout.view_popup_friend_level_mine, (ViewGroup) view, false);
            mFriendLevelView = layout.findViewById(R.id.ll_friend_level_root);
            mGrowthRule = layout.findViewById(R.id.ll_growthRule);
            mFriendLevelView.setVisibility(View.VISIBLE);
            mGrowthRule.setVisibility(View.GONE);
            AutoLayoutScaler.applyScale(mFriendLevelView);
            AutoLayoutScaler.applyScale(mGrowthRule);
            // Full screen and focusable, with clipping disabled so the content can extend beyond
            // the screen edges.
            mListItemPopView = new PopupWindow(layout);
            mListItemPopView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mListItemPopView.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置PopupWindow可获得焦点
            mListItemPopView.setFocusable(true);
            mListItemPopView.setClippingEnabled(false);
            View rootViewLevel = layout.findViewById(R.id.fl_level_root_view);
            // Tapping the full-screen root dismisses the popup.
            rootViewLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListItemPopView != null) {
                        mListItemPopView.dismiss();
                    }
                }
            });

            // Top image with only its top corners rounded by 16 scaled units; the bottom view
            // takes matching bottom radii.
            ImageView ivLevelTopBg = (ImageView) layout.findViewById(R.id.iv_level_top_bg);
            int topBgRadius = AutoLayoutScaler.scaleWidth(16);
            ((RequestBuilder) Glide.with(ivLevelTopBg).load(R.drawable.bg_level_friend_mine)
                    .transform(new RoundedCornersTransformation(topBgRadius, 0, RoundedCornersTransformation.CornerType.TOP)))
                    .into(ivLevelTopBg);

            View rlLevelBottomView = layout.findViewById(R.id.rl_level_bottom_view);
            ViewUtils.setBackground(rlLevelBottomView, DrawableFactory.createRoundedRectRadii(0xffffffff, new float[]{0, 0,
                    0, 0, topBgRadius, topBgRadius, topBgRadius, topBgRadius}));

            int growRulePadding = AutoLayoutScaler.scaleWidth(9);
            float radius38 = AutoLayoutScaler.scaleWidth(38);
            TextView btnGrowRule = (TextView) $(layout, R.id.tv_grow_rule);
            Drawable drawable = DrawableFactory.createPressedSelectedCheckedSelector(
                    DrawableFactory.createRoundedRectWithStroke(0x1affffff, radius38 , 0x4cffffff, 1),
                    DrawableFactory.createRoundedRectWithStroke(0x1a000000, radius38, 0x4cffffff, 1));
            btnGrowRule.setCompoundDrawablePadding(growRulePadding);
            ViewUtils.setBackground(btnGrowRule, drawable);

            int intent_growRule_icon = AutoLayoutScaler.scaleWidth(42);
            Drawable growruleDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(mContext, R.drawable.ic_level_grow_rule, 1.0f,
                    intent_growRule_icon, intent_growRule_icon);
            btnGrowRule.setCompoundDrawablesWithIntrinsicBounds(growruleDrawable, null, null, null);

            // Hides the level panel and shows the growth-rule panel in its place.
            btnGrowRule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击成长规则
                    mFriendLevelView.setVisibility(View.GONE);
                    showPopUpGrowthRuleView(mGrowthRule);
                }
            });
            View vLevelClose = $(layout, R.id.v_level_close);
            vLevelClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListItemPopView != null) {
                        mListItemPopView.dismiss();
                    }
                }
            });
            intent_width = AutoLayoutScaler.scaleWidth(72);
            rightDrawable = BitmapDrawableUtils.createScaledStatefulDrawable(
                    mContext, R.drawable.ic_mine_close, Integer.MAX_VALUE,
                    -1, 1.0f, intent_width, intent_width);
            ViewUtils.setBackground(vLevelClose, rightDrawable);

            mIvPopUserIcon = (ImageView) $(layout, R.id.iv_level_user_icon);
            mTvLevelNickName = (TextView) $(layout, R.id.tv_level_nick_name);
            mTvLevelName = (TextView) $(layout, R.id.tv_level_name);
            mTvLevelTips = (TextView) $(layout, R.id.tv_level_tips);
            mTvLevelActivityDay = (TextView) $(layout, R.id.tv_activity_days);

            int width = AutoLayoutScaler.scaleWidth(70);
            int height = AutoLayoutScaler.scaleWidth(48);
            Drawable levelDrawable = BitmapDrawableUtils.createScaledDrawableFromResource(mContext, R.drawable.lv,
                    1.0f, width, height);
            mTvLevelName.setCompoundDrawablesWithIntrinsicBounds(levelDrawable, null, null, null);
            //等级图标
            mIvLevelIcon = (ImageView) $(layout, R.id.iv_level_icon);
        }
        // Reset on every show, because the rule panel may have been open when the popup was last
        // dismissed.
        if (mFriendLevelView != null) {
            mFriendLevelView.setVisibility(View.VISIBLE);
        }
        if (mGrowthRule != null) {
            mGrowthRule.setVisibility(View.GONE);
        }
        mListItemPopView.setBackgroundDrawable(new ColorDrawable(0x00000000));//背景透明

        int strokeRadius = AutoLayoutScaler.scaleWidth(18);
        ((RequestBuilder) Glide.with(mIvPopUserIcon).load(myInfoBean.portraitUrl).transform(new BorderTransformation(strokeRadius, 0xfff2f1f1)))
                .into(mIvPopUserIcon);
        mTvLevelNickName.setText(myInfoBean.name);
        String tarTips = mContext.getResources().getString(R.string.mine_level_tips, myInfoBean.daysToUpgrade);
        mTvLevelTips.setText(tarTips);
        mTvLevelName.setText(myInfoBean.level);
        // Filled with activeDay and continueLoginDays, in that order.
        String activity_tips = mContext.getResources().getString(R.string.mine_level_activity_tips, myInfoBean.activeDay, myInfoBean.continueLoginDays);
        mTvLevelActivityDay.setText(activity_tips);
        // Badge bitmap rendered by MineHelper from the level string.
        Bitmap levelBitmap = MineHelper.buildLevelBadge(mContext, myInfoBean.level);
        mIvLevelIcon.setImageBitmap(levelBitmap);

        // Shown centred over the fragment's root view, which onClick passes in.
        mListItemPopView.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Expands the header only when the behaviour reports a non-zero offset. The offset is zeroed
     * directly first, and then setExpanded animates to the expanded state.
     */
    private void scrollToTop() {
        if (appBarLayout == null) {
            return;
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) behavior;
            // only reset when the app bar is not already at its resting offset
            if (appBarBehavior.getTopAndBottomOffset() != 0) {
                appBarBehavior.setTopAndBottomOffset(0);
                notifyTopOffset(0, true);
                appBarLayout.setExpanded(true, true);
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // scrollY is the absolute offset, since AppBarLayout reports collapsing as negative
        // values.
        int scrollY = Math.abs(verticalOffset);
        Toolbar toolbar = getToolbarView();
        if (mLastoffset == verticalOffset) return;
        notifyTopOffset(verticalOffset, false);
        mLastoffset = verticalOffset;
        // Does nothing while the offset is zero and no scroll has happened yet; after the first
        // scroll, every offset change is processed.
        if (mIsFirstStatusView || scrollY != 0) {
            mIsFirstStatusView = true;
            // Three bands, using mRadius 30, mImgSize 144 and mTotalScrollRange 710 as an example.
            // scrollY of 680 or more makes the toolbar opaque. From 536 to 679 it fades in, so 600
            // gives (30+144+600−710)/144 ≈ 0.44. Below 536 it is hidden and its more icon is not
            // clickable.
            if (mRadius + scrollY >= mTotalScrollRange) {
                mAlpha = 1;
                toolbar.setAlpha(mAlpha);
                topDetailView.setAlpha(1 - mAlpha);
                mIvMoreTop.setClickable(true);
                toolbar.setVisibility(View.VISIBLE);
            } else if (mRadius + mImgSize + scrollY >= mTotalScrollRange) {
                mAlpha = 1f * (mRadius + mImgSize + scrollY - mTotalScrollRange) / mImgSize * 1f;
                toolbar.setAlpha(mAlpha);
                topDetailView.setAlpha(1 - mAlpha);
                mIvMoreTop.setClickable(true);
                toolbar.setVisibility(View.VISIBLE);
            } else {
                mAlpha = 0;
                mIvMoreTop.setClickable(false);
                toolbar.setAlpha(mAlpha);
                topDetailView.setAlpha(1 - mAlpha);
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the signed-out look: default avatars, empty texts, zero words, empty-count strings
     * and hidden chips. mPostNum goes back to -1, so the next successful load counts as a first
     * load.
     */
    @Override
    public void resetMineTopView() {
        if (isAdded()) {
            mPostNum = -1;

            int radius = AutoLayoutScaler.scaleWidth(3.0f);
            if (mIvAvatar != null) {
                ((RequestBuilder) Glide.with(mIvAvatar).load(R.drawable.ic_user_default_icon)
                        .transform(new BorderTransformation(radius, -1))).into(new com.bumptech.glide.request.target.ImageViewTarget(mIvAvatar) {
                    @Override
                    protected void setResource(Object o) {
                        setDrawable((Drawable) o);
                    }

                    @Override
                    public void setDrawable(Drawable errorDrawable) {
                        super.setDrawable(errorDrawable);
                    }
                });
            }

            if (mIvAvatarTop != null) {
                ((RequestBuilder) Glide.with(mIvAvatarTop).load(R.drawable.ic_user_default_icon).transform(new BorderTransformation(radius, -1)))
                        .into(mIvAvatarTop);
            }

            if (mIvAvatarGif != null) {
                mIvAvatarGif.setVisibility(View.GONE);
            }

            if (mTvName != null) {
                mTvName.setText("");
            }

            if (mTvNameTop != null) {
                mTvNameTop.setText("");
            }

            if (mTvSignature != null) {
                mTvSignature.setText("");
            }

            if (mTvWords != null) {
                String tarWords = mContext.getResources().getString(R.string.mine_my_words, "0");
                mTvWords.setText(tarWords);
            }

            if (mTvLevel != null) {
                mTvLevel.setText("");
            }

            if (mTvTag != null) {
                mTvTag.setVisibility(View.GONE);
            }

            if (mTvLikedNum != null) {
                mTvLikedNum.setText(R.string.mine_liked_num_empty);
            }

            if (mTvFollowerNum != null) {
                mTvFollowerNum.setText(R.string.mine_follower_num_empty);
            }

            if (mTvFansNum != null) {
                mTvFansNum.setText(R.string.mine_fans_num_empty);
            }

            if (mTvConstellation != null) {
                // INVISIBLE rather than GONE keeps the chips' space in the layout.
                mTvConstellation.setVisibility(View.INVISIBLE);
            }

            if (mTvAge != null) {
                mTvAge.setVisibility(View.INVISIBLE);
            }

            if (mllAgeGender != null) {
                mllAgeGender.setVisibility(View.INVISIBLE);
            }

            if (mIvGender != null) {
                mIvGender.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void changeTextState(boolean isCollapsed, int percent) {
    }

    private void notifyTopOffset(int verticalOffset, boolean forceChange) {
    }

    /**
     * Posted so it runs after pending layout. It selects the creations page without animation,
     * then asks that CreativeWorkFragment to select tabIndex, which is an inner tab of that
     * fragment and not of this pager.
     */
    public void gotoMineSubPage(final int tabIndex) {
        if (mIndicatorViewPager != null && mIndicatorViewPager.getViewPager() != null) {
            mIndicatorViewPager.getViewPager().post(new Runnable() {
                @Override
                public void run() {
                    mIndicatorViewPager.setCurrentItem(TAB_CREATIVE_WORK, false);

                    CreativeWorkFragment fragment = (CreativeWorkFragment) mViewPagerAdapter.getFragment(TAB_CREATIVE_WORK);
                    if (fragment != null) {
                        fragment.selectTab(tabIndex);
                    }
                }
            });
        }
    }

    /**
     * Delegates to the activity; returns false when no listener was attached.
     */
    public boolean requestSDCardPermission(int tabIndex) {
        if (mHomeListenr != null) {
            return mHomeListenr.requestSDCardPermission(tabIndex);
        }
        return false;
    }
}
