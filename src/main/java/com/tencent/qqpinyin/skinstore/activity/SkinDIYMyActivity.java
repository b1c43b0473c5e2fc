/*
 * Shows the signed-in user's profile header above a two-page pager of personal skins, and drives
 * the edit mode that both pages share. onCreate builds the pager first, then the profile header,
 * the bottom delete bar and the scroll behaviour, because each later step reads views or the
 * adapter set up by an earlier one. The fragments report back through the EditModeView callbacks,
 * which update the checked count, edit flag, empty flag and tab titles held here. The activity
 * then pushes edit or refresh changes back into every page. Login broadcasts and LoginEvent
 * messages re-render the header, and the static helpers route to the home screen with share
 * extras.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.account.login.AccountManager;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.event.LoginEvent;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYMyFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYShareDialogFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.EditModeView;
import com.tencent.qqpinyin.skinstore.view.RoundedTransformationBuilder;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.ScrollIndicatorView;
import com.tencent.qqpinyin.util.ColorStateUtils;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.slidebar.SlideScrollBar;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.skinstore.widge.scrollableLayout.ScrollableLayout;
import com.tencent.qqpinyin.skinstore.widge.scrollableLayout.ScrollHelper.ScrollableChild;
import com.tencent.qqpinyin.util.StorageUtils;
import com.tencent.qqpinyin.util.ImageUtil;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.NetworkUtils;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Hosts the pager and the profile header, and receives the EditModeView callbacks from its
 * SkinDIYMyFragment pages. Both the View clicks and the fragment callbacks change the same
 * editMode and checkedCount fields.
 */
public class SkinDIYMyActivity extends BaseFragmentActivity implements View.OnClickListener, EditModeView {

    /**
     * Value of the "from" intent extra that marks an entry coming from the DIY flow; when it
     * matches, a share dialog opens shortly after creation.
     */
    public static final String SOURCE_DIY = "diy";

    private TabPagerAdapter pagerAdapter;

    private IndicatorPagerHelper viewPagerHelper;

    private TextView titleView;

    private TextView deleteText;

    private View bottomTabLayout;

    private ScrollableLayout scrollLayout;

    /**
     * Scroll distance over which the title bar fades in: titleTop plus titleHeight, worked out on
     * the first scroll event.
     */
    private float scrollRange;

    /**
     * Height from the top of the title view to the bottom of its parent. It stays 0 until layout
     * has run, and the scroll listener fills it in lazily.
     */
    private float titleHeight;

    /**
     * Top of the header view (name or login title). It is read lazily, like titleHeight, because
     * views have no position during onCreate.
     */
    private float titleTop;

    /**
     * Top of the avatar view. It is cached on the first scroll, but nothing shown here reads it.
     */
    private float avatarTop;

    /**
     * The view whose top sets titleTop: the name text when a profile is shown, or the login title
     * otherwise. refreshProfile picks it.
     */
    private TextView headerView;

    private ImageView avatarTarget;

    private View titleBgView;

    private List<Pair<String, Fragment>> tabList;

    /**
     * True while the pages allow selecting skins for deletion; changeTextState and the delete
     * button both write it.
     */
    private boolean editMode;

    /**
     * Number of skins currently checked, as last reported through changeTextState. The delete
     * click reads it to refuse an empty selection.
     */
    private int checkedCount;

    private Context context;

    private RequestPermissionDialog permissionDialog;

    /**
     * Skin id that was in use when the screen opened; it is passed to both pages as they are
     * built.
     */
    private long defaultSkinId;

    /**
     * Category read from the intent and added to the share dialog's arguments.
     */
    private int skinCategory;

    /**
     * True when both pages together hold no skins. It starts true in initBottomTab and is set
     * again each time calcTotalCount has collected two counts.
     */
    private boolean noDiyFlag;

    /**
     * Counts reported by the pages through calcTotalCount; it holds at most two entries before it
     * is summed and cleared.
     */
    private List<Integer> selectedCounts = new ArrayList<>();

    private boolean fromDiy;

    private BroadcastReceiver loginReceiver;

    private ImageView avatarView;

    private TextView ageText;

    private TextView nameText;

    private TextView horoscopeText;

    private TextView signText;

    private ImageView genderIcon;

    private TextView noGenderText;

    private TextView noAgeText;

    private TextView titleText;

