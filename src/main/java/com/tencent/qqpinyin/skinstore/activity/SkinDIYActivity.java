/*
 * Hosts the keyboard-skin editor. A five-tab pager of option fragments drives a live
 * CustomKeyboardView preview, and a separate seek-bar fragment below the pager is swapped on every
 * tab change. The fragments call back through the SkinDiyView and ColorSettingView setters, which
 * update the preview, keep slider positions in fields and raise mIsChanged, so leaving or
 * switching category asks for confirmation first. Category 1 builds a colour skin and any other
 * value builds a wallpaper skin, and changeCategoery resets state and rebuilds the pages for
 * either. Pressing Done packs the preview into a skin directory, INI files and a zip on a
 * background task, and a main-thread Handler then completes the switch and opens the publish
 * screen.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovan.annotation.RouterSchema;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.common.api.LoginCallbackInterface;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.ThemeStatistics;
import com.tencent.qqpinyin.settings.KeyLayoutSize;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.settings.SkinManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.adapter.AdapterHelper;
import com.tencent.qqpinyin.skinstore.adapter.QuickAdapter;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYData;
import com.tencent.qqpinyin.skinstore.bean.SkinDIYTagList;
import com.tencent.qqpinyin.skinstore.bean.SkinDetailBean;
import com.tencent.qqpinyin.skinstore.bean.SkinStoreInfo;
import com.tencent.qqpinyin.skinstore.bean.SkinUploadData;
import com.tencent.qqpinyin.skinstore.database.SkinDiyDataManager;
import com.tencent.qqpinyin.skinstore.database.SkinTagDao;
import com.tencent.qqpinyin.skinstore.fragment.SkinColorSeekBarFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYAnimationFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYBgFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYColorBgFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYColorKeyFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYFontFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYKeyFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYSeekBarFragment;
import com.tencent.qqpinyin.skinstore.fragment.SkinDIYSoundFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.CheckableView;
import com.tencent.qqpinyin.skinstore.fragment.callback.ColorSettingView;
import com.tencent.qqpinyin.skinstore.fragment.callback.SkinDiyView;
import com.tencent.qqpinyin.skinstore.helper.DensityUtils;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.keyboard.CustomKeyboard;
import com.tencent.qqpinyin.skinstore.keyboard.CustomKeyboardView;
import com.tencent.qqpinyin.skinstore.keyboard.IniFile;
import com.tencent.qqpinyin.skinstore.keyboard.KeyboardBgConfig;
import com.tencent.qqpinyin.skinstore.keyboard.KeySkinStyle;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubblePopupWindow;
import com.tencent.qqpinyin.skinstore.widge.bubbleview.BubbleTextView;
import com.tencent.qqpinyin.skinstore.widge.indicator.IndicatorPagerHelper;
import com.tencent.qqpinyin.skinstore.widge.indicator.ScrollIndicatorView;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.indicator.transition.IndicatorColorBuilder;
import com.tencent.qqpinyin.task.TaskExecutor;
import com.tencent.qqpinyin.util.AppPackageUtil;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.DebounceChecker;
import com.tencent.qqpinyin.util.FileUtils;
import com.tencent.qqpinyin.util.PrefUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.WindowUtil;
import com.tencent.qqpinyin.util.ZipUtil;
import com.tencent.qqpinyin.util.blur.BlurUtils;
import com.tencent.qqpinyin.widget.ShadowLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Started through the router schema or the startAction helpers. Both routes hand over extras that
 * onCreate reads, and each int it reads defaults to 0 when missing.
 */
