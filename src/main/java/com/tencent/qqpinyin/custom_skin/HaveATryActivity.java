/*
 * Presents a text field whose soft keyboard opens automatically, and closes the screen when the
 * keyboard goes away or the user taps the field or the empty area. Three static starters put an
 * optional action or expPkgId into the intent. onCreate and onNewIntent copy these into fields,
 * and the resize listener uses them to send one broadcast the first time the layout shrinks. The
 * resized flag links the listener's two branches: the first shrink sets it, and only then does a
 * later grow finish the activity. onPause and onNewIntent clear it so each visit starts fresh.
 */
package com.tencent.qqpinyin.custom_skin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.evrovan.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.tencent.qqpinyin.R;
import com.tencent.qqpinyin.skinstore.activity.base.BaseActivity;
import com.tencent.qqpinyin.widget.ResizeLayout;

public class HaveATryActivity extends BaseActivity implements View.OnClickListener {

    private EditText tryEditText;
    private Button screenshotButton;
    /**
     * Set once the layout has shrunk for the keyboard. It guards the one-shot broadcast and makes
     * a later grow mean the keyboard was closed.
     */
    private boolean resized;
    private ResizeLayout resizeLayout;
    /**
     * Broadcast action taken from the intent. It may be null, and it is replaced by the
     * express-show action when expPkgId is non-empty.
     */
    private String action;
    private String expPkgId;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_skin_have_a_try_layout);
        // Resize mode makes the window shrink when the keyboard opens, and that shrink is what
        // fires the ResizeLayout listener below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        expPkgId = intent.getStringExtra("expPkgId");
        initViews();
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden explicitly before finishing, and the exit uses a fade instead of
        // the default transition.
        imm.hideSoftInputFromWindow(tryEditText.getWindowToken(), 0);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        action = intent.getStringExtra("action");
        expPkgId = intent.getStringExtra("expPkgId");
        // A reused instance must forget the earlier shrink. Otherwise the next keyboard opening
        // would skip its broadcast and be treated as already counted.
        resized = false;
        if (tryEditText != null) {
            // Reopens the keyboard after 500 ms, the same way initViews does for a new instance.
            tryEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(tryEditText, 0);
                }
            }, 500);
        }
    }

    private void initViews() {
        tryEditText = (EditText) findViewById(R.id.try_text);
        resizeLayout = (ResizeLayout) $(R.id.resize_layout);
        emptyView = $(R.id.v_have_try_empty);
        emptyView.setOnClickListener(this);
        tryEditText.setOnClickListener(this);
        screenshotButton = (Button) findViewById(R.id.tv_screenshot);
        screenshotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("com.tencent.qqpinyin.action.SCREEN_SHOT"));
            }
        });
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // 2: 键盘弹出（高度变小），1: 键盘收起
                int change = (h < oldh) ? 2 : 1;
                // Example: the keyboard opens and h drops from 1900 to 1100, so change is 2. The
                // keyboard closes and h goes back from 1100 to 1900, so change is 1.
                if (change == 2) {
                    // 只在键盘首次弹出时发送广播
                    if (!resized) {
                        Intent intent = new Intent();
                        // A non-empty expPkgId overwrites the action field itself, so the replaced
                        // value stays until onNewIntent reads the extras again.
                        if (!TextUtils.isEmpty(expPkgId)) {
                            action = "com.tencent.qqinput.action.thirdexpress.EXP_SHOW";
                        }
                        intent.setAction(action);
                        sendBroadcast(intent);
                    }
                    resized = true;
                } else {
                    // A grow that follows no shrink is ignored. Only a grow after the keyboard was
                    // up closes the screen.
                    if (resized) {
                        //closing the keyboard should finish the activity
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }
        });
        // The keyboard request is posted 500 ms later instead of being made while the views are
        // still being set up.
        tryEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tryEditText, 0);

            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so that, on return, the next keyboard opening counts as the first
        // again.
        resized = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no child view consumes closes the screen the same way back does.
        onBackPressed();
        return true;
    }

    /**
     * Because super is not called, no view state is saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //dont save state
    }

    /**
     * Starts with no extras. The caller receives the result, and a click on the field or the empty
     * area sets RESULT_CANCELED.
     */
    public static void startForResult(Activity activity, int code) {
        Intent intent = new Intent();
        intent.setClass(activity, HaveATryActivity.class);
        activity.startActivityForResult(intent, code);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startWithExpPkgId(final Context context, final String expPkgId) {
        final Context appContext = context.getApplicationContext();
        // The launch runs on the main looper after one second. It uses the application context so
        // the caller's context need not outlive the delay, and a non-activity context requires
        // FLAG_ACTIVITY_NEW_TASK.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(appContext, HaveATryActivity.class);
                intent.putExtra("expPkgId", expPkgId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                appContext.startActivity(intent);
            }
        }, 1000);

    }

    public static void startAddExp(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, HaveATryActivity.class);
        intent.putExtra("action", "com.tencent.qqinput.action.thirdexpress.EXP_ADD");
        // NO_HISTORY drops the screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.try_text || id == R.id.v_have_try_empty) {
            setResult(Activity.RESULT_CANCELED);
        }

        // The listener is removed first so that the keyboard closing below cannot run the grow
        // branch and finish a second time.
        resizeLayout.setOnResizeListener(null);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tryEditText.getWindowToken(), 0);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public void onUserInteraction() {
        // The interaction is reported to SilentCallMonitor before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
