/*
 * Shows the details of one chat bubble, passed in as Intent extras, and lets the user apply it, or
 * unlock it first by sharing when it is locked. onCreate reads the extras, builds the views and
 * downloads two preview images in the background before handing them to Glide. Clicking a share
 * target builds a BubbleShareContent whose callback unlocks the bubble after a successful share.
 * The use button stores the bubble choice in BubbleManager, and a VisibilityFlags event received
 * over EventBus reports the install result. That event is handled at once, or held in
 * pendingInstall until onResume while a share click has set waitingInstall.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrovan.base.permission.PermissionUtils;
import com.evrovan.bu.permission.AppContext;
import com.evrovan.bu.permission.PermissionManager;
import com.evrovan.bu.permission.dialog2.ActivityStrategy;
import com.evrovan.bu.permission.dialog2.DelegatingStrategy;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.QQPYInputMethodApplication;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.chat_bubble.ctrl.BubbleNoteToast;
import com.tencent.qqpinyin.chat_bubble.flags.VisibilityFlags;
import com.tencent.qqpinyin.chat_bubble.module.BubbleItem;
import com.tencent.qqpinyin.chat_bubble.module.BubbleManager;
import com.tencent.qqpinyin.chat_bubble.view.BubbleShareContent;
import com.tencent.qqpinyin.network.DictConfigClient;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.helper.FileUtils;
import com.tencent.qqpinyin.skinstore.http.HttpAsyncTask;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.skinstore.widge.indicator.drawable.DrawableFactory;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.util.StorageUtil;
import com.tencent.qqpinyin.util.ToastUtil;
import com.tencent.qqpinyin.util.share.ShareCallback;
import com.tencent.qqpinyin.widget.RequestPermissionDialog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.tencent.qqpinyin.pingback.action.PingbackLogger;

/**
 * 气泡详情
 */
