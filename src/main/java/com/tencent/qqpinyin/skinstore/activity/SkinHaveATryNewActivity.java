/*
 * Shows a screen where the user types into a text field to try out a skin, with share icons for
 * the skin given in the intent. Skin id, name and image URL from the launching or a new intent
 * become a SkinShareInfo. A broadcast receiver can replace or clear that info, and on a show-skin
 * broadcast it asks SkinInstallQueue to install the next skin. The window resizes for the
 * keyboard, and a ResizeLayout listener sends one screenshot broadcast per keyboard opening. The
 * back key and a tap on the empty view both close the screen.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.helper.SkinInstallQueue;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.widget.ResizeLayout;

import org.json.JSONObject;

public class SkinHaveATryNewActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String EXTRA_SKIN_NAME = "skinName";
    private static final String EXTRA_SKIN_ID = "skinId";
    private static final String EXTRA_IMAGE_URL = "imageUrl";

    private EditText tryEditText;
    private Button screenshotButton;
    /**
     * Kept as a field because the show-skin broadcast passes it to SkinInstallQueue.
     */
    private ResizeLayout resizeLayout;

    private LinearLayout shareContainer;
    /**
     * Null when the launch gave no id or image URL, and cleared by a broadcast whose key_is_share
     * is false.
     */
    private SkinShareHelper.SkinShareInfo skinInfo;

    private InputMethodManager inputMethodManager;
    private Runnable hintRunnable;

    private BroadcastReceiver shareReceiver;

    /**
     * Limits screenshots to one per keyboard opening: set after sending, cleared when the height
     * grows again.
     */
    private boolean screenshotSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE makes the window shrink when the keyboard shows, and the ResizeLayout
        // listener reads that shrink as the keyboard opening.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_skin_have_a_try);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_skin_detail_share);
        final Intent intent = getIntent();
        final String skinName = intent.getStringExtra(EXTRA_SKIN_NAME);
        final String skinId = intent.getStringExtra(EXTRA_SKIN_ID);
        final String imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
        // Both the id and the image URL must be non-empty; no local image, skin type or UGC flag
        // is read here.
        if (!TextUtils.isEmpty(skinId) && !TextUtils.isEmpty(imageUrl)) {
            skinInfo = new SkinShareHelper.SkinShareInfo();
            skinInfo.skinName = skinName;
            skinInfo.skinDir = skinId;
            skinInfo.imageUrl = imageUrl;
        }
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // setupViews and setupShareButtons run before the receiver is registered, because the
        // receiver uses resizeLayout and shareContainer.
        setupViews();
        setupShareButtons();
        registerShareReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String skinName = intent.getStringExtra(EXTRA_SKIN_NAME);
        final String skinId = intent.getStringExtra(EXTRA_SKIN_ID);
        final String imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
        // A new intent without both values keeps the previous skinInfo, and the share row
        // visibility is not recomputed here.
        if (!TextUtils.isEmpty(skinId) && !TextUtils.isEmpty(imageUrl)) {
            skinInfo = new SkinShareHelper.SkinShareInfo();
            skinInfo.skinName = skinName;
            skinInfo.skinDir = skinId;
            skinInfo.imageUrl = imageUrl;
        }
        // Drops the keyboard and posts hintRunnable to show it again 200 ms later.
        inputMethodManager.hideSoftInputFromWindow(tryEditText.getWindowToken(), 0);
        if (null != hintRunnable) {
            tryEditText.postDelayed(hintRunnable, 200);
        }
    }

    private void registerShareReceiver() {
        shareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN".equals(action)) {
                    String skinName = intent.getStringExtra("key_share_name");
                    String id = intent.getStringExtra("key_share_id");
                    String skinUrl = intent.getStringExtra("key_share_image");
                    String localImage = intent.getStringExtra("key_share_local_image");
                    int skinType = intent.getIntExtra("key_share_skin_TYPE", 0);
                    boolean isShare = intent.getBooleanExtra("key_is_share", false);
                    // The hidden state here is GONE, and a false key_is_share also sets skinInfo
                    // to null.
                    shareContainer.setVisibility(isShare ? View.VISIBLE : View.GONE);
                    if (isShare) {
                        skinInfo = new SkinShareHelper.SkinShareInfo();
                        skinInfo.skinName = skinName;
                        skinInfo.skinDir = id;
                        skinInfo.imageUrl = skinUrl;
                        skinInfo.localPath = localImage;
                        skinInfo.skinType = skinType;
                        skinInfo.isSpecial = intent.getBooleanExtra("is_ugc",false);
                    } else {
                        skinInfo = null;
                    }
                } else if ("com.tencent.qqpinyin.skinstore.action.SHOW_SKIN".equals(action)) {
                    // installNextSkin receives the resize layout; a true result closes the screen
                    // through onBackPressed.
                    if (SkinInstallQueue.getInstance(context).installNextSkin(context, resizeLayout)) {
                        onBackPressed();
                    }
                }
            }
        };
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN");
        localIntentFilter.addAction("com.tencent.qqpinyin.skinstore.action.SHOW_SKIN");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shareReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shareReceiver, localIntentFilter);
        }
    }

    private void setupShareButtons(){
        shareContainer = (LinearLayout) $(R.id.ll_skin_share_container);
        ImageView weixinImageView = (ImageView) $(R.id.iv_share_weixin);
        ImageView friendsImageView = (ImageView) $(R.id.iv_share_friends);
        ImageView qqImageView = (ImageView) $(R.id.iv_share_qq);
        ImageView qqZoneImageView = (ImageView) $(R.id.iv_share_qqzone);
        ImageView weiboImageView = (ImageView) $(R.id.iv_share_weibo);
        weixinImageView.setOnClickListener(this);
        friendsImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        qqZoneImageView.setOnClickListener(this);
        weiboImageView.setOnClickListener(this);
        // Shown at first only when skin info exists; the app checks below can still hide the whole
        // row.
        shareContainer.setVisibility(skinInfo != null ? View.VISIBLE : View.GONE);
        // Counts failed app checks; a count of 3 means every icon is gone, so the row is hidden.
        int hideCount = 0;
        if (!ShareUtils.isWeiboInstalled(this)) {
            weiboImageView.setVisibility(View.GONE);
            hideCount++;
        }
        if (!ShareUtils.isWeixinInstalled(this)){
            weixinImageView.setVisibility(View.GONE);
            friendsImageView.setVisibility(View.GONE);
            hideCount++;
        }
        if (!ShareUtils.isQqInstalled(this)){
            qqImageView.setVisibility(View.GONE);
            qqZoneImageView.setVisibility(View.GONE);
            hideCount++;
        }
        if (hideCount == 3) {
            shareContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down so closeScreen hides the keyboard before finishing;
        // returning true stops the default back handling.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            closeScreen();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the keyboard before finishing, then fades the screen out.
     */
    private void closeScreen(){
        inputMethodManager.hideSoftInputFromWindow(tryEditText.getWindowToken(), 0);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void setupViews() {
        tryEditText = (EditText) $(R.id.et_skin_have_try);
        resizeLayout = (ResizeLayout) $(R.id.resize_layout);
        View emptyView = $(R.id.v_have_try_empty);
        // The progress view in the layout is always hidden on this screen.
        $(R.id.ll_progress).setVisibility(View.GONE);
        AutoLayoutResolver.applyTextSize(tryEditText);
        screenshotButton = (Button) findViewById(R.id.tv_screenshot);
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("com.tencent.qqpinyin.action.SCREEN_SHOT");
                intent.putExtra("skinId", getIntent().getStringExtra("skinId"));
                sendBroadcast(intent);
            }
        });
        // The empty view is clickable from the start and closes the screen.
        emptyView.setOnClickListener(this);

        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // Example: h 900 after oldh 1600 gives 2, the keyboard is taken as shown, and one
                // screenshot is sent; the next height increase gives 1 and allows another.
                int change = h < oldh ? 2 : 1;
                if (change == 1) { // keyboard hide.
                    screenshotSent = false;
                } else if (!screenshotSent) {
                    Intent intent = new Intent("com.tencent.qqpinyin.action.SCREEN_SHOT");
                    // Reads skinId from getIntent(), as the screenshot button does.
                    intent.putExtra("skinId", getIntent().getStringExtra("skinId"));
                    sendBroadcast(intent);
                    screenshotSent = true;
                }
            }
        });

        hintRunnable = new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(tryEditText, 0);
            }
        };
        // The keyboard is requested here and in onNewIntent only; this class has no onResume.
        tryEditText.postDelayed(hintRunnable, 200);
    }


    @Override
    public void onClick(View view) {
        // Each share case calls the helper with the current skinInfo, sets fromDetail to false and
        // records a stat code: iv_share_weibo 1, iv_share_weixin 2, iv_share_friends 3,
        // iv_share_qq 4, iv_share_qqzone 5.
        switch (view.getId()) {
            case R.id.iv_share_weixin:
                // Both callbacks are empty, so share results are not reported here.
                SkinShareHelper.shareToWeChatSessionWithListener(this, skinInfo, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Do nothing.
                    }

                    @Override
                    public void onFail(int type, String info) {
                        // Do nothing.
                    }
                });
                skinInfo.fromDetail = false;
                SkinShareHelper.recordShareStat(getApplicationContext(),skinInfo, 2);
                break;
            case R.id.iv_share_friends:
                SkinShareHelper.shareToWeChatTimelineWithListener(this, skinInfo, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Do nothing.
                    }

                    @Override
                    public void onFail(int type, String info) {
                        // Do nothing.
                    }
                });
                skinInfo.fromDetail = false;
                SkinShareHelper.recordShareStat(getApplicationContext(),skinInfo, 3);
                break;
            case R.id.iv_share_qq:
                SkinShareHelper.shareToQqWithListener(this, skinInfo, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Do nothing.
                    }

                    @Override
                    public void onFail(int type, String info) {
                        // Do nothing.
                    }
                });
                skinInfo.fromDetail = false;
                SkinShareHelper.recordShareStat(getApplicationContext(),skinInfo, 4);
                break;
            case R.id.iv_share_qqzone:
                SkinShareHelper.shareToQzoneWithListener(this, skinInfo, new IResponseUIListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Do nothing.
                    }

                    @Override
                    public void onFail(int type, String info) {
                        // Do nothing.
                    }
                });
                skinInfo.fromDetail = false;
                SkinShareHelper.recordShareStat(getApplicationContext(),skinInfo, 5);
                break;
            case R.id.iv_share_weibo:
                SkinShareHelper.shareToWeibo(this, skinInfo);
                skinInfo.fromDetail = false;
                SkinShareHelper.recordShareStat(getApplicationContext(),skinInfo, 1);
                break;
            case R.id.v_have_try_empty:
                // The empty view closes the screen the same way as the back key.
                closeScreen();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a still-pending keyboard request and unregisters the receiver that onCreate
        // registered.
        if (hintRunnable != null) {
            tryEditText.removeCallbacks(hintRunnable);
        }
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }
        super.onDestroy();
    }

    /**
     * Passes the name, id and image URL only when skinDir is non-empty. NEW_TASK lets a context
     * that is not an activity start it, and CLEAR_TOP clears activities stacked above an existing
     * instance.
     */
    public static void launch(Context context, SkinShareHelper.SkinShareInfo skinInfo){
        Intent intent = new Intent(context, SkinHaveATryNewActivity.class);
        if (null != skinInfo && !TextUtils.isEmpty(skinInfo.skinDir)) {
            intent.putExtra(EXTRA_SKIN_NAME, skinInfo.skinName);
            intent.putExtra(EXTRA_SKIN_ID, skinInfo.skinDir);
            intent.putExtra(EXTRA_IMAGE_URL, skinInfo.imageUrl);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
