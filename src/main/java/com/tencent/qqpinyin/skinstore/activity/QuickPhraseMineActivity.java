/*
 * Shows the current user's profile header above a list fragment and fades in a title bar as the
 * page scrolls. onCreate builds the header, the fade listener and the bottom bar, then attaches
 * the fragment and registers it as the scroll child of the ScrollableLayout. The profile views are
 * rebuilt on every resume and after a successful result for request 5, and the hosted page is
 * asked to reload on resume. The fragment side drives the bottom delete bar through
 * updateDeleteButton. Taps on profile items route to the home screen, and launch or start open
 * this screen.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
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
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.skinstore.callback.PageStateView;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseMineFragment;
import com.tencent.qqpinyin.skinstore.view.RoundedTransformationBuilder;
import com.tencent.qqpinyin.util.ColorStateUtils;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.widge.scrollableLayout.ScrollableLayout;
import com.tencent.qqpinyin.skinstore.widge.scrollableLayout.ScrollHelper;
import com.tencent.qqpinyin.util.ImageUtil;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QuickPhraseMineActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView titleView;
    private ScrollableLayout scrollableLayout;
    private View titleBackground;
    private TextView headerView;
    /**
     * The scroll listener measures titleHeight, anchorTop and iconTop lazily on the first scroll,
     * when layout is done; 0 means "not measured yet", so a value that really measures 0 is
     * measured again on each scroll.
     */
    private float titleHeight;
private float anchorTop;
/**
 * Scroll distance, in pixels past the 30 px offset, over which the title bar goes from transparent
 * to opaque; it equals anchorTop plus titleHeight.
 */
