/*
 * Shows a screen where the user types into a text field to try out a keyboard skin, optionally
 * with share icons for that skin. The launch helpers pack skin fields into intent extras,
 * parseIntent turns them back into a SkinShareInfo, and a broadcast receiver registered in
 * onCreate can replace that info later. A ResizeLayout listener treats a shrinking height as the
 * soft keyboard opening, which reveals the panel, sets the hint and marks panelShown; a later
 * growth in height then finishes the screen. The keyboard is requested by a runnable posted 200 ms
 * after create, new intent and resume, and onDestroy removes it and unregisters the receiver.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.event.CountEvent;
import com.tencent.qqpinyin.skinstore.activity.base.BaseFragmentActivity;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.manager.SkinShareHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutResolver;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.widget.ResizeLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the five share icons and for the empty view.
 */
public class SkinHaveATryActivity extends BaseFragmentActivity implements View.OnClickListener
{
    private static final String EXTRA_SKIN_NAME = "skinName";
    private static final String EXTRA_SKIN_ID = "skinId";

    private static final String EXTRA_IMAGE_URL = "imageUrl";
    private static final String EXTRA_LOCAL_IMAGE_URL = "localImageUrl";
    private static final String EXTRA_SKIN_TYPE = "skinType";
    /**
     * 是否显示进度条
     */
    private static final String EXTRA_IS_SHOW_PROGRESS = "isShowProgress";
    /**
     * Boolean extra copied into SkinShareInfo.isSpecial; the launch helpers fill it from that same
     * field.
     */
    private static final String EXTRA_IS_UGC ="isUgc";
    private EditText tryEditText;
    private Button screenshotButton;

    private LinearLayout shareContainer;
    /**
     * Computed once in onCreate from skinInfo; later intents or broadcasts that replace skinInfo
     * do not change it, so it reflects only the launch intent.
     */
    private boolean hasSkinInfo;
    /**
     * Skin handed to the share calls; null when no intent so far carried either a skin id plus
     * image URL or a local image with a positive type.
     */
    private SkinShareHelper.SkinShareInfo skinInfo;

    private InputMethodManager inputMethodManager;
    private View progressView;
    /**
     * Asks the input method to show the keyboard for tryEditText; every caller posts it with a 200
     * ms delay.
     */
    private Runnable hintRunnable;
    private View emptyView;
    /**
     * Set when the keyboard opens; a later height increase finishes the screen only while this is
     * true. Each share click clears it, so the keyboard closing as a share app opens does not end
     * the activity.
     */
    private boolean panelShown;
    private BroadcastReceiver shareReceiver;

    private boolean showProgress;
    /**
     * When true, onResume skips one keyboard request and the resize listener does not finish the
     * screen; onResume clears it.
     */
    private boolean skipNextResume;

    /**
     * Action extra; when it equals the quick-phrase action, it switches the hint text and makes
     * the resize listener post a CountEvent.
     */
    private String action;

    /**
     * Index from the launching intent, default 0, carried in the CountEvent.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin_have_a_try);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_skin_detail_share);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // parseIntent must run before hasSkinInfo is computed, because setupShareButtons hides the
        // share row when skinInfo is still null.
        parseIntent(getIntent());
        hasSkinInfo = skinInfo != null;
        setupShareButtons();
        setupViews();
        // Registered last because its receiver writes shareContainer, which setupViews assigns.
        registerShareReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        parseIntent(intent);
        // Drops the keyboard, then posts hintRunnable to show it again 200 ms later.
        inputMethodManager.hideSoftInputFromWindow(tryEditText.getWindowToken(), 0);
        if (null != hintRunnable) {
            tryEditText.postDelayed(hintRunnable, 200);
        }
    }

    /**
     * Fills action, position and showProgress from every intent, but replaces skinInfo only when
     * the extras describe a skin. An id plus an image URL gives a remote skin; otherwise a local
     * image with a positive type uses the three-argument constructor. With neither, skinInfo keeps
     * its earlier value, which is null on a first launch from launchQuickPhrase.
     */
    private void parseIntent(Intent intent){
        action = intent.getStringExtra("action");
        position = intent.getIntExtra("position", 0);
        final String skinName = intent.getStringExtra(EXTRA_SKIN_NAME);
        final String skinId = intent.getStringExtra(EXTRA_SKIN_ID);
        final String imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
        final String localImageUrl = intent.getStringExtra(EXTRA_LOCAL_IMAGE_URL);
        final int skinType = intent.getIntExtra(EXTRA_SKIN_TYPE, 0);
        showProgress = intent.getBooleanExtra(EXTRA_IS_SHOW_PROGRESS, false);
        final boolean isUgc = intent.getBooleanExtra(EXTRA_IS_UGC, false);
        if (!TextUtils.isEmpty(skinId) && !TextUtils.isEmpty(imageUrl)) {
            skinInfo = new SkinShareHelper.SkinShareInfo();
            skinInfo.skinName = skinName;
            skinInfo.skinDir = skinId;
            skinInfo.imageUrl = imageUrl;
            skinInfo.isSpecial = isUgc;
        } else if(!TextUtils.isEmpty(localImageUrl) && (skinType > 0)){
            skinInfo = new SkinShareHelper.SkinShareInfo(skinId, localImageUrl, skinType);
            skinInfo.isSpecial = isUgc;
        }
    }