@RouterSchema("skin://SkinDIYActivity")
public class SkinDIYActivity extends BaseFragmentActivity implements View.OnClickListener,
        SkinDiyView, ColorSettingView {
    /**
     * Four divider views toggled by the page-change listener. Selecting tab k hides mLine k and
     * mLine k+1 where they exist; for example, tab 2 hides mLine2 and mLine3.
     */
    private View mLine1, mLine2, mLine3, mLine4;
    private ViewPager mViewPager;
    private PDAdapter mViewPagerAdapter;
    private IndicatorPagerHelper mIndicatorViewPager;
    private TextView mTvDiyDon;
    private CustomKeyboardView mKeyboardView;
    /**
     * Words chosen for special text colour on the colour font tab. setSpecialTextColor replaces
     * the whole list, and it is passed back to the seek-bar fragment as the words argument.
     */
    private ArrayList<String> mSelectedWords = new ArrayList<>();
    private TextView mTvTitle;
    private Drawable mDrArrowDown;
    private Drawable mDrArrowUp;
    /**
     * Category switch popup, built on its first showing and reused afterwards. mQuickAdapter keeps
     * its rows so the checked flag can be moved later.
     */
    private PopupWindow mSwitchPopupWindow;
    private QuickAdapter<SkinTypeItem> mQuickAdapter;
    /**
     * Bubble hint under the title, created lazily. It is shown only until its preference flag has
     * been stored.
     */
    private BubblePopupWindow mBubblePopupWindow;

    /**
     * Row model for the category popup. checked marks the category in use and is flipped in place
     * when the user switches.
     */
    public static class SkinTypeItem {
        public String title;
        public boolean checked;

        public SkinTypeItem(String title, boolean checked) {
            this.title = title;
            this.checked = checked;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setContentView(R.layout.activity_skin_diy);
        // mContext is the application context; the DIY data save and the bubble sizing below both
        // use it.
        mContext = getApplicationContext();

        // Restored state takes precedence over the launching intent. onSaveInstanceState writes
        // the same keys, so both sources are read the same way below.
        Bundle bundle = savedInstanceState;
        if (savedInstanceState == null) {
            bundle = getIntent().getExtras();
        }

        // mType serves two purposes. It is the tab opened first through setCurrentItem, and for
        // wallpaper skins it picks which page fragment receives id and iconType in initDatas.
        mType = bundle.getInt("type", 0);
        mFrom = bundle.getInt("from", 0);
        int category = bundle.getInt("category", 0);
        mId = bundle.getInt("id", 0);
        mIconType = bundle.getInt("iconType", 0);
        // A colour-category launch forces iconType to 4 whatever the extra says. After a restore
        // the saved category is 1 again, so the override repeats.
        if (category == 1) {
            mIconType = 4;
        }
        mSkinCategory = category;
        // mIsFirst and mIsChangeBg start true. mIsChangeBg is used up the first time tab 1 is
        // selected in the page-change listener.
        mIsFirst = true;
        mResultPath = bundle.getString("image_uri");
        mainColor = bundle.getInt("main_color", 0);
        toolbarColor = bundle.getInt("toolbar_color", 0);
        coverPath = bundle.getString("result_cover");
        mIsChangeBg = true;
        // initView has to run after the fields above are set, because it calls changeCategoery,
        // which reads mSkinCategory, mType and the image extras.
        initView();
        // A stored version of 0 means no DIY source data has been saved yet, so it is fetched now.
        // Any later version skips this request.
        if (SettingsManager.getInstance().getDiyDataVersion() == 0) { //这个数据项是从无到有的情况
            SkinStoreManager.loadDiySources(new JsonDataParser<SkinDIYData>() {

                @Override
                public SkinDIYData parseResult(SkinDIYData ret) throws AppException {
                    return handleData(ret);
                }

                // Saves only when the server version is newer than the stored one and the
                // background list is non-empty. An empty list returns before the version is
                // stored, so the fetch runs again on the next launch.
                public SkinDIYData handleData(SkinDIYData result) throws AppException {
                    if (result != null) {
                        long lastClientVersion = SettingsManager.getInstance().getDiyDataVersion();
                        if (result.version > lastClientVersion) {
                            if (!CollectionUtils.isNotEmpty(result.backgrounds)) {
                                return super.parseResult(result);
                            }
                            // The version is recorded only after saveAll has returned, so the
                            // stored version never runs ahead of the saved data.
                            SkinDiyDataManager.getInstance(mContext).saveAll(result);
                            SettingsManager.getInstance().setDiyDataVersion(result.version);
                        }
                    }
                    return super.parseResult(result);
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                }
            });
        }
        // Tag labels follow the same rule: they are fetched only while the stored tag version is
        // 0.
        if (SettingsManager.getInstance().getSkinTagVersion() == 0) {
            SkinStoreManager.loadLabelList(new JsonDataParser<SkinDIYTagList>() {

                @Override
                public SkinDIYTagList parseResult(SkinDIYTagList ret) throws AppException {
                    return handleTags(ret);
                }

                // saveTags receives the version together with the tags. A null-safe empty check
                // means an empty tag list stores nothing.
                public SkinDIYTagList handleTags(SkinDIYTagList result) throws AppException {
                    if (CollectionUtils.isNotEmpty(result.tags)) {
                        SkinTagDao.getInstance(getApplicationContext()).saveTags(result.tags, result.version);
                    }
                    return super.parseResult(result);
                }

                @Override
                public void onError(AppException e) {
                    super.onError(e);
                }
            });
        }
        // Statistics get a user id only when someone is signed in with a non-empty id.
        User user = UserManager.getInstance().getCurrentUser();
        if (user != null && !android.text.TextUtils.isEmpty(user.getUserId())) {
            ThemeStatistics.getInstance().recordDiyUserId(user.getUserId(), user.getName());
        }
        com.tencent.qqpinyin.report.sogou.PingbackLogger.logEvent(new String[]{"c29"});
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read in onCreate. mSkinCategory is saved under category, so a
        // restore reopens the category currently in use, not the one the activity was launched
        // with.
        super.onSaveInstanceState(outState);
        outState.putInt("type", mType);
        outState.putInt("from", mFrom);
        outState.putInt("category", mSkinCategory);
        outState.putInt("id", mId);
        outState.putInt("iconType", mIconType);
        outState.putString("image_uri", mResultPath);
        outState.putInt("main_color", mainColor);
        outState.putInt("toolbar_color", toolbarColor);
        outState.putString("result_cover", coverPath);
    }

    /**
     * Shows the category switch list under the title. category marks the row to check, but only on
     * the first build: later calls reuse the adapter, whose checks are moved by the item click or
     * the confirm dialog.
     */
    private void showPopupWindow(Context context, View anchor, int category) {
        // Dismissing first means a repeated tap cannot stack a second showing. The window object
        // itself is kept for reuse.
        if (mSwitchPopupWindow != null) {
            mSwitchPopupWindow.dismiss();
        }
        if (mSwitchPopupWindow == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.view_popup_skin_type_switch, null, false);
            mSwitchPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ListView lvSkinType = $(contentView, R.id.lv_skin_type_switch);
            AutoLayoutResolver.applyAdaptive(lvSkinType, false);
            // Corner radius, shadow radius and shadow offset are design sizes scaled through
            // AutoLayoutResolver, in the same way as the layout itself.
            int cornerRadius = AutoLayoutResolver.scaleHeight(10.0F);
            ShadowLayout slSkinType = $(contentView, R.id.sl_skin_type_switch);
            AutoLayoutResolver.applyAdaptive(slSkinType, false);
            int shadowRadius = AutoLayoutResolver.scaleHeight(20.0F);
            float shadowOffset = AutoLayoutResolver.scaleHeight(6.0F);
            slSkinType.setShadowInfo(0x33000000, shadowRadius, shadowOffset, shadowOffset, cornerRadius, 0xFFFFFFFF);
            DeprecatedViewHelper.setBackground(lvSkinType, DrawableFactory.createRoundedRect(0xFFFFFFFF, cornerRadius));
            List<SkinTypeItem> datas = new ArrayList<>();
            // One row per entry of skin_diy_title_label. The row index doubles as the category
            // number, so that array's order must match categories 0 and 1 as used everywhere else.
            String[] labels = context.getResources().getStringArray(R.array.skin_diy_title_label);
            for (int i = 0; i < labels.length; ++i) {
                datas.add(new SkinTypeItem(labels[i], category == i));
            }
            mQuickAdapter = new QuickAdapter<SkinTypeItem>(context, R.layout.view_popup_skin_type_item, datas) {
                @Override
                protected void convert(AdapterHelper helper, SkinTypeItem data, int position) {
                    bindItem(helper, data, position);
                }

                // The text uses a selected-state colour list, and the row's selected flag mirrors
                // checked. The checked row therefore shows the highlight colour together with its
                // tick view.
                protected void bindItem(AdapterHelper helper, SkinTypeItem data, int position) {
                    AutoLayoutResolver.applyAdaptive(helper.getConvertView(), false);
                    helper.setTextColor(R.id.tv_skin_type_name, DrawableFactory.createTextColorList(0xFF3C4048, 0xFF3399FF, 0xFF3399FF, 0xFF3399FF));
                    helper.setText(R.id.tv_skin_type_name, data.title);
                    helper.setVisible(R.id.tv_skin_type_checked, data.checked);
                    TextView tvSkinTypeName = helper.getView(R.id.tv_skin_type_name);
                    tvSkinTypeName.setSelected(data.checked);
                }
            };
            lvSkinType.setAdapter(mQuickAdapter);
            lvSkinType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking the current category only closes the popup. Otherwise, unsaved edits
                    // (mIsChanged) go through the confirmation dialog with the row index as the
                    // new category. With no edits, the checks move and the category switches at
                    // once.
                    SkinTypeItem item = (SkinTypeItem) parent.getAdapter().getItem(position);
                    if (item.checked) {
                        mSwitchPopupWindow.dismiss();
                    } else {
                        mSwitchPopupWindow.dismiss();
                        if (mIsChanged) {
                            showExpActivityDialog(item, position);
                        } else {
                            if (mQuickAdapter != null && item != null) {
                                // Exactly one row ends up checked: the loop marks the row whose
                                // index equals position and clears all the others.
                                int index = 0;
                                for (SkinTypeItem skinTypeItem : mQuickAdapter.getData()) {
                                    skinTypeItem.checked = index == position;
                                    ++index;
                                }
                                mQuickAdapter.notifyDataSetChanged();
                            }
                            // mSkinCategory is set before changeCategoery, so the page listener
                            // and the pingbacks it triggers already see the new value.
                            mSkinCategory = position;
                            changeCategoery(position);
                        }
                    }
                }
            });
            // A focusable window with a non-null background lets touches outside it and Back
            // dismiss it. The dismiss listener then turns the title arrow back to pointing down.
            mSwitchPopupWindow.setFocusable(true);
            mSwitchPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mSwitchPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrArrowDown, null);
                }
            });
        }
        // Positioned in window coordinates, with the popup's top edge offsetY above the anchor's
        // bottom edge. For an anchor at y 100 with height 80, and an offset that scales to 28,
        // bodyY is 100 + 80 − 28 = 152.
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int offsetY = AutoLayoutResolver.scaleHeight(28.0F);
        int bodyY = location[1] + anchor.getHeight() - offsetY;
        mSwitchPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, bodyY);
        mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrArrowUp, null);
    }

    private void showBubbleTips(final View anchor) {
        // Returns at once when the flag is already true. The flag is written inside the posted
        // runnable, so it is only set when a show has actually been attempted.
        boolean is = PrefUtils.getBoolean(getApplicationContext(), "is_show_skin_diy_switch");
        if (is) {
            return;
        }
        if (mBubblePopupWindow == null) {
            View bubbleContainer = LayoutInflater.from(mContext).inflate(R.layout.view_diy_skin_switch_tips, null);
            BubbleTextView tvTip = (BubbleTextView) bubbleContainer.findViewById(R.id.tv_diy_skin_switch_tips);
            tvTip.setShadow(true, DensityUtils.dpToPx(mContext, 10.0F), DensityUtils.dpToPx(mContext, 3.0F), 0x21000000);
            mBubblePopupWindow = new BubblePopupWindow(bubbleContainer, tvTip);
        }

        // Posted to the anchor so that its size and position are read on a later main-loop pass,
        // after the view has been laid out.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                mBubblePopupWindow.setArrowPosition(0);
                int yOffset = DensityUtils.dpToPx(mContext, 17.0F);
                int width = DensityUtils.dpToPx(mContext, 150.0F);
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                mBubblePopupWindow.setFocusable(false);
                // Centres a fixed-width bubble under the anchor: x is the anchor's left edge plus
                // half the width difference. With the anchor at x 300 and 200 px wide, and a
                // bubble of 450 px, x is 300 + (200 − 450) / 2 = 175.
                WindowUtil.showPopupSafely(mBubblePopupWindow, anchor, Gravity.TOP | Gravity.LEFT, location[0] + (anchor.getWidth() - width) / 2, location[1] + anchor.getHeight() - yOffset);
                mBubblePopupWindow.dismissDelayed(2000L);
                PrefUtils.putBoolean(getApplicationContext(), "is_show_skin_diy_switch", true);
            }
        });
    }

    private void initView() {
        // Wires the title, Done and cancel buttons, the tab indicator and the pager. It then runs
        // changeCategoery for the starting category and offers the bubble hint.
        View v = $(R.id.ll_skin_diy_root);
        AutoLayoutResolver.applyAdaptive(v, false);
        TextView tvDiyBack = (TextView) $(R.id.tv_skin_diy_cancel);
        mTvDiyDon = (TextView) $(R.id.tv_skin_diy_done);
        mKeyboardView = (CustomKeyboardView) $(R.id.kv_keyboard);
        mTvTitle = $(R.id.tv_skin_diy_title);
        int iconSize = AutoLayoutResolver.scaleHeight(28.0F);
        mDrArrowDown = BitmapHelper.decodeResourceDrawable(getApplicationContext(), R.drawable.ic_skin_type_arrow_down, 1F, iconSize, iconSize);
        mDrArrowUp = BitmapHelper.decodeResourceDrawable(getApplicationContext(), R.drawable.ic_skin_type_arrow_up, 1F, iconSize, iconSize);
        mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrArrowDown, null);
        mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title tap is ignored while debouncing, or while any page fragment reports a
                // load in progress, so the category cannot change under a running load.
                if (DebounceChecker.isRepeatedCall()) {
                    return;
                }
                if (mIsBgLoadding || mIsKeyLoadding || mIsFontLoadding || mIsSoundLoadding
                        || mIsKeyAnimLoadding) {
                    return;
                }
                showPopupWindow(v.getContext(), v, mSkinCategory);
            }
        });
        // Both buttons share one blue with a half-transparent pressed state.
        ColorStateList clBack = ColorBlendUtils.createPressedColorStateList(
                0xFF3399FF, 0x7F3399FF);
        ColorStateList clDone = ColorBlendUtils.createPressedColorStateList(
                0xFF3399FF, 0x7F3399FF);
        tvDiyBack.setTextColor(clBack);
        mTvDiyDon.setTextColor(clDone);
        tvDiyBack.setOnClickListener(this);
        mTvDiyDon.setOnClickListener(this);

        ScrollIndicatorView indicatorView = (ScrollIndicatorView) $(R.id.vp_skin_diy_indicator);
        mViewPager = (ViewPager) $(R.id.vp_skin_diy_content);
        // Keeps fragments within three pages of the current one alive. From tab 0 that covers tabs
        // 0 to 3; from tab 2 it covers all five.
        mViewPager.setOffscreenPageLimit(3);
        int indicatorColor = Color.parseColor("#3399ff");
        int backgruoundColor = Color.parseColor("#ffffff");
        float cornerRadius = AutoLayoutResolver.scaleHeight(28.0F);
        // The indicator gets a white rounded body with a 2 px blue stroke, and the tab backgrounds
        // built by PDAdapter sit inside it.
        DeprecatedViewHelper.setBackground(indicatorView, DrawableFactory.createRoundedRectWithStroke(
                backgruoundColor,
                cornerRadius,
                indicatorColor,
                2
        ));
        indicatorView.setOnTransitionListener(new IndicatorColorBuilder()
                .setColor(indicatorColor, backgruoundColor)
        ); // 设置文字高亮颜色
        mIndicatorViewPager = new IndicatorPagerHelper(indicatorView, mViewPager);

        // The starting divider visibility matches tab 0 being selected, as in case 0 of the
        // page-change listener.
        mLine1 = $(R.id.v_skin_diy_line1);
        mLine2 = $(R.id.v_skin_diy_line2);
        mLine3 = $(R.id.v_skin_diy_line3);
        mLine4 = $(R.id.v_skin_diy_line4);
        mLine1.setVisibility(View.GONE);
        mLine2.setVisibility(View.VISIBLE);
        mLine3.setVisibility(View.VISIBLE);
        mLine4.setVisibility(View.VISIBLE);
        // Builds the pager for the starting category. changeCategoery depends on mTvTitle,
        // mIndicatorViewPager and the divider fields assigned above.
        changeCategoery(mSkinCategory);
        showBubbleTips(mTvTitle);
    }

    /**
     * Resets every editing field to the defaults for category, rebuilds the preview keyboard,
     * creates or refills the page fragments, installs the first tab's seek bar and jumps to tab
     * mType. It is called from initView and from both category switch paths, each time after
     * mSkinCategory already holds category.
     */
    private void changeCategoery(int category) {
        // Category 0 resets the wallpaper sliders. Any other value resets the three six-slot
        // colour progress arrays to the same defaults as their field initializers.
        if (category == 0) {
            mBgLightProgress = 50;
            mKeyAlphaProgress = 80;
            mFontColorProgress = 0;
            mFontGradientProgress = 50;
            mIsFirst = true;
        } else {
            mColorKeyProgress = new int[]{88, 50, 0, 50, 0, 50};
            mColorBgProgress = new int[]{88, 50, 13, 50, 0, 50};
            mColorFontProgress = new int[]{8, 50, 13, 50, 13, 50};
        }

        // Resets shared by both categories: the sound slider, the colour tab positions, the
        // exclusive toggle and the unsaved-change flag, so a fresh category starts out unmodified.
        mSoundProgress = 50;
        mColorKeyPosition = 0;
        mColorBgPosition = 0;
        mColorFontPosition = 0;
        mIsExclusiveOpen = false;
        mIsChanged = false;
        boolean isColorSkin = category == 1;
        // A secondary layout value of 2 selects the 26-key layout, and any other value selects the
        // 9-key one; for example, secondary 1 loads R.xml.key9.
        int secondary = KeyLayoutSize.fromSettings(SettingsManager.getInstance())
                .getSecondary();
        mIs26 = 2 == secondary;
        initKeyboardView(category, mIs26);
        int resId = isColorSkin ? R.string.skin_diy_title_color : R.string.skin_diy_title_wallpaper;
        mTvTitle.setText(resId);
        // The first call builds the adapter and the page listener. Later calls reuse mDatas, which
        // the adapter holds, by clearing and refilling it before notifying.
        if (mViewPagerAdapter == null) {
            mDatas = initDatas(this, category);
            mViewPagerAdapter = new PDAdapter(this, getSupportFragmentManager(),
                    mDatas);
            mIndicatorViewPager.setAdapter(mViewPagerAdapter);
            mIndicatorViewPager.setPageLimit(4);
            mIndicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorPagerHelper.OnIndicatorPageChangeListener() {
                @Override
                public void onIndicatorPageChange(View selectTab, int preItem, final int nextItem) {
                    // Selecting tab k hides the dividers touching it and logs a tab-specific
                    // pingback whose code depends on whether the colour category is active.
                    switch (nextItem) {
                        case 0:
                            mLine1.setVisibility(View.GONE);
                            mLine2.setVisibility(View.VISIBLE);
                            mLine3.setVisibility(View.VISIBLE);
                            mLine4.setVisibility(View.VISIBLE);
                            PingbackLogger.getInstance(getApplicationContext()).log(mSkinCategory == 1 ? "b883" : "b727");
                            break;
                        case 1:
                            mLine1.setVisibility(View.GONE);
                            mLine2.setVisibility(View.GONE);
                            mLine3.setVisibility(View.VISIBLE);
                            mLine4.setVisibility(View.VISIBLE);
                            PingbackLogger.getInstance(getApplicationContext()).log(mSkinCategory == 1 ? "b885" : "b729");
                            break;
                        case 2:
                            mLine1.setVisibility(View.VISIBLE);
                            mLine2.setVisibility(View.GONE);
                            mLine3.setVisibility(View.GONE);
                            mLine4.setVisibility(View.VISIBLE);
                            PingbackLogger.getInstance(getApplicationContext()).log(mSkinCategory == 1 ? "b884" : "b728");
                            break;
                        case 3:
                            mLine1.setVisibility(View.VISIBLE);
                            mLine2.setVisibility(View.VISIBLE);
                            mLine3.setVisibility(View.GONE);
                            mLine4.setVisibility(View.GONE);
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(mSkinCategory == 1 ? "b887" : "b809");
                            break;
                        case 4:
                            mLine1.setVisibility(View.VISIBLE);
                            mLine2.setVisibility(View.VISIBLE);
                            mLine3.setVisibility(View.VISIBLE);
                            mLine4.setVisibility(View.GONE);
                            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(mSkinCategory == 1 ? "b886" : "b730");
                            break;
                        default:
                            break;

                    }

                    // Pages that implement CheckableView and are not yet checked get
                    // setChecked(false). Tab 1 does this only once, while mIsChangeBg is true, and
                    // then clears the flag; the other tabs do it on every visit.
                    Fragment fragment = mViewPagerAdapter.getFragment(nextItem);
                    if (fragment != null && fragment instanceof CheckableView) {
                        CheckableView checkableView = (CheckableView) fragment;
                        if (!checkableView.isChecked()) {
                            if (nextItem == 1) {
                                if (mIsChangeBg) {
                                    checkableView.setChecked(false);
                                    mIsChangeBg = false;
                                }
                            } else {
                                checkableView.setChecked(false);
                            }
                        }
                    }

                    // The seek bar is swapped on a later main-loop pass, after the pager has
                    // finished this page change. nextItem is final so the runnable keeps its
                    // value.
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            initSeekbarFragmentByPosition(nextItem, mSkinCategory);
                        }
                    });
                }
            });
        } else {
            // mDatas is the same list object that was given to PDAdapter, so refilling it in place
            // changes the adapter's pages. getItemPosition returning POSITION_NONE then makes the
            // pager rebuild them.
            mDatas.clear();
            mDatas.addAll(initDatas(this, category));
            mViewPagerAdapter.notifyDataChanged();
        }

        // mPosition is never reassigned in this class and stays 0, so this installs the first
        // tab's seek bar with the freshly reset values.
        initSeekbarFragmentByPosition(mPosition, category);
        // Sets the sound value again after work already queued on the main loop has run, so the
        // category starts at 50 even if that work changed it.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                mSoundProgress = 50;
            }
        });
        // mType picks the opening tab. For colour skins, initDatas has already reset it to 0.
        mIndicatorViewPager.setCurrentItem(mType, true);
        // Only a wallpaper launch that carries an image path shows that image here. initDatas
        // empties mResultPath for colour skins, so this is skipped for them.
        if (!TextUtils.isEmpty(mResultPath)) {
            mKeyboardView.showPreview(mResultPath, mainColor, toolbarColor, coverPath);
        }
        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(category == 1 ? "b914" : "b719");
    }

    /**
     * Builds a new keyboard model for the chosen layout and attaches it to the preview. Key
     * previews are off, and the action listener's callbacks all do nothing. initManagers is passed
     * true for the 9-key layout.
     */
    private void initKeyboardView(int category, boolean mIs26) {
        mKeyboard = new CustomKeyboard(this, mIs26 ? R.xml.key26 : R.xml.key9);
        mKeyboardView.initManagers(!mIs26, category);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {

            }

            @Override
            public void onPress(int primaryCode) {

            }

            @Override
            public void onRelease(int primaryCode) {

            }

            @Override
            public void onText(CharSequence text) {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeUp() {

            }
        };
        mKeyboardView.setOnKeyboardActionListener(mKeyboardActionListener);
    }

    /**
     * Builds the argument bundle for the seek bar under the pager and replaces the fragment in
     * ll_skin_diy_seekbar_bg, tagged with the tab index as a string. Colour tabs 0 to 2 use
     * SkinColorSeekBarFragment with a six-slot progress array, the tab's position and the
     * preview's current colours. Every other case uses SkinDIYSeekBarFragment with a scalar
     * progress1, plus progress2 on the wallpaper font tab.
     */
    private void initSeekbarFragmentByPosition(int nextItem, int category) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment seekBarFragment;
        // isSpecialIndex starts true and every non-colour branch clears it, so it ends true only
        // for category 1 on tabs 0, 1 or 2.
        boolean isSpecialIndex = true;
        Bundle args = new Bundle();
        switch (nextItem) {
            case 0:
                if (category == 1) {
                    args.putIntArray("progress", mColorKeyProgress);
                    args.putInt("position", mColorKeyPosition);
                    if (mKeyboardView != null) {
                        // Colours are read from the preview only when it exists; otherwise the
                        // fragment gets no color key at all.
                        args.putIntArray("color", mKeyboardView.getKeyBgColor());
                    }
                } else {
                    isSpecialIndex = false;
                    args.putInt("progress1", mBgLightProgress);
                }
                break;
            case 1:
                if (category == 1) {
                    args.putIntArray("progress", mColorBgProgress);
                    if (mKeyboardView != null) {
                        args.putIntArray("color", mKeyboardView.getBgColor());
                    }
                    args.putInt("position", mColorBgPosition);
                } else {
                    isSpecialIndex = false;
                    args.putInt("progress1", mKeyAlphaProgress);
                }

                break;
            case 2:
                if (category == 1) {
                    args.putIntArray("progress", mColorFontProgress);
                    args.putInt("position", mColorFontPosition);
                    if (mKeyboardView != null) {
                        args.putIntArray("color", mKeyboardView.getKeyTextColor());
                        args.putInt("color2", mKeyboardView.getSpecialTextColor());
                    }
                    // The colour font bar also receives the layout, the exclusive-colour toggle
                    // and the chosen words, so it can rebuild its state.
                    args.putBoolean("is26", mIs26);
                    args.putBoolean("isOpen", mIsExclusiveOpen);
                    args.putStringArrayList("words", mSelectedWords);
                } else {
                    isSpecialIndex = false;
                    args.putInt("progress1", mFontColorProgress);
                    args.putInt("progress2", mFontGradientProgress);
                    args.putBoolean("isFirst", mIsFirst);
                }
                break;
            // Tabs 3 and 4 both pass the shared sound progress.
            case 3:
                isSpecialIndex = false;
                args.putInt("progress1", mSoundProgress);
                break;
            case 4:
                isSpecialIndex = false;
                args.putInt("progress1", mSoundProgress);
                break;
            default:
                isSpecialIndex = false;
                break;
        }

        if (category == 1 && isSpecialIndex) {
            seekBarFragment = Fragment.instantiate(this, SkinColorSeekBarFragment.class.getName(), args);
        } else {
            seekBarFragment = Fragment.instantiate(this, SkinDIYSeekBarFragment.class.getName(), args);
        }
        // commitAllowingStateLoss lets the swap run even after onSaveInstanceState. The values the
        // bar shows are kept in this activity's fields and are sent again on the next tab change.
        try {
            ft.replace(R.id.ll_skin_diy_seekbar_bg, seekBarFragment, nextItem + "");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the five page fragments with their titles in a fixed order: background, key, font,
     * key animation and sound. For colour skins the first two pages are SkinDIYColorKeyFragment
     * and then SkinDIYColorBgFragment. Both title arrays must hold at least five entries.
     */
    private List<Pair<String, Fragment>> initDatas(Context context, int category) {
        boolean isColorSkin = category == 1;
        List<Pair<String, Fragment>> items = new ArrayList<Pair<String, Fragment>>(5);
        Bundle bgArgs = new Bundle();
        Bundle keyArgs = new Bundle();
        Bundle fontArgs = new Bundle();
        Bundle keyAnimArgs = new Bundle();
        Bundle soundArgs = new Bundle();
        if (!isColorSkin) {
            // A wallpaper launch passes id, iconType and category only to the page named by mType;
            // for example, mType 2 gives the font page the preselected id. The image extras go to
            // page 0 only when mType is 0 and an image path is present.
            switch (mType) {
                case 0:
                    if (!TextUtils.isEmpty(mResultPath)) {
                        bgArgs.putInt("main_color", mainColor);
                        bgArgs.putInt("toolbar_color", toolbarColor);
                        bgArgs.putString("image_uri", mResultPath);
                        bgArgs.putString("result_cover", coverPath);
                    }
                    bgArgs.putInt("id", mId);
                    bgArgs.putInt("iconType", mIconType);
                    bgArgs.putInt("skin_category", category);
                    break;
                case 1:
                    keyArgs.putInt("id", mId);
                    keyArgs.putInt("iconType", mIconType);
                    keyArgs.putInt("skin_category", category);
                    break;
                case 2:
                    fontArgs.putInt("id", mId);
                    fontArgs.putInt("iconType", mIconType);
                    fontArgs.putInt("skin_category", category);
                    break;
                case 3:
                    keyAnimArgs.putInt("id", mId);
                    keyAnimArgs.putInt("iconType", mIconType);
                    keyAnimArgs.putInt("skin_category", category);
                    break;
                case 4:
                    soundArgs.putInt("id", mId);
                    soundArgs.putInt("iconType", mIconType);
                    soundArgs.putInt("skin_category", category);
                    break;
            }
        } else {
            // Colour skins drop all launch selection: tab 0, no id, no image, and mIsChangeBg
            // false, so the tab 1 one-shot in the page listener never fires.
            mType = 0;
            mId = 0;
            mResultPath = "";
            mainColor = 0;
            toolbarColor = 0;
            coverPath = "";
            mIsChangeBg = false;
            bgArgs.putInt("skin_category", category);
            keyArgs.putInt("skin_category", category);
            fontArgs.putInt("skin_category", category);
            keyAnimArgs.putInt("skin_category", category);
            soundArgs.putInt("skin_category", category);
        }

        // Titles come from a per-category string array read at indexes 0 to 4.
        int resId = isColorSkin ? R.array.skin_diy_color_cate : R.array.skin_diy_cate;

        Class clsBg = isColorSkin ? SkinDIYColorKeyFragment.class : SkinDIYBgFragment.class;
        Fragment fragBg = Fragment.instantiate(context, clsBg.getName(), bgArgs);
        Class clsKey = isColorSkin ? SkinDIYColorBgFragment.class : SkinDIYKeyFragment.class;
        Fragment fragKey = Fragment.instantiate(context, clsKey.getName(), keyArgs);
        Fragment fragFont = Fragment.instantiate(context, SkinDIYFontFragment.class.getName(), fontArgs);
        Fragment fragKeyAnim = Fragment.instantiate(context, SkinDIYAnimationFragment.class.getName(), keyAnimArgs);
        Fragment fragSound = Fragment.instantiate(context, SkinDIYSoundFragment.class.getName(), soundArgs);
        String[] stringArr = context.getResources().getStringArray(resId);
        items.add(Pair.create(stringArr[0], fragBg));
        items.add(Pair.create(stringArr[1], fragKey));
        items.add(Pair.create(stringArr[2], fragFont));
        items.add(Pair.create(stringArr[3], fragKeyAnim));
        items.add(Pair.create(stringArr[4], fragSound));
        return items;
    }

    /**
     * Pager adapter over the shared list of (title, fragment) pairs. getTabView styles the tabs as
     * one segmented bar with rounded outer ends.
     */
    public static class PDAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {
        private LayoutInflater inflater;
        private List<Pair<String, Fragment>> items;
        private int cornerRadius;
        private int startBgColor;
        private int endBgColor;

        public PDAdapter(Context context, FragmentManager fm, List<Pair<String, Fragment>> items) {
            super(fm);
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            cornerRadius = AutoLayoutResolver.scaleHeight(28.0F);
            startBgColor = ContextCompat.getColor(context, R.color.tab_top_diy_normal);
            endBgColor = ContextCompat.getColor(context, R.color.tab_top_diy_bg);
        }

        @Override
        public View getTabView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_tab_skin_diy, container, false);
                AutoLayoutResolver.applyAdaptive(convertView, false);
            }
            TextView textView = (TextView) convertView;
            if (textView != null) {
                final Pair<String, Fragment> item = items.get(position);
                textView.setText(item.first);
            }
            // Radii are laid out in GradientDrawable corner order (top-left, top-right,
            // bottom-right, bottom-left, each as x then y). The first tab therefore rounds only
            // its left corners, and the last tab only its right ones.
            if (position == 0) {
                float[] radii = new float[8];
                radii[0] = radii[1] = cornerRadius;
                radii[2] = 0;
                radii[3] = 0;
                radii[4] = 0;
                radii[5] = 0;
                radii[6] = cornerRadius;
                radii[7] = cornerRadius;
                GradientDrawable normalDrawable = DrawableFactory.createRoundedRectRadii(
                        startBgColor,
                        radii);
                GradientDrawable selectedDrawable = DrawableFactory.createRoundedRectRadii(
                        endBgColor,
                        radii);
                // Selected look: the normal shape underneath, and the selected colour on top,
                // inset 2 px on the left, top and bottom. This leaves a 2 px rim in the normal
                // colour, and with no right inset the fill runs into the next tab.
                Drawable selectorDrawable = new LayerDrawable(new Drawable[]{normalDrawable, new InsetDrawable(selectedDrawable, 2, 2, 0, 2)});
                DeprecatedViewHelper.setBackground(textView, DrawableFactory.createSelectedStateSelector(
                        selectorDrawable,
                        normalDrawable
                ));
            } else if (position == getCount() - 1) {
                float[] radii = new float[8];
                radii[0] = radii[1] = 0;
                radii[2] = cornerRadius;
                radii[3] = cornerRadius;
                radii[4] = cornerRadius;
                radii[5] = cornerRadius;
                radii[6] = 0;
                radii[7] = 0;
                GradientDrawable normalDrawable = DrawableFactory.createRoundedRectRadii(
                        startBgColor,
                        radii);
                GradientDrawable selectedDrawable = DrawableFactory.createRoundedRectRadii(
                        endBgColor,
                        radii);
                // Mirror of the first tab: there is no left inset, so the fill meets the previous
                // tab.
                Drawable selectorDrawable = new LayerDrawable(new Drawable[]{normalDrawable, new InsetDrawable(selectedDrawable, 0, 2, 2, 2)});
                DeprecatedViewHelper.setBackground(textView, DrawableFactory.createSelectedStateSelector(
                        selectorDrawable,
                        normalDrawable
                ));
            } else {
                // Middle tabs are square and inset only at top and bottom, so their fill joins
                // both neighbours.
                GradientDrawable normalDrawable = DrawableFactory.createRoundedRect(
                        startBgColor,
                        0
                );
                GradientDrawable selectedDrawable = DrawableFactory.createRoundedRect(
                        endBgColor,
                        0
                );
                Drawable selectorDrawable = new LayerDrawable(new Drawable[]{normalDrawable, new InsetDrawable(selectedDrawable, 0, 2, 0, 2)});
                DeprecatedViewHelper.setBackground(textView, DrawableFactory.createSelectedStateSelector(
                        selectorDrawable,
                        normalDrawable
                ));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            return items == null ? null : items.get(position).second;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that every page is stale after a data change, so a
            // category switch rebuilds all five pages from the refilled list.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /**
     * Slider values sent back to the seek-bar fragment on each tab change. Their initial values
     * match the resets in changeCategoery.
     */
    private int mBgLightProgress = 50;
    private int mKeyAlphaProgress = 80;
    private int mFontColorProgress;
    private int mFontGradientProgress = 50;
    private int mSoundProgress = 50;
    /**
     * Six-slot progress arrays for the colour key, background and font bars. setColorKeyProgress,
     * setColorBgProgress and setColorFontProgress replace them with the array the fragment sends.
     */
    private int[] mColorKeyProgress = new int[]{88, 50, 0, 50, 0, 50};
    private int[] mColorBgProgress = new int[]{88, 50, 13, 50, 0, 50};
    private int[] mColorFontProgress = new int[]{8, 50, 13, 50, 13, 50};
    private int mColorKeyPosition = 0;
    private int mColorBgPosition = 0;
    private int mColorFontPosition = 0;
    /**
     * True while the chosen key style is the standard one. While it holds, setBgInfo and resetBg
     * also reset the font sliders.
     */
    private boolean mIsStandardKey = true; //标准键盘
    private boolean mIs26;
    private int mPosition = 0;
    /**
     * mType, mId and mIconType come from the launch extras. initDatas sets mType and mId to 0 for
     * colour skins.
     */
    private int mType;
    private int mId;
    private int mIconType;
    private Dialog mProgressDialog;
    private String mResultPath;
    private boolean mIsExclusiveOpen;
    private int mSkinCategory;
    private List<Pair<String, Fragment>> mDatas;
    private boolean mIsFirst;
    /**
     * Load flags set by the page fragments. While any of them is true, the category popup and Done
     * do nothing.
     */
    private boolean mIsFontLoadding;
    private boolean mIsSoundLoadding;
    private boolean mIsKeyAnimLoadding;
    private boolean mIsBgLoadding;
    private boolean mIsKeyLoadding;
    /**
     * Raised by every callback that changes the preview and cleared by changeCategoery. It decides
     * whether a category switch needs confirmation.
     */
    private boolean mIsChanged;
    private boolean mIsChangeBg;
    private Dialog mExpActivityDialog;
    private int mFrom;
    private int mainColor;
    private int toolbarColor;
    private String coverPath;
    /**
     * Skin id taken from SkinManager on the first Done and reused on every later press, so retries
     * write to the same directory.
     */
    private long mSkinId;
    private CustomKeyboard mKeyboard;
    private Context mContext;
    private KeyboardView.OnKeyboardActionListener mKeyboardActionListener;
    /**
     * Source value reported by the background page. It is copied into the upload data and the
     * product-source statistics.
     */
    private int mBgSource;
    /**
     * Result of the background packing step, read by mHandler when the success message arrives.
     */
    private SkinUploadData mResultData;

    // Receives the result of the skin upload and switch started in installDIYSkin()
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Message 20 carries the new skin id as a Long in obj. The id is stored on
            // mResultData, the upload starts, pingbacks are logged, and the publish screen opens
            // before this activity finishes.
            if (what == 20) {
                mResultData.skinId = (Long) msg.obj;
                SkinManager.getInstance().uploadSkinData(mResultData);
                mKeyboardView.closing();
                hideProgress();
                PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log(mSkinCategory == 1 ? "b915" : "b696");
                if (mSkinCategory == 1 && mResultData.type == 1) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b918");
                }
                if (mResultData.isPhotograph == 1) {
                    PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b697");
                }
                SkinDIYPublishActivity.start(SkinDIYActivity.this, mResultData, "diy", mSkinCategory);
                finish();
            } else if (what == 22 || what == 24) {
                hideProgress();
                mTvDiyDon.setEnabled(true);
                mKeyboardView.startFade();
            }
        }
    };

    /**
     * Lazily builds a modal dialog that neither Back nor an outside tap closes, so only
     * hideProgress ends it. Showing is skipped while the activity is finishing, and exceptions
     * from show are caught and printed.
     */
    public void ShowProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.HotCateDictDialogStyle);
            mProgressDialog.setContentView(R.layout.dialog_skin_used_progress);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.getWindow().setGravity(Gravity.CENTER);
        }
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void hideProgress() {
        // Calls cancel rather than dismiss, so any cancel listener also fires. This is skipped
        // once the activity is finishing.
        if (mProgressDialog != null && !isFinishing()) {
            try {
                mProgressDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes the activity directly. It calls startFade on the preview and asks
        // for confirmation, and the dialog's OK button is what calls finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mKeyboardView != null) {
                mKeyboardView.startFade();
            }
            // Passing −1 selects the leave mode of the dialog rather than a category switch.
            showExpActivityDialog(null, -1);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_skin_diy_cancel) {
            showExpActivityDialog(null, -1);
        } else if (id == R.id.tv_skin_diy_done) {
            // Only Done is debounced; cancel opens the leave dialog on every tap.
            if (DebounceChecker.isRepeatedCall()) {
                return;
            }
            installDIYSkin();
        }
    }

    /**
     * Packs the current preview into a skin. It skips while any page is loading, builds a
     * SkinStoreInfo from the preview, and then on a background task writes files into a fresh skin
     * directory, zips it and fills a SkinUploadData. onPostExecute records statistics and, on a
     * TaskExecutor thread, installs and switches the skin. The outcome comes back through
     * mHandler.
     */
    private void installDIYSkin() {
        if (mIsBgLoadding || mIsKeyLoadding || mIsFontLoadding || mIsSoundLoadding || mIsKeyAnimLoadding) {
            return;
        }
        if (mSkinId == 0) {
            mSkinId = SkinManager.getInstance().getNextSkinId();
        }

        // The skin info is built from the preview's current state using the persistent mSkinId.
        final SkinStoreInfo skinStoreInfo = mKeyboardView.buildSkinInfo(mSkinId, mIconType, mFrom);
        // For colour skins, title holds the directory that is copied below. An empty title stops
        // packaging before anything is disabled, so Done stays usable.
        if (mSkinCategory == 1 && TextUtils.isEmpty(skinStoreInfo.title)) {
            return;
        }
        // The fade is cancelled and the view redrawn before getPreviewBitmap runs below.
        mKeyboardView.cancelFadeAndRedraw();
        // Done stays disabled until the handler reports codes 22 or 24, or the activity finishes.
        mTvDiyDon.setEnabled(false);
        ShowProgress();
        // Captured on the main thread and handed to the background task, which scales it, saves it
        // and may paint the portrait cover onto it.
        final Bitmap keyboardPReviewBitmap = mKeyboardView.getPreviewBitmap();
        if (mSkinCategory == 1) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b882");
        } else {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b723");
        }
        new HttpAsyncTask<SkinStoreInfo, Integer, SkinUploadData>() {
            @Override
            protected SkinUploadData doInBackground(SkinStoreInfo... params) {
                // SkinStoreInfo serves as a carrier. fileSize holds the skin id that names the
                // directory, the zip and skin_id, and the other fields hold file paths and
                // selection ids, mapped back below.
                SkinStoreInfo info = params[0];
                long id = info.fileSize;
                String skinOutDir = SkinManager.getInstance().getSkinDirectory(String.valueOf(id));
                // The directory is wiped first, so a retry with the same mSkinId starts from an
                // empty folder.
                FileUtils.deleteDirectoryRecursively(skinOutDir);
                // Wallpaper skins copy thumbUrl only when id is 0, plus the file at md5 when width
                // is 1, and copy intro only when rank is 0. Colour skins instead copy the
                // directory named in title, the bundled assets and a generated color_config.ini.
                if (mSkinCategory == 0) {
                    if (info.id == 0) {
                        FileUtils.copyFileToDirectoryAndApply(info.thumbUrl, skinOutDir);
                        if (info.width == 1 && !TextUtils.isEmpty(info.md5)) {
                            // The extra file keeps its own name. The substring from the last slash
                            // includes that slash, so /a/b/c.jpg yields /c.jpg, which is appended
                            // after the separator.
                            String md5Path = skinOutDir + File.separator + info.md5.substring(info.md5.lastIndexOf("/"));
                            FileUtils.copyFile(info.md5, md5Path);
                        }
                    }
                    if (info.rank == 0) {
                        FileUtils.copyFileToDirectoryAndApply(info.intro, skinOutDir);
                    }
                } else {
                    if (!TextUtils.isEmpty(info.title)) {
                        try {
                            FileUtils.copyDirectoryRecursive(info.title, skinOutDir);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mKeyboardView.getSkinDIYBgManager().copyAssetsTo(skinOutDir);
                    createColorConfigFile(getApplicationContext(), skinOutDir, mKeyboardView.getSkinDIYBgManager(), mKeyboardView.getSkinDIYKeyManager());
                }

                // previewUrl is copied for every category, but only when the category field is 0.
                if (info.category == 0) {
                    FileUtils.copyFileToDirectoryAndApply(info.previewUrl, skinOutDir);
                }

                Bitmap scaleToSize = keyboardPReviewBitmap;
                if (keyboardPReviewBitmap != null) {
                    // Previews wider than 720 px are scaled to a fixed 720 × 554; for example,
                    // 1080 × 831 becomes 720 × 554. Narrower previews are saved as captured.
                    if (keyboardPReviewBitmap.getWidth() > 720) {
                        scaleToSize = BitmapHelper.scaleBitmap(keyboardPReviewBitmap, 720, 554, false);
                    }
                }

                String skinOutFile = skinOutDir + File.separator + "preview.png";
                if (scaleToSize != null) {
                    FileUtils.saveBitmapWithQuality(skinOutFile, scaleToSize, 85);
                }
                // Both INI files are generated into the skin directory before it is zipped.
                createCommonConfigFile(getApplicationContext(), skinOutDir, info);
                createQQPhoneThemeFile(getApplicationContext(), id, info.status, skinOutDir, info.width, info.likes, mSkinCategory);

                // The zip is placed inside the directory it archives and named after the id; for
                // id 42 it is 42.zip in that directory.
                String zipPath = skinOutDir + File.separator + id + ".zip";
                ZipUtil.zipAbsolutePath(skinOutDir, zipPath);
                SkinUploadData skinUploadData = new SkinUploadData();
                // Values map back from the carrier: id, rank, category, status and downloads go
                // into bgId, keyId, fontId, soundId and animId. isSound is 1 for any positive
                // status.
                skinUploadData.bgId = info.id;
                skinUploadData.keyId = info.rank;
                skinUploadData.fontId = info.category;
                skinUploadData.soundId = info.status;
                skinUploadData.isSound = info.status > 0 ? 1 : 0;
                skinUploadData.isPhotograph = info.width;
                skinUploadData.height = info.height;
                skinUploadData.stars = info.stars;
                skinUploadData.zipPath = zipPath;
                skinUploadData.iconPath = skinOutFile;
                skinUploadData.type = info.type;
                skinUploadData.animId = info.downloads;
                skinUploadData.isAnimation = info.likes;
                skinUploadData.skinCategory = mSkinCategory;
                // When a file path is present in md5 and a preview was captured, a portrait cover
                // and a combined portrait preview are also written. The upload icon then switches
                // to the combined file.
                if (!TextUtils.isEmpty(info.md5) && scaleToSize != null) {
                    int imageWidth = BlurUtils.getImageWidth(info.md5);
                    Bitmap portraitCoverBitmap = null;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inMutable = true;
                    // Covers wider than 720 px are scaled to 720 × 554. Narrower covers are scaled
                    // to the preview's size only when the widths differ, so cover and preview line
                    // up when drawn at 0,0.
                    if (imageWidth > 720) {
                        Bitmap srcBitmap = BitmapFactory.decodeFile(info.md5, opts);
                        Bitmap bitmap = BitmapHelper.scaleBitmap(srcBitmap, 720, 554, true);
                        portraitCoverBitmap = bitmap;
                    } else {
                        Bitmap srcBitmap = BitmapFactory.decodeFile(info.md5, opts);
                        if (scaleToSize.getWidth() != srcBitmap.getWidth()) {
                            srcBitmap = BitmapHelper.scaleBitmap(srcBitmap,
                                    scaleToSize.getWidth(),
                                    scaleToSize.getHeight(),
                                    true);
                        }

                        portraitCoverBitmap = srcBitmap;
                    }

                    String portraitCoverFile = skinOutDir + File.separator + "portrait_cover.png";
                    FileUtils.saveBitmapWithQuality(portraitCoverFile, portraitCoverBitmap, 85);
                    // newBitmap is the preview bitmap object itself, not a copy. preview.png is
                    // therefore saved above before the cover is painted over it here.
                    Bitmap newBitmap = scaleToSize;
                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawBitmap(portraitCoverBitmap, 0, 0, null);
                    String portraitPreviewFile = skinOutDir + File.separator + "portrait_preview.png";
                    FileUtils.saveBitmapWithQuality(portraitPreviewFile, newBitmap, 85);
                    BitmapHelper.recycleBitmap(portraitCoverBitmap);
                    skinUploadData.iconPath = portraitPreviewFile;
                }
                // The creation time uses the device's default locale and time zone.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                skinUploadData.createTime = str;
                // Author fields stay unset when nobody is logged in. hasPhone is 1 only for a
                // non-empty phone number.
                User user = UserManager.getInstance().getLoggedInUser();
                if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                    skinUploadData.authorIcon = user.getPortraitUrl();
                    skinUploadData.authorId = user.getUserId();
                    skinUploadData.hasPhone = TextUtils.isEmpty(user.getPhoneNumber()) ? 0 : 1;
                }
                return skinUploadData;
            }

            @Override
            protected void onPostExecute(final SkinUploadData skinUploadData) {
                super.onPostExecute(skinUploadData);
                // The zip path is captured here so the worker runnable can use it.
                final String path = skinUploadData.zipPath;
                mResultData = skinUploadData;
                mResultData.bgSource = mBgSource;
                // Colour skins report under the colour statistics and other skins under the DIY
                // ones. The product source is recorded in both cases.
                if (mSkinCategory == 1) {
                    ThemeStatistics.getInstance().recordColorBg(String.valueOf(mResultData.bgId));
                    ThemeStatistics.getInstance().recordColorKey(String.valueOf(mResultData.keyId));
                    ThemeStatistics.getInstance().recordColorFont(String.valueOf(mResultData.fontId));
                    ThemeStatistics.getInstance().recordSkinSound(String.valueOf(mResultData.soundId));
                    ThemeStatistics.getInstance().recordColorAnim(String.valueOf(mResultData.animId));
                } else {
                    ThemeStatistics.getInstance().recordDiyBg(String.valueOf(mResultData.bgId));
                    ThemeStatistics.getInstance().recordDiyKey(String.valueOf(mResultData.keyId));
                    ThemeStatistics.getInstance().recordDiyFont(String.valueOf(mResultData.fontId));
                    ThemeStatistics.getInstance().recordDiySound(String.valueOf(mResultData.soundId));
                    ThemeStatistics.getInstance().recordDiyAnim(String.valueOf(mResultData.animId));
                }
                ThemeStatistics.getInstance().recordProductSource(mBgSource);
                // Install and switch run off the main thread. SkinManager reports back through
                // mHandler, and an empty id sends 24 so the UI resets.
                TaskExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        SkinDetailBean skinDetailBean = new SkinDetailBean();
                        skinDetailBean.authorId = mResultData.authorId;
                        skinDetailBean.authorIcon = mResultData.authorIcon;
                        skinDetailBean.is3d = mResultData.isPhotograph == 1;
                        skinDetailBean.isSelected = true;
                        // downloadSkinPreview receives the zip path and a detail bean marked as
                        // selected. The id string it returns picks the skin to switch to, and
                        // Long.decode also accepts hex or octal prefixes.
                        String id = SkinManager.getInstance().downloadSkinPreview(mHandler, path, skinDetailBean);
                        if (!TextUtils.isEmpty(id)) {
                            SkinManager.getInstance().switchSkinWithCallback(mHandler, Long.decode(id), false);
                        } else {
                            mHandler.sendEmptyMessage(24);
                        }
                    }
                });
            }
        }.execute(skinStoreInfo);
    }

    /**
     * Writes color_config.ini for a colour skin from the preview's background config and key
     * style. The indexes assume at least 2 entries from the border and key-state getters, 4 from
     * getLineColorHexes and 5 from getColorHexes. Getter and section names do not line up one to
     * one; for example, getLineColorHexes fills candidate_color, so match changes by section.
     */
    private void createColorConfigFile(Context context, String bgPath, KeyboardBgConfig manager, KeySkinStyle style) {
        IniFile iniFile = new IniFile();
        iniFile.setValue("general", "key_type", style.getSkinType());
        Map<String, String> bgConfigMap = manager.toConfigMap();
        for (Map.Entry<String, String> entry : bgConfigMap.entrySet()) {
            iniFile.setValue("bg", entry.getKey(), entry.getValue());
        }
        String[] keyTextHexes = style.getBorderColorHexes(false);
        iniFile.setValue("key_color", "normal", keyTextHexes[0]);
        iniFile.setValue("key_color", "press", keyTextHexes[1]);
        String[] funcTextHexes = style.getBorderColorHexes(true);
        iniFile.setValue("func_color", "normal", funcTextHexes[0]);
        iniFile.setValue("func_color", "press", funcTextHexes[1]);
        String[] keyStateHexes = style.getKeyStateColorHexes(false);
        iniFile.setValue("key_bg_color", "normal", keyStateHexes[0]);
        iniFile.setValue("key_bg_color", "press", keyStateHexes[1]);
        String[] funcStateHexes = style.getKeyStateColorHexes(true);
        iniFile.setValue("func_bg_color", "normal", funcStateHexes[0]);
        iniFile.setValue("func_bg_color", "press", funcStateHexes[1]);
        Map<String, String> jiXiangColorMap = style.getColorMap();
        for (Map.Entry<String, String> entry : jiXiangColorMap.entrySet()) {
            iniFile.setValue("balloon_color", entry.getKey(), entry.getValue());
        }
        iniFile.setValue("line_color", "color", style.getBgColorHex());
        String[] lineHexes = style.getLineColorHexes();
        iniFile.setValue("candidate_color", "first", lineHexes[0]);
        iniFile.setValue("candidate_color", "second", lineHexes[1]);
        iniFile.setValue("candidate_color", "press_bg", lineHexes[2]);
        iniFile.setValue("candidate_color", "disable", lineHexes[3]);
        String[] candidateHexes = style.getCandidateColorHexes();
        iniFile.setValue("toolbar_color", "normal", candidateHexes[0]);
        iniFile.setValue("toolbar_color", "press", candidateHexes[1]);

        String[] toolHexes = style.getColorHexes();
        iniFile.setValue("tool_board_color", "bg", toolHexes[0]);
        iniFile.setValue("tool_board_color", "icon", toolHexes[1]);
        iniFile.setValue("tool_board_color", "icon_press", toolHexes[2]);
        iniFile.setValue("tool_board_color", "item_bg_press", toolHexes[3]);
        iniFile.setValue("tool_board_color", "sub_text", toolHexes[4]);

        // toolbar_main_color reuses the first tool-board colour, and grid_color writes the normal
        // key-border colour for both states.
        iniFile.setValue("toolbar_main_color", "normal", toolHexes[0]);
        iniFile.setValue("grid_bg_color", "press", style.getFocusColorHex());
        iniFile.setValue("grid_color", "normal", keyTextHexes[0]);
        iniFile.setValue("grid_color", "press", keyTextHexes[0]);

        // Each key-colour entry becomes its own section holding a single normal value. A null or
        // empty map adds nothing.
        Map<String, String> keyColorMap = style.getKeyColorMap();
        if (CollectionUtils.isNotEmpty(keyColorMap)) {
            for (Map.Entry<String, String> entry : keyColorMap.entrySet()) {
                iniFile.setValue(entry.getKey(), "normal", entry.getValue());
            }
        }

        String colorConfigFile = bgPath + File.separator + "color_config.ini";
        File file = new File(colorConfigFile);
        iniFile.saveTo(file);
    }

    private void createQQPhoneThemeFile(Context context, long id, int status, String bgPath, int width, int likes, int category) {
        IniFile iniFile = new IniFile();
        // skin_type is 7 for colour skins and 6 otherwise. skin_name is a fixed prefix followed by
        // the id, and skin_author is empty when nobody is logged in.
        iniFile.setValue("General", "skin_type", category == 1 ? 7 : 6);
        iniFile.setValue("General", "skin_id", id);
        iniFile.setValue("General", "skin_name", "自定义" + id);
        User user = UserManager.getInstance().getLoggedInUser();
        iniFile.setValue("General", "skin_author", user != null ? user.getName() : "");
        // is_sound is 1 for any non-zero status, while is_photograph and is_animation take width
        // and likes unchanged.
        iniFile.setValue("General", "is_sound", status == 0 ? 0 : 1);
        iniFile.setValue("General", "is_photograph", width);
        iniFile.setValue("General", "is_animation", likes);
        iniFile.setValue("General", "version_low", AppPackageUtil.getAppVersion(context));
        iniFile.setValue("General", "square_preview", "preview.png");

        String qqphoneFile = bgPath + File.separator + "qqPhoneTheme.ini";
        File file = new File(qqphoneFile);
        iniFile.saveTo(file);
    }

    private void createCommonConfigFile(Context context, String bgPath, SkinStoreInfo info) {
        // Records the editor's selections from the carrier fields; for example, downloadCount
        // becomes Background_light and price becomes Key_alpha. Key_Style receives both name
        // (rank) and key_type (reviews).
        IniFile iniFile = new IniFile();
        iniFile.setValue("ToolBar_BG_Color", "color", info.author);
        iniFile.setValue("Text_Color", "type", info.iconUrl);
        iniFile.setValue("Text_Color", "color", info.packageName);
        iniFile.setValue("Background_light", "value", info.downloadCount);
        iniFile.setValue("Key_alpha", "value", info.price);
        iniFile.setValue("Keyboard_Bg_Type", "name", info.id);
        iniFile.setValue("Key_Style", "name", info.rank);
        iniFile.setValue("Font_Type", "name", info.category);
        iniFile.setValue("Sound_Type", "name", info.status);
        iniFile.setValue("Key_Style", "key_type", info.reviews);
        iniFile.setValue("Animation_Type", "name", info.downloads);

        String commonFile = bgPath + File.separator + "common_config.ini";
        File file = new File(commonFile);
        iniFile.saveTo(file);
    }

    public static void startAction(final Activity context, final int category, final int from) {
        // Starts the editor at once for a signed-in user. Otherwise it starts a login and opens
        // the editor from onSuccess; a failed login does nothing.
        Context appcationContext = context.getApplicationContext();
        if (RemoteServiceProxy.getInstance(appcationContext).isLogin()) {
            Intent intent = new Intent(context, SkinDIYActivity.class);
            // CLEAR_TOP reuses an existing instance by closing the activities above it in the
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("category", category);
            intent.putExtra("from", from);
            context.startActivity(intent);
        } else {
            RemoteServiceProxy.getInstance(appcationContext).login(appcationContext,
                    new LoginCallbackInterface.LoginCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            Intent intent = new Intent(context, SkinDIYActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("category", category);
                            intent.putExtra("from", from);
                            context.startActivity(intent);
                        }

                        @Override
                        public void onError(int retCode, String msg) throws RemoteException {}
                    }, false);
        }
    }

    public static void startAction(final Activity context, final int from) {
        // Opens category 0 with no type, id or iconType, so each of those defaults to 0 in
        // onCreate.
        startAction(context, 0, from);
    }

    public static void startAction(final Activity context, final int type, final int id, final int iconType) {
        // Launch form with an empty extras bundle.
        startAction(context, type, id, iconType, new Bundle());
    }

    public static void startAction(final Activity context, final int type, final int id, final int iconType, final Bundle extras) {
        // Returns quietly for a null activity. Extras are copied first and type, id and iconType
        // are put afterwards, so those three always override same-named keys in extras.
        if (context == null) {
            return;
        }
        Context appcationContext = context.getApplicationContext();
        if (RemoteServiceProxy.getInstance(appcationContext).isLogin()) {
            Intent intent = new Intent(context, SkinDIYActivity.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            intent.putExtra("type", type);
            intent.putExtra("id", id);
            intent.putExtra("iconType", iconType);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            RemoteServiceProxy.getInstance(appcationContext).login(appcationContext,
                    new LoginCallbackInterface.LoginCallbackStub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            Intent intent = new Intent(context, SkinDIYActivity.class);
                            if (extras != null) {
                                intent.putExtras(extras);
                            }
                            intent.putExtra("type", type);
                            intent.putExtra("id", id);
                            intent.putExtra("iconType", iconType);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            UserManager.getInstance().addHandler(null);
                        }

                        @Override
                        public void onError(int retCode, String msg) throws RemoteException {}
                    }, false);
        }
    }

    @Override
    public void setBgLightProgress(int progress, boolean refreshKey) {
        mBgLightProgress = progress;
        mKeyboardView.setBgLight(progress);
        if (refreshKey) {
            mIsChanged = true;
        }
    }

    @Override
    public void setKeyAlphaProgress(int progress, boolean refreshKey) {
        mKeyAlphaProgress = progress;
        mKeyboardView.setKeyAlpha(progress);
        if (refreshKey) {
            mIsChanged = true;
        }
    }

    @Override
    public void setFontColorProgress(int progress, boolean refreshKey) {
        mFontColorProgress = progress;
        if (refreshKey) {
            mIsChanged = true;
        }
    }

    @Override
    public void setFontGradientProgress(int progress, boolean refreshKey) {
        mFontGradientProgress = progress;
        if (refreshKey) {
            mIsChanged = true;
        }
    }

    @Override
    public void setSoundProgress(int progress, boolean refreshKey) {
        mSoundProgress = progress;
        if (mKeyboardView != null) {
            mKeyboardView.setSoundProgress(progress);
        }
        if (refreshKey) {
            mIsChanged = true;
        }
    }

    @Override
    public void changeBgPath(String bgResultPath, int mainColor, int toolbarColor, String bgCoverPath, boolean refreshFragmet) {
        if (mKeyboardView != null) {
            mKeyboardView.showPreview(bgResultPath, mainColor, toolbarColor, bgCoverPath);
            if (refreshFragmet) {
                mIndicatorViewPager.setCurrentItem(1, false);
            }
            mIsChanged = true;
        }

    }

    @Override
    public void setFontColor(int color) {
        mKeyboardView.setFontColor(color);
        mIsChanged = true;
    }

    @Override
    public void getMainColor(final ColorCallback callback) {
        mKeyboardView.post(new Runnable() {
            @Override
            public void run() {
                mKeyboardView.setColorCallback(callback);
            }
        });
    }


    public static interface ColorCallback {
        void onColorReady(final GradientInfo info);
    }

    /**
     * Holds either a solid colour or a gradient (orientation, colors, corner radius). solidColor
     * keeps −1 when the no-argument or gradient constructor is used.
     */
    public static class GradientInfo {
        public GradientInfo() {
        }

        public GradientInfo(int solidColor) {
            this.solidColor = solidColor;
        }

        public GradientInfo(GradientDrawable.Orientation orientation, int[] colors, int radius) {
            this.orientation = orientation;
            this.colors = colors;
            this.cornerRadius = radius;
        }

        public GradientDrawable.Orientation orientation;
        public int solidColor = -1;
        public int[] colors;
        public int cornerRadius;
    }

    @Override
    public void setBgInfo(int position, String path, String typeName) {
        if (mKeyboardView != null) {
            if (mIsStandardKey) {
                mFontColorProgress = 0;
                mFontGradientProgress = 50;
                mIsFirst = true;
            }
            mKeyboardView.applyBackground(position, path, typeName);
            mIsChanged = true;
        }
    }

    @Override
    public void resetBg() {
        if (mKeyboardView != null) {
            if (mIsStandardKey) {
                mFontColorProgress = 0;
                mFontGradientProgress = 50;
                mIsFirst = true;
            }
            mKeyboardView.resetKeys();
        }
    }

    @Override
    public void resetKey() {
        if (mKeyboardView != null) {
            mIsStandardKey = true;
            mKeyboardView.restoreDefaults();
        }
    }

    @Override
    public void resetFont() {
        if (mKeyboardView != null) {
            mKeyboardView.refreshFont();
        }
    }

    @Override
    public void resetSound() {
        if (mKeyboardView != null) {
            mKeyboardView.refreshSoundEffects();
        }
    }

    @Override
    public void resetKeyAnim() {
        if (mKeyboardView != null) {
            mKeyboardView.clearPreviewData();
        }
    }

    @Override
    public void setKeyInfo(int position, String path, String typeName, boolean isStandardKey) {
        if (mKeyboardView != null) {
            mIsStandardKey = isStandardKey;
            mKeyboardView.applyKeySkin(position, path, typeName, isStandardKey);
            mIsChanged = true;
        }
    }

    @Override
    public void setFontInfo(int position, String path, String typeName) {
        if (mKeyboardView != null) {
            mKeyboardView.applyFontSkin(position, path, typeName);
            mIsChanged = true;
        }
    }

    @Override
    public void setSoundInfo(int position, String path, String typeName) {
        if (mKeyboardView != null) {
            mKeyboardView.applySoundSkin(position, path, typeName);
            mIsChanged = true;
        }
    }

    @Override
    public void setKeyAnimInfo(int position, String path, String typeName) {
        if (mKeyboardView != null) {
            mKeyboardView.setPreviewData(position, path, typeName);
            mIsChanged = true;

        }
    }

    /**
     * One dialog serves two purposes. A category of 0 or more confirms switching to that index,
     * with skinTypeItem as its row, while −1 confirms leaving. The Dialog object is reused, but
     * its content and listeners are rebuilt on each call so they capture this call's arguments.
     */
    private void showExpActivityDialog(final SkinTypeItem skinTypeItem, final int category) {
        final boolean isSkinTypeSwitch = category >= 0;
        if (mExpActivityDialog == null) {
            mExpActivityDialog = new Dialog(this, R.style.ExpTagAlertDialogStyle);
        }
        // The leave pingback is logged when the dialog opens, and only for colour skins.
        if (!isSkinTypeSwitch && mSkinCategory == 1) {
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b879");
        }
        ViewGroup view = (ViewGroup) mExpActivityDialog.getWindow().getDecorView();
        View contentView = mExpActivityDialog.getLayoutInflater().inflate(R.layout.dialog_exp_activity_back, view, false);
        TextView tvMsg = (TextView) contentView.findViewById(R.id.tv_exp_activity_msg);
        tvMsg.setText(isSkinTypeSwitch ? R.string.skin_color_switch_title : R.string.skin_diy_back_title);
        TextView tvCancle = (TextView) contentView.findViewById(R.id.btn_exp_cancel);
        TextView tvOk = (TextView) contentView.findViewById(R.id.btn_exp_ok);
        tvCancle.setTextColor(Color.parseColor("#3399ff"));

        tvOk.setText(isSkinTypeSwitch ? R.string.skin_color_switch_ok : R.string.exp_ok);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSkinTypeSwitch) {
                    mExpActivityDialog.dismiss();
                } else {
                    if (mSkinCategory == 1) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b881");
                    }
                    mExpActivityDialog.dismiss();
                }
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming a switch moves the popup check to the chosen row, sets mSkinCategory
                // and rebuilds everything through changeCategoery, which also clears mIsChanged.
                if (isSkinTypeSwitch) {
                    if (mQuickAdapter != null && skinTypeItem != null) {
                        int index = 0;
                        for (SkinTypeItem skinTypeItem : mQuickAdapter.getData()) {
                            skinTypeItem.checked = index == category;
                            ++index;
                        }
                        mQuickAdapter.notifyDataSetChanged();
                    }
                    mSkinCategory = category;
                    changeCategoery(category);
                    mExpActivityDialog.dismiss();
                } else {
                    // Confirming leave logs a category-specific pingback and finishes without
                    // saving anything.
                    if (mSkinCategory == 1) {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b880");
                    } else {
                        PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b721");
                    }
                    mExpActivityDialog.dismiss();
                    finish();
                }
            }
        });
        mExpActivityDialog.setContentView(contentView,
                contentView.getLayoutParams());
        // Tapping outside dismisses the dialog like cancel, but logs no pingback.
        mExpActivityDialog.setCanceledOnTouchOutside(true);
        mExpActivityDialog.show();
    }


    @Override
    public void setIsChangeBg(boolean isChangeBg) {
        mIsChangeBg = isChangeBg;
    }

    @Override
    public void setIsBgLoadding(boolean isLoadding) {
        mIsBgLoadding = isLoadding;

    }

    @Override
    public void setIsKeyLoadding(boolean isLoadding) {
        mIsKeyLoadding = isLoadding;
    }

    @Override
    public void setIsFontLoadding(boolean isLoadding) {
        mIsFontLoadding = isLoadding;

    }

    @Override
    public void setIsSoundLoadding(boolean isLoadding) {
        mIsSoundLoadding = isLoadding;
    }

    @Override
    public void setIsKeyAnimLoadding(boolean isLoadding) {
        mIsKeyAnimLoadding = isLoadding;
    }

    @Override
    public Bitmap getKeyPreview() {
        return mKeyboardView.getKeyboardPReviewBitmap();
    }

    @Override
    public void setBgSource(int source) {
        mBgSource = source;
    }

    @Override
    public void setIsFirstFontSeekBar(boolean isFirst) {
        mIsFirst = isFirst;
    }

    @Override
    public void setDiyColorKeyStyle(int position) {
        mKeyboardView.setKeyStyle(position);
        mIsChanged = true;
    }

    @Override
    public void setDiyColorBgStyle(int position) {
        mKeyboardView.setBgStyle(position);
        mIsChanged = true;
    }

    @Override
    public void setColorKeyBgColor(int keyType, int color) {
        mKeyboardView.applyKeyColorOverride(keyType, color);
        mIsChanged = true;
    }

    @Override
    public void setColorKeyProgress(int[] progress, int position) {
        mColorKeyProgress = progress;
        mColorKeyPosition = position;
    }

    @Override
    public void setColorBgColor(int type, int color) {
        mKeyboardView.applyBgColor(type, color);
        if (mViewPagerAdapter != null) {
            Fragment fragment = mViewPagerAdapter.getFragment(1);
            if (fragment != null && fragment instanceof SkinDIYColorBgFragment) {
                SkinDIYColorBgFragment disBgFragment = (SkinDIYColorBgFragment) fragment;
                disBgFragment.setColors(type, color);
            }
        }
        mIsChanged = true;
    }

    @Override
    public void setColorBgProgress(int[] progress, int position) {
        mColorBgProgress = progress;
        mColorBgPosition = position;
    }

    @Override
    public void setColorFontTextColor(int type, int color) {
        mKeyboardView.setKeyColors(type, color);
        mIsChanged = true;
    }

    @Override
    public void setColorFontProgress(int[] progress, int position) {
        mColorFontProgress = progress;
        mColorFontPosition = position;
    }

    @Override
    public void setSpecialTextColor(ArrayList<String> selectedWords, int textColor) {
        mSelectedWords = selectedWords;
        mKeyboardView.setKeyImages(mSelectedWords, textColor);
        mIsChanged = true;
    }

    @Override
    public void setExclusiveIsOpen(boolean isOpen) {
        mIsExclusiveOpen = isOpen;
    }