private float fadeDistance;
private float iconTop;
private ImageView iconView;
private ImageView avatarView;// 头像
private TextView nicknameView;// 昵称信息 title模块
private ImageView genderView;//性别图标
private TextView ageView;//年代信息 30后，40后
private TextView horoscopeView;// 星座信息
private TextView noAgeView;//没有年代信息的提示信息
private TextView noGenderView;//没有性別的提示信息
private TextView nameView;                // 用户已设置昵称， 昵称展示的 header
private TextView signView; // 签名的展示 header
    private TextView deleteButton;


    /**
     * Application context kept for resource lookups in updateDeleteButton, so it must be set
     * before that method runs.
     */
    private Context appContext;


    /**
     * 底部删除按钮 父布局
     */
    private View bottomBar;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quick_phrase_mine);
    appContext = getApplicationContext();
    // Applied to the root layout before any child views are looked up.
    AutoLayoutResolver.applyScaled(($(R.id.ll_quick_phrase_my)));

    // initBackButton also fills the profile views, which set headerView and iconView; the scroll
    // listener reads both fields when it measures.
    initBackButton();
    initScrollFade();
    initBottomBar();
    // On a fresh start a new fragment is added, and the cast assumes it implements
    // ScrollableChild; otherwise a ClassCastException is thrown.
    if (savedInstanceState == null) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(getApplicationContext(),
                QuickPhraseMineFragment.class.getName());
        transaction.replace(R.id.fl_quick_phrase_mine, fragment);
        transaction.commit();
        scrollableLayout.getHelper().setScrollableChild((ScrollHelper.ScrollableChild)fragment);
    } else {
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up rather than added again, and it is linked only if it has the right type.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_quick_phrase_mine);
        if (fragment instanceof ScrollHelper.ScrollableChild) {
            scrollableLayout.getHelper().setScrollableChild((ScrollHelper.ScrollableChild)fragment);
        }
    }
}

    private void initScrollFade() {
        scrollableLayout = (ScrollableLayout)$(R.id.sl_skin_diy_my);
        titleView = (TextView)$(R.id.tv_diy_my_title);
        titleBackground = $(R.id.v_diy_my_bg);
        // Title text and its background start fully transparent and become visible only through
        // the scroll listener.
        ViewCompat.setAlpha(titleView, 0.0f);
        ViewCompat.setAlpha(titleBackground, 0);
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScrollChanged(int currentY, int maxY) {
                // Height is taken from the title's top to its parent's bottom, so it covers the
                // whole title bar.
                if (QuickPhraseMineActivity.this.titleHeight == 0) {
                    QuickPhraseMineActivity.this.titleHeight = ((View)(titleView.getParent())).getBottom()
                            - titleView.getTop();
                    // fadeDistance is recomputed here and below because either of its two terms
                    // may be measured first.
                    fadeDistance = anchorTop + QuickPhraseMineActivity.this.titleHeight;
                }
                if (anchorTop == 0) {
                    anchorTop = headerView.getTop();
                    fadeDistance = anchorTop + QuickPhraseMineActivity.this.titleHeight;
                }
                if (iconTop == 0) {
                    iconTop = iconView.getTop();
                }
                // Example: with fadeDistance 200, a scroll of 130 gives (130 - 30) / 200 = 0.5,
                // and any scroll of 230 or more reaches 1. Only the upper bound is capped.
                float alpha = (currentY * 1f - 30) / fadeDistance * 1f;
                alpha = Math.min(1.0f, alpha);
                ViewCompat.setAlpha(titleView, alpha);
                ViewCompat.setAlpha(titleBackground, alpha );
            }
        });
    }

    private void initBackButton() {
        Context context = getApplicationContext();
        initProfileViews(context);
        ImageView backView = (ImageView) $(R.id.iv_diy_my_back);
        // Sets a pressed-state drawable built from the back icon; the click finishes the activity
        // in onClick.
        backView.setImageDrawable(BitmapDrawableUtils.createStatefulDrawableFromResource(this, R.drawable.ic_skin_diy_back, -1, Integer.MAX_VALUE));
        backView.setOnClickListener(this);
    }

    /**
     * 加载个人头像和信息
     * @param context
     */
    private void initProfileViews(Context context) {
        avatarView = (ImageView)$(R.id.iv_diy_my_icon);
        // iconView and avatarView point at the same ImageView.
        iconView = avatarView;

        genderView = (ImageView)$(R.id.iv_diy_my_gender);
        ageView = (TextView)$(R.id.tv_diy_my_age);
        horoscopeView = (TextView)$(R.id.tv_diy_my_horoscope);

        int radius = DensityUtils.dp2px(18.0f);
        // Each background gets its own drawable instance, so state changes on one view do not show
        // on the others.
        GradientDrawable gd = ColorStateUtils.createRoundedDrawable(0x33ffffff, radius);

        ViewUtils.setBackground(ageView, gd);
        GradientDrawable gd1 = ColorStateUtils.createRoundedDrawable(0x33ffffff, radius);
        ViewUtils.setBackground(horoscopeView, gd1);

        noGenderView = (TextView)$(R.id.tv_diy_my_nogender);
        noAgeView = (TextView)$(R.id.tv_diy_my_noage);

        nameView = (TextView)$(R.id.iv_diy_my_name);
        signView = (TextView)$(R.id.tv_diy_my_sign);

        signView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        genderView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        horoscopeView.setOnClickListener(this);
        noGenderView.setOnClickListener(this);
        noAgeView.setOnClickListener(this);
        ageView.setOnClickListener(this);

        // Same view id as titleView, so the fading title bar shows the user's nickname.
        nicknameView = (TextView)$(R.id.tv_diy_my_title);

        int spaceDrawablePadding = DensityUtils.dp2px(10.0f);
        signView.setCompoundDrawablePadding(spaceDrawablePadding);

        TextView tipView = (TextView)$(R.id.iv_diy_my_title);
        TextView descView = (TextView)$(R.id.tv_diy_my_desc);
        descView.setCompoundDrawablePadding(spaceDrawablePadding);

        descView.setOnClickListener(this);
        tipView.setOnClickListener(this);

        GradientDrawable gd2 = ColorStateUtils.createRoundedDrawable(0x33ffffff, radius);
        ViewUtils.setBackground(noGenderView, gd2);

        GradientDrawable gd3 = ColorStateUtils.createRoundedDrawable(0x33ffffff, radius);
        ViewUtils.setBackground(noAgeView, gd3);

        // The signed-out layout is used when there is no user, no sgid, or neither a local
        // portrait file nor a portrait URL; only then are the tip and description shown.
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getSgid()) ||
                (TextUtils.isEmpty(user.getPortraitFilePath())
                        && TextUtils.isEmpty(user.getPortraitUrl()))) {
            nameView.setVisibility(View.GONE);
            signView.setVisibility(View.GONE);

            genderView.setVisibility(View.GONE);
            noGenderView.setVisibility(View.GONE);
            noAgeView.setVisibility(View.GONE);
            ageView.setVisibility(View.GONE);
            horoscopeView.setVisibility(View.GONE);

            // headerView is the fade anchor, so the fade distance depends on which layout is
            // showing.
            headerView = tipView;

            tipView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            // Clears any nickname left from an earlier pass, since this method runs again on each
            // resume.
            nicknameView.setText("");

            // 未登录或没有头像时，使用默认头像
            int width = DensityUtils.dp2px(4.0f);
            int size = DensityUtils.dp2px(160.0f);
            RoundedTransformationBuilder pt = new RoundedTransformationBuilder();
            pt.borderColor(Color.WHITE);
            pt.borderWidth(width);
            pt.cornerRadius((float) size);
            pt.oval(true);

            Transformation topTransform = pt.build();
            // Oval crop with a 4 dp white border around the default icon, matching the transform
            // used in loadAvatar.
            Picasso.with(context).load(R.drawable.ic_user_default_icon).noPlaceholder().transform(topTransform).into(avatarView);
        } else {
            tipView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            signView.setVisibility(View.VISIBLE);

            headerView = nameView;

            loadAvatar(user);

            showName(user);
            showSignature(user);

            showGender(user);
            showBirthday(user);

        }

    }

    /**
     * Picks the avatar source in order: local file first, then download from the URL; with neither
     * set, nothing is loaded here. The fallback resource depends on login type.
     */
    private void loadAvatar(final User user) {
        int width = DensityUtils.dp2px(4.0f);
        int size = DensityUtils.dp2px(160.0f);
        RoundedTransformationBuilder pt = new RoundedTransformationBuilder();
        pt.borderColor(Color.WHITE);
        pt.borderWidth(width);
        pt.cornerRadius((float) size);
        pt.oval(true);

        final Transformation topTransform = pt.build();
        final Context context = getApplicationContext();
        String portraitFilePath = user.getPortraitFilePath();
        String portraitUrl = user.getPortraitUrl();

        final int resId;

        // 登录类型为 2 时使用默认头像
        if (2 == user.getLoginType()) {
            resId = R.drawable.ic_user_default_icon;
        } else {
            resId = R.drawable.portrait_blue;
        }
        if (!TextUtils.isEmpty(portraitFilePath)) {
            // Evicts Picasso's memory cache for this file before loading it, so an overwritten
            // file is decoded again.
            Picasso.with(context).invalidate( new File(portraitFilePath));
            // 为了解决头像文件覆盖导致拿到的是缓存中的旧头像
            Picasso.with(context)
                    .load(new File(portraitFilePath))
                    .noPlaceholder().error(resId).transform(topTransform).fit()
                    .into(avatarView);
        } else if (!TextUtils.isEmpty(portraitUrl)) {
            final int finalResId = resId;
            // The handler runs on the main looper, so the Picasso calls inside it touch avatarView
            // on the UI thread.
            UserManager.getInstance().downloadIcon(false,
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // what == 0 loads the fallback resource; only login type 2 gets the
                            // oval border transform.
                            if (msg.what == 0) {
                                if (2 == user.getLoginType()) {
                                    Picasso.with(context)
                                            .load(finalResId).noPlaceholder()
                                            .transform(topTransform).fit()
                                            .into(avatarView);
                                } else {
                                    Picasso.with(context)
                                            .load(finalResId).noPlaceholder()
                                            .fit().into(avatarView);
                                }

                            } else {
                                // On success the download's result path is read from the current
                                // user again rather than from the user passed in.
                                User cachedUser = UserManager.getInstance().getCurrentUser();
                                String newFilePath = cachedUser.getPortraitFilePath();

                                // 为了解决头像文件覆盖导致拿到的是缓存中的旧头像
                                Picasso.with(context).invalidate(new File(newFilePath));
                                Picasso.with(context)
                                        .load(new File(newFilePath))
                                        .noPlaceholder().error(finalResId).transform(topTransform).fit().into(avatarView);
                            }
                        }
                    });
        }
    }

    private void showSignature(final User user) {
        if (!TextUtils.isEmpty(user.getSignature())) {
            String signature = user.getSignature();
            signView.setText(signature);
        } else {
            // An empty or null signature shows a placeholder string instead of a blank line.
            signView.setText(R.string.skin_diy_my_sign_empty);
        }
    }
    private void showName(final User user) {
        String name = user.getName();
        nameView.setText(name);
        // The nickname also goes into the title bar, since nicknameView is the title view.
        nicknameView.setText(name);
    }

    /**
     * Shows a decade label and a star sign parsed from a yyyy-MM-dd birthday, or the no-age hint
     * when the birthday is empty or does not parse. Example: "1992-04-25" gives "90后" and the sign
     * for April 25.
     */
    private void showBirthday(final User user) {
        String birthday = user.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            SimpleDateFormat formatter    = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Visibility is switched before parsing, and the catch block restores the hint
                // state if parsing fails.
                noAgeView.setVisibility(View.GONE);
                ageView.setVisibility(View.VISIBLE);
                horoscopeView.setVisibility(View.VISIBLE);


                Date date = formatter.parse(birthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // 出生年,月,日
                int year = calendar.get(Calendar.YEAR);
                // Calendar months start at 0, so 1 is added to get the 1–12 month that
                // getConstellation expects.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // 年代信息
                String age = getDecadeLabel(year);
                ageView.setText(age);

                // 星座信息
                String horoscope = getConstellation(month, day);
                horoscopeView.setText(horoscope);
            } catch (ParseException e) {
                e.printStackTrace();
                noAgeView.setVisibility(View.VISIBLE);
                ageView.setVisibility(View.GONE);
                horoscopeView.setVisibility(View.GONE);
            }
        } else {
            noAgeView.setVisibility(View.VISIBLE);
            ageView.setVisibility(View.GONE);
            horoscopeView.setVisibility(View.GONE);
        }
    }

    private void showGender(final User user) {
        // 0 shows the female icon, 1 the male icon, and anything else hides the icon and shows the
        // hint. Cases 0 and 1 set the image and show genderView.
        switch (user.getGender()) {
            case 0:
                genderView.setImageResource(R.drawable.ic_user_gender_female);
                genderView.setVisibility(View.VISIBLE);
                noGenderView.setVisibility(View.GONE);
                break;
            case 1:
                genderView.setImageResource(R.drawable.ic_user_gender_male);
                genderView.setVisibility(View.VISIBLE);
                noGenderView.setVisibility(View.GONE);
                break;
            default:
                genderView.setVisibility(View.GONE);
                noGenderView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Rounds the last two digits of the year down to the nearest half decade. Example: 1987 gives
     * mod 87, base 8, ones 7 → 5, so "85"; 2003 gives base 0, ones 0, so "00".
     */
    private static String getDecadeLabel(int year) {
        int mod = year % 100;
        int base = mod / 10;
        int  ones = mod % 10;
        if (ones >= 5) {
            ones = 5;
        } else {
            ones = 0;
        }

        StringBuilder sb = new StringBuilder();
        // base is a single digit, so a year like 2003 still yields two digits and no zero padding
        // is needed.
        sb.append(base).append(ones).append("后");
        return sb.toString();
    }

    /**
     * 日期转星座<br>
     */
    private static String getConstellation(int month, int day) {
        String[] constellationArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
                "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        // Entry i is the first day of month i+1 that belongs to the next sign. Example: month 3,
        // day 25: edge 21, 25 ≥ 21, so index 3; day 10 stays at index 2.
        int[] constellationEdgeDay = {21, 20, 21, 21, 22, 22, 23, 24, 24, 24, 23, 22};
        // month must be 1–12, or the array index goes out of range. December on or after its edge
        // day returns index 12, whose entry repeats index 0, so the year wraps.
        if (day < constellationEdgeDay[month - 1]) {
            return constellationArr[month - 1];
        } else {
            return constellationArr[month];
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Back finishes the screen, and every listed profile item opens the home screen. Any other
        // id, including views registered in initProfileViews or initBottomBar but not listed here,
        // does nothing.
        switch (viewId) {
            case R.id.iv_diy_my_back:
                finish();
                break;
            case R.id.iv_diy_my_gender:
            case R.id.iv_diy_my_icon:
            case R.id.iv_diy_my_name:
            case R.id.tv_diy_my_age:
            case R.id.tv_diy_my_horoscope:
            case R.id.tv_diy_my_noage:
            case R.id.tv_diy_my_nogender:
            case R.id.tv_diy_my_sign:
                openHome();
                break;
            default:
                break;
        }
    }

    private void openHome() {
        // Opens the home route in a new task with clear-top and passes key_index 6 to the target.
        RouterBus.getInstance()
                .build("home://HomeActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .with("key_index", 6)
                .navigation(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the header only for request code 5 with RESULT_OK; other results leave it as it
        // is.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            initProfileViews(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the profile so changes made on other screens show up when the user returns.
        initProfileViews(getApplicationContext());
        // The page loads its list when its host asks, as the home mine tab asks its pages.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fl_quick_phrase_mine);
        // reload(false) runs only when the hosted fragment implements PageStateView.
        if (page instanceof PageStateView) {
            ((PageStateView) page).reload(false);
        }
    }


    private void initBottomBar() {
        bottomBar = $(R.id.fl_quick_phrase_mine_bottom);
        TextView cancelButton = (TextView) $(R.id.tv_quick_phrase_mine_cancel);
        deleteButton = (TextView) $(R.id.tv_quick_phrase_mine_del);

        // Enabled and disabled text colours for the delete button, so setEnabled in
        // updateDeleteButton changes how it looks.
        ColorStateList textColor = ColorStateUtils.createColorStateList(0xfff03939, 0x4df03939);
        deleteButton.setTextColor(textColor);
        // Pressed state is white blended with a light translucent black; both buttons get their
        // own drawable built from it.
        int pressedColor = ColorStateUtils.blendColor(-1, 0x0d000000);
        StateListDrawable cancelBackground = ColorStateUtils.createPressedDrawable(-1, pressedColor);

        cancelButton.setOnClickListener(this);
        ViewUtils.setBackground(cancelButton, cancelBackground);
        deleteButton.setOnClickListener(this);
        StateListDrawable deleteBackground = ColorStateUtils.createPressedDrawable(-1, pressedColor);
        ViewUtils.setBackground(deleteButton, deleteBackground);

    }


    /**
     * Enables delete only when count > 0 and then shows the count in the label, for example 3
     * gives the formatted "skin_diy_my_del" text; 0 or a negative count shows the plain delete
     * text. The bar shows only in edit mode. deleteButton and appContext must already be set by
     * onCreate.
     */
    public void updateDeleteButton(boolean isEditMode, int count) {
        boolean enableDelete = count > 0;
        deleteButton.setEnabled(enableDelete);

        String deleteText;
        if (count > 0) {
            deleteText = appContext.getResources().getString(
                    R.string.skin_diy_my_del, count);
        } else {
            deleteText = appContext.getResources().getString(
                    R.string.delete);
        }
        if (null != deleteButton) {
            deleteButton.setText(deleteText);
        }
        if(null != bottomBar){
            bottomBar.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * With no signed-in user or an empty sgid this starts login instead, and both callbacks are
     * empty, so a successful login does not open this screen; the user has to call launch again.
     */
    public static void  launch(final Activity activity) {
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            AccountManager.getInstance(activity).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {

                }

                @Override
                public void handleLoginError(int code, String message) {

                }
            });
        } else {
            activity.startActivity(new Intent(activity, QuickPhraseMineActivity.class));
        }
    }


    /**
     * Opens this screen. A context that is no activity starts it in a new task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, QuickPhraseMineActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an activity; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