    /**
     * Main-thread handler created only for the delayed share dialog; onDestroy clears its pending
     * posts so the dialog cannot open after the screen is gone.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_diy_my);
        // Scales the root layout for the screen density before any child view is looked up or
        // styled.
        DensityUtils.autoScale(($(R.id.ll_skin_diy_my)));
        String from = getIntent().getStringExtra("from");
        fromDiy = SOURCE_DIY.equals(from);
        // context must be set before initTabs, since buildTabs and the adapter read it.
        // defaultSkinId is read next for the same reason.
        context = this;
        defaultSkinId = SkinManager.getInstance().getCurrentSkinId();
        skinCategory = getIntent().getIntExtra("skinCategory", 0);
        // initTabs must run before initScrollLayout, which reads viewPagerHelper and pagerAdapter.
        // initBackButton runs refreshProfile, which sets headerView and avatarTarget for the
        // scroll listener.
        initTabs();
        initBackButton();
        initBottomTab();
        initScrollLayout();
        EventBus.getDefault().register(this);
        // On the login broadcast, rebuilds the header from the new user and asks every page to
        // reload its data. This covers logins that start outside this screen.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.tencent.qqpinyin.action.QQ_USER_LOGIN".equals(action)) {
                    // The receiver's own Context parameter is passed here, not the activity field.
                    refreshProfile(context);

                    if (pagerAdapter != null) {
                        int count = pagerAdapter.getCount();
                        for (int i = 0; i < count; i++) {
                            Fragment fragment = pagerAdapter.getFragment(i);
                            if (fragment != null && fragment instanceof SkinDIYMyFragment) {
                                ((SkinDIYMyFragment)fragment).refreshData();
                            }
                        }
                    }
                }
            }
        };
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.qqpinyin.action.QQ_USER_LOGIN");
        // Registered for the activity's whole life; onDestroy unregisters it.
        registerReceiver(loginReceiver, intentFilter);

        // When opened from the DIY flow, the share dialog is posted 600 ms later rather than shown
        // during onCreate.
        if (fromDiy) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showShareDialog();
                }
            }, 600);
        }
    }

    /**
     * Wires the collapsing header. Each page change hands the scroll container the newly selected
     * page as its scrollable child, and each scroll event sets the title bar's opacity.
     */
    private void initScrollLayout() {
        scrollLayout = ($(R.id.sl_skin_diy_my));
        titleView = ($(R.id.tv_diy_my_title));
        titleBgView = $(R.id.v_diy_my_bg);

        // The title and its background start fully transparent and only appear as the header
        // scrolls away.
        ViewCompat.setAlpha(titleView, 0f);
        ViewCompat.setAlpha(titleBgView, 0f);
        viewPagerHelper.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(View preSelect, int prePosition, int selectedItem) {
                Fragment item = pagerAdapter.getItem(selectedItem);
                if (item != null && item instanceof ScrollableChild) {
                    scrollLayout.getHelper().setScrollableChild((ScrollableChild) item);
                }
            }
        });
        scrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrollChanged(int y, int maxY) {
                // Sizes are measured on the first scroll event instead of here, because layout has
                // not run yet. A value that is still 0 is simply measured again on the next event.
                if (titleHeight == 0) {
                    titleHeight = (((View)titleView.getParent()).getBottom() - titleView.getTop());
                    scrollRange = titleTop + titleHeight;
                }
                if (titleTop == 0) {
                    titleTop = headerView.getTop();
                    scrollRange = titleTop + titleHeight;
                }

                if (avatarTop == 0) {
                    avatarTop = avatarTarget.getTop();
                }

                // fade in the title bar as the header scrolls away
                float offset = (y * 1.0f - 30) / scrollRange;

                // Example: with scrollRange 200 and y 130, offset is (130 - 30) / 200 = 0.5, so
                // the title is half opaque. From y 230 upward the offset is at least 1 and alpha
                // is capped at 1.
                float alpha = Math.min(1f, offset) * 1f;

                ViewCompat.setAlpha(titleView, alpha);

                ViewCompat.setAlpha(titleBgView, alpha);
            }
        });

        // The first page is the scrollable child before any page change fires. The cast assumes
        // every page implements ScrollableChild.
        Fragment fragment = pagerAdapter.getItem(0);
        scrollLayout.getHelper().setScrollableChild((ScrollableChild) fragment);
    }

    /**
     * Sets up the bottom cancel and delete bar and assumes there is nothing to delete until
     * calcTotalCount reports otherwise.
     */
    private void initBottomTab() {
        noDiyFlag = true;
        bottomTabLayout = $(R.id.fl_diy_my_bottom_tab);
        TextView cancelView = ($(R.id.tv_diy_my_cancel));
        deleteText = ($(R.id.tv_diy_my_del));

        // Both buttons get a white background that darkens slightly when pressed. Each button gets
        // its own StateListDrawable, so they do not share one drawable's state.
        int alphaColor = ColorStateUtils.getAlphaColor(0xFFFFFFFF, 0x0D000000);
        StateListDrawable stateDrawable = ColorStateUtils.createStateDrawable(0xFFFFFFFF, alphaColor);

        cancelView.setOnClickListener(this);
        ViewUtils.setBackground(cancelView, stateDrawable);

        deleteText.setOnClickListener(this);
        StateListDrawable stateDrawable2 = ColorStateUtils.createStateDrawable(0xFFFFFFFF, alphaColor);
        ViewUtils.setBackground(deleteText, stateDrawable2);
    }

    /**
     * Opens the share dialog, passing it the launch intent's extras plus skinCategory. Any
     * exception is only printed, so a failure in the delayed post does not crash the screen.
     */
    private void showShareDialog() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle arguments = getIntent().getExtras();
            arguments.putInt("skinCategory", this.skinCategory);
            Fragment dialogFragment = Fragment.instantiate(this,
                    SkinDIYShareDialogFragment.class.getName(), arguments);
            ((DialogFragment) dialogFragment).show(fragmentManager, "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the profile header first, then gives the back arrow a white stateful icon and routes
     * its click to onClick.
     */
    private void initBackButton() {
        refreshProfile(context);

        ImageView backView = ($(R.id.iv_diy_my_back));
        Drawable arrowIcon = BitmapDrawableUtils.createStatefulDrawableFromResource(this, R.drawable.ic_skin_diy_back, 0xFFFFFFFF, Integer.MAX_VALUE);
        backView.setImageDrawable(arrowIcon);
        backView.setOnClickListener(this);
    }

    /**
     * Re-finds and restyles every header view, so it can run again when a login broadcast arrives.
     * A full profile is shown only when the current user has an sgid and either a local portrait
     * file or a portrait URL. Otherwise the name, signature, gender, age and horoscope views are
     * hidden, and the login title, description and a default round avatar are shown.
     */
    private void refreshProfile(Context context) {
        // user profile
        avatarView = ($(R.id.iv_diy_my_icon));
        avatarTarget = avatarView;
        genderIcon = ($(R.id.iv_diy_my_gender));
        ageText = ($(R.id.tv_diy_my_age));
        horoscopeText = ($(R.id.tv_diy_my_horoscope));
        int dpToPx = DensityUtils.dpToPx(18f);
        int age_bg_1 = 0x33FFFFFF;
        int avatar_stroke = 0xFFFFFFFF;
        // Age, horoscope and both placeholder labels each get their own 18dp rounded
        // translucent-white background.
        GradientDrawable gd = ColorStateUtils.createRoundRect(age_bg_1, (float)dpToPx);
        ViewUtils.setBackground(ageText, gd);

        GradientDrawable gd2 = ColorStateUtils.createRoundRect(age_bg_1, (float)dpToPx);
        ViewUtils.setBackground(horoscopeText, gd2);

        noGenderText = ($(R.id.tv_diy_my_nogender));
        noAgeText = ($(R.id.tv_diy_my_noage));

        nameText = ($(R.id.iv_diy_my_name));
        signText = ($(R.id.tv_diy_my_sign));
        signText.setOnClickListener(this);
        nameText.setOnClickListener(this);
        genderIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        horoscopeText.setOnClickListener(this);
        noGenderText.setOnClickListener(this);
        noAgeText.setOnClickListener(this);
        ageText.setOnClickListener(this);

        titleText = ($(R.id.tv_diy_my_title));

        int sign_padding = DensityUtils.dpToPx(10f);
        signText.setCompoundDrawablePadding(sign_padding);
        TextView titleView = ($(R.id.iv_diy_my_title));
        final TextView descView = ($(R.id.tv_diy_my_desc));
        descView.setCompoundDrawablePadding(sign_padding);
        descView.setOnClickListener(this);
        titleView.setOnClickListener(this);

        GradientDrawable gd3 = ColorStateUtils.createRoundRect(age_bg_1, (float)dpToPx);
        ViewUtils.setBackground(noGenderText, gd3);

        GradientDrawable gd4 = ColorStateUtils.createRoundRect(age_bg_1, (float)dpToPx);
        ViewUtils.setBackground(noAgeText, gd4);

        final User user = UserManager.getInstance().getCurrentUser();
        if (user != null && !TextUtils.isEmpty(user.getSgid()) &&
                (!TextUtils.isEmpty(user.getPortraitFilePath()) || !TextUtils.isEmpty(user.getPortraitUrl()))) {
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            signText.setVisibility(View.VISIBLE);
            // The name text becomes the header that the scroll fade measures against.
            headerView = nameText;

            loadPortrait(user);
            showName(user);
            showSignature(user);
            showGender(user);
            showBirthday(user);
        } else {
            nameText.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);

            genderIcon.setVisibility(View.GONE);
            noGenderText.setVisibility(View.GONE);
            noAgeText.setVisibility(View.GONE);
            ageText.setVisibility(View.GONE);
            horoscopeText.setVisibility(View.GONE);
            // With no profile, the login title is the header for the scroll fade, and the
            // collapsed title text is cleared.
            headerView = titleView;

            titleView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            titleText.setText("");

            RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
            int stroke = DensityUtils.dpToPx(4f);
            int radius = DensityUtils.dpToPx(160f);
            builder.borderColor(avatar_stroke);
            builder.borderWidth(stroke);
            builder.cornerRadius((float) radius);
            builder.oval(true);
            Transformation transformation = builder.build();

            Picasso.with(context)
                    .load(R.drawable.ic_user_default_icon)
                    .noPlaceholder()
                    .transform(transformation)
                    .into(avatarView);
        }
    }

    /**
     * Loads the avatar as an oval with a 4dp border. A local portrait file wins over the URL. When
     * only a URL exists, UserManager downloads the icon and reports through a main-thread Handler.
     */
    private void loadPortrait(final User user) {
        int stroke = DensityUtils.dpToPx(4f);
        int radius = DensityUtils.dpToPx(160f);

        RoundedTransformationBuilder builder = new RoundedTransformationBuilder();
        builder.borderColor(-1);
        builder.borderWidth(stroke);
        builder.cornerRadius((float) radius);
        builder.oval(true);
        Transformation transformation = builder.build();

        final Context appContext = context.getApplicationContext();
        final String filePath = user.getPortraitFilePath();
        final String portraitUrl = user.getPortraitUrl();

        // Login type 2 falls back to a different default image than the other login types.
        int defaultDrawable = R.drawable.portrait_blue;
        if (2 == user.getLoginType()) {
            defaultDrawable = R.drawable.ic_user_default_icon;
        }

        final int placeholder = defaultDrawable;

        if (!TextUtils.isEmpty(filePath)) {
            // Drops Picasso's cached copy first, so a portrait replaced at the same path is
            // decoded again instead of served stale.
            Picasso.with(appContext).invalidate(new File(filePath));
            Picasso.with(appContext)
                    .load(new File(filePath))
                    .noPlaceholder()
                    .error(defaultDrawable)
                    .transform(transformation)
                    .fit()
                    .into(avatarView);
        } else if (!TextUtils.isEmpty(portraitUrl)) {
            UserManager.getInstance().downloadIcon(false, new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // A message with what == 0 shows the default image, and only login type 2 gets
                    // the round transform. Any other value reloads from the file path that the
                    // current user holds after the download.
                    if (msg.what == 0) {
                        if (2 == user.getLoginType()) {
                            Picasso.with(appContext).load(placeholder).noPlaceholder().transform(transformation).fit().into(avatarView);
                        } else {
                            Picasso.with(appContext).load(placeholder).noPlaceholder().fit().into(avatarView);
                        }
                    } else {
                        final String filePath = UserManager.getInstance().getCurrentUser().getPortraitFilePath();
                        Picasso.with(appContext).invalidate(new File(filePath));
                        Picasso.with(appContext)
                                .load(new File(filePath))
                                .noPlaceholder()
                                .error(placeholder)
                                .transform(transformation)
                                .fit()
                                .into(avatarView);
                    }
                }
            });
        }
    }

    /**
     * Shows the user's signature, or a fixed prompt string when it is empty or null.
     */
    private void showSignature(User user) {
        if (!TextUtils.isEmpty(user.getSignature())) {
            signText.setText(user.getSignature());
        } else {
            signText.setText(R.string.skin_diy_my_sign_empty);
        }
    }

    /**
     * The name fills both the header name and the collapsed title bar.
     */
    private void showName(User user) {
        final String name = user.getName();
        nameText.setText(name);
        titleText.setText(name);
    }

    /**
     * Parses a yyyy-MM-dd birthday into an age bucket and a sign. For "1993-04-10": year 1993,
     * month 3 + 1 = 4, day 10. The age text is "90" plus the suffix, and the sign comes from
     * zodiacSign(4, 10). An empty or unparsable birthday shows the no-age label instead.
     */
    private void showBirthday(User user) {
        String birthday = user.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date;
            try {
                // The age views are made visible before parsing; the catch block reverses this if
                // the string does not parse.
                noAgeText.setVisibility(View.GONE);
                ageText.setVisibility(View.VISIBLE);
                horoscopeText.setVisibility(View.VISIBLE);
                date = sdf.parse(birthday);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added to get the 1 to 12 range that
                // zodiacSign indexes with.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                String ageString = formatAge(year);
                ageText.setText(ageString);

                String horoscope = zodiacSign(month, day);
                horoscopeText.setText(horoscope);
            } catch (ParseException e) {
                e.printStackTrace();
                noAgeText.setVisibility(View.VISIBLE);
                ageText.setVisibility(View.GONE);
                horoscopeText.setVisibility(View.GONE);
            }
        } else {
            noAgeText.setVisibility(View.VISIBLE);
            ageText.setVisibility(View.GONE);
            horoscopeText.setVisibility(View.GONE);
        }
    }

    /**
     * Gender 0 and 1 pick an icon and hide the placeholder; any other value hides the icon and
     * shows the placeholder label.
     */
    private void showGender(User user) {
        int gender = user.getGender();
        switch (gender) {
            case 0:
                genderIcon.setImageResource(R.drawable.ic_user_gender_female);
                noGenderText.setVisibility(View.GONE);
                break;
            case 1:
                genderIcon.setImageResource(R.drawable.ic_user_gender_male);
                noGenderText.setVisibility(View.GONE);
                break;
            default:
                genderIcon.setVisibility(View.GONE);
                noGenderText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Buckets a birth year by its last two digits, rounded down to 0 or 5. Example: 1993 gives 93,
     * so pre 9 and post 3, which becomes 0, and the result is "90" plus the suffix. 1987 gives
     * "85" plus the suffix, and 2004 gives "00" plus the suffix.
     */
    private static String formatAge(int year) {
        int yearSub = year % 100;
        int pre = yearSub / 10;
        int post = yearSub % 10;
        if (post < 5) {
            post = 0;
        } else {
            post = 5;
        }

        StringBuilder sb = new StringBuilder();
        return sb.append(pre).append(post).append("后").toString();
    }

    /**
     * 十二星座
     */
    private static String zodiacSign(int month, int day) {
        // Thirteen names, so that commonSign[month] is valid for month 12. The last entry repeats
        // the first.
        String commonSign[] = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
                "天秤座", "天蝎座", "射手座", "摩羯座"
        };
        // Day of each month, January first, on which the next sign begins.
        int dateArr[] = {21, 20, 21, 21, 22, 22, 23, 24, 24, 24, 23, 22};
        String sign = "";
        // A day before the cutoff keeps the sign at month - 1; otherwise the next entry is used.
        // Example: month 4, day 10 is below dateArr[3] = 21, so commonSign[3] is used. Month 12,
        // day 25 is not below 22, so commonSign[12] is used. month must be 1 to 12.
        if (day < dateArr[month - 1]) {
            sign = commonSign[month - 1];
        } else {
            sign = commonSign[month];
        }
        return sign;
    }


    /**
     * Builds the indicator, a 4dp by 128dp slide bar, and the pager. Selected and unselected tabs
     * use the same text color.
     */
    private void initTabs() {
        ViewPager viewPager = ($(R.id.vp_skin_diy_my));

        ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.vp_skin_my_indicator);
        int height_1 = DensityUtils.dpToPx(4f);
        SlideScrollBar slideBarDrawer = new SlideScrollBar(this, 0xFF3399FF, height_1);
        int width = DensityUtils.dpToPx(128f);
        slideBarDrawer.setBarWidth(width);
        indicator.setScrollBar(slideBarDrawer);

        int selectColor = Color.parseColor("#3c4048");
        int unSelectColor = Color.parseColor("#3c4048");

        indicator.setOnTransitionListener(new IndicatorColorBuilder().setColor(selectColor, unSelectColor));
        // With two pages, an offscreen limit of 1 keeps both page fragments alive together, so the
        // loops over getFragment can reach each one.
        viewPager.setOffscreenPageLimit(1);
        viewPagerHelper = new IndicatorPagerHelper(indicator, viewPager);

        tabList = buildTabs(context);
        pagerAdapter = new TabPagerAdapter(context, getSupportFragmentManager(), tabList);
        viewPagerHelper.setAdapter(pagerAdapter);
    }

    /**
     * The page at index 0 is built with type 1 and titled from recent skins. The page at index 1
     * is built with type 0 and titled from user skins. updateTitle depends on this order.
     */
    private List<Pair<String, Fragment>> buildTabs(Context context) {
        List<Pair<String, Fragment>> list = new ArrayList<>(2);

        Fragment customFragment = SkinDIYMyFragment.newInstance(context, 1, defaultSkinId, defaultSkinId);
        Fragment downloadFragment = SkinDIYMyFragment.newInstance(context, 0, defaultSkinId, defaultSkinId);

        // build tab title
        int diyCount = CollectionUtils.size(SkinManager.getInstance().getRecentSkins());
        String title;
        if (diyCount > 0) {
            // A positive count picks the string that formats the count into the title; zero picks
            // the plain title.
            title = context.getString(R.string.skin_diy_custom_2, diyCount);
        } else {
            title = context.getString(R.string.skin_diy_custom_1);
        }
        list.add(Pair.create(title, customFragment));

        int downCount = CollectionUtils.size(SkinManager.getInstance().getUserSkins());
        if (downCount > 0) {
            title = context.getString(R.string.skin_diy_download_2, downCount);
        } else {
            title = context.getString(R.string.skin_diy_download_1);
        }
        list.add(Pair.create(title, downloadFragment));
        return list;
    }

    /**
     * Returns to the home screen, clearing activities above it, and marks the visit as a DIY entry
     * that did not succeed.
     */
    public static void openHome(Activity from) {
        RouterBus.getInstance().build("home://HomeActivity")
                .with("from", "diy").with("is_diy_success", false)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(from);
    }

    /**
     * Returns to home with share extras. The skin fields and the success flag are added only when
     * skinUploadData is not null. A null or empty imageUrl is stored as "" so the key is always
     * present.
     */
    public static void openHomeWithShare(Activity from, SkinUploadData skinUploadData, int shareType, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "diy");
        String img = "";
        if (skinUploadData != null) {
            img = skinUploadData.iconPath;
            bundle.putString("image", img);
            bundle.putInt("is3d", skinUploadData.is3d);
            bundle.putInt("isSound", skinUploadData.isSound);
            bundle.putString("skinName", skinUploadData.skinName);
            bundle.putBoolean("is_diy_success", true);
            bundle.putString("skinId", String.valueOf(skinUploadData.skinId));
            bundle.putInt("skinCategory", skinUploadData.skinCategory);
        }
        bundle.putInt("shareType", shareType);
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "";
        }
        bundle.putString("imageUrl", imageUrl);
        RouterBus.getInstance().build("home://HomeActivity")
                .with(bundle)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(from);
    }


    /**
     * Handles every click registered in this activity. The title and description start login, and
     * the profile fields open the user center. The avatar does one or the other, depending on
     * whether a user id exists.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_diy_my_back:
                this.finish();
                break;
            case R.id.tv_diy_my_cancel:
                if (editMode) {
                    cancelEdit();
                }
                break;
            case R.id.iv_diy_my_title:
            case R.id.tv_diy_my_desc:
                startLogin();
                break;
            case R.id.tv_diy_my_sign:
            case R.id.iv_diy_my_name:
            case R.id.iv_diy_my_gender:
            case R.id.tv_diy_my_age:
            case R.id.tv_diy_my_horoscope:
            case R.id.tv_diy_my_nogender:
            case R.id.tv_diy_my_noage:
                openUserCenter();
                break;
            case R.id.iv_diy_my_icon:
                User user = UserManager.getInstance().getCurrentUser();
                if (user == null || TextUtils.isEmpty(user.getUserId())) {
                    startLogin();
                } else {
                    openUserCenter();
                }
                break;
            case R.id.tv_diy_my_del:
                // With no skins on either page, the delete button only shows a toast and edit mode
                // is unchanged.
                if (this.noDiyFlag) {
                    showToast("没有可删除的皮肤");
                } else {
                    // In edit mode with nothing checked, the button shows a toast and stays in
                    // edit mode.
                    if (editMode && checkedCount == 0) {
                        showToast("请选择删除皮肤");
                        break;
                    } else {
                        if (editMode) {
                            showToast("已删除");
                        }
                    }
                    // Otherwise the button toggles edit mode, applies it to every page, and resets
                    // the checked count to 0 while showing or hiding the bottom bar.
                    editMode = !editMode;
                    setEditMode(editMode);
                    changeTextState(editMode, 0);
                }
                break;
            default:
                break;
        }
    }

    private void openUserCenter() {
        RouterBus.getInstance().build("user://UserCenterDetailActivity")
                .requestCode(5)
                .navigation();
    }

    /**
     * After a successful login, only the first page is asked to reload. Login errors are ignored.
     */
    private void startLogin() {
        AccountManager.getInstance(this).login(new LoginListener() {
            @Override
            public void handleLoginSuccess() {
                if (pagerAdapter != null) {
                    Fragment f = pagerAdapter.getFragment(0);
                    if (f != null && f instanceof SkinDIYMyFragment) {
                        ((SkinDIYMyFragment)f).refreshData();
                    }

                    UserManager.getInstance().addHandler(null);
                }
            }

            @Override
            public void handleLoginError(int resultCode, String errorMsg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaves edit mode: the bar is hidden, the count is reset to 0 and editing is turned off in
     * every page. This assumes pagerAdapter is already set.
     */
    private void cancelEdit() {
        changeTextState(false, 0);
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment item = pagerAdapter.getFragment(i);
            if (item instanceof SkinDIYMyFragment) {
                ((SkinDIYMyFragment)item).setEditable(false);
            }
        }
    }

    @Override
    public void closePage() {

    }

    /**
     * Applies the edit state to every page; this does nothing when the adapter is not yet built.
     */
    public void setEditMode(boolean editMode) {
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof SkinDIYMyFragment) {
                    ((SkinDIYMyFragment)fragment).setEditable(editMode);
                }
            }
        }
    }

    /**
     * Called by pages and by onClick to store the edit state and the checked count. A positive
     * count gives the delete label with the count formatted in; 0 gives the plain delete label.
     * The bottom bar shows only while editMode is true.
     */
    @Override
    public void changeTextState(boolean editMode, int checkedCount) {
        this.editMode = editMode;
        this.checkedCount = checkedCount;

        String text;
        if (checkedCount > 0) {
            text = context.getResources().getString(R.string.skin_diy_my_del, checkedCount);
        } else {
            text = context.getResources().getString(R.string.delete);
        }

        deleteText.setText(text);
        bottomTabLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the bottom bar and sets the edit state on every page except the current one,
     * which already changed itself.
     */
    @Override
    public void changeOtherFragmentEditState(boolean edit) {
        bottomTabLayout.setVisibility(edit ? View.VISIBLE : View.GONE);

        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment curFragment = pagerAdapter.getCurrentFragment();
            Fragment itemFragment = pagerAdapter.getFragment(i);
            if (curFragment != itemFragment && itemFragment instanceof SkinDIYMyFragment) {
                ((SkinDIYMyFragment)itemFragment).setEditable(edit);
            }
        }
    }

    @Override
    public int getCheckedCount() {
        return this.checkedCount;
    }

    /**
     * Asks every page except the current one to refresh its in-use skin mark, after the current
     * page has switched skins.
     */
    @Override
    public void changeOtherFragmentSkinUsed() {
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment curFragment = pagerAdapter.getCurrentFragment();
            Fragment itemFragment = pagerAdapter.getFragment(i);
            if (curFragment != itemFragment && itemFragment instanceof SkinDIYMyFragment) {
                ((SkinDIYMyFragment)itemFragment).refreshSkinUsed();
            }
        }
    }

    /**
     * Each page reports its own skin count. The second report sums both and clears the list.
     * Example: reports of 0 and 3 give a total of 3, so noDiyFlag becomes false. Reports of 0 and
     * 0 keep it true.
     */
    @Override
    public void calcTotalCount(int curTabCount) {
        // collect the counts of both tabs, then decide whether anything can be deleted
        if (selectedCounts.size() < 2) {
            selectedCounts.add(curTabCount);
        }

        if (selectedCounts.size() == 2) {
            int total = 0;
            for (Integer count : selectedCounts) {
                total += count;
            }
            selectedCounts.clear();
            noDiyFlag = total == 0;
        }
    }

    /**
     * 0 opens the skin store and closes this screen, 1 opens the DIY editor, and 2 opens the DIY
     * list. Any other value does nothing.
     */
    @Override
    public void gotoOtherPage(int pageForward) {
        switch (pageForward) {
            case 0:
                SkinStoreActivity.startSkinStore(this, 0);
                finish();
                break;
            case 1:
                // The editor opens here only with a network connection and available storage.
                // Otherwise the permission path may open it later from onRequestPermissionsResult
                // with request 220.
                if (NetworkUtils.isNetworkConnected(getApplicationContext()) && checkStoragePermission(220)) {
                    SkinDIYActivity.startAction(this, 1);
                }
                break;
            case 2:
                SkinDIYListActivity.startAction(this);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when storage is available. Otherwise it returns false and, on Android M and
     * later, asks for the write permission under requestId; earlier versions only show a toast.
     */
    private boolean checkStoragePermission(int requestId) {
        if (!StorageUtils.isSdCardAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission(requestId);
            } else {
                showToast(R.string.sdcard_not_exist_skin_diy_fail);
            }
            return false;
        }
        return true;
    }

    /**
     * The explanation dialog is created only when the write permission is not yet granted.
     * onRequestPermissionsResult later uses the stored dialog.
     */
    private void requestStoragePermission(int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult = PermissionChecker.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new RequestPermissionDialog(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode,
                        R.string.request_permission_title_storage_explain,
                        R.string.request_permission_deny_storage_explain_skin_diy);
                permissionDialog.showWarningDialog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array closes the activity, whatever the request.
        if (grantResults == null || grantResults.length == 0) {
            this.finish();
        } else {
            // 220 matches the code passed by gotoOtherPage. A grant opens the DIY editor, and a
            // denial shows the deny explanation.
            if (220  == requestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    permissionDialog.popupPermissiontoast(true,
                            R.string.request_permission_deny_storage_explain_skin_diy);
                } else {
                    permissionDialog.popupPermissiontoast(false,
                            R.string.request_permission_deny_storage_explain_skin_diy);
                    SkinDIYActivity.startAction(this, 1);
                }
            }
        }
    }

    @Override
    public void updateTitle(int position, int count) {
        if (pagerAdapter != null) {
            String title = "";
            if (position == 0) {
                if (count > 0) {
                    title = context.getString(R.string.skin_diy_custom_2, count);
                } else {
                    title = context.getString(R.string.skin_diy_custom_1);
                }
            } else if (position == 1) {
                if (count > 0) {
                    title = context.getString(R.string.skin_diy_download_2, count);
                } else {
                    title = context.getString(R.string.skin_diy_download_1);
                }
            }
            pagerAdapter.setTabTitle(position, title);
        }
    }

    /**
     * Closes the permission dialog, unregisters the login receiver and the event bus, and drops
     * any pending delayed share dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionDialog != null) {
            permissionDialog.closePermissionDialog();
            permissionDialog = null;
        }

        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        EventBus.getDefault().unregister(this);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on the main thread and redraws only the header parts that the event marks as changed,
     * using the current user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginEvent event) {
        if (event != null) {
            User user = UserManager.getInstance().getCurrentUser();
            if (event.isNameChanged()) {
                showName(user);
            }
            if (event.isGenderChanged()) {
                showGender(user);
            }
            if (event.isBirthdayChanged()) {
                showBirthday(user);
            }
            if (event.isPortraitChanged()) {
                loadPortrait(user);
            }
            if (event.isSignatureChanged()) {
                showSignature(user);
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Pairs each tab title with its page fragment. Built with the single-argument constructor, it
     * has no tabs, so getCount returns 0 and getItem returns null.
     */
    public static class TabPagerAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {
        private List<Pair<String, Fragment>> tabs;
        private LayoutInflater inflater;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public TabPagerAdapter(Context context, FragmentManager fragmentManager, List<Pair<String, Fragment>> list) {
            super(fragmentManager);
            inflater = LayoutInflater.from(context);
            tabs = list;
        }

        public void setTabTitle(int pos, String title) {
            Pair<String, Fragment> pair = tabs.get(pos);
            tabs.set(pos, Pair.create(title, pair.second));
            // Only the tabs are redrawn: rebuilding the pages would create each page again, and a
            // page's first load sets its title, so the pages would load without end.
            getIndicator().notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        /**
         * Reuses convertView when given; otherwise it inflates the tab layout. The cast assumes
         * the layout's root is a TextView.
         */
        @Override
        public View getTabView(int index, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_skin_diy_tab_top, parent, false);
            } else {
                view = convertView;
            }

            TextView tabTitleView = (TextView)view;
            DensityUtils.autoScaleText(tabTitleView);
            tabTitleView.setText(tabs.get(index).first);
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs == null ? null : tabs.get(position).second;
        }

        /**
         * POSITION_NONE makes any full adapter refresh drop and re-add every page. That is why
         * setTabTitle refreshes only the indicator.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Opens this screen. A context that is no activity starts it in a new task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SkinDIYMyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
