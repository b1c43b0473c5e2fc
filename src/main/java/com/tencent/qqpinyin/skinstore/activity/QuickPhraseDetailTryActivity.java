/*
 * Shows a screen with a text input that raises the soft keyboard by itself, a create button and
 * share icons for the quick-phrase category carried in the "share_info" extra. open() starts it
 * with a fade, onCreate reads the bean, and initViews wires every clickable view to the single
 * onClick dispatcher. A share click sets returnedFromShare so that onResume raises the keyboard
 * again when the user comes back. The close icon, the empty area, the back key and any touch the
 * views leave unhandled all hide the keyboard and finish with a fade. Cancelling the create screen
 * (request code 1) sends the user home and closes this one.
 */
package com.tencent.qqpinyin.skinstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrovan.modulebus.routerbus.RouterBus;
import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.quickphrase.DIYThemeActivity;
import com.tencent.qqpinyin.report.sogou.PingbackLogger;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.skinstore.bean.QuickPhraseCateShareBean;
import com.tencent.qqpinyin.skinstore.helper.DeprecatedViewHelper;
import com.tencent.qqpinyin.skinstore.manager.QuickPhraseShareHelper;
import com.tencent.qqpinyin.skinstore.widge.dimen.AutoLayoutScaler;
import com.tencent.qqpinyin.util.BitmapHelper;
import com.tencent.qqpinyin.util.ShareUtils;
import com.tencent.qqpinyin.widget.ResizeLayout;

