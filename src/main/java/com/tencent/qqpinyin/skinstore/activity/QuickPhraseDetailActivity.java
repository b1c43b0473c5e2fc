/*
 * Shows the detail page of one quick-phrase category. It reads the category id from the launching
 * intent, hosts the word list fragment in a container, and fills the header when that fragment
 * reports the loaded category through onCategoryLoaded. That callback stores categoryDetail,
 * cateName and shareInfo, which the add button, the statistics and the share actions read later,
 * so they have no effect before the first load. Adding needs a signed-in user, then sends the add
 * request, saves the stored category locally and moves the button through loading, failed or
 * completed states. Author avatars are fetched in a background task and merged into one
 * overlapping strip, and two share targets set a flag that relaunches the screen on its next
 * start.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.app.api.quickphrase.IQuickPhraseInterface;
import com.tencent.qqpinyin.bitmap.BitmapFilter;
import com.tencent.qqpinyin.data.User;
import com.tencent.qqpinyin.data.UserManager;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.report.sogou.QuickPhraseStats;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCateShareBean;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCategoryDetail;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseUserInfo;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.StringHelper;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseAuthorFragment;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseDetailFragment;
import com.tencent.qqpinyin.skinstore.fragment.QuickPhraseShareDialogFragment;
import com.tencent.qqpinyin.skinstore.fragment.callback.QuickPhraseCategoryListener;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.http.JsonDataParser;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.manager.QuickPhraseShareHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinStoreManager;
import com.tencent.qqpinyin.skinstore.view.ImageOptionsBuilder;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.BorderTransformation;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.CollectionUtils;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.widget.ShadowLayout;

import java.util.ArrayList;
import java.util.List;

public class QuickPhraseDetailActivity extends BaseFragmentActivity implements View.OnClickListener, QuickPhraseCategoryListener {

    /**
     * Category id from the "cateId" extra. It is replaced by onNewIntent and passed on when
     * adding, when opening the author dialog and when relaunching from onStart.
     */
    private String cateId;
    private String cateName;
    /**
     * Set only by onCategoryLoaded, true when the detail has a non-empty user list. While it is
     * false, a click on the author view does nothing.
     */
    private boolean hasUsers;
    private boolean firstLoad; //标记是否第一次进入
    private String from; //从其他入口跳转而来，如“search”
    private ImageView shareView;
    private LoadingAndRetryManager loadAndRetryManager;

    private ShadowLayout shadowLayout;
    private ImageView iconView;
    /**
     * Last detail delivered by onCategoryLoaded. Its json, not the add response, is what
     * saveCategory writes locally, so an add attempted before any load fails.
     */
    QuickPhraseCategoryDetail categoryDetail;
    private TextView titleView;
    private TextView descView;
    private TextView authorView;
    private TextView downloadView;
    /**
     * Built from categoryDetail on each load. It stays null before the first load, and then the
     * share click does nothing. It is also handed to the try screen and to every share helper.
     */
    private QuickPhraseCateShareBean shareInfo;

    /**
     * Holds only the avatar task started most recently, so onDestroy can cancel it.
     */
    private HttpAsyncTask<String, Integer, Drawable> avatarTask;
    /**
     * Set by share positions 3 and 4. onStart consumes it and clears it, so each set causes one
     * relaunch.
     */
    private boolean relaunchOnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_phrase_detail);

        ImmersionBar.with(this)
                .statusBarView(R.id.status_bar_view)
                .statusBarColorInt(Color.BLACK)
                .statusBarDarkFont(false)
                .navigationBarColorInt(Color.WHITE)
                .navigationBarDarkIcon(true)
                .init();

        // Reset only here, not in onNewIntent, so the category statistic is counted once for each
        // activity instance.
        firstLoad = true;
        Intent intent = this.getIntent();
        if (intent != null) {
            cateId = intent.getStringExtra("cateId");
            from = intent.getStringExtra("from");
        }

        // initViews
        initTopBar();
        initViews();

        // Runs only on a fresh start. After a recreation the fragment manager restores the list
        // fragment itself, and replacing it again would discard that fragment and its state. All
        // intent extras, including cateId and from, become the fragment's arguments.
        if (savedInstanceState == null) {
            Bundle bundle = intent.getExtras();
            Fragment fragment = Fragment.instantiate(getApplicationContext(), QuickPhraseDetailFragment.class.getName(), bundle);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_quick_list_content, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the fields change here. Nothing is reloaded, and getIntent() keeps returning the
        // earlier intent.
        super.onNewIntent(intent);
        if (intent != null) {
            cateId = intent.getStringExtra("cateId");
            from = intent.getStringExtra("from");
        }
    }

    private void initTopBar() {
        View root = $(R.id.ll_quick_detail_root);
        AutoLayoutScaler.applyScale(root);
        ImageView backView = $(R.id.iv_quick_detail_back);
        shareView = $(R.id.iv_quick_detail_share);

        // Each icon gets a stateful drawable built from two tints: opaque dark gray 0xFF202020 and
        // the same colour at about half alpha, 0x7F202020.
        Drawable backDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_skin_diy_back, 0xFF202020, 0x7F202020);
        Drawable shareDrawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_quick_phrase_share, 0xFF202020, 0x7F202020);
        backView.setImageDrawable(backDrawable);
        shareView.setImageDrawable(shareDrawable);
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        // Hidden until onCategoryLoaded finds at least one supported share app installed.
        shareView.setVisibility(View.GONE);
    }

    private void initViews() {
        View centerTopView = $(R.id.ll_quick_phrase_detail_top);
        // Two layers: the background resource is drawn first, then a translucent tint (alpha 0x99,
        // about 60%) is painted over it.
        Drawable[] layers = new Drawable[2];
        layers[0] = ContextCompat.getDrawable(getApplicationContext(), R.drawable.bg_quick_phrase_detail_top);
        layers[1] = new ColorDrawable(0x99EEF2F7);
        LayerDrawable backgroundDrawable = new LayerDrawable(layers);
        DeprecatedViewHelper.setBackground(centerTopView, backgroundDrawable);

        shadowLayout = $(R.id.sl_quick_detail_download);
        // Both values of the flag keep a shadow. False picks the blue tint 0x4D0084FF and true the
        // white 0x4DFFFFFF, so the flag only switches the colour to match the button state.
        setShadowVisible(false);

        View rootView = $(R.id.rl_quick_detail_center);
        iconView = $(R.id.iv_quick_detail_icon);
        titleView = $(R.id.tv_quick_detail_title);
        descView = $(R.id.tv_quick_detail_desc);
        authorView = $(R.id.tv_quick_detail_author);
        downloadView = $(R.id.tv_quick_detail_download);

        // Enabled text is white on blue. Disabled text is gray 0xFF969CA6, which stays readable on
        // the white background of the disabled (already added) state.
        ColorStateList textColorStateList = ColorBlendUtils.createEnabledColorStateList(Color.WHITE, 0xFF969CA6);
        downloadView.setTextColor(textColorStateList);

        float downloadRadius = AutoLayoutScaler.scaleWidth(54.0F);
        // Pressed colour: black at alpha 0x1A (about 10%) composited over blue 0xFF0084FF, which
        // gives a slightly darker blue.
        int downloadTextPressedColor = ColorUtils.compositeColors(0x1A000000, 0xFF0084FF);
        GradientDrawable downloadNormal = DrawableFactory.createRoundedRect(0xFF0084FF, downloadRadius);
        GradientDrawable downloadPressed = DrawableFactory.createRoundedRect(downloadTextPressedColor, downloadRadius);
        GradientDrawable downloadDisabled = DrawableFactory.createRoundedRect(Color.WHITE, downloadRadius);
        // Three backgrounds: blue when normal, darker blue when pressed, white when disabled.
        // Disabled is the look used once the category counts as added.
        StateListDrawable downloadDrawable = DrawableFactory.createPressedEnabledSelector(downloadNormal, downloadPressed, downloadDisabled);
        DeprecatedViewHelper.setBackground(downloadView, downloadDrawable);
        downloadView.setOnClickListener(this);

        int paddingDrawable = AutoLayoutScaler.scaleWidth(12.0F);
        authorView.setCompoundDrawablePadding(paddingDrawable);

        // Wraps the center block. onBack switches it to the loading placeholder, and
        // onCategoryLoaded switches it back to the content. The retry view is left unstyled.
        loadAndRetryManager = new LoadingAndRetryManager(rootView, new LoadingAndRetryCallback() {

            @Override
            public int loadingLayoutId() {
                return R.layout.include_quick_detail_empty;
            }

            @Override
            public void onLoadingViewCreated(View loadingView) {
                super.onLoadingViewCreated(loadingView);
                AutoLayoutScaler.applyScale(loadingView);
                // The placeholder block becomes a rounded rectangle of half-transparent gray with
                // a scaled radius of 15.
                GradientDrawable bkColor = DrawableFactory.createRoundedRect(0x7FCCD0D7, (float) AutoLayoutScaler.scaleWidth(15.0F));
                DeprecatedViewHelper.setBackground($(loadingView, R.id.v_quick_detail_empty), bkColor);
            }

            @Override
            public void onRetryViewCreated(View retryView) {

            }
        });

        authorView.setOnClickListener(this);
    }

    private void setShadowVisible(boolean visible) {
        if (shadowLayout == null) {
            return;
        }
        // The shadow blur radius is a scaled 15, and it is offset only downward, by a scaled 3,
        // with no horizontal shift.
        float radius = AutoLayoutScaler.scaleWidth(15.0F);
        float dy = AutoLayoutScaler.scaleWidth(3.0F);
        shadowLayout.setShadowInfo(visible ? 0x4DFFFFFF : 0x4D0084FF, radius, 0.0F, dy);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_quick_detail_back) {
            finish();
        } else if (id == R.id.tv_quick_detail_download) {
            // Launches made through openFromSearch log one extra pingback event before the usual
            // handling.
            if ("search".equals(from)) {
                PingbackLogger.logEvent(new String[] {"c161"});
            }
            // cateName is only known after a load, so a click before that skips this statistic.
            if (!TextUtils.isEmpty(cateName)) {
                QuickPhraseStats.getInstance().countSearch(cateId, cateName);
            }
            handleDownloadClick();
        } else if (id == R.id.iv_quick_detail_share) {
            if (shareInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("share_info",shareInfo);
                DialogFragment dialog = (DialogFragment)Fragment.instantiate(getApplicationContext(), QuickPhraseShareDialogFragment.class.getName(),bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                dialog.show(fragmentManager, null);
            }
        } else if (id == R.id.tv_quick_detail_author) {
            // Stays inert until a load has found at least one user.
            if (!hasUsers) {
                return;
            }
            showAuthorDialog(this, cateId);
        }
    }

    private void showAuthorDialog(Context context, String cateId) {
        // Any failure to build or show the dialog is printed, and the dialog simply does not
        // appear.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("cateId", cateId);
            DialogFragment dialog = (DialogFragment) Fragment.instantiate(context, QuickPhraseAuthorFragment.class.getName(), bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            dialog.show(fragmentManager, "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addCategory() {

        // When offline, the button goes straight to the failed state and shows its toast, and no
        // request is sent.
        if (!DictConfigClient.isNetworkAvailable(getApplicationContext())) {
            showAddFailed();
            return;
        }

        // onStart shows the loading state, parseResult saves the category locally, and onResult or
        // onError finally switches the button to completed or failed.
        SkinStoreManager.addUserCategory(cateId, new JsonDataParser<QuickPhraseCategoryDetail>() {

            @Override
            public void onStart() {
                super.onStart();
                showAddLoading();
            }

            @Override
            public QuickPhraseCategoryDetail parseResult(QuickPhraseCategoryDetail data) throws AppException {
                return saveCategory(data);
            }

            // Stores the JSON of the categoryDetail that onCategoryLoaded kept, not of the
            // response; the response is only passed through. If categoryDetail is not set yet, the
            // add fails. A false result from addCateFromJSON becomes an
            // AppException, which ends in onError and showAddFailed.
            private QuickPhraseCategoryDetail saveCategory(QuickPhraseCategoryDetail data) throws AppException {
                IQuickPhraseInterface pInstance = IQuickPhraseInterface.QuickPhraseInterfaceProvider.getInstance(getApplicationContext());
                QuickPhraseCategoryDetail detail = categoryDetail;
                if (detail == null) {
                    throw new AppException(AppException.ErrorType.JSON, "保存失败");
                }
                String jsonStr = detail.json.toString();
                boolean result = pInstance.addCateFromJSON(jsonStr);
                if (!result) {
                    throw new AppException(AppException.ErrorType.JSON, "保存失败");
                }
                return data;
            }

            @Override
            public void onResult(QuickPhraseCategoryDetail data) {
                super.onResult(data);
                showAddCompleted();
            }

            @Override
            public void onError(AppException e) {
                super.onError(e);
                showAddFailed();
            }
        });
    }

    private void showAddLoading() {
        if (downloadView != null) {
            downloadView.setText(R.string.quick_detail_add_loading);
            // The button stays enabled so it keeps the blue background, but it is made unclickable
            // so repeated taps cannot send a second add request while this one runs.
            downloadView.setEnabled(true);
            downloadView.setClickable(false);
        }
    }

    private void showAddFailed() {
        if (downloadView != null) {
            // Restores the normal label and clickability so the user can try again. The toast is
            // shown even when the button is missing.
            downloadView.setText(R.string.quick_detail_add_normal);
            downloadView.setClickable(true);
            downloadView.setEnabled(true);
        }
        showToast("下载失败");
    }

    private void showAddCompleted() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fl_quick_list_content);
        // Once the category is added, the word list in the container is made scrollable.
        if ((fragment != null) && (fragment instanceof QuickPhraseDetailFragment)) {
            QuickPhraseDetailFragment r = (QuickPhraseDetailFragment)fragment;
            r.setWordsScrollable(true);
        }

        if (downloadView != null) {
            downloadView.setText(R.string.quick_detail_add_completed);
            // Disabling the button switches it to the white background and gray text, together
            // with the white shadow.
            downloadView.setEnabled(false);
            setShadowVisible(true);
        }
        QuickPhraseDetailTryActivity.open(this, shareInfo);
    }


    public static void open(Activity activity, String cateId) {
        Intent intent = new Intent(activity, QuickPhraseDetailActivity.class);
        intent.putExtra("cateId", cateId);
        activity.startActivity(intent);
    }

    /**
     * Marks the launch with from = "search", so download clicks also log the extra search event.
     */
    public static void openFromSearch(Activity activity, String cateId) {
        Intent intent = new Intent(activity, QuickPhraseDetailActivity.class);
        intent.putExtra("cateId", cateId);
        intent.putExtra("from", "search");
        activity.startActivity(intent);
    }

    @Override
    public void onCategoryLoaded(QuickPhraseCategoryDetail detail) {
        // A null detail is ignored, so the loading placeholder stays in place.
        if (detail == null) {
            return;
        }

        this.categoryDetail = detail;
        cateName = detail.cateName;

        // Counted only for the first detail delivered to this instance. Later reloads skip it.
        if (firstLoad) {
            QuickPhraseStats.getInstance().countCate(detail.cateId, detail.cateName);
            firstLoad = false;
        }

        if (loadAndRetryManager != null) {
            loadAndRetryManager.showContent();
        }
        shareInfo = QuickPhraseCateShareBean.fromCategoryDetail(detail);

        // Content
        iconView = $(R.id.iv_quick_detail_icon);
        titleView = $(R.id.tv_quick_detail_title);
        descView = $(R.id.tv_quick_detail_desc);
        authorView = $(R.id.tv_quick_detail_author);

        if (downloadView != null) {
            // Only the exact string "1" counts as already added. Any other value, including null,
            // shows the add button in its enabled state.
            if ("1".equals(detail.localVersion)) {
                downloadView.setText(R.string.quick_detail_add_completed);
                downloadView.setEnabled(false);
                setShadowVisible(true);
            } else {
                downloadView.setText(R.string.quick_detail_add_normal);
                downloadView.setEnabled(true);
                setShadowVisible(false);
            }
        }
        int dis = AutoLayoutScaler.scaleWidth(15.0F);
        // The icon gets corners with a scaled radius of 15 and a border 1 wide in black at 20%
        // alpha.
        RoundedBorderTransformation transformation = new RoundedBorderTransformation(dis, 0x33000000, 1.0F);
        if (!TextUtils.isEmpty(detail.cateLogo)) {
            RequestBuilder<Drawable> builder = Glide.with(getApplicationContext()).load(detail.cateLogo);
            builder = builder.transform(transformation);
            builder.placeholder(R.drawable.picture_loading_round).error(R.drawable.picture_loading_round).into(iconView);
        } else {
            RequestBuilder<Drawable> builder = Glide.with(getApplicationContext()).load(R.drawable.picture_loading_round);
            builder = builder.transform(transformation);
            builder.placeholder(R.drawable.picture_loading_round).error(R.drawable.picture_loading_round).into(iconView);
        }
        // The category name is cut by StringHelper.truncateToWidth with a limit of 7 before it is
        // shown as the title.
        String title = StringHelper.truncateToWidth(detail.cateName, 7);
        titleView.setText(title);

        if (CollectionUtils.isNotEmpty(detail.users)) {
            hasUsers = true;

            authorView.setVisibility(View.VISIBLE);
            authorView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

            descView.setText(R.string.quick_phrase_detail_desc);
            int size = CollectionUtils.size(detail.users);
            // More than four users selects the "more" string, and one to four the "less" string.
            // Both are formatted with the full count, so 6 users gives the "more" text with 6 and
            // 3 users gives the "less" text with 3.
            int count = size > 4 ? R.string.quick_phrase_detail_other_more : R.string.quick_phrase_detail_other_less;
            String text = getString(count, size);
            authorView.setText(text);

            // At most four avatars are shown. With 6 users the loop still visits all six but
            // stores only the logos of the first four, in list order.
            final int avatarCount = Math.min(size, 4);
            String[] avatarUrls = new String[avatarCount];
            int i = 0;
            for (QuickPhraseUserInfo userInfo : detail.users) {
                if (i < avatarCount) {
                    avatarUrls[i] = userInfo.userLogo;
                }
                i ++;
            }

            // onPreExecute runs before the background work and shows a strip of default avatars at
            // once. doInBackground loads each URL with a blocking call and merges the results.
            // onPostExecute replaces the strip unless the task was cancelled or produced nothing.
            avatarTask = new HttpAsyncTask<String, Integer, Drawable>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // show default avatars while loading
                    if (avatarCount > 0) {
                        Context context = getApplicationContext();
                        List<Bitmap> avatars = new ArrayList<>();
                        for (int i = 0; i < avatarCount; i ++) {
                            // defaultAvatar returns null when its filter fails, and such entries
                            // are skipped, so the strip can hold fewer than avatarCount avatars.
                            Bitmap avatar = defaultAvatar(context);
                            if (avatar != null) {
                                avatars.add(avatar);
                            }
                        }
                        // merge avatar
                        Bitmap avatar = mergeAvatars(avatars);
                        avatars.clear();
                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), avatar);

                        if (authorView != null) {
                            authorView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        }
                    }
                }

                @Override
                protected Drawable doInBackground(String... strings) {
                    Context context = getApplicationContext();
                    // parameter check
                    if ((strings == null) || (strings.length <= 0)) {
                        return null;
                    }
                    List<Bitmap> avatars = new ArrayList<>();
                    // load every avatar
                    for (String avatarUrl : strings) {
                        // loadAvatar falls back to the default avatar on any failure, so a bad URL
                        // still keeps its slot in the strip.
                        Bitmap avatar = loadAvatar(context, avatarUrl);
                        if (avatar != null) {
                            avatars.add(avatar);
                        }
                    }
                    // merge avatar
                    Bitmap avatar = mergeAvatars(avatars);
                    avatars.clear();
                    if (avatar != null) {
                        return new BitmapDrawable(context.getResources(), avatar);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Drawable drawable) {
                    super.onPostExecute(drawable);
                    if (isCancelled() || (drawable == null)) {
                        return;
                    }

                    if (authorView != null) {
                        authorView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    }
                }
            };
            avatarTask.execute(avatarUrls);
        } else {
            hasUsers = false;

            authorView.setVisibility(View.GONE);
            descView.setText(R.string.quick_phrase_detail_desc_default);
        }
        // The share button is shown when at least one of the three supported share apps is
        // installed, and hidden otherwise.
        boolean qqInstalled = ShareUtils.isQqInstalled(getApplicationContext());
        boolean wechatInstalled = ShareUtils.isWeixinInstalled(getApplicationContext());
        boolean weiboInstalled = ShareUtils.isWeiboInstalled(getApplicationContext());
        if (qqInstalled || wechatInstalled || weiboInstalled) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBack() {
        if (loadAndRetryManager != null) {
            loadAndRetryManager.showLoading();
        }
    }


    private static Bitmap mergeAvatars(List<Bitmap> avatars) {
        // Each avatar after the first is shifted left by this scaled amount so it overlaps its
        // left neighbour.
        final int overlap = AutoLayoutScaler.scaleWidth(21.0F);
        // merge avatar
        Bitmap avatar = null;
        if ((avatars != null) && !avatars.isEmpty()) {
            // Holds the right edge of each avatar, keyed by its index. For four 66-wide avatars
            // with an overlap of 21, the right edges are 66, 111, 156 and 201, and the total width
            // is 201.
            SparseIntArray rights = new SparseIntArray(avatars.size());
            int width = 0;
            int maxHeight = 0;
            int index = 0;
            for (Bitmap bitmap : avatars) {
                width += bitmap.getWidth();;
                if (index != 0) {
                    width -= overlap;
                }
                maxHeight = Math.max(maxHeight, bitmap.getHeight());
                rights.put(index, width);
                index ++;
            }

            // The height is that of the tallest avatar. Every avatar is drawn at y 0, so shorter
            // ones line up along the top.
            avatar = Bitmap.createBitmap(width, maxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(avatar);

            // DST_OVER draws each new avatar behind the pixels already on the canvas. The first
            // avatar therefore stays on top, and each later one tucks under its left neighbour, at
            // lefts 0, 45, 90 and 135 in the example.
            PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            index = 0;
            for (Bitmap bitmap : avatars) {
                int left = rights.get(index) - bitmap.getWidth();
                // 叠加模式，第一张不用使用dstNover叠加模式
                if (index != 0) {
                    paint.setXfermode(xfermode);
                }
                canvas.drawBitmap(bitmap, left, 0, paint);
                index ++;
            }
            // Empties the caller's list. A null or empty list skips everything and returns null.
            avatars.clear();
        }

        return avatar;
    }

    /**
     *
     * @param url 头像url，如果没有，使用{@link #defaultAvatar(Context)}生成头像
     * @return 头像图片
     */
    private static Bitmap loadAvatar(final Context context, String url) {
        // Only URLs starting with "http", which also covers https, are fetched. Any other
        // non-empty value falls through to the default avatar.
        if (TextUtils.isEmpty(url)) {
            return defaultAvatar(context);
        }
        float radius = AutoLayoutScaler.scaleWidth(3.0F);
        final int avatarSize = AutoLayoutScaler.scaleWidth(66.0F);
        BorderTransformation transformation = new BorderTransformation(radius, Color.WHITE);

        Bitmap result = null;
        try {
            if (url.startsWith("http")) {
                RequestBuilder<Bitmap> b = Glide.with(context).asBitmap().load(url);
                b = b.transform(transformation);
                // submit(...).get() blocks until Glide delivers the bitmap at a scaled 66 by 66
                // with a white border, so this must run off the main thread, as it does from
                // doInBackground. A failure or an interruption is caught and replaced by the
                // default avatar below.
                result = b.submit(avatarSize, avatarSize).get();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result == null) {
            result = defaultAvatar(context);
        }

        return result;
    }

    private static Bitmap defaultAvatar(Context context) {
        int radius = AutoLayoutScaler.scaleWidth(3.0F);
        final int avatarSize = AutoLayoutScaler.scaleWidth(66.0F);
        ImageOptionsBuilder options = new ImageOptionsBuilder();
        options.setCircle(true);
        options.setStrokeColor(Color.WHITE);
        options.setStrokeWidth(radius);
        BitmapFilter filter = options.build();
        // The default user icon is decoded at a scaled 66 by 66, cropped to a circle and given a
        // white stroke of a scaled width 3. If the filter throws, the method returns null.
        Bitmap avatar = BitmapHelper.decodeResourceBitmap(context, R.drawable.ic_user_default_icon, 1.0F, avatarSize, avatarSize);
        Bitmap result = null;
        try {
            result = filter.process(avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void handleDownloadClick() {
        User user = UserManager.getInstance().getCurrentUser();
        // A missing user, or one without an sgid, is sent to login first. Only a signed-in user
        // reaches addCategory.
        if (user == null || TextUtils.isEmpty(user.getSgid())) {
            AccountApi.Holder.getInstance(getApplicationContext()).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    if (downloadView != null) {
                        // 300 ms after a successful login, the button click is replayed. This runs
                        // the click path again, including the statistics, and now reaches
                        // addCategory. A login error leaves the button unchanged.
                        downloadView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadView.performClick();
                            }
                        }, 300L);
                    }
                }

                @Override
                public void handleLoginError(int code, String message) {

                }
            });
        } else {
            addCategory();
        }
    }

    @Override
    protected void onDestroy() {
        if (avatarTask != null) {
            // cancel(true) may interrupt the blocking Glide load, and loadAvatar catches that.
            // onPostExecute also checks isCancelled, so a cancelled task does not touch the views.
            avatarTask.cancel(true);
            avatarTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        if (shadowLayout != null) {
            // Shakes the button area sideways in pixels, with swings that shrink from 25 to 15 to
            // 6 and end at 0, over 1000 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(shadowLayout, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
            animator.setDuration(1000);
            animator.start();
        }
    }

    @Override
    public void onTabSelected(int position) {
        // The event is logged for every position. Positions outside 0 to 4 only log.
        PingbackLogger.logEvent(new String[] {"c150"});
        switch (position) {
            case 0://wechat
                QuickPhraseShareHelper.shareCateToWeChat(this, shareInfo);
                break;
            case 1://wechat timeline
                QuickPhraseShareHelper.shareCateToWeChatTimeline(this, shareInfo);
                break;
            case 2://weibo
                QuickPhraseShareHelper.shareCateToWeibo(this, shareInfo);
                break;
            case 3://qq
                // When the user returns from this share target, onStart will relaunch the screen.
                relaunchOnStart = true;
                QuickPhraseShareHelper.shareCateToQq(this, shareInfo);
                break;
            case 4://qzone
                relaunchOnStart = true;
                QuickPhraseShareHelper.shareCateToQzone(this, shareInfo);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is false on the first start, so this runs only after share position 3 or 4. The
        // new intent carries the same cateId and from. CLEAR_TOP removes any activities above an
        // existing instance, and NO_ANIMATION suppresses the transition. The flag is cleared so
        // the relaunch happens once.
        if (relaunchOnStart) {
            Context context = getApplicationContext();
            Intent intent = new Intent(context, getClass());
            intent.putExtra("cateId", cateId);
            intent.putExtra("from", from);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(intent);
            relaunchOnStart = false;
        }
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Opens this screen for the phrase category cateId. A context that is no activity starts it in a new task.
     */
    public static void start(Context context, String cateId) {
        Intent intent = new Intent(context, QuickPhraseDetailActivity.class);
        intent.putExtra("cateId", cateId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
