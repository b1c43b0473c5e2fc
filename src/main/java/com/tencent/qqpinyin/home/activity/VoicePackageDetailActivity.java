/*
 * Shows the detail screen for one voice package category, with a header, a center block and a
 * download button, and hosts a VoicePackageDetailFragment below them. onCreate reads the category
 * id and source tag from the intent, styles the views and attaches the fragment. Data then arrives
 * through the VoicePackageDetailView methods implemented here. updateDetailInfo stores the
 * category in mCateData and mShareBean, and the download and share paths read those fields later,
 * so they depend on it having run. A download passes a login check, calls addPackageCate, and
 * moves the button through loading, completed or failed states. Pingbacks log a source code
 * derived from mFrom.
 */
package com.tencent.qqpinyin.home.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.annotation.RouterSchema;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.account.api.AccountApi;
import com.tencent.qqpinyin.account.api.LoginListener;
import com.tencent.qqpinyin.util.ColorBlendUtils;
import com.tencent.qqpinyin.common.view.ViewUtils;
import com.tencent.qqpinyin.event.BoardEventBean;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.home.bean.VoicePackageCateShareBean;
import com.tencent.qqpinyin.home.bean.VoicePackageCategoryDetail;
import com.tencent.qqpinyin.home.community.ShareUtil;
import com.tencent.qqpinyin.home.fragment.VoicePackageBottomShareDialogFragment;
import com.tencent.qqpinyin.home.fragment.VoicePackageDetailFragment;
import com.tencent.qqpinyin.home.fragment.VoicePackageShareDialogFragment;
import com.tencent.qqpinyin.home.fragment.contract.VoicePackageDetailView;
import com.tencent.qqpinyin.home.helper.VoicePackageShare;
import com.tencent.qqpinyin.home.net.RemoteServiceProxy;
import com.tencent.qqpinyin.immersionbar.ImmersionBar;
import com.tencent.qqpinyin.pingback.action.CClassPingbackLogger;
import com.tencent.qqpinyin.share.api.ShareApi.ShareManager;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.http.AppException;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryCallback;
import com.tencent.qqpinyin.skinstore.loadandretry.LoadingAndRetryManager;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.skinstore.widge.transformations.RoundedBorderTransformation;
import com.tencent.qqpinyin.util.MainThreadRequestCallback;
import com.tencent.qqpinyin.util.BitmapDrawableUtils;
import com.tencent.qqpinyin.util.QrCodeUtils;
import com.tencent.qqpinyin.util.blur.EasyBlur;
import com.tencent.qqpinyin.voice.api.IMagicVoiceInterface;

import java.io.IOException;
import java.util.List;
import java.util.Random;

/**
 * 语音包分类详情Activity
 */
@RouterSchema("home://VoicePackageDetailActivity")
public class VoicePackageDetailActivity extends BaseFragmentActivity implements View.OnClickListener, VoicePackageDetailView {

    private final String TAG = "VoiceDetailActivity";

    /**
     * Created on a fresh start or found by container id after recreation. updateDetailInfo and
     * onRequestPermissionsResult dereference it.
     */
    VoicePackageDetailFragment fragment;
    /**
     * Assigned only in updateDetailInfo. The download request and the login-success path read it,
     * so they rely on the details having loaded first.
     */
    VoicePackageCategoryDetail mCateData;

    // 顶部
    private ImageView mIvShare;
    // 中部
    private ImageView mIvIcon, mIvHelp;
    private TextView mTvTitle, mTvDesc, mTvDownload;
    private LinearLayout mllHelp;
    /**
     * Switches the center block between the loading placeholder and the real content.
     */
    private LoadingAndRetryManager mLoadingAndRetryManager;
    /**
     * Built from the loaded detail. It stays null until updateDetailInfo runs, and until then the
     * share click does nothing.
     */
    private VoicePackageCateShareBean mShareBean;