public class QuickPhraseDetailTryActivity extends BaseActivity implements View.OnClickListener {
    private View emptyView;
    private EditText searchInput;
    private ResizeLayout resizeLayout;
    private View shareContainer;
    /**
     * Set to true by the resize listener when the layout height shrinks, and reset to false in
     * onPause and onNewIntent.
     */
    private boolean softKeyboardOpen;
    /**
     * Set after each share action is launched, then read and cleared once in onResume.
     */
    private boolean returnedFromShare;
    /**
     * Read from the "share_info" extra and passed unchanged to every share helper; it stays null
     * when the activity has no intent.
     */
    private QuickPhraseCateShareBean shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_phrase_detail_try);

        // ADJUST_RESIZE makes the window resize when the keyboard appears, and that resize is what
        // fires the ResizeLayout listener set in initViews.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Intent intent = getIntent();
        if (null != intent) {
            shareInfo = intent.getParcelableExtra("share_info");
        }

        initViews();
    }

    @Override
    public void onBackPressed() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden before finish so it does not stay over the screen underneath.
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        finish();
        // Uses the same fade pair as open(), so closing mirrors opening.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance is brought back with a new intent, the flag resets and the
        // keyboard is requested again after the same 500 ms delay.
        softKeyboardOpen = false;
        if (null != searchInput) {
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(searchInput, 0);
                }
            }, 500);
        }
    }

    private void initViews() {
        View backButton = $(R.id.v_quick_detail_try_close);
        // Builds the close icon from a resource with two tints, an opaque one and the same colour
        // at about half alpha (0x7F).
        Drawable drawable = BitmapHelper.createStatefulDrawableFromResource(getApplicationContext(), R.drawable.ic_skin_detail_close,
                0xFF202020, 0x7F202020);
        DeprecatedViewHelper.setBackground(backButton, drawable);
        backButton.setOnClickListener(this);

        searchInput = $(R.id.et_quick_detail_try);

        resizeLayout = $(R.id.rl_quick_detail_try);

        ImageView createButton = $(R.id.iv_quick_try_create);
        createButton.setOnClickListener(this);

        // Scaling is applied to the root layout, so it covers the views inside it.
        AutoLayoutScaler.applyScale(resizeLayout);

        emptyView = $(R.id.v_quick_try_empty);
        emptyView.setOnClickListener(this);

        searchInput.setOnClickListener(this);

        shareContainer = $(R.id.ll_skin_share_container);

        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A shrinking height means the soft keyboard was shown
                int change = (h < oldh) ? 2 : 1;
                if (change != 1) {
                    softKeyboardOpen = true;
                }
            }
        });

        // Each icon is shown only when its app is installed. The WeChat check controls both the
        // weixin and friends icons, and the QQ check controls both qq and qzone.
        boolean qqInstalled = ShareUtils.isQqInstalled(this);
        boolean weixinInstalled = ShareUtils.isWeixinInstalled(this);
        boolean weiboInstalled = ShareUtils.isWeiboInstalled(this);

        ImageView weixin = $(R.id.iv_share_weixin);
        ImageView friends = $(R.id.iv_share_friends);
        ImageView weibo = $(R.id.iv_share_weibo);
        ImageView qq = $(R.id.iv_share_qq);
        ImageView qqzone = $(R.id.iv_share_qqzone);

        weixin.setOnClickListener(this);
        friends.setOnClickListener(this);
        qq.setOnClickListener(this);
        qqzone.setOnClickListener(this);
        weibo.setOnClickListener(this);

        weixin.setVisibility(weixinInstalled ? View.VISIBLE : View.GONE);
        friends.setVisibility(weixinInstalled ? View.VISIBLE : View.GONE);

        qq.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);
        qqzone.setVisibility(qqInstalled ? View.VISIBLE : View.GONE);

        weibo.setVisibility(weiboInstalled ? View.VISIBLE : View.GONE);

        // Raises the keyboard on first display.
        showKeyboardDelayed();
    }

    /**
     * 延迟弹出键盘
     */
    private void showKeyboardDelayed() {
        if (null == searchInput) {
            return;
        }
        // The request is posted on the input's queue and runs 500 ms later, not straight away.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 0);
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a return from a share re-raises the keyboard. Clearing the flag keeps ordinary
        // resumes from doing so.
        if (returnedFromShare) {
            showKeyboardDelayed();
            returnedFromShare = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        softKeyboardOpen = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity closes it in the same way as the back key, and is
        // reported as consumed.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_quick_detail_try_close:
            case R.id.v_quick_try_empty: {
                // The listener is removed first, so the resize caused by hiding the keyboard is
                // not handled during dismissal.
                resizeLayout.setOnResizeListener(null);

                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            break;
            case R.id.iv_quick_try_create: {
                PingbackLogger.logEvent(new String[]{"c164"});
                Intent intent = new Intent(this, DIYThemeActivity.class);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
            break;
            case R.id.iv_share_weixin: {
                PingbackLogger.logEvent(new String[]{"c151"});
                QuickPhraseShareHelper.shareCateToWeChat(this, shareInfo);
                // Each share case logs the same event, calls its helper with shareInfo and marks
                // the return for onResume.
                returnedFromShare = true;
            }
            break;
            case R.id.iv_share_friends: {
                PingbackLogger.logEvent(new String[]{"c151"});
                QuickPhraseShareHelper.shareCateToWeChatTimeline(this, shareInfo);
                returnedFromShare = true;
            }
            break;
            case R.id.iv_share_weibo: {
                PingbackLogger.logEvent(new String[]{"c151"});
                QuickPhraseShareHelper.shareCateToWeibo(this, shareInfo);
                returnedFromShare = true;
            }
            break;
            case R.id.iv_share_qq: {
                PingbackLogger.logEvent(new String[]{"c151"});
                QuickPhraseShareHelper.shareCateToQq(this, shareInfo);
                returnedFromShare = true;
            }
            break;
            case R.id.iv_share_qqzone: {
                PingbackLogger.logEvent(new String[]{"c151"});
                QuickPhraseShareHelper.shareCateToQzone(this, shareInfo);
                returnedFromShare = true;
            }
            break;
            default:
                break;
        }
    }

    /**
     * Entry point: puts the bean under "share_info" and applies the fade on the caller, because
     * the transition belongs to the launching activity.
     */
    public static void open(Activity activity, QuickPhraseCateShareBean bean) {
        Intent intent = new Intent(activity, QuickPhraseDetailTryActivity.class);
        intent.putExtra("share_info", bean);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result from the create screen acts. Any other result leaves this screen
        // open.
        if (1 == requestCode && Activity.RESULT_CANCELED == resultCode) {
            // Routes to the home screen with NEW_TASK and CLEAR_TOP, with position and index 0 and
            // target "quick_phrase_store".
            RouterBus.getInstance().build("home://HomeActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .with("position", Integer.valueOf(0))
                    .with("key_to", "quick_phrase_store")
                    .with("key_index", Integer.valueOf(0))
                    .navigation(this);
            finish();
        }
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told about the interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