////////////////////////////////////////////////////////////////////////////////
//  SDcard Permission Request.

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) { // 请求被打断的情况
            finish(); // 结束本次皮肤DIY操作.
            return;
        }
        // Only the first grant result is read. Any result other than denied retries
        // installDIYSkin.
        if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
            installDIYSkin();
        }
    }

    /**
     * Returns true only when storage is usable. Otherwise it requests permission on API 23 and
     * above, or shows a toast below that, and returns false.
     */
    private boolean requestSDCardPermission() {
        if (StorageUtil.isStorageAvailable(getApplicationContext())) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestTargetPermission();
        } else {
            this.showToast(R.string.sdcard_not_exist_skin_diy_fail);
        }

        return false;
    }

    private void requestTargetPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 仅仅 23~28 起作用
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return;
        }

        // Requests write access only when it is not already held, supplying a fallback explanation
        // strategy and a settings-prompt strategy.
        if (!PermissionUtils.hasPermission(AppContext.getAppContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.from(AppContext.getAppContext())
                    .request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setFallbackStrategy(new DelegatingStrategy(
                            "存储权限申请",
                            "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                    .setStrategy(new ActivityStrategy(
                            "存储权限申请",
                            "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                    .execute();
        }
    }

    /**
     * Empty: pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the framework's own handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

}