    /**
     * Handles share-skin broadcasts, which switch the share row on or off and, when on, rebuild
     * skinInfo from the broadcast extras.
     */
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
                    // The hidden state is INVISIBLE, so the row keeps its space in the layout.
                    shareContainer.setVisibility(isShare ? View.VISIBLE : View.INVISIBLE);
                    if (isShare) {
                        skinInfo = new SkinShareHelper.SkinShareInfo();
                        skinInfo.skinName = skinName;
                        skinInfo.skinDir = id;
                        skinInfo.imageUrl = skinUrl;
                        skinInfo.localPath = localImage;
                        skinInfo.skinType = skinType;
                        // In broadcasts the UGC flag arrives under the is_ugc key instead of
                        // isUgc.
                        skinInfo.isSpecial = intent.getBooleanExtra("is_ugc",false);
                    }
                }
            }
        };
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.tencent.qqpinyin.skinstore.action.SHARE_SKIN");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older releases use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shareReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shareReceiver, localIntentFilter);
        }
    }

    /**
     * Wires the five share icons to onClick and hides the icons whose app is not installed; each
     * pair of icons that depends on one app check is hidden together.
     */
    private void setupShareButtons(){
        View rootView = $(R.id.ll_share_container);
        ImageView weixinImageView = (ImageView) $(R.id.iv_share_weixin);
        ImageView friendsImageView = (ImageView) $(R.id.iv_share_friends);
        ImageView weiboImageView = (ImageView) $(R.id.iv_share_weibo);
        ImageView qqImageView = (ImageView) $(R.id.iv_share_qq);
        ImageView qqzoneImageView = (ImageView) $(R.id.iv_share_qqzone);
        weixinImageView.setOnClickListener(this);
        friendsImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        qqzoneImageView.setOnClickListener(this);
        weiboImageView.setOnClickListener(this);
        // Counts failed app checks, not hidden icons; there are three checks, so a count of 3
        // means no icon is left.
        int hideCount = 0;
        if (!ShareUtils.isWeiboInstalled(this)){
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
            qqzoneImageView.setVisibility(View.GONE);
            hideCount++;
        }

        // The outer container also hides when the launch intent gave no skin info.
        if (hideCount == 3 || !hasSkinInfo)
            rootView.setVisibility(View.GONE);
    }

    /**
     * Finds the views and starts with the panel transparent and the share row invisible; the
     * resize listener reveals both once the keyboard appears.
     */
    private void setupViews() {
        progressView = $(R.id.ll_progress);
        tryEditText = (EditText) $(R.id.et_skin_have_try);
        screenshotButton = (Button) $(R.id.tv_screenshot);
        shareContainer = (LinearLayout) $(R.id.ll_skin_share_container);
        final ResizeLayout resizeLayout = (ResizeLayout) $(R.id.resize_layout);
        emptyView = $(R.id.v_have_try_empty);
        AutoLayoutResolver.applyTextSize(tryEditText);
        shareContainer.setVisibility(View.INVISIBLE);
        // Alpha 0 keeps the panel laid out but unseen until the first keyboard-open resize sets it
        // to 1.
        DeprecatedViewHelper.setAlpha(resizeLayout, 0f);
        progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A smaller new height is read as the keyboard opening (2), and anything else as
                // it closing (1). For example, h 900 after oldh 1600 gives 2, and equal heights
                // give 1.
                int change = h < oldh ? 2 : 1;
                if (change == 2) { // keyboard show.
                    progressView.setVisibility(View.GONE);
                    if ("com.tencent.qqinput.action.QUICK_PHRASE_HOME".equals(action)) {
                        tryEditText.setHint(R.string.quick_phrase_try_hint);
                    } else {
                        tryEditText.setHint(R.string.new_skin_have_a_try);
                    }
                    DeprecatedViewHelper.setAlpha(resizeLayout, 1f);
                    // Uses the hasSkinInfo value from onCreate, not the isShare value of a later
                    // broadcast.
                    shareContainer.setVisibility(hasSkinInfo ? View.VISIBLE : View.INVISIBLE);
                    // The empty view gets its listener only here, so taps on it before the
                    // keyboard opens do nothing.
                    emptyView.setOnClickListener(SkinHaveATryActivity.this);
                    panelShown = true;
                    if ("com.tencent.qqinput.action.QUICK_PHRASE_HOME".equals(action)) {
                        // Posted sticky, so a subscriber that registers later still receives the
                        // last CountEvent; this is sent on every keyboard opening in quick-phrase
                        // mode.
                        EventBus.getDefault().postSticky(new CountEvent(position));
                    }
                } else {
                    // The hint is shown only while the keyboard is up.
                    tryEditText.setHint("");
                    // close only after the keyboard has been shown once
                    if (panelShown && !skipNextResume) {
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }
        });

        hintRunnable = new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(tryEditText, 0);
            }
        };
        // First keyboard request; onResume posts another one unless skipNextResume is set.
        tryEditText.postDelayed(hintRunnable, 200);

        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Broadcasts a screenshot request carrying the skinId extra read from getIntent().
                Intent intent = new Intent("com.tencent.qqpinyin.action.SCREEN_SHOT");
                intent.putExtra("skinId", getIntent().getStringExtra("skinId"));
                sendBroadcast(intent);
            }
        });
    }
    @Override
    protected void onResume() {
        // Each resume requests the keyboard again after 200 ms, unless skipNextResume asks to skip
        // exactly one; the null checks cover the fields not being set yet.
        if (skipNextResume) {
            skipNextResume = false;
        } else if (tryEditText != null && hintRunnable != null) {
            tryEditText.postDelayed(hintRunnable, 200);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each share case first clears panelShown, then calls the helper with skinInfo, sets
        // fromDetail to false and records a stat code: iv_share_weibo 1, iv_share_weixin 2,
        // iv_share_friends 3, iv_share_qq 4, iv_share_qqzone 5.
        switch (v.getId()) {
            case R.id.iv_share_weixin:
                panelShown = false;
                // The listener ignores both outcomes, so this screen does not report share
                // results.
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
                panelShown = false;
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
                panelShown = false;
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
                panelShown = false;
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
                panelShown = false;
                SkinShareHelper.shareToWeibo(this, skinInfo);
                skinInfo.fromDetail = false;
                SkinShareHelper.recordShareStat(getApplicationContext(),skinInfo, 1);
                break;
            // Only hides the keyboard; the resulting height increase lets the resize listener
            // finish the activity when panelShown is set.
            case R.id.v_have_try_empty:
                hideKeyboard();
                break;
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(tryEditText.getWindowToken(), 0);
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
     * Same as launchWithOptions with the progress view hidden.
     */
    public static void launch(Activity activity, SkinShareHelper.SkinShareInfo skinInfo){
        launchWithOptions(activity, skinInfo, false);
    }

    /**
     * Quick-phrase mode sends no skin extras, so skinInfo stays null and the share rows stay
     * hidden.
     */
    public static void launchQuickPhrase(Activity activity, int position){
        Intent intent = new Intent(activity, SkinHaveATryActivity.class);
        intent.putExtra("action", "com.tencent.qqinput.action.QUICK_PHRASE_HOME");
        intent.putExtra("position", position);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Writes the remote-skin extras only when skinDir is non-empty and the local-image extras only
     * when skinType is positive, matching the two branches in parseIntent. Both sets can be
     * written; parseIntent then prefers the remote one if imageUrl is also non-empty.
     */
    public static void launchWithOptions(Activity activity, SkinShareHelper.SkinShareInfo skinInfo, boolean showProgress){
        Intent intent = new Intent(activity, SkinHaveATryActivity.class);
        if (null != skinInfo) {
            if (!TextUtils.isEmpty(skinInfo.skinDir)){
                intent.putExtra(EXTRA_SKIN_NAME, skinInfo.skinName);
                intent.putExtra(EXTRA_SKIN_ID, skinInfo.skinDir);
                intent.putExtra(EXTRA_IMAGE_URL, skinInfo.imageUrl);
            }
            if (skinInfo.skinType > 0) {
                intent.putExtra(EXTRA_LOCAL_IMAGE_URL, skinInfo.localPath);
                intent.putExtra(EXTRA_SKIN_TYPE, skinInfo.skinType);
            }
            intent.putExtra(EXTRA_IS_UGC, skinInfo.isSpecial);
        }
        intent.putExtra(EXTRA_IS_SHOW_PROGRESS, showProgress);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Same extras as launchWithOptions, but adds FLAG_ACTIVITY_NEW_TASK so the activity can be
     * started from a context that is not an activity, and sets no transition.
     */
    public static void launchFromContext(Context context, SkinShareHelper.SkinShareInfo skinInfo, boolean showProgress){
        Intent intent = new Intent(context, SkinHaveATryActivity.class);
        if (null != skinInfo) {
            if (!TextUtils.isEmpty(skinInfo.skinDir)){
                intent.putExtra(EXTRA_SKIN_NAME, skinInfo.skinName);
                intent.putExtra(EXTRA_SKIN_ID, skinInfo.skinDir);
                intent.putExtra(EXTRA_IMAGE_URL, skinInfo.imageUrl);
            }
            if (skinInfo.skinType > 0) {
                intent.putExtra(EXTRA_LOCAL_IMAGE_URL, skinInfo.localPath);
                intent.putExtra(EXTRA_SKIN_TYPE, skinInfo.skinType);
            }
            intent.putExtra(EXTRA_IS_UGC, skinInfo.isSpecial);
        }
        intent.putExtra(EXTRA_IS_SHOW_PROGRESS, showProgress);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    /**
     * Opens this screen on the skin at position. A context that is no activity starts it in a new task.
     */
    public static void start(Context context, int position) {
        // Only the position extra is set, so action stays null, the default hint is used and no
        // skin info is passed.
        Intent intent = new Intent(context, SkinHaveATryActivity.class);
        intent.putExtra("position", position);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