    /**
     * Set when sharing to QQ or Qzone, then read and cleared in onStart to relaunch this screen.
     */
    private boolean mIsClickQQ;
    private String cateId;
    /**
     * Arms the one-shot c286 view pingback in updateDetailInfo. It is re-armed on create and on
     * each new intent.
     */
    private boolean mIsShow;
    private String mCateName;
    /**
     * Holds "mine", "search" or null (no extra). Most pingbacks map it to "2", "3" or "1"; c287
     * uses a different mapping.
     */
    private String mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_package_detail);

        mIsShow = true;

        Intent data = getIntent();
        if (data != null) {
            cateId = data.getStringExtra("cateId");
            mFrom = data.getStringExtra("from");
        }

        initImmersionBar();
        initTopView();
        initCenterView();

        // A new fragment is committed only on a fresh start. After recreation the FragmentManager
        // has already restored it, so it is looked up by container id instead of adding a second
        // instance.
        if (savedInstanceState == null) {
            Bundle bundle = data.getExtras();
            // The intent's entire extras bundle becomes the fragment's arguments, so the fragment
            // also receives cateId and from.
            fragment = (VoicePackageDetailFragment) VoicePackageDetailFragment.instantiate(getApplicationContext(),
                    VoicePackageDetailFragment.class.getName(), bundle);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fl_voice_list_content, fragment);
            transaction.commit();
        } else {
            fragment = (VoicePackageDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_voice_list_content);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            cateId = intent.getStringExtra("cateId");
            mFrom = intent.getStringExtra("from");
        }
        mIsShow = true;
    }

    /**
     * 处理状态栏颜色
     */
    private void initImmersionBar() {
        // Uses a transparent status bar with light icons and a white navigation bar with dark
        // icons. The status_bar_view placeholder absorbs the status bar height.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarView(R.id.status_bar_view)
                .statusBarDarkFont(false)
                .navigationBarDarkIcon(true)
                .navigationBarColorInt(Color.WHITE)
                .init();
    }

    private void initTopView() {
        // Rescales the whole root view tree to the screen before individual views are styled.
        AutoLayoutScaler.applyScale($(R.id.ll_voice_detail_root));
        // 标题栏
        ImageView iviBack = $(R.id.iv_voice_detail_back);
        mIvShare = $(R.id.iv_voice_detail_share);

        Drawable backDraw = BitmapDrawableUtils.createStatefulDrawableFromResource(this,
                R.drawable.icon_toolbar_return, 0xffffffff, Integer.MAX_VALUE);
        Drawable shareDraw = BitmapDrawableUtils.createStatefulDrawableFromResource(this,
                R.drawable.ic_quick_phrase_share, 0xffffffff, Integer.MAX_VALUE);

        iviBack.setImageDrawable(backDraw);
        mIvShare.setImageDrawable(shareDraw);
        iviBack.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        // Hidden until updateDetailInfo finds at least one supported share app installed.
        mIvShare.setVisibility(View.GONE);

        // 标题栏阴影部分
        View v = $(R.id.v_voice_detail_gradient);
        // Fades from fully transparent at the top to opaque black at the bottom, darkening the
        // lower edge of the header.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0xff000000});
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ViewUtils.setBackground(v, gradient);

        v = $(R.id.v_voice_detail_mask);
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        // Copies the existing width and height into new RelativeLayout params. The top margin
        // equal to the status bar height then starts the mask below the transparent status bar.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(v.getLayoutParams());
        lp.setMargins(0, statusBarHeight, 0, 0);
        v.setLayoutParams(lp);
    }

    private void initCenterView() {
        View vRoot = $(R.id.rl_voice_detail_center);
        mIvIcon = $(R.id.iv_voice_detail_icon);
        mTvTitle = $(R.id.tv_voice_detail_title);
        mTvDesc = $(R.id.tv_voice_detail_desc);
        mllHelp = $(R.id.ll_voice_detail_help);
        mIvHelp = $(R.id.iv_voice_detail_help);
        mTvDownload = $(R.id.tv_voice_detail_download);

        // Enabled and disabled text are both white, so only the background shows the button state.
        ColorStateList textColor = ColorBlendUtils.createEnabledColorStateList(0xFFFFFFFF, 0xFFFFFFFF);
        mTvDownload.setTextColor(textColor);

        Drawable helpDraw = BitmapDrawableUtils.createStatefulDrawableFromResource(this,
                R.drawable.store_voice_package_help_icon, Integer.MAX_VALUE, Integer.MAX_VALUE);
        mIvHelp.setImageDrawable(helpDraw);

        // 下载按钮点击状态
        float radius = AutoLayoutScaler.scaleWidth(54.0f);
        // Corner radius is 54 design units scaled to screen width. Pressed composites 0x1A
        // (26/255, about 10%) black over the normal blue; disabled is translucent white.
        GradientDrawable normalDraw = DrawableFactory.createRoundedRect(0xFF0084FF, radius);
        GradientDrawable pressDraw = DrawableFactory.createRoundedRect(ColorUtils.compositeColors(0x1A000000, 0xFF0084FF), radius);
        GradientDrawable disabledDraw = DrawableFactory.createRoundedRect(0x4CFFFFFF, radius);
        StateListDrawable stateDrawable = DrawableFactory.createPressedEnabledSelector(normalDraw, pressDraw, disabledDraw);
        ViewUtils.setBackground(mTvDownload, stateDrawable);
        mTvDownload.setOnClickListener(this);

        // 加载空白页和动画
        mLoadingAndRetryManager = new LoadingAndRetryManager(vRoot, new LoadingAndRetryCallback() {
            @Override
            public int loadingLayoutId() {
                return R.layout.include_quick_detail_empty;
            }

            @Override
            public void onRetryViewCreated(View retryView) {
            }

            @Override
            public void onLoadingViewCreated(View loadingView) {
                super.onLoadingViewCreated(loadingView);
                AutoLayoutScaler.applyScale(loadingView);
                GradientDrawable drawable = DrawableFactory.createRoundedRect(0x7FCCD0D7, AutoLayoutScaler.scaleWidth(15.0f));
                ViewUtils.setBackground($(loadingView, R.id.v_quick_detail_empty), drawable);
            }
        });

        mllHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_voice_detail_back) {
            finish();
        } else if (id == R.id.tv_voice_detail_download) {
            // 检测登陆状态
            downloadVoicePackageForLogin();
        } else if (id == R.id.iv_voice_detail_share) {
            // The share dialog opens only after details have loaded. It receives an empty bundle,
            // so it gets no share data from here.
            if (mShareBean != null) {
                if (mShareBean != null) {
                    Bundle bundle = new Bundle();
                    ((DialogFragment) VoicePackageBottomShareDialogFragment.instantiate(getApplicationContext(),
                            VoicePackageBottomShareDialogFragment.class.getName(), bundle)).show(getSupportFragmentManager(), null);
                }
            }
        } else if (id == R.id.ll_voice_detail_help) {
            startHelpH5(this);
        }
    }

    public void startHelpH5(Context context) {
        // Opens the help page full screen through the remote service proxy, passing it as a
        // BoardEventBean under the key expItemAd.
        BoardEventBean boardEventBean = new BoardEventBean();
        boardEventBean.actUrl = "https://help.example/topic/update/yyb_help";
        Bundle bundle = new Bundle();
        bundle.putSerializable("expItemAd", boardEventBean);
        bundle.putBoolean("key_full_screen", true);
        RemoteServiceProxy.getInstance(context).openQQBrowserActivityBundle(context, bundle);

        // Source code for c145: "mine" gives "2", "search" gives "3", and anything else (including
        // null) gives "1".
        String from = "1";
        if ("mine".equals(mFrom)) {
            from = "2";
        } else if ("search".equals(mFrom)) {
            from = "3";
        }
        CClassPingbackLogger.getInstance(context).logWithKeyValue("c145", from);

    }

    private void downloadVoicePackageForLogin() {
        // Downloads immediately when logged in. Otherwise it starts a login whose callback decides
        // the next step, and a login error leaves the button unchanged.
        if (RemoteServiceProxy.getInstance(this).isLogin()) {
            processDownloadVoicePackage();
        } else {
            AccountApi.Holder.getInstance(getApplicationContext()).login(new LoginListener() {
                @Override
                public void handleLoginSuccess() {
                    // After login, the provider checks on the current thread whether this category
                    // is already added.
                    Boolean exist = IMagicVoiceInterface.MagicVoiceProvider2.getInstance(VoicePackageDetailActivity.this).isExistPackageCateOnCurrentThread(cateId);

                    if (exist) {
                        // exist is true in this branch, so forceShare always becomes "1". The
                        // completed state is then shown without the share dialog.
                        mCateData.forceShare = exist?"1":"0";
                        showDownloadSuccess(false);
                    } else {
                        if (mTvDownload != null) {
                            // Waits 300 ms and clicks the button again. That click re-enters this
                            // method now logged in and reaches processDownloadVoicePackage.
                            mTvDownload.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mTvDownload.performClick();
                                }
                            }, 300);
                        }
                    }
                }

                @Override
                public void handleLoginError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    private void processDownloadVoicePackage() {
        // The button enters its loading state before the request so repeat taps are blocked while
        // the request is in flight.
        showDownloadLoadding();
        // Sends the stored category JSON to the voice provider. Success shows the completed state
        // plus the share dialog; failure restores the button and shows a toast.
        IMagicVoiceInterface.MagicVoiceProvider2.getInstance(this).addPackageCate(mCateData.json.toString(), new MainThreadRequestCallback<Void, AppException>() {
            @Override
            public void onSuccess(Void success) {
                showDownloadSuccess(true);
            }

            @Override
            public void onFailure(AppException failure) {
                showDownloadFail();
            }
        });

        // c287 uses its own mapping: "search" gives "2" and every other source gives "1". Example:
        // search, cateId "12", name "Cats" logs "2-12-Cats". It is logged as soon as the request
        // starts, not when it finishes.
        String from;
        if ("search".equals(mFrom)) {
            from = "2";
        } else {
            from = "1";
        }
        String idName = cateId + "-" + mCateName;
        CClassPingbackLogger.getInstance(this).logWithKeyValue("c287", from + "-" + idName);
    }

    private void showDownloadLoadding() {
        if (mTvDownload != null) {
            mTvDownload.setText(R.string.quick_detail_add_loading);
            // Kept enabled so the blue background stays, not the disabled look, while
            // setClickable(false) ignores taps.
            mTvDownload.setEnabled(true);
            mTvDownload.setClickable(false);
        }
    }

    private void showDownloadFail() {
        if (mTvDownload != null) {
            mTvDownload.setText(R.string.quick_detail_add_normal);
            mTvDownload.setClickable(true);
            mTvDownload.setEnabled(true);
        }
        showToast("下载失败");
    }

    private void showDownloadSuccess(boolean needShowDialog) {
        // The local variable shadows the field and is found again by container id. Scrolling in
        // the list is turned on once the package is added.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_voice_list_content);
        if (null != fragment && fragment instanceof VoicePackageDetailFragment) {
            ((VoicePackageDetailFragment) fragment).setScrollEnabled(true);
        }
        if (mTvDownload != null) {
            mTvDownload.setText(R.string.quick_detail_add_completed);
            // Disabling shows the translucent disabled background and, through the selector,
            // ignores taps.
            mTvDownload.setEnabled(false);
        }
        // The share dialog appears only after a fresh download, not when login reveals that the
        // category already exists.
        if (needShowDialog) {
            Bundle bundle = new Bundle();
            DialogFragment dialogFragment = (DialogFragment) VoicePackageShareDialogFragment.instantiate(this,
                    VoicePackageShareDialogFragment.class.getName(), bundle);
            dialogFragment.show(getSupportFragmentManager(), "dialog");
        }
    }

    public static void startAction(Activity context, String cateId) {
        // Sets no "from" extra, so mFrom is null and the pingbacks report source "1".
        Intent intent = new Intent(context, VoicePackageDetailActivity.class);
        intent.putExtra("cateId", cateId);
        context.startActivity(intent);
    }

    public static void startActionFromSearch(Activity context, String cateId) {
        Intent intent = new Intent(context, VoicePackageDetailActivity.class);
        intent.putExtra("cateId", cateId);
        intent.putExtra("from", "search");
        context.startActivity(intent);
    }

    public static void startActionFromMine(Activity context, String cateId) {
        Intent intent = new Intent(context, VoicePackageDetailActivity.class);
        intent.putExtra("cateId", cateId);
        intent.putExtra("from", "mine");
        context.startActivity(intent);
    }

    @Override
    public void updateDetailInfo(VoicePackageCategoryDetail cateData) {
        // A null result is ignored, leaving whatever loading view is showing.
        if (cateData == null) {
            return;
        }
        mCateData = cateData;
        if (mLoadingAndRetryManager != null) {
            mLoadingAndRetryManager.showContent();
        }
        mShareBean = new VoicePackageCateShareBean().fromDetail(cateData);
        mIvIcon = $(R.id.iv_voice_detail_icon);
        mTvTitle = $(R.id.tv_voice_detail_title);
        mTvDesc = $(R.id.tv_voice_detail_desc);
        if (mTvDownload != null) {
            // forceShare "1" means the category is already added, so the button starts in the
            // completed, disabled state.
            if ("1".equals(cateData.forceShare)) {
                mTvDownload.setText(R.string.quick_detail_add_completed);
                mTvDownload.setEnabled(false);
            } else {
                mTvDownload.setText(R.string.quick_detail_add_normal);
                mTvDownload.setEnabled(true);
            }
        }

        // 更新数据
        final RelativeLayout allLayout = $(R.id.ll_voice_detail_all);

        // The corner radius goes through scaleWidth twice: 15 is scaled once into blurRadius and
        // again when passed to the transformer. The border is 20% black (0x33), 1 unit wide.
        int blurRadius = AutoLayoutScaler.scaleWidth(15.0f);
        RoundedBorderTransformation transformer = new RoundedBorderTransformation(AutoLayoutScaler.scaleWidth((float) blurRadius), 0x33000000, 1.f);
        // With no logo URL, the placeholder image is shown and the blurred background is skipped,
        // so the layout keeps its own background.
        if (TextUtils.isEmpty(cateData.logo)) {
            Glide.with(this).load(R.drawable.picture_loading_round)
                    .transform(transformer).placeholder(R.drawable.picture_loading_round).error(R.drawable.picture_loading_round)
                    .into(mIvIcon);
        } else {
            Glide.with(this).load(cateData.logo)
                    .transform(transformer).placeholder(R.drawable.picture_loading_round)
                    .error(R.drawable.picture_loading_round)
                    .into(mIvIcon);

            // glide背景高斯模糊
            Glide.with(this).asBitmap().load(cateData.logo).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>(150, 150) {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        Bitmap bitmap = EasyBlur.with(VoicePackageDetailActivity.this).bitmap(resource)
                                .radius(10).scale(1).blur();
                        Drawable[] arrayDrawable = new Drawable[]{new BitmapDrawable(bitmap), new ColorDrawable(0x4c000000)};
                        LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
                        ViewUtils.setBackground(allLayout, layerDrawable);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            });
        }

        mCateName = cateData.name;
        mTvTitle.setText(mCateName);
        // Shows the number of packages, so cateData.packages must be non-null.
        String content1 = String.format(getResources().getString(R.string.voice_package_detail_num), String.valueOf(cateData.packages.size()));
        mTvDesc.setText(content1);

        // 判断是否安装微信、QQ、微博
        boolean qqExist = ShareUtil.isQQInstalled(getApplicationContext());
        boolean wechatExist = ShareUtil.isWeixinInstalled(getApplicationContext());
        boolean weiboExist = ShareUtil.isWeiboInstalled(getApplicationContext());

        // The share icon appears if any one of the three apps is installed.
        if (qqExist || wechatExist || weiboExist) {
            mIvShare.setVisibility(View.VISIBLE);
        } else {
            mIvShare.setVisibility(View.GONE);
        }

        // Logs the c286 view pingback once per launch or new intent. Its value is
        // "source-cateId-name", with source "2" for mine, "3" for search and otherwise "1".
        if (mIsShow) {
            mIsShow = false;
            String from;
            if ("mine".equals(mFrom)) {
                from = "2";
            } else if ("search".equals(mFrom)) {
                from = "3";
            } else {
                from = "1";
            }

            String idName = cateId + "-" + mCateName;
            CClassPingbackLogger.getInstance(this).logWithKeyValue("c286", from + "-" + idName);
        }

        // Passes the category name to the fragment, which was set in onCreate.
        fragment.setExtraId(mCateName);
    }

    @Override
    public void showLoadingView() {
        if (mLoadingAndRetryManager != null) {
            mLoadingAndRetryManager.showLoading();
        }
    }

    /**
     * Stitches bitmaps left to right, with each one overlapping the previous by a scaled padding
     * of 21 units. It returns null for a null or empty list, and it recycles every input and
     * clears the list.
     */
    private static Bitmap handleMutiBitmap(List<Bitmap> bitmaps) {
        int padding = AutoLayoutScaler.scaleWidth(21.0f);
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }

        int width = 0;
        int height = 0;
        int index = 0;
        SparseIntArray positions = new SparseIntArray(bitmaps.size());
        // positions holds each bitmap's right edge. Example: three 100-px bitmaps with padding 21
        // give edges 100, 179 and 258, so they are drawn at x 0, 79 and 158 on a 258-px canvas.
        for (Bitmap bitmap : bitmaps) {
            width += bitmap.getWidth();
            width -= index == 0 ? 0 : padding;

            height = Math.max(height, bitmap.getHeight());
            positions.put(index, width);
            index++;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int currPosition = 0;
        Canvas canvas = new Canvas(result);

        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (Bitmap bitmap : bitmaps) {
            // From the second bitmap on, DST_OVER draws each new bitmap behind what is already on
            // the canvas, so earlier bitmaps stay on top where they overlap.
            if (currPosition != 0) {
                paint.setXfermode(xfermode);
            }

            canvas.drawBitmap(bitmap, positions.get(currPosition) - bitmap.getWidth(), 0, paint);
            BitmapDrawableUtils.recycleBitmap(bitmap);
            currPosition++;
        }
        bitmaps.clear();
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void shakeDownloadButton() {
        if (mTvDownload != null) {
            // translationX 0 25 -25 25 -25 15 -15 6 -6 0
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTvDownload, "translationX",
                    0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
            // Ten keyframes over 1000 ms give nine segments of about 111 ms each. The offsets are
            // raw pixels and are not scaled.
            animator.setDuration(1000);
            animator.start();
        }
    }

    @Override
    public void shareDetail(int shareWay, boolean needPingback) {
        // 0 shares to a Weixin session, 1 to the timeline, 2 to Weibo, 3 to QQ and 4 to Qzone. Any
        // other value shares nothing but still logs.
        switch (shareWay) {
            case 0:
                VoicePackageShare.shareToWeixinSession(this, mShareBean);
                break;
            case 1:
                VoicePackageShare.shareToWeixinTimeline(this, mShareBean);
                break;
            case 2:
                shareCateToWeibo(mShareBean);
                break;
            case 3:
                mIsClickQQ = true;
                VoicePackageShare.shareToQq(this, mShareBean);
                break;
            case 4:
                mIsClickQQ = true;
                VoicePackageShare.shareToQzone(this, mShareBean);
                break;
            default:

        }
        // With needPingback, c288 logs the same source code as the view pingback; otherwise c289
        // logs with no value.
        if (needPingback) {
            String from;
            if ("mine".equals(mFrom)) {
                from = "2";
            } else if ("search".equals(mFrom)) {
                from = "3";
            } else {
                from = "1";
            }
            CClassPingbackLogger.getInstance(this).logWithKeyValue("c288", from);
        } else {
            CClassPingbackLogger.getInstance(this).log("c289");
        }
    }

    public void shareCateToWeibo(VoicePackageCateShareBean detail) {
        // Builds an offscreen share card and, once the cover image loads, snapshots it and hands
        // it to the Weibo share. A null bean does nothing.
        if (detail == null) {
            return;
        }
        // Inflated with no parent. It is never attached to a window and is measured and laid out
        // by hand later.
        final LinearLayout shareView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.voice_package_share_weibo_bmp, null);
        TextView tvCateName = shareView.findViewById(R.id.tv_voice_share_name);
        TextView tvCateNum = shareView.findViewById(R.id.tv_voice_share_num);

        tvCateName.setText(detail.name);
        tvCateNum.setText(String.format(getResources().getString(R.string.voice_package_detail_num), detail.count));

        ImageView quiriCode = shareView.findViewById(R.id.iv_voice_share_qrcode);
        // The QR code encodes the category share URL at size 177, with the asset logo at a 0.256
        // ratio. If the asset fails to open, the QR view stays empty and the share continues.
        String url = getResources().getString(R.string.voice_package_cate_share_url, detail.id);
        try {
            Bitmap logo = BitmapFactory.decodeStream(getAssets().open("ic_qrcode_logo.png"));
            quiriCode.setImageBitmap(QrCodeUtils.createQrCodeBitmap(url, 177, logo, 0.256f));
        } catch (IOException e) {
            e.printStackTrace();
        }

        LinearLayout llTextBg = shareView.findViewById(R.id.ll_voice_share_text);
        GradientDrawable textBgDraw = DrawableFactory.createRoundedRect(0xCCFFFFFF, 24);
        ViewUtils.setBackground(llTextBg, textBgDraw);

        // Fills up to five tag slots from ids. A slot is hidden when the list is too short or the
        // entry is empty.
        int size = detail.ids.size();
        GradientDrawable tagBg = DrawableFactory.createRoundedRect(0xFF3399FF, 15);
        LinearLayout lltextBg1 = shareView.findViewById(R.id.ll_voice_share_text1);
        if (size > 0 && !TextUtils.isEmpty(detail.ids.get(0))) {
            ViewUtils.setBackground(lltextBg1, tagBg);
            TextView textView1 = shareView.findViewById(R.id.tv_voice_share_text1);
            textView1.setText(detail.ids.get(0));
        } else {
            lltextBg1.setVisibility(View.GONE);
        }

        LinearLayout lltextBg2 = shareView.findViewById(R.id.ll_voice_share_text2);
        if (size > 1 && !TextUtils.isEmpty(detail.ids.get(1))) {
            ViewUtils.setBackground(lltextBg2, tagBg);
            TextView textView2 = shareView.findViewById(R.id.tv_voice_share_text2);
            textView2.setText(detail.ids.get(1));
        } else {
            lltextBg2.setVisibility(View.GONE);
        }

        LinearLayout lltextBg3 = shareView.findViewById(R.id.ll_voice_share_text3);
        if (size > 2 && !TextUtils.isEmpty(detail.ids.get(2))) {
            ViewUtils.setBackground(lltextBg3, tagBg);
            TextView textView3 = shareView.findViewById(R.id.tv_voice_share_text3);
            textView3.setText(detail.ids.get(2));
        } else {
            lltextBg3.setVisibility(View.GONE);
        }

        LinearLayout lltextBg4 = shareView.findViewById(R.id.ll_voice_share_text4);
        if (size > 3 && !TextUtils.isEmpty(detail.ids.get(3))) {
            ViewUtils.setBackground(lltextBg4, tagBg);
            TextView textView4 = shareView.findViewById(R.id.tv_voice_share_text4);
            textView4.setText(detail.ids.get(3));
        } else {
            lltextBg4.setVisibility(View.GONE);
        }

        LinearLayout lltextBg5 = shareView.findViewById(R.id.ll_voice_share_text5);
        if (size > 4 && !TextUtils.isEmpty(detail.ids.get(4))) {
            ViewUtils.setBackground(lltextBg5, tagBg);
            TextView textView5 = shareView.findViewById(R.id.tv_voice_share_text5);
            textView5.setText(detail.ids.get(4));
        } else {
            lltextBg5.setVisibility(View.GONE);
        }

        // The sixth tag is always shown with the same background.
        TextView textView6 = shareView.findViewById(R.id.tv_voice_share_text6);
        ViewUtils.setBackground(textView6, tagBg);

        // 分享加载图片
        RoundedBorderTransformation transformer = new RoundedBorderTransformation(12, 0xCCFFFFFF, 3.f);

        // If the cover fails to load, onResourceReady is not called and no share is started.
        try {
            final ImageView icon = (ImageView) shareView.findViewById(R.id.iv_voice_share_icon);
            Glide.with(this).asBitmap().load(detail.cover).transform(transformer)
                    .placeholder(R.drawable.picture_loading_round)
                    .error(R.drawable.picture_loading_round)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>(150, 150) {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            icon.setImageBitmap(resource);
                            // UNSPECIFIED specs let the card take its natural size, and layout
                            // then places it at the origin so the drawing cache has real bounds.
                            shareView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            shareView.layout(0, 0, shareView.getMeasuredWidth(),
                                    shareView.getMeasuredHeight());
                            shareView.setDrawingCacheEnabled(true);

                            // The background is set after layout but before the cache is read, so
                            // it appears in the snapshot.
                            shareView.setBackgroundResource(R.drawable.bg_voice_package_cate_share);

                            // Copies the cache bitmap before the drawing cache is disabled,
                            // because disabling can release it.
                            Bitmap bmp = Bitmap.createBitmap(shareView.getDrawingCache());
                            shareView.setDrawingCacheEnabled(false);

                            // Saves the snapshot as "<id>.jpg" and shares that file with randomly
                            // chosen text.
                            String fileName = ShareUtil.saveBitmap(VoicePackageDetailActivity.this, bmp, detail.id + ".jpg", true);

                            String weiboContent = getWeiboContent(VoicePackageDetailActivity.this, detail);
                            ShareManager.getInstance().shareToWeiboActivity(VoicePackageDetailActivity.this, weiboContent, fileName);

                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getWeiboContent(Context context, VoicePackageCateShareBean detail) {
        // Picks a random template from the string array and formats it with the category name and
        // share URL. An empty array makes nextInt(0) throw; that, like any other exception, is
        // caught and "" is returned.
        String result = "";
        try {
            String[] content = context.getResources().getStringArray(R.array.voice_package_cate_share_weibo);
            if (content != null) {
                int index = new Random().nextInt(content.length);
                String url = context.getResources().getString(R.string.voice_package_cate_share_url, detail.id);
                result = String.format(content[index], detail.name, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After returning from a QQ or Qzone share, relaunches this screen with the same id and
        // source, using CLEAR_TOP and no animation. The flag is cleared so the next onStart does
        // not relaunch again.
        if (mIsClickQQ) {
            Context context = getApplicationContext();
            Intent i = new Intent(context, getClass());
            i.putExtra("cateId", cateId);
            i.putExtra("from", mFrom);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);

            mIsClickQQ = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final int sum = grantResults.length;
        if (null == grantResults || sum == 0 || null == permissions || permissions.length == 0) {
            return;
        }

        // Acts only when exactly one permission is granted. It then replays the click on the
        // fragment's sub view so the action that requested the permission continues.
        if (sum == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (fragment != null && fragment.getSubView() != null) {
                fragment.getSubView().performClick();
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // Reports every user interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