public class BubbleDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True while the bubble has to be shared before it can be used; unlockBubble clears it after a
     * successful share.
     */
    private boolean locked;
    private TextView titleView, shareToView;
    /**
     * The use button saved before a storage permission request, clicked again once the permission
     * is granted.
     */
    private View pendingShareView;
    private RequestPermissionDialog permissionDialog;
    /**
     * An install-success event that arrived while waitingInstall was set, handled later by
     * onResume.
     */
    private VisibilityFlags pendingInstall;
    /**
     * Set by every click and cleared again by the use button, so only events that follow a share
     * click are deferred.
     */
    private boolean waitingInstall = false;
    private String bubbleName, imgUrl, imgUrlLarge, bubbleId;
    /**
     * Integer form of bubbleId, or 0 when the ID does not parse as a number.
     */
    private int bubbleIdValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_detail);
        // Must run before initViews, which reads bubbleName, both image URLs, bubbleId and locked.
        readIntentExtras();
        initViews();
    }

    /**
     * Copies the extras written by startDetail into fields and registers for install events.
     * Without extras every field keeps its default, so locked stays false.
     */
    private void readIntentExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.bubbleName = bundle.getString("name");
            this.imgUrl = bundle.getString("img_url");
            this.imgUrlLarge = bundle.getString("img_url_large");
            this.bubbleId = bundle.getString("id");
            // A lock in the extras is ignored once the ID is among the favorites. For example,
            // is_lock true with the ID not in favorites gives locked true; with the ID in
            // favorites it gives false.
            this.locked = bundle.getBoolean("is_lock", false) && !BubbleManager.getInstance().getFavoriteIds().contains(this.bubbleId);
            try {
                // A null or non-numeric ID throws NumberFormatException and falls back to 0.
                bubbleIdValue = Integer.parseInt(bubbleId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                bubbleIdValue = 0;
            }
        }
        // Registers whether or not extras were present; onDestroy removes this registration.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        AutoLayoutResolver.applyScaled($(R.id.fl_bubble_detail_root));
        shareToView = $(R.id.tv_share_to);
        View ivBack = $(R.id.v_bubble_detail_close);
        // The two close-icon colors are the same gray, one opaque (0xFF) and one at alpha 0x7F,
        // about 50%.
        DeprecatedViewHelper.setBackground(ivBack, BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_skin_detail_close, 0xFF969CA6, 0x7F969CA6));
        ivBack.setOnClickListener(this);
        View detailCard = $(R.id.rl_bubble_detail_card);
        // A 10-unit corner radius scaled for the screen, shared by the card and its background.
        float radius = AutoLayoutResolver.scaleHeight(10);
        DeprecatedViewHelper.setBackground(detailCard, DrawableFactory.createRoundedRect(0xFFFFFFFF, radius));
        View detailBg = $(R.id.v_bubble_detail_bg);
        // The radii come as x/y pairs per corner: the first two corners get the radius and the
        // last two stay square.
        DeprecatedViewHelper.setBackground(detailBg, DrawableFactory.createRoundedRectRadii(0xFFF0F3F5, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));
        titleView = $(R.id.tv_bubble_detail_title);
        titleView.setText(bubbleName);
        ImageView imageView = $(R.id.iv_bubble_detail_first);
        // The small preview falls back to the small loading asset, and the large preview to the
        // large one.
        loadImageAsync(imgUrl, imageView, true);
        ImageView itemBg = $(R.id.iv_bubble_detail_second);
        loadImageAsync(imgUrlLarge, itemBg, false);
        TextView useImmediately = $(R.id.tv_bubble_share_use);
        float radiusBtn = AutoLayoutResolver.scaleHeight(6);
        // Pressed is a darker blue, and disabled is the default blue at alpha 0x7F.
        Drawable defaultDrawable = DrawableFactory.createRoundedRect(0xFF3399FF, radiusBtn);
        Drawable pressedDrawable = DrawableFactory.createRoundedRect(0xFF2E89E5, radiusBtn);
        Drawable unEnabledDrawable = DrawableFactory.createRoundedRect(0x7F3399FF, radiusBtn);
        DeprecatedViewHelper.setBackground(useImmediately, DrawableFactory.createPressedEnabledSelector(defaultDrawable, pressedDrawable, unEnabledDrawable));
        BubbleItem currentBubble = BubbleManager.getInstance().getCurrentBubble();
        // When the shown bubble is the one in use, the IDs are compared ignoring case and the
        // button is disabled with the "used" label.
        if (currentBubble != null && currentBubble.getId().equalsIgnoreCase(bubbleId)) {
            useImmediately.setText(R.string.bubble_used_label);
            useImmediately.setEnabled(false);
        } else {
            // A locked bubble gets the share-to-use label, any other bubble the use-now label.
            useImmediately.setText(locked ? R.string.bubble_share_use_label : R.string.bubble_immediately_use_label);
            useImmediately.setEnabled(true);
        }
        useImmediately.setOnClickListener(this);
        initShareButtons();
    }

    /**
     * Downloads imgUrl off the main thread and passes the local file path to loadImage. An empty
     * URL shows the small loading asset at once, and a null view does nothing.
     */
    private void loadImageAsync(String imgUrl, ImageView imageView, boolean checkGif) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(BitmapHelper.loadAssetBitmap("bubble/loading.png", getApplicationContext()));
        } else {
            new HttpAsyncTask<String, Integer, String>() {
                @Override
                protected String runInBackground(String... strings) {
                    final String imgPath = strings[0];
                    String filePathStr = "";
                    try {
                        // Blocks until Glide has downloaded the file, which is why this runs in
                        // runInBackground and not on the main thread.
                        File file = Glide.with(getApplicationContext()).downloadOnly().load(imgPath).submit().get();
                        filePathStr = file.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any download failure leaves the path empty, which makes loadImage show a
                    // placeholder.
                    return filePathStr;
                }

                @Override
                protected void onResult(String result) {
                    super.onResult(result);
                    loadImage(imageView, result, checkGif);
                }
            }.start(imgUrl);
        }
    }

    /**
     * Shows the downloaded file, or a placeholder when the path is empty. checkGif only chooses
     * the placeholder: true gives the small asset, false gives the large one.
     */
    private void loadImage(ImageView imageView, String result, boolean checkGif) {
        if (TextUtils.isEmpty(result)) {
            imageView.setImageBitmap(BitmapHelper.loadAssetBitmap(checkGif ? "bubble/loading.png" : "bubble/bubble_loading_large.png", getApplicationContext()));
            return;
        }
        // Whether to load the file as an animated GIF is decided by FileUtils.isGifFile on the
        // local path, not by the checkGif flag.
        if (FileUtils.isGifFile(result)) {
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(result)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            Glide
                    .with(getApplicationContext())
                    .load(result)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Completes an install success that was deferred while the user was away sharing, then closes
     * the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingInstall != null && !pendingInstall.animated) {
            // A success toast is shown only when BubbleNoteToast reports it did not show its own
            // note.
            if (!BubbleNoteToast.showNoteToast(this.getApplicationContext())) {
                showToast( R.string.bubble_use_success_label);
            }
            // Marks the event as shown so no other path toasts it a second time.
            pendingInstall.animated = true;
            finish();
        }
    }

    /**
     * Receives install results on the main thread. visible means the install succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnBubbleInstallComplete(VisibilityFlags e) {
        if (e.visible) {
            // Right after a share click the result is stored for onResume; otherwise the success
            // is handled here and the activity finishes.
            if (waitingInstall){
                pendingInstall = e;
            }else{
                // The animated flag lives on the event object, so an event already marked as shown
                // finishes the screen without another toast.
                if (!e.animated) {
                    if (!BubbleNoteToast.showNoteToast(this.getApplicationContext())) {
                        showToast( R.string.bubble_use_success_label);
                    }
                    e.animated = true;
                }
                finish();
            }
        } else {
            // A failed install only shows a long toast and leaves the screen open.
            ToastUtil.makeText(this, this.getResources().getString(R.string.bubble_install_fail_token), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a share button only when its app is installed and hides the whole row when none are.
     * Two buttons depend on each of the first two checks.
     */
    private void initShareButtons() {
        ImageView ivShareWeixin = $(R.id.iv_share_weixin);
        ImageView ivShareFriends = $(R.id.iv_share_friends);
        ImageView ivShareWeibo = $(R.id.iv_share_weibo);
        ImageView ivShareQq = $(R.id.iv_share_qq);
        ImageView ivShareQzone = $(R.id.iv_share_qqzone);
        View llShareContainer = $(R.id.ll_bubble_share_container);
        boolean isQQInstall = ShareUtils.isQqInstalled(this);
        boolean isWeixinInstall = ShareUtils.isWeixinInstalled(this);
        boolean isWeiboInstall = ShareUtils.isWeiboInstalled(this);
        // For example, with only the Weibo app installed the row stays visible with one button.
        boolean shouldHideAll = !isQQInstall && !isWeixinInstall && !isWeiboInstall;
        llShareContainer.setVisibility(shouldHideAll ? View.GONE : View.VISIBLE);
        ivShareWeixin.setVisibility(isWeixinInstall ? View.VISIBLE : View.GONE);
        ivShareFriends.setVisibility(isWeixinInstall ? View.VISIBLE : View.GONE);
        ivShareQq.setVisibility(isQQInstall ? View.VISIBLE : View.GONE);
        ivShareQzone.setVisibility(isQQInstall ? View.VISIBLE : View.GONE);
        ivShareWeibo.setVisibility(isWeiboInstall ? View.VISIBLE : View.GONE);
        // Each view gets its own drawable, because one Drawable instance carries a single set of
        // bounds and state.
        DeprecatedViewHelper.setBackground(ivShareWeixin, createShareBackground());
        DeprecatedViewHelper.setBackground(ivShareFriends, createShareBackground());
        DeprecatedViewHelper.setBackground(ivShareQq, createShareBackground());
        DeprecatedViewHelper.setBackground(ivShareQzone, createShareBackground());
        DeprecatedViewHelper.setBackground(ivShareWeibo, createShareBackground());
        ivShareWeixin.setOnClickListener(this);
        ivShareFriends.setOnClickListener(this);
        ivShareQq.setOnClickListener(this);
        ivShareQzone.setOnClickListener(this);
        ivShareWeibo.setOnClickListener(this);
    }

    private Drawable createShareBackground() {
        // Transparent normally and black at alpha 0x1A, about 10%, as the second state, with
        // corners scaled from 6.
        return DrawableFactory.createColorSelector(Color.TRANSPARENT, 0x1A000000, (float) AutoLayoutResolver.scaleHeight(6));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * All five share buttons follow the same steps and differ only in the share method called. The
     * use button either shakes the share hint or applies the bubble, and the close button
     * finishes.
     */
    @Override
    public void onClick(View v) {
        // Set before the switch so install events that follow a share are deferred to onResume;
        // the use button resets it below.
        waitingInstall = true;
        switch (v.getId()) {
            case R.id.iv_share_weixin: {
                // Looks the bubble up again by ID from BubbleManager to build the share content.
                BubbleItem item = BubbleManager.getInstance().findBubbleById(bubbleId);
                BubbleShareContent shareContent = new BubbleShareContent(item);
                shareContent.setActivity(this);
                shareContent.setCallback(new ShareCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // The bubble unlocks only after a reported successful share, and only
                        // while it is still locked.
                        if (success && locked) {
                            unlockBubble();
                        }
                    }
                });
                shareContent.shareToWeixinFriends();
                break;

            }
            case R.id.iv_share_friends: {
                BubbleItem item = BubbleManager.getInstance().findBubbleById(bubbleId);
                BubbleShareContent shareContent = new BubbleShareContent(item);
                shareContent.setActivity(this);
                shareContent.setCallback(new ShareCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success && locked) {
                            unlockBubble();
                        }
                    }
                });
                shareContent.shareToWeixinTimeline();
                break;
            }
            case R.id.iv_share_qq: {
                BubbleItem item = BubbleManager.getInstance().findBubbleById(bubbleId);
                BubbleShareContent shareContent = new BubbleShareContent(item);
                shareContent.setActivity(this);
                shareContent.setCallback(new ShareCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success && locked) {
                            unlockBubble();
                        }
                    }
                });
                shareContent.shareToQq();
                break;
            }
            case R.id.iv_share_qqzone: {
                BubbleItem item = BubbleManager.getInstance().findBubbleById(bubbleId);
                BubbleShareContent shareContent = new BubbleShareContent(item);
                shareContent.setActivity(this);
                shareContent.setCallback(new ShareCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success && locked) {
                            unlockBubble();
                        }
                    }
                });
                shareContent.shareToQzone();
                break;
            }
            case R.id.iv_share_weibo: {
                BubbleItem item = BubbleManager.getInstance().findBubbleById(bubbleId);
                BubbleShareContent shareContent = new BubbleShareContent(item);
                shareContent.setActivity(this);
                shareContent.setCallback(new ShareCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success && locked) {
                            unlockBubble();
                        }
                    }
                });
                // This target shares the bubble image instead of calling a share method named for
                // an app.
                shareContent.shareBubbleImage();
                break;
            }
            case R.id.tv_bubble_share_use: {
                // Install events caused by this button are handled at once instead of waiting for
                // onResume.
                waitingInstall = false;
                if (locked) {
                    shareToView.setText(R.string.skin_3d_share_to);
                    // Shakes the hint sideways for one second with a shrinking swing (25, 15, then
                    // 6 units) and ends at 0, so the view returns to its place.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(shareToView, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
                    animator.setDuration(1000);
                    animator.start();
                } else {
                    // From API 29 on the write-permission check is skipped and the bubble is
                    // applied directly.
                    if (StorageUtil.hasWritePermission() || Build.VERSION.SDK_INT >= 29){
                        useBubble(bubbleId);
                    }else {
                        // Saved so that onRequestPermissionsResult can click the button again
                        // after a grant.
                        pendingShareView = v;
                        checkStoragePermission();
                    }
                }
                break;
            }
            case R.id.v_bubble_detail_close: {
                finish();
                break;
            }
        }
    }

    /**
     * Called from the share callbacks: clears locked and restores the enabled use-now label.
     */
    private void unlockBubble() {
        locked = false;
        TextView useImmediately = $(R.id.tv_bubble_share_use);
        useImmediately.setText(R.string.bubble_immediately_use_label);
        useImmediately.setEnabled(true);
    }

    /**
     * Without a network connection it shows a failure toast and changes nothing. Success feedback
     * and finishing come later through the VisibilityFlags event, not from this method.
     */
    private void useBubble(String bubbleId) {
        if (!DictConfigClient.isNetworkAvailable(getApplicationContext())) {
            showToast( R.string.bubble_used_fail);
            return;
        }
        try {
            //设置气泡数据
            BubbleManager.getInstance().setSelectedBubbleId(bubbleId);
            // Logged only after setSelectedBubbleId returns without throwing.
            PingbackLogger.getInstance(QQPYInputMethodApplication.getApplictionContext()).log("b956");
        } catch (Exception e) {
            e.printStackTrace();
            showToast( R.string.bubble_used_fail);
        }
    }

    /**
     * Builds the Intent for this screen. The extra keys must match the ones readIntentExtras
     * reads.
     */
    public static void startDetail(Context context, BubbleItem item) {
        Intent i = new Intent(context, BubbleDetailActivity.class);
        i.putExtra("id", item.getId());
        i.putExtra("name", item.getName());
        i.putExtra("img_url", item.getPicPath());
        i.putExtra("img_url_large", item.getSecondaryPic());
        // A bubble that forces a share opens locked unless its ID is already a favorite.
        i.putExtra("is_lock", item.isForceShare());
        context.startActivity(i);
    }

    /**
     * Below API 23 no runtime request is possible, so only a toast is shown.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) { //6.0以上动态获取权限
            requestStoragePermission();
        } else {
            showToast( R.string.sdcard_not_exist);
        }
    }

    private void requestStoragePermission() {
        // Requests only on API 23 to 28 and only when the write permission is missing; on API 29
        // and up onClick never reaches this path.
        if (Build.VERSION.SDK_INT >= 23 &&  Build.VERSION.SDK_INT < 29
                && !PermissionUtils.hasPermission(AppContext.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionManager.from(AppContext.getAppContext()).request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                    .setFallbackStrategy(new DelegatingStrategy("存储权限申请", "用于下载、读取、上传图片、音频、文件，制作头像、皮肤、音频、表情，发布帖子，用户反馈，以及发送信息使用。"))
                    .setStrategy(new ActivityStrategy("存储权限申请", "请在设置-应用-QQ输入法中开启“存储”权限，以正常使用相关功能。"))
                    .execute();
        }
    }

    /**
     * Only the first result is read, because one permission is requested. A grant replays the
     * saved click, which then passes the permission check in onClick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array finishes the screen.
        if (grantResults == null || grantResults.length == 0) {
            finish();
        } else {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(true, R.string.chatbubble_request_permission_token);
                }
            } else {
                if (permissionDialog != null) {
                    permissionDialog.popupPermissiontoast(false, R.string.chatbubble_request_permission_token);
                }
                if (pendingShareView!=null){
                    pendingShareView.performClick();
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the base class handles the interaction.
        SilentCallMonitor.onUserInteraction();

        super.onUserInteraction();
    }

}
